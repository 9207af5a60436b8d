// Stand-in for Baidu push (no registry serves it): no push server; startWork binds at once with ids made from the
// package name and API key, and deliverMessage (called by tests) sends a pass-through message to the app's receiver.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class PushManager {
	/** 透传消息的广播，附带 "message" 和 "custom_content" */
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	/** 方法结果的广播（绑定），附带 "method"、"error_code"、"appid"、"user_id"、"channel_id"、"request_id" */
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	static final String METHOD_BIND = "method_bind";
	private static final AtomicInteger requestCounter = new AtomicInteger();

	/** 开始推送服务：绑定结果（errorCode 0）在主线程交给应用的 PushMessageReceiver.onBind */
	public static void startWork(Context context, int loginType, String apiKey) {
		// loginType is never read and no push service is contacted, whereas Baidu's startWork
		// binds through its service.
		String packageName = context.getPackageName();
		Intent intent = new Intent(ACTION_RECEIVE).setPackage(packageName);
		intent.putExtra("method", METHOD_BIND);
		intent.putExtra("error_code", 0);
		intent.putExtra("appid", id("appid", apiKey));
		intent.putExtra("user_id", id("user", packageName + "/" + apiKey));
		intent.putExtra("channel_id", id("channel", packageName + "/" + apiKey));
		intent.putExtra("request_id", String.valueOf(requestCounter.incrementAndGet()));
		send(context, intent);
	}

	/** 投递一条透传消息（供测试调用）：发给本应用注册了 ACTION_MESSAGE 的接收器，到 onMessage */
	public static void deliverMessage(Context context, String message, String customContent) {
		Intent intent = new Intent(ACTION_MESSAGE).setPackage(context.getPackageName());
		intent.putExtra("message", message);
		intent.putExtra("custom_content", customContent);
		send(context, intent);
	}

	/** 由名字算出的固定数字 id，同样的输入每次都一样 */
	private static String id(String kind, String seed) {
		// Baidu's server issues these ids; here they are derived locally, and >>> 1 keeps them
		// non-negative.
		long bits = UUID.nameUUIDFromBytes((kind + ":" + seed).getBytes()).getMostSignificantBits();
		return String.valueOf(bits >>> 1);
	}

	private static void send(final Context context, final Intent intent) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.sendBroadcast(intent);
			}
		});
	}
}
