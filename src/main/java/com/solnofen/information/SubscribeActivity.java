/*
 * Shows news for the user's subscribed tags, or an empty state with a button to pick tags. getData
 * posts the user id, and the reply decides whether the list or the empty state is visible. Picking
 * tags starts SubscribeChoiceActivity through the parent activity with request code 2. This
 * activity is stored in InformationActivity.result, and its onResult reloads the list on
 * RESULT_OK.
 */
package com.solnofen.information;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.solnofen.BaseActivity;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.entity.SubscribeNewsInfo;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：订阅页面
 */
public class SubscribeActivity extends BaseActivity implements InformationActivity.onParentActivityResult{
	private ListView mlistView;
	private SubscribeAdapter mAdapter;
	private List<SubscribeNewsInfo> data;
	
	private Button  subscribe_btn,add_nomal;
	private ImageView tag1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe);
		// Stores this activity as the InformationActivity.result receiver whose onResult reloads
		// the list.
		InformationActivity.result = this;
		initView();
		getData();
	}

	private void getData() {
		String userid = ((MyApplication) getApplication()).mUser.userid;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", userid);
		showPro();
		HttpInterface.post(SubscribeActivity.this, HttpInterface.RequestMethod.newsQuery_tagNewsPage, params, new HttpResponseHandler(SubscribeActivity.this, HttpInterface.RequestMethod.newsQuery_tagNewsPage.toString()) {
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				String value = response.getString("value");
				// An empty value shows the empty state. The literal text "null" is still parsed
				// and passed to the adapter, but also ends in the empty state.
				if(!TextUtils.isEmpty(value)){
					data = JSON.parseArray(value, SubscribeNewsInfo.class);
					mAdapter.refresh(data);
					if(value.equals("null"))
						listGone();
					else
						listVisible();
				}else{
					listGone();
				}
			}
			
			@Override
			public void onResult() {
				super.onResult();
				hintPro();
			}

			@Override
			public void onFail(int errorcode) {
				super.onFail(errorcode);
				// Only a non-zero error code clears the adapter and shows the empty state; code 0
				// leaves the current content.
				if(errorcode != 0){
					mAdapter.refresh(null);
					listGone();
				}
			}
		});
		
	}

	private void initView() {
		add_nomal = (Button) findViewById(R.id.subscribe_add_nomal);
		tag1 = (ImageView) findViewById(R.id.subcribe_tag1);
		subscribe_btn = (Button) findViewById(R.id.subscribe_btn);
		
		mlistView = (ListView) findViewById(R.id.subscribe_list);
		// data is still null here; the adapter receives a list only through refresh.
		mAdapter = new SubscribeAdapter(SubscribeActivity.this, data);
		mlistView.setAdapter(mAdapter);
		
		subscribe_btn.setOnClickListener(new MyClickListener());
		add_nomal.setOnClickListener(new MyClickListener());
		
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Rows whose id is -1 open nothing.
				if (arg3 != -1) {
					Intent intent = new Intent(SubscribeActivity.this,
							ArticleActivity.class);
					intent.putExtra("recommendId", (int)arg3);
					startActivity(intent);
				}
			}
		});
		// The screen starts in the empty state until a reply with items switches it.
		listGone();
	}

	private void listVisible(){
		mlistView.setVisibility(View.VISIBLE);
		subscribe_btn.setVisibility(View.VISIBLE);
		tag1.setVisibility(View.GONE);
		add_nomal.setVisibility(View.GONE);
	}
	
	private void listGone(){
		subscribe_btn.setVisibility(View.GONE);
		mlistView.setVisibility(View.GONE);
		
		tag1.setVisibility(View.VISIBLE);
		add_nomal.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK reloads; any other result code keeps the current list.
		if(resultCode == RESULT_OK){
			getData();
		}
	}
	
	private class MyClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.subscribe_btn:
			case R.id.subscribe_add_nomal:
				Intent intent = new Intent(SubscribeActivity.this, SubscribeChoiceActivity.class);
				// Started from the parent, so the result is delivered to the parent activity
				// rather than to this one.
				getParent().startActivityForResult(intent, 2);
				break;

			default:
				break;
			}
		}
		
	}

}
