/*
 * Shows the bind layout only; no views are looked up and no listeners are set.
 */
package com.solnofen.login;

import android.os.Bundle;

import com.solnofen.BaseActivity;
import com.solnofen.R;

public class BindActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind);
	}

}
