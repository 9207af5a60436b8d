/*
 * Drives the hospital list end to end under Robolectric. list() opens the list from the home grid,
 * and until() waits both for a condition and for the progress dialog to close. names() reads the
 * rows through the list's wrapped adapter. The tests check paging, the cached first page, sorting
 * by grade, the city found from a location read from system properties, the category, city and
 * selection dropdowns, and the way to the search screen. The location properties are cleared after
 * each test, so every test starts without a fix.
 */
package com.solnofen.found;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.solnofen.MainActivity;
import com.solnofen.R;
import com.solnofen.TestSupport;
import com.solnofen.entity.Hospital;

/** The hospital list from the home grid, the located city, the filters and the search screen. */
@RunWith(RobolectricTestRunner.class)
public class HospitalTest {

	@Before
	public void setUp() {
		// Runs before each test so every list request is answered by the same TestSupport backend.
		// ShadowToast is reset so a toast from an earlier test is not read as this one's.
		TestSupport.backend();
		ShadowToast.reset();
	}

	@After
	public void noFix() {
		// System properties outlive a test in the same JVM. Without this, a test running after
		// locatedCityReloadsTheListAndNearSortsByDistance would start already located in Shenzhen.
		System.clearProperty("solnofen.location.lat");
		System.clearProperty("solnofen.location.lng");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The screen the activity started, built with the intent it was given. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the oldest intent not yet consumed from the shadow's queue. If nothing was
		// started, the intent is null and getComponent throws, so a missing navigation fails here.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume and makes the activity visible, so the new screen
		// begins its own loading from the intent's extras.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The hospitals' names the list shows. */
	static List<String> names(HospitalActivity a) {
		// The ListView wraps its adapter in a HeaderViewListAdapter for its header and footer
		// views. Unwrapping it counts only Hospital items, so the extra views never appear in the
		// names.
		ListAdapter adapter = ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.hospital_list)).getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) names.add(((Hospital) adapter.getItem(i)).name);
		return names;
	}

	/** Waits for cond and for the screen's requests to end (the progress dialog closed). */
	static void until(Callable<Boolean> cond) {
		// Both parts must hold at the same poll. A list that already has 15 rows while a request
		// still shows its dialog is not yet settled, so assertions run only once the dialog is
		// gone or was never shown.
		TestSupport.waitFor(() -> cond.call() && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
	}

	static HospitalActivity list() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) main.findViewById(R.id.main_grid)).performItemClick(null, 2, 2);
		// Grid position 2 must start HospitalActivity, otherwise next() fails on the class check.
		return next(main, HospitalActivity.class);
	}

	/** Picks the row named name in one of the dropdown's columns. */
	static void pick(HospitalActivity a, int column, String name) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(column);
		for (int i = 0; i < list.getCount(); i++) {
			// Compares the HospitalSelect row's data.name exactly and clicks the first match with
			// its own item id. A missing name raises an AssertionError instead of silently leaving
			// the filter unchanged.
			if (((HospitalSelect) list.getItemAtPosition(i)).data.name.equals(name)) {
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void listFromHomeGridPagesSortsAndIsCached() {
		HospitalActivity a = list();
		until(() -> names(a).size() == 15);
		assertEquals("北京协和综合医院", names(a).get(0));
		// 加载更多：第 2 页只有 1 家，追加在后面
		ListView list = (ListView) a.findViewById(R.id.hospital_list);
		// The last adapter position is the list footer. HeaderViewListAdapter returns the footer
		// view that was added to the list rather than a new one, so this click reaches the real
		// load-more control.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		until(() -> names(a).size() == 16);
		assertEquals("深圳南山医院", names(a).get(15));
		// 评分：上海瑞金医院（93 分）在前
		TestSupport.click(a, R.id.hos_grade);
		until(() -> names(a).get(0).equals("上海瑞金医院"));
		// Sorting by grade loads from the first page again, so the count falls back to 15 even
		// though 16 were shown before.
		assertEquals(15, names(a).size());
		// 下次打开时先显示缓存的第一页（推荐的顺序）
		HospitalActivity again = Robolectric.buildActivity(HospitalActivity.class).create().get();
		assertEquals("北京协和综合医院", names(again).get(0));
		assertEquals(15, names(again).size());
	}

	@Test
	public void locatedCityReloadsTheListAndNearSortsByDistance() {
		HospitalActivity a = list();
		until(() -> names(a).size() == 15);
		// 还没定位：附近查不到医院
		TestSupport.click(a, R.id.hos_near);
		// Without coordinates, near finds no hospitals and the city title keeps its default text.
		until(() -> names(a).isEmpty());
		assertEquals("城市", text(a, R.id.hos_title_city));
		// 一秒后再定位，这次在深圳
		System.setProperty("solnofen.location.lat", "22.5431");
		System.setProperty("solnofen.location.lng", "114.0579");
		// Advancing the main looper clock by one second lets the retry that was posted for later
		// run. It now reads the Shenzhen coordinates and reloads the list for that city, sorted
		// nearest first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		until(() -> names(a).size() == 3);
		assertEquals("深圳", text(a, R.id.hos_title_city));
		assertEquals("[深圳妇幼保健院, 深圳人民医院, 深圳南山医院]", names(a).toString());
		ListView list = (ListView) a.findViewById(R.id.hospital_list);
		// The distance is shown with one decimal and a km unit.
		assertEquals("2.7km", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_distance)).getText().toString());
	}

	@Test
	public void filtersNarrowTheList() {
		HospitalActivity a = list();
		until(() -> names(a).size() == 15);
		// Opening the category dropdown fills its three columns. Picking 专科医院, then 妇产医院, then 全部
		// leaves 4 hospitals.
		TestSupport.click(a, R.id.hos_text_category);
		pick(a, R.id.hos_list_left, "专科医院");
		pick(a, R.id.hos_list_center, "妇产医院");
		pick(a, R.id.hos_list_right, "全部");
		until(() -> names(a).size() == 4);
		TestSupport.click(a, R.id.hos_title_city);
		pick(a, R.id.hos_list_center, "广东省");
		// A city pick sets the title city and combines with the category filter still in force, so
		// the 4 hospitals drop to 1.
		pick(a, R.id.hos_list_right, "深圳");
		until(() -> names(a).size() == 1);
		assertEquals("深圳妇幼保健院", names(a).get(0));
		assertEquals("深圳", text(a, R.id.hos_title_city));
		TestSupport.click(a, R.id.hos_title_city);
		pick(a, R.id.hos_list_center, "广东省");
		// 不限 under 广东省 widens the list back to the whole province, which restores the 4 hospitals
		// left by the category filter.
		pick(a, R.id.hos_list_right, "不限");
		until(() -> names(a).size() == 4);
		TestSupport.click(a, R.id.hos_text_selection);
		pick(a, R.id.hos_list_right, "儿科");
		// The selection adds one more filter on top of category and province. The chosen label
		// replaces the selection title.
		until(() -> names(a).size() == 1 && names(a).get(0).equals("广州妇女儿童医疗中心"));
		assertEquals("儿科", text(a, R.id.hos_text_selection));
	}

	@Test
	public void searchOpensFromTheList() {
		HospitalActivity a = list();
		until(() -> names(a).size() == 15);
		TestSupport.click(a, R.id.hos_title_search);
		// next() asserts the started screen's class and builds it, so a wrong target fails here.
		next(a, HospitalSearchActivity.class);
	}
}
