/*
 * One column of a drop-down filter over HospitalSelect items. It keeps a single highlighted
 * position, and both refresh and setSelectPosition call notifyDataSetChanged so the column
 * redraws. The list is held by reference and may be null, which shows an empty column.
 */
package com.solnofen.found;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnofen.R;

import java.util.List;

/**
 * 下拉筛选的一列：显示 HospitalSelect 的名字，选中的一行用构造时给的颜色做背景。
 * 行 id 为该项的 data.id，调用方把它当筛选 id 用。
 */
public class TextSelectAdapter extends BaseAdapter {

	private List<HospitalSelect> list;
	private LayoutInflater inflater;
	/**
	 * Starts at 0, so the first row is highlighted until the caller changes it. refresh does not
	 * reset it.
	 */
	private int selectPosition = 0;
	/** 选中行的背景色（ARGB 颜色值） */
	private int colorSelected;

	public TextSelectAdapter(Context context, List<HospitalSelect> list, int colorSelected) {
		this.list = list;
		this.colorSelected = colorSelected;
		inflater = LayoutInflater.from(context);
	}

	/** null 表示没有数据 */
	public void refresh(List<HospitalSelect> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public HospitalSelect getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// With a null list getCount is 0, so the list normally asks for no ids and the position
		// fallback is not reached.
		return list == null ? position : list.get(position).data.id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView mText;
		if (convertView == null) {
			mText = (TextView) inflater.inflate(R.layout.hospital_item_textview, parent, false);
		} else {
			mText = (TextView) convertView;
		}
		mText.setText(list.get(position).data.name);
		if (position == selectPosition) {
			mText.setBackgroundColor(colorSelected);
		} else {
			// Set explicitly because a recycled view may still carry the selected colour from
			// another row.
			mText.setBackgroundColor(Color.TRANSPARENT);
		}
		return mText;
	}
}
