/*
 * Shows a paged list of clinics that the user can filter by city, department and a sort type
 * chosen from a bottom radio group, and opens a detail screen when a clinic is tapped. City and
 * department choices come from JSON arrays cached in shared preferences. The user picks them in a
 * two-column pull-down panel, and the selected flag of the city and department title views records
 * which filter the panel is editing. Every filter change, pull-to-refresh or load-more goes
 * through getClinic, which posts cityId, deptId, queryType and page to the server and merges the
 * returned page into the shared clinics list. Choices are reported to the host through
 * OnClinicListener, and the host can push choices back with setCitySeclect and
 * setDepartmentSeclect.
 */
package com.solnofen.diagnose.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.diagnose.ClinicDetailActivity;
import com.solnofen.entity.Hospital;
import com.solnofen.found.HospitalAdapter;
import com.solnofen.found.HospitalSelect;
import com.solnofen.found.TextSelectAdapter;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClinicFragment extends Fragment {

	private BaseActivity mActivity;
	private XListView mList;
	private View mPullDownLayout;
	private ListView mLeft;
	private ListView mRight;
	private View mBlackBG;
	private TextView mCity, mSelect;
	private HospitalAdapter adapter;
	/**
	 * Host that receives city and department picks; assigned in onAttach.
	 */
	private OnClinicListener listener2;
	private SharedPreferences preferences;
	private List<Hospital> clinics;
	private List<HospitalSelect> listCity;
	private List<HospitalSelect> listSelect;
	private ImageView top_view_no_data;
	private TextSelectAdapter adapterL, adapterR;
	/**
	 * Time of the last finished first-page request, shown as the refresh time when the next
	 * pull-to-refresh starts.
	 */
	private long lastRefreshTimeMillis;
	private boolean isLoadMore = false;
	/**
	 * Zero-based page index; each page holds 15 rows, so the request offset is page * 15.
	 */
	private int page = 0;
	/**
	 * -1 is sent when no city or department filter is chosen, both at start and after a reset.
	 */
	private int cityId = -1, deptId = -1;
	private int queryType = 3;// 默认为推荐
	
	private Animation animationUp,animationDown;
	private String city = "城市";
	private String department = "科室";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a BaseActivity that also implements OnClinicListener; otherwise these
		// casts throw ClassCastException when the fragment is attached.
		mActivity = (BaseActivity) activity;
		listener2 = (OnClinicListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_clinic, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first: it loads the preferences that getData reads and creates the
		// list and adapter that getClinic's callbacks update.
		initView();
		lastRefreshTimeMillis = System.currentTimeMillis();
		getData();
		getClinic();
		
	}

	/**
	 * 初始化ui
	 */
	private void initView() {
		preferences = mActivity.getSharedPreferences(Util.PreferencesName.publicData.name(), mActivity.MODE_PRIVATE);

		View mView = getView();
		top_view_no_data = (ImageView) mView.findViewById(R.id.top_view_no_data);
		
		animationUp = AnimationUtils.loadAnimation(mActivity, R.anim.toup);
		animationDown = AnimationUtils.loadAnimation(mActivity, R.anim.todown);
		
		clinics = new ArrayList<Hospital>();
		mCity = (TextView) mView.findViewById(R.id.diagnose_clinic_title_city);
		
		// The saved city id becomes the starting filter, or -1 when none was stored, so the first
		// request already uses it.
		cityId = preferences.getInt(Util.PreferencesConstant.data_my_city_id.getKey(), -1);
		String city_name = preferences.getString(Util.PreferencesConstant.data_my_city.getKey(), null);
		if(!TextUtils.isEmpty(city_name)){
			mCity.setText(city_name);
		}
		
		mSelect = (TextView) mView.findViewById(R.id.diagnose_clinic_text_selection);
		mPullDownLayout = mView.findViewById(R.id.diagnose_clinic_pullDown);
		mLeft = (ListView) mView.findViewById(R.id.diagnose_clinic_list_left);
		mRight = (ListView) mView.findViewById(R.id.diagnose_clinic_list_right);
		mBlackBG = mView.findViewById(R.id.diagnose_clinic_black_bg);
		RadioGroup mBottomLayout = (RadioGroup) mView.findViewById(R.id.diagnose_clinic_bottom_layout);

		mList = (XListView) mView.findViewById(R.id.diagnose_clinic_list);
		adapter = new HospitalAdapter(mActivity, clinics);
		mList.setAdapter(adapter);
		// Load-more stays off until a response returns a full page of 15 clinics.
		mList.setPullLoadEnable(false);
		// Both filter columns start empty and are filled only when a title is tapped.
		adapterL = new TextSelectAdapter(mActivity, null, -1);
		adapterR = new TextSelectAdapter(mActivity, null, -1);
		mLeft.setAdapter(adapterL);
		mRight.setAdapter(adapterR);

		MyListener listener = new MyListener();
		mBlackBG.setOnClickListener(listener);
		mCity.setOnClickListener(listener);
		mSelect.setOnClickListener(listener);
		mLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				adapterL.setSelectPosition(position);
				// Row 0 of the left column resets the city filter: id -1, default label, host
				// notified, panel closed and the list reloaded from the first page. Any other row
				// only fills the right column with that entry's children and waits for a pick
				// there.
				if (position == 0) {
					adapterR.refresh(null);
					mCity.setSelected(false);
					mCity.setText("城市");
					cityId =-1;
					listener2.getClinicCitySeclect(cityId, "城市");
					
					mPullDownLayout.startAnimation(animationDown);
					mPullDownLayout.setVisibility(View.GONE);
					mBlackBG.setVisibility(View.GONE);
					page = 0;
					isLoadMore = false;
					getClinic();
				} else {
					List<HospitalSelect> city = listCity.get(position).children;
					adapterR.refresh(city);
				}
			}
		});
		mRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = adapterR.getItem(position).data.name;
				// The selected title tells whether the panel edits the city or the department;
				// changeView selects exactly one of them when the panel opens.
				if (mCity.isSelected()) {
					// The unrestricted city entry is shown with the default city label instead of
					// its own name.
					if (name.equals("不限")) {
						name = "城市";
					}
					mCity.setSelected(false);
					mCity.setText(name);
					// The row id reported by the right adapter is used as the filter id, narrowed
					// from long to int.
					cityId = (int) id;
					listener2.getClinicCitySeclect(cityId, name);// 这里传的城市id 是int 所以强转一下。。
				} else if (mSelect.isSelected()) {
					// Row 0 of the department list is shown with the default department label
					// rather than its own name.
					if (position == 0) {
						name = "科室";
					}
					mSelect.setSelected(false);
					mSelect.setText(name);
					deptId = (int) id;
					listener2.getClinicDepartmentSeclect(deptId, name);
				}
				mPullDownLayout.startAnimation(animationDown);
				mPullDownLayout.setVisibility(View.GONE);
				mBlackBG.setVisibility(View.GONE);
				
				// Any new filter restarts paging, so the result replaces the current list instead
				// of being appended.
				page = 0;
				isLoadMore = false;
				getClinic();
			}
		});

		mList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// The label shows the previous refresh time, because lastRefreshTimeMillis is only
				// updated after this request finishes.
				mList.setRefreshTime(Util.millisecond2String(lastRefreshTimeMillis)); // 时间显示
				page = 0;
				isLoadMore = false;
				getClinic();
			}

			@Override
			public void onLoadMore() {
				// The page advances before the request, e.g. from 1 to 2 gives offset 30; onResult
				// steps it back if this request does not succeed.
				page++;
				isLoadMore = true;
				getClinic();
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 跳转进入诊所详情activity
				Intent intent = new Intent(mActivity, ClinicDetailActivity.class);
				Bundle bundle = new Bundle();
				// The position is shifted down by one before lookup, so tapped position 1 maps to
				// the adapter's first hospital.
				bundle.putSerializable("hospital", adapter.getItem(position-1));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		mBottomLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each radio button maps to a fixed selectType sent to the server: recommend 3,
				// near 2, hot 4, grade 1.
				if (checkedId == R.id.diagnose_clinic_recommend) {
					queryType = 3;
				} else if (checkedId == R.id.diagnose_clinic_near) {
					queryType = 2;
				} else if (checkedId == R.id.diagnose_clinic_hot) {
					queryType = 4;
				} else if (checkedId == R.id.diagnose_clinic_grade) {
					queryType = 1;
				}
				page = 0;
				isLoadMore = false;
				getClinic();
			}
		});

	}

	/**
	 * Handles taps on the two filter titles and on the dimmed backdrop shown behind the open
	 * panel.
	 */
	private class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.diagnose_clinic_title_city:
				// The city panel opens with row 0 highlighted in both columns and the first
				// entry's children on the right; a null or empty cached city list leaves both
				// columns empty.
				adapterL.refresh(listCity);
				if (listCity == null || listCity.isEmpty()) {
					adapterR.refresh(null);
				} else {
					adapterR.refresh(listCity.get(0).children);
				}
				adapterL.setSelectPosition(0);
				adapterR.setSelectPosition(0);
				mLeft.setVisibility(View.VISIBLE);
				changeView(v);
				break;
			case R.id.diagnose_clinic_text_selection:
				// The department panel uses only the right column, so the left one is hidden.
				adapterR.refresh(listSelect);
				adapterR.setSelectPosition(0);
				mLeft.setVisibility(View.GONE);
				changeView(v);
				break;
			case R.id.diagnose_clinic_black_bg:
				// A backdrop tap closes the panel and clears both title selections, so the next
				// title tap opens it again.
				if (mPullDownLayout.getVisibility() == View.VISIBLE) {
					mPullDownLayout.startAnimation(animationDown);
					mPullDownLayout.setVisibility(View.GONE);
					mBlackBG.setVisibility(View.GONE);
					mSelect.setSelected(false);
					mCity.setSelected(false);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取诊所列表
	 */
	private void getClinic() {
		// The progress indicator is shown only for first-page loads, not for load-more.
		if (!isLoadMore) {
			mActivity.showPro();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// 放入查询条件
		params.put("locationId", cityId);
		params.put("departmentId", deptId);
		params.put("firstResult", page * 15);
		params.put("maxResults", 15);
		params.put("selectType", queryType);
		HttpInterface.post(mActivity, HttpInterface.RequestMethod.treatQuery_findClinics, params,
				new HttpResponseHandler(mActivity, HttpInterface.RequestMethod.treatQuery_findClinics.toString()) {
					// Set only when onSuccessOk runs, so onResult can tell a failed load-more from
					// a successful one.
					private boolean succeeded = false;
					@Override
					public void onSuccessOk(JSONObject response) throws JSONException {
						super.onSuccessOk(response);
						succeeded = true;
						// An empty value string skips every list update; only onResult's cleanup
						// then runs.
						String entity = response.getString("value");
						if (!TextUtils.isEmpty(entity)) {
							List<Hospital> list = JSON.parseArray(entity, Hospital.class);
							// A fresh query replaces the earlier results, while load-more appends
							// to them.
							if (page == 0 && !isLoadMore) {
								clinics.clear();
							}
							// A null parse result empties the list and shows the empty-data image,
							// only when not loading more.
							if (list == null) {
								if (!isLoadMore) {
									top_view_no_data.setVisibility(View.VISIBLE);
									clinics.clear();
								}
							} else {
								top_view_no_data.setVisibility(View.GONE);
								clinics.addAll(list);
							}
							adapter.refresh(clinics);

							// Load-more is offered only when this page came back full; e.g. a page
							// of 9 clinics turns it off.
							if (list != null && list.size() >= 15) {
								mList.setPullLoadEnable(true);
							} else {
								mList.setPullLoadEnable(false);
								if (isLoadMore)
									mActivity.toast("没有更多数据了~~");
							}
						}
					}

					@Override
					public void onResult() {
						super.onResult();
						// A failed load-more steps the page back, so the next pull asks for the
						// same offset; page never drops below 0.
						if (!succeeded && isLoadMore && page > 0) page--;
						mList.stopRefresh();
						mList.stopLoadMore();
						if (!isLoadMore) {
							lastRefreshTimeMillis = System.currentTimeMillis(); // 时间显示
						}
						mActivity.hintPro();
					}
					
					@Override
					public void onFail(int errorcode) {
						
						super.onFail(errorcode);
						// On failure the empty-data image is shown and load-more is turned off.
						top_view_no_data.setVisibility(View.VISIBLE);
						mList.setPullLoadEnable(false);
					}
				});
	}

	/**
	 * 取诊所城市，科室
	 */
	private void getData() {
		// The cached arrays are parsed once; a missing or empty entry leaves the list null, and a
		// null city list makes the city tap empty both columns.
		String data_city = preferences.getString(Util.PreferencesConstant.data_city.getKey(), null);
		if (!TextUtils.isEmpty(data_city)) {
			listCity = JSON.parseArray(data_city, HospitalSelect.class);
		}
		String data_department = preferences.getString(Util.PreferencesConstant.data_department.getKey(), null);
		if (!TextUtils.isEmpty(data_department)) {
			listSelect = JSON.parseArray(data_department, HospitalSelect.class);
		}
	}

	/**
	 * Toggles the panel for the tapped title. If that title was already selected, the panel
	 * closes. Otherwise the panel opens with its animation, the backdrop appears and the other
	 * title is deselected. The title's selected flag is then flipped to match.
	 */
	private void changeView(View view) {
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

	/**
	 * 回调，供activity使用
	 */
	public interface OnClinicListener{
		/**
		 * 市区选择，回调
		 * @param id
		 * @param name
		 */
		public void getClinicCitySeclect(int id, String name);
		/**
		 * 科室选择，回调
		 * @param id
		 * @param name
		 */
		public void getClinicDepartmentSeclect(int id, String name);
	}
	
	/**
	 * 供主Activity调用
	 * @param cityId
	 * @param city
	 */
	public void setCitySeclect(int cityId, String city) {
		// Before initView has run, mCity is null, so only the fields are stored and nothing is
		// requested; afterwards the label changes and the list reloads from the first page.
		this.cityId = cityId;
		this.city = city;
		if(mCity != null){
			mCity.setText(city);
			page = 0;
			isLoadMore = false;
			getClinic();
		}
	}
	/**
	 * 供主Activity调用
	 * @param departId
	 * @param department
	 */
	public void setDepartmentSeclect(int departId, String department) {
		// As with setCitySeclect, only the department id and name are stored while the views do
		// not exist yet.
		this.deptId = departId;
		this.department = department;
		if(mSelect != null){
			mSelect.setText(department);
			page = 0;
			isLoadMore = false;
			getClinic();
		}
	}

}
