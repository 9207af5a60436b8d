/*
 * Checks the path from the home screen's online-ask button to the ask hub, and how the hub's ask
 * button reacts to the login state. openHub builds MainActivity, clicks the button, asserts that
 * the started Intent names AskDoctorActivity, and builds the hub from that same Intent. It then
 * waits until the last dialog is no longer showing, so clicks reach the hub. A test that logs in
 * must do so before openHub.
 */
package com.solnofen.ask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.solnofen.MainActivity;
import com.solnofen.R;
import com.solnofen.TestSupport;
import com.solnofen.login.LoginActivity;

/** The home screen's online-ask button opens the ask hub, whose ask button needs a login. */
@RunWith(RobolectricTestRunner.class)
public class AskHubTest {

	/** Opens the hub the way the home screen does and waits for its 2022 answer. */
	private AskDoctorActivity openHub() {
		TestSupport.backend();
		// Clearing toasts lets the logged-in test assert that the hub itself showed none.
		ShadowToast.reset();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.click(main, R.id.go_ask_online);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AskDoctorActivity.class.getName(), intent.getComponent().getClassName());
		AskDoctorActivity hub = Robolectric.buildActivity(AskDoctorActivity.class, intent).setup().get();
		// getLatestDialog must return a dialog here, so the hub shows one while it starts; the
		// wait ends when that dialog stops showing.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return hub;
	}

	@Test
	public void homeButtonOpensHubAndAskGoesToDepartments() {
		TestSupport.login();
		AskDoctorActivity hub = openHub();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// With a login the ask button starts ZiXunClassifyActivity directly.
		TestSupport.click(hub, R.id.ask_askdoctor);
		assertEquals(ZiXunClassifyActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void askWithoutLoginOpensLogin() {
		AskDoctorActivity hub = openHub();
		TestSupport.click(hub, R.id.ask_askdoctor);
		// Without a login the same button starts LoginActivity and shows a toast instead.
		assertEquals(LoginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		assertEquals("登录后才可以继续哦", ShadowToast.getTextOfLatestToast());
	}
}
