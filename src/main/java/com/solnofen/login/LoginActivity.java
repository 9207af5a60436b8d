/*
 * Login screen that checks the name and password are non-empty, then posts them to
 * login_loginWithPush with the push ids read from the user SharedPreferences. On success the
 * response's value becomes the application's current User. Its token, ids, nickname, icon, huanxin
 * fields and bindStatus are written to the same preferences, AppraisalService is started and a
 * login_finish broadcast is sent. LoginReceiver, registered in onCreate and unregistered in
 * onDestroy, closes this screen on that broadcast, so a successful registration closes it too.
 */
package com.solnofen.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnofen.AppraisalService;
import com.solnofen.BaseActivity;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.entity.User;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         此类描述的是：登陆页面
 */
public class LoginActivity extends BaseActivity {

	private Button login_back;
	private EditText login_name; // 用户的账户
	private EditText login_password; // 用户的密码

	private Button login_in; // 登陆按钮
	private TextView login_sign; // 注册

	/**
	 * Listens for login_finish from onCreate until onDestroy.
	 */
	private LoginReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
		receiver = new LoginReceiver();
		registerReceiver(receiver, new IntentFilter("login_finish"));
	}

	/**
	 * 
	 * 此方法描述的是：初始化控件
	 */
	private void initViews() {
		login_back = (Button) findViewById(R.id.login_back);
		login_name = (EditText) findViewById(R.id.login_name);
		login_password = (EditText) findViewById(R.id.login_password);
		login_in = (Button) findViewById(R.id.login_in);
		login_sign = (TextView) findViewById(R.id.login_sign);

		// 设置一下用户的姓名
		login_name.setText(((MyApplication) getApplicationContext()).mUser.userName);

		login_back.setOnClickListener(new MyListener());
		login_sign.setOnClickListener(new MyListener());
		login_in.setOnClickListener(new MyListener());
	}

	/**
	 * 
	 *         此类描述的是：控件监听器
	 */
	private class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_back: // 返回
				finish();
				break;
			case R.id.login_in: // 登陆
				String userName = login_name.getText().toString();
				String passWord = login_password.getText().toString();
				// TextUtils.isEmpty rejects only null or empty text; a whitespace-only name or
				// password is still sent.
				if (TextUtils.isEmpty(userName)) {
					toast("请先填写账号哦");
					return;
				}
				if (TextUtils.isEmpty(passWord)) {
					toast("请先填写密码哦");
					return;
				} else {
					// 如果上面都完成了，就登陆
					login(userName, passWord);
				}
				break;
			case R.id.login_sign: // 注册
				// This screen stays underneath, and the login_finish broadcast sent after a
				// successful registration closes it as well.
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 
	 * 此方法描述的是：登陆的同时去登陆推送服务
	 */
	private void login(String userName, String passWord) {
		// The progress shown here is hidden again in the request handler's onResult.
		showPro();
		final SharedPreferences preferences = getSharedPreferences(
				Util.PreferencesName.user.name(), MODE_PRIVATE);
		// Push ids absent from preferences default to empty strings, so the request always carries
		// all five keys.
		String channelId = preferences
				.getString(Util.PreferencesConstant.user_channelId.getKey(), "");
		String appid = preferences.getString(
				Util.PreferencesConstant.user_appid.getKey(), "");
		String userId = preferences.getString(
				Util.PreferencesConstant.user_userId.getKey(), "");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", userName);
		params.put("passWord", passWord);
		params.put("pushChannelId", channelId);
		params.put("pushUserId", userId);
		params.put("pushAppId", appid);
		HttpInterface.post(this,
				HttpInterface.RequestMethod.login_loginWithPush, params,
				new HttpResponseHandler(this,
						HttpInterface.RequestMethod.login_loginWithPush
								.toString(), "登录失败") {

					@Override
					public void onSuccessOk(JSONObject response)
							throws JSONException {
						super.onSuccessOk(response);
						// Replaces the shared current User with one parsed by fastjson from the
						// value string.
						app.mUser = JSON.parseObject(
								response.getString("value"), User.class);
						// One editor is reused throughout; each commit() writes synchronously and
						// includes every change made so far.
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString(
								Util.PreferencesConstant.user_usertoken.getKey(),
								app.mUser.token).commit();
						editor.putString(
								Util.PreferencesConstant.user_userid.getKey(),
								app.mUser.userid).commit();
						editor.putString(
								Util.PreferencesConstant.user_nickname.getKey(),
								app.mUser.nickName).commit();
						editor.putString(
								Util.PreferencesConstant.user_usericon.getKey(),
								app.mUser.snapshot).commit();
						editor.putString(
								Util.PreferencesConstant.user_huanxinId.getKey(),
								app.mUser.huanxinId).commit();
						editor.putString(
								Util.PreferencesConstant.user_huanxinPwd.getKey(),
								app.mUser.huanxinPwd).commit();
						// bindStatus is read from the raw value object with the preference key as
						// its JSON field name, so the two names must match.
						int bindStatus = response.getJSONObject("value").getInt(
								Util.PreferencesConstant.user_bindStatus.getKey());
						editor.putInt(
								Util.PreferencesConstant.user_bindStatus.getKey(),
								bindStatus).commit();
						Intent intent = new Intent(LoginActivity.this,
								AppraisalService.class);
						intent.putExtra("isGet", 1);
						startService(intent);
						toast("登录成功");
						// Closes this screen through LoginReceiver, and any open RegisterActivity
						// through its own receiver.
						sendBroadcast(new Intent("login_finish"));
					}

					@Override
					public void onResult() {
						super.onResult();
						hintPro();
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 
	 * 此类描述的是：这个主要是为了登陆以后关掉登陆页面
	 */
	private class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("login_finish".equals(action)) {
				finish(); // 关闭page
			}
		}

	}

}
