/*
 * Fragment that only inflates its fixed layout and adds no behaviour of its own.
 */
package com.solnofen.diagnose.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnofen.R;

/**
 * 医生主页的“私人医生”页
 */
public class PersonalDoctorFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater arg0, ViewGroup arg1, Bundle arg2) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return arg0.inflate(R.layout.fragment_personal_doctor, arg1, false);
	}
}
