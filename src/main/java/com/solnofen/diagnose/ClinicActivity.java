/*
 * Shows a paged list of clinics from the server, filtered by city and department and sorted by the
 * bottom tab. onCreate wires the views and starts a location fix, loads the region tree and
 * department list, then requests the first page. A usable fix is sent to the server to resolve a
 * city, which sets the city filter and reloads. The fields city, deptId, queryType and page are
 * shared state that getClinic reads. Each filter change resets page to 0 before calling it, while
 * pull gestures set isLoadMore so results append and the list's own indicators replace the
 * progress dialog.
 */
package com.solnofen.diagnose;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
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
import com.solnofen.found.HospitalAdapter;
import com.solnofen.found.HospitalSelect;
import com.solnofen.found.TextSelectAdapter;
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
 * 诊所搜索列表
 */
public class ClinicActivity extends BaseActivity {

	private TextView mCity;// 所在城市
	private TextView mSelect;// 选择科室
	private XListView mList;// 展示数据列表
	private View mPullDownLayout;// 筛选条件的总布局
	private ListView mLeft;// 筛选条件左侧listView
	private ListView mRight;// 筛选条件右侧listView
	private View mBlackBG;// 阴影view

	/**
	 * True only while a pull-to-refresh or load-more request is in flight; getClinic's onResult
	 * sets it back to false.
	 */
	private boolean isLoadMore = false;
	/**
	 * Zero-based page; getClinic sends page * 15 as the offset, so page 2 asks for results
	 * starting at 30.
	 */
	private int page = 0;// 第几页
	/**
	 * Sent as -1 until the location lookup or the picker sets a real id.
	 */
	private int city = -1;// 所在城市
	private int deptId = -1;// 科室
	private int queryType = 1;// 1推荐 2距离 3火热

