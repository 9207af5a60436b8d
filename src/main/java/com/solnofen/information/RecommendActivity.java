/*
 * Shows the recommended-news screen: an auto-scrolling image carousel, a "today" list and one
 * daily item. All three are filled by setData from a single JSON response. onCreate first renders
 * the response cached in the cacheInformation preferences, then posts the network request; on
 * success it renders again and overwrites that cache. The pager adapter, page listener, touch
 * listener and Handler share pageViews, ids, indicators and images. refresh lays pages out as
 * last, 0..n-1, first, so page 1 is the first real image and the two end clones can be swapped for
 * real pages without animation.
 */
package com.solnofen.information;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.ImageList;
import com.solnofen.entity.Information;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.FirstDialog;
import com.solnofen.view.FullListView;
import com.solnofen.view.SubViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯推荐界面
 */
public class RecommendActivity extends BaseActivity {
	
	private LinearLayout mViewGroup; // 小圆点布局
	private SubViewPager viewPager;
	private MyPagerAdapter pagerAdapter;
	/**
	 * Read by getCount and instantiateItem, so the pager's page positions are indexes into this
	 * list.
	 */
	private ArrayList<View> pageViews = new ArrayList<View>(); // 所有要展示的图片View的集合
	private ArrayList<ImageView> indicators = new ArrayList<ImageView>(); // 圆点集合
	
	private TextView everyday_message,everyday_more,everyday_article_title;
	private ImageView everyday_img;
	private FullListView mTodayList;
	private TextView  today_more; 
	private TodayAdapter adapter;
	private SharedPreferences preferences;
	
	private List<ImageList> images;
	private List<Information> list;
	/**
	 * Article id for each carousel page, filled in the same order as pageViews, so a page position
	 * looks up its id directly.
	 */
	private List<Integer> ids;
	/**
	 * -100 marks that no daily item has been parsed yet; clicks on the daily area then show a
	 * toast instead of opening an article.
	 */
	private int everydayId = -100;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		// Message 1 advances the carousel one page and reposts itself after 3000 ms, forming a
		// timer chain that onResume restarts and onPause and onDestroy cancel.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(images!=null){
					// totalcount is the last page index: n images give n+2 pages, indices 0..n+1.
					// For n=3, from page 4 the next index 5 exceeds 4, so toItem becomes 0 and the
					// pager jumps straight to page 1, the first real image, instead of showing the
					// leading clone.
					int totalcount = images.size()+1;
					int cItem = viewPager.getCurrentItem();
					int toItem = cItem + 1 > totalcount ? 0 : cItem + 1;
					if (toItem == 0) {
						viewPager.setCurrentItem(1, false);
					} else {
						viewPager.setCurrentItem(toItem);
					}
					sendEmptyMessageDelayed(1, 3000);
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		// initData must run first, because initView reads preferences, list and images, which
		// initData creates.
		initData();
		initView();
		
		getData();
		// The first-run flag lives in the config preferences, separate from the cacheInformation
		// preferences held in the field of the same name.
		SharedPreferences preferences = this.getSharedPreferences(Util.PreferencesName.config.name(), MODE_PRIVATE);
		boolean shownBefore = preferences.getBoolean(Util.PreferencesConstant.config_recommendFirst.getKey(), false);
		if(!shownBefore){
			new FirstDialog(this).show();
			preferences.edit().putBoolean(Util.PreferencesConstant.config_recommendFirst.getKey(),true).commit();
		}

