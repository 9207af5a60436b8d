/*
 * Shows the same rows as DatumDownAdapter, but hides the item_btn arrow on row 0 and shows it on
 * every other row.
 */
package com.solnofen.personal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.solnofen.R;
import com.solnofen.entity.MyData;

import java.util.List;

/**
 * 个人资料上半部分（账号、昵称）：名称和值，同 DatumDownAdapter。账号（第 0 行）不能修改，不显示箭头。
 */
public class DatumUpAdapter extends DatumDownAdapter {

	public DatumUpAdapter(Context context, List<MyData> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		// Visibility is set both ways on every bind, because a recycled view that last showed row
		// 0 would otherwise keep its arrow hidden.
		convertView.findViewById(R.id.item_btn).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
