/*
 * Shows a list of six test categories, each row with a read-only seek bar for its score, and swaps
 * in one of six fragments when a row or its button is tapped. Saved records for the current time
 * are loaded from DaoHealthTest into per-category lists that a fragment such as LaFragment reads
 * when it builds its views. The same load also fills six category scores and a total. Leaving an
 * open fragment pulls its score, clamps it, recomputes a weighted total and refreshes the progress
 * ring and message. On destroy, if any opened fragment scored above zero, all answers and scores
 * are written back and AppraisalService is started.
 */
package com.solnofen.healthtest;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solnofen.AppraisalService;
import com.solnofen.BaseActivity;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.db.DaoHealthTest;
import com.solnofen.login.LoginActivity;
import com.solnofen.util.Util;
import com.solnofen.view.DialogConfirm;
import com.solnofen.view.FullListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 健康测评主页面
 */
public class HealthTestActivity extends BaseActivity {

	private FrameLayout frameLayout;	//	显示fragment的容器
	private FragmentManager manager;
	/**
	 * Indexed the same way as the list rows, grades and the adapter arrays: row i opens
	 * fragments[i] and its score lands in grades[i]. Each instance lives as long as the activity,
	 * so its answers survive hide and show.
	 */
	private BaseFragment[] fragments = new BaseFragment[] {
			new ChiFragment(), new HeFragment(), new LaFragment(),
			new DongFragment(), new ShuiFragment(), new YangFragment() };

