// Stand-in for the Easemob chat SDK (no registry serves it): an image message body, a local file for sent images, an address for received ones.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {
	private String localUrl;
	private String remoteUrl;

	public ImageMessageBody(File file) {
		localUrl = file.getAbsolutePath();
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	/** 收到的图片的地址（测试投递收到的图片消息时设置） */
	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	/** 替身不生成缩略图，收到的图片只有原图地址 */
	public String getThumbnailUrl() {
		return null;
	}

	@Override
	public String toString() {
		return "image:" + (remoteUrl != null ? remoteUrl : localUrl);
	}
}
