/*
 * Opens MapActivity from two starters and checks the address and coordinates it shows. The first
 * starter is a clinic profile loaded for clinicId 1; the second is the first plan row of a
 * doctor's order screen. HospitalTest's next, text and until helpers do the navigation and the
 * waiting.
 */
package com.solnofen.found;

import static com.solnofen.found.HospitalTest.next;
import static com.solnofen.found.HospitalTest.text;
import static com.solnofen.found.HospitalTest.until;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.solnofen.R;
import com.solnofen.TestSupport;
import com.solnofen.diagnose.ClinicIntroduceActivity;
import com.solnofen.diagnose.DoctorAndClinic;
import com.solnofen.diagnose.DoctorOrderActivity;

/** The map screen shows the address its starters pass (a clinic's profile, a doctor's plan). */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Test
	public void mapShowsTheAddressOfAClinicAndOfADoctorsPlan() {
		TestSupport.backend();
		ClinicIntroduceActivity clinic = Robolectric.buildActivity(ClinicIntroduceActivity.class,
				new Intent().putExtra("clinicId", 1)).setup().get();
		// The title appears only once the profile has loaded, so the location button is clicked
		// after that.
		until(() -> text(clinic, R.id.clinic_introduce_title).equals("阳光妇儿诊所"));
		TestSupport.click(clinic, R.id.hospital_detail_location);
		MapActivity map = next(clinic, MapActivity.class);
		assertEquals("北京 北京市朝阳区建国路88号", text(map, R.id.map_address));
		assertEquals("纬度：39.9087　经度：116.4605", text(map, R.id.map_location));

		DoctorAndClinic doctor = new DoctorAndClinic();
		doctor.doctorId = "d1";
		doctor.name = "王芳";
		DoctorOrderActivity plans = Robolectric.buildActivity(DoctorOrderActivity.class,
				new Intent().putExtra("doctor", doctor)).setup().get();
		ListView list = (ListView) plans.findViewById(R.id.doctor_order_select_list);
		until(() -> list.getCount() > 0);
		// getView builds a fresh row for position 0. That clicking its address still starts the
		// map shows the click handler is set whenever a row is bound, not only on the displayed
		// child.
		list.getAdapter().getView(0, null, list).findViewById(R.id.doctor_hospital_address).performClick();
		map = next(plans, MapActivity.class);
		assertEquals("北京 北京市朝阳区建国路88号", text(map, R.id.map_address));
	}
}
