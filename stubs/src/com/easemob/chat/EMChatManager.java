// Stand-in for the Easemob chat SDK (no registry serves it): in-process chat, keeps each conversation's messages in memory,
// "sends" by storing, and delivers incoming messages (deliverMessage, called by tests) with the new-message broadcast.
package com.easemob.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	/** 新消息广播的 action，附带 msgid(String)、from(String)、type(int, EMMessage.Type 的序号) */
	public static final String ACTION_NEW_MESSAGE = "com.easemob.chat.NEW_MESSAGE";

	private static final EMChatManager instance = new EMChatManager();
	/** 会话：对方用户名 -> 消息 */
	private final Map<String, List<EMMessage>> conversations = new HashMap<String, List<EMMessage>>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public String getNewMessageBroadcastAction() {
		return ACTION_NEW_MESSAGE;
	}

	String getCurrentUser() {
		return currentUser;
	}

	/** 登录：没有服务器可问，用户名和密码都不为空即成功 */
	public void login(final String username, String password, final EMCallBack callback) {
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			post(callback, -1, "username or password is empty");
			return;
		}
		currentUser = username;
		EMChat.getInstance().log("login " + username);
		post(callback, 0, null);
	}

	/** 退出：清掉当前用户和内存里的会话 */
	public void logout(EMCallBack callback) {
		EMChat.getInstance().log("logout " + currentUser);
		currentUser = null;
		synchronized (conversations) {
			conversations.clear();
		}
		post(callback, 0, null);
	}

	/** 发送：存进与接收人的会话，状态 INPROGRESS，随后在主线程置 SUCCESS 并回调；没有接收人则 FAIL */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		if (TextUtils.isEmpty(message.getTo())) {
			message.status = EMMessage.Status.FAIL;
			post(callback, -2, "no receipt");
			return;
		}
		if (message.getFrom() == null) {
			message.setFrom(currentUser);
		}
		message.status = EMMessage.Status.INPROGRESS;
		store(message.getTo(), message);
		EMChat.getInstance().log("send " + message);
		mainHandler().post(new Runnable() {
			@Override
			public void run() {
				message.status = EMMessage.Status.SUCCESS;
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}

	/**
	 * 投递一条收到的消息（供测试调用）：存进与发送人的会话，然后在主线程发出有序的新消息广播。
	 */
	public void deliverMessage(EMMessage message) {
		if (TextUtils.isEmpty(message.getFrom())) {
			throw new IllegalArgumentException("a received message needs its sender (setFrom)");
		}
		message.direct = EMMessage.Direct.RECEIVE;
		message.status = EMMessage.Status.SUCCESS;
		store(message.getFrom(), message);
		final Intent intent = new Intent(ACTION_NEW_MESSAGE);
		intent.setPackage(EMChat.getInstance().getContext().getPackageName());
		intent.putExtra("msgid", message.getMsgId());
		intent.putExtra("from", message.getFrom());
		intent.putExtra("type", message.getType().ordinal());
		EMChat.getInstance().log("receive " + message);
		mainHandler().post(new Runnable() {
			@Override
			public void run() {
				EMChat.getInstance().getContext().sendOrderedBroadcast(intent, null);
			}
		});
	}

	/** 按 id 在会话里找消息（收到新消息广播后用 msgid 取消息） */
	public EMMessage getMessage(String msgId) {
		synchronized (conversations) {
			for (List<EMMessage> list : conversations.values()) {
				for (EMMessage message : list) {
					if (message.getMsgId().equals(msgId)) {
						return message;
					}
				}
			}
		}
		return null;
	}

	private void store(String username, EMMessage message) {
		synchronized (conversations) {
			List<EMMessage> list = conversations.get(username);
			if (list == null) {
				list = new ArrayList<EMMessage>();
				conversations.put(username, list);
			}
			list.add(message);
		}
	}

	private static Handler mainHandler() {
		return new Handler(Looper.getMainLooper());
	}

	/** 在主线程回调：code 为 0 时 onSuccess，否则 onError */
	private void post(final EMCallBack callback, final int code, final String error) {
		if (callback == null) {
			return;
		}
		mainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (code == 0) {
					callback.onSuccess();
				} else {
					callback.onError(code, error);
				}
			}
		});
	}
}
