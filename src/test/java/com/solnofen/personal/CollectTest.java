/*
 * Checks the "my collections" screen as a freshly logged-in user who collected one article and one
 * post through the API. It covers which screen a row opens, keyword search and its empty result,
 * and edit mode, where rows are chosen and deleted. Rows are reached through the adapter's views,
 * and waits poll until the asynchronous loads change the row count.
 */
package com.solnofen.personal;

import static com.solnofen.personal.Me.row;
import static com.solnofen.personal.Me.text;
import static com.solnofen.personal.OrdersTest.rows;
import static com.solnofen.TestSupport.click;
import static com.solnofen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.solnofen.R;
import com.solnofen.TestSupport;
import com.solnofen.community.TieDetailsActivity;
import com.solnofen.information.ArticleActivity;
import com.solnofen.util.HttpInterface.RequestMethod;

/** My collections (old API 603), searching them (217), opening a row, deleting in edit mode (607). */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

	/**
	 * Clicks the row's inner item_layout, which carries the click handler the adapter sets,
	 * instead of the list's item click.
	 */
	private static void tap(ListView list, int position) {
		list.getAdapter().getView(position, null, list).findViewById(R.id.item_layout).performClick();
	}

	/**
	 * Fills the search field and presses the search button; an empty keyword reloads the full
	 * list.
	 */
	private static void search(CollectActivity a, String keyword) {
		TestSupport.type(a, R.id.myself_collect_search, keyword);
		click(a, R.id.myself_collect_seach);
	}

	@Test
	public void collectionsOpenSearchAndDelete() {
		TestSupport.login();
		// Both items are collected with id 2 before the screen opens, so the first load already
		// lists them.
		Me.post(RequestMethod.newsOperate_favoriteNews, "newsid", 2);
		Me.post(RequestMethod.communityOperate_favoriteMainPost, "mainPostId", 2);
		Me.pick(Me.tab().get(), R.id.personal_list, 1);
		CollectActivity a = Me.next(CollectActivity.class);
		ListView list = a.findViewById(R.id.myself_collect_list);
		// rows() leaves out the header, so the two items sit at positions 1 and 2.
		waitFor(() -> rows(list) == 2);
		// the newest first: the post, then the article
		assertEquals("社区", row(a, R.id.myself_collect_list, 1, R.id.item_type));
		assertEquals("孕早期要补充叶酸", row(a, R.id.myself_collect_list, 2, R.id.item_title));
		tap(list, 1);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TieDetailsActivity.class.getName(), open.getComponent().getClassName());
		// A post opens with a long extra and an article with an int extra, so each is read with
		// the matching getter.
		assertEquals(2L, open.getLongExtra("tieId", 0));
		tap(list, 2);
		open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("recommendId", 0));

		search(a, "半年");
		waitFor(() -> rows(list) == 1);
		assertEquals("备孕半年的经验", row(a, R.id.myself_collect_list, 1, R.id.item_title));
		search(a, "没有这个词");
		// A keyword with no match empties the list, shows a toast and makes the no-data view
		// visible.
		waitFor(() -> "未搜索到相关内容".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(list));
		assertEquals(View.VISIBLE, a.findViewById(R.id.myself_collect_noData).getVisibility());
		search(a, "");
		waitFor(() -> rows(list) == 2);

		// edit mode: nothing chosen yet, then the post
		click(a, R.id.myself_collect_edit);
		// In edit mode the edit button turns into a cancel button.
		assertEquals("取消", text(a, R.id.myself_collect_edit));
		click(a, R.id.myself_collect_delete);
		assertEquals("先选择要删除的内容哦", ShadowToast.getTextOfLatestToast());
		// Selecting goes through the row view itself, as in edit mode a row tap marks it rather
		// than opening it.
		View chosen = list.getAdapter().getView(1, null, list);
		chosen.findViewById(R.id.item_layout).performClick();
		// the row view is reused for the article as the list scrolls: the post stays chosen
		list.getAdapter().getView(2, chosen, list);
		// Only the post is chosen, so only it is deleted.
		click(a, R.id.myself_collect_delete);
		waitFor(() -> rows(list) == 1);
		assertEquals("资讯", row(a, R.id.myself_collect_list, 1, R.id.item_type));
		// After the delete the screen leaves edit mode and the button text returns.
		assertEquals("编辑", text(a, R.id.myself_collect_edit));
	}
}
