/*
 * Registration screen that checks the name length, the password length and that both password
 * entries match, then posts the name and password to userRegister_register. On success, login
 * reuses the same parameter map, adds the stored push ids and posts to login_loginWithPush. An
 * errorCode of 0 stores the returned User and its fields in the user preferences, starts
 * AppraisalService and broadcasts login_finish, which closes both this screen and LoginActivity. A
 * malformed login response falls back to opening LoginActivity for a manual login.
 */
package com.solnofen.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solnofen.AppraisalService;
import com.solnofen.BaseActivity;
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
 *         此类描述的是：注册界面
 */
public class RegisterActivity extends BaseActivity {

	private Button mBack;
	private EditText edit_name;
	private EditText edit_password1;
	private EditText edit_password2;
	private Button sign_in;
	private LoginReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViews();
		receiver = new LoginReceiver();
		registerReceiver(receiver, new IntentFilter("login_finish"));
	}

	/**
	 * 
	 * 此方法描述的是：初始化控件
	 */
	private void initViews() {
		TextView mXieYi = (TextView) findViewById(R.id.register_xieyi);
		// The agreement line is styled HTML with a grey lead-in and underlined blue link text, and
		// MyListener makes the whole TextView open the agreement screen.
		mXieYi.setText(Html
				.fromHtml("<font color=\"#BFBFBF\">我已阅读并同意</font><u><font color=\"#4C8AB9\">伊健康用户协议</font></u>"));

		mBack = (Button) findViewById(R.id.sign_back);
		edit_name = (EditText) findViewById(R.id.sign_name);
		edit_password1 = (EditText) findViewById(R.id.sign_password_one);
		edit_password2 = (EditText) findViewById(R.id.sign_password_two);
		sign_in = (Button) findViewById(R.id.sign_in);
		mBack.setOnClickListener(new MyListener());
		sign_in.setOnClickListener(new MyListener());
		mXieYi.setOnClickListener(new MyListener());
	}

	private class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sign_back: // 返回
				onBackPressed();
				break;
			case R.id.register_xieyi: // 协议
				Intent intentXie = new Intent(RegisterActivity.this,
						XieYiActivity.class);
				startActivity(intentXie);
				break;
			case R.id.sign_in: // 注册
				String name = edit_name.getText().toString();
				String passWord1 = edit_password1.getText().toString();
				String passWord2 = edit_password2.getText().toString();
				// Checks run in order and only the first failure is reported. Name "ab" shows the
				// length toast without checking the passwords; name "abc" with passwords "abcdef"
				// and "abcdeg" passes both length checks and fails the match.
				if (name.length() < 3) {
					Toast.makeText(RegisterActivity.this, "用户名长度不能少于3个字符哦",
							Toast.LENGTH_SHORT).show();
				} else if (passWord1.length() < 6) {
					Toast.makeText(RegisterActivity.this, "密码长度不能少于6个字符哦",
							Toast.LENGTH_SHORT).show();
				} else if (!passWord2.equals(passWord1)) {
					Toast.makeText(RegisterActivity.this, "两次密码输入不一致哦",
							Toast.LENGTH_SHORT).show();
				} else {
					SignIn(name, passWord1);
				}
				break;
			}
		}
	}

	private void SignIn(String userName, String passWord) {
		showPro();
		// Final because the handler passes this same map on to login, which adds the push keys to
		// it.
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", userName);
		params.put("passWord", passWord);
		HttpInterface.post(this,
				HttpInterface.RequestMethod.userRegister_register, params,
				new HttpResponseHandler(this,
						HttpInterface.RequestMethod.userRegister_register
								.toString(), "注册失败") {

					@Override
					public void onSuccessOk(JSONObject response)
							throws JSONException {
						super.onSuccessOk(response);
						// The login request starts only after registration succeeded, and the
						// reused map sends the name and password again.
						login(params); // 登陆
					}

					@Override
					public void onResult() {
						super.onResult();
						hintPro();
					}
				});
	}

	/**
	 * 
	 * 此方法描述的是：注册成功后登陆
	 */
	private void login(Map<String, Object> params) {
		showPro();
		final SharedPreferences preferences = getSharedPreferences(
				Util.PreferencesName.user.name(), MODE_PRIVATE);
		String channelId = preferences
				.getString(Util.PreferencesConstant.user_channelId.getKey(), "");
		String appid = preferences.getString(
				Util.PreferencesConstant.user_appid.getKey(), "");
		String userId = preferences.getString(
				Util.PreferencesConstant.user_userId.getKey(), "");
		// Push ids default to empty strings when they are absent from preferences.
		params.put("pushChannelId", channelId);
		params.put("pushUserId", userId);
		params.put("pushAppId", appid);
		HttpInterface.post(this,
				HttpInterface.RequestMethod.login_loginWithPush, params,
				new HttpResponseHandler(this,
						HttpInterface.RequestMethod.login_loginWithPush
								.toString(), "注册失败") {

					@Override
					public void onSuccessOk(final JSONObject jsonObject)
							throws JSONException {
						super.onSuccessOk(jsonObject);
						try {
							// getInt throws when errorCode is missing, which sends control to the
							// catch block below.
							int errorcode = jsonObject.getInt("errorCode");
							if (errorcode == 0) {
								app.mUser = JSON.parseObject(
										jsonObject.getString("value"),
										User.class);
								// The persistence matches LoginActivity's. Each commit writes at
								// once, so if reading bindStatus later throws, the fields
								// committed before it stay stored.
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString(
										Util.PreferencesConstant.user_usertoken
												.getKey(), app.mUser.token)
										.commit();
								editor.putString(
										Util.PreferencesConstant.user_userid
												.getKey(), app.mUser.userid)
										.commit();
								editor.putString(
										Util.PreferencesConstant.user_nickname
												.getKey(), app.mUser.nickName)
										.commit();
								editor.putString(
										Util.PreferencesConstant.user_usericon
												.getKey(), app.mUser.snapshot)
										.commit();
								editor.putString(
										Util.PreferencesConstant.user_huanxinId
												.getKey(), app.mUser.huanxinId)
										.commit();
								editor.putString(
										Util.PreferencesConstant.user_huanxinPwd
												.getKey(), app.mUser.huanxinPwd)
										.commit();
								int bindStatus = jsonObject
										.getJSONObject("value")
										.getInt(Util.PreferencesConstant.user_bindStatus
												.getKey());
								editor.putInt(
										Util.PreferencesConstant.user_bindStatus
												.getKey(), bindStatus).commit();
								Intent intent = new Intent(
										RegisterActivity.this,
										AppraisalService.class);
								intent.putExtra("isGet", 1);
								startService(intent);
								toast("注册成功");
								sendBroadcast(new Intent("login_finish"));
							} else {
								// A nonzero errorCode shows the server message when one is
								// present; a missing message key throws into the catch block.
								String message = jsonObject.getString("message");
								if (!TextUtils.isEmpty(message)) {
									toast(message);
								}
							}
						} catch (JSONException e) {
							// Registration has already succeeded at this point, so any parse
							// failure sends the user to LoginActivity to sign in by hand.
							Util.printStackTrace(e);
							toast("注册成功，快登录吧");
							startActivity(new Intent(RegisterActivity.this,
									LoginActivity.class));
						}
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
		// Unregisters the receiver registered in onCreate.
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
			// Triggered by this screen's own broadcast or by LoginActivity's, so whichever login
			// succeeds closes this screen.
			String action = intent.getAction();
			if ("login_finish".equals(action)) {
				finish(); // 关闭page
			}
		}

	}

}
