/*
 * Shows one clinic's details and comments, requested by the id passed in the intent extra
 * "clinicId". onCreate shows progress, wires the views, then starts the request. Its response
 * fills the texts, keeps coordinates and city for the map screen, and builds a row of thumbnails
 * plus a full-size image pager. Tapping a thumbnail opens the pager at that index; a touch on the
 * pager or the back key hides it again. The radio group switches between the description text and
 * the comment fragment.
 */
package com.solnofen.diagnose;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.diagnose.fragment.CommentFragment;
import com.solnofen.found.MapActivity;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.view.DialogConfirm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 诊所详情
 */
public class ClinicIntroduceActivity extends BaseActivity {

	private TextView mAddress;
	private TextView mPhone;
	private TextView mIntroduce;// 介绍
	private ViewPager viewPager;// 展示大图
	private CommentFragment commentFragment;// 评论
	private FrameLayout fragment_layout;

	private ImageLoader imageLoader;
	private HashMap<String, Object> params;
	private DialogConfirm dialogPhone;
	/**
	 * Stays at -1 until details load, and is passed to the map screen as-is if the address is
	 * tapped earlier.
	 */
	private double latitude = -1;// 纬度
	private double longitude = -1;// 经度
	private int clinicId = -1;
	private String city = "";
	/**
	 * Ensures the comment fragment receives the id only once.
	 */
	private boolean firstComment = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clinic_introduce);

		showPro();
		initView();

		Intent intent = getIntent();
		if (intent == null) {
			toast("获取信息失败");
		} else {
			// A missing extra yields -1, which is treated as failure and no request is made.
			clinicId = intent.getIntExtra("clinicId", -1);
			if (clinicId == -1) {
				toast("获取信息失败");
				hintPro();
			} else {
				params = new HashMap<String, Object>();
				params.put("clinicId", clinicId);
				getData();
			}
		}
	}

	private void initView() {
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		viewPager = (ViewPager) findViewById(R.id.hospital_detail_viewpager);
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch-down on the visible pager hides it. Returning false still lets the
				// pager handle the event.
				if (event.getAction() == MotionEvent.ACTION_DOWN && viewPager.getVisibility() == View.VISIBLE) {
					viewPager.setVisibility(View.GONE);
				}
				return false;
			}
		});

		mAddress = (TextView) findViewById(R.id.hospital_detail_location);
		mPhone = (TextView) findViewById(R.id.hospital_detail_phone);
		mIntroduce = (TextView) findViewById(R.id.hospital_detail_introduce);

		fragment_layout = (FrameLayout) findViewById(R.id.fragment_layout);
		commentFragment = (CommentFragment) getSupportFragmentManager().findFragmentById(R.id.hospital_detail_comment_fragment);

		RadioGroup group = (RadioGroup) findViewById(R.id.hospital_detail_radiogroup);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.hospital_detail_radio0) {
					fragment_layout.setVisibility(View.GONE);
					mIntroduce.setVisibility(View.VISIBLE);
				} else {
					mIntroduce.setVisibility(View.GONE);
					// The comment fragment is given clinicId when the comment tab is first checked,
					// not when the page opens.
					if (firstComment) {
						commentFragment.setClinicId(clinicId);
						firstComment = false;
					}
					fragment_layout.setVisibility(View.VISIBLE);
				}
			}
		});

		MyListener l = new MyListener();
		mAddress.setOnClickListener(l);
		mPhone.setOnClickListener(l);
		findViewById(R.id.clinic_introduce_back).setOnClickListener(l);
	}

	private void getData() {
		HttpInterface.post(this, HttpInterface.RequestMethod.treatQuery_clinicInfo, params, new HttpResponseHandler(this, HttpInterface.RequestMethod.treatQuery_clinicInfo.toString()) {
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				// Details sit under "value". org.json getters throw JSONException on a missing
				// key, ending this handler before later fields are set.
				JSONObject jsonEntity = response.getJSONObject("value");
				TextView mTitle = (TextView) findViewById(R.id.clinic_introduce_title);
				mTitle.setText(jsonEntity.getString("name"));
				mAddress.setText(jsonEntity.getString("address"));
				mPhone.setText(jsonEntity.getString("tel"));
				String description = jsonEntity.getString("description");
				// An empty description leaves the layout's own text in place.
				if (!TextUtils.isEmpty(description)) {
					mIntroduce.setText(description);
				}
				longitude = jsonEntity.getDouble("longitude");
				latitude = jsonEntity.getDouble("latitude");
				city = jsonEntity.getString("city");

				String clinicImages = jsonEntity.getString("images");
				if (!TextUtils.isEmpty(clinicImages)) {
					List<String> list = JSON.parseArray(clinicImages, String.class);
					if (list != null && !list.isEmpty()) {
						LinearLayout picLayout = (LinearLayout) findViewById(R.id.clinic_introduce_iconLayout);
						LayoutInflater inflater = LayoutInflater.from(ClinicIntroduceActivity.this);
						String string;
						List<View> views = new ArrayList<View>();

						IconListener listener = new IconListener();
						ImageView showImage;
						// Each URL is inflated twice, because one view cannot have two parents.
						// The thumbnail goes into the row and the second view goes to the pager.
						for (int i = 0; i < list.size(); i++) {
							string = list.get(i);

							showImage = (ImageView) inflater.inflate(R.layout.item_image_little, null);
							ImageView image = (ImageView) inflater.inflate(R.layout.item_image_little, null);
							imageLoader.displayImage(string, image);
							imageLoader.displayImage(string, showImage);
							image.setOnClickListener(listener);
							picLayout.addView(image);
							// IconListener reads this index back to choose the pager page; the
							// third thumbnail carries 2.
							image.setTag(i);
							views.add(showImage);
						}

						MyPagerAdapter adapter = new MyPagerAdapter(views);
						viewPager.setAdapter(adapter);
					}
				}
			}

			@Override
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});
	}

	private class MyPagerAdapter extends PagerAdapter {
		/**
		 * The constructor always replaces this initial list; null input gives an empty pager.
		 */
		List<View> list = new ArrayList<View>();

		public MyPagerAdapter(List<View> list) {
			if (list == null) {
				this.list = new ArrayList<View>();
			} else {
				this.list = list;
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Views live in the list and are re-added by instantiateItem, so removal only detaches
			// them.
			container.removeView(list.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself as the page key, so identity comparison
			// suffices.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(list.get(position));
			return list.get(position);
		}
	}

	private class IconListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Taps are ignored while the pager is already showing.
			if (viewPager.getVisibility() == View.GONE) {
				int i = (Integer) v.getTag();
				viewPager.setCurrentItem(i);
				viewPager.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the image pager; a second press leaves the screen.
		if (viewPager.getVisibility() == View.VISIBLE) {
			viewPager.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	private class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.clinic_introduce_back:// 返回
					finish();
					break;
				case R.id.hospital_detail_location:// 位置, 打开地图
					Intent intent = new Intent(ClinicIntroduceActivity.this, MapActivity.class);
					intent.putExtra("hosLatitude", latitude);
					intent.putExtra("hosLongitude", longitude);
					intent.putExtra("city", city);
					intent.putExtra("address", mAddress.getText().toString());
					startActivity(intent);
					break;
				case R.id.hospital_detail_phone:// 拨打诊所电话
					final String phone = mPhone.getText().toString();
					if (!TextUtils.isEmpty(phone)) {
						// The dialog is built once with the first phone text. setText refreshes it
						// after each show.
						if (dialogPhone == null) {
							dialogPhone = new DialogConfirm(ClinicIntroduceActivity.this, new DialogConfirm.onConfirmClick() {

								@Override
								public void onClick(String object) {
									// Dashes are stripped before dialing, so "12-34" becomes
									// "tel:1234". ACTION_CALL dials directly and needs the
									// CALL_PHONE permission.
									String replace = object.replace("-", "");
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + replace));
									startActivity(intent);
								}
							}, phone, "拨打");
						}

						dialogPhone.show();
						dialogPhone.setText(phone);
					}
					break;
			}
		}
	}
}
