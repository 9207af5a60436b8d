/*
 * Shows a paged, pull-to-refresh list of news items for one category, taken from the "category"
 * extra. Category 2 uses EverydayAdapter and a different title, and any other value uses
 * TodayAdapter. getData asks for 10 items at offset 10*page; refresh resets page to 0, and
 * load-more increments it. A failed load-more rolls the increment back. Tapping a row opens
 * ArticleActivity with the row's id as "recommendId".
 */
package com.solnofen.information;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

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

public class InformationListActivity extends BaseActivity {

	private XListView mlist;
	private ArrayList<Information> data;
	private BaseAdapter adapter;
	private Map<String, Object> params;
	private int page=0;
	/**
	 * The value is 1 when there is no intent or the extra is missing.
	 */
	private int category=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_list);
		Intent intent = getIntent();
		if(intent!=null){
			// 1：今日推荐 2：每日一篇
			category=intent.getIntExtra("category", 1);
		}
		initView();
		getData();
	}

	private void initView() {
		
		params = new HashMap<String, Object>();
		mlist = (XListView)findViewById(R.id.everyday_list);
		data = new ArrayList<Information>();
		if(category==2){
			((TextView) findViewById(R.id.subscribe_list_top_title)).setText("每日一篇");
			adapter = new EverydayAdapter(this, data);
		}else{
			adapter = new TodayAdapter(this, data);
		}
		mlist.setAdapter(adapter);
		findViewById(R.id.subscribe_list_top_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(InformationListActivity.this,ArticleActivity.class);
				// The long id comes from the adapter's getItemId and is narrowed to int here.
				intent.putExtra("recommendId", (int)id);
				startActivity(intent);
			}
		});
		mlist.setXListViewListener(new XListView.IXListViewListener() {
			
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
	protected void getData() {
		// params is never cleared, but the same three keys are overwritten on each call.
		params.put("category", category);
		params.put("firstResult", 10*page);
		params.put("maxResults", 10);
		HttpInterface.post(this, HttpInterface.RequestMethod.newsQuery_categoryNews, params, new HttpResponseHandler(this,HttpInterface.RequestMethod.newsQuery_categoryNews.toString()) {
			private boolean loaded = false;
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				List<Information> list = JSON.parseArray(response.getString("value"),Information.class);
				// Page 0 replaces the list, while later pages append to it.
				if(page==0){
					data.clear();
				}
				if(list!=null){
					data.addAll(list);
				}
				// A full page of 10 keeps load-more enabled; a short page, such as 4 items, or a
				// null list disables it.
				if(list!=null&&list.size() >= 10){
					mlist.setPullLoadEnable(true);
				}else{
					mlist.setPullLoadEnable(false);
				}
				// The adapter was built on this same data list, so notifying it is enough to
				// redraw the rows.
				adapter.notifyDataSetChanged();
				loaded = true;
			}
			
			@Override
			public void onResult() {
				super.onResult();
				// This undoes the page++ from onLoadMore when no success arrived, so the next
				// attempt reuses the same offset.
				if(!loaded && page>0)
					page--;
				mlist.stopRefresh();
				mlist.stopLoadMore();
				mlist.setRefreshTime(Util.millisecond2String(System.currentTimeMillis()));
			}
		});		
	}
}
