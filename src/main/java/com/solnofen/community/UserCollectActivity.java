/*
 * Shows a paged list of a user's saved items and opens the matching screen when one is tapped.
 * onCreate reads the user id, and initView builds the views, the shared list and the params map
 * before the first page is fetched with request code 603. The response handler clears data on page
 * 0 and appends otherwise, then turns load-more on or off by whether a full page of 16 came back.
 * When the request ends, the handler hides the loading bar and stops both list spinners. Analytics
 * sessions are opened in onResume and closed in onPause.
 */
package com.solnofen.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.Collect;
import com.solnofen.information.ArticleActivity;
import com.solnofen.inspection.ResultActivity;
import com.solnofen.util.Http;
import com.solnofen.util.MyHttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.XListView;
import com.solnofen.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCollectActivity extends BaseActivity {

	private XListView mList;
	private ProgressBar mLoading;
	private List<Collect> data;
	private UserCollectAdapter adapter;
	private int page=0;
	private Map<String, Object> params;
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_collect);
		
		userid=getIntent().getStringExtra("userid");

		initView();
		getData();
	}

	private void initView() {
		data = new ArrayList<Collect>();
		adapter = new UserCollectAdapter(this, data);
		params=new HashMap<String, Object>();

		mLoading = (ProgressBar) findViewById(R.id.community_collect_loading);
		mList = (XListView) findViewById(R.id.community_collect_list);
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position is one ahead of the data index, so position 1 opens data.get(0); the
				// item's type picks the target: 1 opens an article by id, 3 opens ResultActivity
				// with the title passed as type, and 2 opens a post.
				Collect c=data.get(position-1);
				Intent intent = new Intent();
				if (c.getType() == 1) {// 资讯
					intent.setClass(UserCollectActivity.this,
							ArticleActivity.class);
					intent.putExtra("recommendId", c.getId());
				} else if (c.getType() == 3) {// 自检
					intent.setClass(UserCollectActivity.this,
							ResultActivity.class);
					intent.putExtra("result", c.getResult());
					intent.putExtra("type", c.getTitle());
				} else if (c.getType() == 2) {// 帖子
					intent.setClass(UserCollectActivity.this,
							TieDetailsActivity.class);
					intent.putExtra("tieId", id);
				}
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
				// Page is worked out from the rows already held rather than incremented, so with
				// 32 rows the next request starts at row 32.
				page=data.size()/16;
				getData();
			}
		});
		
		findViewById(R.id.community_collect_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	private void getData(){
		// The one params map is reused, so it is cleared before each request; the offset and count
		// are sent as strings.
		params.clear();
		params.put("userid", userid);
		params.put("firstResult", String.valueOf(page*16));
		params.put("maxResults", "16");
		Http.post(this, "603", params, new MyHttpResponseHandler(this, "603", "获取数据失败") {
			@Override
			public void onSuccessOk(JSONObject json) throws JSONException {
				super.onSuccessOk(json);
				// A null entity, an empty string, "null" or "[]" all mean there are no more rows:
				// a toast says so, load-more is turned off, and data stays as it was.
				if (json.isNull("entity")) {
					Toast.makeText(UserCollectActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
					mList.setPullLoadEnable(false);
				} else {
					String u=json.getString("entity");
					if(!TextUtils.isEmpty(u)&&!u.equals("null")&&!u.equals("[]")){
						List<Collect> array=JSON.parseArray(u, Collect.class);
						if(page==0){
							data.clear();
						}
						data.addAll(array);
						adapter.notifyDataSetChanged();
						if(array.size()<16){
							mList.setPullLoadEnable(false);
						}else{
							mList.setPullLoadEnable(true);
						}
					} else {
						Toast.makeText(UserCollectActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
						mList.setPullLoadEnable(false);
					}
				}
			}

			@Override
			public void onResult() {
				super.onResult();
				// The loading bar is hidden once the first request ends, and nothing here shows it
				// again.
				mLoading.setVisibility(View.GONE);
				mList.stopRefresh();
				mList.stopLoadMore();
				mList.setRefreshTime(Util.millisecond2String(System.currentTimeMillis(), "HH:mm"));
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
