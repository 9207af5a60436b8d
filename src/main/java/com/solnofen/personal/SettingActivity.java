/*
 * Settings screen built on PreferenceActivity, with a custom title bar, a notification row and a
 * logout button. onCreate sets window features before content, loads the preference rows from XML,
 * then wires the views in initTitle. onPreferenceTreeClick dispatches rows by key: one starts an
 * HTTP update check, and the others open information screens. Logout has two steps: the server
 * call in exit, then the chat SDK logout in logoutHuanxin, and only the SDK's success clears the
 * local user and hides the logout controls. MobclickAgent is called in onResume and onPause, each
 * before the super call.
 */
package com.solnofen.personal;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.login.XieYiActivity;
import com.solnofen.util.Http;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.DialogConfirm;
import com.solnofen.view.DialogConfirm.onConfirmClick;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends PreferenceActivity {
	private RelativeLayout notification;
	private Button mBack;
	private Button exit_btn;
	private MyApplication app;
	/**
	 * Both dialogs are created on first use and reused on later clicks.
	 */
	private DialogConfirm dialogExit, dialogNewVersion;
	/**
	 * Progress indicator shown while the logout and version-check requests run.
	 */
	private ProgressBar mLoading;
	private View line1,line2;

	/**
	 * These keys must match the preference keys in R.xml.setting for onPreferenceTreeClick to
	 * dispatch.
	 */
	public static final String UPDATE = "update";// 检测新版本
	public static final String ABOUTUS = "aboutus";// 关于我们
	public static final String SUGGEST = "suggest";// 意见反馈
	public static final String CONDITION = "condition";// 使用条款

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before any content is set, otherwise Android throws
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// With a custom layout, PreferenceActivity requires activity_setting to contain a ListView
		// with id android:id/list to host these rows.
		addPreferencesFromResource(R.xml.setting);
		initTitle();
	}

	private void initTitle() {
		app = (MyApplication) getApplicationContext();
		mLoading = (ProgressBar) findViewById(R.id.setting_pro);
		mBack = (Button) findViewById(R.id.setting_back);
		mBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		notification = (RelativeLayout) findViewById(R.id.notification);
		notification.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						NotificationActivity.class);
				startActivity(intent);
			}
		});
		exit_btn = (Button) findViewById(R.id.setting_exit);
		line1=findViewById(R.id.line_one);
		line2=findViewById(R.id.line_two);
		exit_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialogExit == null) {
					dialogExit = new DialogConfirm(SettingActivity.this,
							new onConfirmClick() {

								@Override
								public void onClick(String text) {
									exit();
								}
							}, "真的要退出吗？");
				}
				dialogExit.show();
			}
		});
		// Without a token, the logout button and its two divider lines are hidden; this is
		// evaluated only once, in onCreate.
		if (TextUtils.isEmpty(app.mUser.token)) {
			exit_btn.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		}
	}

	private void exit() {
		mLoading.setVisibility(View.VISIBLE);
		// The logout request sends no parameters; "退出失败" is passed to the handler along with the
		// method name.
		HttpInterface.post(
				this,
				HttpInterface.RequestMethod.userLogout_logout,
				null,
				new HttpResponseHandler(this, HttpInterface.RequestMethod.userLogout_logout.toString(), "退出失败") {
					public void onSuccessOk(JSONObject response) throws JSONException {
						super.onSuccessOk(response);
						mLoading.setVisibility(View.VISIBLE);
						// The chat SDK logout starts only after the server confirms logout.
						logoutHuanxin();
					}

					public void onResult() {
						super.onResult();
						mLoading.setVisibility(View.GONE);
					}
				});
	}

	private void logoutHuanxin() {
		EMChatManager.getInstance().logout(  new EMCallBack() {

			@Override
			public void onSuccess() {
				Util.e("退出环信聊天服务器成功！");
				// UI changes are posted with runOnUiThread because the SDK callback may not run on
				// the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Clears the local session, then hides the same controls that initTitle
						// hides for a logged-out user.
						app.userExit();
						exit_btn.setVisibility(View.GONE);
						line1.setVisibility(View.GONE);
						line2.setVisibility(View.GONE);
						mLoading.setVisibility(View.GONE);
						Toast.makeText(SettingActivity.this, "已退出",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				// On error nothing is cleared, so the user stays logged in locally.
				Util.e("退出环信聊天服务器失败！");
			}
		});
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		String key = preference.getKey();
		if (key.equals(UPDATE)) {// 检测新版本
			checkNewVersion();
		} else if (key.equals(ABOUTUS)) {// 关于我们
			Intent intent = new Intent(this, ConnectUsActivity.class);
			startActivity(intent);
		} else if (key.equals(SUGGEST)) {// 意见反馈
			Intent intent = new Intent(this, FanKuiActivity.class);
			startActivity(intent);
		} else if (key.equals(CONDITION)) {// 使用条款
			Intent intent = new Intent(this, XieYiActivity.class);
			startActivity(intent);
		}
		// After the custom dispatch the click still goes to the superclass, and its result is
		// returned.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	private void checkNewVersion() {
		mLoading.setVisibility(View.VISIBLE);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("deviceType", 1);
		// Uses the raw Http helper and AsyncHttpResponseHandler, so the JSON body is parsed by
		// hand below.
		Http.post(this, "115", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers,
					byte[] responseBody, Throwable error) {
				mLoading.setVisibility(View.GONE);
				Toast.makeText(SettingActivity.this, "获取当前版本失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers,
					byte[] responseBody) {
				// The body is decoded with the platform default charset.
				String content = new String(responseBody);
				Util.e("115", content);
				mLoading.setVisibility(View.GONE);
				try {
					JSONObject json = new JSONObject(content);
					if (json.getInt("errorcode") == 0) {
						// An "entity" that is empty or the literal "null" means no newer version;
						// org.json getString returns "null" for a JSON null value.
						if (!TextUtils.isEmpty(json.getString("entity"))
								&& !"null".equals(json.getString("entity"))) {
							final String url = json.getJSONObject("entity")
									.getString("url");
							if (dialogNewVersion == null) {
								dialogNewVersion = new DialogConfirm(
										SettingActivity.this,
										new DialogConfirm.onConfirmClick() {
											@Override
											public void onClick(String text) {
												// ACTION_VIEW with the server's URL hands the
												// download to whichever app handles that URI, such
												// as a browser.
												startActivity(new Intent(
														Intent.ACTION_VIEW, Uri
																.parse(url)));
											}
										}, "检测到新版本，是否更新？");
							}
							dialogNewVersion.show();
						} else {
							Toast.makeText(SettingActivity.this, "已经是最新版本",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// Any non-zero errorcode gets this toast instead of the update prompt.
						Toast.makeText(SettingActivity.this, "版本号有误，请下载官方正版",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Malformed JSON is only logged; the progress bar was already hidden above.
					Util.printStackTrace(e);
				}
			}
		});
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
}
