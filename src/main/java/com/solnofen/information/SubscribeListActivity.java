/*
 * Shows the news of one tag in pages of 15, with pull-to-refresh and load-more. onCreate reads
 * "tagId" and "tagName" from the launching intent, sets up the list and requests page 0. Refresh
 * and load-more both go through getListData. The page and isLoadMore fields tell the response
 * handler whether to replace or append to data, the list the adapter shows. Tapping a row opens
 * ArticleActivity with the row id as "recommendId".
 */
package com.solnofen.information;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.Subscribe;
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

public class SubscribeListActivity extends BaseActivity {

	private List<Subscribe> data;

	private SubscribeListAdapter mAdapter;

	private XListView mlistvView;

	private String tagName;

	private int page = 0;

	private Button mback_btn;

	private int tagId;

	private boolean isLoadMore = false;

	private ImageView imgNoData;
	private long lastRefreshTimeMillis;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe_list);
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra leaves tagId at 0 and tagName null, and the title then reads
			// "null资讯".
			tagId = intent.getIntExtra("tagId", 0);
			tagName = intent.getStringExtra("tagName");
		}
		initList();
		getListData();
	}

	private void initList() {
		imgNoData = (ImageView) findViewById(R.id.top_view_no_data);
		TextView tv_title = (TextView) findViewById(R.id.news_title);
		tv_title.setText(tagName+"资讯");
		data = new ArrayList<Subscribe>();
		mback_btn = (Button) findViewById(R.id.subscribe_list_top_back);
		mback_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mlistvView = (XListView) findViewById(R.id.subscribe_list);
		mlistvView.setPullLoadEnable(true);
		mAdapter = new SubscribeListAdapter(SubscribeListActivity.this, data);
		mlistvView.setAdapter(mAdapter);
		mlistvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(SubscribeListActivity.this,
						ArticleActivity.class);
				// arg3 is the adapter's row id, which SubscribeListAdapter takes from the
				// article's id. It is narrowed to int for the extra.
				intent.putExtra("recommendId", (int) arg3);
				startActivity(intent);
			}
		});

		mlistvView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// The label shows when the previous load finished. The first load from onCreate
				// also records this time, because isLoadMore starts out false.
				mlistvView.setRefreshTime(Util.millisecond2String(lastRefreshTimeMillis));
				isLoadMore = false;
				page = 0;
				getListData();

			}

			@Override
			public void onLoadMore() {
				isLoadMore = true;
				page++;
				getListData();
			}
		});
	}

	/**
	 * The offset is page times 15, so page 2 asks for items 30 to 44.
	 */
	private void getListData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("firstResult", page * 15);
		params.put("maxResults", 15);
		params.put("tagId", tagId);
		HttpInterface.post(this,
				HttpInterface.RequestMethod.newsQuery_findNewsByTagId, params,
				new HttpResponseHandler(this,
						HttpInterface.RequestMethod.newsQuery_findNewsByTagId
								.toString()) {
					// A new handler is created for each request, so this flag starts false for
					// every call and tells onResult whether that response was accepted.
					private boolean succeeded;

					@Override
					public void onSuccessOk(JSONObject response)
							throws JSONException {
						super.onSuccessOk(response);
						succeeded = true;
						String entity = response.getString("value");
						if (!TextUtils.isEmpty(entity)) {
							List<Subscribe> list = JSON.parseArray(entity,Subscribe.class);

							// Only a first-page refresh drops the old rows; load-more results are
							// appended after them.
							if (page == 0 && !isLoadMore) {
								data.clear();
							}
							if (list == null) {
								if (!isLoadMore) {
									data.clear();
									imgNoData.setVisibility(View.VISIBLE);
								}
							} else {
								imgNoData.setVisibility(View.GONE);
								data.addAll(list);
							}
							// A page shorter than 15 means the end has been reached. Load-more
							// stays off until a full page arrives again, for example after a
							// refresh.
							if (list == null || list.size() < 15) {
								mlistvView.setPullLoadEnable(false);
								if (isLoadMore) {
									toast("没有更多数据了~~");
								}
							} else {
								mlistvView.setPullLoadEnable(true);
							}

							mAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onResult() {
						super.onResult();
						mlistvView.stopRefresh();
						mlistvView.stopLoadMore();
						if (!isLoadMore) {
							lastRefreshTimeMillis = System.currentTimeMillis();
						} else {
							// A failed load-more steps page back, so the next attempt asks for the
							// same offset instead of skipping a page. For example, page 1 tries
							// page 2, fails and returns to 1, and the next load-more asks for page
							// 2 again.
							if (!succeeded) {
								page--;
							}
							isLoadMore = false;
						}
						hintPro();
					}

				});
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
