/*
 * Drives the self-check feature through its screens: the main menu entry, the period-pain test's
 * checks and scoring, the level ResultActivity shows for a score, and that screen's collect, share
 * and detail buttons. Each step takes the intent the previous screen queued and builds the next
 * activity from that same intent, so extras reach it exactly as the app set them. ResultActivity
 * and the two-step questionnaire are also started directly with hand-made extras, so score bands
 * and question paging can be checked without going through earlier screens.
 */
package com.solnofen.inspection;

import static com.solnofen.TestSupport.click;
import static com.solnofen.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.solnofen.MainActivity;
import com.solnofen.R;
import com.solnofen.db.DaoCollect;
import com.solnofen.entity.Collect;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

/** 自查：菜单、痛经自测、两步问卷、结果（等级、收藏、分享、详情页） */
@RunWith(RobolectricTestRunner.class)
public class InspectionTest {

	/**
	 * Takes the oldest intent the source queued, asserts it targets the expected class, then
	 * creates, starts and resumes that activity with it; with nothing queued the component lookup
	 * throws.
	 */
	private static <T extends Activity> T start(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 问卷第 pos 个选项的勾选框（经问卷自己的适配器绑定） */
	private static View choice(Activity a, int grid, int pos) {
		// A fresh row view is asked from the grid's own adapter, so the click runs whatever
		// listener the adapter binds to the checkbox rather than the grid's item-click handler.
		GridView g = (GridView) a.findViewById(grid);
		return g.getAdapter().getView(pos, null, g).findViewById(R.id.choice_item);
	}

	/**
	 * Starts ResultActivity with only a score and a test name, so one score band can be checked
	 * without answering the test.
	 */
	private static ResultActivity result(int score) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("result", score).putExtra("type", "痛经自测");
		return Robolectric.buildActivity(ResultActivity.class, i).setup().get();
	}

	@Test
	public void periodPainTestSavesAndSharesResult() {
		// 首页菜单第五项“自查”
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Intents queued while MainActivity set up are dropped, so start() reads the one the menu
		// click queues.
		shadowOf(main).clearNextStartedActivities();
		((GridView) main.findViewById(R.id.main_grid)).performItemClick(null, 4, 4);
		InspectionActivity menu = start(main, InspectionActivity.class);
		click(menu, R.id.inspection_test_fuke);
		// This test button only answers with a toast and queues no screen.
		assertEquals("努力开发中，敬请期待呦~", ShadowToast.getTextOfLatestToast());
		click(menu, R.id.inspection_test_tongjing);
		Test1Activity t = start(menu, Test1Activity.class);
		// 没选症状、没填天数都不提交
		click(t, R.id.test_commit);
		assertEquals("请先选择症状哦", ShadowToast.getTextOfLatestToast());
		// Option index 3 is picked through its checkbox; the days field is still empty, so the
		// second check fires next.
		choice(t, R.id.test_gridview, 3).performClick();
		click(t, R.id.test_commit);
		assertEquals("请填写疼痛期", ShadowToast.getTextOfLatestToast());
		// 休克（4）加 2 天 × 2 = 8：中度
		type(t, R.id.test_days, "2");
		click(t, R.id.test_commit);
		// A valid submit both finishes the test screen and queues ResultActivity.
		assertTrue(t.isFinishing());
		ResultActivity r = start(t, ResultActivity.class);
		// Score 8 lies between 4 and 9, the band shown as moderate in scoreBandsAndDetailPages.
		assertEquals("中度二级", text(r, R.id.result_title));
		// 收藏进本地的收藏表，再点取消
		click(r, R.id.inspection_collect);
		List<Collect> saved = new DaoCollect(r).queryAll();
		assertEquals(1, saved.size());
		// The saved row keeps the type code, the score and the test name, the same name later
		// shown as its title.
		assertEquals(3, saved.get(0).getType());
		assertEquals(8, saved.get(0).getResult());
		assertEquals("痛经自测", saved.get(0).getTitle());
		click(r, R.id.inspection_collect);
		// A second click removes the row; with the table empty queryAll yields null, not an empty
		// list.
		assertNull(new DaoCollect(r).queryAll());
		click(r, R.id.inspection_share_result);
		// The title recorded for the QQ target shows the share reached that platform.
		assertEquals("hello, title", UMSocialService.lastShared.get(SHARE_MEDIA.QQ).getTitle());
		click(r, R.id.inspection_result_duice);
		ResultDetailsActivity d = start(r, ResultDetailsActivity.class);
		assertEquals("对策", text(d, R.id.title_text));
		// The detail text is the string resource prefixed with two tabs and a space.
		assertEquals("\t\t " + d.getString(R.string.result2), text(d, R.id.result_message));
	}

	@Test
	public void scoreBandsAndDetailPages() {
		// The boundary pairs 3/4 and 9/10 pin where the light, moderate and severe bands meet.
		assertEquals("轻度一级", text(result(3), R.id.result_title));
		assertEquals("中度二级", text(result(4), R.id.result_title));
		assertEquals("中度二级", text(result(9), R.id.result_title));
		assertEquals("重度三级", text(result(10), R.id.result_title));
		ResultActivity r = result(3);
		click(r, R.id.inspection_result_detail);
		ResultDetailsActivity d = start(r, ResultDetailsActivity.class);
		assertEquals(d.getString(R.string.detail1), text(d, R.id.result_message));
		// Opened for details, the page hides the tip view.
		assertEquals(View.GONE, d.findViewById(R.id.result_tishi).getVisibility());
		// The same result screen queues a second detail page; start() reads this newer intent.
		click(r, R.id.inspection_result_tishi);
		d = start(r, ResultDetailsActivity.class);
		assertEquals("温馨提示", text(d, R.id.title_text));
		assertEquals("\t\t " + d.getString(R.string.tishi2), text(d, R.id.result_tishi));
	}

	@Test
	public void twoStepQuestionnaire() {
		// 也没有入口启动它；它要的 type 和痛经自测一样
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Test2Activity.class).putExtra("type", "自测");
		Test2Activity t = Robolectric.buildActivity(Test2Activity.class, i).setup().get();
		GridView grid = (GridView) t.findViewById(R.id.test_choice);
		assertEquals("请问您现在是否结婚？", text(t, R.id.test_title));
		assertEquals(3, grid.getAdapter().getCount());
		// On the first question only the next button is offered; commit stays hidden.
		assertEquals(View.GONE, t.findViewById(R.id.test_commit).getVisibility());
		click(t, R.id.test_next);
		assertEquals("2.", text(t, R.id.test_number));
		assertEquals(7, grid.getAdapter().getCount());
		// The second question has seven options and hides the tag view.
		assertEquals(View.GONE, t.findViewById(R.id.test_tag).getVisibility());
		click(t, R.id.test_previous);
		assertEquals("请问您现在是否结婚？", text(t, R.id.test_title));
		// Going back restores the first question and shows the next button again.
		assertEquals(View.VISIBLE, t.findViewById(R.id.test_next).getVisibility());
		click(t, R.id.test_next);
		choice(t, R.id.test_choice, 1).performClick();
		click(t, R.id.test_commit);
		ResultActivity r = start(t, ResultActivity.class);
		// Option 1 of the second question alone, with the first left unanswered, scores in the
		// severe band.
		assertEquals("重度三级", text(r, R.id.result_title));
	}
}
