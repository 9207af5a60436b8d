/*
 * Lists category 3 news in pages of ten in an XListView. Pull-to-refresh resets page to 0 and
 * load-more increments it; both then call getData. getData reuses one params map and either
 * replaces or extends the shared data list that SpecialAdapter displays. When a load-more request
 * does not succeed, page is rolled back so a retry asks for the same slice.
 */
package com.solnofen.information;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.Information;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialActivity extends BaseActivity{
	private XListView mlist;
	private SpecialAdapter adapter;
	private ArrayList<Information> data;
	private Map<String, Object> params;
	
	private int page = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special);
		
		initViews();
		getData();
	}

	private void getData() {
		params.put("category", 3);
		// The offset is page*10, so page 2 requests items starting at 20.
		params.put("firstResult", page*10);
		params.put("maxResults", 10);
		
		HttpInterface.post(SpecialActivity.this, HttpInterface.RequestMethod.newsQuery_categoryNews, params, new HttpResponseHandler(this,HttpInterface.RequestMethod.newsQuery_categoryNews.toString()){
			// Set only on success; onResult reads it to undo the page increment after a failed
			// load-more.
			private boolean loaded = false;
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				List<Information> list = JSON.parseArray(response.getString("value"), Information.class);
				// Page 0 means a refresh, so earlier rows are discarded before the new ones are
				// added.
				if(page==0)
					data.clear();
				if(list!=null)
					data.addAll(list);
				// A full page of ten may mean more items follow, so load-more stays enabled; a
				// shorter or null page disables it.
				if(list!=null&&list.size()>=10)
					mlist.setPullLoadEnable(true);
				else
					mlist.setPullLoadEnable(false);
				adapter.notifyDataSetChanged();
				loaded = true;
			}
			@Override
			public void onResult() {
				super.onResult();
				if(!loaded && page>0)
					page--;
				mlist.stopRefresh();
				mlist.stopLoadMore();
				mlist.setRefreshTime(Util.millisecond2String(System.currentTimeMillis()));
			}
		});
	}

	private void initViews() {
		params = new HashMap<String, Object>();
		
		mlist = (XListView) findViewById(R.id.special_list);
		data = new ArrayList<Information>();
		adapter = new SpecialAdapter(this, data);
		mlist.setAdapter(adapter);
		mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent intent = new Intent(SpecialActivity.this, ArticleActivity.class);
				intent.putExtra("recommendId", (int)arg3);
				startActivity(intent);
			}
		});
		mlist.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				page = 0;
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
