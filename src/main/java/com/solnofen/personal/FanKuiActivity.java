/*
 * Shows a feedback screen whose only wired control is a back button that finishes the activity.
 */
package com.solnofen.personal;

import android.os.Bundle;
import android.view.View;

import com.solnofen.BaseActivity;
import com.solnofen.R;

public class FanKuiActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fan_kui);
		findViewById(R.id.fankui_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FanKuiActivity.this.finish();
			}
		});
	}
}
