/*
 * Robolectric tests that drive the prescription screens and read their views, with `setUp`
 * preparing the backend before each test builds any activity. Navigation is checked in two steps:
 * a click records an intent, then `next` takes that intent, checks its target class and builds the
 * activity from it, so each test walks the screens in call order. `browser` builds
 * `FangDetailsActivity` directly with the same extras that the home tile and the category lists
 * are asserted to send: `id`, `title`, `categoryItemId` and `rootCategory`. `header`, `head` and
 * `strip` read the browser's list header and its numbered strip, and return empty values before
 * they exist so they can sit inside wait conditions.
 */
package com.solnofen.prescript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solnofen.MainActivity;
import com.solnofen.R;
import com.solnofen.TestSupport;

/** The prescription home, the category lists and the prescription browser. */
@RunWith(RobolectricTestRunner.class)
public class PrescriptTest {

	@Before
	public void setUp() {
		// Runs ahead of every test, before any activity is built, because each screen below asks
		// for its data as soon as it is created.
		TestSupport.backend();
	}

	static String text(Activity a, int id) {
		// The cast fails with a ClassCastException if the id is not a TextView, and the lookup
		// gives null if the id is not in the activity's layout.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The header row of the shown fragment's list (details, tabs), null before it is there. */
	static View header(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.fang_list_view);
		// Position 0 is built afresh through the adapter with no recycled view, so it works even
		// when the list has not been laid out; it is null until both the list and its adapter
		// exist.
		return list == null || list.getAdapter() == null ? null : list.getAdapter().getView(0, null, list);
	}

	static String head(Activity a, int id) {
		// `header` is called twice, so two separate header views are built and the text is read
		// from the second. The empty string lets wait conditions such as `startsWith` be polled
		// safely before the list appears.
		return header(a) == null ? "" : ((TextView) header(a).findViewById(id)).getText().toString();
	}

