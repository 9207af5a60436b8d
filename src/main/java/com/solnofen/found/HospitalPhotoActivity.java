/*
 * Displays a grid of photos for the hospital whose id comes in the launching intent, filtered by a
 * category chosen in a top radio group. Each category change stores the category and posts request
 * "264" with hospitalId and category in a shared params map. The url list in the response replaces
 * the grid contents. The adapter reads the urls list directly and loads each image through the
 * image loader over a placeholder.
 */
package com.solnofen.found;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.util.Http;
import com.solnofen.util.MyHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医院照片显示
 */

public class HospitalPhotoActivity extends BaseActivity {
	/**
	 * Backing list that the adapter reads directly; each successful response rebuilds it.
	 */
	private List<String> urls;
	private MyAdapter adapter;
	private ImageLoader imageLoader;
	/**
	 * Created in initView, so initView must run before onCreate puts hospitalId into it.
	 */
	private Map<String, Object> params;
	
	private int hospitalId;//医院id
	private int category = 1;//照片种类(1:全部2:院内3:病房4:分科)
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_photo);
		
		// Runs first because it creates params, urls and the adapter, which getData relies on.
		initView();
		
		Intent intent = getIntent();
		if(intent != null){
			// A missing extra gives -1, and that value is still sent.
			hospitalId = intent.getIntExtra("id", -1);
			params.put("hospitalId", hospitalId);
			getData();
		}
	}

	private void initView() {
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		params = new HashMap<String, Object>();
		urls = new ArrayList<String>();
		GridView gridView = (GridView) findViewById(R.id.hos_photo_pahotos);
		adapter = new MyAdapter();
		gridView.setAdapter(adapter);
		
		
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.hos_photo_top_layout);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.hos_photo_all) {
					category = 1;
				} else if (checkedId == R.id.hos_photo_indoor) {
					category = 2;
				} else if (checkedId == R.id.hos_photo_bed) {
					category = 3;
				} else if (checkedId == R.id.hos_photo_assort) {
					category = 4;
				}
				// Each category change reloads the grid; the hospitalId put into the map in
				// onCreate stays there.
				getData();
			}
		});
		//返回
		findViewById(R.id.hos_photo_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void getData(){
		// Written just before each post so the request carries the current category.
		params.put("category", category);
		Http.post(this, "264", params, new MyHttpResponseHandler(this, "264"){
			@Override
			public void onSuccessOk(JSONObject jsonObject) throws JSONException {
				super.onSuccessOk(jsonObject);
				// Cleared on every successful response, before the empty check, and the grid told
				// at once, so an empty answer leaves it empty.
				urls.clear();
				adapter.notifyDataSetChanged();
				String entity = jsonObject.getString("entity");
				if(TextUtils.isEmpty(entity) || "null".equals(entity)){
					return;
				}
				// Each element's url is added in array order, so grid positions follow the
				// response order.
				JSONArray array = jsonObject.getJSONArray("entity");
				for (int i = 0; i < array.length(); i++) {
					JSONObject data = array.getJSONObject(i);
					urls.add(data.getString("url"));
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		
		public MyAdapter() {
			inflater = LayoutInflater.from(HospitalPhotoActivity.this);
		}
		
		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public Object getItem(int position) {
			return urls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image;
			// Recycled cells are reused, and only a new cell is inflated.
			if(convertView == null){
				image = (ImageView) inflater.inflate(R.layout.item_image_long, parent, false);
			}else {
				image = (ImageView) convertView;
			}
			// The placeholder is set first so a recycled cell does not show its old photo while
			// the new one loads.
			image.setImageResource(R.drawable.img_loading);
			imageLoader.displayImage(urls.get(position), image);
			
			return image;
		}
	}
}
