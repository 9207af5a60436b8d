/*
 * Fills a doctor's profile (hospital, department, specialities, description and years of
 * experience) into its layout once setDoctor supplies the data. When canOrder is 1 it shows a
 * bottom bar whose button opens DoctorOrderActivity for that doctor. setDoctor with a non-null
 * doctor must come after the view exists, since initView reads getView().
 */
package com.solnofen.diagnose.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.diagnose.DoctorAndClinic;
import com.solnofen.diagnose.DoctorOrderActivity;
import com.solnofen.entity.DoctorDetial;

public class DoctorIntroduceFragment extends Fragment {

	private BaseActivity mActivity;
	private DoctorDetial doctor;
	private View bottom_layout;
	/**
	 * 1 allows ordering and shows the bottom bar; any other value leaves the bar as the layout
	 * defines it.
	 */
	private int canOrder = 0;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity arg0) {
		super.onAttach(arg0);
		this.mActivity = (BaseActivity) arg0;
	}

	@Override
	public View onCreateView(LayoutInflater arg0, ViewGroup arg1, Bundle arg2) {
		return arg0.inflate(R.layout.fragment_doctor_introduction, arg1, false);
	}

	/**
	 * A null doctor only stores canOrder and leaves the views untouched.
	 */
	public void setDoctor(DoctorDetial doctor, int canOrder) {
		this.doctor = doctor;
		this.canOrder = canOrder;
		if(doctor != null)
			initView();
	}

	/**
	 * Reapplies the bar's visibility on resume; bottom_layout is assigned in initView.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(canOrder == 1)
			bottom_layout.setVisibility(View.VISIBLE);
	}

	private void initView() {
		View view = getView();
		((TextView) view.findViewById(R.id.doctor_hospital)).setText(doctor.hospital);
		((TextView) view.findViewById(R.id.doctor_department)).setText(doctor.departmentName);
		((TextView) view.findViewById(R.id.doctor_special)).setText(doctor.specialitys);
		((TextView) view.findViewById(R.id.personal_information)).setText(doctor.description);
		((TextView) view.findViewById(R.id.years_work_num)).setText(String.valueOf(doctor.experience));
		((TextView) view.findViewById(R.id.years_work_text)).setText(doctor.experience + "年临床");
		bottom_layout = view.findViewById(R.id.bottom_layout);

		if(canOrder == 1)
			bottom_layout.setVisibility(View.VISIBLE);
		// Builds a DoctorAndClinic from seven of the profile's fields and passes it under the same
		// "doctor" extra that DoctorFragment's list click uses.
		view.findViewById(R.id.to_order_doctor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoctorAndClinic doctorAndClinic = new DoctorAndClinic();
				doctorAndClinic.doctorId = doctor.doctorId;
				doctorAndClinic.name = doctor.name;
				doctorAndClinic.snapshot = doctor.snapshot;
				doctorAndClinic.specialitys = doctor.specialitys;
				doctorAndClinic.titleName = doctor.titleName;
				doctorAndClinic.departmentName = doctor.departmentName;
				doctorAndClinic.hospital = doctor.hospital;

				Intent intent = new Intent(mActivity, DoctorOrderActivity.class);
				intent.putExtra("doctor", doctorAndClinic);
				mActivity.startActivity(intent);
			}
		});
	}


}
