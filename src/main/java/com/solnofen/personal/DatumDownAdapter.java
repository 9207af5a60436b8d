/*
 * Binds a list of profile rows, each showing a MyData name and value in the item_personal_datum
 * layout. The adapter keeps a reference to the list it is given, and refresh swaps that reference
 * and notifies the list view so it rebinds. DatumUpAdapter builds on getView here and adds arrow
 * visibility.
 */
package com.solnofen.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnofen.R;
import com.solnofen.entity.MyData;

import java.util.List;

/**
 * 个人资料下半部分（地区、生日、个性签名）：名称和值，每行都可点击修改。
 */
public class DatumDownAdapter extends BaseAdapter {

	private List<MyData> list;
	private LayoutInflater inflater;

	public DatumDownAdapter(Context context, List<MyData> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the held reference without copying it, so later edits to the passed list appear
	 * after the next notify.
	 */
	public void refresh(List<MyData> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MyData getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an id changes when rows move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and both texts are overwritten on every bind so no
		// earlier value stays.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_personal_datum, parent, false);
		}
		MyData data = list.get(position);
		((TextView) convertView.findViewById(R.id.item_mydata_key)).setText(data.name);
		((TextView) convertView.findViewById(R.id.item_mydata_value)).setText(data.value);
		return convertView;
	}
}
