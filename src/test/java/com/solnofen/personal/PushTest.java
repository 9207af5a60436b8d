/*
 * Tests how pushed JSON messages are handled, keyed by their eventType. The handling depends on
 * the app's state: it updates counters in the user preferences, posts notifications under fixed
 * ids, starts activities or sends broadcasts. deliver() passes a message through the push library
 * and idles the main looper, so its effects can be checked right away. tap() and started() then
 * show which screen a notification or an event leads to, and the tests build those screens to
 * check where they land.
 */
package com.solnofen.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.baidu.android.pushservice.PushManager;
import com.solnofen.LoginAlertActivity;
import com.solnofen.MainActivity;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.TestSupport;
import com.solnofen.WelcomeActivity;
import com.solnofen.community.UserAttentionListActivity;
import com.solnofen.util.Util;
import com.solnofen.util.Util.PreferencesConstant;

/** Pass-through push messages (MyPushMessageReceiver): counters, notifications, broadcasts, where a tap leads. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	/**
	 * Holds the counters of new replies, likes and reports that the messages add to.
	 */
	private final SharedPreferences user = app.getSharedPreferences(Util.PreferencesName.user.name(), Context.MODE_PRIVATE);

	private void deliver(String message) {
		// Idling afterwards lets the receiver's posted work finish before the test checks its
		// effects.
		PushManager.deliverMessage(app, message, null);
		Me.idle();
	}

	private Notification notification(int id) {
		// Ids used here: 1 replies and likes, 2 new fans, 3 login elsewhere, 4 friends' posts, 5
		// reports, 100 doctor answers.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private static String text(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** What tapping the notification opens. */
	private static Intent tap(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void repliesAndLikesCountAndOpenTheMessages() {
		TestSupport.login();
		// One event of each type sets each counter to 1, and both are summed into the single
		// notification with id 1.
		deliver("{\"eventType\":3}");
		deliver("{\"eventType\":1}");
		assertEquals(1, user.getInt(PreferencesConstant.user_newReply.getKey(), 0));
		assertEquals(1, user.getInt(PreferencesConstant.user_newPraise.getKey(), 0));
		Notification n = notification(1);
		assertEquals("您的帖子有1条新回复，1个赞，点击查看", text(n));
		// the app is not running: the tap starts it, and the main screen opens its messages tab
		Intent tap = tap(n);
		assertEquals(WelcomeActivity.class.getName(), tap.getComponent().getClassName());
		// Marking first_start false makes the welcome screen go on to the main screen. The test
		// then waits until that start has happened.
		app.getSharedPreferences(Util.PreferencesName.publicData.name(), Context.MODE_PRIVATE).edit().putBoolean(PreferencesConstant.first_start.getKey(), false).commit();
		Robolectric.buildActivity(WelcomeActivity.class, tap).setup();
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, started()).setup().get();
		Me.idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof MessageFragment);
		assertTrue(((RadioButton) main.findViewById(R.id.main_radio1)).isChecked());

		// the main screen is showing: friends' posts open the messages screen on its dynamic tab
		deliver("{\"eventType\":6}");
		tap = tap(notification(4));
		// The "msg" extra of 3 selects the dynamic tab, and opening the messages screen sets
		// messageIsShow.
		assertEquals(3, tap.getIntExtra("msg", 0));
		MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class, tap).setup().get();
		assertTrue(((RadioButton) messages.findViewById(R.id.personal_msg_dynamic)).isChecked());
		assertTrue(app.messageIsShow);
		// new fans: one's own fans list
		deliver("{\"eventType\":5}");
		assertEquals("1个新关注，点击查看", text(notification(2)));
		tap = tap(notification(2));
		assertEquals(UserAttentionListActivity.class.getName(), tap.getComponent().getClassName());
		// The fans list opens on the logged-in user's own id.
		assertEquals(app.mUser.userid, tap.getStringExtra("userid"));
	}

	@Test
	public void loginElsewhereReportsAndDoctorAnswers() {
		// While the main screen is not showing, a login-elsewhere event only posts notification 3,
		// whose "pushid" is 3. With mainIsShow set, the event opens LoginAlertActivity directly.
		deliver("{\"eventType\":7}");
		assertEquals(3, tap(notification(3)).getIntExtra("pushid", 0));
		app.mainIsShow = true;
		deliver("{\"eventType\":7}");
		assertEquals(LoginAlertActivity.class.getName(), started().getComponent().getClassName());

		// Event types 9 and 10 both count as reports, so the counter reaches 2.
		deliver("{\"eventType\":9}");
		deliver("{\"eventType\":10}");
		assertEquals(2, user.getInt(PreferencesConstant.user_newReport.getKey(), 0));
		assertEquals("2条新举报，请尽快处理", text(notification(5)));
		assertEquals(SiXiDetailActivity.class.getName(), tap(notification(5)).getComponent().getClassName());

		// a doctor's answer goes to the open chat, else to a notification
		app.chatIsShow = true;
		String answer = "{\"eventType\":14,\"doctorHuanxinId\":\"d1\"}";
		deliver(answer);
		deliver("{\"eventType\":17}");
		Intent response = null, end = null;
		// The loop keeps the last broadcast of each action. Each one must carry the raw message
		// text under "message".
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("apply_ask_response".equals(sent.getAction())) response = sent;
			if ("apply_ask_end".equals(sent.getAction())) end = sent;
		}
		assertEquals(answer, response.getStringExtra("message"));
		assertEquals("{\"eventType\":17}", end.getStringExtra("message"));
		app.chatIsShow = false;
		// With no chat showing, the same answer becomes notification 100 instead of a broadcast.
		deliver(answer);
		assertEquals("您的问医生申请有回应啦", String.valueOf(notification(100).extras.getCharSequence(Notification.EXTRA_TITLE)));
	}
}
