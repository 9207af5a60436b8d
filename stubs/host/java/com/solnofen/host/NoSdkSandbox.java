// Host adaptation (Robolectric is this app's host here), registered for every run in src/test/resources/robolectric.properties.
package com.solnofen.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * LocalActivityManager starts InformationActivity's pages through ActivityThread, whose SDK-sandbox
 * check Robolectric's package manager cannot answer. This app has no SDK sandbox.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority")
public class NoSdkSandbox {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Always false, ignoring both arguments; Android's own check can answer true.
		return false;
	}
}
