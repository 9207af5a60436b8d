/*
 * Exercises the offline-diagnosis hub: its one-time guide overlay, the doctor page's city,
 * department and grade filters, and the clinic page's department filter and score order. It also
 * checks the city both pages share and keep on a later visit. With no location properties set,
 * every doctor and clinic is listed. noFix clears the properties after each test.
 */
package com.solnofen.diagnose;

import static com.solnofen.diagnose.Screens.pick;
import static com.solnofen.diagnose.Screens.rows;
import static com.solnofen.diagnose.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.solnofen.R;
import com.solnofen.TestSupport;
import com.solnofen.entity.Hospital;

/** The offline-diagnosis hub from the home tab, its doctor and clinic lists, their filters and the shared city. */
@RunWith(RobolectricTestRunner.class)
public class DiagnoseHubTest {

	@After
	public void noFix() {
		System.clearProperty("solnofen.location.lat");
		System.clearProperty("solnofen.location.lng");
	}

	/**
	 * row counts from 1, as the hub's lists keep a header at 0.
	 */
	private static String doctor(ListView list, int row) {
		return ((DoctorAndClinic) list.getItemAtPosition(row)).name;
	}

	@Test
	public void guideShowsOnceAndTheCityIsSharedAndSaved() {
		Diagnose2Activity hub = Screens.hub();
		assertTrue(hub.findViewById(R.id.grid_layout).isShown());
		// btn_begin hides the guide overlay.
		TestSupport.click(hub, R.id.btn_begin);
		assertFalse(hub.findViewById(R.id.grid_layout).isShown());
		// no location fix: no city, every doctor and clinic
		assertEquals("城市", text(hub, R.id.doctor_city_selection));
		assertEquals(6, rows(hub.findViewById(R.id.doctor_list)));
		ListView clinics = hub.findViewById(R.id.diagnose_clinic_list);
		assertEquals(4, rows(clinics));

		// 北京市 / 北京 picked on the doctor page
		TestSupport.click(hub, R.id.doctor_city_selection);
		// The city picker has two levels: the left list picks the province row, the right list
		// picks the city in it.
		pick(hub.findViewById(R.id.doctor_list_left), 1);
		pick(hub.findViewById(R.id.doctor_list_right), 1);
		// The city picked on the doctor page shows on the clinic page's title too.
		assertEquals("北京", text(hub, R.id.diagnose_clinic_title_city));
		// Both lists reload asynchronously with the city: clinics go from 4 to 2 and doctors from
		// 6 to 4.
		TestSupport.waitFor(() -> rows(clinics) == 2 && rows(hub.findViewById(R.id.doctor_list)) == 4);
		assertTrue(((Hospital) clinics.getItemAtPosition(2)).address.startsWith("北京市"));

		// A hub built fresh keeps the guide hidden and starts both pages on the picked city.
		Diagnose2Activity again = Robolectric.buildActivity(Diagnose2Activity.class).setup().get();
		assertFalse(again.findViewById(R.id.grid_layout).isShown());
		assertEquals("北京", text(again, R.id.doctor_city_selection));
		assertEquals("北京", text(again, R.id.diagnose_clinic_title_city));
	}

	@Test
	public void doctorsOfTheLocatedCityByDepartmentAndTitle() {
		// Set before the hub is built, so its location lookup resolves to a city without a manual
		// pick.
		System.setProperty("solnofen.location.lat", "31.19");
		System.setProperty("solnofen.location.lng", "121.44");
		Diagnose2Activity hub = Screens.hub();
		ListView doctors = hub.findViewById(R.id.doctor_list);
		TestSupport.waitFor(() -> "上海".equals(text(hub, R.id.doctor_city_selection)) && rows(doctors) == 2);
		assertEquals("陈静", doctor(doctors, 1));
		assertEquals("赵强", doctor(doctors, 2));
		assertEquals("上海", text(hub, R.id.diagnose_clinic_title_city));

		TestSupport.click(hub, R.id.doctor_department_selection);
		// The department picker fills the same right-hand list; its row 1 is 产科, as the label
		// shows.
		pick(hub.findViewById(R.id.doctor_list_right), 1);
		assertEquals("产科", text(hub, R.id.doctor_department_selection));
		TestSupport.waitFor(() -> rows(doctors) == 1);
		assertEquals("陈静", doctor(doctors, 1));

		// 住院医师: nobody, the no-data picture
		TestSupport.click(hub, R.id.doctor_grade_selection);
		// Row 4 of the grade list matches no doctor here.
		pick(hub.findViewById(R.id.doctor_list_right), 4);
		TestSupport.waitFor(() -> rows(doctors) == 0);
		// With no rows, page 0 (the doctor page) shows its no-data view.
		assertTrue(Screens.page(hub, 0).getView().findViewById(R.id.top_view_no_data).isShown());
	}

	@Test
	public void clinicsByDepartmentAndByScore() {
		Diagnose2Activity hub = Screens.hub();
		TestSupport.click(hub, R.id.btn_clinic);
		ListView clinics = hub.findViewById(R.id.diagnose_clinic_list);
		TestSupport.click(hub, R.id.diagnose_clinic_text_selection);
		// Row 4 leaves a single clinic, and the doctor page's department label follows, so the
		// department choice is shared by both pages.
		pick(hub.findViewById(R.id.diagnose_clinic_list_right), 4);
		TestSupport.waitFor(() -> rows(clinics) == 1);
		assertEquals("康宁皮肤科诊所", ((Hospital) clinics.getItemAtPosition(1)).name);
		assertEquals("皮肤科", text(hub, R.id.doctor_department_selection));

		TestSupport.click(hub, R.id.diagnose_clinic_text_selection);
		// Row 0 clears the filter: the label goes back to 科室 and all four clinics return.
		pick(hub.findViewById(R.id.diagnose_clinic_list_right), 0);
		assertEquals("科室", text(hub, R.id.diagnose_clinic_text_selection));
		TestSupport.waitFor(() -> rows(clinics) == 4);
		((RadioButton) hub.findViewById(R.id.diagnose_clinic_grade)).setChecked(true);
		TestSupport.waitFor(() -> ((Hospital) clinics.getItemAtPosition(1)).id == 3);
		for (int row = 1; row < 4; row++) {
			assertTrue(((Hospital) clinics.getItemAtPosition(row)).sumScore >= ((Hospital) clinics.getItemAtPosition(row + 1)).sumScore);
		}
	}
}
