/*
 * Builds a prescription home screen with three sections: four featured tiles, three hot-search
 * rows and a category list, filled from the "225", "226" and "223" requests respectively. The raw
 * JSON of each successful response is cached in SharedPreferences under the same key, and onCreate
 * renders whatever is cached after starting the requests, so the screen has content before the
 * network answers. A later response goes through the same init method, which redraws the section
 * and overwrites the cache. The parsed lists are held in fields that the click listener reads to
 * open FangDetailsActivity, and category rows open a screen picked by the row id.
 */
package com.solnofen.prescript;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.solnofen.entity.HotMessage;
import com.solnofen.util.Http;
import com.solnofen.util.Util;
import com.solnofen.view.FullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 疗方秘笈界面
 */
public class PrescriptActivity extends BaseActivity {
	/**
	 * Clickable containers for the four featured tiles and three hot-search rows; all of them
	 * route their clicks to one shared MyListener.
	 */
	private View prescript_one, prescript_two, prescript_three, prescript_four;
	private View search_one, search_two, search_three;
	private TextView one_title, one_message, two_title, two_message,
			three_title, three_message, four_title, four_message;
	private ImageView one_img, two_img, three_img, four_img;
	private TextView search_one_title, search_one_message, search_two_title,
			search_two_message, search_three_title, search_three_message;
	private FullListView mlistView;
	private Button title_back;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private SharedPreferences preferences;
	private MyAdapter mAdapter;
	/**
	 * Both lists stay null until the first successful parse, and the click handlers check them for
	 * null and for a minimum size before reading an entry.
	 */
	private List<HotMessage> msgsJian ;// 首页简方的前四条
	private List<HotMessage> msgsSou ;// 首页搜索热点的前三条