	private Animation animationLeft,animationRight;	//	动画的初始化添加
	private TextView mTestResult;		//	检测结果
	private TextView mBackHome;			//	返回首页
	private RelativeLayout mTitleLayout;
	private BaseFragment fragmentNow;	// 当前页面显示的fragment(frament的特征是hide、show、add)
	private DaoHealthTest dao;			//	查记录
	/**
	 * -1 means the list is showing with no fragment open; switchFragment, onDestroy and the
	 * adapter's highlight all test it.
	 */
	private int position = -1;			//	当前显示fragment的索引
	/**
	 * Entries written by changeGrade are within 0..100; values loaded from the database are stored
	 * as parsed, without clamping.
	 */
	private int[] grades = { 0, 0, 0, 0, 0, 0 };	// 此人测评数据的成绩
	private MyAdapter adapter;			//	列表适配器
	private MyProgress mProgress;
	private BroadcastReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_test);
		// A missing token does not block the page: the dialog only offers a login, and initView
		// and initData still run.
		String token = ((MyApplication) getApplicationContext()).mUser.token;
		if(TextUtils.isEmpty(token)){
			DialogConfirm dialog = new DialogConfirm(this, new DialogConfirm.onConfirmClick() {
				
				@Override
				public void onClick(String text) {
					startActivity(new Intent(HealthTestActivity.this, LoginActivity.class));
				}
			}, "登录之后可以保存之前测评记录，换手机记录也不丢失，现在登录么？");
			dialog.show();
		}
		// initView runs first so mTestResult and the adapter exist before setTestData writes the
		// result text and the receiver refreshes the rows.
		initView();
		initData();

	}
	/**
	 * 初始化数据库、动画和进度条，并读取测评数据
	 */
	private void initData() {
		// Must exist before setTestData runs below.
		dao = new DaoHealthTest(this);
		manager = getSupportFragmentManager();
		
		//	动画
		animationLeft = AnimationUtils.loadAnimation(this, R.anim.toleft);
		animationRight = AnimationUtils.loadAnimation(this, R.anim.toright);
		
		//	progressbar  和对应的文字颜色 初始化
		mProgress = (MyProgress) findViewById(R.id.health_test_progress);
		// The ring uses the same 0..100 scale as the weighted total from changeGrade.
		mProgress.setMax(100);
		mProgress.setProgress(0);
		mProgress.setTextSize(40f);
		mProgress.setTextColor(getResources().getColor(R.color.pink_ff598e));
		//	从数据库中读取数据
		setTestData();
		//	接收广播
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Rebuilds the lists and scores from the database and redraws the rows. LaFragment
				// reads listLa only in its initView, so once created it does not pick up reloaded
				// answers.
				if("get_test_data_finish".equals(intent.getAction())){
					//	接收到广播，查询数据
					setTestData();
					adapter.notifyDataSetChanged();
				}
			}
		};
		// Paired with the unregisterReceiver call at the start of onDestroy.
		registerReceiver(receiver, new IntentFilter("get_test_data_finish"));
	}
	
	private void setTestData() {
		List<HealthTest> list = dao.getByTime(System.currentTimeMillis());
		// A null result leaves the lists, scores and ring as they were.
		if (list != null) {
			for (HealthTest h : list) {
				Util.e("数据库中："+h.toString());
			}
			// Fresh lists on each call, so a repeat load from the receiver does not append
			// duplicates.
			listChi = new ArrayList<HealthTest>();
			listHe = new ArrayList<HealthTest>();
			listLa = new ArrayList<HealthTest>();
			listDong = new ArrayList<HealthTest>();
			listShui = new ArrayList<HealthTest>();
			listYang = new ArrayList<HealthTest>();
			for (HealthTest healthTest : list) {
				// Records are routed by fixed id ranges: 1-7 and 49-51 go to listChi, and 8-16,
				// 17-21, 22-33, 34-38 and 39-48 go to the next five lists. Ids 52-57 carry the six
				// category scores and 58 the total; other ids are ignored. For example, id 19 goes
				// to listLa and id 54 fills grades[2].
				if (healthTest.id >= 1 && healthTest.id <= 7)
					listChi.add(healthTest);
				else if (healthTest.id >= 8 && healthTest.id <= 16)
					listHe.add(healthTest);
				else if (healthTest.id >= 17 && healthTest.id <= 21)
					listLa.add(healthTest);
				else if (healthTest.id >= 22 && healthTest.id <= 33)
					listDong.add(healthTest);
				else if (healthTest.id >= 34 && healthTest.id <= 38)
					listShui.add(healthTest);
				else if (healthTest.id >= 39 && healthTest.id <= 48)
					listYang.add(healthTest);
				else if (healthTest.id >= 49 && healthTest.id <= 51)// 也归入气部
					listChi.add(healthTest);
				else if (healthTest.id >= 52 && healthTest.id <= 57) {// 读取分数
					String count = healthTest.getCount();
					try {
						// Id 52 maps to grades[0] and id 57 to grades[5]. A count that does not
						// parse is logged, and that score keeps its old value.
						grades[healthTest.id - 52] = Integer.parseInt(count);
					} catch (Exception e) {
						Util.printStackTrace(e);
					}
				} else if (healthTest.id == 58) {// 读取总分
					String count = healthTest.getCount();
					try {
						int grade = Integer.parseInt(count);
						mProgress.setProgress(grade);
						setGradeAlert(grade);
					} catch (Exception e) {
						Util.printStackTrace(e);
					}
				}
			}
		}
	}
	
	//	列表对应的六种类型的数据
	List<HealthTest> listChi ;
	List<HealthTest> listHe;
	List<HealthTest> listLa;
	List<HealthTest> listDong;
	List<HealthTest> listShui;
	List<HealthTest> listYang;
	
	
	/**
	 * 页面控件的初始化
	 */
	private void initView() {
		mTestResult = (TextView) findViewById(R.id.health_test_result);
		frameLayout = (FrameLayout) findViewById(R.id.health_test_fragment);
		FullListView mList = (FullListView) findViewById(R.id.health_test_list);
		adapter = new MyAdapter();
		mList.setAdapter(adapter);
		mTitleLayout = (RelativeLayout) findViewById(R.id.test_title_layout);
		mBackHome = (TextView) findViewById(R.id.health_test_backhome);
		
		//	页面关闭的辅助按钮
		MyListener listener = new MyListener();
		findViewById(R.id.health_test_back).setOnClickListener(listener);
		mBackHome.setOnClickListener(listener);
		
		//	条目点击事件 
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switchFragment(position);
			}
		});
	}
	
	/**
	 * 
	 * 切换fragment	position对应列表的项目
	 * views  适配器的更新
	 */
	private void switchFragment(int position) {
		adapter.notifyDataSetChanged();
		BaseFragment fragment = fragments[position];
		FragmentTransaction transaction = manager.beginTransaction();
		// A fragment is added to the container only the first time it is picked; after that it is
		// only hidden or shown, which keeps its views and answers.
		if (!fragment.isAdded()) {
			transaction.add(R.id.health_test_fragment, fragment);
		}
		if (fragmentNow != null) {
			transaction.hide(fragmentNow);
		}
		//	隐藏之前的fragment，显示选中的fragment
		transaction.show(fragment).commit();
		//	之前  frame 布局中的内容是隐藏的
		frameLayout.setVisibility(View.VISIBLE);
		frameLayout.startAnimation(animationRight);
		
		//	已在问题页面时先保存当前成绩
		if (this.position != -1) {// 在问题页面切换隐藏
			// Moving from one open fragment to another stores the outgoing fragment's score under
			// the old position. Coming from the list there is no outgoing score, so only the title
			// bar and back-home button are toggled.
			changeGrade();
		} else {
			mBackHome.setVisibility(View.VISIBLE);
			mTitleLayout.setVisibility(View.INVISIBLE);
		}
		// Set after changeGrade, which must still see the old position and fragmentNow.
		this.position = position;
		this.fragmentNow = fragment;
	}
	/**
	 * 读取当前fragment的成绩，更新列表、总分进度和结果提示
	 */
	private void changeGrade() {
		// Assumes position and fragmentNow name the same open fragment; switchFragment and
		// onDestroy call it only when position is not -1.
		int grade = fragmentNow.getGrade();
		// Fragment scores can fall outside 0..100. For example, LaFragment returns -90 with no
		// taps and bianxie checked, which becomes 0 here.
		if(grade<0)grade =0;
		if(grade>100)grade =100;
		grades[this.position] = grade;
		adapter.notifyDataSetChanged();
		// The weights sum to 1.0, so the total stays within 0..100, and the cast truncates. For
		// grades {50,0,100,0,0,0}: 10 + 15 = 25, which shows the 0-30 message.
		int total=(int)(grades[0]*0.2+grades[1]*0.2+grades[2]*0.15+
				grades[3]*0.2+grades[4]*0.2+grades[5]*0.05);
		mProgress.setProgress(total);
		setGradeAlert(total);
	}

	
	/**
	 * 根据成绩，显示结果
	 * @param grade 成绩
	 */
	private void setGradeAlert(int grade) {
		// Bands are upper-inclusive: 30 gets the second message and 31 the third. A value outside
		// 0..100 leaves the previous text in place.
		if(grade ==0)
			mTestResult.setText("快来拨动你的健康值！");
		else if(grade>0 && grade<=30)
			mTestResult.setText("不要放弃，慢慢来！");
		else if(grade>30 && grade<=40)
			mTestResult.setText("加把劲，我挺你！");
		else if(grade>40 && grade<=50)
			mTestResult.setText("加油，baby！");
		else if(grade>50 && grade<=60)
			mTestResult.setText("亲爱的，加油！");
		else if(grade>60 && grade<=70)
			mTestResult.setText("再接再厉！ ");
		else if(grade>70 && grade<=80)
			mTestResult.setText("加油，还差一点点！");
		else if(grade>80 && grade<=90)
			mTestResult.setText("您的身体棒棒哒！");
		else if(grade>90 && grade<=95)
			mTestResult.setText("哇，简直棒呆！");
		else if(grade>95 && grade<=100)
			mTestResult.setText("健康女神诞生");
	}
	/**
	 * 将问题数据存入数据库
	 */
	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onDestroy() {
		unregisterReceiver(receiver);
		// Collects the open fragment's score so the save includes it.
		if (position != -1) {// 问题页面仍打开时先读取其成绩
			changeGrade();
		}
		boolean isTest = false;//是否测试过
		// Saves only if some fragment that was added has a nonzero score; opening categories
		// without scoring writes nothing.
		for (int i = 0; i < fragments.length; i++) {//检查是否有测试过的项目
			if (fragments[i].isAdded() && grades[i] != 0) {
				isTest = true;
				break;
			}
		}
		if (isTest) {
			List<HealthTest> list = new ArrayList<HealthTest>();
			// When todaySave() is true, each fragment's getData(true) result is merged, and null
			// results are skipped. LaFragment returns null when it was never added, so its stored
			// rows stay untouched. Otherwise every fragment's getData(false) rows are inserted as
			// a full set.
			if (dao.todaySave()) {// 判断今天是否保存过，如今天保存过则修改
				for (BaseFragment fragment : fragments) {
					List<HealthTest> data = fragment.getData(true);
					if (data != null)
						list.addAll(data);
				}
				for (int i = 0; i < grades.length; i++) {
					// Scores go back under ids 52-57, the same ids setTestData reads them from,
					// and the ring's value under id 58.
					list.add(new HealthTest(i + 52, false, grades[i]));
				}
				list.add(new HealthTest(58, false, mProgress.getProgress()));
				dao.updateSome(list);
			} else {
				for (BaseFragment fragment : fragments) {
					list.addAll(fragment.getData(false));
				}
				for (int i = 0; i < grades.length; i++) {
					list.add(new HealthTest(i + 52, false, grades[i]));
				}
				list.add(new HealthTest(58, false, mProgress.getProgress()));
				dao.insertSome(list);
			}
			SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd");
			String date = smf.format(new Date());
			SharedPreferences preferences = getSharedPreferences(Util.PreferencesName.healthAppraisal.name(), MODE_PRIVATE);
			// Writes false for today's date key only if absent, so an existing value for today is
			// kept.
			if(!preferences.contains(date))	preferences.edit().putBoolean(date, false).commit();
			//	启动测评服务
			Intent intent = new Intent(this, AppraisalService.class);
			intent.putExtra("isGet", 0);
			startService(intent);
			
			for (HealthTest healthTest : list) {
				Util.e(healthTest.toString());
			}
		}
		super.onDestroy();
	}
	//	页面自带的监听事件，返回
	private class MyListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Back finishes the page, and onDestroy then saves. Back-home hides the container,
			// restores the title bar, stores the open score, and then returns to list mode.
			int id = v.getId();
			if(id == R.id.health_test_back){
				finish();
			}else if(id == R.id.health_test_backhome){
				Util.e("activity --- 点击空白返回");
				frameLayout.startAnimation(animationLeft);
				frameLayout.setVisibility(View.GONE);
				mBackHome.setVisibility(View.GONE);
				mTitleLayout.setVisibility(View.VISIBLE);
				// Must run before position is reset, because it writes grades[position].
				changeGrade();
				position = -1;		//	页面主界面的标记
			}
		}
		
	}
	/**
	 * 适配器 
	 * background的原始背景颜色定义
	 * seekbar  的背景显示circle 颜色
	 * seekbar 上的thumb 图标背景颜色
	 */
	private class MyAdapter extends BaseAdapter{
		
		/**
		 * These four arrays share the index of fragments and grades. getCount uses buttonBgs'
		 * length, so all four need six entries.
		 */
		private int[] buttonBgs = new int[]{
				R.drawable.test_chi_bg, R.drawable.test_he_bg, R.drawable.test_la_bg,
				R.drawable.test_dong_bg, R.drawable.test_shui_bg, R.drawable.test_yang_bg,
		};
		
		private int[] barBgs = new int[]{
				R.drawable.seekbar_chi, R.drawable.seekbar_he, R.drawable.seekbar_la,
				R.drawable.seekbar_dong, R.drawable.seekbar_shui, R.drawable.seekbar_du,
		};
		
		private int[] barThumbs = new int[]{
				R.drawable.thumb_chi, R.drawable.thumb_he, R.drawable.thumb_la,
				R.drawable.thumb_dong, R.drawable.thumb_shui, R.drawable.thumb_yang,
		};
		
		private String[] listBgs = new String[]{
				"#fff6f9", "#e3f3ff", "#fefaf2", "#ecf1ed", "#e9fafd", "#fff8f8"
		};
		
		private LayoutInflater inflater = LayoutInflater.from(HealthTestActivity.this);
		private Resources resources = getResources();
		
		@Override
		public int getCount() {
			return buttonBgs.length;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse their ViewHolder from the tag instead of inflating again.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_health_test, parent, false);
				holder.mBtn = (Button) convertView.findViewById(R.id.item_test_btn);
				holder.mDetails = (Button) convertView.findViewById(R.id.item_test_details);
				holder.mBar = (SeekBar) convertView.findViewById(R.id.item_test_bar);
				// Max of 100 matches the clamp applied in changeGrade.
				holder.mBar.setMax(100);
				holder.mLayout = (LinearLayout) convertView.findViewById(R.id.item_test_layout);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			//	按钮显示
			holder.mBtn.setBackgroundResource(buttonBgs[position]);
			// Listeners are set on every bind, not only on creation, because a recycled view may
			// now show a different row; each bind captures its own position.
			holder.mBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switchFragment(position);
				}
			});
			//	详情页面
			holder.mDetails.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HealthTestActivity.this,
							TestDetailsActivity.class);
					// Passes the row index (0-5), not a record id.
					intent.putExtra("testId", position);
					startActivity(intent);
				}
			});
			//	初始化seekbar，仅作显示
			holder.mBar.setProgressDrawable(resources.getDrawable(barBgs[position]));
			holder.mBar.setThumb(resources.getDrawable(barThumbs[position]));
			holder.mBar.setProgress(grades[position]);
			// Disabled so the bar only displays grades[position] and cannot be dragged.
			holder.mBar.setEnabled(false);
			
			//	当前选中项高亮背景
			if (position == HealthTestActivity.this.position) {
				holder.mLayout.setBackgroundColor(Color.parseColor(listBgs[position]));
			} else {
				holder.mLayout.setBackgroundColor(Color.WHITE);
			}
			return convertView;
		}
		
		private class ViewHolder{
			private Button mBtn;
			private Button mDetails;
			private SeekBar mBar;
			private LinearLayout mLayout;
		}
		
	}
	
	
	
}
