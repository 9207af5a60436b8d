/*
 * Lists the categories under one season, whose id arrives as the "id" long extra. initViews
 * creates the adapter over the names field, then getData posts request "224" with that id as
 * parentId, appends the parsed entries to the same list and notifies the adapter. The progress bar
 * is hidden whether the request succeeds or fails. Tapping a row opens FangDetailsActivity for
 * that category with rootCategory 3.
 */
package com.solnofen.prescript;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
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

/**
 * 当前节气的方列表
 */

public class SeasonDetailActivity extends BaseActivity {
	private XListView mListView;
	/**
	 * Stays 0 when the intent has no extras, and is then sent as parentId "0".
	 */
	private long id;
	private ImageLoader imageLoader;
	private ProgressBar mLoading;
	private DisplayImageOptions options;
	private List<GnClassify> names = new ArrayList<GnClassify>();
	private Myadapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_season_detail);
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			id=bundle.getLong("id");
		}
		
		initViews();
		getData();
	}

	/** 该节气下的分类(224)，同 MedicinalActivity */
	private void getData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("parentId", id + "");
		Http.post(this, "224", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String s = new String(responseBody);
				Util.e("224", s);
				JSONObject jsonObject = JSONObject.parseObject(s);
				// Entries are appended rather than replacing the list; with a non-"0" errorcode or
				// a missing entity, the list is left as it was but the spinner is still hidden
				// below.
				if ("0".equals(jsonObject.getString("errorcode")) && jsonObject.getString("entity") != null) {
					List<GnClassify> array = JSON.parseArray(jsonObject.getString("entity"), GnClassify.class);
					if (array != null) names.addAll(array);
					adapter.notifyDataSetChanged();
				}
				mLoading.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mLoading.setVisibility(View.GONE);
			}
		});
	}

	private void initViews() {
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		mLoading = (ProgressBar) findViewById(R.id.pro);
		imageLoader = ImageLoader.getInstance();
		// 配置 imageloader
		imageLoader.init(ImageLoaderConfiguration
				.createDefault(SeasonDetailActivity.this));
		// Unlike the featured tiles on the home screen, images here are cached in memory only.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_loading)
				.showImageForEmptyUri(R.drawable.image_default)
				.showImageOnFail(R.drawable.image_default).cacheInMemory(true)
				.build();
		mListView=(XListView) findViewById(R.id.season_detail_list);
		adapter=new Myadapter(names);
		mListView.setAdapter(adapter);
		// Pull-to-load is turned off because the single "224" request supplies the whole list.
		mListView.setPullLoadEnable(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 同 MedicinalActivity 打开方子浏览，节气的 rootCategory 为 3
				Intent intent = new Intent(SeasonDetailActivity.this, FangDetailsActivity.class);
				// Row positions include XListView's header views, so the header count is
				// subtracted to index names; for example, with one header, the row at position 1
				// is names.get(0).
				intent.putExtra("title", names.get(position - mListView.getHeaderViewsCount()).name);
				// The id argument is the row's GnClassify id from getItemId, narrowed to int for
				// the extra.
				intent.putExtra("categoryItemId", (int) id);
				intent.putExtra("rootCategory", 3);
				startActivity(intent);
			}
		});
	}

	private class Myadapter extends BaseAdapter{
		private List<GnClassify> names;
		public Myadapter(List<GnClassify> names){
			this.names=names;
		}
		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null because callers read names directly instead of going through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return names.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView=LayoutInflater.from(SeasonDetailActivity.this).inflate(R.layout.item_medicinal, parent,false);
				holder=new ViewHolder();
				holder.mIcon=(ImageView) convertView.findViewById(R.id.medicinal_item_icon);
				holder.mName=(TextView) convertView.findViewById(R.id.medicinal_item_name);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// Resets to the loading drawable before the async load, so a recycled row does not
			// briefly show the previous row's image.
			holder.mIcon.setImageResource(R.drawable.img_loading);
			imageLoader.displayImage(names.get(position).snapshot,holder.mIcon, options);
			holder.mName.setText(names.get(position).name);
			
			return convertView;
		}
		private class ViewHolder{
			ImageView mIcon;
			TextView mName;
		}
	}
	
}
