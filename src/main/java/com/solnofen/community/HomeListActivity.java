/*
 * Shows one user's posts in a paged, pull-to-refresh list, titled by `type` (1 replied, 2 posted,
 * 3 liked). `getData` posts a request for 17 items starting at page*17. A reply on page 0 replaces
 * the shared `list`, and any later page is appended to it. `TieAdapter` redraws from that same
 * `list`. Refresh resets `page`, load-more increments it, and `onResult` rolls the increment back
 * when a page fails to load.
 */
package com.solnofen.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.CommunityTie;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HomeListActivity extends BaseActivity {

	private Button mBack;
	private XListView mlist;
	private TextView title;
	/**
	 * Zero-based page index; for example, page 2 asks for firstResult 34, maxResults 17.
	 */
	private int page = 0;
	private TieAdapter mAdapter;
	private List<CommunityTie> list ;
	private int type;
	private String userId;
	private View mNoData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_list);
		type = getIntent().getExtras().getInt("type");
		userId = getIntent().getExtras().getString("userId");
		// `initViews` must run before `getData`, because the response callback uses `list`,
		// `mAdapter` and `mlist`, which are all created there.
		initViews();
		getData();
	}
	
	private void getData(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("firstResult",page*17);
		params.put("maxResults",17);
		params.put("type",type);
		params.put("userid", userId);
		HttpInterface.RequestMethod method = HttpInterface.RequestMethod.communityQuery_findUserConcernedMainPosts;
		HttpInterface.post(this, method, params, new HttpResponseHandler(this, method.toString()) {
			// One flag per request; it is set only at the end of `onSuccessOk`, so `onResult` can
			// tell whether this page actually arrived.
			private boolean loaded = false;
			public void onSuccessOk(JSONObject response) throws org.json.JSONException {
				super.onSuccessOk(response);
				String entity = response.getString("value");
				// An empty value or the literal string "null" means no more rows; load-more is
				// then turned off and the list is left as it was.
				if(!TextUtils.isEmpty(entity)&&!"null".equals(entity)){
					List<CommunityTie> array = JSON.parseArray(entity, CommunityTie.class);
					// Page 0 comes from the first load or a refresh, so old rows are dropped
					// before the new ones are added.
					if(page == 0){
						list.clear();
					}
					list.addAll(array);
					mAdapter.refresh(list);
					// A short page ends paging; for example, 10 rows (fewer than 17) disables
					// load-more, while exactly 17 keeps it on.
					if(array.size()<17){
						mlist.setPullLoadEnable(false);
					}else{
						mlist.setPullLoadEnable(true);
					}
				}else{
					mlist.setPullLoadEnable(false);
				}
				if(list == null || list.isEmpty()){
					mNoData.setVisibility(View.VISIBLE);
				}else{
					mNoData.setVisibility(View.GONE);
				}
				loaded = true;
			}; 	
			public void onResult() {
				super.onResult();
				// When load-more fails, `page` is stepped back so the next attempt asks for the
				// same offset again; page 0 is never decremented.
				if(!loaded && page > 0){
					page--;
				}
				mlist.stopRefresh();
				mlist.stopLoadMore();
				// The list's "last refreshed" label is stamped with the current time whether or
				// not the request succeeded.
				mlist.setRefreshTime(Util.millisecond2String(System.currentTimeMillis()));
			}
		});
	}
	
	private void initViews(){
		mNoData = findViewById(R.id.home_noData);
		list = new ArrayList<>();
		mBack = (Button) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_text);
		switch (type) {
		case 1:
			title.setText("回复过的帖");
			break;
		case 2:
			title.setText("发过的帖");
			break;
		case 3:
			title.setText("赞过的帖");
			break;
		default:
			break;
		}
		mlist = (XListView) findViewById(R.id.home_list);
		mAdapter = new TieAdapter(HomeListActivity.this, list);
		mlist.setAdapter(mAdapter);
		mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(HomeListActivity.this,TieDetailsActivity.class);
				// Whatever item id the adapter reports is sent as `tieId` to the detail screen.
				intent.putExtra("tieId", arg3);
				startActivity(intent);
			}
		});
		mlist.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Resetting to 0 makes the callback clear the list instead of appending to it.
				page = 0;
				getData();				
			}
			
			@Override
			public void onLoadMore() {
				// Incremented before the request; `onResult` undoes it if the page does not load.
				page++;
				getData();
				
			}
		});
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HomeListActivity.this.finish();
				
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
