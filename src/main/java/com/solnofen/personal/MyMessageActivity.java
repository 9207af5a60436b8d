/*
 * Hosts the message screen: it reads the "msg" extra (default 1) and wires the back button. While
 * the activity is in the foreground it keeps the application's messageIsShow flag true, and it
 * clears the flag in onPause.
 */
package com.solnofen.personal;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.solnofen.BaseActivity;
import com.solnofen.MyApplication;
import com.solnofen.R;

public class MyMessageActivity extends BaseActivity {
	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		app = (MyApplication) getApplication();
		int msg = getIntent().getIntExtra("msg", 1);
		intiView(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		app.messageIsShow = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		app.messageIsShow = false;
	}

	/**
	 * 初始化控件
	 */
	private void intiView(int type) {
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// The fragment comes from the layout and is found by its id, not created here.
		MessageFragment fragment = (MessageFragment) getSupportFragmentManager().findFragmentById(
                        R.id.message_fragment);
        Bundle args = new Bundle();
        args.putInt("msg", type);
        
	}
}
