/*
 * Shows a paged list of the communities belonging to the user named in the intent, and each tap
 * opens that community's detail screen. The list, params map and listeners exist only when both
 * the userName and userId extras are present; otherwise a toast reports failure and only the back
 * button works, which is why onResume checks userId and params before loading. getData sends the
 * target user and the signed-in user's id with a 17-row window. It then clears or appends data by
 * page, sets load-more and the no-data view, and undoes the page increment of a failed load-more.
 */
package com.solnofen.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.Community;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpInterface.RequestMethod;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.XListView;
import com.solnofen.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCommunityListActivity extends BaseActivity {
	
	private View mNoData;
	private XListView mList;
	private CommunityAdapter adapter;
	private Map<String, Object> params;
	
	private String userId;
	private List<Community> data;
	private int page=0;
	/**
	 * Time of the last pull-to-refresh, or of the activity's creation until the first refresh; it
	 * is shown as the list's refresh time.
	 */
	private long lastRefreshMillis = System.currentTimeMillis();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_community_list);
		
		TextView mTitle=(TextView) findViewById(R.id.user_community_title);
		
		Intent intent=getIntent();
		if(intent!=null){
			String name=intent.getStringExtra("userName");
			if(!TextUtils.isEmpty(name)){
				// The title is set before the check below, so a name given without an id still
				// shows in the title.
				mTitle.setText(name+"的社区");
			}
			userId=intent.getStringExtra("userId");
			
			if(TextUtils.isEmpty(name)||TextUtils.isEmpty(userId)){
				toast("获取数据失败");
			}else{
				initVew();
			}
		}else{
			toast("获取数据失败");
		}
		
		findViewById(R.id.user_community_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	private void initVew() {
		params=new HashMap<String, Object>();
		data=new ArrayList<Community>();
		ImageLoader imageLoader = ImageLoader.getInstance();
        // Initialises the shared ImageLoader singleton with default settings before the adapter is
        // created.
        imageLoader.init(ImageLoaderConfiguration.createDefault(app));
		adapter=new CommunityAdapter(this, data, false);
		
		mNoData=findViewById(R.id.user_community_noData);
		mList=(XListView) findViewById(R.id.user_community_list);
		mList.setAdapter(adapter);
		
		mList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(UserCommunityListActivity.this,CommunityDetailActivity.class);
				// Passes the id the list reports for the row as communityId; data is not read
				// here.
				intent.putExtra("communityId", id);
				startActivity(intent);
			}
		});
		
		mList.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				lastRefreshMillis = System.currentTimeMillis();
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
	
	private void getData(){
		params.clear();
		params.put("targetUserid", userId);
		params.put("userid", app.mUser.userid);
		// A 17-row window, so page 2 asks for rows starting at 34.
		params.put("firstResult", page*17);
		params.put("maxResults", 17);
		HttpInterface.post(this, RequestMethod.communityQuery_findUserCommunity, params, new HttpResponseHandler(this,RequestMethod.communityQuery_findUserCommunity.toString()) {
			private boolean loaded = false;
			@Override
			public void onSuccessOk(JSONObject json) throws JSONException {
				super.onSuccessOk(json);
				String u=json.getString("value");
				List<Community> array=null;
				// A missing value or a literal "null" keeps the current rows and turns load-more
				// off; on page 0, only a parsed response clears data.
				if(!TextUtils.isEmpty(u)&&!"null".equals(u)){
					array=JSON.parseArray(u,Community.class);
					if(page==0){
						data.clear();
					}
					data.addAll(array);
					adapter.notifyDataSetChanged();
					if(array.size()<17){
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
				// A load-more whose onSuccessOk did not complete steps page back, so a retry asks
				// for the same window.
				if(!loaded&&page>0){
					page--;
				}
				mList.stopRefresh();
				mList.stopLoadMore();
				mList.setRefreshTime(Util.millisecond2String(lastRefreshMillis));
			}
			@Override
			public void onFail(int errorcode) {
				super.onFail(errorcode);
				mList.setPullLoadEnable(false);
				mNoData.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@Override
	protected void onResume() {
		// views are only set up when both name and id were passed; the first page is reloaded
		page=0;
		if(!TextUtils.isEmpty(userId)&&params!=null)
			getData();
		super.onResume();
	}

}
