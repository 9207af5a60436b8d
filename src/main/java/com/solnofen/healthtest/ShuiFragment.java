/*
 * Collects a getting-up hour and a sleeping hour from a MySeekBar plus three check-box answers.
 * After the first layout the bar is sized to the fragment's height and earlier answers from
 * HealthTestActivity.listShui are restored. Slider releases update getupTime and sleepTime,
 * getGrade scores them, and getData packs everything into HealthTest items with ids 34 to 38.
 */
package com.solnofen.healthtest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;

import com.solnofen.R;
import com.solnofen.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 测试睡眠Fragment
 */
public class ShuiFragment extends BaseFragment {

	//起床、睡觉时间，用于计算分数
	private int getupTime = 0,sleepTime = 0;
	private CheckBox 	shimian,	duomeng,	buchen;
	private MySeekBar mBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_test_shui, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView(){
		View view = getView();
		mBar = (MySeekBar) view.findViewById(R.id.shui_seekbar);

		shimian = (CheckBox) view.findViewById(R.id.shui_shimian);
		duomeng = (CheckBox) view.findViewById(R.id.shui_duomeng);
		buchen = (CheckBox) view.findViewById(R.id.shui_buchen);

		ViewTreeObserver vto = view.getViewTreeObserver();
		// Runs after layout, when the view has its real height, so setHeight sizes the bar before
		// setData's setTime places the thumbs by label pitch.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mBar.setHeight(view.getHeight());       //用界面的高度作为seekbar的高度
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);      //只回调一次
				HealthTestActivity activity = (HealthTestActivity) getActivity();
				if (activity.listShui != null) {
					setData(activity.listShui);
				}
			}
		});

		//拿到SeekBar返回的值
		mBar.setOnSeekSlideListener(new MySeekBar.onSeekSlideListener() {

			@Override
			public void endSlide(String topProgress, String bottomProgress) {
				// "0", sent for a thumb at an end, falls outside both accepted ranges, so the
				// previous hour is kept.
				int top = Integer.valueOf(topProgress), bottom = Integer.valueOf(bottomProgress);
				if((top >= 1 && top <= 12) || (top >= 20 && top <= 24)){
					getupTime = top;     //只接受1-12和20-24
				}
				if((bottom >= 1 && bottom <= 12) || (bottom >= 20 && bottom <= 24)){
					sleepTime = bottom;
				}
			}
		});

	}

	//恢复已保存的数据
	private void setData(List<HealthTest> listShui) {
		for (HealthTest shui: listShui) {
			if(shui.id == 34){
				try {
					getupTime = Integer.parseInt(shui.getCount());	//必须用try/catch语句进行包括，否则会出现numberFormatException
				} catch (Exception e) {
					Util.printStackTrace(e);
				}
			}
			if(shui.id == 35){
				try {
					sleepTime = Integer.parseInt(shui.getCount());
				} catch (Exception e) {
					Util.printStackTrace(e);
				}
			}
			if(shui.id == 36){
				shimian.setChecked(Boolean.parseBoolean(shui.getCheck()));
			}
			if(shui.id == 37){
				duomeng.setChecked(Boolean.parseBoolean(shui.getCheck()));
			}
			if(shui.id == 38){
				buchen.setChecked(Boolean.parseBoolean(shui.getCheck()));
			}
		}
		// An hour of 0, the unset value, matches no label, so that thumb stays where it is.
		mBar.setTime(String.valueOf(getupTime), String.valueOf(sleepTime));
	}

	@Override
	int getGrade() {
		// Up to 50 points for the getting-up hour, 50 for the sleeping hour and 10 for sleep
		// length. Example: up at 7 and asleep at 22 gives 50 + 30, and 24 - 22 + 7 = 9 hours adds
		// 10, for 90.
		int grade = 0;
		if(getupTime >= 5 && getupTime < 6){
			grade += 30;
		}else if(getupTime >= 6 && getupTime< 8){
			grade += 50;
		}else if(getupTime >= 8 && getupTime < 9){
			grade += 30;
		}else if(getupTime >= 9 && getupTime < 10){
			grade += 20;
		}else if(getupTime >= 10 && getupTime < 11){
			grade += 5;
		}
		if(sleepTime >= 20 && sleepTime < 21){
			grade += 30;
		}else if(sleepTime >= 21 && sleepTime < 22){
			grade += 50;
		}else if(sleepTime >= 22 && sleepTime < 23){
			grade += 30;
		}else if(sleepTime >= 23 && sleepTime <= 24){
			grade += 20;
		}else if(sleepTime == 1){
			grade += 5;
		}
		// A sleeping hour of 12 or less counts as after midnight, so length is a plain difference:
		// asleep at 1 and up at 8 gives 7 hours and 5 points.
		if(sleepTime <= 12){
			if(getupTime - sleepTime >= 8){
				grade += 10;
			}else if(getupTime - sleepTime == 7){
				grade += 5;
			}
		}else{
			if(24 - sleepTime + getupTime >= 8){
				grade += 10;
			}else if(24 - sleepTime + getupTime == 7){
				grade += 5;
			}
		}
		return grade;       //最后的分数从这里return
	}

	@Override
	List<HealthTest> getData(boolean isUpdate) {
		List<HealthTest> list;      //这一项的数据源
		// When the fragment is not added its widgets are not read: an update returns null,
		// otherwise default rows with hours 0 and unchecked boxes are returned.
		if (isAdded()) {
			list = new ArrayList<HealthTest>();
			list.add(new HealthTest(34, false, getupTime));	//将起床、睡觉时间保存到对象的字段中
			list.add(new HealthTest(35, false, sleepTime));
			list.add(new HealthTest(36, shimian.isChecked(), -1));  //失眠、多梦、睡不深
			list.add(new HealthTest(37, duomeng.isChecked(), -1));
			list.add(new HealthTest(38, buchen.isChecked(), -1));
		} else {
			if (isUpdate) {
				list = null;
			}else{              //使用默认数值
				list = new ArrayList<HealthTest>();
				list.add(new HealthTest(34, false, 0));
				list.add(new HealthTest(35, false, 0));
				list.add(new HealthTest(36, false, -1));
				list.add(new HealthTest(37, false, -1));
				list.add(new HealthTest(38, false, -1));
			}
		}
		return list;
	}
}
