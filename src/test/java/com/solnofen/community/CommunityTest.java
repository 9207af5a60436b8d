/*
 * Tests of the community screens: the community tab with its carousel and subscribed list,
 * browsing categories and loading more, what asks for a login, a community's page, quick replies,
 * writing and editing a post, and a post's replies. row, rows and text read list contents through
 * each list's own adapter, counting headers and footers out, and start builds the activity a given
 * screen started from that screen's own record. Later tests reuse screens kept from earlier steps
 * and call pause and resume on their controllers to make them reload.
 */
package com.solnofen.community;

import static com.solnofen.TestSupport.click;
import static com.solnofen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.solnofen.MainActivity;
import com.solnofen.R;
import com.solnofen.TestSupport;
import com.solnofen.login.LoginActivity;
import com.solnofen.view.PullToRefreshView;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	/** 列表（含头部）里第 pos 条数据的行，由列表自己的适配器绑定 */
	static View row(ListView list, int pos) {
		// The adapter from getAdapter includes header rows, so data row pos sits headers further
		// on: with one header, pos 0 is adapter position 1. Each call binds a new row with no view
		// to reuse.
		return list.getAdapter().getView(pos + list.getHeaderViewsCount(), null, list);
	}

	static int rows(ListView list) {
		// With one header and one footer, an adapter count of 12 gives 10 data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static Intent intent(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	/** from 刚启动的页面：检查是 type，按同一个 Intent 建起来 */
	static <T extends Activity> T start(Activity from, Class<T> type) {
		// Unlike AskScreens.next this reads the starts of one activity, so a start made by another
		// screen is not taken.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	@Test
	public void tabShowsCarouselAndAddsCommunity() {
		TestSupport.login();
		// The controller is kept so the main screen can be paused and resumed later to reload the
		// tab.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		click(main, R.id.main_radio2);
		// The tab's views exist only after the tab is chosen, so this waits until they are there.
		waitFor(() -> main.findViewById(R.id.img_viewGroup) != null);
		final ViewGroup dots = (ViewGroup) main.findViewById(R.id.img_viewGroup);
		final View add = main.findViewById(R.id.communit_list_add);
		// Two carousel dots, and the add entry visible while the user has no community; it turns
		// GONE once one is subscribed.
		waitFor(() -> dots.getChildCount() == 2 && add.getVisibility() == View.VISIBLE);
		// 轮播每 3 秒翻一页，点一下打开这一页的社区或帖子
		ViewPager pager = (ViewPager) main.findViewById(R.id.img_viewPager);
		int page = pager.getCurrentItem();
		// Idling three seconds must move the carousel on by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(pager.getCurrentItem() != page);
		// A down and an up at one point act as a tap; the started Intent carries community 1 or
		// post 2 depending on which page is current.
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertTrue(opened.getLongExtra("communityId", 0) == 1 || opened.getLongExtra("tieId", 0) == 2);
		// “添加”打开分类浏览，第二个分类里订阅一个社区，回到社区页时列表里有它
		click(main, R.id.community_add);
		CommunityAddActivity a = start(main, CommunityAddActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.ommunity_add_list);
		final ViewGroup tabs = (ViewGroup) a.findViewById(R.id.community_add_radioGroup_content);
		// The category screen must have its three tabs and the two rows of the first category
		// loaded before the second tab is chosen.
		waitFor(() -> tabs.getChildCount() == 3 && rows(list) == 2);
		tabs.getChildAt(1).performClick();
		waitFor(() -> "高血压之家".equals(text(row(list, 0), R.id.item_community_title)));
		// The subscribe button reads as selected once subscribed; the row is bound again inside
		// the wait to see the new state.
		row(list, 0).findViewById(R.id.item_community_addRsemove).performClick();
		waitFor(() -> row(list, 0).findViewById(R.id.item_community_addRsemove).isSelected());
		// Pausing and resuming the main screen reloads the tab, which now lists exactly the
		// subscribed community and hides the add entry.
		c.pause().resume();
		final ListView mine = (ListView) main.findViewById(R.id.community_list);
		waitFor(() -> rows(mine) == 1 && add.getVisibility() == View.GONE);
		assertEquals("高血压之家", text(row(mine, 0), R.id.item_community_title));
		mine.performItemClick(null, 0, mine.getAdapter().getItemId(0));
		// The tapped row must open community 3, read as a long extra.
		assertEquals(3L, shadowOf(main).getNextStartedActivity().getLongExtra("communityId", 0));
		// 在列表里取消订阅
		row(list, 0).findViewById(R.id.item_community_addRsemove).performClick();
		waitFor(() -> !row(list, 0).findViewById(R.id.item_community_addRsemove).isSelected());
	}

	@Test
	public void browsingLoadsMoreAndResumeShowsFirstPage() {
		TestSupport.login();
		ActivityController<CommunityAddActivity> c = Robolectric.buildActivity(CommunityAddActivity.class).setup();
		final ListView list = (ListView) c.get().findViewById(R.id.ommunity_add_list);
		final ViewGroup tabs = (ViewGroup) c.get().findViewById(R.id.community_add_radioGroup_content);
		waitFor(() -> tabs.getChildCount() == 3 && rows(list) == 2);
		// The third category has more than one page: its first load gives 10 rows and the footer
		// click adds an 11th.
		tabs.getChildAt(2).performClick();
		waitFor(() -> rows(list) == 10);
		// The footer is the adapter's last view; clicking its content asks for the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows(list) == 11);
		// 回到前台重载第一页，不把第二页再追加一遍
		c.pause().resume();
		// The list must fall back to 10 rows, so a resume replaces the rows instead of adding the
		// first page to them.
		waitFor(() -> rows(list) == 10);
	}

	@Test
	public void withoutLoginAsksToLogIn() {
		// No login, so every action below must lead to the login screen.
		TestSupport.backend();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_radio2);
		waitFor(() -> ShadowToast.showedToast("登录后才可以继续哦"));
		CommunityDetailActivity a = community(1);
		final ListView list = (ListView) a.findViewById(R.id.community_detail_list);
		waitFor(() -> rows(list) >= 3);
		// Signing in, subscribing from the header and writing each start LoginActivity; start
		// takes that start, so each pass reads its own.
		for (int id : new int[] { R.id.community_sign, R.id.head_check, R.id.title_write }) {
			click(a, id);
			start(a, LoginActivity.class);
		}
		CommunityAddActivity add = Robolectric.buildActivity(CommunityAddActivity.class).setup().get();
		final ListView communities = (ListView) add.findViewById(R.id.ommunity_add_list);
		waitFor(() -> rows(communities) == 2);
		// Subscribing from the category list also needs a login.
		row(communities, 0).findViewById(R.id.item_community_addRsemove).performClick();
		start(add, LoginActivity.class);
	}

	static CommunityDetailActivity community(long id) {
		// The id is put as a long; this screen's id is read back as a long extra elsewhere in
		// these tests, and an int would be stored as a different type.
		return Robolectric.buildActivity(CommunityDetailActivity.class, intent(CommunityDetailActivity.class).putExtra("communityId", id)).setup().get();
	}

	@Test
	public void communityPageSignsInSubscribesAndLikes() {
		TestSupport.login();
		CommunityDetailActivity a = community(1);
		final ListView list = (ListView) a.findViewById(R.id.community_detail_list);
		final ViewGroup top = (ViewGroup) a.findViewById(R.id.zhiding_group);
		// At least three posts and three pinned entries must be loaded before the header texts are
		// read.
		waitFor(() -> rows(list) >= 3 && top.getChildCount() == 3);
		assertEquals("备孕交流", text(a.getWindow().getDecorView(), R.id.title_name));
		assertEquals("签到", text(a.getWindow().getDecorView(), R.id.community_signin_btn));
		// 最后一页之后上拉
		PullToRefreshView pull = (PullToRefreshView) a.findViewById(R.id.community_detail_PullToRefresh);
		((PullToRefreshView.OnFooterRefreshListener) ReflectionHelpers.getField(pull, "mFooterListener")).onFooterRefresh(pull);
		// The footer listener is read from the private field mFooterListener and called directly,
		// as a pull-up would; the toast shows the loaded page was already the last.
		waitFor(() -> ShadowToast.showedToast("没有更多数据"));
		click(a, R.id.community_sign);
		// After signing in, the button text changes to the signed-in label.
		waitFor(() -> "已签到".equals(text(a.getWindow().getDecorView(), R.id.community_signin_btn)));
		click(a, R.id.head_check);
		// head_check subscribes, which shows the head_nomal view.
		waitFor(() -> a.findViewById(R.id.head_nomal).getVisibility() == View.VISIBLE);
		// 赞、取消赞
		int likes = Integer.parseInt(text(row(list, 0), R.id.zan_count));
		// The like count is a number; it must rise by one when liked and return when the like is
		// undone.
		row(list, 0).findViewById(R.id.zan_count).performClick();
		waitFor(() -> row(list, 0).findViewById(R.id.zan_count).isSelected());
		assertEquals(likes + 1, Integer.parseInt(text(row(list, 0), R.id.zan_count)));
		row(list, 0).findViewById(R.id.zan_count).performClick();
		waitFor(() -> !row(list, 0).findViewById(R.id.zan_count).isSelected());
		assertEquals(likes, Integer.parseInt(text(row(list, 0), R.id.zan_count)));
		// 简介
		click(a, R.id.introduct_layout);
		// The introduction screen shows the subscribed state as selected and lists one manager;
		// clicking it unsubscribes.
		IntroductionActivity intro = start(a, IntroductionActivity.class);
		final View check = intro.findViewById(R.id.title_checked);
		waitFor(() -> check.getVisibility() == View.VISIBLE);
		assertTrue(check.isSelected());
		assertEquals(1, ((ViewGroup) intro.findViewById(R.id.manager_group)).getChildCount());
		check.performClick();
		waitFor(() -> !check.isSelected());
	}

	/** 点“选图片”，在选图框里选拍照，相机交回一张图 */
	static void takePhoto(Activity a, int button) {
		// Picks the camera in the photo dialog and returns RESULT_OK with an 8 by 8 bitmap under
		// "data", as a camera thumbnail arrives.
		click(a, button);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_take).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void quickReplyWithFaceAndPicture() {
		TestSupport.login();
		CommunityDetailActivity a = community(3);
		final ListView list = (ListView) a.findViewById(R.id.community_detail_list);
		waitFor(() -> rows(list) >= 1);
		// The reply count of the first post, compared after sending.
		final int replies = Integer.parseInt(text(row(list, 0), R.id.discuss_count));
		// Tapping the count opens the bottom reply bar.
		row(list, 0).findViewById(R.id.discuss_count).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_layout).getVisibility());
		// Sending with nothing written only toasts.
		click(a, R.id.send_btn);
		assertEquals("您还什么都没写呐", ShadowToast.getTextOfLatestToast());
		TestSupport.type(a, R.id.bottom_edit, "同意");
		((CheckBox) a.findViewById(R.id.tie_bq)).setChecked(true);
		GridView faces = (GridView) a.findViewById(R.id.face_layout);
		// The face at grid position 2 is added to the reply and shows up later as the prefix #f002
		// before the typed text.
		faces.performItemClick(null, 2, faces.getAdapter().getItemId(2));
		((CheckBox) a.findViewById(R.id.tie_picture)).setChecked(true);
		takePhoto(a, R.id.picture_btn);
		// The taken photo adds one thumbnail to the bar.
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.picture_group)).getChildCount());
		click(a, R.id.send_btn);
		// After sending, the count rises by one, the bar closes and its pictures are cleared.
		waitFor(() -> Integer.parseInt(text(row(list, 0), R.id.discuss_count)) == replies + 1);
		assertEquals(View.GONE, a.findViewById(R.id.bottom_layout).getVisibility());
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.picture_group)).getChildCount());
		// 帖子详情里有这条回复和它的图
		list.performItemClick(null, list.getHeaderViewsCount(), list.getAdapter().getItemId(list.getHeaderViewsCount()));
		// Clicking at the header count opens the first post; its reply list must hold the new
		// reply last, at index replies, with its picture.
		TieDetailsActivity d = start(a, TieDetailsActivity.class);
		final ListView replyList = (ListView) d.findViewById(R.id.tie_details_huifuList);
		waitFor(() -> rows(replyList) == replies + 1);
		View mine = row(replyList, replies);
		assertEquals("#f002同意", text(mine, R.id.item_tie_details_content));
		assertEquals(1, ((ViewGroup) mine.findViewById(R.id.item_tie_details_imgLayout)).getChildCount());
	}

	@Test
	public void writeThenEditPost() {
		TestSupport.login();
		// The controller is kept so the community page can be resumed after writing.
		ActivityController<CommunityDetailActivity> ac = Robolectric.buildActivity(CommunityDetailActivity.class,
				intent(CommunityDetailActivity.class).putExtra("communityId", 1L)).setup();
		CommunityDetailActivity a = ac.get();
		click(a, R.id.title_write);
		WriteTZActivity w = start(a, WriteTZActivity.class);
		final GridView tags = (GridView) w.findViewById(R.id.tags_layout);
		// The write screen loads three tags; the tags button shows them.
		waitFor(() -> tags.getAdapter().getCount() == 3);
		click(w, R.id.write_tags);
		assertEquals(View.VISIBLE, tags.getVisibility());
		click(w, R.id.title_write);
		// Submitting with nothing written only toasts.
		assertEquals("您还什么都没写呐", ShadowToast.getTextOfLatestToast());
		View tag = tags.getAdapter().getView(1, null, tags).findViewById(R.id.item_tag);
		// A tag row's view toggles selected when clicked.
		tag.performClick();
		assertTrue(tag.isSelected());
		TestSupport.type(w, R.id.edit_title, "新帖");
		TestSupport.type(w, R.id.edit_message, "内容");
		takePhoto(w, R.id.picture_btn);
		click(w, R.id.title_write);
		// A successful submit finishes the write screen.
		waitFor(w::isFinishing);
		// 社区页回到前台时第一条是新帖，点开是自己的帖子，可以修改
		final ListView list = (ListView) a.findViewById(R.id.community_detail_list);
		// Resuming reloads the community page, whose first post must be the new one.
		ac.pause().resume();
		waitFor(() -> rows(list) > 0 && "新帖".equals(text(row(list, 0), R.id.item_title)));
		list.performItemClick(null, list.getHeaderViewsCount(), list.getAdapter().getItemId(list.getHeaderViewsCount()));
		// Built through a controller so the detail page can be resumed after the edit.
		ActivityController<TieDetailsActivity> dc = Robolectric.buildActivity(TieDetailsActivity.class, shadowOf(a).getNextStartedActivity()).setup();
		TieDetailsActivity d = dc.get();
		final View manage = d.findViewById(R.id.tie_details_manage);
		// The manage button appears only on the user's own post.
		waitFor(() -> manage.getVisibility() == View.VISIBLE);
		assertEquals(1, ((ViewGroup) d.findViewById(R.id.tie_details_imgLayout)).getChildCount());
		manage.performClick();
		// The first item of the manage dialog opens WriteTZActivity filled with the post's title
		// and picture.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		WriteTZActivity e = start(d, WriteTZActivity.class);
		final TextView title = (TextView) e.findViewById(R.id.edit_title);
		waitFor(() -> "新帖".equals(title.getText().toString()));
		assertEquals(1, ((ViewGroup) e.findViewById(R.id.picture_group)).getChildCount());
		TestSupport.type(e, R.id.edit_title, "改过的帖");
		((ViewGroup) e.findViewById(R.id.picture_group)).getChildAt(0).findViewById(R.id.view_picture).performClick();
		click(e, R.id.title_write);
		waitFor(e::isFinishing);
		// Resuming the detail page reloads it with the new title and no images.
		dc.pause().resume();
		final TextView shown = (TextView) d.findViewById(R.id.tie_details_tieTitle);
		waitFor(() -> "改过的帖".equals(shown.getText().toString()));
		assertEquals(0, ((ViewGroup) d.findViewById(R.id.tie_details_imgLayout)).getChildCount());
	}

	@Test
	public void postDetailRepliesLikesAndDeletes() {
		TestSupport.login();
		// The post id must be a long extra, as the tests read it back with getLongExtra.
		TieDetailsActivity d = Robolectric.buildActivity(TieDetailsActivity.class, intent(TieDetailsActivity.class).putExtra("tieId", 2L)).setup().get();
		final ListView list = (ListView) d.findViewById(R.id.tie_details_huifuList);
		waitFor(() -> rows(list) >= 2);
		assertEquals("备孕半年的经验", ((TextView) d.findViewById(R.id.tie_details_tieTitle)).getText().toString());
		// The first reply quotes nothing; the second quotes the first reply's text.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.item_tie_details_reLayout).getVisibility());
		assertEquals("谢谢分享", text(row(list, 1), R.id.item_tie_details_reContent));
		final int count = rows(list);
		// 赞第一条回复，再取消
		final View zan = row(list, 0).findViewById(R.id.item_tie_details_zan);
		int likes = Integer.parseInt(((TextView) zan).getText().toString());
		zan.performClick();
		// The like view is kept from one bound row and waited on until selected; the count rises
		// by one.
		waitFor(() -> zan.isSelected());
		assertEquals(likes + 1, Integer.parseInt(((TextView) zan).getText().toString()));
		zan.performClick();
		waitFor(() -> !zan.isSelected());
		// 回复第一条
		row(list, 0).findViewById(R.id.item_tie_details_comment).performClick();
		// Replying to the first reply quotes its text in the new row.
		TestSupport.type(d, R.id.bottom_edit, "我也是");
		click(d, R.id.send_btn);
		// The new reply is added last, at index count, and only it offers delete.
		waitFor(() -> rows(list) == count + 1);
		View mine = row(list, count);
		assertEquals("谢谢分享", text(mine, R.id.item_tie_details_reContent));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.item_tie_details_delete).getVisibility());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.item_tie_details_delete).getVisibility());
		// 删除自己的回复
		mine.findViewById(R.id.item_tie_details_delete).performClick();
		// Deleting asks for confirmation; after confirming, the list is back to its old size.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
		waitFor(() -> rows(list) == count);
	}
}
