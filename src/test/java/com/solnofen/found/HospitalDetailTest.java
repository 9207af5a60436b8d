/*
 * Tests the hospital detail screen reached from the hospital list, the comment screen it starts
 * for a result, and the photo screen. setUp starts the backend and resets toasts before each test.
 * detail opens a named hospital and waits until its department radio group is filled. departments
 * returns that group, and comments returns the comment list's nick names as one space-joined
 * string. The comment screen's result is handed back to the detail screen by hand, which makes it
 * reload its comments.
 */
package com.solnofen.found;

import static com.solnofen.found.HospitalTest.next;
import static com.solnofen.found.HospitalTest.text;
import static com.solnofen.found.HospitalTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.solnofen.R;
import com.solnofen.TestSupport;
import com.solnofen.entity.HosComment;
import com.solnofen.login.LoginActivity;

/** A hospital's details, writing a comment, the photos. */
@RunWith(RobolectricTestRunner.class)
public class HospitalDetailTest {

	@Before
	public void setUp() {
		TestSupport.backend();
		// Clears toasts so the first toast check reads one raised in this test.
		ShadowToast.reset();
	}

	/** The detail screen of a hospital, opened from its row in the hospital list. */
	static HospitalDetailActivity detail(String name) {
		HospitalActivity list = HospitalTest.list();
		until(() -> HospitalTest.names(list).contains(name));
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.hospital_list);
		// The +1 skips the list's header row at position 0. performItemClick gets a null view and
		// the adapter's id.
		int position = HospitalTest.names(list).indexOf(name) + 1;
		rows.performItemClick(null, position, rows.getItemIdAtPosition(position));
		HospitalDetailActivity d = next(list, HospitalDetailActivity.class);
		// The screen counts as ready once the department radio group has buttons.
		until(() -> departments(d).getChildCount() > 0);
		return d;
	}

	static RadioGroup departments(Activity d) {
		return (RadioGroup) d.findViewById(R.id.hospital_detail_objectLayout);
	}

	static String comments(Activity d) {
		ListView list = (ListView) d.findViewById(R.id.hospital_detail_userList);
		StringBuilder s = new StringBuilder();
		// An empty list gives "", which a test checks with isEmpty.
		for (int i = 0; i < list.getCount(); i++) s.append(((HosComment) list.getItemAtPosition(i)).nickName).append(' ');
		return s.toString().trim();
	}

	@Test
	public void detailShowsDepartmentsIntroductionScoresAndComments() {
		HospitalDetailActivity d = detail("北京协和综合医院");
		assertEquals(5, departments(d).getChildCount());
		until(() -> text(d, R.id.hospital_detail_text).startsWith("产科提供孕期检查"));
		// 对照：产科两条患者点评的平均分，同行（上海瑞金医院 产科）服务 100、效率 90、医疗 90
		TestSupport.click(d, R.id.hospital_detail_radio1);
		// Polled because the scores load after the tab click.
		until(() -> text(d, R.id.hospital_detail_evaluate_zhpf_level).equals("80分"));
		assertEquals("高于同行0%", text(d, R.id.hospital_detail_evaluate_fwtd_level));
		assertEquals("高于同行100%", text(d, R.id.hospital_detail_evaluate_ylsp_level));
		// 点评：新的在前；换到儿科
		TestSupport.click(d, R.id.hospital_detail_radio2);
		until(() -> comments(d).equals("王妈妈 小苹果"));
		// The department buttons are found by the view ids the screen gave them. Clicking one
		// reloads the comments for that department.
		departments(d).findViewById(2).performClick();
		until(() -> comments(d).equals("豆豆爸"));
		// 没有点评也没有介绍的科室：点评清空
		departments(d).findViewById(3).performClick();
		until(() -> comments(d).isEmpty());
		TestSupport.click(d, R.id.hospital_detail_radio0);
		until(() -> text(d, R.id.hospital_detail_text).equals("暂无介绍"));
	}

	@Test
	public void collectAndSuggestNeedTheirAnswers() {
		HospitalDetailActivity d = detail("北京朝阳医院");
		// 未登录不能收藏
		TestSupport.click(d, R.id.hospital_detail_collect);
		assertEquals("登录后才可以继续哦", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		TestSupport.login();
		View collect = d.findViewById(R.id.hospital_detail_collect);
		collect.performClick();
		// The selected state flips only after the server answers, so it is polled. A second tap
		// clears it with its own toast.
		until(() -> collect.isSelected());
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		collect.performClick();
		until(() -> !collect.isSelected());
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		TestSupport.click(d, R.id.hospital_detail_suggest);
		// Suggest opens a list dialog; choosing item 1 submits.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void patientCommentWithPhotoIsPostedAndShown() {
		TestSupport.login();
		HospitalDetailActivity d = detail("上海华山医院");
		TestSupport.click(d, R.id.hospital_detail_comment);
		// The started-for-result intent is kept. It builds the comment screen and is later passed
		// back to the detail screen as the result's request.
		Intent start = shadowOf(d).getNextStartedActivityForResult().intent;
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, start).setup().get();
		// The department spinner is ready once it holds three entries.
		until(() -> ((AdapterView<?>) c.findViewById(R.id.hos_comment_object)).getCount() == 3);
		((RatingBar) c.findViewById(R.id.hos_comment_attitude_star)).setRating(3);
		((RatingBar) c.findViewById(R.id.hos_comment_waittime_star)).setRating(4);
		((RatingBar) c.findViewById(R.id.hos_comment_level_star)).setRating(5);
		// The total score updates from the three rating bars as each one changes.
		assertEquals("88分", text(c, R.id.found_comment_score));
		TestSupport.type(c, R.id.hos_comment_content, "医生很专业，回答问题也很耐心。");
		// 拍一张照片
		TestSupport.click(c, R.id.hos_comment_picture_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_take).performClick();
		Intent camera = shadowOf(c).getNextStartedActivityForResult().intent;
		// The camera answer is an 8 by 8 bitmap in the data extra, as a thumbnail would arrive.
		shadowOf(c).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		TestSupport.click(c, R.id.found_comment_commit);
		// Posting is asynchronous, and the screen finishes with RESULT_OK once it succeeds.
		until(() -> c.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		// 回到详情页，点评重新加载：这家医院皮肤科的第一条点评
		shadowOf(d).receiveResult(start, Activity.RESULT_OK, null);
		String name = ((com.solnofen.MyApplication) d.getApplication()).mUser.nickName;
		// The reloaded list's only comment carries the logged-in user's nick name.
		until(() -> comments(d).equals(name));
	}

	@Test
	public void commentChecksScoreLengthAndLogin() {
		// Built directly with hospital id 2 and no login, to check the rules in the order the
		// screen applies them.
		Intent start = new Intent().putExtra("id", 2);
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, start).setup().get();
		until(() -> ((AdapterView<?>) c.findViewById(R.id.hos_comment_object)).getCount() == 3);
		TestSupport.type(c, R.id.hos_comment_content, "挂号很快，医生也很好。");
		TestSupport.click(c, R.id.found_comment_commit);
		// A patient must rate before committing.
		assertEquals("请先为医院打分", ShadowToast.getTextOfLatestToast());
		// 打了分又拉回 0 分：总分回到 0
		RatingBar service = (RatingBar) c.findViewById(R.id.hos_comment_attitude_star);
		service.setRating(3);
		assertEquals("21分", text(c, R.id.found_comment_score));
		// A rating dragged back to zero sets the total to 0 again instead of keeping the last
		// value.
		service.setRating(0);
		assertEquals("0分", text(c, R.id.found_comment_score));
		service.setRating(3);
		TestSupport.click(c, R.id.found_comment_commit);
		// Rated but logged out, commit asks for login and starts LoginActivity.
		assertEquals("登录后才可以继续哦", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		// 不是患者：不打分、不登录也可以点评，但至少 10 个字
		TestSupport.click(c, R.id.hos_comment_not);
		// Choosing not-a-patient hides the rating layout, so no score or login is needed.
		assertEquals(View.GONE, c.findViewById(R.id.hos_comment_layout).getVisibility());
		TestSupport.type(c, R.id.hos_comment_content, "还不错");
		TestSupport.click(c, R.id.found_comment_commit);
		// A three-character text is refused for being under the ten-character minimum.
		assertEquals("评论至少要10字哦", ShadowToast.getTextOfLatestToast());
		TestSupport.type(c, R.id.hos_comment_content, "陪家人来的，环境干净，指引清楚。");
		TestSupport.click(c, R.id.found_comment_commit);
		until(() -> c.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photosByKind() {
		HospitalDetailActivity d = detail("北京协和综合医院");
		TestSupport.click(d, R.id.hospital_detail_photo);
		HospitalPhotoActivity p = next(d, HospitalPhotoActivity.class);
		GridView grid = (GridView) p.findViewById(R.id.hos_photo_pahotos);
		until(() -> grid.getCount() == 3);
		TestSupport.click(p, R.id.hos_photo_indoor);
		// The indoor kind shows 2 photos of the 3 listed at first.
		until(() -> grid.getCount() == 2);
		// 分科没有照片：网格清空，重新布局时不再取已清掉的地址
		TestSupport.click(p, R.id.hos_photo_assort);
		until(() -> grid.getCount() == 0);
		// Forces a full measure and layout at an exact 480 by 600 after the grid empties. Zero
		// children show that layout builds no cells.
		grid.requestLayout();
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 600);
		assertEquals(0, grid.getChildCount());
	}
}
