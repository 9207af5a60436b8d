/*
 * Shows one doctor's profile and a list of bookable treatment plans, each with its date, weekday,
 * clinic, price and a grid of time slots. onCreate reads a serialized DoctorAndClinic from the
 * "doctor" intent extra. initView fills the header and creates the empty plan list and its
 * adapter, then loadDate posts the doctorId and fills that list from the reply. MyAdapter binds
 * one row per plan and gives each row a GridViewAdapter over that plan's slot details. Tapping an
 * open slot either sends the user to login or passes the chosen plan and slot on to booking
 * confirmation.
 */
package com.solnofen.diagnose;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnofen.BaseActivity;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.ask.DoctorPageActivity;
import com.solnofen.found.MapActivity;
import com.solnofen.login.LoginActivity;
import com.solnofen.login.XieYiActivity;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.FullListView;
import com.solnofen.view.RoundImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the fixed header and agreement links; row and slot views
 * use their own anonymous listeners.
 */
public class DoctorOrderActivity extends BaseActivity implements OnClickListener {

	private Context mContext = this;
	private MyAdapter mAdapter;
	/**
	 * Read from the intent in onCreate; initView, onClick and the slot listener all read its
	 * fields directly.
	 */
	private DoctorAndClinic doctor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_order);
		doctor = (DoctorAndClinic) getIntent().getSerializableExtra("doctor");
		// initView has to run before loadDate because it creates doctorOrderList and mAdapter,
		// which the success callback clears and notifies.
		initView();
		// The request is sent only when a doctorId is present; otherwise the plan list stays
		// empty.
		if (doctor != null && !TextUtils.isEmpty(doctor.doctorId))
			loadDate();
	}

	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.doctor_Layout).setOnClickListener(this);
		((TextView) findViewById(R.id.clinic_detail_name_title))
				.setText("预约" + doctor.name + "医生");
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The shared image loader is initialised with its default configuration before the avatar
		// is requested.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		if (!TextUtils.isEmpty(doctor.snapshot))
			imageLoader.displayImage(doctor.snapshot,
					(RoundImageView) findViewById(R.id.doctor_head_img));
		((TextView) findViewById(R.id.doctor_name)).setText(doctor.name);
		((TextView) findViewById(R.id.doctor_grade)).setText(doctor.titleName);
		((TextView) findViewById(R.id.doctor_hospital_name))
				.setText(doctor.hospital);
		((TextView) findViewById(R.id.doctor_good))
				.setText("擅长：" + doctor.specialitys);
		findViewById(R.id.service_info_tv).setOnClickListener(this);
		findViewById(R.id.modify_info_tv).setOnClickListener(this);
		findViewById(R.id.user_valuation_tv).setOnClickListener(this);
		TextView department = (TextView) findViewById(R.id.doctor_department);
		department.setText(doctor.departmentName);
		// The id returned for the department name indexes bgs, so it has to fall in 0 to 5 to
		// match the six backgrounds below.
		int id = Util.getDepartmentIdByName(doctor.departmentName);
		int[] bgs = new int[] { R.drawable.bg_item_chanke,
				R.drawable.bg_item_erke, R.drawable.bg_item_fuke,
				R.drawable.bg_item_pifuke, R.drawable.bg_item_zhengxingke,
				R.drawable.bg_item_zonghe };
		department.setBackgroundResource(bgs[id]);

		// list
		doctorOrderList = new ArrayList<DoctorOrderItem>();
		FullListView listView = (FullListView) findViewById(R.id.doctor_order_select_list);
		// The adapter reads doctorOrderList directly, so later changes to that list show after
		// notifyDataSetChanged.
		mAdapter = new MyAdapter();
		listView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.btn_back:
			finish();
			break;
		// 医生详情
		case R.id.doctor_Layout:
			Intent intent = new Intent(DoctorOrderActivity.this,
					DoctorPageActivity.class);
			intent.putExtra("doctorId", doctor.doctorId);
			startActivity(intent);
			break;
		// 服务协议
		case R.id.service_info_tv:
			Intent intent2 = new Intent(DoctorOrderActivity.this,
					XieYiActivity.class);
			// XieYiActivity gets 1 for the service entry here and 2 for the modify entry below.
			intent2.putExtra("xieyi_no", 1);
			startActivity(intent2);
			break;
		// 修改协议
		case R.id.modify_info_tv:
			Intent intent3 = new Intent(DoctorOrderActivity.this,
					XieYiActivity.class);
			intent3.putExtra("xieyi_no", 2);
			startActivity(intent3);
			break;
		// 用户评价
		case R.id.user_valuation_tv:
			Intent intent4 = new Intent(DoctorOrderActivity.this,
					DoctorCommentActivity.class);
			intent4.putExtra("doctorId", doctor.doctorId);
			startActivity(intent4);
			break;
		default:
			break;
		}
	}

	/**
	 * Created empty in initView and refilled in place by loadDate, so MyAdapter keeps the same
	 * list reference throughout.
	 */
	private List<DoctorOrderItem> doctorOrderList;

	/**
	 * Posts the doctorId to the treatment plan query, with a progress indicator shown until
	 * onResult hides it.
	 */
	private void loadDate() {
		showPro();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("doctorId", doctor.doctorId);
		HttpInterface.post(
						this,
						HttpInterface.RequestMethod.treatQuery_findDoctorTreatmentPlans,
						map,
						new HttpResponseHandler(this,
								HttpInterface.RequestMethod.treatQuery_findDoctorTreatmentPlans
										.toString(), "连接失败") {

							@Override
							public void onSuccessOk(JSONObject mJSONObject)
									throws JSONException {
								super.onSuccessOk(mJSONObject);
								// The reply's "value" string is parsed by fastjson as a JSON array
								// of DoctorOrderItem; an empty value keeps the current rows and
								// only shows a toast.
								String value = mJSONObject.getString("value");
								if (!TextUtils.isEmpty(value)) {
									List<DoctorOrderItem> list = JSON
											.parseArray(
													value,
													DoctorOrderItem.class);
									// Clearing before adding replaces the rows rather than
									// appending, and a null parse result leaves the list empty.
									doctorOrderList.clear();
									if (list != null)
										doctorOrderList.addAll(list);
									mAdapter.notifyDataSetChanged();
								} else {
									toast("没有更多预诊信息了哦~~");
								}
							}

							@Override
							public void onResult() {
								super.onResult();
								// Hides the progress started by showPro in loadDate.
								hintPro();
							}
						});
	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyAdapter() {
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return doctorOrderList == null ? 0 : doctorOrderList.size();
		}

		@Override
		public DoctorOrderItem getItem(int positoin) {
			return doctorOrderList == null ? null : doctorOrderList
					.get(positoin);
		}

		@Override
		public long getItemId(int positoin) {
			// Row ids are just the positions.
			return doctorOrderList == null ? 0 : positoin;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int positoin, View convertView,
				ViewGroup group) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.item_doctor_order_select, group, false);
				holder.orderDate = (TextView) convertView
						.findViewById(R.id.doctor_order_date);
				holder.orderWeek = (TextView) convertView
						.findViewById(R.id.doctor_order_week_day);
				holder.mClinicTimeGridView = (GridView) convertView
						.findViewById(R.id.item_doctor_date_gridview);
				holder.mDoctorHospitalName = (TextView) convertView
						.findViewById(R.id.doctor_hospital_name);
				holder.mDoctorHospitalAddress = (TextView) convertView
						.findViewById(R.id.doctor_hospital_address);
				holder.price_tv = (TextView) convertView
						.findViewById(R.id.price_tv);
				holder.include_tv = (TextView) convertView
						.findViewById(R.id.include_tv);
				holder.price_layout = convertView
						.findViewById(R.id.price_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final DoctorOrderItem doctorOrderItem = doctorOrderList
					.get(positoin);

			// plan.starttime is used as epoch milliseconds, and Calendar splits it into local date
			// fields.
			Date date = new Date(doctorOrderItem.plan.starttime);
			Calendar c = Calendar.getInstance();
			c.setTime(date);

			// Calendar.MONTH is zero-based, hence the +1, so January reads 1月 rather than 0月.
			String selectDate = c.get(Calendar.YEAR) + "年"
					+ (c.get(Calendar.MONTH) + 1) + "月"
					+ c.get(Calendar.DAY_OF_MONTH) + "日";
			holder.orderDate.setText(selectDate);

			String[] mWeekDay = new String[] { "日", "一", "二", "三", "四", "五",
					"六" };
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); subtracting 1 gives an index of 0
			// to 6 into mWeekDay, e.g. Wednesday is 4, giving index 3 and the text 周三.
			int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
			holder.orderWeek.setText("周" + mWeekDay[dayOfWeek]);

			holder.mDoctorHospitalName.setText(doctorOrderItem.plan.name);
			// Listeners are set on every bind, so a recycled row opens the clinic of the item it
			// now shows, not the one it first held.
			holder.mDoctorHospitalName.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,
							ClinicIntroduceActivity.class);
					intent.putExtra("clinicId", doctorOrderItem.plan.clinicId);
					mContext.startActivity(intent);
				}
			});
			holder.mDoctorHospitalAddress.setText(doctorOrderItem.plan.address);
			holder.mDoctorHospitalAddress.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, MapActivity.class);
					intent.putExtra("hosLatitude", doctorOrderItem.plan.latitude);
					intent.putExtra("hosLongitude", doctorOrderItem.plan.longitude);
					intent.putExtra("city", doctorOrderItem.plan.city);
					intent.putExtra("address", doctorOrderItem.plan.address);
					mContext.startActivity(intent);
				}
			});
			// The price is divided by 100 for display, so 15000 is shown as ￥150.0.
			holder.price_tv.setText("￥" + doctorOrderItem.plan.price / 100.0f);
			holder.include_tv.setText("(温馨提示：" + doctorOrderItem.plan.packageInfo
					+ ")");
			holder.price_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(DoctorOrderActivity.this,
							ClinicPriceIncludeActivity.class);
					// The undivided price is passed on, leaving any conversion to the receiving
					// screen.
					intent.putExtra("price", doctorOrderItem.plan.price);
					intent.putExtra("packageInfo",
							doctorOrderItem.plan.packageInfo);
					startActivity(intent);
				}
			});

			// A new slot adapter is built on every bind, tied to this row's item.
			GridViewAdapter gAdapter = new GridViewAdapter(doctorOrderItem,
					inflater);
			holder.mClinicTimeGridView.setAdapter(gAdapter);
			// measure one cell per row of four to size the grid
			int totalHeight = 0;
			final int mCount = gAdapter.getCount();
			// With the step of four, the i % 4 test is true on every pass; for 6 slots it measures
			// positions 0 and 4, which is two rows.
			for (int i = 0; i < mCount; i += 4) {
				if (i % 4 == 0) {
					View listItem = gAdapter.getView(i, null,
							holder.mClinicTimeGridView);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
			}
			LayoutParams params = holder.mClinicTimeGridView.getLayoutParams();
			// One vertical spacing is added per row plus one: 6 slots give 6/4+1 = 2 spacings on
			// top of the two measured cell heights.
			params.height = totalHeight
					+ holder.mClinicTimeGridView.getVerticalSpacing()
					* (mCount / 4 + 1);
			// The explicit height makes the row tall enough for all of its slot rows inside the
			// outer list.
			holder.mClinicTimeGridView.setLayoutParams(params);
			return convertView;
		}

		/**
		 * Keeps the row's child views on the tag so that recycled rows skip findViewById.
		 */
		private class ViewHolder {
			TextView orderDate;
			TextView orderWeek;

			TextView mDoctorHospitalName;
			TextView mDoctorHospitalAddress;
			GridView mClinicTimeGridView;
			TextView price_tv;
			View price_layout;
			TextView include_tv;
		}
	}

	/**
	 * Turns one plan's planDetail list into time-slot cells; the plan is fixed when the adapter is
	 * constructed.
	 */
	private class GridViewAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private DoctorOrderItem doctorOrderItem;

		public GridViewAdapter(DoctorOrderItem doctorOrderItem,
				LayoutInflater inflater) {
			this.doctorOrderItem = doctorOrderItem;
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			// A null item gives zero cells; for any other item, planDetail has to be non-null.
			return doctorOrderItem == null ? 0
					: doctorOrderItem.planDetail.size();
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
		public View getView(final int positon, View convertView,
				ViewGroup parent) {
			TextView mText;
			if (convertView == null) {
				mText = (TextView) inflater.inflate(
						R.layout.item_text_gray_pink, parent, false);
			} else {
				mText = (TextView) convertView;
			}

			// The date part of the booking time comes from the plan's start and is joined with the
			// slot's own start text when booking.
			final String selectDate = Util.millisecondToDateStr3(doctorOrderItem.plan.starttime);

			final TreatmentPlanDetails details = doctorOrderItem.planDetail
					.get(positon);
			mText.setText(details.starttime);
			// Only slots with state 1 are bookable; any other state gets the gray background and
			// no click listener from this branch.
			if (details.state != 1) {
				mText.setBackgroundResource(R.drawable.bg_time_item_gray);
				mText.setClickable(false);
			} else {
				mText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						MyApplication myApplication = (MyApplication) getApplicationContext();
						// A missing userid or token counts as logged out and sends the user to
						// LoginActivity without booking.
						if (TextUtils.isEmpty(myApplication.mUser.userid)
								|| TextUtils.isEmpty(myApplication.mUser.token)) {
							toast("登录后才可以继续哦");
							Intent intent = new Intent(mContext,
									LoginActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(mContext,
									IndentConfirmActivity.class);
							intent.putExtra("doctorName", doctor.name);
							intent.putExtra("doctorDepartment",
									doctor.departmentName);
							intent.putExtra("doctorPosition",
									doctorOrderItem.plan.name);
							intent.putExtra("price", doctorOrderItem.plan.price);
							// confirmTime joins the plan's formatted date and the slot's start
							// text with no separator.
							intent.putExtra("confirmTime", selectDate
									+ details.starttime);
							// The slot's id tells the confirmation screen which detail was chosen.
							intent.putExtra("treatmentPlanDetailId",
									details.id);

							startActivity(intent);
						}
					}
				});
			}
			return mText;
		}
	}
}
