// Stand-in for Umeng share (no registry serves it): hands out share services.
package com.umeng.socialize.controller;

public class UMServiceFactory {
	/** 每次给一个新的分享服务，各界面的设置互不影响 */
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService(descriptor);
	}
}
