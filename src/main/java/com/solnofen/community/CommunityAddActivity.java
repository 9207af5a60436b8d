/*
 * Shows community categories as a horizontal row of tabs and, below them, a paged list of the
 * communities in the selected category, with subscribe toggles on each row. onCreate first loads
 * the categories; when that succeeds it builds the tabs, picks the first category's id and loads
 * page zero. The list fetches ten rows per page: pull to refresh resets page, load more advances
 * it, and switching tabs or resuming reloads from page zero. Each reply replaces or extends the
 * shared list that CommunityAdapter renders.
 */
package com.solnofen.community;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.Community;
import com.solnofen.entity.Name;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpInterface.RequestMethod;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.ColumnHorizontalScrollView;
import com.solnofen.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区添加界面
 */
public class CommunityAddActivity extends BaseActivity{
	
	private XListView mList;
	private CommunityAdapter adapter;
	private List<Community> list;
	
	// 自定义HorizontalScrollView
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	private LinearLayout mRadioGroup_content;
	private ImageView shade_left, shade_right;
	// 屏幕宽度
	private int mScreenWidth = 0;
	
	/**
	 * page is zero-based with ten rows per page; classId stays -1 until the category request sets
	 * it.
	 */
	private int page=0,classId=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_community_add);
		
		initViews();
		getData();
		
	}

	private void getData(){
		showPro();
		HttpInterface.post(this, RequestMethod.communityQuery_communityClasses, null, new HttpResponseHandler(this,RequestMethod.communityQuery_communityClasses.toString()){
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				List<Name> names=JSON.parseArray(response.getString("value"), Name.class);
				// An empty category list builds no tabs and leaves classId and the list as they
				// were.
				if(names.size()>0){
					initTabColumn(names);
					classId=names.get(0).id;
					getListData(true);
				}
			}
			
			@Override
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});
		
	}
	
	private void initViews(){
		list=new ArrayList<>();
		mList=(XListView)findViewById(R.id.ommunity_add_list);
		adapter=new CommunityAdapter(this, list, true);
		mList.setAdapter(adapter);
		// Load more stays off until a reply returns a full page of ten.
		mList.setPullLoadEnable(false);
		mList.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// A pull refresh passes false, so no progress dialog is shown and the scroll
				// position is kept.
				page=0;
				getListData(false);
			}
			
			@Override
			public void onLoadMore() {
				// page advances before the request; onResult steps it back if no rows were loaded.
				page++;
				getListData(false);
			}
		});
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent=new Intent(CommunityAddActivity.this, CommunityDetailActivity.class);
				// id here is the community id from CommunityAdapter.getItemId, not the row
				// position.
				intent.putExtra("communityId", id);
				startActivity(intent);
			}
		});
		
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;// 获取分辨率宽度
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView)findViewById(R.id.community_add_columnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) findViewById(R.id.community_add_radioGroup_content);
		shade_left = (ImageView) findViewById(R.id.shade_left);
		shade_right = (ImageView) findViewById(R.id.shade_right);
		
		findViewById(R.id.community_add_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void getListData(final boolean showPro){
		if(showPro) showPro();
		
		Map<String, Object> params=new HashMap<String, Object>();
		// The offset is page times ten, so page 2 asks for rows 20 to 29.
		params.put("firstResult", page*10);
		params.put("maxResults", 10);
		params.put("classId", classId);
		params.put("userid", app.mUser.userid);
		HttpInterface.post(this, RequestMethod.communityQuery_findCommunityByClassId, params, new HttpResponseHandler(this,RequestMethod.communityQuery_findCommunityByClassId.toString()){
			// Set only after a reply has been applied, so onResult can tell whether page must be
			// rolled back.
			private boolean loaded = false;
			@Override
			public void onSuccessOk(JSONObject response)throws JSONException {
				super.onSuccessOk(response);
				
				String value=response.getString("value");
				// Page zero replaces the list; later pages append to it.
				if(page==0)
					list.clear();
				
				List<Community> array=JSON.parseArray(value, Community.class);
				list.addAll(array);
				
				// A short page means no more rows, so load more is turned off; a full page of ten
				// keeps it on.
				if(array.size()<10)
					mList.setPullLoadEnable(false);
				else
					mList.setPullLoadEnable(true);
				
				adapter.refresh(list);
				
				// Only tab switches, resume and the first load jump back to the top; refresh and
				// load more keep the current position.
				if(showPro){
					mList.setSelection(0);
				}
				loaded = true;
			}
			
			@Override
			public void onResult() {
				super.onResult();
				if(showPro) hintPro();
				// If nothing was applied, page is stepped back so the next load more asks for the
				// same offset again, for example page 2 returns to 1.
				if(!loaded && page>0) page--;
				
				// Both indicators are stopped whichever gesture started the request.
				mList.stopLoadMore();
				mList.stopRefresh();
				mList.setRefreshTime(Util.millisecond2String(System.currentTimeMillis()));
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
				super.onFailure(statusCode, headers, responseString, error);
				mList.setPullLoadEnable(false);
			}
		});
	}

	private void initTabColumn(final List<Name> names) {
		// Clears earlier tabs so a repeated call does not duplicate them.
		mRadioGroup_content.removeAllViews();
		int count = names.size();
		// Hands the scroll view the screen width, the tab container and both shade images before
		// the tabs are added.
		mColumnHorizontalScrollView.setParam(this, mScreenWidth, mRadioGroup_content,shade_left, shade_right, null, null);
		for (int i = 0; i < count; i++) {
			final TextView columnTextView = (TextView) LayoutInflater.from(this).inflate(R.layout.community_add_radio_item, null);
			columnTextView.setTag(i);
			columnTextView.setText(names.get(i).name);
			if (i == 0)
				columnTextView.setSelected(true);
	
			columnTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A child's index matches its names index because each tab is added at
					// position i in the same order.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View localView = mRadioGroup_content.getChildAt(i);
						if (localView != v)
							localView.setSelected(false);
						else{
							localView.setSelected(true);
							classId=names.get(i).id;
							// A new category always starts from page zero with the progress dialog
							// and a jump to the top.
							page=0;
							getListData(true);
						}
					}
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mRadioGroup_content.addView(columnTextView, i, params);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs every time the screen comes to the front, including right after onCreate, while
		// classId may still be -1. It reloads the first page.
		page=0;
		getListData(true);
	}

}
