/*
 * Tests posting comments on a prescription detail page and on an intro page, both opened through
 * PrescriptTest.browser. The helper post() switches to the 使用心得 tab, types the comment and submits
 * it. firstComment() reads back the newest comment, which the list shows right after its header
 * row. Posting must fail without a login, with only blank text, or with a token the server
 * refuses; a post that succeeds appears first and raises the count in the tab label by one.
 */
package com.solnofen.prescript;

import static com.solnofen.prescript.PrescriptTest.browser;
import static com.solnofen.prescript.PrescriptTest.head;
import static com.solnofen.prescript.PrescriptTest.header;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.TestSupport;
import com.solnofen.entity.Comment;
import com.solnofen.login.LoginActivity;

/** A prescription's comments (234, 812) and an intro page's comments (235, 813). */
@RunWith(RobolectricTestRunner.class)
public class FangCommentTest {

	@Before
	public void setUp() {
		TestSupport.backend();
		// Clears toasts left by earlier tests, so the toast checks see only this test's toasts.
		ShadowToast.reset();
	}

	/** Opens the 使用心得 tab, types the comment and presses 发布. */
	static void post(Activity a, String content) {
		header(a).findViewById(R.id.shiyong_xinde).performClick();
		TestSupport.type(a, R.id.fang_comment_edit, content);
		TestSupport.click(a, R.id.fang_comment_commit);
	}

	static String firstComment(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.fang_list_view);
		// Position 0 is the header row, so the first comment is at 1. A list with only the header
		// gives "".
		return list.getCount() < 2 ? "" : ((Comment) list.getItemAtPosition(1)).content;
	}

	@Test
	public void prescriptionCommentNeedsLoginAndTextThenShowsFirst() {
		FangDetailsActivity a = browser("四季养生", 141, 1, 18);
		TestSupport.waitFor(() -> head(a, R.id.fang_xiangqing).startsWith("八珍糕"));
		assertEquals("健脾养胃。", head(a, R.id.bottom_text));
		// The goumai_xuzhi tab replaces the bottom text shown by the default tab.
		header(a).findViewById(R.id.goumai_xuzhi).performClick();
		assertEquals("无。", head(a, R.id.bottom_text));
		String count = head(a, R.id.shiyong_xinde);

		post(a, "健脾很好");
		// Without a login, the post opens the login screen and shows a toast instead of sending
		// anything.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("登录后才可以继续哦", ShadowToast.getTextOfLatestToast());

		TestSupport.login();
		// Text of spaces only counts as empty.
		post(a, "  ");
		assertEquals("要先填写评论哦", ShadowToast.getTextOfLatestToast());

		post(a, "健脾很好");
		TestSupport.waitFor(() -> "健脾很好".equals(firstComment(a)));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// Keeps only the digits of the label, so "使用心得(3)" gives 3 and the label must then read
		// "使用心得(4)".
		int n = Integer.parseInt(count.replaceAll("\\D", ""));
		assertEquals("使用心得(" + (n + 1) + ")", head(a, R.id.shiyong_xinde));

		// 登录已失效：替身答 1008，评论没有发出去
		((MyApplication) RuntimeEnvironment.getApplication()).mUser.token = "stale";
		post(a, "又一条");
		TestSupport.waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		// The refused post shows "操作失败", and the newest comment is still the earlier one.
		assertEquals("健脾很好", firstComment(a));
	}

	@Test
	public void introPageCommentIsPostedAndListed() {
		TestSupport.login();
		FangDetailsActivity a = browser("人参", 22, 2, null);
		TestSupport.waitFor(() -> head(a, R.id.fang_xiangqing).startsWith("人参："));
		post(a, "人参炖鸡");
		TestSupport.waitFor(() -> "人参炖鸡".equals(firstComment(a)));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
	}
}
