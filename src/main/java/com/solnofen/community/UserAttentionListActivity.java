/*
 * Shows a paged list of users linked to the user id passed in the intent: typeCode 2 requests the
 * users they follow, and any other value requests their fans. onCreate reads the extras and sets
 * the title, then calls initViews before getData, because getData's response handler writes into
 * data, mAdapter and mList, which initViews creates. Pull-to-refresh resets page to 0 and
 * load-more advances it, and each getData call builds one request from page. The shared data list
 * is cleared on page 0 and appended to otherwise, and the no-data view is shown whenever the list
 * ends up empty.
 */
package com.solnofen.community;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.Fans;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpInterface.RequestMethod;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.util.Util.PreferencesConstant;
import com.solnofen.util.Util.PreferencesName;
import com.solnofen.view.XListView;
import com.solnofen.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAttentionListActivity extends BaseActivity {
	private View mNoData;
	private XListView mList;
	
	private UserAttentionListAdapter mAdapter;
	
	private String userid;
	private int typeCode;//1（默认）：粉丝列表，2：关注列表
	/**
	 * Zero-based page index; each page holds 17 rows, so page 2 asks for rows starting at 34.
	 */
	private int page=0;
	
	private List<Fans> data;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_attention_list);

		Intent intent=getIntent();
		if(intent!=null){
			userid=intent.getStringExtra("userid");
			typeCode=intent.getIntExtra("typeCode", 1);
		}
		
		TextView mTitle=(TextView) findViewById(R.id.community_attention_title);
		if(typeCode==1){
			mTitle.setText("粉丝列表");
			
			// Opening the fans list resets the stored new-fans count to 0, and commit writes it
			// synchronously.
			SharedPreferences infoPre = getSharedPreferences(PreferencesName.user.name(), Context.MODE_PRIVATE);
			infoPre.edit().putInt(PreferencesConstant.user_newFans.getKey(), 0).commit();
		}else{
			mTitle.setText("关注列表");
		}
		
		initViews();
		getData();
	}

	
	private void getData(){
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("userid", userid);
		params.put("firstResult", page*17);
		params.put("maxResults", 17);
		RequestMethod type = typeCode == 2 ? RequestMethod.userRelation_findUserFollowers : RequestMethod.userRelation_findUserFans;  
		HttpInterface.post(
				UserAttentionListActivity.this, 
				type, 
				params, 
				new HttpResponseHandler(UserAttentionListActivity.this,type.toString()){
					private boolean loaded = false;
					
					@Override
					public void onSuccessOk(JSONObject json)
							throws JSONException {
						super.onSuccessOk(json);
						String entity = json.getString("value");
						List<Fans> fans=null;
						// A missing value or a literal "null" means there are no more rows:
						// load-more is turned off and data is left as it was.
						if(!TextUtils.isEmpty(entity)&&!"null".equals(entity)){
							fans=JSON.parseArray(entity, Fans.class);
							if(page==0){
								data.clear();
							}
							data.addAll(fans);
							mAdapter.notifyDataSetChanged();
							// A full page of 17 may have more rows after it, so load-more stays
							// on; a page of 12 rows turns it off.
							if(fans.size()<17){
								mList.setPullLoadEnable(false);
							}else{
								mList.setPullLoadEnable(true);
							}
						} else {
							mList.setPullLoadEnable(false);
						}
						
						if(data==null||data.isEmpty()){ 
							mNoData.setVisibility(View.VISIBLE);
						}else{
							mNoData.setVisibility(View.GONE);
						}
						loaded = true;
					}
					@Override
					public void onResult() {
						super.onResult();
						// When the request ends without onSuccessOk completing, the page increment
						// from a load-more is undone, so after a failed page 3 the next load-more
						// asks for page 3 again.
						if(!loaded&&page>0){
							page--;
						}
						// Both spinners are stopped, whichever gesture started the request.
						mList.stopRefresh();
						mList.stopLoadMore();
						mList.setRefreshTime(Util.millisecond2String(System.currentTimeMillis()));
					}
				});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the first page on every return to the screen; onCreate's own getData() is
		// followed by this one on first launch.
		page=0;
		getData();
	}
	
	private void initViews() {
		mNoData=findViewById(R.id.community_attention_noData);
		mList=(XListView) findViewById(R.id.community_attention_list);
		// The adapter keeps this same list, so getData's clear and addAll on it, followed by
		// notifyDataSetChanged, are what update the rows.
		data=new ArrayList<Fans>();
		mAdapter=new UserAttentionListAdapter(UserAttentionListActivity.this, data);
		mList.setAdapter(mAdapter);
		findViewById(R.id.community_attention_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(UserAttentionListActivity.this, HomePageActivity.class);	
				// Row positions are one ahead of data indices here, so position 1 opens
				// data.get(0).
				intent.putExtra("userId", data.get(position-1).userId);
				startActivity(intent);
			}
		});
		
		mList.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				page=0;
				getData();
			}

			@Override
			public void onLoadMore() {
				page++;
				getData();
			}
		});
	}
}
