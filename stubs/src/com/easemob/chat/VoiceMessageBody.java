// Stand-in for the Easemob chat SDK (no registry serves it): a voice message body that keeps its file and length.
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends MessageBody {
	private final String localUrl;
	private final int length;

	/** length：时长，单位秒 */
	public VoiceMessageBody(File file, int length) {
		this.localUrl = file.getAbsolutePath();
		this.length = length;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public int getLength() {
		return length;
	}

	@Override
	public String toString() {
		return "voice:" + localUrl + "," + length + "s";
	}
}
