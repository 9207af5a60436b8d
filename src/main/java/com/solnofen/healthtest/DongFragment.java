/*
 * Shows a grid of twelve Dong entries whose counts go up by one per tap and go back to zero with a
 * reset button, then exports the counts and a weighted score. initView builds the entries from
 * three parallel arrays, attaches the inner adapter, and restores counts from the host activity's
 * listDong through setData. getData maps position i to HealthTest id i+22, and setData maps ids
 * back by subtracting 22. getGrade multiplies each count by a fixed weight for its position.
 */
package com.solnofen.healthtest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnofen.R;
import com.solnofen.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DongFragment extends BaseFragment {

	/**
	 * Parallel to images_p, names and the weights in getGrade; all four are indexed by grid
	 * position and must keep the same order and length.
	 */
	private int[] images = { R.drawable.dong_buxing, R.drawable.dong_paobu,
			R.drawable.dong_qixing, R.drawable.dong_yujia,
			R.drawable.dong_wudao, R.drawable.dong_jianmeicao,
			R.drawable.dong_yangwoqizuo, R.drawable.dong_hulaquan,
			R.drawable.dong_qiuleiyundong, R.drawable.dong_youyong,
			R.drawable.dong_jianshenfang, R.drawable.dong_qita };

	private int[] images_p = { R.drawable.dong_buxing_p,
			R.drawable.dong_paobu_p, R.drawable.dong_qixing_p,
			R.drawable.dong_yujia_p, R.drawable.dong_wudao_p,
			R.drawable.dong_jianmeicao_p, R.drawable.dong_yangwoqizuo_p,
			R.drawable.dong_hulaquan_p, R.drawable.dong_qiuleiyundong_p,
			R.drawable.dong_youyong_p, R.drawable.dong_jianshenfang_p,
			R.drawable.dong_qita_p };

	private String[] names = { "步行", "跑步", "骑行", "瑜伽", "舞蹈", "健美操", "仰卧起坐",
			"呼啦圈", "球类运动", "游泳", "健身房", "其他" };

	private List<Dong> dongs;
	private DongAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_test_dong, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		View view = getView();

		// Rebuilt on every initView, so all counts start at 0 before any restore.
		dongs = new ArrayList<Dong>();
		for (int i = 0; i < names.length; i++) {
			Dong dong = new Dong();
			dong.iconId = images[i];
			dong.icon_pId = images_p[i];
			dong.name = names[i];
			dong.number = 0;
			dongs.add(dong);
		}

		GridView mDongGrid = (GridView) view.findViewById(R.id.dong_gridview);

		adapter = new DongAdapter();
		mDongGrid.setAdapter(adapter);
		mDongGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Dong dong = dongs.get(position);
				// Each tap adds one with no upper limit; once the count is above 0 the adapter
				// switches to the alternate icon.
				dong.number++;
				adapter.notifyDataSetChanged();
			}
		});
		view.findViewById(R.id.test_dong_reset).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						for (Dong dong : dongs) {
							dong.number = 0;
						}
						adapter.notifyDataSetChanged();
					}
				});
		HealthTestActivity hta = (HealthTestActivity) getActivity();
		if (hta.listDong != null) {
			setData(hta.listDong);
		}
	}

	private void setData(List<HealthTest> list) {
		for (HealthTest ht : list) {
			// Each record id must lie between 22 and 33 to index one of the twelve entries.
			Dong dong = dongs.get(ht.id - 22);
			try {
				// A count that does not parse leaves that entry at 0.
				dong.number = Integer.parseInt(ht.getCount());
			} catch (Exception e) {
				Util.printStackTrace(e);
			}
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	List<HealthTest> getData(boolean editState) {

		List<HealthTest> list = null;
		// If attached, the live counts are exported; if not attached and not in edit mode, twelve
		// zero records are exported; if not attached and in edit mode, the result is null.
		if (isAdded()) {
			list = new ArrayList<HealthTest>();
			for (int i = 0; i < dongs.size(); i++) {
				list.add(new HealthTest(i + 22, false, dongs.get(i).number));
			}
		} else if (!editState) {
			list = new ArrayList<HealthTest>();
			for (int i = 0; i < names.length; i++) {
				list.add(new HealthTest(i + 22, false, 0));
			}
		}
		return list;
	}

	@Override
	int getGrade() {
		int result = 0;
		// Weights by grid position. Example: two taps on position 0 and one on position 9 give
		// 2×17 + 1×25 = 59.
		int[] grades = { 17, 20, 18, 20, 20, 20, 15, 15, 20, 25, 25, 10 };
		for (int i = 0; i < grades.length; i++) {
			result += dongs.get(i).number * grades[i];
		}
		return result;
	}

	private class DongAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public DongAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			// Returns 0 while dongs is unset, so the grid shows no cells.
			return dongs == null ? 0 : dongs.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Dong entry.
			return position;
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
			// Same display rule as the top-level DongAdapter: a count of zero or less shows the
			// normal icon and hides the number.
			if (dong.number <= 0) {
				holder.mIcon.setImageResource(dong.iconId);
				holder.mNumber.setText("+10");
				holder.mNumber.setVisibility(View.INVISIBLE);
			} else {
				holder.mIcon.setImageResource(dong.icon_pId);
				holder.mNumber.setText("+" + dong.number);
				holder.mNumber.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView mIcon;
			TextView mName;
			TextView mNumber;
		}
	}
}
