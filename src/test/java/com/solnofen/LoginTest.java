/*
 * Robolectric tests of the login screens: registering, logging in, rejected input, a backend that
 * does not answer, the intro screen's buttons, and the agreement page. Each test first calls
 * TestSupport.backend(), then drives activities by typing into fields and clicking views. Results
 * are checked through the application's mUser, the "user" SharedPreferences, the latest toast, the
 * latest dialog and activity finishing. started() and progressEnds() are shared steps: the first
 * opens the activity the code under test launched, the second waits for a request to end.
 */
package com.solnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.solnofen.entity.User;
import com.solnofen.login.LoginActivity;
import com.solnofen.login.RegisterActivity;
import com.solnofen.login.StartActivity;
import com.solnofen.login.XieYiActivity;
import com.solnofen.util.Util;

/** Register, log in, the intro screen and the agreement. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.backend();
	}

	@Test
	public void registerLogsIn() {
		String name = TestSupport.login();
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertNotNull(app.mUser.token);
		assertEquals(name, app.mUser.userName);
	}

	/**
	 * The preferences where a successful login stores the user's token, id, nickname and bind
	 * status.
	 */
	private SharedPreferences user() {
		return app.getSharedPreferences(Util.PreferencesName.user.name(), Context.MODE_PRIVATE);
	}

	private <T extends Activity> T started(Class<T> type) {
		// Takes the next intent the app started, checks it targets the expected class, and starts
		// that activity with the same intent so it sees the original extras.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private LoginActivity tryLogin(String name, String passWord) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TestSupport.type(login, R.id.login_name, name);
		TestSupport.type(login, R.id.login_password, passWord);
		TestSupport.click(login, R.id.login_in);
		return login;
	}

	/** Waits until the request's progress has ended (hidden in the handler's onResult). */
	private void progressEnds() {
		// Relies on the login request having shown a dialog. The test fails here if no dialog
		// appeared.
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertNotNull(progress);
		TestSupport.waitFor(() -> !progress.isShowing());
	}

	@Test
	public void loginSavesUserAndClosesLoginScreens() {
		String name = TestSupport.login();
		// Clearing the stored user and resetting mUser means every value checked below must come
		// from this login, not from TestSupport.login().
		user().edit().clear().commit();
		app.mUser = new User();
		LoginActivity login = tryLogin(name, "secret1");
		// the register screen opened from the login screen closes too
		TestSupport.click(login, R.id.login_sign);
		RegisterActivity register = started(RegisterActivity.class);
		// Login finishes in the background, so the test waits for the token to be written. It then
		// runs pending main-thread work so the toast and the finish calls have happened before the
		// asserts.
		TestSupport.waitFor(() -> !"".equals(user().getString(Util.PreferencesConstant.user_usertoken.getKey(), "")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(name, app.mUser.userName);
		assertEquals(app.mUser.token, user().getString(Util.PreferencesConstant.user_usertoken.getKey(), ""));
		assertEquals(app.mUser.userid, user().getString(Util.PreferencesConstant.user_userid.getKey(), ""));
		assertEquals(name, user().getString(Util.PreferencesConstant.user_nickname.getKey(), ""));
		assertEquals(0, user().getInt(Util.PreferencesConstant.user_bindStatus.getKey(), -1));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		assertTrue(register.isFinishing());
	}

	@Test
	public void wrongPasswordRefused() {
		// progressEnds waits for the failed request to complete before checking that nothing was
		// stored and the screen is still open.
		LoginActivity login = tryLogin("fengjin", "not-the-password");
		progressEnds();
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertEquals("", user().getString(Util.PreferencesConstant.user_usertoken.getKey(), ""));
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerRefusesShortNameShortPasswordAndMismatch() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String[][] cases = { { "ab", "secret1", "secret1", "用户名长度不能少于3个字符哦" },
				{ "abc", "12345", "12345", "密码长度不能少于6个字符哦" }, { "abc", "secret1", "secret2", "两次密码输入不一致哦" } };
		// All three cases use the same screen, so the fields are typed over each time. Each case
		// is checked through the toast it raises.
		for (String[] c : cases) {
			TestSupport.type(register, R.id.sign_name, c[0]);
			TestSupport.type(register, R.id.sign_password_one, c[1]);
			TestSupport.type(register, R.id.sign_password_two, c[2]);
			TestSupport.click(register, R.id.sign_in);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// nothing was sent
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void noAnswerEndsProgress() {
		// The default selector is saved and restored in finally, so later tests connect normally
		// even if an assert fails.
		ProxySelector guard = ProxySelector.getDefault();
		// every connection goes to a closed port: the backend does not answer
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 9)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try {
			LoginActivity login = tryLogin("fengjin", "123456");
			progressEnds();
			assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
			assertFalse(login.isFinishing());
		} finally {
			ProxySelector.setDefault(guard);
		}
	}

	@Test
	public void introOpensLoginAndRegisterAndLookAroundCloses() {
		StartActivity intro = Robolectric.buildActivity(StartActivity.class).setup().get();
		TestSupport.click(intro, R.id.login_btn);
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		TestSupport.click(intro, R.id.login_liji);
		assertEquals(RegisterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		TestSupport.click(intro, R.id.login_suibian);
		// Pending main-thread work runs before checking that the intro screen closed.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(intro.isFinishing());
	}

	@Test
	public void agreementShowsPageServedByBackend() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		TestSupport.click(register, R.id.register_xieyi);
		XieYiActivity xieyi = started(XieYiActivity.class);
		assertEquals("用户协议", ((TextView) xieyi.findViewById(R.id.top_title)).getText().toString());
		String url = shadowOf((WebView) xieyi.findViewById(R.id.web_view)).getLastLoadedUrl();
		// Fetches the URL the WebView loaded and checks the backend serves the agreement page
		// there.
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		try (InputStream in = page.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
			// The \A delimiter makes next() return the whole response body as one token.
			assertTrue(s.useDelimiter("\\A").next().contains("<h3>用户协议</h3>"));
		}
	}
}
