/*
 * Fragment that only inflates the yueyuzhen_ft layout without attaching it to the container;
 * onActivityCreated adds nothing beyond the superclass call.
 */
package com.solnofen.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnofen.R;

public class YueYuZhenFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.yueyuzhen_ft, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
}
