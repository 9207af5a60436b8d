// Stand-in for Umeng share (no registry serves it): what is shared to one platform (text, title, link, image).
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class BaseShareContent {
	private final SHARE_MEDIA platform;
	private String shareContent;
	private String title;
	private String targetUrl;
	private UMImage shareImage;

	public BaseShareContent(SHARE_MEDIA platform) {
		this.platform = platform;
	}

	public SHARE_MEDIA getTargetPlatform() {
		return platform;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}

	public UMImage getShareImage() {
		return shareImage;
	}

	@Override
	public String toString() {
		return platform + " [title=" + title + ", content=" + shareContent + ", url=" + targetUrl + ", image="
				+ shareImage + "]";
	}
}
