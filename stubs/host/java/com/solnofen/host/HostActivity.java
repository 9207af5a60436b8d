// Host adaptation (Robolectric is this app's host here), registered for every run in src/test/resources/robolectric.properties.
package com.solnofen.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's Activity.getParent only returns what ShadowActivity.setParent set. A page that
 * LocalActivityManager starts (InformationActivity's pages) gets its parent as on Android, from
 * Activity.attach.
 */
@Implements(Activity.class)
public class HostActivity extends ShadowActivity {

	@RealObject
	private Activity real;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		// A setParent value still wins; otherwise the real mParent field is read.
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(real, "mParent");
	}
}
