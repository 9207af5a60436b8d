/*
 * Shows a pageable list of doctors filtered by city, department and title grade, and opens
 * DoctorOrderActivity for the tapped doctor. Filter choices come from JSON lists cached in shared
 * preferences and are picked in a pull-down panel with two lists. The city can also be set by the
 * host through setCitySeclect, or by a location fix that the server turns into a city. Every
 * filter change resets paging and calls getDoctors, which fetches 15 doctors per page and either
 * replaces or appends to the adapter's data. City and department choices are reported back to the
 * host through OnDoctorListener.
 */
package com.solnofen.diagnose.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.diagnose.DoctorAdapter;
import com.solnofen.diagnose.DoctorAndClinic;
import com.solnofen.diagnose.DoctorOrderActivity;
import com.solnofen.entity.Name;
import com.solnofen.found.HospitalSelect;
import com.solnofen.found.TextSelectAdapter;
import com.solnofen.util.Http;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.MyHttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorFragment extends Fragment {

	private Animation animationUp, animationDown;
	private BaseActivity mActivity;
	private DoctorAdapter mDoctorAdapter;
	private View mDoctorPullDownView;
	private View mBlackBG;
	private TextView mCity, mDepart, mGrade;
	private TextSelectAdapter adapterL, adapterR;
	private ListView mListL, mListR;

	/**
	 * Time of the last request that was not a load-more; shown as the refresh time on the next
	 * pull-down.
	 */
	private long lastRefreshTimeMillis;
	private XListView doctorListView;
	private List<HospitalSelect> citysData = null;
	private List<HospitalSelect> departsData = null;
	private List<HospitalSelect> gradesData = null;
	private List<DoctorAndClinic> doctorListData = null;
	private LocationClient mLocationClient;
	private OnDoctorListener listener;
	/**
	 * Filter ids sent with every doctor query; -1 is the start value and what the first left-list
	 * entry resets the city to.
	 */
	private int cityId = -1, departId = -1, gradeId = -1;
	private String city = "城市", department = "科室";
	/**
	 * Zero-based page index; getDoctors asks for offset page * 15, so page 2 requests results from
	 * 30.
	 */
	private int page = 0;
	/**
	 * True while the request in flight appends a further page; it decides whether the progress
	 * dialog shows, whether data is cleared and whether a failed page is rolled back.
	 */
	private boolean isLoadMore = false;
	private SharedPreferences preferences;
	/**
	 * One map shared by getDoctors and getLocation; each clears it before filling, so their
	 * requests do not carry each other's keys.
	 */
	private Map<String, Object> params;

	/**
	 * Message 1 stops location updates if they are still running; MyLocationListener posts it five
	 * seconds after a fix of an unusable type.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 1 && mLocationClient.isStarted()) {
				mLocationClient.stop();
			}
			return false;
		}

	});

	/**
	 * The host must be both a BaseActivity and an OnDoctorListener, or a cast throws
	 * ClassCastException.
	 */
	@Override
	public void onAttach(Activity arg0) {
		super.onAttach(arg0);
		this.mActivity = (BaseActivity) arg0;
		listener = (OnDoctorListener) arg0;
	}

	@Override
	public View onCreateView(LayoutInflater arg0, ViewGroup arg1, Bundle arg2) {
		return arg0.inflate(R.layout.fragment_doctor, arg1, false);
	}

	/**
	 * initView runs first because it creates preferences, params and the adapter that the loaders
	 * and getDoctors use.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		getCitys();
		getDeparts();
		getGrades();
		lastRefreshTimeMillis = System.currentTimeMillis();
		getDoctors();
	}

	/**
	 * Before the view exists only the fields are stored and nothing is requested; initView later
	 * replaces cityId with the stored preference. Once the view exists, the name is shown and the
	 * list reloads from page 0.
	 */
	public void setCitySeclect(int cityId, String city) {
		this.cityId = cityId;
		this.city = city;
		if(mCity != null) {
			mCity.setText(city);
			page = 0;
			isLoadMore = false;
			getDoctors();
		}
	}

	/**
	 * Same pattern as setCitySeclect for the department filter; initView does not overwrite
	 * departId.
	 */
	public void setDepartmentSeclect(int departId, String department) {
		this.departId = departId;
		this.department = department;
		if(mDepart != null) {
			mDepart.setText(department);
			page = 0;
			isLoadMore = false;
			getDoctors();
		}
	}

	private void initView() {
		preferences = mActivity.getSharedPreferences(Util.PreferencesName.publicData.name(), Context.MODE_PRIVATE);
		View mView = getView();
		top_view_no_data = (ImageView) mView.findViewById(R.id.top_view_no_data);
		params = new HashMap<String, Object>();
		animationUp = AnimationUtils.loadAnimation(mActivity, R.anim.toup);
		animationDown = AnimationUtils.loadAnimation(mActivity, R.anim.todown);

		// Scans every 1000 ms until MyLocationListener stops it after a usable fix, or the handler
		// stops it five seconds after an unusable one.
		mLocationClient = new LocationClient(mActivity.getApplicationContext());
		MyLocationListener myListener = new MyLocationListener();
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);
		mLocationClient.start();

		doctorListData = new ArrayList<DoctorAndClinic>();
		mDoctorAdapter = new DoctorAdapter(mActivity, doctorListData);
		doctorListView = (XListView) mView.findViewById(R.id.doctor_list);
		doctorListView.setAdapter(mDoctorAdapter);
		// Load-more stays off until a full page of 15 arrives.
		doctorListView.setPullLoadEnable(false);

		doctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions are one ahead of adapter indices here, so row 1 opens adapter
				// item 0.
				DoctorAndClinic doctor = mDoctorAdapter.getItem(position - 1);
				Intent intent = new Intent(mActivity, DoctorOrderActivity.class);
				intent.putExtra("doctor", doctor);
				mActivity.startActivity(intent);
			}
		});

		mDoctorPullDownView = mView.findViewById(R.id.doctor_pull_down);
		mBlackBG = mView.findViewById(R.id.doctor_black_bg);
		mBlackBG.setOnClickListener(mListener);
		mCity = (TextView) mView.findViewById(R.id.doctor_city_selection);
		mDepart = (TextView) mView.findViewById(R.id.doctor_department_selection);
		mGrade = (TextView) mView.findViewById(R.id.doctor_grade_selection);
		mCity.setOnClickListener(mListener);
		mDepart.setOnClickListener(mListener);
		mGrade.setOnClickListener(mListener);

		// A city saved in preferences is shown and reported to the host at start; cityId is read
		// from preferences even when no name is stored.
		cityId = preferences.getInt(Util.PreferencesConstant.data_my_city_id.getKey(), -1);
		String city_name = preferences.getString(Util.PreferencesConstant.data_my_city.getKey(), null);
		if(!TextUtils.isEmpty(city_name)) {
			listener.getDoctorCitySeclect(cityId, city_name);
			mCity.setText(city_name);
		}

		mListL = (ListView) mView.findViewById(R.id.doctor_list_left);
		mListR = (ListView) mView.findViewById(R.id.doctor_list_right);
		adapterL = new TextSelectAdapter(mActivity, null, -1);
		adapterR = new TextSelectAdapter(mActivity, null, -1);
		mListL.setAdapter(adapterL);
		mListR.setAdapter(adapterR);
		mListL.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 clears the city filter and closes the panel at once; any other entry
				// only fills the right list with that entry's children, where the choice is made.
				adapterL.setSelectPosition(position);
				if(position == 0) {
					adapterR.refresh(null);
					mCity.setSelected(false);
					mCity.setText("城市");
					cityId = -1;
					listener.getDoctorCitySeclect(cityId, "城市");
					page = 0;
					isLoadMore = false;
					mDoctorPullDownView.startAnimation(animationDown);
					mDoctorPullDownView.setVisibility(View.GONE);
					mBlackBG.setVisibility(View.GONE);
					getDoctors();
				} else {
					List<HospitalSelect> city = citysData.get(position).children;
					adapterR.refresh(city);
				}
			}
		});

		mListR.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = adapterR.getItem(position).data.name;

				// changeView leaves at most one tab selected, so at most one of these three blocks
				// runs per click.
				if(mCity.isSelected()) {// 城市
					if(name.equals("不限"))
						name = "城市";
					mCity.setSelected(false);
					mCity.setText(name);
					// The row id reported by the adapter becomes the filter id.
					cityId = (int) id;
					listener.getDoctorCitySeclect(cityId, name);
				}

				if(mDepart.isSelected()) {// 科室

					// The first row puts the tab's default label back.
					if(position == 0)
						name = "科室";
					mDepart.setSelected(false);
					mDepart.setText(name);
					departId = (int) id;
					listener.getDoctorDepartmentSeclect(departId, name);
				}

				if(mGrade.isSelected()) {

					if(position == 0)
						name = "医师等级";
					mGrade.setSelected(false);
					mGrade.setText(name);
					gradeId = (int) id;
				}

				// Every pick resets paging, closes the panel and reloads.
				page = 0;
				isLoadMore = false;
				mDoctorPullDownView.startAnimation(animationDown);
				mDoctorPullDownView.setVisibility(View.GONE);
				mBlackBG.setVisibility(View.GONE);
				getDoctors();
			}
		});

		doctorListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Shows when the previous refresh happened; this request's onResult then updates
				// lastRefreshTimeMillis.
				doctorListView.setRefreshTime(Util.millisecond2String(lastRefreshTimeMillis));
				page = 0;
				isLoadMore = false;
				getDoctors();
			}

			@Override
			public void onLoadMore() {
				// The page is advanced before the request; onResult steps it back if this load did
				// not succeed.
				page++;
				isLoadMore = true;
				getDoctors();
			}
		});
	}

	/**
	 * Sends the filters and paging window. Example: page 1, cityId 5, gradeId -1, departId 3 sends
	 * locationId 5, titleId -1, departmentId 3, firstResult 15, maxResults 15.
	 */
	private void getDoctors() {
		// Only a fresh load shows the progress dialog.
		if(!isLoadMore)
			mActivity.showPro();
		params.clear();
		params.put("locationId", cityId);
		params.put("titleId", gradeId);
		params.put("departmentId", departId);
		params.put("firstResult", page * 15);
		params.put("maxResults", 15);

		HttpInterface.post(mActivity, HttpInterface.RequestMethod.treatQuery_findDoctorAndClinics, params, new HttpResponseHandler(mActivity, HttpInterface.RequestMethod.treatQuery_findDoctorAndClinics.toString(), "连接失败") {
			private boolean succeeded = false;

			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				succeeded = true;
				String entity = response.getString("value");
				if(!TextUtils.isEmpty(entity)) {
					List<DoctorAndClinic> list = JSON.parseArray(entity, DoctorAndClinic.class);
					// A fresh first page replaces the data; load-more appends to it.
					if(page == 0 && !isLoadMore)
						doctorListData.clear();

					// A null parse on a fresh load leaves the list empty and shows the no-data
					// image; on load-more the existing rows stay.
					if(list == null) {
						if(!isLoadMore) {
							doctorListData.clear();
							top_view_no_data.setVisibility(View.VISIBLE);
						}
					} else {
						doctorListData.addAll(list);
						top_view_no_data.setVisibility(View.GONE);
					}

					mDoctorAdapter.refresh(doctorListData);
					// A full page of 15 enables load-more; a shorter one disables it and, during
					// load-more, tells the user there is nothing more.
					if(list != null && list.size() >= 15)
						doctorListView.setPullLoadEnable(true);
					else {
						doctorListView.setPullLoadEnable(false);
						if(isLoadMore)
							mActivity.toast("没有更多数据了~~");
					}
				}
			}

			public void onResult() {
				super.onResult();
				// succeeded is set only in onSuccessOk, so a load-more without it steps the page
				// back: page 3 failing returns to 2, and the next pull asks for offset 45 again.
				if(!succeeded && isLoadMore && page > 0)
					page--;
				doctorListView.stopRefresh();
				doctorListView.stopLoadMore();
				// Only full reloads update the time shown on the next pull.
				if(!isLoadMore)
					lastRefreshTimeMillis = System.currentTimeMillis();
				mActivity.hintPro();
			}

			public void onFail(int errorcode) {
				super.onFail(errorcode);
				// A failure shows the no-data image even if rows from earlier pages are still
				// listed.
				top_view_no_data.setVisibility(View.VISIBLE);
				doctorListView.setPullLoadEnable(false);
			}
		});
	}

	/**
	 * Rebuilds citysData from the JSON cached in preferences; with nothing stored or a null parse
	 * the list stays empty.
	 */
	private void getCitys() {
		citysData = new ArrayList<HospitalSelect>();
		String data_city = preferences.getString(Util.PreferencesConstant.data_city.getKey(), null);
		if(!TextUtils.isEmpty(data_city)) {
			List<HospitalSelect> listCity = JSON.parseArray(data_city, HospitalSelect.class);
			if(listCity != null)
				citysData.addAll(listCity);
		}
	}

	private void getDeparts() {
		departsData = new ArrayList<HospitalSelect>();
		String data_department = preferences.getString(Util.PreferencesConstant.data_department.getKey(), null);
		if(!TextUtils.isEmpty(data_department)) {
			List<HospitalSelect> listSelect = JSON.parseArray(data_department, HospitalSelect.class);
		    if(listSelect != null)
		    	departsData.addAll(listSelect);
		}
	}

	/**
	 * Unlike the other two loaders, gradesData stays null when nothing is stored.
	 */
	private void getGrades() {
		String data_title = preferences.getString(Util.PreferencesConstant.data_title.getKey(), null);
		if(!TextUtils.isEmpty(data_title))
			gradesData = JSON.parseArray(data_title, HospitalSelect.class);
	}

	/**
	 * Posts the coordinates; the entity in the answer is parsed as a Name and used as the city.
	 */
	private void getLocation(double lat, double lon) {
		Util.e("getLocation");
		params.clear();
		params.put("latitude", lat);
		params.put("longitude", lon);

		Http.post(mActivity, "1267", params, new MyHttpResponseHandler(mActivity, "1267") {

			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				String result = response.getString("entity");
				Name object = JSON.parseObject(result, Name.class);

				// Only a city different from the current filter changes the label, reloads and
				// notifies the host; page and isLoadMore keep their current values.
				if(object != null && object.id != cityId) {
					// 定位成功后，直接设置当前城市
					mCity.setText(object.name);
					cityId = object.id;
					getDoctors();
					listener.getDoctorCitySeclect(object.id, object.name);
				}
			}
		});
	}

	/**
	 * Toggles the tapped tab: opening shows the panel and deselects the other two tabs, closing
	 * hides it. The selected state is flipped last, after the checks that read it.
	 */
	private void changeView(View v) {
		// 本来没点
		if(!v.isSelected()) {
			mDoctorPullDownView.setVisibility(View.VISIBLE);
			mDoctorPullDownView.startAnimation(animationUp);
			mBlackBG.setVisibility(View.VISIBLE);
			if(v == mCity) {
				mDepart.setSelected(false);
				mGrade.setSelected(false);
			} else if(v == mDepart) {
				mCity.setSelected(false);
				mGrade.setSelected(false);
			} else if(v == mGrade) {
				mCity.setSelected(false);
				mDepart.setSelected(false);
			}
		} else {
			mDoctorPullDownView.startAnimation(animationDown);
			mDoctorPullDownView.setVisibility(View.GONE);
			mBlackBG.setVisibility(View.GONE);
		}
		v.setSelected(!v.isSelected());
	}

	MyOnClickListener mListener = new MyOnClickListener();
	private ImageView top_view_no_data;

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// City shows both lists, the right one filled from the first city entry; department
			// and grade hide the left list and use only the right one.
			switch (v.getId()) {
				case R.id.doctor_city_selection:
				case 0:
					adapterL.refresh(citysData);
					if(citysData != null && !citysData.isEmpty()) {
						adapterR.refresh(citysData.get(0).children);
					} else {
						adapterR.refresh(null);
					}
					adapterL.setSelectPosition(0);
					adapterR.setSelectPosition(0);
					mListL.setVisibility(View.VISIBLE);
					changeView(v);
					break;
				case R.id.doctor_department_selection:
					adapterR.refresh(departsData);
					adapterR.setSelectPosition(0);
					mListL.setVisibility(View.GONE);
					changeView(v);
					break;
				case R.id.doctor_grade_selection:
					adapterR.refresh(gradesData);
					adapterR.setSelectPosition(0);
					mListL.setVisibility(View.GONE);
					changeView(v);
					break;
				// Tapping the dim background closes an open panel and clears all three tab
				// selections, so the next tab tap opens it again.
				case R.id.doctor_black_bg:
					if(mDoctorPullDownView.getVisibility() == View.VISIBLE) {
						mDoctorPullDownView.startAnimation(animationDown);
						mDoctorPullDownView.setVisibility(View.GONE);
						mBlackBG.setVisibility(View.GONE);
						mDepart.setSelected(false);
						mCity.setSelected(false);
						mGrade.setSelected(false);
					}
					break;

			}
		}
	}

	/**
	 * Stops location scanning if it is still running when the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mLocationClient.isStarted())
			mLocationClient.stop();
		super.onDestroy();
	}

	/**
	 * Implemented by the host; the department callback comes only from the right-list click, while
	 * the city callback also comes from start-up, the left list and the location result.
	 */
	public interface OnDoctorListener {
		/**
		 * 返回所选城市ID，城市
		 *
		 * @param cityId
		 * @param city
		 */
		void getDoctorCitySeclect(int cityId, String city);

		/**
		 * 返回所选科室ID，科室
		 *
		 * @param departmentId
		 * @param department
		 */
		void getDoctorDepartmentSeclect(int departmentId, String department);
	}

	/**
	 * Accepts GPS, network or offline fixes, resolves them to a city through getLocation and stops
	 * scanning; other types schedule the handler to stop the client after 5000 ms. A null location
	 * is ignored.
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location != null) {
				if(location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeOffLineLocation) {
					double lat = location.getLatitude();
					double lon = location.getLongitude();
					Util.e("info", "纬度latitude：" + lat + "经度longitude：" + lon);
					getLocation(lat, lon);
					mLocationClient.stop();
				} else {
					handler.sendEmptyMessageDelayed(1, 5000);
				}
			}
		}
	}
}
