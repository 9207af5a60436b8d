/*
 * Bottom dialog with album, camera and cancel buttons, sized to full width after the content is
 * set. With a listener, album and camera report 0 and 1 and leave the dialog open.
 */
package com.solnofen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.solnofen.R;

/**
 * 底部弹出的选图框：相册回调 which = 0，拍照回调 which = 1（由调用方关闭），取消直接关闭。
 */
public class DialogPhotoConfirm extends Dialog implements View.OnClickListener {

	private DialogInterface.OnClickListener mOnConfirm;

	public DialogPhotoConfirm(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_confirm_photo);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.photo_album).setOnClickListener(this);
		findViewById(R.id.photo_take).setOnClickListener(this);
		findViewById(R.id.photo_cancel).setOnClickListener(this);
	}

	/**
	 * Returns this so building can be chained, for example new
	 * DialogPhotoConfirm(ctx).setOnConfirm(l).show().
	 */
	public DialogPhotoConfirm setOnConfirm(DialogInterface.OnClickListener onConfirm) {
		mOnConfirm = onConfirm;
		return this;
	}

	@Override
	public void onClick(View v) {
		// Without a listener, every button just closes the dialog. Otherwise the listener receives
		// this dialog so it can close it.
		if (v.getId() == R.id.photo_cancel || mOnConfirm == null) {
			dismiss();
		} else {
			// Any id other than the album button maps to 1.
			mOnConfirm.onClick(this, v.getId() == R.id.photo_album ? 0 : 1);
		}
	}
}
