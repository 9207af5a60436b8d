/*
 * Shows a paged list of articles fetched for the user id passed in the launching intent, asking
 * for 17 items per page and letting the list's pull-to-refresh and load-more gestures move a
 * shared page counter. A refresh resets the counter to zero and a load-more raises it before
 * calling getData. The response handler then either replaces the rows (page zero) or appends to
 * them, turns load-more on or off, and moves the counter back when the request did not succeed.
 * Tapping a row opens the article screen with that row's id.
 */
package com.solnofen.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.Subscribe;
import com.solnofen.information.ArticleActivity;
import com.solnofen.information.SubscribeListAdapter;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpInterface.RequestMethod;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.view.XListView;
import com.solnofen.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeZixunActivity  extends BaseActivity {
	
	private Button mBack;
	private XListView mlist;
	private View mNoData;
	private List<Subscribe> data;
	private SubscribeListAdapter mAdapter;
	
	private String userId;
	private int page = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_zixun);
		
		// The launching intent must carry extras, since getExtras returns null when it has none
		// and the result is read directly.
		userId = getIntent().getExtras().getString("userId");
		
		initViews();
		// initViews must run first because the response handler writes into data, mAdapter, mlist
		// and mNoData, which it creates.
		getData();
	}
	
	private void getData() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userid", userId);
		// The offset is the page times the page size: page 2 asks for items starting at 34.
		param.put("firstResult", page * 17);
		param.put("maxResults", 17);
		
		HttpInterface.post(this, RequestMethod.newsQuery_findLikedNews, param, new HttpResponseHandler(this, RequestMethod.newsQuery_findLikedNews.toString()) {
			// Each request gets its own flag, set only at the end of onSuccessOk; onResult reads
			// it to tell a successful page from a failed one.
			private boolean loaded = false;
			
			@Override
			public void onSuccessOk(JSONObject result) throws JSONException {
				super.onSuccessOk(result);
				
				String string = result.getString("value");
				// An empty value or the literal text "null" means no items, so load-more is turned
				// off and the existing rows are kept.
				if (TextUtils.isEmpty(string) || "null".equals(string)) {
					mlist.setPullLoadEnable(false);
				} else {
					List<Subscribe> find = JSON.parseArray(string, Subscribe.class);
					// Page zero replaces the rows so that a refresh does not duplicate them; later
					// pages append.
					if (page == 0) {
						data.clear();
					}
					data.addAll(find);//获取收藏的文章
					mAdapter.refresh(data);
					
					// a page shorter than the page size means there is nothing more to load
					if (find.size() < 17) {
						mlist.setPullLoadEnable(false);
					} else {
						mlist.setPullLoadEnable(true);
					}
				}
				
				// The no-data view also shows after an empty first response, since data stays
				// empty then.
				if (data == null || data.isEmpty()) {
					mNoData.setVisibility(View.VISIBLE);
				} else {
					mNoData.setVisibility(View.GONE);
				}
				loaded = true;
			}
			@Override
			public void onResult() {
				super.onResult();
				// If loaded is still false when onResult runs, a load-more that raised page from 1
				// to 2 drops back to 1, so the next attempt asks for offset 17 again.
				if(!loaded && page>0) page--;
				// Both indicators are stopped whichever gesture started the request.
				mlist.stopRefresh();
				mlist.stopLoadMore();
			}
		});
	}
	
	private void initViews() {
		data = new ArrayList<Subscribe>();
		mBack = (Button)findViewById(R.id.title_back);
		mlist = (XListView)findViewById(R.id.home_list);
		mNoData = findViewById(R.id.home_noData);
		
		mAdapter = new SubscribeListAdapter(this, data);
		mlist.setAdapter(mAdapter);
		mlist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(HomeZixunActivity.this, ArticleActivity.class);
				// The id passed on is the adapter's row id for the tapped row, narrowed to int.
				intent.putExtra("recommendId", (int) arg3);
				startActivity(intent);
			}
		});
		
		mlist.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				page = 0;
				getData();
			}
			@Override
			public void onLoadMore() {
				// The page is advanced before the request; a failed request moves it back.
				page++;
				getData();
			}
		});
		
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
