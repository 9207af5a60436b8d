/*
 * Gives the personal tests a common way to reach screens and the backend. tab() opens the "me" tab
 * with the started-activity queue emptied, so next() can then take the one intent a later click
 * queues and build that screen from it. row() and text() read views through fresh adapter rows,
 * and post() sends a request through the app's own HttpInterface and blocks until a success answer
 * arrives, which lets tests seed data as the logged-in user.
 */
package com.solnofen.personal;

import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.solnofen.MainActivity;
import com.solnofen.R;
import com.solnofen.TestSupport;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpInterface.RequestMethod;
import com.solnofen.util.HttpResponseHandler;

/** Shared by the personal tests: the "me" tab, the next started screen, requests through the app's HttpInterface. */
class Me {

	/**
	 * Builds MainActivity, switches to the third radio tab, runs the posted work, then clears the
	 * queue so next() sees only intents started afterwards.
	 */
	static ActivityController<MainActivity> tab() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.click(main.get(), R.id.main_radio3);
		idle();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return main;
	}

	static void idle() {
		// Runs everything queued on the main looper now, without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen the last startActivity asked for, started with that intent. */
	static <T extends Activity> T next(Class<T> type) {
		// The shadow hands out the oldest intent still queued, so earlier intents must have been
		// cleared or taken.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Text of a view in row `row` of a list. */
	static String row(Activity a, int list, int row, int id) {
		// The adapter builds a new view for the position; with a header row, data starts at
		// position 1.
		ListView l = a.findViewById(list);
		return ((TextView) l.getAdapter().getView(row, null, l).findViewById(id)).getText().toString();
	}

	static void pick(Activity a, int list, int row) {
		ListView l = a.findViewById(list);
		// A null view is passed and the position doubles as the item id.
		l.performItemClick(null, row, row);
	}

	/** Sends a request as the logged-in user and returns the whole answer; keys and values alternate. */
	static JSONObject post(RequestMethod method, Object... params) {
		Context ctx = RuntimeEnvironment.getApplication();
		// Params must come in pairs with String keys; an odd count throws
		// ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException.
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < params.length; i += 2) map.put((String) params[i], params[i + 1]);
		// A one-element array lets the anonymous handler hand the answer back from inside the
		// callback.
		final JSONObject[] answer = new JSONObject[1];
		HttpInterface.post(ctx, method, map, new HttpResponseHandler(ctx, method.toString()) {
			@Override
			public void onSuccessJSON(JSONObject response) {
				answer[0] = response;
			}
		});
		// Only onSuccessJSON is overridden, so the wait ends only when a success answer arrives.
		TestSupport.waitFor(() -> answer[0] != null);
		return answer[0];
	}

	/** Books a free slot of doctor d1 (the booking area's endpoints): an unpaid order. */
	static void bookOrder() throws JSONException {
		post(RequestMethod.treatOperate_addReserveProfile, "userName", "张三", "phone", "13800000000", "idNumber", "110101199001011234");
		// The first profile returned is used; the one just added is expected among them.
		int profile = post(RequestMethod.treatOperate_findReserveProfiles).getJSONArray("value").getJSONObject(0).getInt("id");
		JSONArray plans = post(RequestMethod.treatQuery_findDoctorTreatmentPlans, "doctorId", "d1").getJSONArray("value");
		// Plans and their slots are scanned in order; the first slot with state 1 is booked and
		// the method returns.
		for (int i = 0; i < plans.length(); i++) {
			JSONArray slots = plans.getJSONObject(i).getJSONArray("planDetail");
			for (int j = 0; j < slots.length(); j++) {
				if (slots.getJSONObject(j).getInt("state") == 1) {
					post(RequestMethod.treatOperate_orderTreatmentPlan, "profileId", profile, "treatmentPlanDetailId",
							slots.getJSONObject(j).getInt("id"));
					return;
				}
			}
		}
		// Reached only when no slot in any plan has state 1.
		Assert.fail("no free slot");
	}
}
