/*
 * Binds a list of Dong entries to rows inflated from item_test_dong, reusing views through a
 * ViewHolder kept in each view's tag. A count of zero or less shows iconId and hides the number; a
 * positive count shows icon_pId and "+count". The adapter keeps the caller's list itself, so
 * changes to it only appear after notifyDataSetChanged.
 */
package com.solnofen.healthtest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnofen.R;

import java.util.List;

public class DongAdapter extends BaseAdapter {

	private List<Dong> dongs;

	private LayoutInflater inflater;

	public DongAdapter(Context context, List<Dong> dongs) {
		this.dongs = dongs;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dongs.size();
	}

	@Override
	public Object getItem(int position) {
		return dongs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_test_dong, null);
			// The holder is built once for each new view and stored in its tag, so recycled views
			// skip the findViewById lookups.
			holder = new ViewHolder();
			holder.mIcon = (ImageView) convertView
					.findViewById(R.id.item_dong_icon);
			holder.mName = (TextView) convertView
					.findViewById(R.id.item_dong_name);
			holder.mNumber = (TextView) convertView
					.findViewById(R.id.item_dong_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Dong dong = dongs.get(position);
		holder.mName.setText(dong.name);
		if (dong.number <= 0) {
			holder.mIcon.setImageResource(dong.iconId);
			holder.mNumber.setText("+10");
			// INVISIBLE keeps the number's space in the layout, so the "+10" placeholder is never
			// seen.
			holder.mNumber.setVisibility(View.INVISIBLE);
		} else {
			holder.mIcon.setImageResource(dong.icon_pId);
			holder.mNumber.setText("+" + dong.number);
			holder.mNumber.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Caches the three child views of one row.
	 */
	private class ViewHolder {
		ImageView mIcon;
		TextView mName;
		TextView mNumber;
	}
}
