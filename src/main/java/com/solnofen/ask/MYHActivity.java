/*
 * Shows a list of doctors that can be filtered by three header tabs. onCreate builds the views and
 * then requests the location, speciality and department option lists into fields before fetching
 * the doctors for the current filter ids. Tapping a tab fills the two option lists of a pull-down
 * panel from those cached fields and opens or closes the panel. Which tab is in the selected state
 * decides which filter a pick from the right list changes; the pick stores an id, closes the panel
 * and fetches the doctors again. Tapping a doctor row opens DoctorPageActivity with that doctor's
 * id and doctorId.
 */
package com.solnofen.ask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.Doctor;
import com.solnofen.entity.Name;
import com.solnofen.found.HospitalSelect;
import com.solnofen.found.TextSelectAdapter;
import com.solnofen.util.Http;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.MyHttpResponseHandler;
import com.solnofen.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MYHActivity extends BaseActivity {

	private XListView mListView;
	private DoctorAdapter adapter;
	/**
	 * Replaced as a whole on each successful fetch; the row click handler indexes into it, so it
	 * must match what the adapter shows.
	 */
	private List<Doctor> doctors;
	/**
	 * Reused for every doctor request; getData overwrites the same three keys each time.
	 */
	private Map<String, Object> params;
	private TextView mTextZC, mTextKS, mTextCS;
	private View mBlackBG;							//黑色背景
	private LinearLayout mPullDownLayout;
	private Animation animationDown, animationUp;
	/**
	 * Each option list stays null until its request returns a non-empty, non-"null" value, and a
	 * later empty reply keeps the old list.
	 */
	private List<Name> specialitys;
	private List<HospitalSelect> locations, departments;
	private ListView mLeft, mRight;
	private TextSelectAdapter adapterLeft, adapterRight;

	/**
	 * Sent with every doctor request and starting at 0; choosing "不限" in the location list sets
	 * locationId to -1.
	 */
	private int locationId = 0, specialityId = 0, departmentId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myh);
		// initViews must run first because the request handlers and getData use params and the
		// adapters it creates.
		initViews();
		getCitys();
		getSpecialitys();
		getDepartments();
		getData();
	}
	
	private void initViews() {
		animationDown = AnimationUtils.loadAnimation(this, R.anim.todown);
		animationUp = AnimationUtils.loadAnimation(this, R.anim.toup);
		params = new HashMap<String, Object>();
		// Starts with no list; getCount reports 0 for null, so the list is empty until getData
		// succeeds.
		adapter = new DoctorAdapter(this, null);
		mListView = (XListView) findViewById(R.id.myh_list);
		mListView.setAdapter(adapter);
		mTextZC = (TextView) findViewById(R.id.myh_text_zc);
		mTextKS = (TextView) findViewById(R.id.myh_text_ks);
		mTextCS = (TextView) findViewById(R.id.myh_text_cs);
		mPullDownLayout = (LinearLayout) findViewById(R.id.myh_pull_down);
		mLeft = (ListView) findViewById(R.id.myh_list_left);
		mRight = (ListView) findViewById(R.id.myh_list_right);
		mBlackBG = findViewById(R.id.myh_black_bg);

		adapterLeft = new TextSelectAdapter(this, null, -1);
		adapterRight = new TextSelectAdapter(this, null, -1);
		mLeft.setAdapter(adapterLeft);
		mRight.setAdapter(adapterRight);

		MyListener listener = new MyListener();
		mBlackBG.setOnClickListener(listener);
		mTextZC.setOnClickListener(listener);
		mTextKS.setOnClickListener(listener);
		mTextCS.setOnClickListener(listener);
		findViewById(R.id.title_back).setOnClickListener(listener);
		
		//列表
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MYHActivity.this, DoctorPageActivity.class);
				// Subtracts one from the clicked position before indexing: with doctors shown at
				// positions 1..n, a click on position 3 opens doctors.get(2).
				Doctor doctor = doctors.get(position - 1);
				intent.putExtra("id", doctor.id);
				intent.putExtra("doctorId", doctor.doctorId);
				startActivity(intent);
			}
		});

		//左列表
		mLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapterLeft.setSelectPosition(position);
				// The left list acts only while the location tab is selected and the speciality
				// tab is not. Row 0 clears the location filter and refetches at once. Any other
				// row only shows that location's children on the right, so the filter changes when
				// a right-list row is picked.
				if(!mTextZC.isSelected() && mTextCS.isSelected()) {
					if(position == 0) {
						// 不限
						adapterRight.refresh(null);
						mTextCS.setSelected(false);
						mTextCS.setText("不限");
						locationId = -1;
						hintPullDown();
						getData();
					} else {
						HospitalSelect hs = locations.get(position);
						adapterRight.refresh(hs.children);
					}
				}
			}
		});

		//右列表
		mRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selected tab decides which filter changes. The department id is read from
				// departments by position, while speciality and location use the adapter's item
				// id. For example, picking right row 2 under the department tab stores
				// departments.get(2).data.id.
				String name = adapterRight.getItem(position).data.name;
				if(mTextKS.isSelected()) {
					departmentId = departments.get(position).data.id;
					mTextKS.setText(name);
				} else if(mTextZC.isSelected()) {
					specialityId = (int) id;
					mTextZC.setText(name);
				} else if(mTextCS.isSelected()) {
					locationId = (int) id;
					mTextCS.setText(name);
				}
				// Must follow the isSelected checks above, because hintPullDown clears all three
				// tab selections.
				hintPullDown();
				getData();
			}
		});
	}
	
	/**
	 * Shows progress, copies the three filter ids into params and posts request "239". Success
	 * replaces doctors and refreshes the adapter, and onResult hides the progress.
	 */
	private void getData() {
		showPro();
		params.put("locationId", locationId);
		params.put("specialityId", specialityId);
		params.put("departmentId", departmentId);
		Http.post(this, "239", params, new MyHttpResponseHandler(this, "239") {
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				String entity = response.getString("entity");
				// An empty or "null" entity shows an empty list, not the previous doctors.
				if (!TextUtils.isEmpty(entity) && !"null".equals(entity)) {
					doctors = JSON.parseArray(entity, Doctor.class);
				} else {
					doctors = new ArrayList<Doctor>();
				}
				adapter.refresh(doctors);
			}
			
			@Override
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});
	}
	
	/**
	 * Reads the "value" key rather than "entity". It leaves departments unchanged when the reply
	 * is empty or "null", so the department tab may show a null list.
	 */
	private void getDepartments() {
		HttpInterface.post(this, HttpInterface.RequestMethod.commonQuery_findClinicDepts, null, new HttpResponseHandler(this, HttpInterface.RequestMethod.commonQuery_findClinicDepts.toString()) {
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				String entity = response.getString("value");
				if (!TextUtils.isEmpty(entity) && !"null".equals(entity)) {
					departments = JSON.parseArray(entity, HospitalSelect.class);
				}
			}
			
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});
	}
	
	/**
	 * Has no onResult override, so this request neither shows nor hides progress.
	 */
	private void getSpecialitys() {
		Http.post(this, "242", null, new MyHttpResponseHandler(this, "242") {
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				String entity = response.getString("entity");
				if (!TextUtils.isEmpty(entity) && !"null".equals(entity)) {
					specialitys = JSON.parseArray(entity, Name.class);
				}
			}
		});
	}
	
	/**
	 * Shows progress before the request; its onResult hides it again.
	 */
	private void getCitys() {
		showPro();
		HttpInterface.post(this, HttpInterface.RequestMethod.commonQuery_findClinicLocation, null, new HttpResponseHandler(this, HttpInterface.RequestMethod.commonQuery_findClinicLocation.toString()) {
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				String entity = response.getString("value");
				if (!TextUtils.isEmpty(entity) && !"null".equals(entity)) {
					locations = JSON.parseArray(entity, HospitalSelect.class);
				}
			}
			
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});
	}
	
	/**
	 * A tab that is already selected closes the panel. Otherwise the panel and dark background
	 * open, the other two tabs are deselected, and the left list is hidden only for the department
	 * tab. Tapping the department tab while the speciality panel is open keeps the panel visible,
	 * deselects speciality and hides the left list.
	 */
	private void changeView(View view) {
		if(view.isSelected()) {
			mPullDownLayout.startAnimation(animationDown);
			mPullDownLayout.setVisibility(View.GONE);
			mBlackBG.setVisibility(View.GONE);
		} else {
			mPullDownLayout.setVisibility(View.VISIBLE);
			mPullDownLayout.startAnimation(animationUp);
			mBlackBG.setVisibility(View.VISIBLE);
			if(view == mTextZC) {
				mTextKS.setSelected(false);
				mTextCS.setSelected(false);
				mLeft.setVisibility(View.VISIBLE);
			} else if(view == mTextKS) {
				mTextZC.setSelected(false);
				mTextCS.setSelected(false);
				mLeft.setVisibility(View.GONE);
			} else if(view == mTextCS) {
				mTextZC.setSelected(false);
				mTextKS.setSelected(false);
				mLeft.setVisibility(View.VISIBLE);
			}
		}
		// The flip comes last because both branches above depend on the state from before the
		// click.
		view.setSelected(!view.isSelected());
	}

	/**
	 * Does nothing when the panel is already hidden. Otherwise it clears every tab selection, so
	 * the next tab tap opens the panel rather than closing it.
	 */
	private void hintPullDown() {
		if(mPullDownLayout.getVisibility() == View.VISIBLE) {
			mPullDownLayout.startAnimation(animationDown);
			mPullDownLayout.setVisibility(View.GONE);
			mBlackBG.setVisibility(View.GONE);
			mTextZC.setSelected(false);
			mTextKS.setSelected(false);
			mTextCS.setSelected(false);
		}
	}
	
	/**
	 * Tab taps fill the adapters before changeView toggles the panel, so the lists are refilled
	 * even when the tap closes it.
	 */
	private class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.title_back) {
				finish();
			} else if(id == R.id.myh_black_bg) {
				hintPullDown();
			} else {
				switch (id) {
				case R.id.myh_text_zc:
					if(specialitys == null || specialitys.isEmpty()) {
						adapterLeft.refresh(null);
						adapterRight.refresh(null);
					} else {
						// 专长只有一级：放进右列表，点选时 getItemId 即专长 id
						List<HospitalSelect> list = new ArrayList<HospitalSelect>();
						for (Name name : specialitys) {
							list.add(new HospitalSelect(name));
						}
						adapterLeft.refresh(null);
						adapterRight.refresh(list);
					}
					break;

				case R.id.myh_text_ks:
					// Passes departments as it stands, which may still be null if its request has
					// not succeeded.
					adapterRight.refresh(departments);
					adapterRight.setSelectPosition(0);
					break;

				case R.id.myh_text_cs:
					if(locations == null || locations.isEmpty()) {
						adapterLeft.refresh(null);
						adapterRight.refresh(null);
					} else {
						adapterLeft.refresh(locations);
						HospitalSelect hs = locations.get(0);
						adapterRight.refresh(hs.children);
					}
					// Highlights the first row of both lists on every open of the location tab,
					// even when they are empty.
					adapterLeft.setSelectPosition(0);
					adapterRight.setSelectPosition(0);
					break;
				}
				changeView(v);
			}
		}
	}
	
	/**
	 * Builds doctor rows and reuses recycled views through a ViewHolder stored in the view's tag.
	 */
	public class DoctorAdapter extends BaseAdapter {
		private Context mContext;
		private List<Doctor> doctors;
		private LayoutInflater inflater;
		private ImageLoader imageLoader;
		/**
		 * Six department backgrounds indexed by Doctor.getClassId(), which must return 0 to 5.
		 */
		private int[] departBg = new int[]{
				R.drawable.bg_item_chanke,
				R.drawable.bg_item_erke,
				R.drawable.bg_item_fuke,
				R.drawable.bg_item_pifuke,
				R.drawable.bg_item_zhengxingke,
				R.drawable.bg_item_zonghe,
		};
		

		public DoctorAdapter(Context context, List<Doctor> doctors) {
			this.mContext = context;
			this.doctors = doctors;
			inflater = LayoutInflater.from(context);
			// Every new adapter initializes the shared ImageLoader instance with the default
			// configuration.
			ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(context);
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(configuration);	
		}

		/**
		 * Keeps the caller's list reference rather than a copy, so it shows the same list the
		 * activity indexes on row clicks.
		 */
		public void refresh(List<Doctor> doctors) {
			this.doctors = doctors;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return doctors == null ? 0 : doctors.size();
		}

		@Override
		public Doctor getItem(int position) {
			return doctors.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the doctor's id as the row id, which the list passes to its item click
			// listener.
			return doctors.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_doctor_online_list, null);
				holder.doctor_head_img = (ImageView) convertView.findViewById(R.id.doctor_head_img);
				holder.doctor_name = (TextView) convertView.findViewById(R.id.doctor_name);
				holder.doctor_grade = (TextView) convertView.findViewById(R.id.doctor_grade);
				holder.doctor_hospital_name = (TextView) convertView.findViewById(R.id.doctor_hospital_name);
				holder.doctor_good = (TextView) convertView.findViewById(R.id.doctor_good);
				holder.doctor_department = (TextView) convertView.findViewById(R.id.doctor_department);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Doctor doctor = doctors.get(position);
			holder.doctor_name.setText(doctor.name);
			holder.doctor_grade.setText(doctor.titleName);
			holder.doctor_hospital_name.setText(doctor.hospital);
			holder.doctor_good.setText("擅长：" + doctor.specialityName);
			holder.doctor_department.setText(doctor.departmentName);
			holder.doctor_department.setBackgroundResource(departBg[doctor.getClassId()]);
			// Resets the photo first so a recycled row never keeps the previous doctor's image.
			// When there is no snapshot, any pending load for this recycled view is cancelled so
			// it cannot finish later and overwrite the default.
			holder.doctor_head_img.setImageResource(R.drawable.icon_doctor_defult);
			if(!TextUtils.isEmpty(doctor.snapshot)) {
				imageLoader.displayImage(doctor.snapshot, holder.doctor_head_img);
			} else {
				imageLoader.cancelDisplayTask(holder.doctor_head_img);
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView doctor_head_img;
			TextView doctor_name;
			TextView doctor_grade;
			TextView doctor_hospital_name;
			TextView doctor_good;
			TextView doctor_department;
		}
	}
}
