/*
 * Follows one day's self-test results through AppraisalService. runStartedService drains the app's
 * queue of started services and runs the last one. The healthAppraisal preferences, keyed by
 * TODAY, record whether the day is still waiting (false) or uploaded (true). The test saves a day
 * as a guest, logs in to upload it, logs out to wipe it, then logs in again and waits for the
 * still-open hub to show the data that came back.
 */
package com.solnofen.healthtest;

import static com.solnofen.healthtest.HealthTestActivityTest.TODAY;
import static com.solnofen.healthtest.HealthTestActivityTest.close;
import static com.solnofen.healthtest.HealthTestActivityTest.home;
import static com.solnofen.healthtest.HealthTestActivityTest.message;
import static com.solnofen.healthtest.HealthTestActivityTest.openHub;
import static com.solnofen.healthtest.HealthTestActivityTest.section;
import static com.solnofen.healthtest.HealthTestActivityTest.total;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.solnofen.AppraisalService;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.TestSupport;
import com.solnofen.db.DaoHealthTest;
import com.solnofen.login.LoginActivity;
import com.solnofen.util.Util;

/** AppraisalService after a saved test and after login (1001 upload, 1003 fetch, get_test_data_finish); logout. */
@RunWith(RobolectricTestRunner.class)
public class AppraisalServiceTest {

	/**
	 * Robolectric gives each test a fresh application and JUnit a fresh instance, so these fields
	 * always belong to the current test's app.
	 */
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	private final SharedPreferences appraisal = app.getSharedPreferences(Util.PreferencesName.healthAppraisal.name(), Context.MODE_PRIVATE);

	/** Runs the service the app asked for last, with the extras it was given. */
	private int runStartedService() {
		Intent intent = null;
		// Every queued intent is consumed, so a later call sees only new starts. If none was
		// queued, intent stays null and the next line throws.
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) intent = next;
		assertEquals(AppraisalService.class.getName(), intent.getComponent().getClassName());
		// create() followed by startCommand(0, 1) hands the intent to the service as the system
		// would for a freshly started service.
		Robolectric.buildService(AppraisalService.class, intent).create().startCommand(0, 1);
		// The isGet extra tells which kind of start this was: 0 after closing the hub and 1 after
		// login. -1 means the extra was missing.
		return intent.getIntExtra("isGet", -1);
	}

	@Test
	public void savedDayIsUploadedAfterLoginAndComesBackOnTheNextLogin() {
		ActivityController<HealthTestActivity> c = openHub();
		section(c.get(), 2);
		TestSupport.click(c.get(), R.id.bian_lashi); // 100 → total 15
		home(c.get());
		close(c);
		assertEquals(0, runStartedService());
		// The default of true makes an absent key fail too, so the key must exist and be false.
		assertFalse(appraisal.getBoolean(TODAY, true)); // no login: the day waits

		String name = TestSupport.login();
		assertEquals(1, runStartedService());
		TestSupport.waitFor(() -> appraisal.getBoolean(TODAY, false)); // uploaded with 1001

		app.userExit();
		assertNull(new DaoHealthTest(app).getByTime(TODAY));
		assertTrue(appraisal.getAll().isEmpty());

		c = openHub();
		HealthTestActivity hub = c.get();
		assertEquals(0, total(hub));
		// After logout the hub offers login in a dialog. Its confirm button starts LoginActivity,
		// which is built here from the intent the hub started.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		TestSupport.type(login, R.id.login_name, name);
		TestSupport.type(login, R.id.login_password, "secret1");
		TestSupport.click(login, R.id.login_in);
		// A non-empty token shows the login has finished, and only then is the queued service run.
		TestSupport.waitFor(() -> !"".equals(app.mUser.token));
		assertEquals(1, runStartedService());
		// 1003 fills today's rows and get_test_data_finish makes the open hub read them
		TestSupport.waitFor(() -> total(hub) == 15);
		assertEquals("不要放弃，慢慢来！", message(hub));
		// The bars are set by posted work, so the looper is idled before section 2's bar is read.
		HealthTestActivityTest.idle();
		assertEquals(100, HealthTestActivityTest.bar(hub, 2));
		assertTrue(appraisal.getBoolean(TODAY, false));
	}
}
