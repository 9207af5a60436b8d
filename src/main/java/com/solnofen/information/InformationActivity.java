/*
 * Hosts three child activities as pages of a ViewPager: each is started through a
 * LocalActivityManager, and its window's decor view becomes the page. The header tabs and the
 * pages stay in step: tapping a tab sets the current item, and onPageSelected calls changePager to
 * highlight the matching tab. The resume, pause and destroy events are forwarded to the manager so
 * the children follow this activity's lifecycle. onActivityResult is handed to the static result
 * callback, which must be assigned before any result arrives.
 */
package com.solnofen.information;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnofen.BaseActivity;
import com.solnofen.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class InformationActivity extends BaseActivity{

	private MyPagerAdapter madapter;
	private ViewPager mViewPager;
	private TextView recommend, special, subscribe ;
	private LocalActivityManager manager;
	/**
	 * This field is static, so it is shared across instances and is called from onActivityResult
	 * without a null check.
	 */
	public static onParentActivityResult result;
	private TextView title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);
			
		// The false flag lets dispatchResume and dispatchPause reach all three pages, not only the
		// last one started. dispatchCreate must run before any child activity is started so the
		// children get the saved state.
		manager = new LocalActivityManager(this, false);
		manager.dispatchCreate(savedInstanceState);
		initpager();
	}
	
	private void initText(){
		recommend = (TextView) findViewById(R.id.first_recommend);
		subscribe = (TextView) findViewById(R.id.first_subscribe);
		special = (TextView) findViewById(R.id.first_special);
		MyListener listener = new MyListener();
		findViewById(R.id.back).setOnClickListener(listener);
		recommend.setOnClickListener(listener);
		subscribe.setOnClickListener(listener);
		special.setOnClickListener(listener);
	}
	
	private void initpager() {
		mViewPager = (ViewPager) findViewById(R.id.first_viewpager);
		// initText must run before changePager(0), because changePager dereferences the three tab
		// views it assigns.
		initText();
		ArrayList<View> views = new ArrayList<View>() ;
		Intent intent = new Intent(this, RecommendActivity.class);
		// The page order is fixed here as 0 for recommend, 1 for subscribe and 2 for special, and
		// it must match the positions used in MyListener and changePager.
		views.add(getView("A",intent));
		Intent intent2 = new Intent(this, SubscribeActivity.class);
		views.add(getView("B",intent2));
		Intent intent3 = new Intent(this, SpecialActivity.class);
		views.add(getView("C",intent3));
		madapter = new MyPagerAdapter(views);
		mViewPager.setAdapter(madapter);
		mViewPager.setOnPageChangeListener(new MyPagerChangeListener());
		// Calling changePager(0) directly marks the first tab without depending on a page-change
		// callback for an item that is already current.
		mViewPager.setCurrentItem(0);
		changePager(0);
	}

	// embeds the child activity's window as a page
	private View getView(String id, Intent intent) {
		// startActivity returns the child's Window, and its decor view is the root view used as
		// the page.
		return manager.startActivity(id, intent).getDecorView();
	}
	
	private class MyPagerAdapter extends PagerAdapter
	{
		List<View> list = new ArrayList<View>();

		public MyPagerAdapter(ArrayList<View> list)
		{
			this.list = list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// The view is only detached from the container; it stays in the list, so
			// instantiateItem adds the same view again later.
			container.removeView(list.get(position));
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity comparison is enough to
			// match a view to its page.
			return view==object;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(list.get(position));
			return list.get(position);
		}

	}
	
	private class MyPagerChangeListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			// This keeps the tab highlight in step with swipes as well as with tab taps.
			changePager(position);
		}

	}
	
	private class MyListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.first_recommend:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.first_subscribe:
				mViewPager.setCurrentItem(1);
				break;
			case R.id.first_special:
				mViewPager.setCurrentItem(2);
				break;
			}
		}
		
	}
	
	private void changePager(int pos)
	{
		// All three tabs are cleared first, so a position outside 0..2 leaves no tab selected.
		recommend.setSelected(false);
		subscribe.setSelected(false);
		special.setSelected(false);
		
		if (pos == 0)
		{
			recommend.setSelected(true);
			subscribe.setSelected(false);
			special.setSelected(false);
		} else	if (pos == 1)
		{
			recommend.setSelected(false);
			subscribe.setSelected(true);
			special.setSelected(false);
		} else if(pos == 2)
		{
			recommend.setSelected(false);
			subscribe.setSelected(false);
			special.setSelected(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		result.onResult(requestCode, resultCode, data);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		manager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing tells the manager whether the children are finishing along with this
		// activity.
		manager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 子界面随资讯中心结束（RecommendActivity 在 onDestroy 里停掉轮播）
		manager.dispatchDestroy(isFinishing());
	}

	public interface onParentActivityResult{
		public void onResult(int requestCode,int resultCode, Intent data);
	}

	private long firstTime=0;


		
}
