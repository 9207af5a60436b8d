/*
 * Hosts the bottom radio tabs and switches four fragments in one container, creating each on first
 * selection and hiding the previous one instead of removing it, so its views and state stay alive.
 * At creation it asks the server for user status and app version; the reply can offer an update
 * link, prompt a relogin or report a ban, and then its data version is passed on to refresh the
 * cached city, department and title lists. A start intent carrying pushid is routed to a tab or
 * forwarded to a detail screen. The application-wide mainIsShow flag is true from onCreate until
 * onDestroy.
 */
package com.solnofen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solnofen.ask.AdvisoryActivity;
import com.solnofen.community.CommunityFragment;
import com.solnofen.community.TieDetailsActivity;
import com.solnofen.community.UserAttentionListActivity;
import com.solnofen.information.ArticleActivity;
import com.solnofen.login.LoginActivity;
import com.solnofen.login.StartActivity;
import com.solnofen.personal.MessageFragment;
import com.solnofen.personal.PersonalFragment;
import com.solnofen.personal.SiXiDetailActivity;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.DialogConfirm;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	private MyApplication app;
	private FragmentManager manager;
	
	/**
	 * The fragment currently shown, kept so switchFragment knows which one to hide.
	 */
	private Fragment fragmentNow;
	private IndexFragment fragmentIndex;
	private MessageFragment fragmentMessage;
	private CommunityFragment fragmentCommunity;
	private PersonalFragment fragmentPersonal;
	private RadioGroup group;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
		setContentView(R.layout.activity_main);
		manager = getSupportFragmentManager();
		app = (MyApplication) getApplicationContext();
		// Set back to false in onDestroy; other code can read it to tell whether this screen
		// exists.
		app.mainIsShow = true;
		
		// Only a fresh start adds the index fragment here; after recreation the fragment manager
		// restores the fragments that were already added.
		if(savedInstanceState == null){
			fragmentIndex = new IndexFragment();
			manager.beginTransaction().add(R.id.main_fragment, fragmentIndex).show(fragmentIndex).commit();
			fragmentNow = fragmentIndex;
		}
		
		getUserAndVersion();
		initView();
		// Must run after initView, because the push routing checks radio buttons through group,
		// which initView assigns.
		initStart();
	}
	
	/**获取公共数据*/
	private void getPublicData(final int dataVersion) {
		final SharedPreferences sp = getSharedPreferences(Util.PreferencesName.publicData.name(), Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();
		
		// Defaults to -1 when nothing has been stored, so on first use it differs from the
		// server's version and all three lists are fetched.
		int data_version = sp.getInt(Util.PreferencesConstant.data_version.getKey(), -1);
		// The new version is saved only after all three requests have brought their data, so a
		// failed request is tried again on the next start.
		if(data_version != dataVersion){	//当前版本与最新版本不一致，获取最新数据
			// A one-element array lets the final anonymous handlers share and count down one
			// value. If all three succeed it goes 3, 2, 1, 0 and the version is written on the
			// last; if one reply is empty it stops at 1 and the version is not saved.
			final int[] remaining = {3};
			
			HttpInterface.post(MainActivity.this,HttpInterface.RequestMethod.commonQuery_findClinicLocation,null,
					new HttpResponseHandler(MainActivity.this,HttpInterface.RequestMethod.commonQuery_findClinicLocation.toString()){
						@Override
						public void onSuccessJSON(JSONObject response) throws JSONException {
							super.onSuccessOk(response);
							String entity = response.getString("value");
							// An empty or literal "null" value keeps the previously cached list
							// and does not count toward the three.
							if(TextUtils.isEmpty(entity) || "null".equals(entity)) return;
							// All three handlers write through the same editor, and each commit
							// writes everything put on it so far.
							editor.putString(Util.PreferencesConstant.data_city.getKey(), entity).commit();
							if(--remaining[0] == 0) editor.putInt(Util.PreferencesConstant.data_version.getKey(), dataVersion).commit();
						}
					});
			HttpInterface.post(MainActivity.this,HttpInterface.RequestMethod.commonQuery_findClinicDepts,null,
					new HttpResponseHandler(MainActivity.this,HttpInterface.RequestMethod.commonQuery_findClinicDepts.toString()){
						@Override
						public void onSuccessJSON(JSONObject response) throws JSONException {
							super.onSuccessOk(response);
							String entity = response.getString("value");
							if(TextUtils.isEmpty(entity) || "null".equals(entity)) return;
							editor.putString(Util.PreferencesConstant.data_department.getKey(), entity).commit();
							if(--remaining[0] == 0) editor.putInt(Util.PreferencesConstant.data_version.getKey(), dataVersion).commit();
						}
					});
			HttpInterface.post(MainActivity.this,HttpInterface.RequestMethod.commonQuery_findDoctorTitle,null,
					new HttpResponseHandler(MainActivity.this,HttpInterface.RequestMethod.commonQuery_findDoctorTitle.toString()){
						@Override
						public void onSuccessJSON(JSONObject response) throws JSONException {
							super.onSuccessOk(response);
							String entity = response.getString("value");
							if(TextUtils.isEmpty(entity) || "null".equals(entity)) return;
							editor.putString(Util.PreferencesConstant.data_title.getKey(), entity).commit();
							if(--remaining[0] == 0) editor.putInt(Util.PreferencesConstant.data_version.getKey(), dataVersion).commit();
						}
					});
		}
	}
	
	/**获取用户信息和当前版本号*/
	private void getUserAndVersion() {
		HttpInterface.post(MainActivity.this,HttpInterface.RequestMethod.appStart_userAppStart,null,
				new HttpResponseHandler(MainActivity.this,HttpInterface.RequestMethod.appStart_userAppStart.toString()){
					@Override
					public void onSuccessOk(JSONObject response) throws JSONException {
						super.onSuccessOk(response);
						JSONObject jsonEntity = response.getJSONObject("value");
						if(jsonEntity == null) return;
						boolean updatable = jsonEntity.getBoolean("updatable");
						if(updatable){	//升级更新
							final String url = jsonEntity.getString("url");
							// The dialog's confirm action hands the server's url to whatever app
							// handles ACTION_VIEW, usually a browser.
							new DialogConfirm(MainActivity.this, new DialogConfirm.onConfirmClick() {
								@Override
								public void onClick(String text) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(url));
									startActivity(intent);
								}
							}, "检测到新版本，是否更新？").show();
						}else{	//用户校验
							int userErrorCode = jsonEntity.getInt("userErrorCode");
							// Code 1008 gives the relogin prompt only when a token is stored, so a
							// user who never logged in is not asked; 1007 shows the ban message
							// with no click handler.
							if(userErrorCode== 1008 && !TextUtils.isEmpty(app.mUser.token)){
								new DialogConfirm(MainActivity.this, new DialogConfirm.onConfirmClick() {
									@Override
									public void onClick(String text) {
										startActivity(new Intent(getApplicationContext(), LoginActivity.class));
									}
								}, "您的账号已失效，是否重新登录？").show();
							}else if(userErrorCode == 1007){
								new DialogConfirm(MainActivity.this, null, "很抱歉，您的账号已被封禁").show();
							}
						}
						// Runs after either branch, so the shared lists are refreshed even while
						// an update is being offered.
						getPublicData(jsonEntity.getInt("dataVersion"));//获取公共数据
					}});
	}

	private void initView() {
		group = (RadioGroup) findViewById(R.id.main_radioGroup);
		// Tab ids do not follow display order: radio1 shows MessageFragment and radio2 shows
		// CommunityFragment. Each fragment is built once and then reused.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.main_radio0){
					if(fragmentIndex == null) fragmentIndex = new IndexFragment();
					switchFragment(fragmentIndex);
				}else if(checkedId == R.id.main_radio2){
					if(fragmentCommunity == null) fragmentCommunity = new CommunityFragment();
					switchFragment(fragmentCommunity);
				}else if(checkedId == R.id.main_radio1){
					if(fragmentMessage == null) fragmentMessage = new MessageFragment();
					switchFragment(fragmentMessage);
				}else if(checkedId == R.id.main_radio3){
					if(fragmentPersonal == null) fragmentPersonal = new PersonalFragment();
					switchFragment(fragmentPersonal);
				}
			}
		});
	}

	/** App启动*/
	private void initStart() {
		Intent intent = getIntent();
		// Without a push (WelcomeActivity forwards pushid -1), a user without a token is sent to
		// StartActivity.
		if(intent.getIntExtra("pushid", -1) == -1){//无其它意图
			if(TextUtils.isEmpty(app.mUser.token)){
				startActivity(new Intent(this, StartActivity.class));
			}
		}else{//检查意图
			// For pushid 2, 3, 5, 14, 15 and 16 the incoming intent is redirected with setClass,
			// so its extras reach the target screen unchanged.
			int pushid = intent.getIntExtra("pushid", -1);
			Util.e("yih", "pushid = " + pushid);
			if(pushid==-1) return ;
			if(pushid == 1){
				((RadioButton)group.findViewById(R.id.main_radio1)).setChecked(true);
			}else if(pushid == 2){
				intent.setClass(this, UserAttentionListActivity.class);
			}else if(pushid == 4){
				((RadioButton)group.findViewById(R.id.main_radio1)).setChecked(true);
			}else if(pushid == 5){	//点对点消息
				intent.setClass(this, SiXiDetailActivity.class);
			}else if(pushid == 3){	//被挤下线
				intent.setClass(this, LoginAlertActivity.class);
			}else if(pushid == 14){	//用户有新的咨询回复
				intent.setClass(this, AdvisoryActivity.class);
			}else if(pushid == 15){//帖子有新的回复
				intent.setClass(this, TieDetailsActivity.class);
			}else if(pushid == 16){//推送资讯链接
				intent.setClass(this, ArticleActivity.class);
			}
			startActivity(intent);
		}
	}
	
	
	/**
	 * Time of the last back press that showed the toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long firstTime = 0;
	@Override
	public void onBackPressed() {
		long secondTime = System.currentTimeMillis();
		// Example: a press at t shows the toast; a press at t + 1500 ms finishes; a press at t +
		// 2500 ms shows the toast again and restarts the window.
		if(secondTime - firstTime > 2000){
			Toast.makeText(this, "再点击一次退出程序", Toast.LENGTH_SHORT).show();
			firstTime = secondTime;
		}else
			finish();
	}
	@Override
	protected void onDestroy() {
		app.mainIsShow = false;
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	/**切换Fragment*/
	private void switchFragment(Fragment fragment){
		// Adding happens once per fragment, and hiding the old one and showing the new one share
		// one transaction, so the container never shows both. Reselecting the current tab hides
		// and shows the same fragment, which leaves it visible.
		if(fragment == null)	return;
		FragmentTransaction ft = manager.beginTransaction();
		if(!fragment.isAdded()){
			ft.add(R.id.main_fragment, fragment);
		}
		if(fragmentNow != null) ft.hide(fragmentNow);
		ft.show(fragment).commit();
		fragmentNow = fragment;
	}
}
