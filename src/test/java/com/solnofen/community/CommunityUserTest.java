/*
 * Tests of users' home pages: following and the fan list, the user's own page, reporting a user or
 * a post, collecting a post, the post lists by kind and the liked news list. open builds a screen
 * with one String extra, and me reads the logged-in user's id, so both need TestSupport.login
 * first. post sends one request through the app's HttpInterface to set up server state and blocks
 * until the request ends, before the screen that shows that state is opened.
 */
package com.solnofen.community;

import static com.solnofen.TestSupport.click;
import static com.solnofen.TestSupport.waitFor;
import static com.solnofen.community.CommunityTest.row;
import static com.solnofen.community.CommunityTest.rows;
import static com.solnofen.community.CommunityTest.intent;
import static com.solnofen.community.CommunityTest.start;
import static com.solnofen.community.CommunityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.TestSupport;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;

@RunWith(RobolectricTestRunner.class)
public class CommunityUserTest {

	static <T extends Activity> T open(Class<T> type, String key, String value) {
		// The extra is put as a String; home pages take "userId" as text, unlike the long ids of
		// communities and posts.
		return Robolectric.buildActivity(type, intent(type).putExtra(key, value)).setup().get();
	}

	static String me() {
		return ((MyApplication) RuntimeEnvironment.getApplication()).mUser.userid;
	}

	@Test
	public void homePageFollowsAndListsFans() {
		TestSupport.login();
		// User 9001 is someone else, so the follow button appears.
		HomePageActivity a = open(HomePageActivity.class, "userId", "9001");
		final View follow = a.findViewById(R.id.community_home_attention);
		waitFor(() -> follow.getVisibility() == View.VISIBLE);
		assertEquals("小雨妈妈的主页", text(a.getWindow().getDecorView(), R.id.community_home_title));
		String fans = text(a.getWindow().getDecorView(), R.id.community_home_fans);
		// The fan text is the count, a line break and a label: "3\n粉丝" gives 3.
		int before = Integer.parseInt(fans.substring(0, fans.indexOf('\n')));
		follow.performClick();
		waitFor(() -> follow.isSelected());
		// before + 1 is added as numbers before joining the label: with before 3 the expected text
		// is "4\n粉丝".
		assertEquals(before + 1 + "\n粉丝", text(a.getWindow().getDecorView(), R.id.community_home_fans));
		// 粉丝列表里有自己
		click(a, R.id.community_home_fans);
		UserAttentionListActivity f = start(a, UserAttentionListActivity.class);
		final ListView list = (ListView) f.findViewById(R.id.community_attention_list);
		waitFor(() -> rows(list) == before + 1);
		// Clicks the last position of the fan list, which must open the logged-in user's home
		// page, so the new fan is listed last.
		list.performItemClick(null, before + 1, 0);
		Intent home = shadowOf(f).getNextStartedActivity();
		assertEquals(me(), home.getStringExtra("userId"));
		// The home page is still alive, so unfollowing there brings the count back.
		follow.performClick();
		waitFor(() -> !follow.isSelected());
		assertEquals(before + "\n粉丝", text(a.getWindow().getDecorView(), R.id.community_home_fans));
	}

