/*
 * Robolectric tests that drive the ask-a-doctor screens through their UI: each test starts one
 * activity, clicks through it, follows each newly started activity with next() and checks text
 * with waitShows. Each test first calls TestSupport.backend() or TestSupport.login(). The profile
 * helper opens a doctor page straight from an intent. savePerson runs the add-person form that the
 * list starts for a result, then hands the form's result code back to the list.
 */
package com.solnofen.ask;

import static com.solnofen.ask.AskScreens.next;
import static com.solnofen.ask.AskScreens.pick;
import static com.solnofen.ask.AskScreens.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.solnofen.MyApplication;
import com.solnofen.PayActivity;
import com.solnofen.R;
import com.solnofen.TestSupport;
import com.solnofen.found.HospitalSelect;
import com.solnofen.login.LoginActivity;

/** The online doctors with filters, followed doctors and a doctor's profile, an appointment. */
@RunWith(RobolectricTestRunner.class)
public class AskDoctorTest {

	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	@Test
	public void onlineDoctorsFilterByCityDepartmentAndSpeciality() {
		TestSupport.backend();
		AskDoctorActivity hub = Robolectric.buildActivity(AskDoctorActivity.class).setup().get();
		TestSupport.click(hub, R.id.ask_doctor_list_online);
		MYHActivity myh = next(MYHActivity.class);
		// Waiting for 王丽 makes sure the unfiltered list has loaded before any filter is applied.
		waitShows(myh, "王丽");
		ListView left = (ListView) myh.findViewById(R.id.myh_list_left);
		ListView right = (ListView) myh.findViewById(R.id.myh_list_right);
		// The city filter is picked in two steps: an entry in the left list, then one in the right
		// list.
		TestSupport.click(myh, R.id.myh_text_cs);
		pick(left, 2); // 上海市
		pick(right, 1); // 上海
		// Choosing 上海 removes 王丽 and shows 赵强, so the city filter narrows the list.
		waitShows(myh, "王丽", false);
		waitShows(myh, "赵强");
		TestSupport.click(myh, R.id.myh_text_ks);
		pick(right, 3); // 妇科: nobody in 上海
		// The department filter adds to the city filter: gynaecology within 上海 leaves nobody, so
		// 赵强 disappears too.
		waitShows(myh, "赵强", false);
		TestSupport.click(myh, R.id.myh_text_cs);
		pick(left, 0); // 不限
		// Resetting only the city while gynaecology still applies brings 王丽 back, so she is listed
		// under that department.
		waitShows(myh, "王丽");
		TestSupport.click(myh, R.id.myh_text_ks);
		pick(right, 0); // 不限
		waitShows(myh, "陈敏");
		TestSupport.click(myh, R.id.myh_text_zc);
		// Checking the entry before picking it makes a reordered speciality list fail here, not at
		// a later missing name.
		assertEquals("痤疮", ((HospitalSelect) right.getAdapter().getItem(4)).data.name);
		pick(right, 4);
		waitShows(myh, "王丽", false);
		// With 王丽 filtered out, position 1 of the result list is 陈敏, whose profile must open.
		pick((ListView) myh.findViewById(R.id.myh_list), 1);
		waitShows(next(DoctorPageActivity.class), "陈敏");
	}

	private DoctorPageActivity profile(String doctorId) {
		// Waiting for 关注 makes sure the follow state has loaded before the page is returned.
		Intent intent = new Intent(app, DoctorPageActivity.class).putExtra("id", 1).putExtra("doctorId", doctorId);
		DoctorPageActivity page = Robolectric.buildActivity(DoctorPageActivity.class, intent).setup().get();
		waitShows(page, "关注");
		return page;
	}

	@Test
	public void followFromProfileThenUnfollowFromFollowedList() {
		TestSupport.login();
		DoctorPageActivity page = profile("d1001");
		// The fan count shows as the number, a line break, then 患者粉丝, and starts at 0 for this
		// doctor.
		waitShows(page, "0\n患者粉丝");
		TestSupport.click(page, R.id.title_guanzhu);
		waitShows(page, "取消关注");
		// A successful follow raises the fan count from 0 to 1 on the same page.
		waitShows(page, "1\n患者粉丝");

		// the followed doctors, as the personal centre opens them
		Intent intent = new Intent(app, AttentionActivity.class).putExtra("userid", app.mUser.userid);
		// app.mUser is filled in by TestSupport.login(), which the list needs to load this user's
		// followed doctors.
		AttentionActivity followed = Robolectric.buildActivity(AttentionActivity.class, intent).setup().get();
		waitShows(followed, "王丽(主任医师)");
		pick((ListView) followed.findViewById(R.id.ask_attention_list), 1);
		DoctorPageActivity again = next(DoctorPageActivity.class);
		waitShows(again, "取消关注");
		TestSupport.click(again, R.id.title_guanzhu);
		waitShows(again, "加关注");
		waitShows(again, "0\n患者粉丝");
		waitShows(again, "从事妇产科临床工作二十年");
		TestSupport.click(again, R.id.personal_doctor_tv);
		// Tapping the personal-doctor tab moves the pager to page 2 and marks the tab as selected.
		assertEquals(2, ((ViewPager) again.findViewById(R.id.view_pager_doctor_page)).getCurrentItem());
		assertTrue(again.findViewById(R.id.personal_doctor_tv).isSelected());
	}

