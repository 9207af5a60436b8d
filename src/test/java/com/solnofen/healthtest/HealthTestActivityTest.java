package com.solnofen.healthtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.solnofen.AppraisalService;
import com.solnofen.MainActivity;
import com.solnofen.R;
import com.solnofen.TestSupport;
import com.solnofen.db.DaoHealthTest;
import com.solnofen.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The self-test hub from the home grid, its six sections and their scores, saving, the explanations. */
@RunWith(RobolectricTestRunner.class)
public class HealthTestActivityTest {

	static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	/** Opens the hub the way the home grid's item "健康测评" does. */
	static ActivityController<HealthTestActivity> openHub() {
		TestSupport.backend();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((AbsListView) main.findViewById(R.id.main_grid)).performItemClick(null, 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(HealthTestActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(HealthTestActivity.class, intent).setup();
	}

	static View row(HealthTestActivity hub, int i) {
		return ((ListView) hub.findViewById(R.id.health_test_list)).getChildAt(i);
	}

	/** Taps a section's button in the hub's list. */
	static void section(HealthTestActivity hub, int i) {
		row(hub, i).findViewById(R.id.item_test_btn).performClick();
		idle();
	}

	static void home(HealthTestActivity hub) {
		TestSupport.click(hub, R.id.health_test_backhome);
		idle();
	}

	static int total(HealthTestActivity hub) {
		return ((MyProgress) hub.findViewById(R.id.health_test_progress)).getProgress();
	}

	static String message(HealthTestActivity hub) {
		return ((TextView) hub.findViewById(R.id.health_test_result)).getText().toString();
	}

	static int bar(HealthTestActivity hub, int i) {
		return ((SeekBar) row(hub, i).findViewById(R.id.item_test_bar)).getProgress();
	}

	/** The hub's back button, then the activity is destroyed as the system does after finish(). */
	static void close(ActivityController<HealthTestActivity> hub) {
		TestSupport.click(hub.get(), R.id.health_test_back);
		assertTrue(hub.get().isFinishing());
		hub.pause().stop().destroy();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a finger on a custom bar; the bar draws itself between moves as on a device. */
	static void drag(View v, int fromY, int toY) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, toY, 0));
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, toY, 0));
	}

	static void tap(AbsListView list, int position, int times) {
		for (int i = 0; i < times; i++) list.performItemClick(null, position, position);
	}

	static void click(HealthTestActivity hub, int id, int times) {
		for (int i = 0; i < times; i++) TestSupport.click(hub, id);
	}

	/** Answers all six sections: grades 95, 86, 80, 59, 90, 30 (see the comments), then back to the list. */
	static void answerAllSections(HealthTestActivity hub) {
		section(hub, 0);
		// eat bar rows are 30 px from row 2 on (hour 6): dinner to 18, lunch to 12, breakfast to 7 → 30 + 30 + 30
		View eatBar = hub.findViewById(R.id.test_chi_eatbar);
		drag(eatBar, 550, 434);
		drag(eatBar, 40, 254);
		drag(eatBar, 10, 104);
		ListView foods = (ListView) hub.findViewById(R.id.test_chi_list);
		foods.getChildAt(0).performClick(); // 水果 +5
		foods.getChildAt(1).performClick(); // 蔬菜 +5
		foods.getChildAt(4).performClick(); // 烧烤 −5
		section(hub, 1);
		AbsListView drinks = (AbsListView) hub.findViewById(R.id.test_he_benlist);
		tap(drinks, 0, 2); // bottled water 2 × 25
		tap(drinks, 2, 3); // milk 24 + 7
		tap(drinks, 6, 3); // coffee 10 − 5
		section(hub, 2);
		click(hub, R.id.bian_lashi, 2); // 100
		TestSupport.click(hub, R.id.bian_bianmi);
		TestSupport.click(hub, R.id.bian_bianxi); // unchecks 便秘: only −20
		assertFalse(((CheckBox) hub.findViewById(R.id.bian_bianmi)).isChecked());
		section(hub, 3);
		AbsListView sports = (AbsListView) hub.findViewById(R.id.dong_gridview);
		tap(sports, 0, 2); // walking 2 × 17
		tap(sports, 9, 1); // swimming 25
		section(hub, 4);
		// the seek bar takes the page's height, and its labels share it: 20 px apart under the 40 px get-up thumb
		View seekBar = hub.findViewById(R.id.shui_seekbar);
		assertEquals(((View) seekBar.getParent()).getHeight(), seekBar.getHeight());
		// get up at 7 (50), sleep at 22 (30), 9 hours (+10)
		drag(seekBar, 20, 155);
		drag(seekBar, 380, 320);
		section(hub, 5);
		TestSupport.click(hub, R.id.yang_mianmo);
		TestSupport.click(hub, R.id.yang_yuedu);
		TestSupport.click(hub, R.id.yang_shuhua);
		home(hub);
	}

	/** The bars show each section's grade; the total is the weighted sum 0.2·95 + 0.2·86 + 0.15·80 + 0.2·59 + 0.2·90 + 0.05·30 = 79.5. */
	static void assertAllSectionsScored(HealthTestActivity hub) {
		int[] grades = { 95, 86, 80, 59, 90, 30 };
		for (int i = 0; i < 6; i++) assertEquals("section " + i, grades[i], bar(hub, i));
		assertEquals(79, total(hub));
		assertEquals("加油，还差一点点！", message(hub));
	}

	@Test
	public void sectionsScoreAndTotalIsWeightedSum() {
		HealthTestActivity hub = openHub().get();
		answerAllSections(hub);
		assertAllSectionsScored(hub);
	}

	@Test
	public void closingSavesTodayAndReopeningRestoresIt() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<HealthTestActivity> c = openHub();
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // no login: the login is offered
		answerAllSections(c.get());
		close(c);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AppraisalService.class.getName(), service.getComponent().getClassName());
		assertEquals(0, service.getIntExtra("isGet", -1));
		assertFalse(app.getSharedPreferences(Util.PreferencesName.healthAppraisal.name(), Context.MODE_PRIVATE).getBoolean(TODAY, true));
		assertEquals(58, new DaoHealthTest(app).getByTime(TODAY).size());

		c = openHub();
		HealthTestActivity hub = c.get();
		assertAllSectionsScored(hub);
		// each section shows its saved answers again, which give the same grades
		for (int i = 0; i < 6; i++) section(hub, i);
		assertEquals("+2", ((TextView) hub.findViewById(R.id.bian_la_number)).getText().toString());
		home(hub);
		assertAllSectionsScored(hub);
		section(hub, 3);
		tap((AbsListView) hub.findViewById(R.id.dong_gridview), 0, 1); // 59 + 17
		home(hub);
		close(c);
		// today already has rows: they are updated, not added again
		assertEquals(58, new DaoHealthTest(app).getByTime(TODAY).size());
		assertEquals(82, total(openHub().get())); // 79.5 + 0.2·17
	}

	@Test
	public void closingWithASectionOpenSavesItsAnswers() {
		ActivityController<HealthTestActivity> c = openHub();
		section(c.get(), 5);
		TestSupport.click(c.get(), R.id.yang_mianmo);
		TestSupport.click(c.get(), R.id.yang_yuedu);
		close(c);
		assertEquals(58, new DaoHealthTest(RuntimeEnvironment.getApplication()).getByTime(TODAY).size());
		assertEquals(20, bar(openHub().get(), 5));
	}

	@Test
	public void hoursBetweenTheScoredBands() {
		HealthTestActivity hub = openHub().get();
		section(hub, 0);
		View eatBar = hub.findViewById(R.id.test_chi_eatbar);
		drag(eatBar, 550, 434);
		drag(eatBar, 40, 254);
		drag(eatBar, 10, 104);
		drag(eatBar, 254, 374); // lunch moved from 12 (30) to 16, which scores nothing
		section(hub, 4);
		View seekBar = hub.findViewById(R.id.shui_seekbar);
		drag(seekBar, 20, 155);
		drag(seekBar, 380, 300); // get up at 7 (50), sleep at 23 (20), 8 hours (+10)
		home(hub);
		assertEquals(60, bar(hub, 0));
		assertEquals(80, bar(hub, 4));
	}

	@Test
	public void drinksAreRefusedFrom2600Ml() {
		HealthTestActivity hub = openHub().get();
		section(hub, 1);
		AbsListView drinks = (AbsListView) hub.findViewById(R.id.test_he_benlist);
		ShadowToast.reset();
		tap(drinks, 0, 5); // 2750 ml: the fifth is let in at 2200
		assertNull(ShadowToast.getTextOfLatestToast());
		tap(drinks, 8, 1);
		assertEquals("您今天喝饱饱了哦", ShadowToast.getTextOfLatestToast());
		home(hub);
		assertEquals(100, bar(hub, 1)); // 125 is held at 100
		section(hub, 1);
		TestSupport.click(hub, R.id.test_he_reset);
		tap(drinks, 8, 1); // a glass of wine is let in again
		home(hub);
		assertEquals(1, bar(hub, 1));
	}

	@Test
	public void bowelWarningScoresZeroAndNothingIsSaved() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<HealthTestActivity> c = openHub();
		HealthTestActivity hub = c.get();
		section(hub, 2);
		click(hub, R.id.bian_lashi, 3); // 40
		TestSupport.click(hub, R.id.bian_bianhei); // −60
		assertEquals("请注意便常规检查", ShadowToast.getTextOfLatestToast());
		home(hub);
		assertEquals(0, bar(hub, 2));
		assertEquals("快来拨动你的健康值！", message(hub));
		close(c);
		assertNull(new DaoHealthTest(app).getByTime(TODAY));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void detailsButtonOpensTheSectionsExplanation() {
		HealthTestActivity hub = openHub().get();
		row(hub, 2).findViewById(R.id.item_test_details).performClick();
		Intent intent = shadowOf(hub).getNextStartedActivity();
		assertEquals(2, intent.getIntExtra("testId", -1));
		TestDetailsActivity details = Robolectric.buildActivity(TestDetailsActivity.class, intent).setup().get();
		ViewGroup page = (ViewGroup) ((ViewGroup) details.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(hub.getString(R.string.health_details_la), ((TextView) page.getChildAt(1)).getText().toString());
		TestSupport.click(details, R.id.setting_back);
		assertTrue(details.isFinishing());
	}
}
