/*
 * Shows a paged list of system messages of one of two kinds, picked by the "index" extra: kind 0
 * builds level-up notices, and kind 1 builds report notices that open a post or a user page when
 * tapped. getData posts a request with firstResult = page * 5 and maxResults 5. Its success
 * handler turns the entity array into SiXinMiShu rows, replaces the list on page 0 or appends to
 * it otherwise, and turns load-more on or off. Refresh resets page and load-more increments it,
 * while failures step it back. The adapter holds the same data list instance, so
 * notifyDataSetChanged shows each change.
 */
package com.solnofen.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.community.HomePageActivity;
import com.solnofen.community.TieDetailsActivity;
import com.solnofen.entity.SiXinMiShu;
import com.solnofen.util.Http;
import com.solnofen.util.Util;
import com.solnofen.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiXiDetailActivity extends BaseActivity {

	private XListView mListView;
	private MyAdapter adapter;
	private List<SiXinMiShu> data;

	/**
	 * Zero-based page index; the request offset is page * 5, so page 2 asks from row 10.
	 */
	private int page = 0;

	/**
	 * Any other value gets the second title and the other request code, but only 1 has a parser;
	 * with no intent it stays 0.
	 */
	private int type; // 0为等级卫士
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_si_xi_detail);
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra falls back to 1, the report kind.
			type = intent.getIntExtra("index", 1);
			TextView mTitle = (TextView) findViewById(R.id.sixin_detail_titlename);
			if (type == 0) {
				mTitle.setText("等级卫士");
			} else {
				mTitle.setText("小伊秘书");
			}
		}
		initView();
		getData();
	}

	private void initView() {
		data = new ArrayList<SiXinMiShu>();
		adapter = new MyAdapter(data);
		mListView = (XListView) findViewById(R.id.sixin_detail_list);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions run one ahead of data, so the first data row arrives as position
				// 1.
				SiXinMiShu miShu = data.get(position - 1);
				// Level-up rows carry neither a post nor a user, so tapping them opens nothing.
				if (type == 0) {
					return;
				}
				Intent intent = new Intent();
				// Report type 1 points at a post and carries mainpostId; any other type points at
				// a user and carries userid.
				if (miShu.type == 1) {
					intent.setClass(SiXiDetailActivity.this,
							TieDetailsActivity.class);
					intent.putExtra("tieId", (long) miShu.mainpostId);
				} else {
					intent.setClass(SiXiDetailActivity.this,
							HomePageActivity.class);
					intent.putExtra("userId", miShu.userid);
				}
				startActivity(intent);
			}
		});
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Page 0 makes onSuccess clear data before adding, so refresh replaces rather than
				// appends.
				page = 0;
				getData();
			}

			@Override
			public void onLoadMore() {
				// Incremented before the request; failed() and the JSON error path step it back so
				// the next load-more asks for the same page.
				page++;
				getData();
			}
		});
		findViewById(R.id.sixin_detail_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	private void getData() {
		// The request code depends only on type; every non-zero type uses the first one.
		String request = "237";
		if (type == 0) {
			request = "221";
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// Offset and size are sent as strings; for example page 1 sends firstResult "5" and
		// maxResults "5".
		params.put("firstResult", String.valueOf(page * 5));
		params.put("maxResults", "5");
		
		Http.post(this, request, params, new JsonHttpResponseHandler("utf-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Util.e("237：" + response.toString());
				try {
					if (response.getInt("errorcode") == 0) {
						String entity = response.getString("entity");
						// An empty, "null" or "[]" entity means no more rows: load-more is
						// switched off and the shown rows stay as they are.
						if (TextUtils.isEmpty(entity) || "null".equals(entity) || "[]".equals(entity)) {
							mListView.setPullLoadEnable(false);
						} else {
							JSONArray array = response.getJSONArray("entity");
							List<SiXinMiShu> list = new ArrayList<SiXinMiShu>();
							// Only entries whose type is 8 become rows here, so list can be
							// shorter than array.
							if (type == 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonObject = array
											.getJSONObject(i);
									if (jsonObject.getInt("type") == 8) {
										SiXinMiShu miShu = new SiXinMiShu();
										miShu.time = Util
												.millisecond2String(jsonObject
														.getLong("time"));
										miShu.content = "恭喜您成功升到LV."
												+ jsonObject
														.getString("levelTo")
												+ "级，当前积分："
												+ jsonObject.getString("exp")
												+ "分。";
										list.add(miShu);
									}
								}
							} else if (type == 1) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonObject = array
											.getJSONObject(i);
									SiXinMiShu miShu = new SiXinMiShu();
									miShu.time = Util
											.millisecond2String(jsonObject
													.getLong("time"));
									String beacuse = "";
									// Reasons 1 to 4 are fixed texts, and 5 wraps the server's
									// description; any other detailType leaves the reason empty.
									switch (jsonObject.getInt("detailType")) {
									case 1:
										beacuse = "垃圾广告骚扰";
										break;
									case 2:
										beacuse = "色情/辱骂/暴力等不良内容";
										break;
									case 3:
										beacuse = "欺诈/虚假中奖";
										break;
									case 4:
										beacuse = "敏感信息";
										break;
									case 5:
										beacuse = "其它("
												+ jsonObject
														.getString("description")
												+ ")";
										break;
									}
									miShu.type = jsonObject.getInt("type");
									// The id read here is what the click handler later puts in the
									// intent.
									if (miShu.type == 1) {
										miShu.mainpostId = jsonObject
												.getInt("mainpostId");
										miShu.content = jsonObject
												.getString("sourceUserName")
												+ "用户举报了"
												+ jsonObject
														.getString("communityName")
												+ "的"
												+ jsonObject
														.getString("mainpostTitle")
												+ "这篇帖子，举报理由如下：\n"
												+ beacuse + "\n请尽快处理。";
									} else {
										miShu.userid = jsonObject
												.getString("targetUserId");
										miShu.content = jsonObject
												.getString("sourceUserName")
												+ "用户举报了"
												+ jsonObject
														.getString("targetUserName")
												+ "用户，举报理由如下：\n"
												+ beacuse + "\n请尽快处理。";
									}
									list.add(miShu);
								}
							}
							// A first page replaces the old rows; later pages append.
							if (page == 0) {
								data.clear();
							}
							data.addAll(list);
							adapter.notifyDataSetChanged();
							// A full page is judged by the raw array length, not by the rows kept,
							// so for example 5 entries with only 2 level-ups still leave load-more
							// on.
							if (array.length() < 5) {
								mListView.setPullLoadEnable(false);
							} else {
								mListView.setPullLoadEnable(true);
							}
						}
					}
				} catch (JSONException e) {
					// A parse error undoes the page step the same way a network failure does; page
					// 0 is never taken below zero.
					Util.printStackTrace(e);
					if (page > 0) {
						page--;
					}
				}
				// Runs after every parsed response, including a non-zero errorcode, so the pull
				// indicators always stop.
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setRefreshTime(Util.millisecond2String(System
						.currentTimeMillis()));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				failed();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				failed();
			}

			/** A network failure (either form of onFailure): the page goes back and the pull indicators stop. */
			private void failed() {
				Util.e("获取回复我的：onFailure");
				if (page > 0) {
					page--;
				}
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setRefreshTime(Util.millisecond2String(System
						.currentTimeMillis()));
			}
		});
	}

	/**
	 * Reads the list it was given, which is the activity's data list, so rows added there appear
	 * on the next notify.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<SiXinMiShu> list;

		public MyAdapter(List<SiXinMiShu> list) {
			super();
			this.list = list;
			inflater = LayoutInflater.from(SiXiDetailActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A new row is inflated only when none is recycled; its views are cached in a
			// ViewHolder tag to skip repeated lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_sixin_mishu,
						parent, false);
				holder = new ViewHolder();
				holder.mTime = (TextView) convertView
						.findViewById(R.id.sixin_zhushou_time);
				holder.mContent = (TextView) convertView
						.findViewById(R.id.sixin_zhushou_content);
				holder.mIcon = (ImageView) convertView
						.findViewById(R.id.sixin_zhushou_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();	
			}
			SiXinMiShu miShu = list.get(position);
			holder.mTime.setText(miShu.time);
			holder.mContent.setText(miShu.content);
			// The icon depends on the screen's kind, not on the row.
			if (type == 0) {
				holder.mIcon.setImageResource(R.drawable.sixin_weishi);
			} else if (type == 1){
				holder.mIcon.setImageResource(R.drawable.sixin_mishu);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView mTime;
			TextView mContent;
			ImageView mIcon;
		}
	}
}
