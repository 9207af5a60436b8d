/*
 * Covers the orders reached from the "me" tab: the list with status tabs, type filter, paging and
 * long-press cancel or delete; the detail screen with payment and a refund request; and rating a
 * finished order. laowang() logs in through the login screen and book() creates a fresh unpaid
 * order through the API. rows() and more() handle the list's header and footer and are shared with
 * the other personal tests. Screens are built from the intents the previous screen queued, and
 * waits poll until the asynchronous loads reach the expected state.
 */
package com.solnofen.personal;

import static com.solnofen.personal.Me.row;
import static com.solnofen.personal.Me.text;
import static com.solnofen.TestSupport.click;
import static com.solnofen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.solnofen.MyApplication;
import com.solnofen.PayActivity;
import com.solnofen.R;
import com.solnofen.TestSupport;
import com.solnofen.ask.DoctorPageActivity;
import com.solnofen.diagnose.ClinicIntroduceActivity;
import com.solnofen.login.LoginActivity;
import com.solnofen.util.HttpInterface.RequestMethod;
import com.solnofen.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** My orders (tabs, type, pages, long-press), an order's detail and payment, rating. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	/**
	 * The application holds the started-activity queue and the static pay route checked below.
	 */
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	/** Logs in through the login screen as the seeded 版主老王 (his orders, red packets, a community he moderates). */
	static void laowang() {
		// The backend is reset before logging in through the real login screen.
		TestSupport.backend();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TestSupport.type(a, R.id.login_name, "laowang");
		TestSupport.type(a, R.id.login_password, "123456");
		click(a, R.id.login_in);
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// The wait ends once the application's user carries the name typed above.
		waitFor(() -> "laowang".equals(app.mUser.userName));
	}

	/** Books a free slot of 刘洋 (d5: the booking tests take 王芳's) through the booking endpoints: an unpaid order of ￥300. */
	static void book() throws Exception {
		// A reserve profile must exist before a slot can be ordered for it.
		Me.post(RequestMethod.treatOperate_addReserveProfile, "userName", "张三", "phone", "13800000000", "idNumber", "110101199001011234");
		int profile = Me.post(RequestMethod.treatOperate_findReserveProfiles).getJSONArray("value").getJSONObject(0).getInt("id");
		// Only the first plan of doctor d5 is scanned, unlike Me.bookOrder, which scans every
		// plan.
		JSONArray slots = Me.post(RequestMethod.treatQuery_findDoctorTreatmentPlans, "doctorId", "d5").getJSONArray("value")
				.getJSONObject(0).getJSONArray("planDetail");
		for (int i = 0; i < slots.length(); i++) {
			if (slots.getJSONObject(i).getInt("state") == 1) {
				Me.post(RequestMethod.treatOperate_orderTreatmentPlan, "profileId", profile, "treatmentPlanDetailId", slots.getJSONObject(i).getInt("id"));
				return;
			}
		}
		fail("no free slot");
	}

	/** Data rows of a list with a header row (XListView). */
	static int rows(ListView l) {
		// Example: with one header and one footer, an adapter count of 17 gives 15 data rows.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Loads the next page as the list's footer does. */
	static void more(ListView l) {
		// The footer is the adapter's last position; clicking its content view loads the next
		// page.
		l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).findViewById(R.id.xlistview_footer_content).performClick();
	}

	/**
	 * index counts the radio group's children from zero, so the children must be RadioButtons in
	 * tab order.
	 */
	private static void tab(Activity a, int index) {
		((RadioButton) ((RadioGroup) a.findViewById(R.id.radio_group)).getChildAt(index)).performClick();
	}

	private static void longPressFirst(ListView list, String toast) {
		// Position 1 is the first data row below the header; the confirm dialog's OK is pressed
		// and the wait lasts until the given toast appears.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void ordersByStatusTypeAndPage() {
		laowang();
		click(Me.tab().get(), R.id.btn_my_form);
		// The screen is built from the intent the "me" tab queued, and the controller is kept so
		// the screen can be paused and resumed.
		ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		MyOrderActivity a = c.get();
		ListView list = a.findViewById(R.id.list_form);
		waitFor(() -> rows(list) == 15);
		assertEquals("订单:9017", row(a, R.id.list_form, 1, R.id.form_no));
		assertEquals("已完成", row(a, R.id.list_form, 1, R.id.form_pay_state));
		assertEquals("赵强(副主任医师)", row(a, R.id.list_form, 1, R.id.form_taocan));
		assertEquals("￥100.0", row(a, R.id.list_form, 1, R.id.price_total));
		// a checkup order in a row last used for a doctor's order shows no doctor
		View reused = list.getAdapter().getView(3, list.getAdapter().getView(1, null, list), list);
		assertEquals("", ((TextView) reused.findViewById(R.id.form_taocan)).getText().toString());
		// the second page; back on the screen the list starts again from the first
		more(list);
		// The second page adds two rows, 15 to 17; pausing and resuming reloads from the first
		// page.
		waitFor(() -> rows(list) == 17);
		c.pause().resume();
		waitFor(() -> rows(list) == 15);

		tab(a, 3);
		// Tab index 3 lists 12 orders.
		waitFor(() -> rows(list) == 12);
		click(a, R.id.btn_select);
		click(a, R.id.select_order_type_1);
		// Type filter 1 leaves 3 orders and relabels the filter button.
		waitFor(() -> rows(list) == 3);
		assertEquals("咨询", text(a, R.id.btn_select));
		// These rows hide the clinic view.
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.form_clinic).getVisibility());

		// a paid order that has not taken place is not deleted
		click(a, R.id.btn_select);
		// Type 0 brings back all 12 rows of the same tab.
		click(a, R.id.select_order_type_0);
		waitFor(() -> rows(list) == 12);
		tab(a, 2);
		// Tab index 2 holds a single paid order.
		waitFor(() -> rows(list) == 1);
		assertEquals("已付款", row(a, R.id.list_form, 1, R.id.form_pay_state));
		longPressFirst(list, "删除失败");
		// The failed delete leaves the order in the list.
		assertEquals(1, rows(list));
	}

	@Test
	public void longPressCancelsAnUnpaidOrderThenDeletesIt() throws Exception {
		TestSupport.backend();
		// Without a login, setup shows a toast and queues the login screen.
		Robolectric.buildActivity(MyOrderActivity.class).setup();
		assertEquals("登录后才可以查看订单哦", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		TestSupport.login();
		book();
		ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class).setup();
		ListView list = c.get().findViewById(R.id.list_form);
		waitFor(() -> rows(list) == 1);
		assertEquals("未付款", row(c.get(), R.id.list_form, 1, R.id.form_pay_state));
		// Cancelling drops the order from the current list at once.
		longPressFirst(list, "成功取消订单！");
		assertEquals(0, rows(list));
		c.pause().resume();
		// After a reload the cancelled order comes back as recycled and can then be deleted.
		waitFor(() -> rows(list) == 1);
		assertEquals("已回收", row(c.get(), R.id.list_form, 1, R.id.form_pay_state));
		longPressFirst(list, "成功删除订单！");
		c.pause().resume();
		// After the reload the no-data view shows and the list is empty.
		waitFor(() -> c.get().findViewById(R.id.top_view_no_data).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(list));
	}

	/** The order's detail screen, opened anew (it does not reload itself). */
	private MyOrderDetialActivity detail(Intent open, String title) {
		// The detail is built from the same intent each time; waiting for the state title means
		// its data has loaded.
		MyOrderDetialActivity d = Robolectric.buildActivity(MyOrderDetialActivity.class, open).setup().get();
		waitFor(() -> title.equals(text(d, R.id.title_order_state)));
		return d;
	}

	/** Pays on the pay screen; the WeChat stand-in answers on the result screen, which reports it. */
	private static String pay(Intent toPay) {
		// The pay screen queues the result screen asynchronously, so the queue is only peeked,
		// leaving the intent for Me.next to take.
		click(Robolectric.buildActivity(PayActivity.class, toPay).setup().get(), R.id.btn_sure_pay);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		WXPayEntryActivity result = Me.next(WXPayEntryActivity.class);
		// The result screen is read only after its latest dialog has closed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Finishing the result screen queues the order list.
		click(result, R.id.btn_finish);
		assertEquals(MyOrderActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		return text(result, R.id.top_title);
	}

	@Test
	public void detailPaysThroughPayActivityAndAsksForARefund() throws Exception {
		TestSupport.login();
		book();
		ListView list = Robolectric.buildActivity(MyOrderActivity.class).setup().get().findViewById(R.id.list_form);
		waitFor(() -> rows(list) == 1);
		// Position 1 with id 1 is the single data row.
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(app).getNextStartedActivity();
		MyOrderDetialActivity d = detail(open, "未付款订单");
		assertEquals("请您在30分钟内完成支付", text(d, R.id.text_123));
		assertEquals("刘洋(住院医师)", text(d, R.id.doctor_name));
		click(d, R.id.doctor_layout);
		Intent doctor = shadowOf(app).getNextStartedActivity();
		assertEquals(DoctorPageActivity.class.getName(), doctor.getComponent().getClassName());
		assertEquals("d5", doctor.getStringExtra("doctorId"));
		click(d, R.id.clinic_layout);
		Intent clinic = shadowOf(app).getNextStartedActivity();
		assertEquals(ClinicIntroduceActivity.class.getName(), clinic.getComponent().getClassName());
		assertEquals(2, clinic.getIntExtra("clinicId", 0));

		click(d, R.id.btn_bottom_2);
		Intent toPay = shadowOf(app).getNextStartedActivity();
		// The static pay route is set to 2 before the pay screen opens.
		assertEquals(2, MyApplication.pay_road);
		// The price is in hundredths: 300 yuan times 100 gives 30000.
		assertEquals(30000, toPay.getIntExtra("price", 0));
		assertEquals("线下门诊", toPay.getStringExtra("orderType"));
		// WeChat answers unpaid, then paid when a test says so
		assertEquals("取消支付", pay(toPay));
		WXAPIFactory.setNextPayResult(0);
		assertEquals("支付成功", pay(toPay));
		// One paid order of 30000 makes up both the total and the monthly amount.
		JSONObject account = Me.post(RequestMethod.userAccount_userAccount).getJSONObject("value");
		assertEquals(30000, account.getInt("totalMoney"));
		assertEquals(30000, account.getInt("monthMoney"));

		d = detail(open, "已付款订单");
		click(d, R.id.btn_bottom_1);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
		waitFor(() -> "您的退款申请已提交成功".equals(ShadowToast.getTextOfLatestToast()));
		d = detail(open, "退款中订单");
		// While a refund is pending the bottom buttons are hidden.
		assertEquals(View.GONE, d.findViewById(R.id.bottom_layout).getVisibility());
	}

	/**
	 * Fills both star ratings and comments and submits; a clinic rating of 0 stops the submit with
	 * a toast.
	 */
	private static DoCommentActivity rate(Intent rate, float clinic) {
		DoCommentActivity c = Robolectric.buildActivity(DoCommentActivity.class, rate).setup().get();
		((RatingBar) c.findViewById(R.id.doctor_grade_star)).setRating(4);
		TestSupport.type(c, R.id.doctor_comment, "赵医生很耐心");
		((RatingBar) c.findViewById(R.id.clinic_grade_star)).setRating(clinic);
		TestSupport.type(c, R.id.clinic_comment, "环境干净");
		click(c, R.id.bt_submit);
		return c;
	}

	@Test
	public void finishedOrderIsRatedOnceWithAllFourFields() throws Exception {
		laowang();
		ListView list = Robolectric.buildActivity(MyOrderActivity.class).setup().get().findViewById(R.id.list_form);
		waitFor(() -> rows(list) == 15);
		// The rate button sits on row 1, a finished order.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_go_pingjia).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals("9017", open.getStringExtra("orderid"));
		assertEquals(3, open.getIntExtra("clinicId", 0));
		DoCommentActivity c = rate(open, 0);
		assertEquals("请评价诊所星级哦", ShadowToast.getTextOfLatestToast());
		// The counter shows the doctor comment's six characters against a limit of 200.
		assertEquals("6/200", text(c, R.id.doctor_comment_num));
		c = rate(open, 5);
		waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful rating closes the screen.
		assertTrue(c.isFinishing());
		// the ratings are the doctor's and the clinic's newest comments
		JSONObject comment = Me.post(RequestMethod.treatQuery_findDoctorComment, "doctorId", "d6").getJSONObject("value")
				.getJSONArray("comments").getJSONObject(0);
		assertEquals("赵医生很耐心", comment.getString("content"));
		// The comment is listed under the moderator's nickname.
		assertEquals("版主老王", comment.getString("nickName"));
		assertEquals("环境干净", Me.post(RequestMethod.treatQuery_findClinicComment, "clinicId", 3).getJSONObject("value")
				.getJSONArray("comments").getJSONObject(0).getString("content"));
		// an order is rated once
		c = rate(open, 5);
		// A second rating of the same order is refused and the screen stays open.
		waitFor(() -> "评价失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(c.isFinishing());
	}
}
