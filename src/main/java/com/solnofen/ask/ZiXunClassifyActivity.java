/*
 * A screen of eight category buttons plus back, all served by one listener that branches on view
 * id. Each category maps to a number from 0 to 7 and a label, which are sent as "deptid" and
 * "deptName" to YuZhenActivity before this screen finishes. YuZhenActivity later forwards these
 * extras to the chat screen.
 */
package com.solnofen.ask;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.solnofen.BaseActivity;
import com.solnofen.R;

/**
 * 选择咨询分类页面
 * 
 */
public class ZiXunClassifyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zi_xun_classify);
		initView();
	}

	private void initView() {

		MyListener listener = new MyListener();
		findViewById(R.id.ask_zixun_back).setOnClickListener(listener);
		findViewById(R.id.ask_zixun_fuke).setOnClickListener(listener);
		findViewById(R.id.ask_zixun_jingqi).setOnClickListener(listener);
		findViewById(R.id.ask_zixun_beiyun).setOnClickListener(listener);
		findViewById(R.id.ask_zixun_yunzhong).setOnClickListener(listener);
		findViewById(R.id.ask_zixun_chanhou).setOnClickListener(listener);
		findViewById(R.id.ask_zixun_zhengxing).setOnClickListener(listener);
		findViewById(R.id.ask_zixun_erke).setOnClickListener(listener);
		findViewById(R.id.ask_zixun_pifu).setOnClickListener(listener);
	}

	private class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Back is handled before the switch, so the switch only sees category ids.
			if (id == R.id.ask_zixun_back) {
				finish();
			} else {
				int deptid;
				String deptName;
				switch (id) {
				case R.id.ask_zixun_fuke:
					deptid =  0;
					deptName = "妇科";
					break;
				case R.id.ask_zixun_jingqi:
					deptid =  1;
					deptName = "经期";
					break;
				case R.id.ask_zixun_beiyun:
					deptid =  2;
					deptName = "备孕";
					break;
				case R.id.ask_zixun_yunzhong:
					deptid =  3;
					deptName = "孕中";
					break;
				case R.id.ask_zixun_chanhou:
					deptid =  4;
					deptName = "产后";
					break;
				case R.id.ask_zixun_zhengxing:
					deptid =  5;
					deptName = "整形";
					break;
				case R.id.ask_zixun_erke:
					deptid =  6;
					deptName = "儿科";
					break;
				case R.id.ask_zixun_pifu:
					deptid =  7;
					deptName = "皮肤";
					break;
				// This is reached only for a view id not registered in initView; it falls back to
				// 0 and an empty name.
				default:
					deptid = 0;
					deptName = "";
				}
				// 跳转到选择预诊人页面
				Intent intent = new Intent(ZiXunClassifyActivity.this, YuZhenActivity.class);
				intent.putExtra("deptid", deptid);
				intent.putExtra("deptName", deptName);
				startActivity(intent);
				// Finishing means backing out of the picker does not return to this screen.
				finish();
			}
		}
	}
}
