// Stand-in for the Easemob chat SDK (no registry serves it): the callback of login, logout and sendMessage.
package com.easemob;

/** 环信操作的回调，替身总在主线程调用它 */
public interface EMCallBack {
	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}
