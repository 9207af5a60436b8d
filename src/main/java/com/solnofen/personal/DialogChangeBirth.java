/*
 * Shows a bottom-anchored, full-width dialog with three scrolling pickers for year, month and day,
 * and reports the chosen birthday as a year-month-day string through the onOkClick callback.
 * onCreate must run before any click, because it builds the non-lenient formatter, sizes the
 * window and fills the pickers. When a picker stops scrolling, it overwrites the matching year,
 * month or day field with its suffixed label. The OK handler then strips the suffixes, parses the
 * date and rejects any date after now.
 */
package com.solnofen.personal;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.solnofen.R;
import com.solnofen.util.Util;
import com.solnofen.view.ScrollerNumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DialogChangeBirth extends Dialog {

	private Context context;
	
	/**
	 * These hold the picker labels with their 年/月/日 suffixes until OK strips them; they start at
	 * today's month and day, eighteen years back.
	 */
	private String year;
	private String month;
	private String day;
	
	private onOkClick okClick;
	
	private SimpleDateFormat fmt;
	
	public DialogChangeBirth(Context context,onOkClick okClick) {
		super(context, R.style.dialog);
		this.context = context;
		this.okClick = okClick;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_change_birthday);
		fmt = new SimpleDateFormat("yyyy-MM-dd");
		// Strict parsing makes an impossible combination such as month 2, day 31 throw
		// ParseException instead of rolling over into the next month.
		fmt.setLenient(false);
		initDialog();
		initView();
	}

	private void initView(){
		ScrollerNumberPicker mYear = (ScrollerNumberPicker) findViewById(R.id.birthday_year);
		ScrollerNumberPicker mMonth = (ScrollerNumberPicker) findViewById(R.id.birthday_month);
		ScrollerNumberPicker mDay = (ScrollerNumberPicker) findViewById(R.id.birthday_day);
		
		findViewById(R.id.birthday_ok).setOnClickListener(new MyListener());
		findViewById(R.id.birthday_cancle).setOnClickListener(new MyListener());
		
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		// The initial labels must match the default picker positions set below: year index 18 is
		// the current year minus 18, because the year list counts down from the current year.
		this.year = String.valueOf(year - 18)+"年";
		// Calendar.MONTH is zero-based, so the label adds one, while the raw value is already the
		// index into the 1..12 list.
		this.month = String.valueOf(month + 1)+"月";
		this.day = day+"日";
		
		ArrayList<String> listYear = new ArrayList<String>();
		// Fifty years, newest first, so index 0 is the current year and index 49 is 49 years back.
		for(int i = 0; i < 50; i++){
			listYear.add((year - i)+"年");
		}
		ArrayList<String> listMonth = new ArrayList<String>();
		for(int i = 1; i <= 12; i++){
			listMonth.add(i+"月");
		}
		ArrayList<String> listDay = new ArrayList<String>();
		// Every month offers 31 days; a day that does not exist in the chosen month is caught only
		// when OK parses the date.
		for(int i = 1; i <= 31; i++){
			listDay.add(i+"日");
		}
		
		mYear.setData(listYear);
		mMonth.setData(listMonth);
		mDay.setData(listDay);
		
		mYear.setDefault(18);
		mMonth.setDefault(month);
		// Day labels start at 1, so today's day d sits at index d-1.
		mDay.setDefault(day - 1);
		
		MyOnSelectListener selectListener = new MyOnSelectListener();
		mYear.setOnSelectListener(selectListener);
		mMonth.setOnSelectListener(selectListener);
		mDay.setOnSelectListener(selectListener);
	}
	
	private class MyListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.birthday_cancle:
				DialogChangeBirth.this.dismiss();
				break;
			case R.id.birthday_ok:
				// Stripping turns labels like 3月 into 3, giving an unpadded string such as
				// year-3-7 for the callback; the fields keep the stripped values until a picker
				// writes a suffixed label back.
				year = year.replace("年", "");
				month = month.replace("月", "");
				day = day.replace("日", "");
				String bitrh = year+"-"+month+"-"+day;
				try {
					// A date later than now keeps the dialog open with a notice; otherwise the
					// dialog closes before the callback receives the string.
					if(fmt.parse(bitrh).after(new Date())){
						Toast.makeText(context, "生日没办法在未来哦", Toast.LENGTH_SHORT).show();
					}else{
						DialogChangeBirth.this.dismiss();
						okClick.onClick(bitrh);
					}
				} catch (ParseException e) {
					// An unparseable date only logs the exception, and the dialog stays open with
					// no message.
					Util.printStackTrace(e);
				}
				
				
				break;
				
			default:
				break;
			}
		}
	}
	
	private class MyOnSelectListener implements ScrollerNumberPicker.OnSelectListener{
		@Override
		public void endSelect(ScrollerNumberPicker picker, int id, String text) {
			// The switch is on the picker's view id, so one listener instance serves all three
			// pickers.
			switch (picker.getId()) {
			case R.id.birthday_year:
				year = text;
				break;
			case R.id.birthday_month:
				month = text;
				break;
			case R.id.birthday_day:
				day = text;
				break;
			default:
				break;
			}
		}
		@Override
		public void selecting(ScrollerNumberPicker picker, int id, String text) {}
		
	}
	
	
	/**
	 * 初始化弹出框
	 */
	private void initDialog(){
		WindowManager.LayoutParams lp = getWindow().getAttributes();  
		DisplayMetrics dm = new DisplayMetrics();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Anchors the dialog to the bottom edge and spans the screen width, with the height fitted
        // to the content.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setAttributes(lp);  
	}
	
	public interface onOkClick{
		public void onClick(String text);
	}
}