	/**
	 * initViews must run before anything else, because it assigns the preferences, image loader
	 * and views that getData callbacks and the cached rendering below both use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prescript);
		initViews();
		getData();
		
		// The cache keys are the request codes themselves; the empty default means nothing was
		// cached, so that section keeps its layout defaults until a response arrives.
		String cachedTiles = preferences.getString("225", "");
		String cachedHotSearch = preferences.getString("226", "");
		String cachedCategories = preferences.getString("223", "");
		if (!TextUtils.isEmpty(cachedTiles)) {
			init225(cachedTiles);
		}
		if (!TextUtils.isEmpty(cachedHotSearch)) {
			init226(cachedHotSearch);
		}
		if (!TextUtils.isEmpty(cachedCategories)) {
			init223(cachedCategories);
		}
	}

	/**
	 * Fires three independent requests with empty parameters; the failure handlers do nothing, so
	 * on failure the section keeps whatever the cache or layout already shows.
	 */
	private void getData() {// 获取数据
		Http.post(PrescriptActivity.this, "225", new HashMap<String, Object>(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Decodes the body with the platform default charset before handing it to
						// the shared init method.
						String result = new String(responseBody);
						Util.e("225", result);
						init225(result);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});

		Http.post(PrescriptActivity.this, "226", new HashMap<String, Object>(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						Util.e("226", result);
						init226(result);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
		Http.post(PrescriptActivity.this, "223", new HashMap<String, Object>(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						Util.e("223", result);
						init223(result);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}

	/**
	 * Fills the four featured tiles; only acts when errorcode is "0" and entity is non-null,
	 * otherwise the tiles, msgsJian and the cache are left untouched.
	 */
	private void init225(String result) {
		JSONObject j = JSONObject.parseObject(result);
		if (j.getString("errorcode").equals("0")) {
			if (j.getString("entity") != null) {
			 msgsJian = JSON
						.parseArray(j.getString("entity"), HotMessage.class);
				// Needs at least four entries; with, say, three, msgsJian is still replaced but
				// the tiles keep their previous text, and the tile clicks do nothing because they
				// apply the same size > 3 check.
				if (msgsJian != null && msgsJian.size() > 3) {
					one_title.setText(msgsJian.get(0).title);
					one_message.setText(msgsJian.get(0).description);
					imageLoader.displayImage(msgsJian.get(0).snapshot, one_img, options);
					two_title.setText(msgsJian.get(1).title);
					two_message.setText(msgsJian.get(1).description);
					imageLoader.displayImage(msgsJian.get(1).snapshot, two_img, options);
					three_title.setText(msgsJian.get(2).title);
					three_message.setText(msgsJian.get(2).description);
					imageLoader.displayImage(msgsJian.get(2).snapshot, three_img, options);
					four_title.setText(msgsJian.get(3).title);
					four_message.setText(msgsJian.get(3).description);
					imageLoader.displayImage(msgsJian.get(3).snapshot, four_img, options);
				}
				// Cached even when too few entries were shown, so the next launch replays exactly
				// this response through init225.
				preferences.edit().putString("225", result).commit();
			}
		}
	}

	/**
	 * Same pattern as init225 for the hot-search rows, but it needs at least three entries (size >
	 * 2) and sets text only, with no images.
	 */
	private void init226(String result) {
		JSONObject j = JSONObject.parseObject(result);

		if (j.getString("errorcode").equals("0")) {
			if (j.getString("entity") != null) {
			 msgsSou = JSON
						.parseArray(j.getString("entity"), HotMessage.class);
				if(msgsSou!=null&&msgsSou.size()>2){
					search_one_title.setText(msgsSou.get(0).title);
					search_one_message.setText(msgsSou.get(0).description);
					search_two_title.setText(msgsSou.get(1).title);
					search_two_message.setText(msgsSou.get(1).description);
					search_three_title.setText(msgsSou.get(2).title);
					search_three_message.setText(msgsSou.get(2).description);
				}
							preferences.edit().putString("226", result).commit();
			}

		}
	}
	/**
	 * Rebuilds the category list with a new adapter on every call, so a later response replaces
	 * the cached list instead of appending to it.
	 */
	private void init223(String result) {
		JSONObject j = JSONObject.parseObject(result);
		List<GnClassify> names = new ArrayList<GnClassify>();
		
		if (j.getString("errorcode").equals("0")) {
			if(j.getString("entity")!=null){
			names=JSON.parseArray(j.getString("entity"), GnClassify.class);
			// A null parse result becomes an empty list so the adapter's getCount has a list to
			// measure.
			if(names==null) names=new ArrayList<GnClassify>();
			mAdapter = new MyAdapter(names);
			mlistView.setAdapter(mAdapter);
			preferences.edit().putString("223", result).commit();
			}
			
			
		}
	
	}
	
	

	/**
	 * Opens the cache file and sets up the shared image loader before looking up views; the
	 * display options show a loading drawable while fetching and a default drawable for an empty
	 * URI or a failed load, caching in memory and on disk.
	 */
	private void initViews() {
		preferences = getSharedPreferences(Util.PreferencesName.cachePrescript.name(), MODE_PRIVATE);
		imageLoader = ImageLoader.getInstance();

		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_loading)
				.showImageForEmptyUri(R.drawable.image_default)
				.showImageOnFail(R.drawable.image_default).cacheInMemory(true)
				.cacheOnDisk(true).build();

		title_back = (Button) findViewById(R.id.title_back);
		one_title = (TextView) findViewById(R.id.jianfei_title);
		one_message = (TextView) findViewById(R.id.jianfei_message);
		one_img = (ImageView) findViewById(R.id.jianfei_img);
		two_title = (TextView) findViewById(R.id.dieda_title);
		two_message = (TextView) findViewById(R.id.dieda_message);
		two_img = (ImageView) findViewById(R.id.dieda_img);
		three_title = (TextView) findViewById(R.id.tuofa_title);
		three_message = (TextView) findViewById(R.id.tuofa_message);
		three_img = (ImageView) findViewById(R.id.tuofa_img);
		four_title = (TextView) findViewById(R.id.yangsheng_title);
		four_message = (TextView) findViewById(R.id.yangsheng_message);
		four_img = (ImageView) findViewById(R.id.yangsheng_img);
		search_one_title = (TextView) findViewById(R.id.search_one_title);
		search_one_message = (TextView) findViewById(R.id.search_one_message);
		search_two_title = (TextView) findViewById(R.id.search_two_title);
		search_two_message = (TextView) findViewById(R.id.search_two_message);
		search_three_title = (TextView) findViewById(R.id.search_three_title);
		search_three_message = (TextView) findViewById(R.id.search_three_message);
		prescript_one = findViewById(R.id.prescript_jianfei);
		prescript_two = findViewById(R.id.prescript_dieda);
		prescript_three = findViewById(R.id.prescript_tuofa);
		prescript_four = findViewById(R.id.prescript_yangsheng);
		search_one = findViewById(R.id.search_one);
		search_two = findViewById(R.id.search_two);
		search_three = findViewById(R.id.search_three);
		mlistView=(FullListView) findViewById(R.id.prescript_list);
		// The id here comes from MyAdapter.getItemId, i.e. the GnClassify id; ids 1, 2 and 3 each
		// open a different screen and pass that id as a long "parentId" extra, and any other id
		// does nothing.
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch ((int)id) {
				case 1:
					Intent gnIntent=new Intent(PrescriptActivity.this,GnClassifyActivity.class);
					gnIntent.putExtra("parentId", id);
					startActivity(gnIntent);
					break;
				case 2:
					Intent yaoIntent=new Intent(PrescriptActivity.this,MedicinalActivity.class);
					yaoIntent.putExtra("parentId", id);
					startActivity(yaoIntent);
					break;
				case 3:
					Intent seasonIntent=new Intent(PrescriptActivity.this,SeasonActivity.class);
					seasonIntent.putExtra("parentId", id);
					startActivity(seasonIntent);
				default:
					break;
				}
				
			}
		});
		// One listener instance serves every clickable view and dispatches on the view id.
		MyListener listener = new MyListener();
		title_back.setOnClickListener(listener);
		prescript_one.setOnClickListener(listener);
		prescript_two.setOnClickListener(listener);
		prescript_three.setOnClickListener(listener);
		prescript_four.setOnClickListener(listener);
		search_one.setOnClickListener(listener);
		search_two.setOnClickListener(listener);
		search_three.setOnClickListener(listener);
		findViewById(R.id.upload_btn).setOnClickListener(listener);

	}

