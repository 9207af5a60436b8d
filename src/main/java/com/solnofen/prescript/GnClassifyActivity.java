/*
 * Shows a grid of classifications fetched from the server for the parentId extra, and opens a
 * detail list when one is tapped. onCreate sets the layout from layoutId, reads parentId, wires
 * the views, then posts F_GET_GN_CLASSIFY. The grid gets an adapter only when a reply with
 * errorcode "0" and an entity arrives. Subclasses change the three layout fields in their
 * constructor, which runs before onCreate reads them, and override open to change where a click
 * leads.
 */
package com.solnofen.prescript;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 功能分类：parentId 下的功能分类(224)，点击进入该分类的详细分类列表 GnDetailActivity。
 * SeasonActivity（节气）取数与网格相同，只换布局和点击。
 */
public class GnClassifyActivity extends BaseActivity {

	/** 页面布局、网格 id、格子布局 */
	int layoutId = R.layout.activity_gn_classify, gridId = R.id.gn_classify_grid, itemLayoutId = R.layout.classify_gridview;
	private GridView mGridView;
	/**
	 * Defaults to 0 when the starting intent has no "parentId" extra.
	 */
	private long parentId;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		parentId = getIntent().getLongExtra("parentId", 0);
		initViews();
		getData();
	}

	private void initViews() {
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Cells show img_loading while loading and image_default for an empty URI or a failed
		// load. Decoded images are cached in memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_loading)
				.showImageForEmptyUri(R.drawable.image_default)
				.showImageOnFail(R.drawable.image_default).cacheInMemory(true)
				.build();
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mGridView = (GridView) findViewById(gridId);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// id is MyAdapter.getItemId, which is the classification's own id rather than the
				// row position, so open receives the server id.
				open(id, (GnClassify) mGridView.getItemAtPosition(position));
			}
		});
	}

	/** 点击一个分类，id 为分类的 id */
	void open(long id, GnClassify classify) {
		// GnDetailActivity 以 getLong 读取 parentId
		Intent intent = new Intent(this, GnDetailActivity.class);
		// The tapped classification becomes the next screen's parent, and its name becomes that
		// screen's title.
		intent.putExtra("parentId", id);
		intent.putExtra("title", classify.name);
		startActivity(intent);
	}

	private void getData() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The id is sent as a string, for example 5 becomes "5".
		params.put("parentId", "" + parentId);
		Http.post(this, Http.RequestCode.F_GET_GN_CLASSIFY, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// Decoded with the platform default charset.
				String result = new String(response);
				Util.e("224", result);
				JSONObject jsonObject = JSONObject.parseObject(result);
				// Only a reply whose errorcode string is "0" and that has an entity fills the
				// grid. Any other reply leaves the grid without an adapter.
				if ("0".equals(jsonObject.getString("errorcode")) && jsonObject.getString("entity") != null) {
					List<GnClassify> classifies = JSON.parseArray(jsonObject.getString("entity"), GnClassify.class);
					// The adapter is created once per reply, with the parsed list as its fixed
					// data.
					if (classifies != null) mGridView.setAdapter(new MyAdapter(classifies));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
				// 失败时保持空列表，同 GnDetailActivity
			}
		});
	}

	/**
	 * Item ids are the classification ids, which lets the click listener hand them straight to
	 * open.
	 */
	private class MyAdapter extends BaseAdapter {

		private List<GnClassify> classifies;
		private LayoutInflater inflater;

		public MyAdapter(List<GnClassify> classifies) {
			this.classifies = classifies;
			inflater = LayoutInflater.from(GnClassifyActivity.this);
		}

		@Override
		public int getCount() {
			return classifies.size();
		}

		@Override
		public Object getItem(int position) {
			return classifies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return classifies.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// itemLayoutId is read from the activity, so a subclass's cell layout is used
				// here. That layout must contain item_img and item_name.
				convertView = inflater.inflate(itemLayoutId, parent, false);
			}
			ImageView mImg = (ImageView) convertView.findViewById(R.id.item_img);
			TextView mName = (TextView) convertView.findViewById(R.id.item_name);
			// The image loader fills the recycled ImageView with snapshot asynchronously, using
			// the placeholders set in initViews.
			imageLoader.displayImage(classifies.get(position).snapshot, mImg, options);
			mName.setText(classifies.get(position).name);
			return convertView;
		}
	}
}
