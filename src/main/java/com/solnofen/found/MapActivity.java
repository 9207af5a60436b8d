/*
 * Shows a place as text only. It reads city, address and coordinates from the intent, writes them
 * into two TextViews and offers a back button.
 */
package com.solnofen.found;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solnofen.BaseActivity;
import com.solnofen.R;

/**
 * 显示一个地址的位置：城市、地址和经纬度（extras hosLatitude、hosLongitude、city、address）。
 * 这里没有地图 SDK，只显示传入的地址和坐标。
 */
public class MapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		Intent intent = getIntent();
		String city = intent.getStringExtra("city");
		String address = intent.getStringExtra("address");
		// 没有传坐标时为 -1，与调用方未取到坐标时的值相同
		double latitude = intent.getDoubleExtra("hosLatitude", -1);
		double longitude = intent.getDoubleExtra("hosLongitude", -1);

		TextView mAddress = (TextView) findViewById(R.id.map_address);
		TextView mLocation = (TextView) findViewById(R.id.map_location);
		// A null or empty city is dropped together with its trailing space, and a null address
		// becomes empty, so "null" never shows. For example, city null and address "X" displays
		// "X".
		mAddress.setText((TextUtils.isEmpty(city) ? "" : city + " ") + (address == null ? "" : address));
		mLocation.setText("纬度：" + latitude + "　经度：" + longitude);

		findViewById(R.id.map_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