	@Test
	public void followNeedsLoginAndStaleLabelsTakeTheServersAnswer() {
		TestSupport.backend();
		// Without a login, tapping follow shows a toast and starts LoginActivity, with no server
		// call.
		TestSupport.click(profile("d1002"), R.id.title_guanzhu);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		TestSupport.login();
		// Both pages load while the doctor is unfollowed, so after a follows him, b's label is out
		// of date. b's click is refused by the server, and its label still changes to match the
		// server's state.
		DoctorPageActivity a = profile("d1002"), b = profile("d1002");
		TestSupport.click(a, R.id.title_guanzhu);
		waitShows(a, "取消关注");
		TestSupport.click(b, R.id.title_guanzhu);
		waitShows(b, "取消关注");
		assertEquals("医生已经被关注，无需重复关注", ShadowToast.getTextOfLatestToast());
		TestSupport.click(a, R.id.title_guanzhu);
		waitShows(a, "加关注");
		TestSupport.click(b, R.id.title_guanzhu);
		waitShows(b, "加关注");
		assertEquals("医生没被关注，不能取消关注", ShadowToast.getTextOfLatestToast());
	}

	/** Fills and saves the person form the list starts for a result; returns the form's last toast. */
	private String savePerson(YuYueTwoActivity persons, String name, String phone, String idNumber) {
		TestSupport.click(persons, R.id.yuyue_two_add);
		// Robolectric only records the started intent, so the form is built here from that intent.
		ShadowActivity.IntentForResult started = shadowOf(persons).getNextStartedActivityForResult();
		YuYueAddActivity form = Robolectric.buildActivity(YuYueAddActivity.class, started.intent).setup().get();
		TestSupport.type(form, R.id.yuyue_add_name, name);
		TestSupport.type(form, R.id.yuyue_add_phone, phone);
		TestSupport.type(form, R.id.yuyue_add_idnumber, idNumber);
		// The reset makes the wait below see the toast from this save, not an earlier one.
		ShadowToast.reset();
		TestSupport.click(form, R.id.yuyue_add_ok);
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// Passing the form's result code back lets the list react as it would on a device.
		shadowOf(persons).receiveResult(started.intent, shadowOf(form).getResultCode(), null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void appointmentPicksSlotSavesPersonAndGoesToPay() {
		TestSupport.login();
		// nothing in the app starts the appointment screens: opened directly
		YuYueActivity slots = Robolectric.buildActivity(YuYueActivity.class).setup().get();
		waitShows(slots, "剩余次数");
		// Row 1 of the slot list and its third radio button choose one appointment slot.
		ViewGroup row = (ViewGroup) ((ListView) slots.findViewById(R.id.yuyue_list)).getChildAt(1);
		((ViewGroup) row.findViewById(R.id.item_yuyue_radioGroup)).getChildAt(2).performClick();
		TestSupport.click(slots, R.id.yuyue_next);
		YuYueTwoActivity persons = next(YuYueTwoActivity.class);
		assertEquals("提交成功", savePerson(persons, "李四", "13800138000", "110101199003071234"));
		waitShows(persons, "姓名：李四\n电话：13800138000");
		// the add button adds a second person, it does not edit the first
		assertEquals("提交成功", savePerson(persons, "王五", "13900139000", "110101199003071234"));
		waitShows(persons, "姓名：王五\n电话：13900139000");
		waitShows(persons, "姓名：李四\n电话：13800138000");
		TestSupport.click(persons, R.id.yuyue_two_pay);
		next(PayActivity.class);
	}

	@Test
	public void appointmentPersonChecks() {
		TestSupport.login();
		YuYueTwoActivity persons = Robolectric.buildActivity(YuYueTwoActivity.class).setup().get();
		assertEquals("请输入患者姓名", savePerson(persons, "", "13800138000", "110101199003071234"));
		// A 7-digit phone number is refused as incomplete.
		assertEquals("请输入完整手机号", savePerson(persons, "李四", "1380013", "110101199003071234"));
		assertEquals("请输入患者身份证号", savePerson(persons, "李四", "13800138000", ""));
		// The birth date in these numbers has month 13 here and month 00 in the next line, so both
		// are refused.
		assertEquals("请输入正确的身份证号", savePerson(persons, "李四", "13800138000", "11010119901307123X"));
		assertEquals("请输入正确的身份证号", savePerson(persons, "李四", "13800138000", "110101199000071234"));
		// None of the refused saves added 李四 to the list.
		waitShows(persons, "李四", false);
		// the check letter X ends a valid number
		assertEquals("提交成功", savePerson(persons, "李四", "13800138000", "11010119900307123X"));
	}
}
