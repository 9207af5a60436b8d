/*
 * Full-screen overlay dialog that shows isfirst_dialog; a tap anywhere on it dismisses it.
 */
package com.solnofen.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnofen.R;

/**
 * 第一次进入时盖在整个界面上的引导，点任意处关闭。
 */
public class FirstDialog extends Dialog {

	public FirstDialog(Context context) {
		super(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.isfirst_dialog, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		// Set after setContentView so the window fills the screen.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
