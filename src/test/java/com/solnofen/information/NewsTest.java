/*
 * Exercises the news centre, which hosts its recommend, subscribe and special pages inside a
 * ViewPager, each run by its own child activity. page() searches the pager's children for views
 * the parent's findViewById cannot reach, and laidOut() waits until those pages exist. next()
 * reads started activities from the application's queue, which also catches starts made by the
 * child pages. Other tests build ArticleActivity, the comment list and the subscription screens
 * straight from intents. rows() and footer() read an XListView's data rows and its load-more
 * footer.
 */
package com.solnofen.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solnofen.MainActivity;
import com.solnofen.R;
import com.solnofen.TestSupport;
import com.solnofen.login.LoginActivity;
import com.solnofen.util.Util;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;

/** The news centre (recommended, subscriptions, special topics), articles, comments and sharing. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Test
	public void centreFromHomeGridShowsThreeTabs() {
		TestSupport.login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.main_grid);
		// Grid position 3 starts the centre, and the intent it queued is used to build it.
		grid.performItemClick(null, 3, 3);
		ActivityController<InformationActivity> c = Robolectric.buildActivity(InformationActivity.class, next()).setup();
		InformationActivity a = laidOut(c.get());
		ViewPager pager = (ViewPager) a.findViewById(R.id.first_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(a.findViewById(R.id.first_recommend).isSelected());
		// A page's context is the activity that inflated it, which shows each tab is run by its
		// own child activity.
		Activity recommend = (Activity) page(a, R.id.today_list).getContext();
		assertTrue(recommend instanceof RecommendActivity);
		assertTrue(page(a, R.id.subscribe_add_nomal).getContext() instanceof SubscribeActivity);
		// Clicking the special tab moves the pager to item 2 and moves the selected state away
		// from the recommend tab.
		TestSupport.click(a, R.id.first_special);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(a.findViewById(R.id.first_special).isSelected());
		assertFalse(a.findViewById(R.id.first_recommend).isSelected());
		assertTrue(page(a, R.id.special_list).getContext() instanceof SpecialActivity);
		// 关掉资讯中心时子界面也结束（轮播的定时消息随 RecommendActivity.onDestroy 移除）
		c.pause().stop().destroy();
		// Holding on to recommend lets the test check that the child activity ends together with
		// its parent.
		assertTrue(recommend.isDestroyed());
	}

	@Test
	public void recommendedPageCachedDialogOnceAndMoreLists() {
		TestSupport.backend();
		InformationActivity a = centre();
		ListView today = (ListView) page(a, R.id.today_list);
		// This adapter is TodayAdapter itself, not wrapped, so getCount is exactly the 3
		// recommended rows.
		TestSupport.waitFor(() -> today.getAdapter().getCount() == 3);
		assertEquals("痛经时可以热敷吗", ((TodayAdapter) today.getAdapter()).getItem(0).getTitle());
		assertEquals("早睡早起精神好", text(page(a, R.id.everyday_article_title)));
		assertEquals("规律作息是健康的基础。", text(page(a, R.id.everyday_message)));
		// There is one dot per banner, 3 in all.
		assertEquals(3, ((LinearLayout) page(a, R.id.img_viewGroup)).getChildCount());
		// firstDialogs counts every FirstDialog shown so far. Staying at 1 after a second centre()
		// shows the guide appears only on first use.
		assertEquals(1, firstDialogs());
		// The recommended page is cached as a string under the key data in the cacheInformation
		// preferences. The empty default makes a missing cache fail the contains check.
		String cached = a.getSharedPreferences(Util.PreferencesName.cacheInformation.name(), Context.MODE_PRIVATE).getString("data", "");
		assertTrue(cached.contains("早睡早起精神好"));
		// 第二次进来不再弹引导
		centre();
		assertEquals(1, firstDialogs());
		// 今日推荐的行打开文章
		today.performItemClick(null, 0, today.getAdapter().getItemId(0));
		// The row's article id travels as recommendId.
		assertEquals(4, next().getIntExtra("recommendId", 0));
		page(a, R.id.everyday_more).performClick();
		Intent more = next();
		// More on the daily article opens InformationListActivity with category 2. Its list holds
		// an EverydayAdapter wrapped with header and footer.
		assertEquals(2, more.getIntExtra("category", 0));
		InformationListActivity list = Robolectric.buildActivity(InformationListActivity.class, more).setup().get();
		ListView daily = (ListView) list.findViewById(R.id.everyday_list);
		TestSupport.waitFor(() -> rows(daily) == 2);
		assertTrue(((HeaderViewListAdapter) daily.getAdapter()).getWrappedAdapter() instanceof EverydayAdapter);
		assertEquals("每日一篇", text(list, R.id.subscribe_list_top_title));
		// With both daily articles loaded, the load-more footer is hidden.
		assertEquals(View.GONE, footer(daily).getVisibility());
	}

	@Test
	public void bannerFirstPageIsFirstBannerWithFirstDot() {
		TestSupport.backend();
		InformationActivity a = centre();
		LinearLayout dots = (LinearLayout) page(a, R.id.img_viewGroup);
		TestSupport.waitFor(() -> dots.getChildCount() == 3);
		ViewPager banner = (ViewPager) page(a, R.id.img_viewPager);
		// The banner pager starts at item 1, not 0, with the first dot selected, so item 1 shows
		// the first banner.
		assertEquals(1, banner.getCurrentItem());
		assertTrue(dots.getChildAt(0).isSelected());
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a tap, which opens that banner's
		// article, id 1.
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(1, next().getIntExtra("recommendId", 0));
	}

	@Test
	public void specialTopicsArePaged() {
		TestSupport.backend();
		InformationActivity a = centre();
		TestSupport.click(a, R.id.first_special);
		ListView list = (ListView) page(a, R.id.special_list);
		TestSupport.waitFor(() -> rows(list) == 10);
		// Load more appends the second page, taking 10 rows to 12, and the footer hides once
		// nothing is left.
		footer(list).performClick();
		TestSupport.waitFor(() -> rows(list) == 12);
		assertEquals(View.GONE, footer(list).getVisibility());
		// performItemClick uses the wrapping adapter's position and id; position 1 opens the topic
		// with id 18.
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		assertEquals(18, next().getIntExtra("recommendId", 0));
	}

	@Test
	public void subscriptionsChosenThenFeedAndTagList() {
		TestSupport.backend();
		SubscribeChoiceActivity guest = Robolectric.buildActivity(SubscribeChoiceActivity.class).setup().get();
		// A guest who confirms a choice is sent to LoginActivity with a toast.
		TestSupport.click(guest, R.id.choice_title_sure);
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		assertEquals("登录后才可以继续哦", ShadowToast.getTextOfLatestToast());
		TestSupport.login();
		InformationActivity a = centre();
		View add = page(a, R.id.subscribe_add_nomal);
		add.performClick();
		// The add button starts the choice screen for a result. The request intent is kept so
		// receiveResult can match it later.
		Intent choose = shadowOf(a).getNextStartedActivityForResult().intent;
		SubscribeChoiceActivity choice = Robolectric.buildActivity(SubscribeChoiceActivity.class, choose).setup().get();
		LinearLayout groups = (LinearLayout) choice.findViewById(R.id.grid_group);
		TestSupport.waitFor(() -> groups.getChildCount() == 2);
		GridView first = (GridView) groups.getChildAt(0).findViewById(R.id.choice_grid);
		// getView builds row 0 of the first group and its label is clicked, choosing one tag. The
		// second group is chosen whole with its all button.
		first.getAdapter().getView(0, null, first).findViewById(R.id.item_text).performClick();
		groups.getChildAt(1).findViewById(R.id.all_btn).performClick();
		// “全选”在格子重新绑定（下一帧的布局）时才改各标签
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		TestSupport.click(choice, R.id.choice_title_sure);
		TestSupport.waitFor(choice::isFinishing);
		assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
		// Robolectric does not pass a result between separately built activities. The choice's
		// result code and intent are therefore handed to the centre by hand, and the centre
		// reloads its feed.
		shadowOf(a).receiveResult(choose, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
		ListView feed = (ListView) page(a, R.id.subscribe_list);
		// 经期、饮食、专题有资讯；中医没有，不显示
		TestSupport.waitFor(() -> feed.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, feed.getVisibility());
		// Once the subscriptions have content, the add prompt hides and the feed shows.
		assertEquals(View.GONE, add.getVisibility());
		View row = feed.getAdapter().getView(2, null, feed);
		assertEquals("专题", text(row, R.id.subscribe_item_title));
		// A feed group's more button opens SubscribeListActivity for that tag. It shows 12 rows,
		// all loaded, so its footer is hidden.
		row.findViewById(R.id.subscriber_item_more).performClick();
		SubscribeListActivity tag = Robolectric.buildActivity(SubscribeListActivity.class, next()).setup().get();
		ListView news = (ListView) tag.findViewById(R.id.subscribe_list);
		TestSupport.waitFor(() -> rows(news) == 12);
		assertEquals("专题资讯", text(tag, R.id.news_title));
		assertEquals(View.GONE, footer(news).getVisibility());
	}

	@Test
	public void articleShownAndUnknownOnesSaySo() {
		TestSupport.backend();
		ArticleActivity a = article(1);
		TestSupport.waitFor(() -> "经期饮食的五个建议".equals(text(a, R.id.today_article_title)));
		assertEquals("来自：健康时报", text(a, R.id.today_article_from));
		assertEquals("经期", text(a, R.id.today_article_tag));
		LinearLayout content = (LinearLayout) a.findViewById(R.id.article_layout_content);
		// The article body is split into 3 child views, and the first is a paragraph TextView.
		assertEquals(3, content.getChildCount());
		assertEquals("经期要注意保暖，少吃生冷的食物。", ((TextView) content.getChildAt(0)).getText().toString());
		// A guest sees the unset collect and like labels.
		assertEquals("收藏", text(a, R.id.collect_text));
		assertEquals("赞一下", text(a, R.id.today_article_zanbtn));
		// An unknown id only shows a toast. The screen stays open, and sharing from it fails with
		// a toast of its own.
		ArticleActivity unknown = article(999);
		TestSupport.waitFor(() -> "该资讯不存在".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.click(unknown, R.id.share_btn);
		assertEquals("分享失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		// Without a recommendId extra, loading fails at once.
		Robolectric.buildActivity(ArticleActivity.class).setup();
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favouriteAndLikeNeedLoginAndShowPoints() {
		TestSupport.backend();
		ArticleActivity guest = article(2);
		// Each click waits until the article has loaded, which a non-empty title shows.
		TestSupport.waitFor(() -> !text(guest, R.id.today_article_title).isEmpty());
		TestSupport.click(guest, R.id.collect_btn);
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		assertEquals("登录后才可以继续哦", ShadowToast.getTextOfLatestToast());
		TestSupport.login();
		ArticleActivity a = article(2);
		TestSupport.waitFor(() -> !text(a, R.id.today_article_title).isEmpty());
		TestSupport.click(a, R.id.collect_btn);
		TestSupport.waitFor(() -> "已收藏".equals(text(a, R.id.collect_text)));
		// Every change shows a points toast: collect is worth 2 and like 1, and undoing either
		// shows the negative amount.
		assertEquals("经验+2", points());
		TestSupport.click(a, R.id.today_article_zan);
		TestSupport.waitFor(() -> "已赞".equals(text(a, R.id.today_article_zanbtn)));
		assertEquals("经验+1", points());
		ArticleActivity again = article(2);
		// A fresh screen for the same article shows both states kept for the logged-in user.
		TestSupport.waitFor(() -> "已收藏".equals(text(again, R.id.collect_text)));
		assertTrue(again.findViewById(R.id.today_article_zanbtn).isSelected());
		TestSupport.click(again, R.id.collect_btn);
		TestSupport.waitFor(() -> "收藏".equals(text(again, R.id.collect_text)));
		assertEquals("经验-2", points());
		TestSupport.click(again, R.id.today_article_zan);
		TestSupport.waitFor(() -> "赞一下".equals(text(again, R.id.today_article_zanbtn)));
		assertEquals("经验-1", points());
	}

	@Test
	public void commentFromArticleAndFromCommentList() {
		TestSupport.login();
		ArticleActivity a = article(3);
		TestSupport.waitFor(() -> !text(a, R.id.today_article_title).isEmpty());
		TestSupport.click(a, R.id.today_article_writediscuss);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WriteCommentDialog);
		dialog.findViewById(R.id.write_comment_ok).performClick();
		// An empty comment is refused with a toast, and the dialog stays open.
		assertEquals("要先填写评论哦", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.write_comment_edit)).setText("很实用");
		dialog.findViewById(R.id.write_comment_ok).performClick();
		TestSupport.waitFor(() -> !dialog.isShowing());
		// Posting closes the dialog and earns 2 points.
		assertEquals("经验+2", points());
		TestSupport.click(a, R.id.discuss_btn);
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, next()).setup().get();
		ListView list = (ListView) comments.findViewById(R.id.comment_list);
		// The list holds the comment just posted from the article. The second comment, posted
		// here, lands at position 1, the edit box is cleared, and the row shows the user's
		// nickname.
		TestSupport.waitFor(() -> rows(list) == 1);
		TestSupport.type(comments, R.id.comment_edit, "谢谢分享");
		TestSupport.click(comments, R.id.comment_commit);
		TestSupport.waitFor(() -> rows(list) == 2);
		assertEquals("评论资讯成功", points());
		assertEquals("", text(comments, R.id.comment_edit));
		View newest = list.getAdapter().getView(1, null, list);
		assertEquals("谢谢分享", text(newest, R.id.item_comment_message));
		assertEquals(a.app.mUser.nickName, text(newest, R.id.item_comment_nick));
	}

	@Test
	public void shareCarriesTitleBriefLinkAndFirstPicture() {
		TestSupport.backend();
		ArticleActivity a = article(3);
		TestSupport.waitFor(() -> !text(a, R.id.today_article_title).isEmpty());
		TestSupport.click(a, R.id.share_btn);
		// lastShared keeps the content last set for each platform. WEIXIN carries the title, the
		// brief, the article link and the first picture.
		BaseShareContent wx = UMSocialService.lastShared.get(SHARE_MEDIA.WEIXIN);
		assertEquals("秋季润燥喝什么汤", wx.getTitle());
		assertEquals("银耳百合汤润肺又养颜。", wx.getShareContent());
		assertEquals("http://www.backend.example/news/3.html", wx.getTargetUrl());
		assertEquals("http://www.backend.example/files/image.png", wx.getShareImage().toString());
		// No content is set for RENREN, and the SINA text ends with the same link.
		assertNull(UMSocialService.lastShared.get(SHARE_MEDIA.RENREN));
		assertTrue(UMSocialService.lastShared.get(SHARE_MEDIA.SINA).getShareContent().endsWith(wx.getTargetUrl()));
	}

	private static InformationActivity centre() {
		return laidOut(Robolectric.buildActivity(InformationActivity.class).setup().get());
	}

	/** 资讯中心的页面在第一次布局时才放进 ViewPager */
	private static InformationActivity laidOut(InformationActivity a) {
		// page() returns null until the pages are added, so this waits for the recommend page to
		// be inside the pager.
		TestSupport.waitFor(() -> page(a, R.id.today_list) != null);
		return a;
	}

	private static ArticleActivity article(int id) {
		// The intent names ArticleActivity and carries the article id as recommendId.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("recommendId", id);
		return Robolectric.buildActivity(ArticleActivity.class, i).setup().get();
	}

	private static Intent next() {
		// Each call consumes one intent, so repeated calls read starts in order.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 资讯中心子界面里的控件（子界面的 DecorView 不在父界面 findViewById 的范围里） */
	private static View page(InformationActivity a, int id) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.first_viewpager);
		// Only the pager's current children are searched. The first match is returned, or null
		// when no page has the id.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i).findViewById(id);
			if (v != null) return v;
		}
		return null;
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 经验值提示（ToastIntegral）的文字 */
	private static String points() {
		// The points toast uses a custom view, and its toast_text holds the amount.
		return text(ShadowToast.getLatestToast().getView(), R.id.toast_text);
	}

	private static long firstDialogs() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Counts among all dialogs shown in this test, not only those still showing, so a
		// dismissed guide still counts.
		return shown.stream().filter(d -> d instanceof com.solnofen.view.FirstDialog).count();
	}

	/** XListView 的数据行数（去掉头部和底部） */
	private static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Subtracting the header and footer counts leaves the data rows; for example, an adapter
		// count of 14 with one header and one footer gives 12.
		return adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** XListView 底部的“加载更多” */
	private static View footer(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// The footer is at the last adapter position. HeaderViewListAdapter returns the footer
		// view that was added to the list, so its visibility and clicks are the list's own.
		return adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content);
	}
}
