/*
 * Helpers the diagnose tests share for moving between screens under Robolectric. next turns the
 * app's next recorded activity start into a live activity. hub reaches the diagnosis hub the way
 * the home screen does. pick, rows, text, freeSlot and page tap or read views. Every wait goes
 * through TestSupport.waitFor, because the screens load asynchronously.
 */
package com.solnofen.diagnose;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.solnofen.MainActivity;
import com.solnofen.R;
import com.solnofen.TestSupport;
import com.solnofen.util.Util;

/** Helpers of the diagnose tests: the hub as the home screen opens it, following the screens the app starts, lists. */
class Screens {

	/** The next screen the app starts (waiting for it), which must be of the given class, set up with the app's intent. */
	static <T extends Activity> T next(Class<T> type) {
		Application app = RuntimeEnvironment.getApplication();
		// peek leaves the start recorded while polling. getNextStartedActivity then consumes it,
		// so the following call to next sees the start after this one.
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building from the recorded intent hands the activity the same extras the app passed.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The main screen (which caches the reference data), then the home tab's offline-diagnosis button; both lists loaded. */
	static Diagnose2Activity hub() {
		TestSupport.backend();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The hub is opened only after the main screen has stored data_title in the publicData
		// preferences.
		TestSupport.waitFor(() -> main.getSharedPreferences(Util.PreferencesName.publicData.name(), Context.MODE_PRIVATE)
				.getString(Util.PreferencesConstant.data_title.getKey(), null) != null);
		// Discards starts the main screen recorded during setup, so next() below finds the hub.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		main.findViewById(R.id.go_diagnose_offline).performClick();
		Diagnose2Activity hub = next(Diagnose2Activity.class);
		TestSupport.waitFor(() -> rows(hub.findViewById(R.id.doctor_list)) > 0 && rows(hub.findViewById(R.id.diagnose_clinic_list)) > 0);
		return hub;
	}

	/** Taps row position of a list (of a pull-to-refresh list too, where rows start at 1). */
	static void pick(View list, int position) {
		AdapterView<?> l = (AdapterView<?>) list;
		// A fresh row view is built with a null convertView only to be passed to the click, and
		// the id is taken from the adapter.
		l.performItemClick(l.getAdapter().getView(position, null, l), position, l.getAdapter().getItemId(position));
	}

	/** Rows of a list, without its header and footer rows. */
	static int rows(View list) {
		ListView l = (ListView) list;
		// The adapter count includes header and footer rows, so an adapter of 6 with one header
		// and one footer gives 4.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The first bookable time cell (one with a click listener) of a list of doctors or plans with time grids. */
	static TextView freeSlot(ListView list) {
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			GridView grid = list.getAdapter().getView(row, null, list).findViewById(R.id.item_doctor_date_gridview);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				View cell = grid.getAdapter().getView(i, null, grid);
				// A cell counts as free only when it has a click listener. The search goes row by
				// row and cell by cell. If no free cell is found, the test fails.
				if (cell.hasOnClickListeners()) return (TextView) cell;
			}
		}
		throw new AssertionError("no free slot");
	}

	/** The hub's page: 0 doctors, 1 clinics */
	static android.support.v4.app.Fragment page(Diagnose2Activity hub, int index) {
		// Finds a page by the tag FragmentPagerAdapter gives its fragments, built from the pager
		// id and index. It returns null for a page not yet created.
		return hub.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + index);
	}
}
