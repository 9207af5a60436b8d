/*
 * Checks three things: the clinic introduction screen reached from the clinic detail header, the
 * price-and-package and doctor comment screens reached from a doctor's plan screen, and the two
 * city searches built directly. The location comes from the solnofen.location.lat and lng system
 * properties. noFix clears them after every test, so a fix set by one test never reaches the next.
 * started consumes the next recorded activity start.
 */
package com.solnofen.diagnose;

import static com.solnofen.diagnose.Screens.next;
import static com.solnofen.diagnose.Screens.pick;
import static com.solnofen.diagnose.Screens.rows;
import static com.solnofen.diagnose.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.solnofen.R;
import com.solnofen.TestSupport;
import com.solnofen.found.MapActivity;

/** A clinic's profile, price and package, a doctor's comments, and the old searches. */
@RunWith(RobolectricTestRunner.class)
public class ClinicInfoTest {

	@After
	public void noFix() {
		System.clearProperty("solnofen.location.lat");
		System.clearProperty("solnofen.location.lng");
	}

	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void clinicProfileMapPhonePhotosAndComments() throws Exception {
		pick(Screens.hub().findViewById(R.id.diagnose_clinic_list), 1);
		// Tapping the clinic detail header opens the introduction screen.
		TestSupport.click(next(ClinicDetailActivity.class), R.id.clinic_detail_topLayout);
		ClinicIntroduceActivity intro = next(ClinicIntroduceActivity.class);
		// The phone text being filled shows the clinic's data has arrived.
		TestSupport.waitFor(() -> text(intro, R.id.hospital_detail_phone).length() > 0);
		assertEquals("阳光妇儿诊所", text(intro, R.id.clinic_introduce_title));

		TestSupport.click(intro, R.id.hospital_detail_location);
		Intent map = started();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// The map screen receives the clinic's latitude, compared within 1e-9, along with its city
		// and full address as extras.
		assertEquals(39.9087, map.getDoubleExtra("hosLatitude", 0), 1e-9);
		assertEquals("北京", map.getStringExtra("city"));
		assertEquals("北京市朝阳区建国路88号", map.getStringExtra("address"));
		TestSupport.click(intro, R.id.hospital_detail_phone);
		// The phone tap opens a confirm dialog. Only its ok button starts ACTION_CALL with a tel:
		// URI of the clinic's number.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01065001234", call.getDataString());

		LinearLayout photos = intro.findViewById(R.id.clinic_introduce_iconLayout);
		assertEquals(2, photos.getChildCount());
		// Tapping the second photo opens the pager at item 1, and back hides the pager again.
		photos.getChildAt(1).performClick();
		ViewPager pager = intro.findViewById(R.id.hospital_detail_viewpager);
		assertTrue(pager.isShown());
		assertEquals(1, pager.getCurrentItem());
		intro.onBackPressed();
		assertFalse(pager.isShown());

		// the comments load once, however often the tab is chosen
		RadioButton comments = intro.findViewById(R.id.hospital_detail_radio1);
		comments.setChecked(true);
		ListView list = intro.findViewById(R.id.doctor_comment_list);
		TestSupport.waitFor(() -> rows(list) == 2);
		assertEquals("共2条用户评价", text(intro, R.id.doctor_comment_all));
		((RadioButton) intro.findViewById(R.id.hospital_detail_radio0)).setChecked(true);
		comments.setChecked(true);
		// The real sleep gives any second load time to answer, and idling the main looper delivers
		// it. A row count still at 2 shows that checking the tab again added no rows.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, rows(list));
	}

	@Test
	public void priceWithPackageAndTheDoctorsComments() {
		pick(Screens.hub().findViewById(R.id.doctor_list), 1);
		DoctorOrderActivity order = next(DoctorOrderActivity.class);
		ListView plans = order.findViewById(R.id.doctor_order_select_list);
		TestSupport.waitFor(() -> plans.getAdapter().getCount() > 0);
		// The price area of the first plan row opens the price screen with the fee and the package
		// text.
		plans.getAdapter().getView(0, null, plans).findViewById(R.id.price_layout).performClick();
		ClinicPriceIncludeActivity price = next(ClinicPriceIncludeActivity.class);
		assertEquals("￥200.0", text(price, R.id.price_tv));
		assertEquals("挂号费、医生诊查费；检查与药品另计", text(price, R.id.package_info));

		TestSupport.click(order, R.id.user_valuation_tv);
		DoctorCommentActivity comments = next(DoctorCommentActivity.class);
		TestSupport.waitFor(() -> rows(comments.findViewById(R.id.doctor_comment_list)) == 3);
		// The good rate prints with one decimal and a % sign, next to the total count of comments.
		assertEquals("好评率：67.0%", text(comments, R.id.doctor_comment_good));
		assertEquals("共3条用户评价", text(comments, R.id.doctor_comment_all));
	}

	/** Nothing in the app starts these two screens; started directly, they list what the located city has. */
	@Test
	public void oldSearchesUseTheLocatedCity() {
		// hub() is not used here, so the backend is started explicitly. The coordinates are set
		// before the activities are built so their location lookup sees them.
		TestSupport.backend();
		System.setProperty("solnofen.location.lat", "23.13");
		System.setProperty("solnofen.location.lng", "113.32");
		ClinicActivity clinics = Robolectric.buildActivity(ClinicActivity.class).setup().get();
		// City and rows are polled together because both come from asynchronous loads.
		TestSupport.waitFor(() -> "广州".equals(text(clinics, R.id.diagnose_clinic_title_city)) && rows(clinics.findViewById(R.id.diagnose_clinic_list)) == 1);
		DoctorActivity doctors = Robolectric.buildActivity(DoctorActivity.class).setup().get();
		ListView list = doctors.findViewById(R.id.doctor_list);
		TestSupport.waitFor(() -> "广州".equals(text(doctors, R.id.doctor_city_selection)) && rows(list) == 1);
		// Position 1 is the first doctor row, because row 0 is a header.
		assertEquals("李明", ((DoctorAndClinic) list.getItemAtPosition(1)).name);
	}
}
