/*
 * Fixed list of two rows whose titles and icons come from parallel static arrays. A row's position
 * is its index into both arrays, and also its item id.
 */
package com.solnofen.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnofen.R;

/**
 * 私信列表：固定两行，0 为等级卫士，1 为小伊秘书（与 SiXiDetailActivity 的 index 对应）。
 */
public class SiXinAdapter extends BaseAdapter {

	/**
	 * Both arrays must keep the same length and order. getCount uses TITLES alone, so a title
	 * without a matching icon would throw in getView.
	 */
	private static final String[] TITLES = { "等级卫士", "小伊秘书" };
	private static final int[] ICONS = { R.drawable.sixin_weishi, R.drawable.sixin_mishu };

	private LayoutInflater inflater;

	public SiXinAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public String getItem(int position) {
		return TITLES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated, and a recycled row gets both its icon and its title set
		// again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_sixin, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.sixin_icon)).setImageResource(ICONS[position]);
		((TextView) convertView.findViewById(R.id.sixin_title)).setText(TITLES[position]);
		return convertView;
	}
}
