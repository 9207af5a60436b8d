/*
 * Shows ten check boxes and restores their checked state from the hosting HealthTestActivity's
 * listYang list. It also reports a score and a list of HealthTest records back to its callers.
 * getGrade and getData rely on the checks array, which initView fills during onActivityCreated.
 * Item ids run from 39 to 48, so each id is the array index plus 39.
 */
package com.solnofen.healthtest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.solnofen.R;

import java.util.ArrayList;
import java.util.List;

public class YangFragment extends BaseFragment {
	private CheckBox[] checks;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_test_yang, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		View view = getView();
		CheckBox mMianMo=(CheckBox) view.findViewById(R.id.yang_mianmo);
		CheckBox mPaoJiao = (CheckBox) view.findViewById(R.id.yang_paojiao);
		CheckBox mYuJia = (CheckBox) view.findViewById(R.id.yang_yujia);
		CheckBox mYanBaoJian = (CheckBox) view.findViewById(R.id.yang_yanbaojian);
		CheckBox mMeiTi = (CheckBox) view.findViewById(R.id.yang_meiti);
		CheckBox mHuaCaoCha = (CheckBox) view.findViewById(R.id.yang_huacaicha);
		CheckBox mYueDu= (CheckBox) view.findViewById(R.id.yang_yuedu);
		CheckBox mYinYue = (CheckBox) view.findViewById(R.id.yang_yinyue);
		CheckBox mMinXiang  = (CheckBox) view.findViewById(R.id.yang_minxiang);
		CheckBox mShuHua = (CheckBox) view.findViewById(R.id.yang_shuhua);
		
		// The array order fixes each box's id: index i maps to id i + 39, so mMianMo is 39 and
		// mShuHua is 48, and reordering would move stored answers to other boxes.
		checks = new CheckBox[] {mMianMo, mPaoJiao , mYuJia , mYanBaoJian, mMeiTi, mHuaCaoCha, mYueDu, mYinYue, mMinXiang, mShuHua};

		HealthTestActivity activity = (HealthTestActivity) getActivity();
		if (activity.listYang != null) {
			setData(activity.listYang);
		}

	}

	private void setData(List<HealthTest> listYang) {
		// ids of this section start at 39
		for (HealthTest test : listYang) {
			// An id outside 39..48 throws ArrayIndexOutOfBoundsException; parseBoolean checks only
			// for "true", ignoring case, so any other string, null included, unchecks the box.
			checks[test.id - 39].setChecked(Boolean.parseBoolean(test
					.getCheck()));
		}
	}

	@Override
	int getGrade() {
		// Each checked box adds 10, so the grade runs from 0 to 100; for example, three checked
		// boxes give 30.
		int grade = 0;
		for (CheckBox c : checks) {
			if (c.isChecked() ) {
				grade += 10;
			}
		}
		return grade;
	}

	@Override
	List<HealthTest> getData(boolean isUpdate) {
		// The result depends on two conditions: an added fragment reports its live boxes, a
		// detached fragment reports ten unchecked records with ids 39..48 when isUpdate is false,
		// and a detached fragment returns null when isUpdate is true.
		List<HealthTest> list = null;
		if (isAdded()) {
			list = new ArrayList<HealthTest>();
			for (int i = 0; i < checks.length; i++) {
				list.add(new HealthTest(i + 39, checks[i].isChecked(), -1));
			}
		} else if (!isUpdate) {
			list = new ArrayList<HealthTest>();
			for (int i = 0; i < 10; i++) {
				list.add(new HealthTest(i + 39, false, -1));
			}

		}
		return list;
	}
}
