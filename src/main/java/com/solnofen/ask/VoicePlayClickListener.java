/*
 * Click handler attached to each voice message bubble. All instances share playback state through
 * the static isPlaying and currentPlayListener fields and app.playMsgId. A click first stops
 * whatever is playing, then starts this message unless it was the one already playing. playVoice
 * sets the shared state and swaps the bubble icon for an animation; stopPlayVoice undoes all of it
 * and refreshes the adapter.
 */
package com.solnofen.ask;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.util.Util;

import java.io.File;

/**
 * 语音消息的点击：播放语音，气泡上显示播放动画；同一时间只播放一条，
 * 再点正在播放的那条则停止。
 */
public class VoicePlayClickListener implements View.OnClickListener {
	/** 是否有语音正在播放 */
	public static boolean isPlaying = false;
	/** 正在播放的那条语音的监听 */
	public static VoicePlayClickListener currentPlayListener = null;

	private EMMessage message;
	private VoiceMessageBody voiceBody;
	private TextView voiceView;
	/** 未读标记，播放后隐藏；可以为 null */
	private ImageView unreadView;
	private BaseAdapter adapter;
	private Context context;
	private MyApplication app;
	private MediaPlayer mediaPlayer;
	private AnimationDrawable voiceAnimation;
	/** 播放前气泡上的图标，停止后还原 */
	private Drawable[] normalDrawables;

	public VoicePlayClickListener(EMMessage message, TextView voiceView, ImageView unreadView,
			BaseAdapter adapter, Context context) {
		this.message = message;
		// Precondition: the message must carry a VoiceMessageBody, or this cast throws
		// ClassCastException.
		this.voiceBody = (VoiceMessageBody) message.getBody();
		this.voiceView = voiceView;
		this.unreadView = unreadView;
		this.adapter = adapter;
		this.context = context;
		this.app = (MyApplication) context.getApplicationContext();
	}

	@Override
	public void onClick(View v) {
		if (isPlaying && currentPlayListener != null) {
			// 再点正在播放的这条：只停止
			boolean same = message.getMsgId().equals(app.playMsgId);
			currentPlayListener.stopPlayVoice();
			if (same) {
				return;
			}
		}
		playVoice(voiceBody.getLocalUrl());
	}

	private void playVoice(String filePath) {
		// Only locally stored audio is played; a null path or a missing file shows a toast and
		// leaves the shared state as it was.
		if (filePath == null || !new File(filePath).exists()) {
			Toast.makeText(context, "语音文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(filePath);
			// prepare runs synchronously on the local file; if it fails, the player is released
			// and nothing is marked as playing.
			mediaPlayer.prepare();
		} catch (Exception e) {
			Util.printStackTrace(e);
			mediaPlayer.release();
			mediaPlayer = null;
			Toast.makeText(context, "语音播放失败", Toast.LENGTH_SHORT).show();
			return;
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The natural end of playback goes through the same cleanup as a manual stop.
				stopPlayVoice();
			}
		});
		// The shared state is set only after prepare succeeded, so a failed attempt never leaves
		// isPlaying true.
		isPlaying = true;
		currentPlayListener = this;
		app.playMsgId = message.getMsgId();
		mediaPlayer.start();
		showAnimation();
		if (unreadView != null) {
			unreadView.setVisibility(View.GONE);
		}
	}

	/**
	 * 播放动画：收到的语音图标在左，发出的在右
	 */
	private void showAnimation() {
		// Saved so that stopPlayVoice can restore the icons that were there before the animation.
		normalDrawables = voiceView.getCompoundDrawables();
		if (message.direct == EMMessage.Direct.RECEIVE) {
			voiceAnimation = (AnimationDrawable) context.getResources().getDrawable(R.anim.chat_voice_left);
			voiceView.setCompoundDrawablesWithIntrinsicBounds(voiceAnimation, null, null, null);
		} else {
			voiceAnimation = (AnimationDrawable) context.getResources().getDrawable(R.anim.chat_voice_right);
			voiceView.setCompoundDrawablesWithIntrinsicBounds(null, null, voiceAnimation, null);
		}
		voiceAnimation.start();
	}

	/**
	 * 停止播放，还原气泡
	 */
	public void stopPlayVoice() {
		// Each part is checked for null and cleared afterwards, so a second call skips work that
		// is already done.
		if (voiceAnimation != null) {
			voiceAnimation.stop();
			voiceView.setCompoundDrawables(normalDrawables[0], normalDrawables[1],
					normalDrawables[2], normalDrawables[3]);
			voiceAnimation = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPlaying = false;
		currentPlayListener = null;
		app.playMsgId = null;
		// The adapter is notified so the list rebinds its rows once playback ends.
		adapter.notifyDataSetChanged();
	}
}