	private List<Hospital> clinics;
	private HospitalAdapter adapter;// 诊所列表适配器
	private Animation animationUp;
	private Animation animationDown;
	private TextSelectAdapter adapterL;
	/**
	 * Two-level region tree: each top entry's children fill the right list. It stays null until
	 * the region request in getData returns.
	 */
	private List<HospitalSelect> listCity;
	private TextSelectAdapter adapterR;
	/**
	 * Flat department list; it stays null if that response has not arrived or its entity is empty
	 * or "null".
	 */
	private List<HospitalSelect> listSelect;
	private LocationClient mLocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clinic);
		initView();
		getData();
		// Runs at once with city -1; a resolved location triggers a second load with the real
		// city.
		getClinic();
	}

	private void initView() {
		animationUp = AnimationUtils.loadAnimation(this, R.anim.toup);
		animationDown = AnimationUtils.loadAnimation(this, R.anim.todown);

		clinics = new ArrayList<Hospital>();

		mLocationClient = new LocationClient(getApplicationContext());
		MyLocationListener myListener = new MyLocationListener();
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();// 配置定位SDK参数
		option.setOpenGps(true);// 是否打开gps进行定位
		option.setCoorType("bd09ll");
		// With a 1000 ms span the client reports repeatedly; MyLocationListener stops it after the
		// first usable fix.
		option.setScanSpan(1000);// 扫描周期 单位ms
		mLocationClient.setLocOption(option);// 设置定位参数
		mLocationClient.start();

		mCity = (TextView) findViewById(R.id.diagnose_clinic_title_city);
		mSelect = (TextView) findViewById(R.id.diagnose_clinic_text_selection);
		mPullDownLayout = findViewById(R.id.diagnose_clinic_pullDown);
		mLeft = (ListView) findViewById(R.id.diagnose_clinic_list_left);
		mRight = (ListView) findViewById(R.id.diagnose_clinic_list_right);
		mBlackBG = findViewById(R.id.diagnose_clinic_black_bg);

		RadioGroup mBottomLayout = (RadioGroup) findViewById(R.id.diagnose_clinic_bottom_layout);
		mList = (XListView) findViewById(R.id.diagnose_clinic_list);

		adapter = new HospitalAdapter(this, clinics);
		mList.setAdapter(adapter);

		// Both pickers start empty and are filled only when a title button is tapped.
		adapterL = new TextSelectAdapter(ClinicActivity.this, null, -1);
		adapterR = new TextSelectAdapter(ClinicActivity.this, null, -1);
		mLeft.setAdapter(adapterL);
		mRight.setAdapter(adapterR);

		MyListener listener = new MyListener();
		findViewById(R.id.diagnose_clinic_back).setOnClickListener(listener);
		mBlackBG.setOnClickListener(listener);
		mCity.setOnClickListener(listener);
		mSelect.setOnClickListener(listener);

		mLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapterL.setSelectPosition(position);
				// Selecting a region on the left replaces the right list with that region's
				// children.
				List<HospitalSelect> city = listCity.get(position).children;
				adapterR.refresh(city);
			}
		});
		mRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// One right list serves both pickers. Whichever title view is selected decides
				// whether the chosen id becomes city or deptId.
				String name = adapterR.getItem(position).data.name;
				if (mCity.isSelected()) {
					mCity.setSelected(false);
					mCity.setText(name);
					city = (int) id;
				} else if (mSelect.isSelected()) {
					mSelect.setSelected(false);
					mSelect.setText(name);
					deptId = (int) id;
				}
				mPullDownLayout.startAnimation(animationDown);
				mPullDownLayout.setVisibility(View.GONE);
				mBlackBG.setVisibility(View.GONE);

				// Restart from the first page. isLoadMore is still false here, so getClinic shows
				// the dialog and replaces the list.
				page = 0;
				getClinic();
			}
		});

		mList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				page = 0;
				isLoadMore = true;
				getClinic();
			}

			@Override
			public void onLoadMore() {
				// Page advances before the request; onResult steps it back if no success arrived.
				page++;
				isLoadMore = true;
				getClinic();
			}
		});

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ClinicActivity.this, ClinicDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("hospital", adapter.getItem(position - 1));// position-1：第一项是下拉刷新头部
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		mBottomLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.diagnose_clinic_recommend) {
					queryType = 1;
				} else if (checkedId == R.id.diagnose_clinic_near) {
					queryType = 2;
				} else if (checkedId == R.id.diagnose_clinic_hot) {
					queryType = 3;
				}

				page = 0;
				getClinic();
			}
		});
	}

	private class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.diagnose_clinic_back:// 返回
					finish();
					break;
				case R.id.diagnose_clinic_black_bg:// 阴影布局
					// Closes only an open panel and clears both titles' selected state, so the
					// next tap on either title opens it again.
					if (mPullDownLayout.getVisibility() == View.VISIBLE) {
						mPullDownLayout.startAnimation(animationDown);
						mPullDownLayout.setVisibility(View.GONE);
						mBlackBG.setVisibility(View.GONE);
						mSelect.setSelected(false);
						mCity.setSelected(false);
					}
					break;
				case R.id.diagnose_clinic_title_city:// 点击城市
					adapterL.refresh(listCity);
					// The region request may not have returned yet; the right list is then cleared
					// instead of indexing a null list.
					if (listCity == null || listCity.isEmpty()) {
						adapterR.refresh(null);
					} else {
						adapterR.refresh(listCity.get(0).children);
					}
					// Index 0 on the left matches the right list, which was just filled with the
					// first region's children.
					adapterL.setSelectPosition(0);
					adapterR.setSelectPosition(0);
					mLeft.setVisibility(View.VISIBLE);
					changeView(v);
					break;
				case R.id.diagnose_clinic_text_selection:// 点击科室
					// Departments use only the right list.
					adapterR.refresh(listSelect);
					adapterR.setSelectPosition(0);
					mLeft.setVisibility(View.GONE);// 点击科室时左侧隐藏
					changeView(v);
					break;
			}
		}
	}

	// 根据经纬度获取城市
	private void getLocation(double la, double lo) {
		Util.e("getLocation");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("latitude", la);
		params.put("longitude", lo);
		Http.post(ClinicActivity.this, "1267", params, new MyHttpResponseHandler(ClinicActivity.this, "1267") {
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);

				Name object = JSON.parseObject(response.getString("entity"), Name.class);
				// With no parsed entity, the city and list are left unchanged.
				if (object != null) {
					mCity.setText(object.name);
					city = object.id;
					getClinic();
				}
			}
		});
	}

	private void getClinic() {
		// Pull requests show the list header or footer instead of the dialog.
		if (!isLoadMore) {
			showPro();
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("city", city);
		params.put("deptId", deptId);
		params.put("firstResult", page * 15);
		params.put("maxResults", 15);
		params.put("queryType", queryType);
		Http.post(ClinicActivity.this, "2027", params, new MyHttpResponseHandler(ClinicActivity.this, "2027") {
			// Per-request flag set only in onSuccessOk, so onResult can tell whether this request
			// produced data.
			private boolean succeeded = false;
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				succeeded = true;
				String entity = response.getString("entity");
				// An empty or literal "null" entity on a pull only shows a toast and keeps the
				// current list. Otherwise the list is cleared.
				if (TextUtils.isEmpty(entity) || "null".equals(entity)) {
					if (isLoadMore) {
						toast("没有更多数据");
					} else {
						clinics.clear();
						adapter.refresh(clinics);
					}
				} else {
					List<Hospital> list = JSON.parseArray(entity, Hospital.class);
					// Replaces the list for page 0 or any non-pull request; only load-more past
					// page 0 appends. For example, page 1 with 15 items gives 30 rows.
					if (page == 0 || !isLoadMore) {
						clinics.clear();
					}
					clinics.addAll(list);
					adapter.refresh(clinics);
					// A full page of 15 means more may exist. A shorter page turns off the
					// load-more footer.
					if (list.size() >= 15) {
						mList.setPullLoadEnable(true);
					} else {
						mList.setPullLoadEnable(false);
					}
				}
			}

			@Override
			public void onResult() {
				super.onResult();
				// A load-more without success undoes the increment, so failing page 3 leaves page
				// 2 and the next pull retries page 3; page > 0 keeps it from going negative.
				if (!succeeded && isLoadMore && page > 0) page--;
				if (isLoadMore) {
					mList.stopRefresh();
					mList.stopLoadMore();
					mList.setRefreshTime(Util.millisecond2String(System.currentTimeMillis()));
				} else {
					hintPro();
				}
				// Reset so the next filter-driven request uses the progress dialog again.
				isLoadMore = false;
			}
		});
	}

	private void getData() {
		// One dialog covers both requests and is hidden only in the department request's onResult,
		// whether or not regions have arrived.
		showPro();

		// 地区
		Http.post(ClinicActivity.this, "1251", null, new MyHttpResponseHandler(ClinicActivity.this, "1251") {
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				listCity = JSON.parseArray(response.getString("entity"), HospitalSelect.class);
			}
		});

		// 科室
		Http.post(ClinicActivity.this, "253", null, new MyHttpResponseHandler(ClinicActivity.this, "253") {
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				String entity = response.getString("entity");
				if (!TextUtils.isEmpty(entity) && !"null".equals(entity)) {
					listSelect = JSON.parseArray(entity, HospitalSelect.class);
				}
			}

			@Override
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});
	}

	private void changeView(View view) {
		// Tapping the already selected title closes the panel. Tapping the other opens the panel
		// and deselects its counterpart; the last line flips this view's state either way.
		if (view.isSelected()) {
			mPullDownLayout.startAnimation(animationDown);
			mPullDownLayout.setVisibility(View.GONE);
			mBlackBG.setVisibility(View.GONE);
		} else {
			mPullDownLayout.setVisibility(View.VISIBLE);
			mPullDownLayout.startAnimation(animationUp);
			mBlackBG.setVisibility(View.VISIBLE);
			if (view == mCity) {
				mSelect.setSelected(false);
			} else if (view == mSelect) {
				mCity.setSelected(false);
			}
		}

		view.setSelected(!view.isSelected());
	}

	/* 实现百度定位的监听回调 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only GPS, network and offline fix types are used; any other callback is ignored and
			// scanning continues.
			if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeOffLineLocation)) {
				double la = location.getLatitude();
				double lo = location.getLongitude();
				Util.e("info", "纬度latitude：" + la + "经度longitude：" + lo);
				getLocation(la, lo);
				// Stopping after the first usable fix means the city lookup is started from this
				// fix alone.
				mLocationClient.stop();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The client is still running if no usable fix ever arrived.
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}
}
