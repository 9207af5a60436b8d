/*
 * Shows one clinic's details and the doctors whose appointment slots are open there on a chosen
 * day, filtered by department and doctor title. onCreate measures the screen and opens the shared
 * preferences, then initView fills the header from the "hospital" intent extra, wires the filter
 * drop-down and the doctor list, and builds seven day cells starting today. initDateSelectView
 * then asks the server for bookable days (getDatesCanOrder), and initDateSelectable greys out the
 * other days and selects the first bookable one, which calls getData to load that day's doctor
 * plans into mDoctorList for MyAdapter. Each doctor row nests a GridViewAdapter of time slots;
 * tapping an open slot leads to order confirmation when the user is logged in, otherwise to login.
 * Picking a filter rebuilds the day strip and restarts that chain, while vertical swipes on the
 * doctor list slide the clinic header out or back in.
 */
package com.solnofen.diagnose;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnofen.BaseActivity;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.ask.DoctorPageActivity;
import com.solnofen.entity.Hospital;
import com.solnofen.found.HospitalSelect;
import com.solnofen.found.TextSelectAdapter;
import com.solnofen.login.LoginActivity;
import com.solnofen.login.XieYiActivity;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpInterface.RequestMethod;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.util.Util.PreferencesConstant;
import com.solnofen.util.Util.PreferencesName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门诊详情
 */
