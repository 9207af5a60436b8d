/*
 * Checks the messages tab and the login that survives a restart. The first test has a new user
 * reply to, like and report posts, switches to the moderator who follows that user, and then reads
 * replies, dynamic posts and two system letter threads as the moderator. The second test runs the
 * welcome screen so the push binding writes its ids to the "user" preferences, logs in, and checks
 * that opening the tab clears the new-reply count. It then checks that a restart restores the
 * token from those preferences and that the backend kept the channel id the login sent.
 */
package com.solnofen.personal;

import static com.solnofen.personal.Me.row;
import static com.solnofen.personal.Me.text;
import static com.solnofen.personal.OrdersTest.rows;
import static com.solnofen.TestSupport.click;
import static com.solnofen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solnofen.MainActivity;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.TestSupport;
import com.solnofen.WelcomeActivity;
import com.solnofen.community.TieDetailsActivity;
import com.solnofen.util.HttpInterface.RequestMethod;
import com.solnofen.util.Util;
import com.solnofen.util.Util.PreferencesConstant;

/** The messages tab (replies 219, dynamic 220, letters), the system letters (237, 221), the user kept logged in. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * The application instance holds the logged-in user that the tests read and replace.
	 */
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	@Test
	public void repliesDynamicAndSystemLetters() {
		// a new user replies to 版主老王's notice, likes it, posts, and reports a post in his community
		TestSupport.login();
		// The new user's id and nickname are kept before the login switches to the moderator.
		String fan = app.mUser.userid, nick = app.mUser.nickName;
		// A reply to main post 1, later listed with the post's title and community.
		Me.post(RequestMethod.communityOperate_addPost, "mainPostId", 1, "content", "说得好", "parentId", -1);
		Me.post(RequestMethod.communityOperate_likeMainPost, "mainPostId", 1);
		Me.post(RequestMethod.communityOperate_addMainPost, "communityId", 1, "title", "新人报到", "content", "大家好");
		// Reports post 3; the secretary's letter later quotes the description in its reason.
		Me.post(RequestMethod.communityOperate_reportPost, "mainPostId", 3, "reportDetailType", 5, "description", "广告");
		// From here on the moderator is logged in, and his messages are the ones checked.
		OrdersTest.laowang();
		// Following the new user is what puts that user's new post in the dynamic list.
		Me.post(RequestMethod.userRelation_followUser, "targetUserid", fan);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_radio1);
		Me.idle();
		ListView list = main.findViewById(R.id.personal_msg_list);
		// Newest first: the like sits at row 1 and the reply at row 2.
		waitFor(() -> rows(list) >= 2);
		assertEquals(nick, row(main, R.id.personal_msg_list, 1, R.id.item_msg_reply_username));
		assertEquals("赞了我的帖子：社区公告：发帖须知", row(main, R.id.personal_msg_list, 1, R.id.item_msg_reply_yuan));
		assertEquals("说得好", row(main, R.id.personal_msg_list, 2, R.id.item_msg_reply_content));
		assertEquals("回复我的帖子：社区公告：发帖须知", row(main, R.id.personal_msg_list, 2, R.id.item_msg_reply_yuan));
		assertEquals("来自备孕交流", row(main, R.id.personal_msg_list, 2, R.id.item_msg_reply_from));
		list.performItemClick(null, 2, list.getAdapter().getItemId(2));
		Intent post = shadowOf(app).getNextStartedActivity();
		assertEquals(TieDetailsActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(1L, post.getLongExtra("tieId", 0));

		click(main, R.id.personal_msg_dynamic);
		// Waits until row 1 is built from the dynamic layout, since item_title exists only there
		// and a reply row would return null.
		waitFor(() -> rows(list) > 0 && list.getAdapter().getView(1, null, list).findViewById(R.id.item_title) != null);
		assertEquals("新人报到", row(main, R.id.personal_msg_list, 1, R.id.item_title));
		assertEquals(nick, row(main, R.id.personal_msg_list, 1, R.id.item_name));

		// letters: the secretary tells him of the report, the level guard of his levels
		click(main, R.id.personal_msg_letter);
		// The letter at position 2 with id 1 opens the secretary; position 1 with id 0 opens the
		// level guard.
		list.performItemClick(null, 2, 1);
		SiXiDetailActivity secretary = Me.next(SiXiDetailActivity.class);
		assertEquals("小伊秘书", text(secretary, R.id.sixin_detail_titlename));
		waitFor(() -> rows(secretary.findViewById(R.id.sixin_detail_list)) > 0);
		assertEquals(nick + "用户举报了备孕交流的这篇帖子，举报理由如下：\n其它(广告)\n请尽快处理。",
				row(secretary, R.id.sixin_detail_list, 1, R.id.sixin_zhushou_content));
		list.performItemClick(null, 1, 0);
		SiXiDetailActivity guard = Me.next(SiXiDetailActivity.class);
		assertEquals("等级卫士", text(guard, R.id.sixin_detail_titlename));
		ListView levels = guard.findViewById(R.id.sixin_detail_list);
		// The level thread holds five messages; row 1 is the newest level reached.
		waitFor(() -> rows(levels) == 5);
		assertEquals("恭喜您成功升到LV.6级，当前积分：560分。", row(guard, R.id.sixin_detail_list, 1, R.id.sixin_zhushou_content));
	}

	@Test
	public void messagesTabKeepsLoginAndPushBindingAcrossStarts() throws Exception {
		SharedPreferences user = app.getSharedPreferences(Util.PreferencesName.user.name(), Context.MODE_PRIVATE);
		// first_start is set false before WelcomeActivity starts.
		app.getSharedPreferences(Util.PreferencesName.publicData.name(), Context.MODE_PRIVATE).edit().putBoolean(PreferencesConstant.first_start.getKey(), false).commit();
		// the push service binds at start; login sends the ids it saved
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Me.idle();
		// The push binding saved a channel id and a user id during the welcome screen's start.
		String channel = user.getString(PreferencesConstant.user_channelId.getKey(), "");
		assertFalse(channel.isEmpty());
		assertFalse(user.getString(PreferencesConstant.user_userId.getKey(), "").isEmpty());
		String name = TestSupport.login();
		// Two unread replies are recorded so the tab's reset can be seen.
		user.edit().putInt(PreferencesConstant.user_newReply.getKey(), 2).commit();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_radio1);
		Me.idle();
		// Opening the messages tab resets the unread count to zero.
		assertEquals(0, user.getInt(PreferencesConstant.user_newReply.getKey(), 0));
		// Login leaves the saved channel id as it was.
		assertEquals(channel, user.getString(PreferencesConstant.user_channelId.getKey(), ""));
		String token = app.mUser.token;
		// With the user dropped, onCreate must rebuild it from the preferences and get back the
		// same token.
		app.mUser = null;
		app.onCreate();
		assertEquals(token, app.mUser.token);
		assertTrue(token.length() > 0);
		// the backend has the ids the login sent (another login without them answers with them)
		assertEquals(channel, Me.post(RequestMethod.login_loginWithPush, "userName", name, "passWord", "secret1")
				.getJSONObject("value").getString("pushChannelId"));
	}
}
