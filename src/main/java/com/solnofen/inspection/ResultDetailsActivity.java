/*
 * Shows one of three text pages, chosen by the int "type" extra: 0 is the severity description, 1
 * the countermeasures, and 2 general tips with a second paragraph. For pages 0 and 1 the "result"
 * score selects the level, using the ranges 0–3, 4–9 and everything else. The texts of both header
 * views change with the page.
 */
package com.solnofen.inspection;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solnofen.BaseActivity;
import com.solnofen.R;

/**
 * 结果详情
 */
public class ResultDetailsActivity extends BaseActivity {
	private TextView tishi,message;
	private TextView title_text;
	private TextView layout_title;
	private int type;
	private int result=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inspection_result_details);
		Bundle extras = getIntent().getExtras();
		type=extras.getInt("type");
		// This extra is absent when the page is opened from the tips row, so getInt returns 0; the
		// tips branch does not read it.
		result = extras.getInt("result");
		initViews();
		findViewById(R.id.countermeasure_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initViews() {
		message = (TextView) findViewById(R.id.result_message);
		tishi = (TextView) findViewById(R.id.result_tishi);
		message.setTextScaleX(1.0f);
		layout_title=(TextView) findViewById(R.id.layout_title);
		title_text=(TextView)findViewById(R.id.title_text);
		initText();
	}
	private void initText() {
		if(type==0){
			tishi.setVisibility(View.GONE);
			if(result>=0&&result<4){
				message.setText(getResources().getString(R.string.detail1));
			}else if(result>=4&&result<10){
				message.setText(getResources().getString(R.string.detail2));
			}else{
				message.setText(getResources().getString(R.string.detail3));
			}
			layout_title.setText("详情");
			title_text.setText("详情");
		}else if(type==1){
			tishi.setVisibility(View.GONE);
			if(result>=0&&result<4){
				// The tab and space prefix indents the first line of the countermeasure text.
				message.setText("\t\t "+getResources().getString(R.string.result1));
			}else if(result>=4&&result<10){
				message.setText("\t\t "+getResources().getString(R.string.result2));
			}else{
				message.setText("\t\t "+getResources().getString(R.string.result3));
			}
			layout_title.setText("对策介绍");
			title_text.setText("对策");
		}else if(type==2){
			message.setText("\t\t "+getResources().getString(R.string.tishi1));
			// Only the tips page uses the second text view; the other pages set it to GONE so it
			// takes no space.
			tishi.setVisibility(View.VISIBLE);
			tishi.setText("\t\t "+getResources().getString(R.string.tishi2));
			title_text.setText("温馨提示");
			layout_title.setText(getResources().getString(R.string.tishi_title));
		}
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
