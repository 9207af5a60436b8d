// Stand-in for Umeng share (no registry serves it): the share panel's platforms and the SSO handlers.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {
	/** 加入分享组件的授权处理，按请求码 */
	private static final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();
	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));

	/** 从分享面板去掉这些平台 */
	public void removePlatform(SHARE_MEDIA... media) {
		platforms.removeAll(Arrays.asList(media));
	}

	/** 分享面板上的平台 */
	public List<SHARE_MEDIA> getPlatforms() {
		return platforms;
	}

	public void setSsoHandler(UMSsoHandler handler) {
		handler.addToSocialSDK();
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		synchronized (ssoHandlers) {
			return ssoHandlers.get(requestCode);
		}
	}

	public static void addSsoHandler(UMSsoHandler handler) {
		synchronized (ssoHandlers) {
			ssoHandlers.put(handler.getRequestCode(), handler);
		}
	}
}
