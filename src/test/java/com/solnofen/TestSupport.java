/*
 * Helpers shared by the Robolectric tests: starting the backend replacement, polling the main
 * looper until a condition holds, making unique user names, typing and clicking by view id, and
 * logging in. login builds on the others: it makes a new name, fills and submits the register
 * screen, and then uses waitFor, because the answer arrives through the main looper.
 */
package com.solnofen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.solnofen.backend.Backend;
import com.solnofen.login.RegisterActivity;
import com.solnofen.util.Util;

/** Shared by the tests: the backend replacement, waiting for answers, a logged-in user. */
public class TestSupport {

	/**
	 * Appended to each name, so names made in the same nanosecond still differ.
	 */
	private static final AtomicInteger names = new AtomicInteger();

	/** Starts the backend replacement (once a JVM) on this machine's port 80. */
	public static void backend() {
		Backend.start();
	}

	/** Runs the main looper until the condition holds (answers arrive on other threads). */
	public static void waitFor(Callable<Boolean> condition) {
		// Each round idles the looper before checking, so callbacks posted by request threads have
		// run. After 15 seconds the test fails. Any exception thrown by the condition is rethrown
		// as a RuntimeException.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) return;
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		fail("timed out waiting");
	}

	/** A user name not used before in this backend run. */
	public static String newName() {
		// The nanosecond clock is reduced below 100000000 and written in base 36, then the counter
		// is appended.
		return "u" + Long.toString(System.nanoTime() % 100000000L, 36) + names.incrementAndGet();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Registers a new user through the register screen, which logs in; returns the user name. */
	public static String login() {
		backend();
		String name = newName();
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.sign_name, name);
		type(a, R.id.sign_password_one, "secret1");
		type(a, R.id.sign_password_two, "secret1");
		a.findViewById(R.id.sign_in).performClick();
		final Context ctx = RuntimeEnvironment.getApplication();
		// 等到存下的是这个新用户（前一个用户的登录还留在存储里）
		waitFor(() -> name.equals(ctx.getSharedPreferences(Util.PreferencesName.user.name(), Context.MODE_PRIVATE)
				.getString(Util.PreferencesConstant.user_nickname.getKey(), "")));
		return name;
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// Clicks directly, with no looper run; callers wait or idle themselves when the result is
		// posted.
		v.performClick();
	}
}
