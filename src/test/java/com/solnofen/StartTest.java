/*
 * Robolectric tests of app start-up against the backend replacement, which setUp starts for every
 * test. tearDown clears the static HttpInterface request, so no test reuses one built by another.
 * The helpers read started activities and broadcasts from the application's shadow, which each
 * call consumes. Answers from request threads are awaited with TestSupport.waitFor, which runs the
 * main looper while it polls.
 */
package com.solnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.solnofen.backend.Store;
import com.solnofen.community.TieDetailsActivity;
import com.solnofen.diagnose.Diagnose2Activity;
import com.solnofen.found.HospitalActivity;
import com.solnofen.found.HospitalSelect;
import com.solnofen.healthtest.HealthTestActivity;
import com.solnofen.information.InformationActivity;
import com.solnofen.login.LoginActivity;
import com.solnofen.login.StartActivity;
import com.solnofen.personal.MessageFragment;
import com.solnofen.personal.PersonalFragment;
import com.solnofen.prescript.PrescriptActivity;
import com.solnofen.util.Http;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.MyHttpResponseHandler;
import com.solnofen.util.Util;

/** The start: splash and guide, the main screen, the version and account check, push routing. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Set in setUp from the Robolectric application. Tests read and replace its mUser directly.
	 */
	private MyApplication app;

	@Before
	public void setUp() {
		TestSupport.backend();
		app = (MyApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		resetRequest();
	}

	/**
	 * The enum constant's name serves as the preferences file name, opened in private mode.
	 */
	private SharedPreferences prefs(Util.PreferencesName name) {
		return app.getSharedPreferences(name.name(), Context.MODE_PRIVATE);
	}

	/**
	 * Pops the next started intent, so each call consumes one. It returns null when none is left.
	 */
	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Waits past the splash (at least 1800 ms) for the screen WelcomeActivity opens next. */
	private Intent afterSplash(Intent launch, final ViewPager[] guide) {
		// The wait ends when the guide pager becomes visible or when any activity has been
		// started. Peeking does not consume the intent, so the nextStarted call below returns it,
		// or null when only the guide showed.
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		// The pager goes back through the one-element array, so the caller can inspect the guide
		// after the helper returns.
		guide[0] = (ViewPager) welcome.findViewById(R.id.wel_view_pager);
		TestSupport.waitFor(() -> guide[0].getVisibility() == View.VISIBLE || shadowOf(app).peekNextStartedActivity() != null);
		return nextStarted();
	}

	/**
	 * Counts every INSTALL_SHORTCUT broadcast sent during the test, across all starts of the app.
	 */
	private int shortcutRequests() {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) n++;
		}
		return n;
	}

	@Test
	public void firstStartShowsGuideUntilLastPageTappedThenMainScreen() {
		// Starts the app through the launcher intent, which must resolve to WelcomeActivity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		ViewPager[] guide = new ViewPager[1];
		// A null result means nothing was started after the splash: on a first start the guide is
		// shown instead.
		assertNull(afterSplash(launch, guide));
		assertEquals(4, guide[0].getAdapter().getCount());
		// Jumps to the fourth and last page without animation. Every child that has a click
		// listener is then clicked, since the pager does not say which child holds that page.
		guide[0].setCurrentItem(3, false);
		for (int i = 0; i < guide[0].getChildCount(); i++) {
			if (guide[0].getChildAt(i).hasOnClickListeners()) guide[0].getChildAt(i).performClick();
		}
		// Runs the tasks the click posted before the started activity is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent main = nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The default 0 would hide a missing extra, so -1 proves the extra was set.
		assertEquals(-1, main.getIntExtra("pushid", 0));
		// The default true makes this fail if the flag was never written.
		assertFalse(prefs(Util.PreferencesName.publicData).getBoolean(Util.PreferencesConstant.first_start.getKey(), true));

		// the next start goes straight to the main screen; the shortcut was asked for once
		main = afterSplash(launch, guide);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(View.GONE, guide[0].getVisibility());
		// The count covers both starts, so a result of 1 means the second start did not ask again.
		assertEquals(1, shortcutRequests());
	}

	@Test
	public void pushExtrasForwardedThroughMainScreen() {
		// Marks the guide as already seen, so the splash leads straight to the main screen
		// carrying the push extras.
		prefs(Util.PreferencesName.publicData).edit().putBoolean(Util.PreferencesConstant.first_start.getKey(), false).commit();
		// The id is put as an int but tieId is read as a long, so the assertion holds only if the
		// main screen puts tieId as a long.
		Intent push = new Intent(app, WelcomeActivity.class).putExtra("pushid", 15).putExtra("id", 42);
		Intent main = afterSplash(push, new ViewPager[1]);
		// Setting up MainActivity with the intent the splash started is what forwards the push.
		// The next started activity is then the target screen.
		Robolectric.buildActivity(MainActivity.class, main).setup();
		Intent tie = nextStarted();
		assertEquals(TieDetailsActivity.class.getName(), tie.getComponent().getClassName());
		assertEquals(42L, tie.getLongExtra("tieId", -1));
	}

	@Test
	public void mainScreenSyncsReferenceDataSwitchesTabsAndExitsOnSecondBack() {
		// That first start is consumed right away, so that each later nextStarted call returns the
		// screen opened by the click just before it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// not logged in: the intro screen opens over the main screen
		assertEquals(StartActivity.class.getName(), nextStarted().getComponent().getClassName());
		final SharedPreferences data = prefs(Util.PreferencesName.publicData);
		// Waits until the main screen's requests have stored all three kinds of reference data.
		TestSupport.waitFor(() -> data.contains(Util.PreferencesConstant.data_city.getKey())
				&& data.contains(Util.PreferencesConstant.data_department.getKey())
				&& data.contains(Util.PreferencesConstant.data_title.getKey()));
		// The city list is stored as JSON. Entry 1 and data version 1 tie this test to the
		// backend's data.
		List<HospitalSelect> cities = JSON.parseArray(data.getString(Util.PreferencesConstant.data_city.getKey(), ""), HospitalSelect.class);
		assertEquals("北京市", cities.get(1).data.name);
		assertEquals(1, data.getInt(Util.PreferencesConstant.data_version.getKey(), -1));

		GridView grid = (GridView) main.findViewById(R.id.main_grid);
		assertTrue(grid.isShown());
		// Item i of the grid must open menu[i]. Each click is read right after it is made.
		Class<?>[] menu = { PrescriptActivity.class, HealthTestActivity.class, HospitalActivity.class, InformationActivity.class };
		for (int i = 0; i < menu.length; i++) {
			// With a null view this calls the grid's item listener for position i, with id i.
			grid.performItemClick(null, i, i);
			assertEquals(menu[i].getName(), nextStarted().getComponent().getClassName());
		}
		TestSupport.click(main, R.id.go_diagnose_offline);
		assertEquals(Diagnose2Activity.class.getName(), nextStarted().getComponent().getClassName());
		// assertTab idles the looper so that the fragment transaction has run before the shown
		// fragment and the hidden grid are checked.
		TestSupport.click(main, R.id.main_radio2);
		assertTab(main, com.solnofen.community.CommunityFragment.class, grid);
		TestSupport.click(main, R.id.main_radio3);
		assertTab(main, PersonalFragment.class, grid);
		TestSupport.click(main, R.id.main_radio1);
		assertTab(main, MessageFragment.class, grid);
		TestSupport.click(main, R.id.main_radio0);
		// Switching back to the first tab must show the grid again once the transaction has run.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(grid.isShown());

		// The first back press only shows a toast and keeps the activity; a second one right after
		// finishes it.
		main.onBackPressed();
		assertEquals("再点击一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void tabsSwitchAfterTheScreenIsRecreated() {
		// recreate destroys and rebuilds the activity from saved state. The tab click must then
		// work on the new instance's views.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.recreate();
		TestSupport.click(c.get(), R.id.main_radio3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(c.get().findViewById(R.id.fragment_personal_toPay).isShown());
	}

	private void assertTab(MainActivity main, Class<? extends Fragment> type, View grid) {
		// Commits pending fragment transactions. It then checks that the fragment in main_fragment
		// has the given type and is visible, while the grid is hidden.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		assertTrue(type.isInstance(shown));
		assertTrue(shown.isVisible());
		assertFalse(grid.isShown());
	}

	/** The HttpInterface request (built once) is made again, e.g. with another client version. */
	private static void resetRequest() throws Exception {
		// Sets the static field to null by reflection. tearDown also calls this after every test.
		Field request = HttpInterface.class.getDeclaredField("httpRequest");
		request.setAccessible(true);
		request.set(null, null);
	}

	private String dialogAfterVersionCheck() {
		// Remembering the earlier dialog makes the wait end only when a new dialog appears, not on
		// one left by an earlier call in the same test.
		final Dialog before = ShadowDialog.getLatestDialog();
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The title text is what tells the outcomes of the version check apart.
		TextView text = (TextView) dialog.findViewById(R.id.confirm_title);
		return text.getText().toString();
	}

	@Test
	public void versionCheckOffersUpdateReloginAndTellsOfBan() throws Exception {
		// The token picks the backend's answer to the version check: an unknown token leads to the
		// re-login dialog, and the ban token to the ban notice.
		app.mUser.token = "a-token-the-server-forgot";
		assertEquals("您的账号已失效，是否重新登录？", dialogAfterVersionCheck());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		app.mUser.token = "banned-user-token";
		assertEquals("很抱歉，您的账号已被封禁", dialogAfterVersionCheck());

		// Lowering the installed version name makes the check offer an update. The request is
		// reset first because it was built with the earlier version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		resetRequest();
		assertEquals("检测到新版本，是否更新？", dialogAfterVersionCheck());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The update button opens the download page, whose URL is built from Store.FILES.
		assertEquals(Store.FILES + "download.html", browser.getDataString());
	}

	@Test
	public void loggedInElsewhereAlertOpensLogin() {
		// pushid 3 on the main screen's intent opens the login alert.
		Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("pushid", 3)).setup();
		Intent alert = nextStarted();
		assertEquals(LoginAlertActivity.class.getName(), alert.getComponent().getClassName());
		LoginAlertActivity a = Robolectric.buildActivity(LoginAlertActivity.class, alert).setup().get();
		assertTrue(((TextView) a.findViewById(R.id.confirm_title)).getText().toString().startsWith("您的账号在别处登录"));
		// isFloating shows that the alert is a dialog-themed activity.
		assertTrue(a.getWindow().isFloating());
		TestSupport.click(a, R.id.confirm_ok);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void userRestoredFromPrefsAtStart() {
		// Registering logs in and stores the user in preferences. The fields are copied before
		// mUser is cleared.
		TestSupport.login();
		String token = app.mUser.token, userid = app.mUser.userid, nick = app.mUser.nickName, chat = app.mUser.huanxinId;
		assertFalse(chat.isEmpty());
		// Clearing mUser and calling onCreate again makes the user load back from preferences.
		app.mUser = null;
		app.onCreate();
		assertEquals(token, app.mUser.token);
		assertEquals(userid, app.mUser.userid);
		assertEquals(nick, app.mUser.nickName);
		assertEquals(chat, app.mUser.huanxinId);
		assertEquals(Store.FILES + "avatar.png", app.mUser.snapshot);
	}

	@Test
	public void downloadImgShowsServedImage() {
		final ImageView view = new ImageView(app);
		// The wait checks the bitmap width as well as the drawable type, so it passes only once
		// the served 48-pixel image is set.
		app.downloadImg(Store.FILES + "avatar.png", view, R.drawable.ic_launcher, false);
		TestSupport.waitFor(() -> view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 48);
	}

	@Test
	public void oldApiAnswerReadByMyHttpResponseHandler() {
		// One-element arrays let the anonymous handlers hand results back to the test after the
		// wait.
		final String[] entity = new String[1];
		final int[] failed = new int[1];
		// Each request has its own flag, set in onResult, so the wait covers both requests in
		// whichever order they end.
		final boolean[] ended = new boolean[2];
		// Request 902 is expected to succeed with an entity of three colon-separated parts.
		Http.post(app, "902", null, new MyHttpResponseHandler(app, "902") {
			@Override
			public void onSuccessOk(org.json.JSONObject response) throws org.json.JSONException {
				entity[0] = response.getString("entity");
			}

			@Override
			public void onResult() {
				ended[0] = true;
			}
		});
		// Request 9999 is expected to fail and reach onFail with 404.
		Http.post(app, "9999", null, new MyHttpResponseHandler(app, "9999") {
			@Override
			public void onFail(int errorcode) {
				failed[0] = errorcode;
			}

			@Override
			public void onResult() {
				ended[1] = true;
			}
		});
		TestSupport.waitFor(() -> ended[0] && ended[1]);
		assertEquals(3, entity[0].split(":").length);
		assertEquals(404, failed[0]);
	}
}
