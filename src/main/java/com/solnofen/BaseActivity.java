/*
 * Base for the app's screens: it exposes the global MyApplication as app and offers a reusable
 * loading dialog and short toasts.
 */
package com.solnofen;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * 所有页面的基类：全局 app、进度框和 toast。
 */
public class BaseActivity extends FragmentActivity {

	/** 全局 Application，在子类的 onCreate 代码之前设好 */
	public MyApplication app;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set ahead of the superclass call, so anything that call triggers, such as fragment
		// restoration, already sees a non-null app.
		app = (MyApplication) getApplication();
		super.onCreate(savedInstanceState);
	}

	/** 显示进度框（已显示时不重复） */
	public void showPro() {
		// The dialog is created lazily and then reused, so repeated calls show one dialog.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("加载中...");
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/** 隐藏进度框，没有显示时什么也不做 */
	public void hintPro() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
