/*
 * Runs before each Robolectric test for the two static AsyncHttpClient instances it reaches by
 * reflection. For each client it wraps the HttpContext once, then waits up to 15 seconds for the
 * client's thread pool to go idle. After both clients it clears the main looper's queue. The
 * wrapping comes before the wait so that any later request already gets its own context. The queue
 * reset comes after the wait, because requests that end post their answers to the looper.
 */
package com.solnofen;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import android.os.Looper;

import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import com.loopj.android.http.AsyncHttpClient;
import com.solnofen.util.Http;
import com.solnofen.util.HttpInterface;

/**
 * Before each test: lets the requests that an earlier test left running end, then drops their
 * answers, so that none reaches the next test's screens (the main looper outlives a test).
 * Registered in META-INF/services.
 * <p>
 * loopj 1.4.8 hands all the requests of a client one HttpContext, and HttpClient keeps the
 * request's connection in it: two requests at once can then read each other's, already released
 * ("Adapter is detached", a network error in the middle of a test). Each request thread gets its
 * own context here, over the shared one.
 */
public class RequestsDrain implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		try {
			for (Class<?> c : new Class<?>[] { HttpInterface.class, Http.class }) {
				Field f = c.getDeclaredField("httpClient");
				f.setAccessible(true);
				AsyncHttpClient client = (AsyncHttpClient) f.get(null);
				Field context = AsyncHttpClient.class.getDeclaredField("httpContext");
				context.setAccessible(true);
				// The clients are static and survive from test to test, so this check keeps a
				// context from being wrapped in another one.
				if (!(client.getHttpContext() instanceof PerThreadContext)) {
					context.set(client, new PerThreadContext(client.getHttpContext()));
				}
				// Both the active count and the queue are checked, since a queued request is not
				// yet active. After 15 seconds the loop gives up without failing.
				ThreadPoolExecutor pool = (ThreadPoolExecutor) client.getThreadPool();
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

	private static class PerThreadContext implements HttpContext {
		private final ThreadLocal<HttpContext> local;

		PerThreadContext(HttpContext shared) {
			// A thread's first access creates a BasicHttpContext whose parent is the shared
			// context. Reads fall back to the shared attributes, and writes stay with that thread.
			local = ThreadLocal.withInitial(() -> new BasicHttpContext(shared));
		}

		@Override
		public Object getAttribute(String id) {
			return local.get().getAttribute(id);
		}

		@Override
		public void setAttribute(String id, Object obj) {
			local.get().setAttribute(id, obj);
		}

		@Override
		public Object removeAttribute(String id) {
			return local.get().removeAttribute(id);
		}
	}
}