	/** The screen the activity started, built with the intent it was given. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// `getNextStartedActivity` removes the intent from the queue, so a second `next` for the
		// same click finds no intent and fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// `setup()` runs the activity through create, start and resume with the started intent, so
		// it sees the same extras the app sent.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Clicks the row whose adapter id is id. */
	static void clickId(AdapterView<?> list, long id) {
		// Rows are matched by adapter item id, not position, so header and footer rows added by a
		// list (as in the medicines list, where three rows come with two extra rows) do not shift
		// which row is clicked.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemIdAtPosition(i) == id) {
				list.performItemClick(null, i, id);
				return;
			}
		}
		// Reached only when no row carries that id, for example when the data has not loaded yet.
		throw new AssertionError("no row " + id);
	}

	/** The labels of the numbered strip, after the two fixed buttons. */
	static String strip(Activity a) {
		RadioGroup group = (RadioGroup) a.findViewById(R.id.fang_group);
		StringBuilder s = new StringBuilder();
		// Children that are not TextViews are skipped. Each label gets one trailing space and the
		// result is trimmed, so a strip of 1 to 3 reads "1 2 3".
		for (int i = 2; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof TextView) s.append(((TextView) group.getChildAt(i)).getText()).append(' ');
		}
		return s.toString().trim();
	}

	static FangDetailsActivity browser(String title, int categoryItemId, int rootCategory, Integer id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FangDetailsActivity.class);
		// Leaving out `id` opens the category's intro page instead of a given prescription; the
		// tests pass null for the intro and 6 for a specific number.
		if (id != null) i.putExtra("id", id.intValue());
		i.putExtra("title", title).putExtra("categoryItemId", categoryItemId).putExtra("rootCategory", rootCategory);
		return Robolectric.buildActivity(FangDetailsActivity.class, i).setup().get();
	}

	@Test
	public void homeFromIndexGridShowsTilesSearchesCategoriesAndCachesThem() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.main_grid);
		// The first tile of the main grid, at position 0 with id 0, is the one `next` then checks
		// opens `PrescriptActivity`.
		grid.performItemClick(null, 0, 0);
		PrescriptActivity home = next(main, PrescriptActivity.class);
		// All three conditions are awaited together so that the assertions below run on a home
		// screen whose texts and three category rows have all arrived.
		TestSupport.waitFor(() -> text(home, R.id.jianfei_title).equals("减肥") && text(home, R.id.search_three_title).equals("玉屏风散")
				&& ((AdapterView<?>) home.findViewById(R.id.prescript_list)).getCount() == 3);
		assertEquals("红花酒", text(home, R.id.dieda_message));
		assertEquals("枸杞菊花茶", text(home, R.id.yangsheng_message));
		assertEquals("大补元气", text(home, R.id.search_two_message));
		// 瓦片：方子 16（脱发），分类 斑秃
		TestSupport.click(home, R.id.prescript_tuofa);
		Intent tile = shadowOf(home).getNextStartedActivity();
		assertEquals(16, tile.getIntExtra("id", 0));
		assertEquals(131, tile.getIntExtra("categoryItemId", 0));
		assertEquals(1, tile.getIntExtra("rootCategory", 0));
		assertEquals("斑秃", tile.getStringExtra("title"));
		// `getNextStartedActivity` here returns the upload screen's intent, because the tile's
		// intent was already taken off the queue above.
		TestSupport.click(home, R.id.upload_btn);
		assertEquals(UpLoadActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// 下次进来时，先画出缓存的（不等应答）
		PrescriptActivity again = Robolectric.buildActivity(PrescriptActivity.class).create().get();
		assertEquals("减肥", text(again, R.id.jianfei_title));
		assertEquals("当归补血汤", text(again, R.id.search_one_title));
		assertEquals(3, ((AdapterView<?>) again.findViewById(R.id.prescript_list)).getCount());
	}

	@Test
	public void categoriesOpenFunctionsMedicinesAndSeasons() {
		PrescriptActivity home = Robolectric.buildActivity(PrescriptActivity.class).setup().get();
		AdapterView<?> categories = (AdapterView<?>) home.findViewById(R.id.prescript_list);
		TestSupport.waitFor(() -> categories.getCount() == 3);

		// Category rows carry ids 1 to 3 (functions, medicines, seasons), and those ids come back
		// as `rootCategory` in the prescription intents checked below.
		clickId(categories, 1);
		GnClassifyActivity functions = next(home, GnClassifyActivity.class);
		AdapterView<?> grid = (AdapterView<?>) functions.findViewById(R.id.gn_classify_grid);
		TestSupport.waitFor(() -> grid.getCount() == 4);
		clickId(grid, 11);
		GnDetailActivity detail = next(functions, GnDetailActivity.class);
		assertEquals("减肥瘦身", text(detail, R.id.title_name));
		AdapterView<?> items = (AdapterView<?>) detail.findViewById(R.id.gn_detail_list);
		TestSupport.waitFor(() -> items.getCount() == 2);
		clickId(items, 111);
		// Only the extras are checked here, not the target class. The function branch gives
		// `rootCategory` 1, as row 1 does.
		Intent fang = shadowOf(detail).getNextStartedActivity();
		assertEquals("腹部减肥", fang.getStringExtra("title"));
		assertEquals(111, fang.getIntExtra("categoryItemId", 0));
		assertEquals(1, fang.getIntExtra("rootCategory", 0));

		// `home` is still alive, so the same category list is clicked again, and `next(home, …)`
		// reads the next intent from home's queue.
		clickId(categories, 2);
		MedicinalActivity medicines = next(home, MedicinalActivity.class);
		AdapterView<?> list = (AdapterView<?>) medicines.findViewById(R.id.medicinal_list);
		// The count is read only once the progress view `R.id.pro` is gone, which this test takes
		// as the end of loading.
		TestSupport.waitFor(() -> medicines.findViewById(R.id.pro).getVisibility() == View.GONE);
		assertEquals(3 + 2, list.getCount()); // 加上 XListView 的头部和底部
		clickId(list, 22);
		fang = shadowOf(medicines).getNextStartedActivity();
		assertEquals("人参", fang.getStringExtra("title"));
		assertEquals(22, fang.getIntExtra("categoryItemId", 0));
		assertEquals(2, fang.getIntExtra("rootCategory", 0));

		clickId(categories, 3);
		SeasonActivity seasons = next(home, SeasonActivity.class);
		AdapterView<?> seasonGrid = (AdapterView<?>) seasons.findViewById(R.id.season_grid);
		TestSupport.waitFor(() -> seasonGrid.getCount() == 4);
		clickId(seasonGrid, 31);
		SeasonDetailActivity spring = next(seasons, SeasonDetailActivity.class);
		AdapterView<?> springList = (AdapterView<?>) spring.findViewById(R.id.season_detail_list);
		// As in the medicines list, the two season rows come with two extra rows, so four are
		// awaited.
		TestSupport.waitFor(() -> springList.getCount() == 2 + 2);
		clickId(springList, 312);
		fang = shadowOf(spring).getNextStartedActivity();
		// Unlike the function and medicine branches, this one also checks that the intent targets
		// the prescription browser.
		assertEquals(FangDetailsActivity.class.getName(), fang.getComponent().getClassName());
		assertEquals("春季祛湿", fang.getStringExtra("title"));
		assertEquals(312, fang.getIntExtra("categoryItemId", 0));
		assertEquals(3, fang.getIntExtra("rootCategory", 0));
	}

	@Test
	public void categoryBrowserShowsIntroPageAndWholeStrip() {
		FangDetailsActivity a = browser("当归", 21, 2, null);
		// With no `id`, the strip holds the whole range 1 to 10 and the header shows the
		// medicine's intro text.
		TestSupport.waitFor(() -> strip(a).equals("1 2 3 4 5 6 7 8 9 10") && head(a, R.id.fang_xiangqing).startsWith("当归：甘"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.radio0_jie).getVisibility());
		// For a medicine category (`rootCategory` 2), `radio0_jie` is shown and `radio0_zheng` is
		// hidden; the function category below shows the reverse.
		assertEquals(View.GONE, a.findViewById(R.id.radio0_zheng).getVisibility());
		assertEquals(View.VISIBLE, header(a).findViewById(R.id.bottom_layout).getVisibility());
		// 选一个号：显示那个方子
		a.findViewById(R.id.fang_group).findViewById(3).performClick();
		TestSupport.waitFor(() -> head(a, R.id.fang_xiangqing).startsWith("当归生姜羊肉汤"));
		// 针灸正骨（功能分类）的介绍页只有内容
		FangDetailsActivity b = browser("腹部减肥", 111, 1, null);
		TestSupport.waitFor(() -> head(b, R.id.fang_xiangqing).startsWith("腹部减肥："));
		assertEquals(View.VISIBLE, b.findViewById(R.id.radio0_zheng).getVisibility());
		assertEquals(View.GONE, header(b).findViewById(R.id.bottom_layout).getVisibility());
		assertEquals("1 2 3", strip(b));
	}

	@Test
	public void prescriptionBrowserPagesForwardThenBackwardAtTheLeftEdge() {
		// Opened at prescription 6, the strip starts at 6, so it reads "6 7 8 9 10" until paging
		// backward fills in 1 to 5.
		FangDetailsActivity a = browser("当归", 21, 2, 6);
		TestSupport.waitFor(() -> strip(a).equals("6 7 8 9 10") && head(a, R.id.fang_xiangqing).startsWith("当归六黄汤"));
		assertEquals(6, ((RadioGroup) a.findViewById(R.id.fang_group)).getCheckedRadioButtonId());
		View scroll = a.findViewById(R.id.fang_group_h);
		// A touch release on the strip's scroller while it sits at x 0, its left edge, is what
		// asks for the earlier numbers.
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Advancing the main looper's clock by 300 ms runs any work the release posted with a
		// delay before the strip is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		TestSupport.waitFor(() -> strip(a).equals("1 2 3 4 5 6 7 8 9 10"));
	}
}
