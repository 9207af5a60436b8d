// Stand-in for Umeng share (no registry serves it): collects what would be shared to each platform; openShare shows
// no panel and sends nothing, it records the per-platform content in lastShared (read by tests) and logs it.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class UMSocialService {
	/** 最近一次 openShare 时面板上每个平台要分享的内容 */
	public static volatile Map<SHARE_MEDIA, BaseShareContent> lastShared;

	private final String descriptor;
	private final SocializeConfig config = new SocializeConfig();
	private final Map<SHARE_MEDIA, BaseShareContent> media = new HashMap<SHARE_MEDIA, BaseShareContent>();
	private String shareContent;
	private UMImage shareImage;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/** 通用的分享文字，没有单独设置内容的平台用它 */
	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	/** 通用的分享图片 */
	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}

	/** 某个平台单独的分享内容 */
	public void setShareMedia(BaseShareContent content) {
		media.put(content.getTargetPlatform(), content);
	}

	public void openShare(Activity activity, boolean forceLogin) {
		Map<SHARE_MEDIA, BaseShareContent> shared = new LinkedHashMap<SHARE_MEDIA, BaseShareContent>();
		for (SHARE_MEDIA platform : config.getPlatforms()) {
			BaseShareContent content = media.get(platform);
			if (content == null) {
				content = new BaseShareContent(platform);
				content.setShareContent(shareContent);
				content.setShareImage(shareImage);
			}
			shared.put(platform, content);
			Log.i("UMSocialService", descriptor + " share " + content);
		}
		lastShared = shared;
	}
}
