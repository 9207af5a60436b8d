/*
 * Shows the hospital search layout and adds no behaviour beyond BaseActivity.
 */
package com.solnofen.found;

import android.os.Bundle;

import com.solnofen.BaseActivity;
import com.solnofen.R;

public class HospitalSearchActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_search);
	}
}