	/**
	 * Maps tile i (0 to 3) to msgsJian entry i and search row i (0 to 2) to msgsSou entry i,
	 * checking the same size thresholds the init methods use before drawing, so a click before
	 * data arrives, or on a short list, is ignored.
	 */
	private class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.prescript_jianfei://简方
				if (msgsJian != null) {
					if(msgsJian.size()>3){
						Intent i = new Intent();
						HotMessage msg = msgsJian.get(0);
						i.setClass(PrescriptActivity.this,
								FangDetailsActivity.class);
						// FangDetailsActivity receives id, categoryItemId and rootCategory, and
						// its title comes from categoryItemName rather than the entry's title
						// field; the other six branches pass the same four extras.
						i.putExtra("id", msg.id);
						i.putExtra("categoryItemId",
								msg.categoryItemId);
						i.putExtra("rootCategory", msg.rootCategory);
						i.putExtra("title", msg.categoryItemName);
						startActivity(i);
					}
				}
				break;
			case R.id.prescript_dieda:// 简方
				if (msgsJian != null) {
					if(msgsJian.size()>3){
						Intent i = new Intent();
						HotMessage msg = msgsJian.get(1);
						i.setClass(PrescriptActivity.this,
								FangDetailsActivity.class);
						i.putExtra("id", msg.id);
						i.putExtra("categoryItemId",
								msg.categoryItemId);
						i.putExtra("rootCategory", msg.rootCategory);
						i.putExtra("title", msg.categoryItemName);
						startActivity(i);
					}
				}
				break;
			case R.id.prescript_tuofa:// 简方
			if (msgsJian != null) {
					if(msgsJian.size()>3){
						Intent i = new Intent();
						HotMessage msg = msgsJian.get(2);
						i.setClass(PrescriptActivity.this,
								FangDetailsActivity.class);
						i.putExtra("id", msg.id);
						i.putExtra("categoryItemId",
								msg.categoryItemId);
						i.putExtra("rootCategory", msg.rootCategory);
						i.putExtra("title", msg.categoryItemName);
						startActivity(i);
					}
				}
				break;
			case R.id.prescript_yangsheng:// 简方
			if (msgsJian != null) {
					if(msgsJian.size()>3){
						Intent i = new Intent();
						HotMessage msg = msgsJian.get(3);
						i.setClass(PrescriptActivity.this,
								FangDetailsActivity.class);
						i.putExtra("id", msg.id);
						i.putExtra("categoryItemId",
								msg.categoryItemId);
						i.putExtra("rootCategory", msg.rootCategory);
						i.putExtra("title", msg.categoryItemName);
						startActivity(i);
					}
				}
				break;
			case R.id.search_one://搜索热点
				if(msgsSou!=null){
					if(msgsSou.size()>2){
						Intent i = new Intent(PrescriptActivity.this,
								FangDetailsActivity.class);
						HotMessage h = msgsSou.get(0);
						i.putExtra("id", h.id);
						i.putExtra("categoryItemId",
								h.categoryItemId);
						i.putExtra("rootCategory", h.rootCategory);
						i.putExtra("title", h.categoryItemName);
						startActivity(i);
					}
					
				}
			