		mHandler.sendEmptyMessageDelayed(1, 3000);
	}

	private void initView() {
		initImagePager();

		everyday_message = (TextView) findViewById(R.id.everyday_message);
		everyday_more = (TextView) findViewById(R.id.everyday_more);
		everyday_img = (ImageView) findViewById(R.id.everyday_img);
		everyday_article_title = (TextView) findViewById(R.id.everyday_article_title);
		
		everyday_message.setOnClickListener(new MyTodayClick());
		everyday_img.setOnClickListener(new MyTodayClick());
		everyday_more.setOnClickListener(new MyTodayClick());
		
		today_more = (TextView) findViewById(R.id.today_more);
		mTodayList = (FullListView) findViewById(R.id.today_list);
		// The adapter starts with the empty list; setData later passes each newly parsed list to
		// it through refresh.
		adapter = new TodayAdapter(this,list);
		mTodayList.setAdapter(adapter);
		today_more.setOnClickListener(new MyTodayClick());
		
		mTodayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent intent = new Intent(RecommendActivity.this,
						ArticleActivity.class);
				Util.e("listview中的id:"+arg3);
				// Passes the row id that TodayAdapter reports, narrowed to int, as the article id.
				intent.putExtra("recommendId", (int)arg3);
				startActivity(intent);
			}
		});
		
		// Renders the last cached response before any network reply arrives; an empty string
		// leaves the screen unchanged.
		String data = preferences.getString("data", "");
		setData(data);
	}
	
	private void initData() {
		images = new ArrayList<ImageList>();
		ids = new ArrayList<Integer>();
		list = new ArrayList<Information>();
		preferences = getSharedPreferences(Util.PreferencesName.cacheInformation.name(),MODE_PRIVATE); 
		
	}

	private void getData() {
		showPro();
		HttpInterface.post(RecommendActivity.this,HttpInterface.RequestMethod.newsQuery_recommendPage,null,new HttpResponseHandler(this,HttpInterface.RequestMethod.newsQuery_recommendPage.toString()){
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				String entity = response.toString();
				// Renders the response, then stores the raw text under "data" so the next launch
				// starts from it.
				setData(entity);
				preferences.edit().putString("data", entity).commit();
			}
			
			@Override
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});
	}
	
	private void setData(String response) {
		if(!TextUtils.isEmpty(response)){
			//返回所有子json数据
			try {
				JSONObject jsonobject = new JSONObject(response);
				// Reads value.top, value.todayRecommend and value.everydayNews. A missing key or
				// an empty everydayNews array throws JSONException, which is only logged. Because
				// the pager and list are refreshed first, they keep their new content even when
				// the daily part fails.
				JSONObject jsonValue = jsonobject.getJSONObject("value");
				//广告图片
				images = JSON.parseArray(jsonValue.getString("top"), ImageList.class);
				pagerAdapter.refresh(images);
				//今日推荐
				list = JSON.parseArray(jsonValue.getString("todayRecommend"), Information.class);
				adapter.refresh(list);
				//每日推荐
				Information information = JSON.parseObject(jsonValue.getJSONArray("everydayNews").get(0).toString(), Information.class);
				everyday_message.setText(information.getBriefcontent());
				everydayId = information.getId();
				everyday_article_title.setText(information.getTitle());
				app.downloadImg(information.image, everyday_img, R.drawable.image_default, true);
			}catch (JSONException e) {
				Util.printStackTrace(e);
			}
		}
	}

	private void initImagePager() {
		mViewGroup = (LinearLayout) findViewById(R.id.img_viewGroup);
		mViewGroup.removeAllViews();
		viewPager = (SubViewPager) findViewById(R.id.img_viewPager);
		// images is still empty at this point, so the adapter starts with no pages and gets its
		// content through refresh.
		pagerAdapter = new MyPagerAdapter(images);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new MyPagerChangeListener());
		viewPager.setOnSingleTouchListener(new MySingleTouchListener());
	}

	/**
	 * ViewPager适配器
	 */
	private class MyPagerAdapter extends PagerAdapter {
		private List<ImageList> imgs = new ArrayList<ImageList>();
		public MyPagerAdapter(List<ImageList> images) {
			if(images.size() != 0){
				imgs.add(images.get(images.size()-1));
				imgs.add(images.get(images.size()-1));
				for (int i = 0; i < images.size(); i++) {
					imgs.add(images.get(i));
				}
				imgs.add(images.get(0));
			}
			for(int i=0;i<imgs.size();i++){
				ImageList imageList = imgs.get(i);
				ImageView imageView = new ImageView(RecommendActivity.this);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(lp);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				//设置id
				ids.add(imageList.id);
				
				pageViews.add(imageView);
				app.downloadImg(imageList.image, imageView, R.drawable.image_default, true);
			}
			// One dot per real image, with the first one selected; dot i is added at index i of
			// the dot layout.
			indicators.clear();
			for (int i = 0; i < images.size(); i++) {
				ImageView indicateView = new ImageView(RecommendActivity.this);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				indicateView.setLayoutParams(lp);
				indicateView.setPadding(10, 0, 10, 0);
				indicateView.setImageResource(R.drawable.dian_selector);

				if(i==0)
					indicateView.setSelected(true);
				indicators.add(indicateView);
				mViewGroup.addView(indicators.get(i));
			}
		}
		
		/**
		 * Rebuilds everything from scratch: it clears the dot layout and the shared pageViews, ids
		 * and indicators, then refills them in page order. For images A, B, C the pages are C, A,
		 * B, C, A. An empty list leaves zero pages and no dots.
		 */
		public void refresh(List<ImageList> images) {
			mViewGroup.removeAllViews();
			imgs.clear();
			if(images.size() != 0){
				imgs.add(images.get(images.size()-1));
				for (int i = 0; i < images.size(); i++) {
					imgs.add(images.get(i));
				}
				imgs.add(images.get(0));
			}
			pageViews.clear();
			indicators.clear();
			ids.clear();
			for(int i=0;i<imgs.size();i++){
				ImageList imageList = imgs.get(i);
				ImageView imageView = new ImageView(RecommendActivity.this);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(lp);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

				app.downloadImg(imageList.image, imageView, R.drawable.image_default, true);
				ids.add(imageList.id);
				pageViews.add(imageView);
			}
			indicators.clear();
			for (int i = 0; i < images.size(); i++) {
				ImageView indicateView = new ImageView(RecommendActivity.this);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				indicateView.setLayoutParams(lp);
				indicateView.setPadding(10, 0, 10, 0);
				indicateView.setImageResource(R.drawable.dian_selector);

				if(i==0)
					indicateView.setSelected(true);
				indicators.add(indicateView);

				mViewGroup.addView(indicators.get(i));
			}
			notifyDataSetChanged();
			// Starts past page 0 so there is a page to the left to wrap from (pages: last, 0..n-1, first).
			viewPager.setCurrentItem(1, false);
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are rebuilt on refresh, so every old page view must be dropped.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

	}

	private class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Wrap-around runs only with two or more images. Reaching page 0, the clone of the
			// last image, jumps to page n, the real last image. Reaching page n+1, the clone of
			// the first image, jumps to page 1 once the scroll offset settles at 0.
			if(images.size()>1){
				if (arg0 < 1) {
					arg0 = images.size();
					viewPager.setCurrentItem(arg0, false);
				} else if (arg0 > images.size()) {
					if (arg1 == 0) {
						arg0 = 1;
						viewPager.setCurrentItem(arg0, false);
					}
				}
				// Dot i marks page i+1, and after a jump arg0 already holds the real page. For n=3
				// on page 2, dot 1 is selected.
				for (int i = 0; i < indicators.size(); i++) {
					if (i == (arg0 - 1)) {
						indicators.get(i).setSelected(true);
					} else {
						indicators.get(i).setSelected(false);
					}

				}
			}
		}

		@Override
		public void onPageSelected(int arg0) {
		}
	}

	private class MySingleTouchListener implements SubViewPager.OnSingleTouchListener {

		@Override
		public void onSingleTouch(View v) {
			// The page position indexes ids directly; the bound check returns early when the pager
			// has no pages.
			int i = viewPager.getCurrentItem();
			if (i >= ids.size())
				return;
			Intent intent = new Intent(RecommendActivity.this,
					ArticleActivity.class);
			intent.putExtra("recommendId", ids.get(i));
			startActivity(intent);
		}
	}


	private class MyTodayClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Both "more" links open InformationListActivity and differ only in the category extra
			// they pass (2 here, 1 below).
			case R.id.everyday_more:
				Intent intent4 = new Intent(RecommendActivity.this,
						InformationListActivity.class);
				intent4.putExtra("category", 2);
				startActivity(intent4);
				break;
			case R.id.everyday_img:
			case R.id.everyday_message://每日一句
				if(everydayId==-100)
					Toast.makeText(RecommendActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				else{
					Intent intent0 = new Intent(RecommendActivity.this,
							ArticleActivity.class);
					intent0.putExtra("recommendId", everydayId);
					startActivity(intent0);
				}
				
				break;
			case R.id.today_more://点击更多
				Intent intent5 = new Intent(RecommendActivity.this,
						InformationListActivity.class);
				intent5.putExtra("category", 1);
				startActivity(intent5);
				break;

			default:
				break;
			}
			
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Removing before reposting keeps a single timer chain, because onCreate has already
		// posted one before the first onResume.
		mHandler.removeMessages(1);
		mHandler.sendEmptyMessageDelayed(1, 3000);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops auto-scrolling while the screen is hidden; onResume starts it again.
		mHandler.removeMessages(1);
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(1);
	}
}
