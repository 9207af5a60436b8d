/*
 * Shows the detail layout chosen by the "testId" extra and closes when the back view is clicked.
 */
package com.solnofen.healthtest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solnofen.BaseActivity;
import com.solnofen.R;

/**
 * 体质详情界面
 */
public class TestDetailsActivity extends BaseActivity {

	/** 体质布局列表 */
	private int[] layouts = { 
			R.layout.health_details_chi, R.layout.health_details_he, 
			R.layout.health_details_la, R.layout.health_details_dong,
			R.layout.health_details_shui, R.layout.health_details_yang };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			int testId = intent.getIntExtra("testId", 0);
			// testId, default 0, indexes the six layouts, so it must be 0 to 5.
			setContentView(layouts[testId]);
		}
		findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
