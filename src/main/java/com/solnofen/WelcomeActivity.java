/*
 * Runs the startup screen: onCreate registers for push, installs a launcher shortcut once, starts
 * AppraisalService, then holds the splash for at least 1800 ms before posting to a main-thread
 * Handler. Message 1, sent when the publicData first-start flag is still true, hides the splash
 * and shows four swipeable guide pages. Message 2 opens MainActivity and forwards push extras.
 * Tapping the last guide page sends message 2 and clears the flag, so later launches skip the
 * guide. initHander must run before startMain, which may post to the handler at once.
 */
package com.solnofen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.baidu.android.pushservice.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.solnofen.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity {
	/**
	 * Created in onCreate on the main thread, so messages posted from the Timer thread are handled
	 * on the UI thread.
	 */
	private Handler handler;
	private ViewPager view_pager;
	private List<View> views = new ArrayList<View>();
	private long startTime;
	/**
	 * publicData preferences, assigned by startMain and reused by the last guide page's click
	 * listener; null until startMain runs.
	 */
	private SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		startTime = System.currentTimeMillis();

		// Must precede startMain, which may send to handler immediately when the elapsed time
		// already exceeds the splash minimum.
		initHander();
		PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
		Util.e("yih", "建立推送渠道");
		initshortcut();
		startMain();
	}

	/**
	 * Inflates the four guide layouts and shows them in the pager; it is called only from message
	 * 1, which startMain sends at most once, so views is not refilled.
	 */
	private void initGuidePages() {
		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout view_1 = (RelativeLayout) inflater.inflate(R.layout.welcome_view_1, null);
		RelativeLayout view_2 = (RelativeLayout) inflater.inflate(R.layout.welcome_view_2, null);
		RelativeLayout view_3 = (RelativeLayout) inflater.inflate(R.layout.welcome_view_3, null);
		RelativeLayout view_4 = (RelativeLayout) inflater.inflate(R.layout.welcome_view_4, null);

		views.add(view_1);
		views.add(view_2);
		views.add(view_3);
		views.add(view_4);

		// Only the last page ends the guide: it opens the main screen and records that the guide
		// has been seen.
		view_4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(2);
				preferences.edit().putBoolean(Util.PreferencesConstant.first_start.getKey(), false)
						.commit();
			}
		});
		view_pager = (ViewPager) findViewById(R.id.wel_view_pager);
		MyAdapter adapter = new MyAdapter(views);
		view_pager.setAdapter(adapter);
		view_pager.setVisibility(View.VISIBLE);
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				default:
					return;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void initHander() {
		// what 2 launches MainActivity and closes this screen, what 1 switches from splash to
		// guide pages, and other values are ignored.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					// 判断分步推送
					Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
					Intent it = getIntent();
					if (it != null) {
						// pushid defaults to -1 on a normal launch, so no case below matches and
						// only -1 is forwarded.
						int pushId = it.getIntExtra("pushid", -1);
						intent.putExtra("pushid", pushId);
						if (pushId == 2) {
							// Reads the user from MyApplication, so mUser must already be set when
							// a type 2 push arrives.
							intent.putExtra("userid", ((MyApplication) getApplicationContext()).mUser.userid);
							intent.putExtra("typeCode", "1");
						} else if (pushId == 14) {
							// 无需额外参数
						} else if (pushId == 15) {
							//指定帖子推送
							long id = it.getIntExtra("id", -100);
							// The "id" extra defaults to -100 when absent and is forwarded as
							// tieId; type 16 forwards the same extra as recommendId.
							intent.putExtra("tieId", id);
						} else if (pushId == 16) {
							//推荐推送
							int recommendId = it.getIntExtra("id", -100);
							intent.putExtra("recommendId", recommendId);
						}
					}
					startActivity(intent);
					WelcomeActivity.this.finish();
					WelcomeActivity.this.overridePendingTransition(android.R.anim.fade_in,
							R.anim.anim_hide_center_1000);
				} else if (msg.what == 1) {
					hideWelcomeBg();
					initGuidePages();
				}
			};
		};
	}

	/**
	 * Sends the launcher install-shortcut broadcast once, guarded by a flag in the config
	 * preferences that is set right after sending; "duplicate" false asks the launcher not to add
	 * a second copy.
	 */
	private void initshortcut() {
		SharedPreferences preferences = getSharedPreferences(Util.PreferencesName.config.name(),
				MODE_PRIVATE);
		if (!preferences.getBoolean(Util.PreferencesConstant.config_hasShortcut.getKey(), false)) {
			// 判断是否已创建
			Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
			shortcutIntent.putExtra("duplicate", false);
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// The shortcut targets this activity, so launching from it repeats the splash flow.
			intent.setClassName(this, getClass().getName());
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			sendBroadcast(shortcutIntent);
			preferences.edit().putBoolean(Util.PreferencesConstant.config_hasShortcut.getKey(), true).commit();

		}
	}

	private void startMain() {
		Intent service = new Intent(this, AppraisalService.class);
		service.putExtra("isGet", 2);
		startService(service);

		// Time already spent in onCreate counts toward the 1800 ms minimum splash.
		long elapsed = System.currentTimeMillis() - startTime;
		// 判断启动
		preferences = getSharedPreferences(Util.PreferencesName.publicData.name(), MODE_PRIVATE);
		// A missing key defaults to true, so a fresh install shows the guide.
		final boolean first_start = preferences.getBoolean(Util.PreferencesConstant.first_start.getKey(), true);
		// E.g. elapsed 300 ms schedules the message 1500 ms later; at 1800 ms or more it is posted
		// immediately.
		if (elapsed < 1800) {
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (first_start) {
						WelcomeActivity.this.handler.sendEmptyMessage(1);
					} else {
						WelcomeActivity.this.handler.sendEmptyMessage(2);
					}
				}
			}, 1800 - elapsed);
		} else {
			if (first_start) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(2);
			}
		}
	}

	private void hideWelcomeBg() {
		// Starts the fade animation and then sets the view GONE, uncovering the pager beneath.
		Animation anim_hide_center = AnimationUtils.loadAnimation(this, R.anim.anim_hide_center_1000);
		View wel_view = findViewById(R.id.welcome_bg);
		wel_view.startAnimation(anim_hide_center);
		wel_view.setVisibility(View.GONE);
	}

	/**
	 * Pages over a fixed list of pre-inflated views; each page object is the view itself, which
	 * isViewFromObject matches by identity.
	 */
	private class MyAdapter extends PagerAdapter {
		private List<View> list;

		public MyAdapter(List<View> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list gives zero pages.
			return list != null ? list.size() : 0;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(list.get(position));
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			container.addView(list.get(position));
			return list.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	protected void onResume() {
		// Reports resume and pause to the analytics agent so it can track sessions.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