				break;
			case R.id.search_two:// 搜索热点
				if(msgsSou!=null){
					if(msgsSou.size()>2){
						Intent i = new Intent(PrescriptActivity.this,
								FangDetailsActivity.class);
						HotMessage h = msgsSou.get(1);
						i.putExtra("id", h.id);
						i.putExtra("categoryItemId",
								h.categoryItemId);
						i.putExtra("rootCategory", h.rootCategory);
						i.putExtra("title", h.categoryItemName);
						startActivity(i);
					}
				}
				
			
				break;
			case R.id.search_three:// 搜索热点
				if(msgsSou!=null){
					if(msgsSou.size()>2){
						Intent i = new Intent(PrescriptActivity.this,
								FangDetailsActivity.class);
						HotMessage h = msgsSou.get(2);
						i.putExtra("id", h.id);
						i.putExtra("categoryItemId",
								h.categoryItemId);
						i.putExtra("rootCategory", h.rootCategory);
						i.putExtra("title",h.categoryItemName);
						startActivity(i);
					}
				}
				break;
				// The upload button opens UpLoadActivity with no extras and needs no loaded data.
				case R.id.upload_btn:
					startActivity(new Intent(PrescriptActivity.this,UpLoadActivity.class));
				break;
			default:
				break;
			}
		}

	}
	/**
	 * Category list adapter; getItem returns only the position, while getItemId returns the
	 * GnClassify id that the list's item click handler switches on.
	 */
	private class MyAdapter extends BaseAdapter{
		private List<GnClassify> names;
		private LayoutInflater inflater;
		public MyAdapter(List<GnClassify> names){
			this.names=names;
			inflater=LayoutInflater.from(PrescriptActivity.this);
		}
		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return names.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their views kept in a ViewHolder tag; recycled rows reuse
			// the holder.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=inflater.inflate(R.layout.prescript_classify, null);
				holder.item_img=(ImageView) convertView.findViewById(R.id.item_img);
				holder.item_name=(TextView) convertView.findViewById(R.id.item_name);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// Image and name are set on every call, so a recycled row never keeps the previous
			// row's content.
			imageLoader.displayImage(names.get(position).snapshot, holder.item_img,options);
			holder.item_name.setText(names.get(position).name);
			return convertView;
		}
		private class ViewHolder{
			ImageView item_img;
			TextView item_name;
		}
		
	}
}
