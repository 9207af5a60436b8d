package com.solnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Test
	public void registerLogsIn() {
		String name = TestSupport.login();
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertNotNull(app.mUser.token);
		assertEquals(name, app.mUser.userName);
	}
}
