/*
 * Shows one doctor's profile page: onCreate reads the doctor id and ordering options from the
 * launching intent and requests the doctor's details, and only when that reply arrives does
 * initViews build the header, the follow button and a ViewPager of tabs. Tab labels and page
 * swipes are kept in step through selectTV, which also hands the doctor id to the comment fragment
 * the first time its tab is shown. Follow and unfollow requests adjust the fan count and button
 * label locally on success, and the button's current label decides which request a tap sends.
 */
package com.solnofen.ask;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnofen.BaseActivity;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.diagnose.fragment.CommentFragment;
import com.solnofen.diagnose.fragment.DoctorIntroduceFragment;
import com.solnofen.diagnose.fragment.PersonalDoctorFragment;
import com.solnofen.entity.DoctorDetial;
import com.solnofen.entity.User;
import com.solnofen.login.LoginActivity;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorPageActivity extends BaseActivity{

	private MyListener listener;
	private ViewPager viewPager;
	
	private TextView mGuanZhu, title_bottom_tv_1;
	private TextView doctor_introduction_tv,read_comment_tv,personal_doctor_tv;

	private ImageLoader imageLoader;
	
	private DoctorIntroduceFragment doctorIntroduceFragment;
	private PersonalDoctorFragment personalDoctorFragment;
	private CommentFragment commentFragment;
	private String doctorId;
	private String doctorName;
	private int onlineStatus = 0;
	/**
	 * Taken from the isOnline extra; when nonzero the third tab is dropped and the ask bar with
	 * the price is shown instead.
	 */
	private int askOnline = 0;
	private int price = 0;
	/**
	 * Local copy of the fan count, moved by one after a follow or unfollow succeeds rather than
	 * fetched again.
	 */
	private int fansCount = 0;
	/**
	 * Null until getData's reply parses; initViews reads it throughout.
	 */
	private DoctorDetial doctor;
	private Drawable drawable = null;
	private int canOrder = 0;
	/**
	 * Ensures the comment fragment receives the doctor id only once, on the first switch to its
	 * tab.
	 */
	private boolean isCommentDataLoaded = false;
	private String userId; //用户ID
	private String huanxinId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_page);
		
		listener = new MyListener();
		findViewById(R.id.btn_back).setOnClickListener(listener);
		
		Intent intent = getIntent();
		if(intent != null){
			canOrder = intent.getIntExtra("canOrder", 0);
			askOnline = intent.getIntExtra("isOnline", 0);
			price = intent.getIntExtra("price", 0);
			doctorId = intent.getStringExtra("doctorId");
			Util.e("yih","doctorId = " + doctorId);
			// May be empty when no user is logged in, in which case getData leaves userid out of
			// the request.
			userId = ((MyApplication) getApplicationContext()).mUser.userid;
			getData();
		}else{
			toast("获取医生信息失败！");
			finish();
		}
	}
	
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if(fragment instanceof DoctorIntroduceFragment){
			doctorIntroduceFragment = (DoctorIntroduceFragment) fragment;
		}else if(fragment instanceof CommentFragment){
			commentFragment = (CommentFragment) fragment;
		}else if(fragment instanceof PersonalDoctorFragment){
			personalDoctorFragment = (PersonalDoctorFragment) fragment;
		}
	}
	
	private void ddd(){
		
	}
	
	@SuppressWarnings("deprecation")
	private void initViews(){
		
		imageLoader = ImageLoader.getInstance();
		// Plus icon shown left of the label only in the not-followed state; setCompoundDrawables
		// draws nothing unless bounds are set, unlike the WithIntrinsicBounds variant.
		drawable = getResources().getDrawable(R.drawable.btn_add);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

		mGuanZhu = (TextView) findViewById(R.id.title_guanzhu);
		// The server's follow flag sets the initial label, and from then on the label itself
		// serves as the follow state for the click handler.
		if(doctor.follow){
			mGuanZhu.setText("取消关注");
			mGuanZhu.setCompoundDrawables(null , null , null , null);
		}else{
			mGuanZhu.setText("加关注");
			mGuanZhu.setCompoundDrawables(drawable, null , null , null );
		}
		mGuanZhu.setOnClickListener(listener);
		((TextView) findViewById(R.id.title_doctor_name)).setText(doctor.name);
		((TextView) findViewById(R.id.title_doctor_grade)).setText(doctor.titleName);
		
		RoundImageView headImg = (RoundImageView) findViewById(R.id.img_doctor_head);
		((MyApplication) getApplication()).downloadImg(doctor.snapshot, headImg, R.drawable.icon_doctor_defult, false);
		
		title_bottom_tv_1 = (TextView) findViewById(R.id.title_bottom_tv_1);
		fansCount = doctor.fansCount;
		title_bottom_tv_1.setText(fansCount + "\n患者粉丝");
		
		doctor_introduction_tv = (TextView) findViewById(R.id.doctor_introduction_tv);
		read_comment_tv = (TextView) findViewById(R.id.read_comment_tv);
		personal_doctor_tv = (TextView) findViewById(R.id.personal_doctor_tv);
		doctor_introduction_tv.setOnClickListener(listener);
		read_comment_tv.setOnClickListener(listener);
		personal_doctor_tv.setOnClickListener(listener);
		
		viewPager = (ViewPager) findViewById(R.id.view_pager_doctor_page);
		// Keeps every page, at most three, alive so switching tabs does not rebuild them.
		viewPager.setOffscreenPageLimit(3);
		
		if(doctorIntroduceFragment == null){
			doctorIntroduceFragment = new DoctorIntroduceFragment();
		}
		if(commentFragment == null){
			commentFragment = new CommentFragment();
		}
		if(personalDoctorFragment == null){
			personalDoctorFragment = new PersonalDoctorFragment();
		}
		
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		fragmentList.add(doctorIntroduceFragment);
		fragmentList.add(commentFragment);
		// With askOnline zero there are three pages; otherwise only two, the third tab is hidden
		// and the ask bar shows the intent price, e.g. price 50 displays ￥50.
		if(askOnline == 0){
			fragmentList.add(personalDoctorFragment);
		}else{
			personal_doctor_tv.setVisibility(View.GONE);
			findViewById(R.id.ask_btn_layout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.ask_price)).setText("￥"+price);
			((TextView) findViewById(R.id.ask_submit_btn)).setOnClickListener(listener);
		}
		viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager() , fragmentList));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Pages are 0-based but selectTV takes 1-based tab numbers, so page 1, the
				// comments page, maps to tab 2.
				selectTV(arg0+1);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		doctorIntroduceFragment.setDoctor(doctor,canOrder);
		// ViewPager does not fire onPageSelected for the initial page, so the first tab is marked
		// here.
		selectTV(1);
	}
		
	/**
	 * Clears all three tab states, then selects tab n: 1 introduction, 2 comments, 3 personal
	 * doctor; any other n falls back to the first.
	 */
	private void selectTV(int n){
		doctor_introduction_tv.setSelected(false);
		read_comment_tv.setSelected(false);
		personal_doctor_tv.setSelected(false);
		switch (n) {
		case 1:
			doctor_introduction_tv.setSelected(true);
			break;
		case 2:
			if(!isCommentDataLoaded){
				isCommentDataLoaded = true;
				commentFragment.setDoctorId(doctorId);
			}
			read_comment_tv.setSelected(true);
			break;
		case 3:
			personal_doctor_tv.setSelected(true);
			break;
		default:
			doctor_introduction_tv.setSelected(true);
			break;
		}
	}
	
	// 获取医生数据
		private void getData(){
			
			// The progress shown here is hidden in the handler's onResult.
			showPro();
			
			Map<String, Object> params = new HashMap<String , Object>();
			params.put("doctorId", doctorId);
			if(!TextUtils.isEmpty(userId))
                params.put("userid",userId);
			HttpInterface.post(this, HttpInterface.RequestMethod.treatQuery_doctorInfo, params, new HttpResponseHandler(this, HttpInterface.RequestMethod.treatQuery_doctorInfo.toString()){
				@Override
				public void onSuccessOk(JSONObject response) throws JSONException {
					super.onSuccessOk(response);
					String entity = response.getString("value");
					
					// A missing or literal "null" value stops here with a toast, leaving doctor
					// null and initViews never run, so only the back button is wired.
					if(TextUtils.isEmpty(entity) || "null".equals(entity)){
						toast("获取医生信息失败！");
						return;
					}
					doctor = JSON.parseObject(entity, DoctorDetial.class);
					// All view setup waits until here because it reads fields of doctor.
					initViews();
				}
				
				public void onResult() {
					super.onResult();
					hintPro();
				};
				
				public void onFail(int errorcode) {
					super.onFail(errorcode);
					toast("获取医生信息失败！");
				};
			});
			
		}
		
		//关注
		private void attentSure(){
			
			showPro();
			
			Map<String, Object> params = new HashMap<String , Object>();
			params.put("doctorId", doctorId);
			params.put("userid",userId);
			HttpInterface.post(this, HttpInterface.RequestMethod.userRelation_followDoctor, params, new HttpResponseHandler(this, HttpInterface.RequestMethod.userRelation_followDoctor.toString(),"操作失败"){
				@Override
				public void onSuccessOk(JSONObject response) throws JSONException {
						super.onSuccessOk(response);
						
						toast("关注成功");
						fansCount = fansCount + 1;
						title_bottom_tv_1.setText(fansCount + "\n患者粉丝");
						mGuanZhu.setText("取消关注");
						mGuanZhu.setCompoundDrawables(null , null , null , null);
				}
				public void onResult() {
					super.onResult();
					hintPro();
				};
				public void onFail(int errorcode) {
					super.onFail(errorcode);
					// Code 2002 switches the button to the followed label without changing the
					// count; other codes leave the button unchanged.
					if(errorcode == 2002){
						toast("医生已经被关注，无需重复关注");
						mGuanZhu.setText("取消关注");
						mGuanZhu.setCompoundDrawables(null , null , null , null);
					}
				};
			});
			
		}
		
		//取消关注
		private void attentCancel(){
			
			showPro();
			
			Map<String, Object> params = new HashMap<String , Object>();
			params.put("doctorId", doctorId);
			params.put("userid",userId );
			
			HttpInterface.post(this, HttpInterface.RequestMethod.userRelation_unFollowDoctor, params, new HttpResponseHandler(this, HttpInterface.RequestMethod.userRelation_unFollowDoctor.toString(),"操作失败"){
				@Override
				public void onSuccessOk(JSONObject response) throws JSONException {
						super.onSuccessOk(response);
						toast("取消成功");
						fansCount = fansCount - 1;
						title_bottom_tv_1.setText(fansCount + "\n患者粉丝");
						mGuanZhu.setText("加关注");
						mGuanZhu.setCompoundDrawables(drawable , null , null , null);
				}
				public void onResult() {
					super.onResult();
					hintPro();
				};
				public void onFail(int errorcode) {
					super.onFail(errorcode);
					// Code 2001 switches the button back to the not-followed label and icon
					// without changing the count.
					if(errorcode == 2001){
						toast("医生没被关注，不能取消关注");
						mGuanZhu.setText("加关注");
						mGuanZhu.setCompoundDrawables(drawable , null , null , null);
					}
				};
			});
			
		}
	
	@SuppressWarnings("deprecation")
	private class MyPagerAdapter extends FragmentPagerAdapter{

		List<Fragment> fragments;
		
		public MyPagerAdapter(FragmentManager fm , List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}
		
		/**
		 * Not calling super means the fragment manager never detaches a page, so each page's
		 * fragment stays attached.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			
		}
	}
	
	private class MyListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			
			switch (arg0.getId()) {
			case R.id.btn_back://返回
				finish();
				break;
			case R.id.title_guanzhu://点击关注
				// userId is read again from the application user on each tap, so a login finished
				// after this page opened is used; an empty token or id opens LoginActivity
				// instead.
				User mUser = ((MyApplication) getApplicationContext()).mUser;
				String token = mUser.token;
				userId = mUser.userid;
				if(TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)){
					toast("请先登录");
					startActivity(new Intent(DoctorPageActivity.this , LoginActivity.class));
					return ;
				}
				// The label, not doctor.follow, is the state here: the not-followed label sends a
				// follow request, any other text an unfollow.
				if("加关注".equals(mGuanZhu.getText().toString())){
					attentSure();
				}else{
					attentCancel();
				}
				break;
			case R.id.doctor_introduction_tv:
				// A tap marks its tab, loading comments if needed, and scrolls the pager; the
				// following onPageSelected then calls selectTV again for the same tab.
				if(doctor_introduction_tv.isSelected()){
				}else{
					selectTV(1);
				}
				viewPager.setCurrentItem(0 , true);
				break;
			case R.id.read_comment_tv:
				if(read_comment_tv.isSelected()){
				}else{
					selectTV(2);
				}
				viewPager.setCurrentItem(1 , true);
				break;
			case R.id.personal_doctor_tv:
				if(personal_doctor_tv.isSelected()){
				}else{
					selectTV(3);
				}
				// When askOnline is nonzero this tab is hidden and only two pages exist, so a tap
				// never reaches index 2.
				viewPager.setCurrentItem(2 , true);
				break;
			case R.id.ask_submit_btn:
				toast("咨询下单");
				break;
			default:
				break;
			}
			
		}
		
	}
	
}
