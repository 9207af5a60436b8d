package com.solnofen;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import android.os.Looper;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import com.loopj.android.http.AsyncHttpClient;
import com.solnofen.util.Http;
import com.solnofen.util.HttpInterface;

/**
 * Before each test: lets the requests that an earlier test left running end, then drops their
 * answers, so that none reaches the next test's screens (the main looper outlives a test).
 * Registered in META-INF/services.
 */
public class RequestsDrain implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		try {
			for (Class<?> c : new Class<?>[] { HttpInterface.class, Http.class }) {
				Field f = c.getDeclaredField("httpClient");
				f.setAccessible(true);
				ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) f.get(null)).getThreadPool();
				long end = System.currentTimeMillis() + 15000;
				while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
					Thread.sleep(10);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (Looper.getMainLooper() != null) { // none yet in a new sandbox
			shadowOf(Looper.getMainLooper().getQueue()).reset();
		}
	}
}
