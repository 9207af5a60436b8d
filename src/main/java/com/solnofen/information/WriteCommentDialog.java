/*
 * Shows a bottom-anchored comment input dialog and reports its two buttons through the onOkClick
 * callback passed to the constructor. onCreate sizes the window first and then wires the buttons.
 * The OK button hands back the trimmed text and leaves the dialog open. The close button dismisses
 * first and then calls back with a "#close" marker and the EditText.
 */
package com.solnofen.information;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.solnofen.R;

public class WriteCommentDialog extends Dialog {
	private Context context;
	private EditText mEdit;
	private onOkClick click;


	public interface onOkClick {
		public void onClick(String text, EditText edit);
	}

	public WriteCommentDialog(Context context, onOkClick click) {
		super(context, R.style.writedialog);
		// A tap outside the window leaves the dialog open.
		this.setCanceledOnTouchOutside(false);
		this.context = context;
		this.click = click;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_write_comment);
		initDialog();
		initView();
	}

	private void initView() {
		mEdit = (EditText) this.findViewById(R.id.write_comment_edit);
		this.findViewById(R.id.write_comment_ok).setOnClickListener(new MyListener());
		this.findViewById(R.id.write_comment_close).setOnClickListener(new MyListener());
	}

	private void initDialog() {
		WindowManager.LayoutParams p = this.getWindow().getAttributes();

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		float density = dm.density;
		// For example, a screen 1920 px tall at density 3.0 gives a height of 672 px and a width
		// of 1080 px, which is 360 dp.
		p.height = (int) (dm.heightPixels * 0.35);
		p.width = (int) (360.0f * density);
		this.getWindow().setAttributes(p);
		this.getWindow().setGravity(Gravity.BOTTOM);
	}
	private class MyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.write_comment_ok:
					String string = mEdit.getText().toString().trim();
					// A null edit tells the callback that OK was pressed; the dialog stays open,
					// so the caller decides when to dismiss it or call clearEdit.
					click.onClick(string, null);
					break;
				case R.id.write_comment_close:
					WriteCommentDialog.this.dismiss();
					click.onClick("#close", mEdit);
					break;
			}
		}
	}
	/**
	 * Only valid after onCreate has run, since mEdit is assigned in initView.
	 */
	public void clearEdit() {
		mEdit.setText("");
	}

}
