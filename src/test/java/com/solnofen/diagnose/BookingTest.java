/*
 * Drives booking under Robolectric, from the hub's clinic or doctor list to a free time cell, then
 * the order confirm screen with its patient list, then WeChat payment. Each screen is started from
 * the Intent the previous one recorded, through Screens.next. The helpers clinicDoctors, form and
 * answered are shared by the tests. form reads whatever alert dialog was shown last, so the click
 * that opens the patient form must come right before it. TestSupport.login must run before a slot
 * click for the confirm screen to open.
 */
package com.solnofen.diagnose;

import static com.solnofen.diagnose.Screens.next;
import static com.solnofen.diagnose.Screens.pick;
import static com.solnofen.diagnose.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.solnofen.PayActivity;
import com.solnofen.R;
import com.solnofen.TestSupport;
import com.solnofen.login.LoginActivity;
import com.solnofen.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** A clinic's or a doctor's schedule, a free slot, the order confirm screen, WeChat payment. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	/**
	 * Formats today plus offset days with a zero-padded month and day, so the 7th prints as 07.
	 * This matches the date the confirm screen writes after 时间; day(1) is tomorrow.
	 */
	private static String day(int offset) {
		return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
	}

	/** The clinic 阳光妇儿诊所 from the hub's clinic page: its doctors on the first bookable day. */
	private static ListView clinicDoctors() {
		// Position 1 because this list's rows start at 1, as Screens.pick notes. The schedule
		// loads asynchronously, so the doctor list is polled until both doctors of the first
		// bookable day are present.
		pick(Screens.hub().findViewById(R.id.diagnose_clinic_list), 1);
		ClinicDetailActivity detail = next(ClinicDetailActivity.class);
		ListView doctors = detail.findViewById(R.id.clinic_detail_doctor_select_list);
		TestSupport.waitFor(() -> doctors.getAdapter().getCount() == 2);
		return doctors;
	}

	/** Fills the patient form the add button (or a row's 修改) opened and confirms it. */
	private static AlertDialog form(String name, String idNumber) {
		// Takes the latest alert dialog, so the caller must open the form just before calling
		// this. The phone is always the same. The returned dialog lets a caller check whether
		// validation kept it open.
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) form.findViewById(R.id.reserve_profile_name)).setText(name);
		((EditText) form.findViewById(R.id.reserve_profile_phone)).setText("13800138000");
		((EditText) form.findViewById(R.id.reserve_profile_idnumber)).setText(idNumber);
		// The positive button submits the form. A rejected ID number leaves the dialog showing and
		// raises a toast, which patientChecksEditsAndATakenSlot asserts.
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return form;
	}

	/** Waits until the screen's request has ended (its progress dialog is gone). */
	private static void answered() {
		// Relies on the latest dialog being the request's progress dialog. Polling until it is
		// hidden makes sure the request has ended before the next click depends on its outcome.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void clinicScheduleAsksForLoginThenOpensTheOrder() {
		ListView doctors = clinicDoctors();
		LinearLayout days = (LinearLayout) ((android.app.Activity) doctors.getContext()).findViewById(R.id.clinic_detail_date_select_layout);
		// Only cells 1, 3 and 5 of the seven day cells take clicks. Cell 1, the first clickable
		// one, starts selected, which is why the detail line later ends with day(1).
		for (int i = 0; i < 7; i++) {
			assertEquals(i == 1 || i == 3 || i == 5, days.getChildAt(i).isClickable());
		}
		assertTrue(days.getChildAt(1).isSelected());
		TextView slot = Screens.freeSlot(doctors);
		slot.performClick();
		// Logged out, the slot click shows the login toast and starts LoginActivity instead of the
		// confirm screen.
		assertEquals("登录后才可以继续哦", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		TestSupport.login();
		// Drops the recorded LoginActivity start so next() below finds the confirm screen's start
		// and its class assertion holds.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		slot.performClick();
		IndentConfirmActivity confirm = next(IndentConfirmActivity.class);
		// The detail lines are joined by \n: doctor, department, place, then time as day(1) plus
		// the tapped cell's own text.
		assertEquals("医生：王芳\n科室：妇科\n地点：阳光妇儿诊所\n时间：" + day(1) + " " + slot.getText(), text(confirm, R.id.indent_confirm_detail));
		assertEquals("￥200.0", text(confirm, R.id.indent_confirm_price));
	}

	@Test
	public void doctorPlansFromTodayLeadToTheOrder() {
		TestSupport.login();
		pick(Screens.hub().findViewById(R.id.doctor_list), 1);
		DoctorOrderActivity order = next(DoctorOrderActivity.class);
		assertEquals("预约王芳医生", text(order, R.id.clinic_detail_name_title));
		ListView plans = order.findViewById(R.id.doctor_order_select_list);
		// days 1, 3 and 9, not the past one
		TestSupport.waitFor(() -> plans.getAdapter().getCount() == 3);
		// Unlike day(), this date is not zero-padded, so month 3 prints as 3. The plan list and
		// the confirm screen therefore format the same day differently.
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		TextView date = plans.getAdapter().getView(0, null, plans).findViewById(R.id.doctor_order_date);
		assertEquals(tomorrow.getYear() + "年" + tomorrow.getMonthValue() + "月" + tomorrow.getDayOfMonth() + "日", date.getText().toString());
		TextView slot = Screens.freeSlot(plans);
		slot.performClick();
		IndentConfirmActivity confirm = next(IndentConfirmActivity.class);
		// Only the tail is compared, from the place line on.
		assertTrue(text(confirm, R.id.indent_confirm_detail).endsWith("地点：阳光妇儿诊所\n时间：" + day(1) + " " + slot.getText()));
	}

	@Test
	public void orderIsPaidOnlyWhenWeChatSaysSo() {
		TestSupport.login();
		Screens.freeSlot(clinicDoctors()).performClick();
		IndentConfirmActivity confirm = next(IndentConfirmActivity.class);
		TestSupport.click(confirm, R.id.indent_confirm_addBtn);
		form("张三", "110101199003071234");
		// Adding a patient goes through a request, so the test polls until the confirm list shows
		// the saved patient before tapping next. With an empty list that tap only toasts.
		TestSupport.waitFor(() -> ((ListView) confirm.findViewById(R.id.indent_confirm_list)).getCount() == 1);
		TestSupport.click(confirm, R.id.indent_confirm_next);
		PayActivity pay = next(PayActivity.class);
		// The pay screen carries the order type and the same ￥200.0 price as the confirm screen.
		assertEquals("线下门诊", text(pay, R.id.order_type));
		assertEquals("￥200.0", text(pay, R.id.pay_money));

		// the stand-in answers unpaid
		TestSupport.click(pay, R.id.btn_sure_pay);
		WXPayEntryActivity result = next(WXPayEntryActivity.class);
		// Only the shape of the last PayReq's sign is checked: 32 uppercase hex characters, not
		// its value.
		assertTrue(((PayReq) WXAPIFactory.getLastRequest()).sign.matches("[0-9A-F]{32}"));
		assertEquals("取消支付", text(result, R.id.top_title));
		// Lets the result screen's request finish before btn_finish is tapped. That tap must lead
		// back to the hub.
		answered();
		TestSupport.click(result, R.id.btn_finish);
		assertEquals(Diagnose2Activity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// still payable; paid once WeChat says so
		TestSupport.click(confirm, R.id.indent_confirm_next);
		pay = next(PayActivity.class);
		// A result code of 0 is what the result screen titles 支付成功.
		WXAPIFactory.setNextPayResult(0);
		TestSupport.click(pay, R.id.btn_sure_pay);
		result = next(WXPayEntryActivity.class);
		assertEquals("支付成功", text(result, R.id.top_title));
		answered();
		// Once the order is paid, next fails with the 操作失败 toast and starts no activity. The toast
		// is polled because the refusal arrives from a request.
		TestSupport.click(confirm, R.id.indent_confirm_next);
		TestSupport.waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void patientChecksEditsAndATakenSlot() {
		TestSupport.login();
		TextView slot = Screens.freeSlot(clinicDoctors());
		slot.performClick();
		IndentConfirmActivity confirm = next(IndentConfirmActivity.class);
		ListView patients = confirm.findViewById(R.id.indent_confirm_list);
		TestSupport.click(confirm, R.id.indent_confirm_next);
		// With no patients, next is refused at once with a toast and no request.
		assertEquals("请先添加就诊人", ShadowToast.getTextOfLatestToast());
		TestSupport.click(confirm, R.id.indent_confirm_addBtn);
		assertTrue(form("张三", "11010119900307").isShowing());
		assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
		// Clears the first toast, so the identical toast checked next can only come from the
		// second attempt.
		ShadowToast.reset();
		// An 18-character number is also refused, so the check is more than a length test.
		assertTrue(form("张三", "110101199000071234").isShowing());
		assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
		// A trailing X is accepted as the last character.
		form("张三", "11010119900307123X");
		TestSupport.waitFor(() -> patients.getCount() == 1);

		// The long-press listener is called directly with a null view. In the menu it opens, item
		// 0 leads to the edit form and item 1 deletes the row.
		patients.getOnItemLongClickListener().onItemLongClick(patients, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		form("张小三", "110101199003071234");
		// Each patient row is a TextView starting with 姓名： and the name, so the edit shows once
		// the row is reloaded.
		TestSupport.waitFor(() -> ((TextView) patients.getAdapter().getView(0, null, patients)).getText().toString().startsWith("姓名：张小三"));
		TestSupport.click(confirm, R.id.indent_confirm_addBtn);
		form("李四", "110101198501012345");
		TestSupport.waitFor(() -> patients.getCount() == 2);
		patients.getOnItemLongClickListener().onItemLongClick(patients, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestSupport.waitFor(() -> patients.getCount() == 1);
		assertTrue(((TextView) patients.getAdapter().getView(0, null, patients)).getText().toString().startsWith("姓名：李四"));

		TestSupport.click(confirm, R.id.indent_confirm_next);
		// next consumes the pay screen's start, so the peek at the end sees only starts made after
		// it.
		next(PayActivity.class);
		// the same slot a second time is refused
		slot.performClick();
		IndentConfirmActivity again = next(IndentConfirmActivity.class);
		// The saved patient is still listed on the new confirm screen.
		TestSupport.waitFor(() -> ((ListView) again.findViewById(R.id.indent_confirm_list)).getCount() == 1);
		TestSupport.click(again, R.id.indent_confirm_next);
		// The taken slot is refused when ordering with the 下单失败 toast, and no pay screen starts.
		TestSupport.waitFor(() -> "下单失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}
}
