/*
 * Confirmation dialog shown before sending chat content. Each public constructor runs the private
 * one, which inflates the layout and wires both buttons, and then fills exactly one of the text,
 * voice or image previews. Either button dismisses the dialog, and only the OK button calls the
 * listener.
 */
package com.solnofen.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.solnofen.R;

/**
 * 发送前的确认框：预览要发的文字、语音或图片，点确定回调 onClick()。
 */
public class DialogChatConfirm extends Dialog implements View.OnClickListener {

	private final onConfirmClick mListener;
	private final TextView mText;
	private final TextView mVoice;
	private final ImageView mImg;

	public DialogChatConfirm(Context context, onConfirmClick listener, String text) {
		this(context, listener);
		setText(text);
	}

	public DialogChatConfirm(Context context, onConfirmClick listener, EMMessage voice) {
		this(context, listener);
		setVoice(voice);
	}

	public DialogChatConfirm(Context context, onConfirmClick listener, Bitmap bitmap) {
		this(context, listener);
		setBitmap(bitmap);
	}

	/**
	 * Private, so every dialog is built through a typed constructor and always has one preview
	 * chosen.
	 */
	private DialogChatConfirm(Context context, onConfirmClick listener) {
		super(context, R.style.dialog);
		mListener = listener;
		setContentView(R.layout.dialog_chat_confirm);
		mText = (TextView) findViewById(R.id.chat_confirm_text);
		mVoice = (TextView) findViewById(R.id.chat_confirm_voice);
		mImg = (ImageView) findViewById(R.id.chat_confirm_img);
		findViewById(R.id.chat_confirm_cancle).setOnClickListener(this);
		findViewById(R.id.chat_confirm_ok).setOnClickListener(this);
	}

	public void setText(String text) {
		mText.setText(text);
		showOnly(mText);
	}

	/** 语音只显示时长 */
	public void setVoice(EMMessage voice) {
		// A length of 7 shows as "7″". The cast expects a VoiceMessageBody; any other body type
		// throws ClassCastException.
		mVoice.setText(((VoiceMessageBody) voice.getBody()).getLength() + "″");
		showOnly(mVoice);
	}

	public void setBitmap(Bitmap bitmap) {
		mImg.setImageBitmap(bitmap);
		showOnly(mImg);
	}

	/**
	 * Exactly one of the three views stays visible, so calling setText after setBitmap switches
	 * the preview.
	 */
	private void showOnly(View view) {
		mText.setVisibility(view == mText ? View.VISIBLE : View.GONE);
		mVoice.setVisibility(view == mVoice ? View.VISIBLE : View.GONE);
		mImg.setVisibility(view == mImg ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Both buttons dismiss first. The listener runs only for OK and may be null.
		dismiss();
		if (v.getId() == R.id.chat_confirm_ok && mListener != null) {
			mListener.onClick();
		}
	}

	public interface onConfirmClick {
		void onClick();
	}
}
