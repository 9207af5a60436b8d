/*
 * Helpers shared by the ask tests: following the activities the app starts, tapping list rows, and
 * waiting until a screen does or doesn't show some text. next reads the application-wide record of
 * started activities, so it finds a start made by any screen; each call takes one entry off that
 * record. waitShows polls with TestSupport.waitFor, advancing the main looper on each try so that
 * posted results and delayed work run before shows walks the view tree.
 */
package com.solnofen.ask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.solnofen.TestSupport;

/** Small helpers of the ask tests: following the screens the app starts, and reading what they show. */
class AskScreens {

	/** The next screen the app started, which must be of the given class, set up with the app's intent. */
	static <T extends Activity> T next(Class<T> type) {
		// Takes the oldest recorded start; if nothing was started the Intent is null and the next
		// line fails with an exception.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Clicks a view of the dialog shown last. */
	static void dialogClick(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Clicks row position of a list as a user's tap does. */
	static void pick(ListView list, int position) {
		// Builds the row through the adapter with no view to reuse, then calls the list's
		// item-click listener with that row, its position and its id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/** Waits (answers, layout) until a shown text view of the screen contains text. */
	static void waitShows(Activity a, String text) {
		waitShows(a, text, true);
	}

	/**
	 * With shown false this waits until the text is gone, which tells a replaced list from one
	 * that still holds old rows.
	 */
	static void waitShows(Activity a, String text, boolean shown) {
		TestSupport.waitFor(() -> {
			// Each poll moves the main looper 20 ms forward, so queued and delayed tasks run
			// before the check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return shows(a.getWindow().getDecorView(), text) == shown;
		});
	}

	static boolean shows(View v, String text) {
		// isShown is false when this view or any ancestor is hidden, which skips the whole
		// subtree.
		if (!v.isShown()) return false;
		// A substring match: a short label also matches longer texts that contain it.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}
}
