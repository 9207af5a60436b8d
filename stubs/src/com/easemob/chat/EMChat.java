// Stand-in for the Easemob chat SDK (no registry serves it): keeps the application context that the in-process chat uses.
package com.easemob.chat;

import android.content.Context;
import android.util.Log;

/** 环信入口：只记下应用的 Context，聊天都在本进程内进行 */
public class EMChat {
	private static final EMChat instance = new EMChat();
	private Context context;
	private boolean debugMode;
	private boolean appInited;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		log("init " + this.context.getPackageName());
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	/** 界面已准备好接收新消息广播 */
	public void setAppInited() {
		appInited = true;
		log("setAppInited");
	}

	Context getContext() {
		if (context == null) {
			throw new IllegalStateException("EMChat.init(Context) has not been called");
		}
		return context;
	}

	void log(String text) {
		if (debugMode) {
			Log.d("EMChat", text + (appInited ? "" : " (app not inited)"));
		}
	}
}
