/*
 * Started, sticky service that keeps a receiver for new chat message broadcasts registered for as
 * long as it runs. Each broadcast's message id is resolved through the chat manager, wrapped as
 * ChatRecords and appended to the sender's list in app.chatMessages. The broadcast is never
 * aborted, so lower-priority receivers still get it afterwards.
 */
package com.solnofen.ask;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.solnofen.MyApplication;
import com.solnofen.entity.ChatRecords;
import com.solnofen.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天后台服务：收到环信新消息时，先把消息存进 app.chatMessages（键为发送人小写的环信id），
 * 再让有序广播传给聊天界面（界面的接收器优先级为 3，只重新读取 app.chatMessages）。
 */
public class ChatService extends Service {
	private MyApplication app;
	private NewMessageBroadcastReceiver msgReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		app = (MyApplication) getApplication();
		msgReceiver = new NewMessageBroadcastReceiver();
		// Listens for the chat SDK's new-message action. The priority set below must stay above
		// the chat screen's receiver, because ordered delivery is what makes the message stored
		// before that screen rereads the map.
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		// 比聊天界面的接收器先收到
		intentFilter.setPriority(5);
		registerReceiver(msgReceiver, intentFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which brings
		// the receiver back.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Paired with the registration in onCreate, so the receiver lives exactly as long as the
		// service.
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");
			EMMessage message = EMChatManager.getInstance().getMessage(msgid);
			// A missing sender, or an id the chat manager cannot resolve, is logged and dropped
			// without storing anything.
			if (message == null || from == null) {
				Util.e("ChatService", "找不到消息 id:" + msgid + " from:" + from);
				return;
			}
			// 保证环信id小写
			from = from.toLowerCase();
			// A sender's list is created on its first message and reused after that.
			List<ChatRecords> list = app.chatMessages.get(from);
			if (list == null) {
				list = new ArrayList<ChatRecords>();
				app.chatMessages.put(from, list);
			}
			list.add(new ChatRecords(message));
		}
	}
}
