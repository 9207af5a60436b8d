/*
 * Adapts a list of SearchFangZi results for a ListView. Each row shows a one-based position, the
 * title and the description, plus a radio button for every object in that result's items JSON
 * array. Tapping a radio button opens FangDetailsActivity for that result and that item. The
 * adapter keeps the caller's list by reference, so the owner changes it in place and then calls
 * notifyDataSetChanged.
 */
package com.solnofen.search;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solnofen.R;
import com.solnofen.entity.SearchFangZi;
import com.solnofen.prescript.FangDetailsActivity;

import java.util.List;

public class FangZiAdapter extends BaseAdapter{

	private LayoutInflater inflater;

	private List<SearchFangZi> list;
	
	private Context context;
	
	public FangZiAdapter(Context context, List<SearchFangZi> list) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is stored as a string and parsed here, so a non-numeric id throws
		// NumberFormatException.
		return Long.parseLong(list.get(position).id);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_search_fangzi, parent, false);
			holder = new ViewHolder();
			holder.mIndex = (TextView) convertView.findViewById(R.id.search_fangzi_index);
			holder.mGroup = (RadioGroup) convertView.findViewById(R.id.search_fangzi_group);
			holder.mTitle = (TextView) convertView.findViewById(R.id.search_fangzi_title);
			holder.mContent = (TextView) convertView.findViewById(R.id.search_fangzi_content);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SearchFangZi fangZi = list.get(position);
		holder.mIndex.setText(String.valueOf(position + 1));
		holder.mTitle.setText(fangZi.title);
		holder.mContent.setText(fangZi.description);
		// A recycled row still holds the buttons from its last position, so they are cleared
		// before this row's buttons are built.
		holder.mGroup.removeAllViews();
		// items is a JSON array string. If it is null or an empty array, the group stays empty and
		// only the text fields are shown.
		JSONArray jsonArray = JSON.parseArray(fangZi.items);
		if (jsonArray != null && !jsonArray.isEmpty()) {
			for (int i = 0; i < jsonArray.size(); i++) {
				final JSONObject jsonObject = jsonArray.getJSONObject(i);
				RadioButton radioButton =  (RadioButton) inflater.inflate(R.layout.search_fangzi_radio, null);
				radioButton.setText(jsonObject.getString("name"));
				// A focusable child in a ListView row would take focus, and the row would then
				// stop receiving item clicks.
				radioButton.setFocusable(false);
				// The item object is stored on the button, so the click handler reads it from the
				// clicked view.
				radioButton.setTag(jsonObject);
				View v = new View(context);
				// A spacer 10 pixels wide and as tall as the group follows every button, including
				// the last one.
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(10,ViewGroup.LayoutParams.MATCH_PARENT);
				holder.mGroup.addView(radioButton);
				holder.mGroup.addView(v, lp);
				// Only the first button starts out checked; any tap opens the details screen
				// anyway.
				if (i == 0) {
					radioButton.setChecked(true);
				}
				radioButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						JSONObject jsonObject = (JSONObject) view.getTag();
				    	Intent intent = new Intent(context, FangDetailsActivity.class);
				    	// Here the id is parsed as an int, not a long as in getItemId, so it must
				    	// fit in an int. getIntValue gives 0 when a key is missing.
				    	intent.putExtra("id", Integer.parseInt(fangZi.id));
				    	intent.putExtra("categoryItemId", jsonObject.getIntValue("id"));
				    	intent.putExtra("rootCategory", jsonObject.getIntValue("rootCategory"));
				    	intent.putExtra("title", jsonObject.getString("name"));
				    	context.startActivity(intent);
					}
				});
			}
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView mIndex;
		RadioGroup mGroup;
		TextView mTitle;
		TextView mContent;
	}
}
