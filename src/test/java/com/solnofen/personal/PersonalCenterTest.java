/*
 * Robolectric tests for the "me" tab of MainActivity and the settings screen it opens: the login
 * prompt, the order and case counters, the version check, the about, feedback and terms pages, the
 * notification switches and log out. setUp calls TestSupport.backend() before every test, and most
 * tests reach settings through settings(). Results are read from screen text, toasts, dialogs,
 * started intents, shared preferences and the log. Any result that arrives after a server answer
 * is awaited with TestSupport.waitFor rather than asserted at once.
 */
package com.solnofen.personal;

import static com.solnofen.personal.Me.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.solnofen.MainActivity;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.TestSupport;
import com.solnofen.login.LoginActivity;
import com.solnofen.login.StartActivity;
import com.solnofen.login.XieYiActivity;
import com.solnofen.util.HttpInterface.RequestMethod;
import com.solnofen.util.Util;

/** The "me" tab, the settings screen with its pages, log out. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

	/**
	 * Cast to MyApplication so the tests can read and overwrite mUser.token and run onCreate
	 * again.
	 */
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.backend();
	}

	/**
	 * Clicks the settings button on a fresh "me" tab and returns the activity that click started;
	 * a test that needs a logged-in screen must log in before calling this.
	 */
	private SettingActivity settings() {
		TestSupport.click(Me.tab().get(), R.id.personal_set);
		return Me.next(SettingActivity.class);
	}

	@Test
	public void meTabAsksForLoginThenShowsTheUserAndOrderCounters() throws Exception {
		ActivityController<MainActivity> tab = Me.tab();
		MainActivity main = tab.get();
		assertEquals("点击头像登录", text(main, R.id.myself_login));
		TestSupport.click(main, R.id.btn_my_form);
		Me.next(LoginActivity.class);
		assertEquals("登录后才可以继续哦", ShadowToast.getTextOfLatestToast());

		// The booked order only shows after the tab is paused and resumed. Waiting for the to-pay
		// counter to read 1 means the other counters below come from the same refresh.
		String name = TestSupport.login();
		Me.bookOrder();
		tab.pause().resume();
		TestSupport.waitFor(() -> "1\n待支付".equals(text(main, R.id.fragment_personal_toPay)));
		assertEquals(name, text(main, R.id.myself_login));
		assertEquals("0\n待完成", text(main, R.id.fragment_personal_toFinish));
		assertEquals("1订单", text(main, R.id.fragment_personal_totalOrder));
		assertEquals("0病历", text(main, R.id.fragment_personal_totalCase));
	}

	@Test
	public void settingsCheckTheVersionAndOpenAboutFeedbackAndTerms() {
		SettingActivity s = settings();
		// not logged in: nothing to log out of
		assertEquals(View.GONE, s.findViewById(R.id.setting_exit).getVisibility());
		// Row 0 of the settings list is the version check; its toast follows a server answer, so
		// it is awaited.
		Me.pick(s, android.R.id.list, 0);
		TestSupport.waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		Me.pick(s, android.R.id.list, 1);
		ConnectUsActivity about = Me.next(ConnectUsActivity.class);
		assertEquals("伊健康1.0", text(about, R.id.app_number));
		TestSupport.click(about, R.id.connect_email);
		// Item 0 of the email dialog copies the address, which is then read back from the
		// clipboard service.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("service@solnofen.example", clip.getPrimaryClip().getItemAt(0).getText().toString());
		TestSupport.click(about, R.id.connect_phone);
		// Confirming the phone dialog must start an ACTION_CALL whose tel: URI carries the number
		// shown on screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + text(about, R.id.connect_phone), call.getDataString());

		Me.pick(s, android.R.id.list, 2);
		FanKuiActivity feedback = Me.next(FanKuiActivity.class);
		TestSupport.click(feedback, R.id.fankui_back);
		// The back button finishes only the feedback screen, so s stays usable for the next pick.
		assertTrue(feedback.isFinishing());
		Me.pick(s, android.R.id.list, 3);
		assertEquals("用户协议", text(Me.next(XieYiActivity.class), R.id.top_title));
	}

	@Test
	public void notificationSwitchesAreKeptAndSentAndTheMasterSwitchLocksTheRows() {
		TestSupport.login();
		TestSupport.click(settings(), R.id.notification);
		NotificationActivity n = Me.next(NotificationActivity.class);
		SharedPreferences config = app.getSharedPreferences(Util.PreferencesName.config.name(), Context.MODE_PRIVATE);
		// The stored sound flag is read with a default of true, so false proves it was written.
		// The "成功" log line under tag "111" shows the change was also sent.
		TestSupport.click(n, R.id.bottom1);
		assertFalse(config.getBoolean(Util.PreferencesConstant.config_sound.getKey(), true));
		TestSupport.waitFor(() -> ShadowLog.getLogsForTag("111").stream().anyMatch(l -> "成功".equals(l.msg)));

		// With the master switch off, under the key "notifi", a row's checkbox is disabled. A
		// click on the row still ticks the box, but nothing is stored under "list1".
		TestSupport.click(n, R.id.notification);
		assertFalse(config.getBoolean("notifi", true));
		ListView list = n.findViewById(R.id.notifi_list);
		// A null convertView makes the adapter build a new row, which the test clicks directly.
		View row = list.getAdapter().getView(0, null, list);
		CheckBox box = row.findViewById(R.id.item_checked);
		assertFalse(box.isEnabled());
		row.findViewById(R.id.item_layout).performClick();
		assertTrue(box.isChecked());
		assertFalse(config.contains("list1"));
	}

	@Test
	public void logoutEndsTheLoginAlsoAtTheNextStart() throws Exception {
		TestSupport.login();
		String token = app.mUser.token;
		SettingActivity s = settings();
		TestSupport.click(s, R.id.setting_exit);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
		TestSupport.waitFor(() -> "已退出".equals(ShadowToast.getTextOfLatestToast()));
		// After logging out, the exit button is hidden again, as it is for a user who is not
		// logged in.
		assertEquals(View.GONE, s.findViewById(R.id.setting_exit).getVisibility());

		// the next start reads the login from the preferences: none, so the intro screen opens
		app.onCreate();
		// After onCreate runs again, the token is empty because nothing remains in the
		// preferences.
		assertEquals("", app.mUser.token);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// and the server no longer takes the old token
		app.mUser.token = token;
		assertEquals(1008, Me.post(RequestMethod.userInfo_levelInfo).getInt("errorCode"));
	}
}
