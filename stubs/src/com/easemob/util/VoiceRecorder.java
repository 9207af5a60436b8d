// Stand-in for the Easemob chat SDK (no registry serves it): a voice recorder with no microphone; it times the
// recording and leaves a small voice file (an empty AMR header) so that the send path works.
package com.easemob.util;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VoiceRecorder {
	/** AMR 文件头，文件里没有声音帧 */
	private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
	private final Handler micImageHandler;
	private File voiceFile;
	private long startTime;
	private boolean recording;

	/** handler 收到 what 为音量级别（0..13）的消息 */
	public VoiceRecorder(Handler micImageHandler) {
		this.micImageHandler = micImageHandler;
	}

	/**
	 * 开始录音，返回语音文件路径。basePath 为空时放在应用的 files/voice 下。
	 */
	public String startRecording(String basePath, String toChatUsername, Context context) {
		discardRecording();
		File dir = basePath != null ? new File(basePath) : new File(context.getFilesDir(), "voice");
		dir.mkdirs();
		voiceFile = new File(dir, toChatUsername + System.currentTimeMillis() + ".amr");
		try {
			FileOutputStream out = new FileOutputStream(voiceFile);
			try {
				out.write(AMR_HEADER);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			voiceFile = null;
			throw new IllegalStateException("cannot create voice file in " + dir, e);
		}
		startTime = SystemClock.elapsedRealtime();
		recording = true;
		// 没有麦克风，音量总是 0
		micImageHandler.sendEmptyMessage(0);
		return voiceFile.getAbsolutePath();
	}

	/**
	 * 停止录音（名字照 SDK 的拼法）。返回时长（秒）；不足一秒或没在录音时返回 0 并删掉文件。
	 */
	public int stopRecoding() {
		if (!recording) {
			return 0;
		}
		recording = false;
		int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
		if (seconds < 1) {
			deleteFile();
			return 0;
		}
		return seconds;
	}

	public void discardRecording() {
		recording = false;
		deleteFile();
	}

	public boolean isRecording() {
		return recording;
	}

	public String getVoiceFilePath() {
		return voiceFile == null ? null : voiceFile.getAbsolutePath();
	}

	private void deleteFile() {
		if (voiceFile != null) {
			voiceFile.delete();
			voiceFile = null;
		}
	}
}
