/*
 * Robolectric tests for the profile screen (DatumActivity) and the screens it opens: nickname,
 * signature, avatar, birthday, region and life states, plus the points screen. setUp logs in
 * before every test and keeps the nickname. profile() opens the profile the way the "me" tab does
 * and returns only after the profile data has loaded. Values are set either through the screens or
 * by direct calls to the server through Me.post. Each test then checks three places: the screen
 * after a pause and resume, the stored preferences, and the server's userInfo answer.
 */
package com.solnofen.personal;

import static com.solnofen.personal.Me.row;
import static com.solnofen.personal.Me.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.solnofen.MainActivity;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.TestSupport;
import com.solnofen.backend.Store;
import com.solnofen.login.LoginActivity;
import com.solnofen.util.HttpInterface.RequestMethod;
import com.solnofen.util.Util;

/** The profile screen and what it edits, the life states, points and level. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	/**
	 * The nickname returned by login; the first row of the upper list must show it.
	 */
	private String name;

	@Before
	public void setUp() {
		name = TestSupport.login();
	}

	/** The profile as the avatar on the "me" tab opens it, once its userInfo answer is in. */
	private ActivityController<DatumActivity> profile() {
		// Robolectric does not launch started activities, so the intent is taken from the shadow
		// application and built by hand.
		TestSupport.click(Me.tab().get(), R.id.myself_photo);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(DatumActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<DatumActivity> datum = Robolectric.buildActivity(DatumActivity.class, intent).setup();
		// The latest dialog after setup is the loading dialog, and its closing marks that the
		// answer has been applied.
		Dialog progress = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> !progress.isShowing());
		return datum;
	}

	/**
	 * Reads the value column of a row in the lower list. Row 0 is the region, row 1 the birthday
	 * and row 2 the signature.
	 */
	private static String down(Activity a, int row) {
		return row(a, R.id.my_data_downlist, row, R.id.item_mydata_value);
	}

	@Test
	public void profileShowsWhatTheServerKeeps() {
		// The data is written on the server first, so the screen can only show it by reading it
		// back. The two state ids make the state grid show two cells.
		Me.post(RequestMethod.userInfo_updateLocation, "location", "上海市 上海");
		Me.post(RequestMethod.userInfo_updateSignature, "signature", "早睡早起");
		Me.post(RequestMethod.userInfo_updateState, "userState", Arrays.asList(18, 1));
		DatumActivity d = profile().get();
		assertEquals(name, row(d, R.id.my_data_uplist, 0, R.id.item_mydata_value));
		assertEquals("上海市 上海", down(d, 0));
		// A birthday that was never set shows "未填写".
		assertEquals("未填写", down(d, 1));
		assertEquals("早睡早起", down(d, 2));
		GridView states = d.findViewById(R.id.mygrid_view);
		assertEquals(View.VISIBLE, states.getVisibility());
		assertEquals(2, states.getAdapter().getCount());
	}

	@Test
	public void expiredLoginOnTheProfileAsksToLogInAgain() {
		// A token the server no longer accepts must lead to a toast and to the login screen.
		app.mUser.token = "expired";
		profile();
		assertTrue(ShadowToast.showedToast("账号已失效，请重新登录"));
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void avatarIsPickedCroppedUploadedAndKept() throws Exception {
		DatumActivity d = profile().get();
		TestSupport.click(d, R.id.my_data_usericon);
		// The photo_album choice must start an ACTION_GET_CONTENT pick. Its result then starts a
		// crop request on the same URI.
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_album).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		shadowOf(d).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		ShadowActivity.IntentForResult crop = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(picture, crop.intent.getData());
		// The crop result carries a 150 by 150 bitmap in the "data" extra, and uploading it ends
		// in the success toast.
		shadowOf(d).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		TestSupport.waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));

		// The avatar URL is kept both in the user preferences and in mUser.snapshot. It must lie
		// under this user's upload path.
		String url = app.getSharedPreferences(Util.PreferencesName.user.name(), Context.MODE_PRIVATE)
				.getString(Util.PreferencesConstant.user_usericon.getKey(), "");
		assertEquals(app.mUser.snapshot, url);
		assertTrue(url, url.startsWith(Store.uploadUrl("user/" + app.mUser.userid + "/snapshot/")));
		// The URL is fetched over HTTP to prove the upload is served as a PNG with status 200.
		HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, served.getResponseCode());
		assertEquals("image/png", served.getContentType());
	}

	@Test
	public void nicknameRefusesEmptyOrUnchangedAndSignatureIsSaved() {
		ActivityController<DatumActivity> datum = profile();
		DatumActivity d = datum.get();
		Me.pick(d, R.id.my_data_uplist, 1);
		EditNickActivity nick = Me.next(EditNickActivity.class);
		assertEquals(name, text(nick, R.id.my_edit_edit));
		// Delete clears the field, and committing an empty field is refused with a toast.
		TestSupport.click(nick, R.id.my_edit_delete);
		TestSupport.click(nick, R.id.my_edit_commit);
		assertEquals("请先输入昵称哦", ShadowToast.getTextOfLatestToast());
		// The name padded with spaces counts as unchanged, so the trimmed value is compared with
		// the current one. With no loading dialog showing, the screen just closes.
		TestSupport.type(nick, R.id.my_edit_edit, " " + name + " ");
		TestSupport.click(nick, R.id.my_edit_commit);
		// unchanged: closed with nothing sent
		assertTrue(nick.isFinishing());
		assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());

		Me.pick(d, R.id.my_data_uplist, 1);
		EditNickActivity nick2 = Me.next(EditNickActivity.class);
		TestSupport.type(nick2, R.id.my_edit_edit, "小绵袄");
		TestSupport.click(nick2, R.id.my_edit_commit);
		TestSupport.waitFor(nick2::isFinishing);
		// After the server accepts it, the new nickname is kept in the user preferences.
		assertEquals("小绵袄", app.getSharedPreferences(Util.PreferencesName.user.name(), Context.MODE_PRIVATE)
				.getString(Util.PreferencesConstant.user_nickname.getKey(), ""));

		Me.pick(d, R.id.my_data_downlist, 2);
		EditSignActivity sign = Me.next(EditSignActivity.class);
		TestSupport.type(sign, R.id.write_edit, "每天八杯水");
		// With five characters typed, the counter shows 25.
		assertEquals("25", text(sign, R.id.text_counts));
		TestSupport.click(sign, R.id.save_btn);
		TestSupport.waitFor(sign::isFinishing);

		// After the pause and resume, the profile shows the new nickname and signature.
		datum.pause().resume();
		assertEquals("小绵袄", row(d, R.id.my_data_uplist, 1, R.id.item_mydata_value));
		assertEquals("每天八杯水", down(d, 2));
	}

	/** Drags a wheel picker far down (older entries) or up, and lets it settle. */
	private static void swipe(Dialog dialog, int picker, float dy) {
		View wheel = dialog.findViewById(picker);
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void birthdayIsSavedButNeverInTheFuture() {
		DatumActivity d = profile().get();
		Me.pick(d, R.id.my_data_downlist, 1);
		Dialog birth = ShadowDialog.getLatestDialog();
		// this year (the first row), December, the 31st: the future on every day but that one
		swipe(birth, R.id.birthday_year, 100000);
		swipe(birth, R.id.birthday_month, -100000);
		swipe(birth, R.id.birthday_day, -100000);
		// On 31 December that date is today rather than the future, so the refusal is checked only
		// on earlier days; the dialog must stay open after it.
		if (LocalDate.now().isBefore(LocalDate.of(LocalDate.now().getYear(), 12, 31))) {
			birth.findViewById(R.id.birthday_ok).performClick();
			assertEquals("生日没办法在未来哦", ShadowToast.getTextOfLatestToast());
			assertTrue(birth.isShowing());
		}

		// the last row: 49 years ago
		swipe(birth, R.id.birthday_year, -100000);
		birth.findViewById(R.id.birthday_ok).performClick();
		TestSupport.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// Only the year changes; month and day stay at 12 and 31 from the earlier swipes, giving
		// current year minus 49 followed by "-12-31".
		String expected = (LocalDate.now().getYear() - 49) + "-12-31";
		assertEquals(expected, down(d, 1));
		assertEquals(expected, Me.post(RequestMethod.userInfo_userInfo).optJSONObject("value").optString("birth"));
	}

	@Test
	public void regionIsChosenFromTheCityListAndSaved() {
		ActivityController<DatumActivity> datum = profile();
		// The region list is opened only after the city data has been stored in the publicData
		// preferences.
		TestSupport.waitFor(() -> app.getSharedPreferences(Util.PreferencesName.publicData.name(), Context.MODE_PRIVATE)
				.contains(Util.PreferencesConstant.data_city.getKey()));
		Me.pick(datum.get(), R.id.my_data_downlist, 0);
		CityActivity city = Me.next(CityActivity.class);
		ExpandableListView list = city.findViewById(R.id.my_area_expandablelist);
		assertEquals("北京市", ((com.solnofen.found.HospitalSelect) list.getExpandableListAdapter().getGroup(1)).data.name);
		list.expandGroup(1);
		// rows: 不限, 北京市, 不限, 北京
		list.performItemClick(null, 3, 0);
		TestSupport.waitFor(city::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		datum.pause().resume();
		// The region is shown and stored as the province and the city joined by a space.
		assertEquals("北京市 北京", down(datum.get(), 0));
		assertEquals("北京市 北京", Me.post(RequestMethod.userInfo_userInfo).optJSONObject("value").optString("location"));
	}

	@Test
	public void statesFollowTheConflictRulesAndAreSaved() {
		ActivityController<DatumActivity> datum = profile();
		TestSupport.click(datum.get(), R.id.my_data_stateLayout);
		StateActivity state = Me.next(StateActivity.class);
		GridView grid = state.findViewById(R.id.my_state_grid);
		// The grid is used only once all 12 states have loaded.
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 12);
		assertEquals("你现在处于哪一个状态？(可多选)", text(state, R.id.my_state_select));
		// Position 0 selects 恋爱中. Position 3 adds 备孕中, and the selection text joins the chosen
		// names with a comma in click order.
		grid.performItemClick(null, 0, 0);
		// 失恋中 conflicts with 恋爱中
		grid.performItemClick(null, 1, 1);
		assertEquals("您已经是恋爱中了哦", ShadowToast.getTextOfLatestToast());
		grid.performItemClick(null, 3, 3);
		assertEquals("恋爱中,备孕中", text(state, R.id.my_state_select));
		TestSupport.click(state, R.id.my_state_ok);
		TestSupport.waitFor(state::isFinishing);
		// Saving replaces mUser.userState with the chosen names, and the profile grid then shows
		// two cells.
		assertEquals(Arrays.asList("恋爱中", "备孕中"), app.mUser.userState);
		datum.pause().resume();
		assertEquals(2, ((GridView) datum.get().findViewById(R.id.mygrid_view)).getAdapter().getCount());

		// opened again, the server's choice is selected
		StateActivity again = Robolectric.buildActivity(StateActivity.class).setup().get();
		TestSupport.waitFor(() -> "恋爱中,备孕中".equals(text(again, R.id.my_state_select)));
	}

	@Test
	public void pointsAndLevelShowTheExpEarned() {
		// a community sign-in earns 5
		Me.post(RequestMethod.communityOperate_signIn, "communityId", 1);
		Me.pick(Me.tab().get(), R.id.personal_list, 2);
		CountActivity count = Me.next(CountActivity.class);
		// Five points leave the user at LV.1. With 100 as the bar's maximum, reaching LV.2 needs
		// 100 - 5 = 95 more.
		TestSupport.waitFor(() -> "当前积分：5".equals(text(count, R.id.count_now_integral)));
		assertEquals("当前等级：LV.1", text(count, R.id.count_now_level));
		assertEquals("LV.2", text(count, R.id.count_next_level));
		assertEquals("升级还需：95", text(count, R.id.count_need_integral));
		assertEquals(100, ((ProgressBar) count.findViewById(R.id.count_integral_pro)).getMax());
		assertFalse(count.isFinishing());
	}
}
