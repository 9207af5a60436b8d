/*
 * Lists the medicine categories under the parentId passed in the intent, requesting 224 in pages
 * of 16 and showing each as an icon and name. The XListView's pull-down reloads from page 0, while
 * load-more advances page and appends; load-more is only enabled after a full page. Tapping a row
 * opens FangDetailsActivity with rootCategory 2, which routes that screen to its 用药 detail. Umeng
 * analytics is paired in onResume and onPause.
 */
package com.solnofen.prescript;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.GnClassify;
import com.solnofen.util.Http;
import com.solnofen.util.Util;
import com.solnofen.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用药分类列表界面
 */
public class MedicinalActivity extends BaseActivity {
	private MyAdapter mAdapter;
	private XListView mlist;// 自定义上拉刷新控件
	/**
	 * Stays 0 when the extra is absent; getExtras() returns null for an intent with no extras, so
	 * this screen must be started with at least one.
	 */
	private long parentId = 0;
	/**
	 * Accumulates all loaded pages; the adapter first holds a separate empty list and switches to
	 * this one on the first successful response.
	 */
	private List<GnClassify> names;
	private int page = 0;
	private ProgressBar mLoading;
	private ImageLoader imageLoader;// Universal Image Loader 核心类
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicinal);
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("parentId")) {
			parentId = bundle.getLong("parentId");
		}
		initViews();
		getData();
		findViewById(R.id.medicinal_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("parentId", parentId + "");
		// Offset of the requested page, e.g. page 1 asks from row 16.
		params.put("firstResult", String.valueOf(page * 16));
		params.put("maxResults", "16");
		Http.post(this, "224", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				String s = new String(responseBody);
				Util.e("224",s);
				try {
					JSONObject jsonObject = new JSONObject(s);
					if (jsonObject.getInt("errorcode") == 0) {
						// An empty or "null" entity turns load-more off and keeps the current
						// rows.
						if (!TextUtils.isEmpty(jsonObject.getString("entity"))&& !"null".equals(jsonObject.getString("entity"))) {
							if (jsonObject.getString("entity") != null) {
								// Page 0 means a fresh load or pull-down refresh, so earlier rows
								// are dropped.
								if (page == 0) {
									names.clear();
								}
								List<GnClassify> array = JSON.parseArray(jsonObject.getString("entity"),GnClassify.class);
								names.addAll(array);
								mAdapter.refresh(names);
								// Load-more stays on only after a full page of 16 rows.
								if (array.size() < 16) {
									mlist.setPullLoadEnable(false);
								} else {
									mlist.setPullLoadEnable(true);
								}
							}
						} else {
							mlist.setPullLoadEnable(false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after success or a JSON parse error alike, so the refresh indicators and
				// spinner never stay on after a response.
				mlist.stopRefresh();
				mlist.stopLoadMore();
				mlist.setRefreshTime(Util.millisecond2String(System.currentTimeMillis(), "HH:mm"));
				mLoading.setVisibility(View.GONE);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Undoes the increment from onLoadMore so the same page is retried.
				if (page > 0) {
					page--;
				}
				mlist.stopRefresh();
				mlist.stopLoadMore();
				mlist.setRefreshTime(Util.millisecond2String(System.currentTimeMillis(), "HH:mm"));
				mLoading.setVisibility(View.GONE);
			}
		});
	}

	private void initViews() {
		names=new ArrayList<GnClassify>();
		//页面加载控件
		mLoading = (ProgressBar) findViewById(R.id.pro);
		//为核心类设置默认参数配置
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		//使用个性化的配置初始化ImageLoader
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_loading)//加载过程显示图片
			.showImageForEmptyUri(R.drawable.image_default)
			.showImageOnFail(R.drawable.image_default)//加载失败显示图片
			.cacheInMemory(true)//保存在内存中
			.build();
		
		// 加载列表控件
		mlist = (XListView) findViewById(R.id.medicinal_list);
		// This local shadows the field; the adapter starts on an empty list of its own until
		// refresh hands it the field's list.
		List<GnClassify> names = new ArrayList<GnClassify>();
		mAdapter = new MyAdapter(names);
		mlist.setAdapter(mAdapter);
		// Load-more stays off until a response brings a full page of 16.
		mlist.setPullLoadEnable(false);// 禁用上拉加载
		// 设置监听器
		mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MedicinalActivity.this, FangDetailsActivity.class);
				//名称、
				intent.putExtra("title", ((GnClassify)mlist.getItemAtPosition(position)).name);
				//id
				intent.putExtra("categoryItemId", (int) id);
				//rootCategory
				intent.putExtra("rootCategory",2);
				startActivity(intent);
			}
		});
		// 设置刷新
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

	private class MyAdapter extends BaseAdapter {
		List<GnClassify> names;
		private LayoutInflater inflater;

		public MyAdapter(List<GnClassify> names) {
			this.names = names;
			inflater = LayoutInflater.from(MedicinalActivity.this);
		}

		/**
		 * Keeps the given list reference instead of copying, so later changes to it show after the
		 * next notify.
		 */
		public void refresh(List<GnClassify> names) {
			this.names = names;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return names.size();
		}
		@Override
		public Object getItem(int position) {
			return names.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Supplies the entity id that onItemClick forwards as categoryItemId.
			return names.get(position).id;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_medicinal, parent,false);
				holder = new ViewHolder();
				//图标和名称
				holder.mIcon = (ImageView) convertView.findViewById(R.id.medicinal_item_icon);
				holder.mName = (TextView) convertView.findViewById(R.id.medicinal_item_name);
				//绑定对象
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//加载图片
			holder.mIcon.setImageResource(R.drawable.img_loading);
			//imageUrl,imageViewAware,options
			imageLoader.displayImage(names.get(position).snapshot, holder.mIcon, options);
			//设置名称
			holder.mName.setText(names.get(position).name);
			return convertView;
		}

		private class ViewHolder {
			ImageView mIcon;
			TextView mName;
		}
	}

	@Override
	protected void onResume() {
		// Umeng session tracking; each onResume call is matched by onPause below.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
