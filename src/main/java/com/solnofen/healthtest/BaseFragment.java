/*
 * Default contract for the test pages: an empty HealthTest list and a grade of zero, which
 * ChiFragment and DongFragment override.
 */
package com.solnofen.healthtest;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {

	List<HealthTest> getData(boolean editState) {
		return new ArrayList<HealthTest>();
	}

	int getGrade() {
		return 0;
	}
}