	@Test
	public void ownPageHasNoFollowOrReport() {
		TestSupport.login();
		HomePageActivity a = open(HomePageActivity.class, "userId", me());
		final View title = a.findViewById(R.id.community_home_title);
		// Waits for the title to load before checking that follow and report are hidden.
		waitFor(() -> ((TextView) title).length() > 0);
		assertEquals(View.GONE, a.findViewById(R.id.community_home_attention).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.community_home_jblayout).getVisibility());
		// 自己的主页没有关注按钮，点到也不会关注自己
		click(a, R.id.community_home_attention);
		assertEquals("你不能关注自己哦", ShadowToast.getTextOfLatestToast());
		// Subscribes community 5 first, so the user's community list holds exactly that one.
		post(HttpInterface.RequestMethod.communityOperate_subscribeCommunity, "communityId", 5);
		click(a, R.id.community_home_community);
		UserCommunityListActivity c = start(a, UserCommunityListActivity.class);
		final ListView list = (ListView) c.findViewById(R.id.user_community_list);
		waitFor(() -> rows(list) == 1);
		assertEquals("护肤心得", text(row(list, 0), R.id.item_community_title));
	}

	@Test
	public void reportUserNeedsReasonForOther() {
		TestSupport.login();
		HomePageActivity a = open(HomePageActivity.class, "userId", "9002");
		waitFor(() -> a.findViewById(R.id.community_home_jblayout).getVisibility() == View.VISIBLE);
		click(a, R.id.community_home_jubao);
		JuBaoActivity j = start(a, JuBaoActivity.class);
		// The fourth reason shows a text box, and submitting it empty only toasts.
		click(j, R.id.jubao_radio4);
		assertEquals(View.VISIBLE, j.findViewById(R.id.jubao_edit).getVisibility());
		click(j, R.id.jubao_commit);
		assertEquals("您还没填写原因呢", ShadowToast.getTextOfLatestToast());
		TestSupport.type(j, R.id.jubao_edit, "冒充医生");
		click(j, R.id.jubao_commit);
		// With a reason the report screen finishes and thanks the user.
		waitFor(j::isFinishing);
		assertEquals("感谢您的举报，我们会尽快处理", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void collectPostAndReportIt() {
		TestSupport.login();
		TieDetailsActivity d = Robolectric.buildActivity(TieDetailsActivity.class, intent(TieDetailsActivity.class).putExtra("tieId", 3L)).setup().get();
		final View collect = d.findViewById(R.id.tie_details_collect);
		final View from = d.findViewById(R.id.tie_details_article_from);
		// Waits until the post has loaded before collecting it.
		waitFor(() -> ((TextView) from).length() > 0);
		collect.performClick();
		waitFor(() -> collect.isSelected());
		// This screen takes its id under "userid", in lower case, unlike the home page's "userId".
		UserCollectActivity c = open(UserCollectActivity.class, "userid", me());
		final ListView list = (ListView) c.findViewById(R.id.community_collect_list);
		waitFor(() -> rows(list) == 1);
		assertEquals("社区", text(row(list, 0), R.id.item_type));
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		// Position 1 opens the collected post; the default of -1 makes a missing extra fail.
		assertEquals(3L, shadowOf(c).getNextStartedActivity().getLongExtra("tieId", -1));
		// 举报这个帖子
		click(d, R.id.tie_details_jubao);
		JuBaoActivity j = start(d, JuBaoActivity.class);
		// The first reason needs no text, so the report finishes at once.
		click(j, R.id.jubao_radio1);
		click(j, R.id.jubao_commit);
		waitFor(j::isFinishing);
	}

	@Test
	public void userPostListsByKind() {
		TestSupport.login();
		HomePageActivity a = open(HomePageActivity.class, "userId", "9001");
		waitFor(() -> a.findViewById(R.id.community_home_attention).getVisibility() == View.VISIBLE);
		// 她发过、回复过的帖都是“备孕半年的经验”，没有赞过的帖
		for (int button : new int[] { R.id.community_home_fatie, R.id.community_home_huitie }) {
			click(a, button);
			HomeListActivity l = start(a, HomeListActivity.class);
			final ListView list = (ListView) l.findViewById(R.id.home_list);
			waitFor(() -> rows(list) > 0);
			assertEquals("备孕半年的经验", text(row(list, 0), R.id.item_title));
		}
		click(a, R.id.community_home_zantie);
		HomeListActivity liked = start(a, HomeListActivity.class);
		final View none = liked.findViewById(R.id.home_noData);
		// The liked-posts list is empty, so its no-data view shows.
		waitFor(() -> none.getVisibility() == View.VISIBLE);
	}

	/** 准备数据：用应用的请求类发一个请求，等它结束 */
	static void post(HttpInterface.RequestMethod method, String key, Object value) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(key, value);
		// Every setup request also carries the logged-in user's id.
		params.put("userid", me());
		// A one-element array lets the anonymous handler set a flag that the wait can read.
		final boolean[] done = { false };
		HttpInterface.post(RuntimeEnvironment.getApplication(), method, params,
				new HttpResponseHandler(RuntimeEnvironment.getApplication(), method.toString()) {
					@Override
					public void onResult() {
						// The wait below ends only when the handler's onResult runs.
						done[0] = true;
					}
				});
		waitFor(() -> done[0]);
	}

	@Test
	public void likedNewsList() {
		TestSupport.login();
		// Likes news 2 first, so the user's page counts one liked news item and its list holds
		// exactly that item.
		post(HttpInterface.RequestMethod.newsOperate_likeNews, "newsid", 2);
		HomePageActivity a = open(HomePageActivity.class, "userId", me());
		final View zixun = a.findViewById(R.id.community_home_zanzixun);
		waitFor(() -> text(a.getWindow().getDecorView(), R.id.community_home_zanzixun).contains("1"));
		zixun.performClick();
		HomeZixunActivity z = start(a, HomeZixunActivity.class);
		final ListView list = (ListView) z.findViewById(R.id.home_list);
		waitFor(() -> rows(list) == 1);
		assertEquals("孕早期要补充叶酸", text(row(list, 0), R.id.subscribe_list_item_title));
	}
}
