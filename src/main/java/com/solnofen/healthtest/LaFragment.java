/*
 * Provides one test category made of a tap counter, a reset button and four checkboxes. When its
 * view is ready it restores saved answers from the host's listLa. HealthTestActivity then calls
 * getGrade to turn the current answers into a score and getData to turn them into records with ids
 * 17-21. The counter and the checkboxes hold all of its state, and the bianxi and bianmi boxes
 * exclude each other.
 */
package com.solnofen.healthtest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solnofen.R;
import com.solnofen.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 便色测评的页面
 */
public class LaFragment extends BaseFragment{


	private TextView mLaShi;
	private TextView mLaShiNum;
	private CheckBox bianxi;
	private CheckBox bianmi;
	private CheckBox bianhei;
	private CheckBox bianxie;
	
	/**
	 * Tap count, saved under id 17; at 0 the number label stays hidden.
	 */
	private int bianNum = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_test_la, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up only here, once the fragment's view exists; getGrade and getData
		// read them, so they rely on this having run.
		initView();
	}
	
	private void initView() {
		View view = getView();
		mLaShi = (TextView) view.findViewById(R.id.bian_lashi);
		mLaShiNum = (TextView) view.findViewById(R.id.bian_la_number);
		bianxi = (CheckBox) view.findViewById(R.id.bian_bianxi);
		bianmi = (CheckBox) view.findViewById(R.id.bian_bianmi);
		bianhei = (CheckBox) view.findViewById(R.id.bian_bianhei);
		bianxie = (CheckBox) view.findViewById(R.id.bian_bianxie);
		//	四个复选框添加监听
		MyCheckChangeListener l = new MyCheckChangeListener();
		bianxi.setOnCheckedChangeListener(l);
		bianmi.setOnCheckedChangeListener(l);
		bianhei.setOnCheckedChangeListener(l);
		bianxie.setOnCheckedChangeListener(l);
		//	计数按钮和重置按钮的监听
		MyListener listener = new MyListener();
		mLaShi.setOnClickListener(listener);	//	计数按钮
		view.findViewById(R.id.test_la_reset).setOnClickListener(listener);	//	重置按钮
		// The cast assumes the host is HealthTestActivity. A null listLa means nothing was loaded,
		// and the controls keep their defaults.
		HealthTestActivity activity = (HealthTestActivity) getActivity();
		if(activity.listLa !=null){
			setData(activity.listLa);
		}
	}
	
	/**
	 * 恢复已保存的测评数据
	 * @param listLa 本页对应的测评数据
	 * 	bianNum	计数的次数
	 *  bian  	问题多选项的选择
	 */
	private void setData(List<HealthTest> listLa) {
		// Only ids 17-21 are used; other ids are ignored. A count that does not parse leaves
		// bianNum unchanged.
		for(HealthTest h : listLa){
			if(h.id ==17){
				try {
					bianNum = Integer.parseInt(h.getCount());
					// A saved count of 3 marks the tap target selected and shows "+3"; a count of
					// 0 changes nothing.
					if(bianNum>0){
						mLaShi.setSelected(true);
						mLaShiNum.setText("+"+bianNum);
						mLaShiNum.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					Util.printStackTrace(e);
				}
			}else if(h.id == 18)
				bianxi.setChecked(Boolean.parseBoolean(h.getCheck()));
			else if(h.id == 19)
				bianmi.setChecked(Boolean.parseBoolean(h.getCheck()));
			else if(h.id == 20)
				bianhei.setChecked(Boolean.parseBoolean(h.getCheck()));
			else if(h.id == 21)
				bianxie.setChecked(Boolean.parseBoolean(h.getCheck()));
		}
	}


	@Override
	List<HealthTest> getData(boolean isUpdate) {
		List<HealthTest> list = new ArrayList<HealthTest>();
		// Added fragments report live answers; checkbox rows carry -1 as their count, and the
		// counter row carries false as its check.
		if(isAdded()){
			list.add(new HealthTest(17, false,bianNum));
			list.add(new HealthTest(18, bianxi.isChecked(), -1));
			list.add(new HealthTest(19, bianmi.isChecked(), -1));
			list.add(new HealthTest(20, bianhei.isChecked(), -1));
			list.add(new HealthTest(21, bianxie.isChecked(), -1));
		}else{
			// On update, a never-added fragment returns null so its stored rows are left alone. On
			// insert, it returns zeroed rows so all five ids get written.
			if(isUpdate){
				list = null;
			}else{
				list.add(new HealthTest(17, false,0));
				list.add(new HealthTest(18, false, -1));
				list.add(new HealthTest(19, false, -1));
				list.add(new HealthTest(20, false, -1));
				list.add(new HealthTest(21, false, -1));
			}
		}
		return list;
	}


	/**
	 * The base comes from the tap count: 1 or 2 gives 100, 3 gives 40, 4 gives 25, and 0 or 5 and
	 * up give 0. Each checked box then subtracts its penalty, so the result can go negative. Two
	 * taps with bianmi checked gives 60, and no taps with bianxie checked gives -90.
	 */
	@Override
	int getGrade() {//100,40,25,0
		int grade = 0;
		switch(bianNum){
		case 1:
		case 2:grade = 100;break;
		case 3:grade = 40;break;
		case 4:grade = 25;break;
		default:break;
		}
		if(bianmi.isChecked())grade-=40;
		if(bianxi.isChecked())grade-=20;
		if(bianhei.isChecked())grade-=60;
		if(bianxie.isChecked())grade-=90;
		return grade;
	}
	
	private class MyCheckChangeListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checking bianxi clears bianmi and vice versa, so at most one of the two is checked;
			// unchecking does nothing. The other two boxes only show a toast when checked.
			switch(buttonView.getId()){
			case R.id.bian_bianxi:if(isChecked)bianmi.setChecked(false);break;
			case R.id.bian_bianmi:if(isChecked)bianxi.setChecked(false);break;
			case R.id.bian_bianhei:
				if(isChecked)Toast.makeText(getActivity(), "请注意便常规检查", Toast.LENGTH_SHORT).show();
				break;
			case R.id.bian_bianxie:
				if(isChecked)Toast.makeText(getActivity(), "请注意便常规检查", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	}
	
	private class MyListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.bian_lashi){
				// Each tap adds one with no upper bound. The selected state and the label appear
				// on the first tap; later taps only update the text.
				bianNum++;
				mLaShiNum.setText("+"+bianNum);
				if(bianNum==1){
					mLaShi.setSelected(true);
					mLaShiNum.setVisibility(View.VISIBLE);
				}
			}else if(id == R.id.test_la_reset){
				// Reset clears only the counter; the checkboxes keep their state.
				bianNum = 0;
				mLaShi.setSelected(false);
				mLaShiNum.setVisibility(View.INVISIBLE);
			}
		}
		
	}


}
