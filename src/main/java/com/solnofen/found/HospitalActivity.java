/*
 * Shows a paged list of hospitals fetched from the server, with three pull-down filters (category,
 * city and selection) and a bottom tab that sets the query mode. onCreate loads the filter trees,
 * then the first page, and starts Baidu location in the background. When a first location fix
 * arrives, the city is looked up on the server and the list is reloaded for that city. getHospital
 * builds its request from the filter ids, the page and the mode, and setData replaces or appends
 * rows. The first list received is also saved in SharedPreferences and shown at once on later
 * starts.
 */
package com.solnofen.found;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.Hospital;
import com.solnofen.entity.Name;
import com.solnofen.util.Http;
import com.solnofen.util.MyHttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医院列表Activity
 * 
 */
public class HospitalActivity extends BaseActivity {
	
	/**
	 * Shares the hospitals list by reference, so changes to hospitals show after
	 * notifyDataSetChanged.
	 */
	private HospitalAdapter adapter;
	/**
	 * Left, center and right columns of the pull-down; category uses all three, city uses center
	 * and right, and selection uses only right.
	 */
	private TextSelectAdapter adapterL,adapterC,adapterR;
	private ListView mLeft, mCenter, mRight;
	/**
	 * Filter trees from getData; they stay null until their response arrives, and each pull-down
	 * reads the current field when it opens.
	 */
	private List<HospitalSelect> listCategory, listCity, listSelect;
	private TextView mCategory, mCity, mSelect;
	/**
	 * Request map shared by getHospital and getLocation; each clears it before filling it.
	 */
	private Map<String, Object> params;
	private XListView mListView;
	private List<Hospital> hospitals;
	private LinearLayout mPullDownLayout;
	private View mBlackBG;
	private Animation animationDown, animationUp;
	/**
	 * Holds the cached first list under "data" and an "isCache" flag.
	 */
	private SharedPreferences preferences;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital);
		// initData must run before initViews, which needs preferences, hospitals and the
		// animations.
		initData();
		initViews();
		getData();
		getHospital();
	}
	
	private LocationClient mLocationClient;
	/**
	 * Takes the first fix of type GPS, network or offline, then stops updates so the city lookup
	 * runs once per start.
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				if (location.getLocType() == BDLocation.TypeGpsLocation// GPS定位结果
						|| location.getLocType() == BDLocation.TypeNetWorkLocation// 网络定位结果
						|| location.getLocType() == BDLocation.TypeOffLineLocation)//离线定位结果
				{
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					mLocationClient.stop();
					Util.e("info", "纬度latitude：" + latitude + "经度longitude：" + longitude);
					getLocation();//通过经纬度获取当前定位城市
				} 
			}
		}
	}

	/**
	 * -1 means no fix yet; onResume checks latitude against it.
	 */
	private double latitude = -1, longitude = -1;
	private void initData() {
		animationDown = AnimationUtils.loadAnimation(this, R.anim.todown);
		animationUp = AnimationUtils.loadAnimation(this, R.anim.toup);
		params = new HashMap<String, Object>();
		hospitals = new ArrayList<Hospital>();
		preferences = getSharedPreferences(Util.PreferencesName.cacheHospital.name(), MODE_PRIVATE);
		mLocationClient = new LocationClient(getApplicationContext());
		MyLocationListener myListener = new MyLocationListener();
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Asks for a fix every 1000 ms until the listener stops the client.
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	private void initViews() {
		
		mCategory = (TextView) findViewById(R.id.hos_text_category);
		mCity = (TextView) findViewById(R.id.hos_title_city);
		mSelect = (TextView) findViewById(R.id.hos_text_selection);
		RadioGroup mBottomLayout = (RadioGroup) findViewById(R.id.hos_bottom_layout);
		mPullDownLayout = (LinearLayout) findViewById(R.id.hos_pull_down);
		mLeft = (ListView) findViewById(R.id.hos_list_left);
		mCenter = (ListView) findViewById(R.id.hos_list_center);
		mRight = (ListView) findViewById(R.id.hos_list_right);
		mBlackBG = findViewById(R.id.hos_black_bg);
		
		// listCategory is usually still null here; the category click refreshes this adapter with
		// the loaded list.
		adapterL = new TextSelectAdapter(this, listCategory, Color.parseColor("#f4f4f4"));
		adapterC = new TextSelectAdapter(this, null, Color.WHITE);
		adapterR = new TextSelectAdapter(this, null, Color.WHITE);
		mLeft.setAdapter(adapterL);
		mCenter.setAdapter(adapterC);
		mRight.setAdapter(adapterR);
		
		mListView = (XListView) findViewById(R.id.hospital_list);
		adapter = new HospitalAdapter(this, hospitals);
		mListView.setAdapter(adapter);
		
		addListener(mBottomLayout);
		
		// The cached list from an earlier run is shown before the network reply; page is 1 here,
		// so setData replaces the rows.
		String data = preferences.getString("data", "");
		if (!TextUtils.isEmpty(data)) {
			setData(data);
		}
	}
	
	/**
	 * Modes sent as selectType: 1 recommended, 2 nearby, 3 hot, 4 grade.
	 */
	private int selectType = 1; //查询方式，默认推荐查询
	private int page = 1;
	private void addListener(RadioGroup mBottomLayout) {
		MyListener listener = new MyListener();
		findViewById(R.id.hos_title_back).setOnClickListener(listener);
		findViewById(R.id.hos_title_search).setOnClickListener(listener);
		mBlackBG.setOnClickListener(listener);
		mCategory.setOnClickListener(listener);
		mCity.setOnClickListener(listener);
		mSelect.setOnClickListener(listener);
		
		mBottomLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.hos_recommend) {
					selectType = 1;
				} else if (checkedId == R.id.hos_near) {
					selectType = 2;
				} else if (checkedId == R.id.hos_hot) {
					selectType = 3;
				} else if (checkedId == R.id.hos_grade) {
					selectType = 4;
				}
				// isLoadMore is false here, so getHospital restarts at page 1 with the progress
				// dialog.
				getHospital();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 is skipped; the id passed on is the list's item id, which HospitalAdapter
				// takes from the hospital.
				if (position > 0) {
					Intent intent = new Intent(HospitalActivity.this, HospitalDetailActivity.class);
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					intent.putExtra("id", (int) id);
					startActivity(intent);
				}
			}
		});
		
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				page = 1;
				// isLoadMore is set so getHospital keeps page 1 and uses the list's refresh
				// indicator instead of the progress dialog.
				isLoadMore = true;
				getHospital();
			}
			@Override
			public void onLoadMore() {
				// The increase is undone in onResult if the request fails.
				page++;
				isLoadMore = true;
				getHospital();
			}
		});
		
		mLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapterL.setSelectPosition(position);
				HospitalSelect category = adapterL.getItem(position);
				if (category != null) {
					adapterC.refresh(category.children);
					// Opening a category always shows the first center entry's children in the
					// right column.
					adapterC.setSelectPosition(0);//这里的选择cengji从0开始，因为默认选择0，所以第二层和第三层都有数据，如果有不从0开始的需要单独处理
					if (category.children == null || category.children.isEmpty()) {
						adapterR.refresh(null);
					} else {
						adapterR.refresh(category.children.get(0).children);
					}
				}
			}
		});
		
		mCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapterC.setSelectPosition(position);
				HospitalSelect category = adapterC.getItem(position);
				if (category.children == null || category.children.isEmpty()) {
					adapterR.refresh(null);
				} else {
					adapterR.refresh(category.children);
				}
			}
		});
		
		mRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen id goes to the filter whose header is selected, which changeView
				// marks as the open pull-down; the other ids keep their values.
				HospitalSelect select = adapterR.getItem(position);
				String name = select.data.name;
				if (mCategory.isSelected()) {
					mCategory.setSelected(false);
					mCategory.setText(name);
					categoryItemId = (int) id;
				} else if (mCity.isSelected()) {
					mCity.setSelected(false);
					mCity.setText(name);
					locationId = (int) id;
				} else if (mSelect.isSelected()) {
					mSelect.setSelected(false);
					mSelect.setText(name);
					filterItemId = (int) id;
				}
				
				mPullDownLayout.startAnimation(animationDown);
				mPullDownLayout.setVisibility(View.GONE);
				mBlackBG.setVisibility(View.GONE);
				
				// isLoadMore is false, so the list restarts at page 1 with the new filter.
				getHospital();
			}
		});
	}
	
	/**
	 * 获取分类、城市和筛选条件
	 */
	private void getData() {
		// The progress dialog is hidden only in the third request's onResult.
		showPro();
		Http.post(this, "252", null, new MyHttpResponseHandler(this, "252") {
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				String entity = response.getString("entity");
				// An empty entity leaves listCategory unchanged.
				if (!TextUtils.isEmpty(entity))
					listCategory = JSON.parseArray(entity, HospitalSelect.class);
			};
		});
		
		Http.post(this, "1251", null, new MyHttpResponseHandler(this, "1251") {
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				listCity = JSON.parseArray(response.getString("entity"), HospitalSelect.class);
			};
		});
		
		Http.post(this, "253", null, new MyHttpResponseHandler(this, "253") {
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				String entity = response.getString("entity");
				// A literal "null" string is treated like an empty entity.
				if (!TextUtils.isEmpty(entity) && !"null".equals(entity))
					listSelect = JSON.parseArray(entity, HospitalSelect.class);
			};
			public void onResult() {
				super.onResult();
				hintPro();
			};
		});
	}
	
	private boolean isLoadMore = false;
	private int locationId = -1, categoryItemId = -1, filterItemId = -1;
	private void getHospital() {
		// Pull-to-refresh and load-more set isLoadMore first; any other call starts again at page
		// 1 and shows the progress dialog.
		if (!this.isLoadMore) showPro();
		if (!this.isLoadMore) this.page = 1;// 换标签、筛选、定位后从第一页查起
		params.clear();
		// A filter id of -1 means none was chosen, and that key is left out of the request.
		if (this.locationId != -1) params.put("locationId", this.locationId);
		if (this.categoryItemId != -1) params.put("categoryItemId", this.categoryItemId);
		if (this.filterItemId != -1) params.put("filterItemId", this.filterItemId);
		params.put("pageIndex", this.page);
		// Page size 15 matches the threshold setData uses to allow loading more.
		params.put("pageSize", 15);
		params.put("selectType", this.selectType);
		// Nearby mode sends coordinates and a radius of 100; before a fix these are -1.
		if (this.selectType == 2) {
			params.put("latitude", this.latitude);
			params.put("longitude", this.longitude);
			params.put("radius", 100);
		}
		Http.post(this, "1266", params, new MyHttpResponseHandler(this, "1266") {
			private boolean succeeded = false;
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				succeeded = true;
				String entity = response.getJSONObject("entity").getString("list");//设置数据
				// An empty or "null" list ends paging; on a fresh query it also clears the old
				// rows.
				if (TextUtils.isEmpty(entity) || "null".equals(entity)) {
					mListView.setPullLoadEnable(false);
					if (isLoadMore) toast("没有更多数据");
					else {
						hospitals.clear();
						adapter.notifyDataSetChanged();
					}
				} else setData(entity);
			};
			public void onResult() {
				super.onResult();
				// A failed load-more restores the page, e.g. a failed request for page 3 sets page
				// back to 2 so the next pull asks for page 3 again.
				if (!succeeded && isLoadMore && page > 1) page--;
				if (isLoadMore) {
					mListView.stopRefresh();
					mListView.stopLoadMore();
				} else hintPro();
				// Reset so the next call that is not a pull counts as a fresh query.
				isLoadMore = false;
			};
		});
	}
	
	private void setData(String entity) {
		List<Hospital> list = JSON.parseArray(entity, Hospital.class);
		// A fresh query or a refresh (page 1) replaces the rows; load-more of a later page
		// appends.
		if (this.page == 1 || !this.isLoadMore) hospitals.clear();//第一页，清除数据
		hospitals.addAll(list);
		adapter.notifyDataSetChanged();
		// A full page suggests more data: 15 rows enable load-more, 9 rows disable it.
		if (list.size() >= 15) mListView.setPullLoadEnable(true);
		else mListView.setPullLoadEnable(false);
		
		// Only the first list is saved; later lists never overwrite the cache because "isCache"
		// stays true.
		if (!preferences.getBoolean("isCache", false)) {
			preferences.edit().putString("data", entity).putBoolean("isCache", true).commit();
		}
	}
	
	private class MyListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.hos_title_back:
				finish();
				break;
			case R.id.hos_title_search:
				startActivity(new Intent(HospitalActivity.this, HospitalSearchActivity.class));
				break;
			case R.id.hos_title_city:
				// The city pull-down uses the center column for cities and the right column for
				// the first city's children.
				adapterC.refresh(listCity);
				if (listCity == null || listCity.isEmpty()) {
					adapterR.refresh(null);
				} else {
					adapterR.refresh(listCity.get(0).children);
				}
				adapterC.setSelectPosition(0);//这里的选择cengji从0开始，因为默认选择0，所以第二层和第三层都有数据，如果有不从0开始的需要单独处理
				adapterR.setSelectPosition(0);
				mLeft.setVisibility(View.GONE);
				mCenter.setVisibility(View.VISIBLE);
				changeView(view);
				break;
			case R.id.hos_text_category:
				adapterL.refresh(listCategory);
				if (listCategory == null || listCategory.isEmpty()) {
					adapterC.refresh(null);
					adapterR.refresh(null);
				} else {
					List<HospitalSelect> listC = listCategory.get(0).children;
					adapterC.refresh(listC);
					if (listC == null || listC.isEmpty()) {
						adapterR.refresh(null);
					} else {
						adapterR.refresh(listC.get(0).children);
					}
				}
				adapterL.setSelectPosition(0);//这里的选择cengji从0开始，因为默认选择0，所以第二层和第三层都有数据，如果有不从0开始的需要单独处理
				adapterC.setSelectPosition(0);
				adapterR.setSelectPosition(0);
				mLeft.setVisibility(View.VISIBLE);
				mCenter.setVisibility(View.VISIBLE);
				changeView(view);
				break;
			case R.id.hos_text_selection:
				adapterR.refresh(listSelect);
				adapterR.setSelectPosition(0);
				mLeft.setVisibility(View.GONE);
				mCenter.setVisibility(View.GONE);
				changeView(view);
				break;
			case R.id.hos_black_bg:
				// Tapping the dimmed background closes an open pull-down and clears every header's
				// selected state.
				if (mPullDownLayout.getVisibility() == View.VISIBLE) {
					mPullDownLayout.startAnimation(animationDown);
					mPullDownLayout.setVisibility(View.GONE);
					mBlackBG.setVisibility(View.GONE);
					mSelect.setSelected(false);
					mCity.setSelected(false);
					mCategory.setSelected(false);
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * 通过经纬度获取当前定位城市
	 */
	private void getLocation() {
		// Reuses the shared params map; the reply sets the city filter and reloads the list.
		params.clear();
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		Http.post(this, "1267", params, new MyHttpResponseHandler(this, "1267") {
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				Name object = JSON.parseObject(response.getString("entity"), Name.class);
				if (object != null) {
					mCity.setText(object.name);
					locationId = object.id;
					// Runs as a fresh query, so the list restarts at page 1 for the located city.
					getHospital();
				}
			};
		});
	}
	
	private void changeView(View view) {
		// A header that is already selected closes the pull-down; otherwise the pull-down opens
		// and the other two headers are deselected.
		if (view.isSelected()) {
			mPullDownLayout.startAnimation(animationDown);
			mPullDownLayout.setVisibility(View.GONE);
			mBlackBG.setVisibility(View.GONE);
		} else {
			mPullDownLayout.setVisibility(View.VISIBLE);
			mPullDownLayout.startAnimation(animationUp);
			mBlackBG.setVisibility(View.VISIBLE);
			if (view == mCategory) {
				mSelect.setSelected(false);
				mCity.setSelected(false);
			} else if (view == mCity) {
				mCategory.setSelected(false);
				mSelect.setSelected(false);
			} else if (view == mSelect) {
				mCategory.setSelected(false);
				mCity.setSelected(false);
			}
		}
		// Toggled last, so the selected state marks which filter the right column sets.
		view.setSelected(!view.isSelected());
	}
	
	@Override
	protected void onResume() {
		// Location restarts only while no fix has been received.
		if (this.latitude == -1) {
			mLocationClient.start();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Stops location updates while the screen is not shown.
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		super.onPause();
	}
	
}
