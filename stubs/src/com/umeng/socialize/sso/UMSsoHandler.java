// Stand-in for Umeng share (no registry serves it): a platform's sign-in handler; there is no sign-in here, so it only records itself.
package com.umeng.socialize.sso;

import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
	protected SHARE_MEDIA platform;

	protected UMSsoHandler(SHARE_MEDIA platform) {
		this.platform = platform;
	}

	/** 授权界面返回时的请求码，每个平台一个 */
	public int getRequestCode() {
		return 1000 + platform.ordinal();
	}

	public void addToSocialSDK() {
		SocializeConfig.addSsoHandler(this);
	}

	/** 替身不打开授权界面，回来的结果只记日志 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		Log.d("UMSsoHandler", platform + " authorizeCallBack " + requestCode + "," + resultCode);
	}
}
