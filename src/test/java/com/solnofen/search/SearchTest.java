/*
 * Robolectric tests for `SearchActivity`, opened from the search button on the community tab or
 * built directly. Results sit in a list that has header and footer rows, so `row` and `rows` shift
 * positions past the headers and leave both kinds of extra row out of the count. `search` picks a
 * result kind, types a keyword, commits, and waits until the first result shows the expected text.
 * A click's intent is consumed by `start`, which checks its target and builds it, while
 * `peekNextStartedActivity` leaves the intent in place for a later `start`. The tests cover every
 * result kind, the cancel and login paths, and paging with replaced results.
 */
package com.solnofen.search;

import static com.solnofen.TestSupport.click;
import static com.solnofen.TestSupport.type;
import static com.solnofen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.solnofen.MainActivity;
import com.solnofen.R;
import com.solnofen.TestSupport;
import com.solnofen.login.LoginActivity;
import com.solnofen.prescript.FangDetailsActivity;

/** 搜索：社区页的搜索按钮打开，五类结果（旧接口 232），结果里点开方子、订阅社区 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private static <T extends Activity> T start(Activity from, Class<T> type) {
		// This consumes the queued intent, so each started screen can be built only once from it.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** 结果列表（带刷新头部）的第 pos 条 */
	private static View row(ListView list, int pos) {
		// The row is built afresh from the adapter's data rather than read from a laid-out child,
		// so it always reflects the current results.
		return list.getAdapter().getView(pos + list.getHeaderViewsCount(), null, list);
	}

	private static int rows(ListView list) {
		// The adapter count includes header and footer rows; with one of each, an adapter count of
		// 16 gives 14 results.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 输入关键字后点“确定”，等到第一条结果的 id 里是 first */
	private static ListView search(SearchActivity a, int tab, String keyword, int id, String first) {
		click(a, tab);
		type(a, R.id.search_edit, keyword);
		click(a, R.id.search_commit);
		ListView list = (ListView) a.findViewById(R.id.search_result);
		// Waiting on the first row's text, not just on any rows, keeps the check from passing on
		// an earlier search's results, for example when the same keyword is sent under another
		// kind.
		waitFor(() -> rows(list) > 0 && first.equals(text(row(list, 0), id)));
		return list;
	}

	private static SearchActivity fromCommunityTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_radio2);
		// The search button exists only once the community tab's content is shown, so it is
		// awaited before it is clicked.
		waitFor(() -> main.findViewById(R.id.community_search) != null);
		click(main, R.id.community_search);
		return start(main, SearchActivity.class);
	}

	@Test
	public void communityTabSearchesEveryKind() {
		TestSupport.login();
		SearchActivity a = fromCommunityTab();
		// With no keyword the commit button reads 取消 and closes the screen, as the blank-keyword
		// test shows; after a search it reads 确定.
		assertEquals("取消", text(a.getWindow().getDecorView(), R.id.search_commit));
		// 知识库（默认的分类）：点常用搜索的标签“经期”
		ListView tags = (ListView) a.findViewById(R.id.search_tag_list);
		// Row 1 of the common-tags list is built to reach its tag text; tapping the tag runs the
		// search and hides `tag_view`.
		View tag = tags.getAdapter().getView(1, null, tags).findViewById(R.id.three_text);
		assertEquals("经期", ((TextView) tag).getText().toString());
		tag.performClick();
		ListView list = (ListView) a.findViewById(R.id.search_result);
		waitFor(() -> rows(list) == 2);
		assertEquals("经期能不能运动", text(row(list, 0), R.id.item_title));
		assertEquals(View.GONE, a.findViewById(R.id.tag_view).getVisibility());
		assertEquals("确定", text(a.getWindow().getDecorView(), R.id.search_commit));
		// 资讯、帖子
		search(a, R.id.search_zx, "叶酸", R.id.today_title, "孕早期要补充叶酸");
		search(a, R.id.search_tz, "叶酸", R.id.item_title, "备孕半年的经验");
		// 方子：点结果里的分类按钮，打开药方浏览，带着和药方首页一样的参数
		ListView fang = search(a, R.id.search_fz, "补血汤", R.id.search_fangzi_title, "当归补血汤");
		RadioGroup group = (RadioGroup) row(fang, 0).findViewById(R.id.search_fangzi_group);
		assertEquals("当归", ((TextView) group.getChildAt(0)).getText().toString());
		group.getChildAt(0).performClick();
		// `peek` leaves the intent queued, so `start` below can still take it and build the
		// browser.
		Intent i = shadowOf(a).peekNextStartedActivity();
		assertEquals(1, i.getIntExtra("id", 0));
		assertEquals(21, i.getIntExtra("categoryItemId", 0));
		// These are the same values the prescription home sends for 当归: `id` 1, `categoryItemId`
		// 21 and `rootCategory` 2.
		assertEquals(2, i.getIntExtra("rootCategory", 0));
		FangDetailsActivity d = start(a, FangDetailsActivity.class);
		assertEquals("当归", text(d.getWindow().getDecorView(), R.id.zheng_detail_title));
		// 满一页（14 条）时可以加载下一页
		ListView many = search(a, R.id.search_fz, "克", R.id.search_fangzi_title, "当归补血汤");
		waitFor(() -> rows(many) == 14);
		// The adapter's last position is the footer; clicking its content loads the next page,
		// which here adds 3 rows (14 to 17).
		many.getAdapter().getView(many.getAdapter().getCount() - 1, null, many).findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows(many) == 17);
		// 社区：订阅
		ListView sq = search(a, R.id.search_sq, "高血压", R.id.item_community_title, "高血压之家");
		row(sq, 0).findViewById(R.id.item_community_addRsemove).performClick();
		// Each check rebuilds the row from the adapter, so the selected state seen comes from the
		// data after the subscribe call, not from the clicked view.
		waitFor(() -> row(sq, 0).findViewById(R.id.item_community_addRsemove).isSelected());
	}

	@Test
	public void blankKeywordCancelsAndSubscribingNeedsLogin() {
		TestSupport.backend();
		SearchActivity a = fromCommunityTab();
		// A keyword of only spaces counts as blank, so commit closes the screen just as the
		// empty-keyword 取消 does.
		type(a, R.id.search_edit, "   ");
		click(a, R.id.search_commit);
		assertTrue(a.isFinishing());
		// Built directly with no intent and with no login in this test, so subscribing below sends
		// the user to `LoginActivity` with a toast.
		a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView sq = search(a, R.id.search_sq, "高血压", R.id.item_community_title, "高血压之家");
		row(sq, 0).findViewById(R.id.item_community_addRsemove).performClick();
		start(a, LoginActivity.class);
		assertEquals("登录后才可以继续哦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newSearchStartsFromFirstPage() {
		TestSupport.backend();
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView list = search(a, R.id.search_zx, "期", R.id.today_title, "专题：女性健康第12期");
		// The keyword 期 fills a whole page, so a next page may be asked for.
		assertEquals(14, rows(list));
		// 下拉刷新后能加载更多；第二页没有了
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 400, 0));
		View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content);
		// `performClick` sits inside the condition, so the footer is clicked again each time the
		// condition is checked, until the no-more-data toast appears.
		waitFor(() -> more.performClick() && "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(14, rows(list));
		// 新的关键字从第一页搜，换掉旧的结果
		search(a, R.id.search_zx, "叶酸", R.id.today_title, "孕早期要补充叶酸");
		// The same `list` now holds one row: the new keyword's single result replaced the 14 old
		// ones.
		assertEquals(1, rows(list));
		// a keyword with no results leaves no old rows
		ShadowToast.reset();
		type(a, R.id.search_edit, "足球");
		click(a, R.id.search_commit);
		waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(list));
	}
}
