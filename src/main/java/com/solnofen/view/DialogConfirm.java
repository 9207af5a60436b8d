/*
 * Dialog that shows a text with OK and cancel buttons. OK passes the text currently displayed to
 * the listener.
 */
package com.solnofen.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solnofen.R;

/**
 * 确认框：显示一段文字，点确定把这段文字交给 onConfirmClick 并关闭，点取消只关闭。
 * 监听可以为 null（只提示，不做事）。
 */
public class DialogConfirm extends Dialog implements View.OnClickListener {

	private final onConfirmClick mListener;
	private final TextView mText;

	public DialogConfirm(Context context, onConfirmClick listener, String text) {
		this(context, listener, text, null);
	}

	/** okLabel：确定按钮上的字，如“删除”“拨打” */
	public DialogConfirm(Context context, onConfirmClick listener, String text, String okLabel) {
		super(context, R.style.dialog);
		mListener = listener;
		setContentView(R.layout.dialog_confirm);
		mText = (TextView) findViewById(R.id.confirm_title);
		mText.setText(text);
		TextView ok = (TextView) findViewById(R.id.confirm_ok);
		// A null label keeps the layout's default text, while an empty string would blank the
		// button.
		if (okLabel != null) {
			ok.setText(okLabel);
		}
		ok.setOnClickListener(this);
		findViewById(R.id.confirm_cancle).setOnClickListener(this);
	}

	/** 换显示的文字，显示中调用也会更新 */
	public void setText(String text) {
		mText.setText(text);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.confirm_ok && mListener != null) {
			// The text is read from the view at click time, so a later setText changes what the
			// listener receives.
			mListener.onClick(mText.getText().toString());
		}
	}

	public interface onConfirmClick {
		void onClick(String text);
	}
}
