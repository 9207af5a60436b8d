/*
 * Shows the evaluation layout; its only behaviour is the back button, which finishes the activity
 * and returns to whichever screen opened it.
 */
package com.solnofen.ask;

import android.os.Bundle;
import android.view.View;

import com.solnofen.BaseActivity;
import com.solnofen.R;

/**
 * 评价页：咨询结束后从聊天界面打开（不带参数）
 */
public class EvaluateActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		findViewById(R.id.evaluate_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
