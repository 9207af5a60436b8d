/*
 * Shows the community tab: a looping banner carousel of pinned items above a full-height list of
 * the user's communities. Both are first filled from a SharedPreferences cache and then refreshed
 * from the server. onActivityCreated runs initData, initViews and getZhiDing in that order,
 * because the pager adapter built in initViews clears zhiDingsClicks and fills mViewGroup, so both
 * must already exist. getData runs on every onResume, and each successful answer overwrites the
 * cache under its request-method name. The carousel pads the banner list with wrapped copies, and
 * mHandler, the scroll listener and the touch listener all index pageViews, indicators and
 * zhiDingsClicks by the same pager position.
 */
package com.solnofen.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solnofen.BaseActivity;
import com.solnofen.MainActivity;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.entity.Community;
import com.solnofen.entity.CommunityZhiDing;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.FullListView;
import com.solnofen.view.SubViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityFragment extends Fragment  {
	
	/**
	 * Cache file holding the raw JSON of both requests, keyed by each request method's name.
	 */
	private SharedPreferences preferences;
	private FullListView mListView;
	private Button search_btn;
	private Button add_btn;
	private RelativeLayout community_list_add;
	
	private LinearLayout mViewGroup;					// 焦点切换 原点容器
	private SubViewPager viewPager;					// 自动轮播 ViewPager
	
	private MainActivity mActivity;					// 用来打开添加社区页面
	
	/**
	 * Pager pages, n+2 image views for n banner items; rebuilt by MyPagerAdapter.init.
	 */
	private ArrayList<View> pageViews = new ArrayList<View>();	// 页面容器 数据
	/**
	 * One dot per real banner item, so dot i belongs to page i+1.
	 */
	private ArrayList<ImageView> indicators = new ArrayList<ImageView>();	// 焦点切换 imageview
	
	/**
	 * Last loaded banner list; it stays null until the cache or the server supplies one, and while
	 * null mHandler does not scroll.
	 */
	private List<CommunityZhiDing> zhiDings;
	private MyPagerAdapter adapter;
	
	private CommunityAdapter mAdapter;// 			社区列表适配器
	/**
	 * Banner items parallel to pageViews, including the two wrapped copies, so the current pager
	 * index picks the tapped item directly.
	 */
	private List<CommunityZhiDing> zhiDingsClicks;
	/**
	 * Cached communities used only to seed mAdapter; later answers go straight to the adapter.
	 */
	private List<Community> communitys;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_four,container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initViews();
		
		getZhiDing();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getData();
	}
	
	@Override
	public void onDestroyView() {
		// Stops the self-rescheduling carousel message so it no longer drives a pager whose view
		// is gone.
		mHandler.removeMessages(1);
		super.onDestroyView();
	}
	
	/**
	 * Parses any cached JSON so the screen shows the last known data before the requests return;
	 * either list stays null when nothing is cached. zhiDingsClicks is created here because
	 * MyPagerAdapter.init clears it.
	 */
	private void initData(){
		
		preferences = getActivity().getSharedPreferences(Util.PreferencesName.cacheCommunity.name(), Context.MODE_PRIVATE);
		
		String zdStr = preferences.getString(HttpInterface.RequestMethod.communityQuery_communityHeadPictures.toString(), null);
		String userCommunity = preferences.getString(HttpInterface.RequestMethod.communityQuery_findUserCommunity.toString(), null);
		
		if(!TextUtils.isEmpty(zdStr)){
			zhiDings = JSON.parseArray(zdStr,CommunityZhiDing.class);
		}
		if(!TextUtils.isEmpty(userCommunity)){
			communitys = JSON.parseArray(userCommunity,Community.class);
		}
		
		zhiDingsClicks = new ArrayList<CommunityZhiDing>();
		
	}
	
	/**
	 * Fetches the banner items; only a value that is non-empty and not the literal text null
	 * rebuilds the pager, restarts the timer and is cached.
	 */
	private void getZhiDing() {
		//获取置顶数据
		HttpInterface.post(getActivity(), HttpInterface.RequestMethod.communityQuery_communityHeadPictures, null,
				new HttpResponseHandler(getActivity(),HttpInterface.RequestMethod.communityQuery_communityHeadPictures.toString()){
					@Override
					public void onSuccessOk(JSONObject response)throws JSONException {
						String value = response.getString("value");
						if(!TextUtils.isEmpty(value)&&!value.equals("null")){
							zhiDings = JSON.parseArray(response.getString("value"),CommunityZhiDing.class);
							adapter.init(zhiDings);
							// 开始自动轮播（mHandler 每 3 秒翻一页）
							mHandler.removeMessages(1);
							mHandler.sendEmptyMessageDelayed(1, 3000);
							preferences.edit().putString(HttpInterface.RequestMethod.communityQuery_communityHeadPictures.toString(),value).commit();
						}
					}
		});
	}
	/**
	 * Requests up to 200 of the current user's communities, sending the same id as both viewer and
	 * target. A value that is empty or the text null falls through to the error-code check, where
	 * 1008 is shown as not logged in when no token is stored and as an expired account otherwise.
	 */
	private void getData(){
		Map<String,Object> params = new HashMap<String,Object>();
		
		MyApplication app = (MyApplication)getActivity().getApplicationContext();
		params.put("userid", app.mUser.userid);
		params.put("targetUserid", app.mUser.userid);
		params.put("firstResult","0");
		params.put("maxResults","200");
		//获取用户社区信息列表
		HttpInterface.post(getActivity(), HttpInterface.RequestMethod.communityQuery_findUserCommunity, params,
				new HttpResponseHandler(getActivity(),HttpInterface.RequestMethod.communityQuery_findUserCommunity.toString()){
			@Override
			public void onSuccessJSON(JSONObject response)throws JSONException {
				String value = response.getString("value");
				if(!TextUtils.isEmpty(value)&&!value.equals("null")){
					List<Community> array = JSON.parseArray(value,Community.class);
					mAdapter.refresh(array);
					preferences.edit().putString(HttpInterface.RequestMethod.communityQuery_findUserCommunity.toString(),value).commit();
					// The add-community panel is shown only when the server returns an empty list.
					if(array!=null && array.size()>0){
						community_list_add.setVisibility(View.GONE);
					}else{
						community_list_add.setVisibility(View.VISIBLE);
					}
				}else if(1008==response.getInt("errorCode")){
					if(TextUtils.isEmpty(((MyApplication)getActivity().getApplicationContext()).mUser.token)){
						Toast.makeText(getActivity(), "登录后才可以继续哦", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getActivity(), "您的账号已失效，请重新登录", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	/**
	 * Binds views and wires listeners; mViewGroup must be found before MyPagerAdapter is created
	 * because its init fills that container with dots.
	 */
	private void initViews(){
		View view = getView();
		
		search_btn = (Button)view.findViewById(R.id.community_search);
		add_btn = (Button)view.findViewById(R.id.community_add);
		
		community_list_add = (RelativeLayout)view.findViewById(R.id.communit_list_add);
		
		community_list_add.setOnClickListener(new MyListener());
		search_btn.setOnClickListener(new MyListener());
		add_btn.setOnClickListener(new MyListener());
		
		mViewGroup = (LinearLayout)view.findViewById(R.id.img_viewGroup);
		mViewGroup.removeAllViews();
		
		viewPager = (SubViewPager)view.findViewById(R.id.img_viewPager);
		viewPager.setOnPageChangeListener(new MyPagerChangeListener());
		viewPager.setOnSingleTouchListener(new MySingleTouchListener());
		
		viewPager.setCurrentItem(1);
		// With cached banners this builds the padded pages at once; with none, init does nothing
		// and the pager stays empty until getZhiDing answers.
		adapter = new MyPagerAdapter(zhiDings);
		viewPager.setAdapter(adapter);
		
		mListView = (FullListView)view.findViewById(R.id.community_list);
		mAdapter = new CommunityAdapter((BaseActivity)getActivity(),communitys,false);
		
		mListView.setAdapter(mAdapter);
		
		// Requests focus for the pager so it, not the list, holds focus when the view is shown.
		viewPager.setFocusable(true);
		viewPager.setFocusableInTouchMode(true);
		viewPager.requestFocus();
		
		mListView.setOnItemClickListener(new MyItemListener());
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so the add screen is started from the hosting activity; the cast throws for any
		// host that is not MainActivity.
		mActivity = (MainActivity)activity;
	}
	/**
	 * Builds a wrap-around page list: for items A, B, C the pages are C, A, B, C, A, so sliding
	 * past either end lands on a copy that the scroll listener swaps for the real page without
	 * animation.
	 */
	private class MyPagerAdapter extends PagerAdapter{
		private List<CommunityZhiDing> imgs = new ArrayList<CommunityZhiDing>();
		public MyPagerAdapter(List<CommunityZhiDing> images){
			init(images);
		}
		private void init(List<CommunityZhiDing> images) {
		
			// A null or empty list leaves the current pages, dots and click list untouched.
			if(images!=null && !images.isEmpty()){
				zhiDingsClicks.clear();
				imgs.clear();
				pageViews.clear();
				indicators.clear();
				mViewGroup.removeAllViews();
				
				// 经过处理的 viewpager 的数据源  add 第一个和最后一个
				
				imgs.add(images.get(images.size()-1));
				for(int i=0;i<images.size();i++){
					imgs.add(images.get(i));
				}
				imgs.add(images.get(0));
				
				for(int i=0;i<imgs.size();i++){
					CommunityZhiDing imageList = imgs.get(i);
					
					ImageView imageView = new ImageView(getActivity());
					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
					imageView.setLayoutParams(lp);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					
					BaseActivity activity = (BaseActivity)getActivity();
					activity.app.downloadImg(imageList.stickySnapshot, imageView, R.drawable.image_default, true);
					pageViews.add(imageView);
					zhiDingsClicks.add(imageList);
				}
				// Dots are built for the real items only; the first starts selected, matching page
				// 1.
				for(int i=0;i<images.size();i++){
					ImageView imageView = new ImageView(getActivity());
					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					imageView.setLayoutParams(lp);
					imageView.setPadding(10, 0, 10, 0);
					imageView.setImageResource(R.drawable.dian_selector);
					if(i==0){
						imageView.setSelected(true);
					}
					indicators.add(imageView);
					mViewGroup.addView(indicators.get(i));
				}
				
				notifyDataSetChanged();
			}
		}
		@Override
		public int getCount() {
			return pageViews!=null?pageViews.size():0;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged discard and re-create every page, which
			// init relies on after replacing pageViews.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}
	}
	
	/**
	 * Opens the item under the current page: type 1 goes to a community by id, type 2 to a post by
	 * id. The bounds check covers an empty pager, where index 0 has no entry.
	 */
	private class MySingleTouchListener implements SubViewPager.OnSingleTouchListener{
		@Override
		public void onSingleTouch(View v) {
			int i = viewPager.getCurrentItem();
			if(i < 0 || i >= zhiDingsClicks.size()){
				return;
			}
			CommunityZhiDing zhiDing = zhiDingsClicks.get(i);
			Intent intent = new Intent();
			if(zhiDing.type == 1){
				intent.setClass(getActivity(), CommunityDetailActivity.class);
				intent.putExtra("communityId", zhiDing.id);
			}else if(zhiDing.type==2){
				intent.setClass(getActivity(), TieDetailsActivity.class);
				intent.putExtra("tieId", zhiDing.id);
			}
			startActivity(intent);
		}
	}
	
	// 轮播图切换的监听器
	private class MyPagerChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int position) {

		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Wrapping and dot updates only happen with at least two items; for n items the real
			// pages are 1..n.
			if(null != zhiDings && zhiDings.size() > 1){
				
				if(position <1){	// 如果执行到第一个（伪），则跳到倒数第二个（正常第1个）
					// Example with n=3: reaching page 0, the copy of C, jumps to page 3, the real
					// C.
					position = zhiDings.size();
					viewPager.setCurrentItem(position, false);

				}else if(position > zhiDings.size()){	// 如果执行到最后一个(伪)，则跳到第二个（正常的第1个）
					// Waits until the slide onto copy page n+1 has settled at offset 0 before
					// jumping, so that animation finishes; with n=3, page 4 becomes page 1.
					if(positionOffset== 0)
					{
						position = 1;
						viewPager.setCurrentItem(position,false);
					}
				}

				// Dot i is lit for page i+1, e.g. page 2 lights dot 1.
				for(int i=0;i<indicators.size();i++){	// 切换

					if(i == position-1){
						indicators.get(i).setSelected(true);
					}else{
						indicators.get(i).setSelected(false);
					}
				}
			}
		}

		@Override
		public void onPageSelected(int position) {

		}
	}
	
	/**
	 * The add button and the empty-list panel both open CommunityAddActivity through MainActivity
	 * with request code 1, so the result is delivered to the activity rather than this fragment.
	 */
	private class MyListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.community_search:
				startActivity(new Intent(getActivity(), com.solnofen.search.SearchActivity.class));
				break;
			case R.id.community_add:
				Intent intent = new Intent(getActivity(),CommunityAddActivity.class);
				mActivity.startActivityForResult(intent,1);
				break;
			case R.id.communit_list_add:
				Intent intent_add = new Intent(getActivity(),CommunityAddActivity.class);
				mActivity.startActivityForResult(intent_add,1);
			}
		}
	}
	private class MyItemListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Intent intent = new Intent(getActivity(),CommunityDetailActivity.class);
			// id is the row id reported by mAdapter and travels as a long extra.
			intent.putExtra("communityId", id);
			startActivity(intent);		
		}	
	}

	/**
	 * Carousel timer: message 1 advances the pager one page and schedules itself again after 3000
	 * ms while banner data exists. With n=3, totalcount is 4; from page 3 it animates to copy page
	 * 4, and from page 4 it snaps to page 1 without animation.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				if(null != zhiDings){
					int totalcount = zhiDings.size()+1;
					int cItem = viewPager.getCurrentItem();
					int toItem = (cItem + 1 > totalcount) ? 0 : cItem + 1;
					
					if(toItem==0){
						viewPager.setCurrentItem(1,false);
					}else{
						viewPager.setCurrentItem(toItem);
					}
					mHandler.sendEmptyMessageDelayed(1, 3000);
				}
				break;
			}
		}
	};
}