public class ClinicDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * Read from the intent in initHeaderView; getData and getDatesCanOrder check it for null
	 * before sending its id.
	 */
	private Hospital hospital;
	/**
	 * The selected state of these two buttons records which filter the shared drop-down currently
	 * serves; changeView keeps at most one selected.
	 */
	private TextView mDepartmentSelect;
	private TextView mDoctorGradeSelect;
	private ListView mDoctorListView;
	/**
	 * One drop-down reused for both filters; its rows are swapped with pullListAdapter.refresh
	 * before it opens.
	 */
	private ListView mPullList;
	/**
	 * Doctor titles parsed from the data_title preference; stays null when that preference is
	 * empty.
	 */
	private List<HospitalSelect> listLevel;
	/**
	 * Departments parsed from the data_department preference; stays null when that preference is
	 * empty.
	 */
	private List<HospitalSelect> listObject;
	/**
	 * Row views use this so their agreement links are handled by the activity's onClick switch.
	 */
	private OnClickListener mListener = this;
	private TextSelectAdapter pullListAdapter;
	private MyAdapter mAdapter;
	/**
	 * Plans for the selected day; each successful getData replaces the whole contents rather than
	 * appending.
	 */
	private List<DoctorListItem> mDoctorList;
	private SharedPreferences preferences;
	private Animation animationUp;
	private Animation animationDown;
	/**
	 * Both slide animations are built on the first hideClinicLayout call, once the header height
	 * is known.
	 */
	private Animation mainShow = null;
	private Animation mainHide = null;
	private View main_layout;
	private View hideLayout;
	private View selectlayout;
	private View scrollView;
	/**
	 * Visibility of lineLayout0 doubles as the header state flag: VISIBLE while the header is
	 * shown, GONE while hidden.
	 */
	private View lineLayout0;
	private View lineLayout4;
	private View mBlackBG;
	
	
	private ImageLoader imageLoader;
	private LayoutInflater inflater;

	/**
	 * Only read to compute firstResult; nothing in this class changes it, so requests start at
	 * offset 0.
	 */
	private int page = 0;
	/**
	 * -1 means no filter chosen; the value is sent as is, and a pick from the drop-down replaces
	 * it with the row id.
	 */
	private int deptId = -1;
	private int levelId = -1;
	/**
	 * Never set to true in this class, so getData always shows the progress indicator.
	 */
	private boolean isLoadMore;
	/**
	 * -1 until the first hide measures the header height, which then sets the slide distance for
	 * good.
	 */
	private int top = -1;// 隐藏上拉时候的距离
	private boolean isTop = true; // 是否listview已经到顶
	/**
	 * y1 is the finger's y at ACTION_DOWN and y2 at ACTION_UP; their difference decides a swipe.
	 */
	private float y1 = 0;
	private float y2 = 0;

	/**
	 * Index of the first bookable day cell, used to scroll it into view after plans load.
	 */
	private int numBegin = 0;
	/**
	 * The seven day cells in day order; each cell's tag equals its index here.
	 */
	private List<LinearLayout> dateViews;
	/**
	 * Ascending indices of bookable cells, refilled by initDateSelectable after each rebuild.
	 */
	private List<Integer> dateId = new ArrayList<>();// 这里面放可预约的id，为了显示可预约日期

	/**
	 * Day strings in yyyy-MM-dd for today through six days ahead; dates2 holds the server's
	 * bookable days and is matched against these by string equality, in order.
	 */
	private List<String> dates;
	private List<String> dates2;
	private int screenWidth = 0;
	/**
	 * Index into dates and dateViews; it is not reset when the strip is rebuilt, only when a
	 * bookable day is selected.
	 */
	private int selectDate = 0; // 默认为0,代表今天
	private Animation scaleYHide;
	private Animation scaleYShow;

	/**
	 * Year text plus month-day text of the selected cell and a trailing space; it prefixes a
	 * slot's start time to form confirmTime, and null means no day was selected.
	 */
	private String dateSelectedStr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clinic_detail);
		// The width is needed before initView because the day strip's scroll offsets are computed
		// from it.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Must be assigned before initView, since initLevelData reads from it.
		preferences = getSharedPreferences(PreferencesName.publicData.name(),Context.MODE_PRIVATE);
		initView();
		// Departments are only needed when the department button is tapped, so loading them after
		// the views are built is enough.
		getObject();
	}

	/**
	 * 获取医生预约列表
	 */
	private void getData() {
		if (!isLoadMore) {
			showPro();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// Without a clinic the query goes out with no clinicId.
		if (hospital != null) {
			params.put("clinicId", hospital.id);
		}
		params.put("titleId", levelId);
		params.put("departmentId", deptId);
		// Offset in steps of 15 rows; with page at 0 this is always 0, and up to 100 plans come
		// back at once.
		params.put("firstResult", page * 15);
		params.put("maxResults", 100);
		// dates must already be built by initDateSelectView and selectDate must point into it.
		params.put("date", dates.get(selectDate));
		
		Util.e("yih", dates.get(selectDate));
		
		HttpInterface.post(this,
				RequestMethod.treatQuery_findClinicTreatmentPlans, params,
				new HttpResponseHandler(ClinicDetailActivity.this,
						RequestMethod.treatQuery_findClinicTreatmentPlans
								.toString()) {
					@Override
					public void onSuccessOk(JSONObject response)
							throws JSONException {
						super.onSuccessOk(response);
						String entity = response.getString("value");
						// An empty value clears the list and shows a toast instead of leaving the
						// previous day's doctors visible.
						if (!TextUtils.isEmpty(entity)) {
							List<DoctorListItem> list = JSON.parseArray(entity,
									DoctorListItem.class);
							// Clearing before addAll keeps the list to one day's plans; a null
							// parse result leaves it empty.
							mDoctorList.clear();
							if (list != null) {
								mDoctorList.addAll(list);
							}
							mAdapter.notifyDataSetChanged();
						} else {
							mDoctorList.clear();
							mAdapter.notifyDataSetChanged();
							toast("没有更多预诊信息了哦~~");
						}
					}

					@Override
					public void onResult() {
						super.onResult();
						hintPro();
						// Centres the first bookable cell, taking 150 px per cell: with numBegin 5
						// and a 1080 px screen, x = 750 - 540 + 75 = 285.
						scrollView.scrollTo(
								numBegin * 150 - screenWidth / 2 + 75, 0);
					}
				});
	}

	/**
	 * 初始化
	 */
	private void initView() {
		inflater = LayoutInflater.from(this);
		imageLoader = ImageLoader.getInstance();
		// The loader must be initialised before initHeaderView, which may display the clinic
		// snapshot with it.
		imageLoader.init(ImageLoaderConfiguration
				.createDefault(ClinicDetailActivity.this));
		// 初始化上下移动动画
		animationUp = AnimationUtils.loadAnimation(this, R.anim.toup);
		animationDown = AnimationUtils.loadAnimation(this, R.anim.todown);
		//如果获取到了hospital,设置头布局数据
		initHeaderView();
		mDepartmentSelect = (TextView) findViewById(R.id.clinic_detail_object);
		mDoctorGradeSelect = (TextView) findViewById(R.id.clinic_detail_level);
		mBlackBG = findViewById(R.id.clinic_detail_black_bg);
		mPullList = (ListView) findViewById(R.id.clinic_detail_pullList);
		// Starts without rows; a filter tap fills it through refresh.
		pullListAdapter = new TextSelectAdapter(this, null, Color.parseColor("#f4f4f4"));// 下拉框
		mPullList.setAdapter(pullListAdapter);
		initLevelData();
		
		
		mDoctorListView = (ListView) findViewById(R.id.clinic_detail_doctor_select_list);
		mDoctorList = new ArrayList<DoctorListItem>();
		mAdapter = new MyAdapter();
		mDoctorListView.setAdapter(mAdapter);
		mDoctorListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Marks the list as scrolled to the top whenever its first row is visible.
				if (firstVisibleItem == 0) {
					isTop = true;
				}
			}
		});
		mDoctorListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A vertical move of more than 30 px between down and up counts as a swipe: finger
				// moving up hides the header, moving down shows it, and smaller moves do nothing.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					y1 = event.getY();
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					y2 = event.getY();
					if (y1 - y2 > 30) {
						isTop = false;
						hideClinicLayout();
					} else if(y2 - y1 > 30){
						showClinicLayout();
					}
				} 
				// Returning false leaves the event to the list, so scrolling and row clicks still
				// work.
				return false;
			}
		});
		
		mDepartmentSelect.setOnClickListener(this);
		mDoctorGradeSelect.setOnClickListener(this);
		mBlackBG.setOnClickListener(this);

		main_layout = findViewById(R.id.main_layout);
		lineLayout4 = findViewById(R.id.clinic_detail_line4);
		lineLayout0 = findViewById(R.id.clinic_detail_line0);
		hideLayout = findViewById(R.id.clinic_detail_topLayout);
		selectlayout = findViewById(R.id.clinic_detail_pulllayout);
		// scrollView must be found before initDateSelectView, which hides it while availability
		// loads.
		scrollView = findViewById(R.id.clinic_detail_date_select_scrollview);
		
		hideLayout.setOnClickListener(this);
		
		//初始化日期选择view的日期
		initDateSelectView();
		findViewById(R.id.clinic_detail_back).setOnClickListener(this);
		// 点击上面条目进行筛选
		mPullList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String name = pullListAdapter.getItem(position).data.name;
				// Whichever button is selected receives the pick; if neither is, the list only
				// closes.
				if (mDepartmentSelect.isSelected()) {
					mDepartmentSelect.setSelected(false);
					mDepartmentSelect.setText(name);
					deptId = (int) id;
				} else if (mDoctorGradeSelect.isSelected()) {
					mDoctorGradeSelect.setSelected(false);
					mDoctorGradeSelect.setText(name);
					levelId = (int) id;
				}
				
				mPullList.startAnimation(animationDown);
				mPullList.setVisibility(View.GONE);
				mBlackBG.setVisibility(View.GONE);
				
				// Rebuilding the strip clears the day selection and asks the server again with the
				// new filter values.
				initDateSelectView();
			}
		});
	}

	/**
	 * 初始化上面的医院等的信息
	 */
	private void initHeaderView(){
		Intent intent = getIntent();
		if(intent!=null){
			// The fields below are read from hospital directly, so the extra is expected to be
			// present when the intent is.
			hospital = (Hospital) intent.getSerializableExtra("hospital");
		
			TextView mClinicNameTitle = (TextView) findViewById(R.id.clinic_detail_name_title);
			TextView mClinicName = (TextView) findViewById(R.id.clinic_detail_name);
			ImageView mClinicImg = (ImageView) findViewById(R.id.clinic_detail_hospital_img);
			RatingBar mClinicGradeStar = (RatingBar) findViewById(R.id.clinic_grade_star);
			TextView mClinicAddress = (TextView) findViewById(R.id.clinic_detail_hospital_address);
			TextView mClinicDistance = (TextView) findViewById(R.id.clinic_detail_hospital_distance);

			mClinicNameTitle.setText(hospital.name);
			mClinicName.setText(hospital.name);
			mClinicGradeStar.setMax(100);
			mClinicGradeStar.setRating(hospital.sumScore);
			
			mClinicAddress.setText(hospital.address);
			// A distance is shown only when it is non-empty and not the literal text "null".
			if (!TextUtils.isEmpty(hospital.distance)
					&& !"null".equals(hospital.distance))
				mClinicDistance.setText(hospital.distance + "km");
			if (!TextUtils.isEmpty(hospital.snapshot)) {
				imageLoader.displayImage(hospital.snapshot, mClinicImg);
			}
		}
	}
	
	/**
	 * 获取可预约的日期
	 */
	private void getDatesCanOrder(){
		Map<String, Object> params = new HashMap<>();
		// With no clinic no request is sent, so the day strip stays hidden after
		// initDateSelectView.
		if(hospital != null){
			params.put("clinicId", hospital.id);
			params.put("departmentId", deptId);
			params.put("titleId", levelId);
			HttpInterface.post(this, RequestMethod.treatQuery_findClinicTreatmentTime, params, new HttpResponseHandler(ClinicDetailActivity.this,
						RequestMethod.treatQuery_findClinicTreatmentTime.toString()){
					@Override
					public void onSuccessOk(JSONObject response)
							throws JSONException {
						super.onSuccessOk(response);
						String entity = response.getString("value");
						// An empty value returns without calling initDateSelectable, so the strip
						// stays hidden and the doctor list is not reloaded.
						if (!TextUtils.isEmpty(entity)) {
							//有可预约日期
							dates2 = JSON.parseArray(entity, String.class);
							// The server's days feed initDateSelectable, which greys out every
							// cell not in this list.
							initDateSelectable();
						}
					}
					
					@Override
					public void onResult() {
						super.onResult();
						hintPro();
					}
					
					@Override
					public void onFail(int errorcode) {
						super.onFail(errorcode);
						//原样显示
						initDateSelectable();
					}
				});
		}
	}

	/**
	 * The result stays null when the preference is missing, and the drop-down then gets null on
	 * refresh.
	 */
	private void initLevelData(){
		String data_title = preferences.getString(PreferencesConstant.data_title.getKey(), null);
		if(!TextUtils.isEmpty(data_title)){
			listLevel = JSON.parseArray(data_title, HospitalSelect.class);
		}
	}
	
	private void getObject() {
		String data_department = preferences.getString(PreferencesConstant.data_department.getKey(), null);
		if(!TextUtils.isEmpty(data_department)){
			listObject = JSON.parseArray(data_department, HospitalSelect.class);
		}
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * Doctors without a photo URL, or whose photo fails to load, get the default doctor icon;
		 * loaded photos are cached in memory and on disk.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_doctor_defult)
				.showImageOnFail(R.drawable.icon_doctor_defult).cacheInMemory(true)
				.cacheOnDisk(true).build();
		
		public MyAdapter() {
			inflater = LayoutInflater.from(ClinicDetailActivity.this);
		}

		@Override
		public int getCount() {
			return mDoctorList == null ? 0 : mDoctorList.size();
		}

		@Override
		public DoctorListItem getItem(int positoin) {
			return mDoctorList == null ? null : mDoctorList.get(positoin);
		}

		@Override
		public long getItemId(int positoin) {
			// The row position serves as the id.
			return mDoctorList == null ? -1 : positoin;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int positoin, View convertView, ViewGroup group) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_doctor_date, null);
				
				holder.doctor_detial_layout = convertView.findViewById(R.id.doctor_detial_layout);
				
				holder.mDoctorName = (TextView) convertView.findViewById(R.id.doctor_name);
				holder.mDoctorGrade = (TextView) convertView.findViewById(R.id.doctor_grade);
				// 通过grid来显示时间
				holder.mClinicTimeGridView = (GridView) convertView.findViewById(R.id.item_doctor_date_gridview);

				holder.mDoctorHeadImg = (ImageView) convertView.findViewById(R.id.doctor_head_img);
				holder.mDoctorHospitalName = (TextView) convertView.findViewById(R.id.doctor_hospital_name);
				holder.mDoctorSpeciality = (TextView) convertView.findViewById(R.id.doctor_speciality);
				holder.mDoctorDepartment = (Button) convertView.findViewById(R.id.doctor_department);
				holder.mClinicPrice = (TextView) convertView.findViewById(R.id.price_tv);
				holder.mPriceLayout = convertView.findViewById(R.id.price_layout);
				holder.mServiceInfo = (TextView) convertView.findViewById(R.id.service_info_tv);
				holder.mModifyInfo = (TextView) convertView.findViewById(R.id.modify_info_tv);
				holder.mUserValuation = (TextView) convertView.findViewById(R.id.user_valuation_tv);
				// Both agreement links go to the activity's onClick, which picks the agreement
				// number by view id.
				holder.mModifyInfo.setOnClickListener(mListener);
				holder.mServiceInfo.setOnClickListener(mListener);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Fetched on every bind so recycled rows show the current item.
			final DoctorListItem doctorListItem = mDoctorList.get(positoin);
			
			// Listeners are reattached on each bind so they capture this row's doctor rather than
			// a recycled one.
			holder.doctor_detial_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ClinicDetailActivity.this, DoctorPageActivity.class);
					intent.putExtra("doctorId", doctorListItem.doctor.doctorId);
					startActivity(intent);
				}
			});
			
			holder.mDoctorName.setText(doctorListItem.doctor.name);
			holder.mDoctorGrade.setText(doctorListItem.doctor.titleName);
			holder.mDoctorHospitalName.setText(doctorListItem.doctor.hospital);
			holder.mDoctorDepartment.setText(doctorListItem.doctor.departmentName);
			// Util.getDepartmentIdByName gives the index into departBg, so it must fall within its
			// six entries.
			holder.mDoctorDepartment.setBackgroundResource(departBg[Util.getDepartmentIdByName(doctorListItem.doctor.departmentName)]);
			holder.mDoctorSpeciality.setText("擅长："+doctorListItem.doctor.specialityName);
			if (!TextUtils.isEmpty(doctorListItem.doctor.snapshot)) {
				imageLoader.displayImage(doctorListItem.doctor.snapshot,
						holder.mDoctorHeadImg, options);
			}
			holder.mPriceLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent_price = new Intent(ClinicDetailActivity.this,
							ClinicPriceIncludeActivity.class);
					intent_price.putExtra("price", doctorListItem.plan.price);
					startActivity(intent_price);
				}
			});
			holder.mUserValuation.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ClinicDetailActivity.this, DoctorCommentActivity.class);
					intent.putExtra("doctorId", doctorListItem.doctor.doctorId);
					startActivity(intent);
				}
			});
			// The price is held in hundredths and shown as a float: 12800 becomes "￥128.0".
			holder.mClinicPrice.setText("￥" + doctorListItem.plan.price / 100.f);
			GridViewAdapter gAdapter = new GridViewAdapter(doctorListItem, inflater);
			holder.mClinicTimeGridView.setAdapter(gAdapter);
			// The grid sits inside a list row and cannot scroll, so its height is fixed to fit all
			// rows: one item is measured per row of four, e.g. 9 slots measure items 0, 4 and 8
			// for 3 rows.
			int totalHeight = 0;  
			int count = gAdapter.getCount();
	        for (int i = 0; i < count; i++) {  
	        	if (i % 4 == 0) {
		        	View item = gAdapter.getView(i, null, holder.mClinicTimeGridView);
		            item.measure(0, 0);    
		            totalHeight += item.getMeasuredHeight(); //取出行数 * 一个项目的高度
	        	}
	        }  
	        
	        ViewGroup.LayoutParams params = holder.mClinicTimeGridView.getLayoutParams();  
	        // Adds count/4 + 1 vertical spacings; with 9 slots that is 3.
	        params.height = totalHeight + (holder.mClinicTimeGridView.getVerticalSpacing() * (count/4 + 1)); //加上行 * 行数  
	        holder.mClinicTimeGridView.setLayoutParams(params);
			return convertView;
		}
		
		private class ViewHolder {
			View doctor_detial_layout;
			TextView mDoctorName;
			TextView mDoctorGrade;
			GridView mClinicTimeGridView;

			ImageView mDoctorHeadImg;
			TextView mDoctorHospitalName;
			TextView mDoctorSpeciality;
			Button mDoctorDepartment;
			TextView mClinicPrice;
			View mPriceLayout;
			TextView mServiceInfo;
			TextView mModifyInfo;
			TextView mUserValuation;
		}
	}

	/**
	 * Department badge backgrounds, chosen by the index from Util.getDepartmentIdByName.
	 */
	private int[] departBg = {
		R.drawable.bg_item_chanke,
		R.drawable.bg_item_erke,
		R.drawable.bg_item_fuke,
		R.drawable.bg_item_pifuke,
		R.drawable.bg_item_zhengxingke,
		R.drawable.bg_item_zonghe
	};
	
	private class GridViewAdapter extends BaseAdapter {
		private DoctorListItem doctorListItem;
		private LayoutInflater inflater;
		
		public GridViewAdapter (
				DoctorListItem doctorListItem,
				LayoutInflater inflater) {
			this.doctorListItem = doctorListItem;
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			// One cell per plan detail, i.e. per time slot of this doctor's plan.
			return doctorListItem == null ? 0 : doctorListItem.planDetail.size();
		}

		@Override
		public Object getItem(int position) {
			return doctorListItem == null ? null : doctorListItem.planDetail;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView mText;
			if (convertView == null) {
				// Inflated against the grid with attach set to false so the layout params apply
				// without adding the view twice.
				mText = (TextView) inflater.inflate(R.layout.item_text_gray_pink, parent, false);
			} else {
				mText = (TextView) convertView;
			}
			
			final TreatmentPlanDetails planDetail = doctorListItem.planDetail.get(position);
			
			mText.setText(planDetail.starttime);
			// Any state other than 1 is shown grey and made unclickable; only state 1 gets a
			// booking listener.
			if(planDetail.state != 1) {
				mText.setBackgroundResource(R.drawable.bg_time_item_gray);
				mText.setClickable(false);
			} else {
				mText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//判断用户是否登录
						MyApplication myApplication = (MyApplication) getApplicationContext();
						// A user counts as logged in only when both userid and token are
						// non-empty.
						if (!TextUtils.isEmpty(myApplication.mUser.userid) && !TextUtils.isEmpty(myApplication.mUser.token)) {
							//跳转到预约界面
							if(dateSelectedStr != null){
								Intent intent = new Intent(ClinicDetailActivity.this, IndentConfirmActivity.class);
								intent.putExtra("doctorName", doctorListItem.doctor.name);
								intent.putExtra("doctorDepartment", doctorListItem.doctor.departmentName);
								intent.putExtra("doctorPosition", hospital.name);
								intent.putExtra("price", doctorListItem.plan.price);
								intent.putExtra("treatmentPlanDetailId", planDetail.id);
								// The selected day's text followed by the slot start time.
								intent.putExtra("confirmTime", dateSelectedStr+planDetail.starttime);
								startActivity(intent);
							}else{
								toast("请选择预约日期");
							}
						} else {
							toast("登录后才可以继续哦");
							Intent intent = new Intent(ClinicDetailActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					}
				});
			}
			return mText;
		}
	}
	
	@Override
	public void onClick(View view) {
		// Created on every click but only used by the two agreement cases.
		Intent intentXieYi = new Intent(this, XieYiActivity.class);
		switch (view.getId()) {
		// Tapping the dimmed background closes an open drop-down and deselects both filter
		// buttons.
		case R.id.clinic_detail_black_bg:
			if (mPullList.getVisibility() == View.VISIBLE) {
				mPullList.startAnimation(animationDown);
				mPullList.setVisibility(View.GONE);
				mBlackBG.setVisibility(View.GONE);
				mDepartmentSelect.setSelected(false);
				mDoctorGradeSelect.setSelected(false);
			}
			break;
		case R.id.clinic_detail_topLayout: {
			Intent intent = new Intent(this, ClinicIntroduceActivity.class);
			intent.putExtra("clinicId", hospital.id);
			startActivity(intent);
			break;
		}
		case R.id.clinic_detail_object: {
			// The rows are swapped before changeView, so the list opens with this filter's
			// options.
			pullListAdapter.refresh(listObject);
			changeView(view);
			break;
		}
		case R.id.clinic_detail_level:
			pullListAdapter.refresh(listLevel);
			changeView(view);
			break;
		case R.id.clinic_detail_back: // 点击返回
			finish();
			break;
		case R.id.service_info_tv:
			intentXieYi.putExtra("xieyi_no", 1);
			startActivity(intentXieYi);
			break;
		case R.id.modify_info_tv:
			intentXieYi.putExtra("xieyi_no", 2);
			startActivity(intentXieYi);
			break;
		}
	}

	/**
	 * 改变下拉按钮，及下拉列表的状态
	 * 
	 * @param view
	 *            下拉按钮
	 */
	private void changeView(View view) {

		// The view's state from before this tap decides whether to close or open, and the toggle
		// at the end flips it. If the title list is open and the department button is tapped, the
		// list stays visible, the title button is deselected and the department button selected.
		if (view.isSelected()) {
			mPullList.startAnimation(animationDown);
			mPullList.setVisibility(View.GONE);
			mBlackBG.setVisibility(View.GONE);
		} else {
			mPullList.setVisibility(View.VISIBLE);
			mPullList.startAnimation(animationUp);
			mBlackBG.setVisibility(View.VISIBLE);
			if (view == mDepartmentSelect) {
				mDoctorGradeSelect.setSelected(false);
			} else if (view == mDoctorGradeSelect) {
				mDepartmentSelect.setSelected(false);
			}
		}
		view.setSelected(!view.isSelected());
	}
	
	/**
	 * 需要隐藏门诊详情部分 隐藏    日期选择部分的view
	 */
	private void hideClinicLayout(){
		// The header height is measured once, on first use; later changes to that height do not
		// reach the animations built here.
		if(top ==-1){
			top = hideLayout.getHeight();
			Util.e("yih", "隐藏top = "+top);
			mainHide = new TranslateAnimation(0, 0, 0, -top);
			// Fill-after is off, and the end listener hides the header instead, so the layout
			// collapses rather than leaving an empty gap.
			mainHide.setFillAfter(false);
			mainHide.setDuration(300);
			mainHide.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					hideLayout.setVisibility(View.GONE);
				}
			});
			
			// Slides the whole main layout down from -top back into place when the header
			// reappears.
			mainShow = new TranslateAnimation(0, 0, -top, 0);
			mainShow.setFillAfter(true);
			mainShow.setDuration(300);
			
			scaleYHide = AnimationUtils.loadAnimation(ClinicDetailActivity.this, R.anim.scale_y_hide_300ms);
			scaleYShow = AnimationUtils.loadAnimation(ClinicDetailActivity.this, R.anim.scale_y_show_300ms);
			
		}
		// Runs only while the header is shown, so repeated upward swipes do not restart the
		// animation.
		if(lineLayout0.getVisibility() == View.VISIBLE){
			lineLayout4.startAnimation(mainHide);
			hideLayout.startAnimation(mainHide);
			selectlayout.startAnimation(mainHide);
			scrollView.startAnimation(mainHide);
			mDoctorListView.startAnimation(mainHide);
			
			lineLayout0.setVisibility(View.GONE);
			lineLayout4.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示门诊详情部分 显示日期选择部分的view
	 */
	private void showClinicLayout(){
		// lineLayout0 becomes GONE only in hideClinicLayout, after mainShow and scaleYShow are
		// built, so both exist here.
		if(lineLayout0.getVisibility() == View.GONE){
			hideLayout.setVisibility(View.VISIBLE);
			main_layout.startAnimation(mainShow);
			lineLayout0.setVisibility(View.VISIBLE);
			lineLayout4.setVisibility(View.VISIBLE);
			lineLayout4.startAnimation(scaleYShow);
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void initDateSelectView(){
		LinearLayout dateLayout = (LinearLayout) findViewById(R.id.clinic_detail_date_select_layout);
		// Each rebuild empties the strip, dateViews and dateId before refilling them.
		dateLayout.removeAllViews();
		dateViews = new ArrayList<>();
		dateId.clear();
		DateViewListener listener = new DateViewListener();
		//获取今天
		String[] weeks = {
				"日","一","二","三","四","五","六"
		};
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		dates = new ArrayList<>();
		Date now = new Date();
		Calendar ca = Calendar.getInstance();
		for (int i = 0; i < 7; i++) {
			// Steps in whole 24-hour spans from now; the largest offset, 6 days in milliseconds,
			// still fits in an int.
			Date day = new Date(now.getTime()+i*24*60*60*1000);
			String dateStr = sdf.format(day);
			dates.add(dateStr);
			ca.setTime(day);
			String[] ymd = dateStr.split("-");
			LinearLayout dateItemView = (LinearLayout) inflater.inflate(R.layout.item_date_clinic_detail, null);
			
			TextView mYear = (TextView) dateItemView.findViewById(R.id.date_year_tv);
			mYear.setText(ymd[0]+"年");
			TextView mDate = (TextView) dateItemView.findViewById(R.id.date_month_day_tv);
			mDate.setText(ymd[1]+"月"+ymd[2]+"日");
			TextView mWeek = (TextView) dateItemView.findViewById(R.id.date_weekday_tv);
			// DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 indexes the weekday names from
			// Sunday.
			mWeek.setText("周"+weeks[ca.get(Calendar.DAY_OF_WEEK)-1]);
			
			dateItemView.setOnClickListener(listener);
			// The tag is the cell's index, read back by DateViewListener.
			dateItemView.setTag(i);
			dateViews.add(dateItemView);
			dateLayout.addView(dateItemView);
		}
		// Hidden until the availability reply arrives and initDateSelectable shows it again.
		scrollView.setVisibility(View.GONE);
		getDatesCanOrder();
	}
	
	private void initDateSelectable(){
		int dateIndex = 0;
		int datesLenth = dates2==null?0:dates2.size();
		for (int i = 0; i < dateViews.size(); i++) {
			LinearLayout dateItemView = dateViews.get(i);
			// Walks both lists in step, so dates2 must be ascending. With dates2 holding days 2
			// and 5, cells 2 and 5 stay active, numBegin becomes 2 and dateId is [2, 5]; a first
			// entry earlier than today never matches, leaving every cell grey.
			if(dateIndex < datesLenth && dates.get(i).equals(dates2.get(dateIndex))){
				dateId.add(i);
				if(dateIndex == 0){
					numBegin=i;
					Util.e("yih", "numBegin = "+numBegin);
				}
				dateIndex++;
			}else{
				dateItemView.setBackgroundColor(Color.parseColor("#f3f3f3"));
				((TextView) dateItemView.getChildAt(0)).setTextColor(Color.parseColor("#dadada"));
				((TextView) dateItemView.getChildAt(1)).setTextColor(Color.parseColor("#dadada"));
				((TextView) dateItemView.getChildAt(2)).setTextColor(Color.parseColor("#dadada"));
				((TextView) dateItemView.getChildAt(2)).setBackgroundResource(R.drawable.bg_weekday_notclick);
				// Greyed cells ignore taps even though they share the listener.
				dateItemView.setClickable(false);
			}
		}
		//让scrollView显示
		scrollView.setVisibility(View.VISIBLE);
		// With no bookable day nothing is selected, getData is not called, and the doctor list
		// keeps its earlier contents.
		if(dateId.size() > 0){
			selectDate = dateId.get(0);
			
			LinearLayout layout = dateViews.get(selectDate);
			layout.setSelected(true);
			dateSelectedStr = ((TextView) layout.getChildAt(0)).getText().toString()+((TextView) layout.getChildAt(1)).getText().toString()+" ";
			for (int i = 0; i < layout.getChildCount(); i++) {
				layout.getChildAt(i).setSelected(true);
			}
			int sx = numBegin > 2 ? (numBegin*150) : 0;
			sx -= (screenWidth/2 - 75);
			Util.e("yih", "sx = "+sx+",screenWidth = "+screenWidth+",layout.getWidth() = "+layout.getMeasuredWidth());
			// Scrolls to a fixed x of 720 px; getData's onResult scrolls again using numBegin.
			scrollView.scrollTo(720, 0);
			getData();
		}
	}
	
	private class DateViewListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// The tag gives the tapped cell's index, which getData then uses to pick the day.
			selectDate = (Integer) v.getTag();
			LinearLayout layout = dateViews.get(selectDate);
			// Tapping the already selected day does nothing, so no duplicate request is sent.
			if(!layout.isSelected()){
				dateSelectedStr = ((TextView) layout.getChildAt(0)).getText().toString()+((TextView) layout.getChildAt(1)).getText().toString()+" ";
				getData();
				layout.setSelected(true);
				for (int i = 0; i < layout.getChildCount(); i++) {
					layout.getChildAt(i).setSelected(true);
				}
				// Only bookable cells can be selected, so deselecting the others among dateId is
				// enough.
				for (int i = 0; i < dateId.size(); i++) {
					LinearLayout view = dateViews.get(dateId.get(i));
					if(dateId.get(i)!=selectDate && view.isSelected()){
						view.setSelected(false);
						for (int j = 0; j < view.getChildCount(); j++) {
							view.getChildAt(j).setSelected(false);
						}
					}
				}
			}
		}
	}
}
