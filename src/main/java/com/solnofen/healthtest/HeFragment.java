/*
 * Shows nine drinks in a list and fills a bottle picture with one coloured band per serving
 * tapped, tracking both a per-drink count and a running millilitre total. Saved counts from the
 * host activity are replayed only once the bottle image has been laid out, because band heights
 * are fractions of its measured height. Counts leave the fragment as HealthTest records with ids 8
 * to 16 and are also turned into a score by getGrade. The reset button clears counts, total and
 * bands together so they stay consistent.
 */
package com.solnofen.healthtest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnofen.R;
import com.solnofen.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 喝酒，喝水
 *
 */
public class HeFragment extends BaseFragment {

	/**
	 * Counts of each drink, in the same order as icons, names, waterColors and servingMl; list
	 * position n is stored under id n + 8.
	 */
	private LinearLayout mWaterLayout;
	private List<Dong> hes;
	private MyAdapter adapter;
	/**
	 * Measured pixel height of the bottle image; stays 0 until the first layout pass, and any band
	 * added before then gets height 0.
	 */
	private int pingziH;
	private int[] icons = new int[] { R.drawable.ping1_bg, R.drawable.ping2_bg,
			R.drawable.ping3_bg, R.drawable.ping4_bg, R.drawable.ping5_bg,
			R.drawable.ping6_bg, R.drawable.ping7_bg, R.drawable.ping8_bg,
			R.drawable.ping9_bg };
	private String[] names = new String[] { "瓶装水", "杯装水", "牛奶", "豆浆", "果汁",
			"茶", "咖啡", "碳酸饮料", "酒" };
	private int[] waterColors = new int[] { R.color.ping1_color,
			R.color.ping2_color, R.color.ping3_color, R.color.ping4_color,
			                             R.color.ping5_color,
			R.color.ping6_color, R.color.ping7_color, R.color.ping8_color,
			R.color.ping9_color };

	/**
	 * Millilitres per serving, added to totalMl. Drawn pixel heights are worked out separately
	 * in addWater.
	 */
	private int[] servingMl = new int[] { 550, 250, 250, 200, 200, 200, 180,
			350, 50 };
	/**
	 * Cap checked before each tap; a single tap can still overshoot it, e.g. 2500 + 550 gives
	 * 3050.
	 */
	private int maxMl = 2600;
	/**
	 * Running total in millilitres, not pixels, compared against maxMl.
	 */
	private int totalMl = 0;

	public HeFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_test_he, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		View view = getView();
		mWaterLayout = (LinearLayout) view.findViewById(R.id.test_he_waters);
		ListView listView = (ListView) view.findViewById(R.id.test_he_benlist);
		hes = new ArrayList<Dong>();
		for (int i = 0; i < icons.length; i++) {
			Dong dong = new Dong(icons[i], names[i], 0);
			hes.add(dong);
		}
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		final ImageView mPingzi = (ImageView) view.findViewById(R.id.test_he_ping);
		ViewTreeObserver vto2 = mPingzi.getViewTreeObserver();
		// Runs once after layout: it unregisters itself first so later layouts do not replay the
		// saved data again.
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				mPingzi.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				pingziH = mPingzi.getHeight();
				HealthTestActivity activity = (HealthTestActivity) getActivity();
				// Counts are restored only here, after pingziH is known, so the replayed bands get
				// real heights.
				if (activity.listHe != null) {
					setData(activity.listHe);
				}
			}
		});

		view.findViewById(R.id.test_he_reset).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						totalMl = 0;
						for (Dong dong : hes) {
							dong.number = 0;
						}
						adapter.notifyDataSetChanged();
						mWaterLayout.removeAllViews();
					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only new taps are refused at the cap; setData does not check it.
				if (totalMl >= maxMl) {
					Toast.makeText(getActivity(), "您今天喝饱饱了哦", Toast.LENGTH_SHORT).show();
				} else {
					Dong dong = hes.get(position);
					dong.number += 1;
					adapter.notifyDataSetChanged();
					addWater(position);
				}
			}
		});
	}

	/**
	 * Each record's id must lie in 8..16, since id - 8 indexes hes and an out-of-range id throws
	 * outside the try. A record without a count makes getCount return an empty string, parseInt
	 * throws, and that record is skipped.
	 */
	private void setData(List<HealthTest> list) {
		for (int i = 0; i < list.size(); i++) {
			HealthTest test = list.get(i);
			Dong dong = hes.get(test.id - 8);
			try {
				dong.number = Integer.parseInt(test.getCount());// 设置每项的值
				Util.e("dong.number：" + dong.number);
				if (dong.number > 0) {
					for (int j = 0; j < dong.number; j++) {// 添加对应排数的水位
						addWater(i);
					}
				}
			} catch (Exception e) {
				Util.printStackTrace(e);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Height is scaled from the bottle, not from servingMl: with pingziH 340, item is 20, so
	 * bottled water gives 40 + 15 = 55 px (60 as the first band), tea 20, coffee 18, soda 35 and
	 * wine 5.
	 */
	private void addWater(int position) {
		int item = pingziH / 17;// 瓶子高度分17份,共2600毫升
		int height = 0;
		switch (position) {
		case 0:// 瓶装水
			height = item * 2 + (item * 3) / 4;
			break;
		case 1:// 杯装水
		case 2:// 牛奶
			height = item + (item / 4);
			break;
		case 3:// 豆浆
		case 4:// 果汁
		case 5:// 茶
			height = item;
			break;
		case 6:// 咖啡
			height = item - (item / 10);
			break;
		case 7:// 碳酸饮料
			height = item * 2 - (item / 4);
			break;
		case 8:// 酒
			height = item / 4;
			break;

		default:
			break;
		}
		// Only the first layer gets item/4 extra, because totalMl is still 0 then.
		if (totalMl == 0) {// 瓶子底部比较厚，加一点点算上
			height += item / 4;
		}
		View mWater = new View(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		mWater.setBackgroundResource(waterColors[position]);
		mWater.setLayoutParams(params);
		mWaterLayout.addView(mWater);
		totalMl = totalMl + servingMl[position];
	}

	@Override
	List<HealthTest> getData(boolean isUpdate) {
		List<HealthTest> list = null;
		if (isAdded()) {
			list = new ArrayList<HealthTest>();
			for (int i = 0; i < hes.size(); i++) {
				list.add(new HealthTest(i + 8, false, hes.get(i).number));
			}
		} else if (!isUpdate) {
			list = new ArrayList<HealthTest>();
			for (int i = 0; i < icons.length; i++) {
				list.add(new HealthTest(i + 8, false, 0));
			}
		}
		return list;
	}
	
	@Override
	int getGrade() {
		boolean isTest = false;
		// With nothing counted the score is 0 regardless of the rules below.
		for (Dong dong : hes) {
			if (dong.number > 0) {
				isTest = true;
				break;
			}
		}
		if (!isTest) {
			return 0;
		}
		// Water adds per serving; milk and soy earn more for the first two servings; tea, coffee,
		// soda and wine turn negative past a threshold. Example: two bottled waters give 50, three
		// teas 12 - 3 = 9, total 59.
		int grade = 0;
		grade += hes.get(0).number * 25;
		grade += hes.get(1).number * 12;
		
		int milk = hes.get(2).number;
		if (milk <= 2) {
			grade += milk * 12;
		} else {
			grade += 24;
			grade += (milk - 2) * 7;
		}
		
		int soy = hes.get(3).number;
		if (soy <= 2) {
			grade += soy * 12;
		} else {
			grade += 24;
			grade += (soy - 2) * 7;
		}
		
		grade += hes.get(4).number * 7;
		
		int tea = hes.get(5).number;
		if (tea <= 2) {
			grade += tea * 6;
		} else {
			grade += 12;
			grade += (tea - 2) * (-3);
		}
		
		int coffee = hes.get(6).number;
		if (coffee <= 2) {
			grade += coffee * 5;
		} else {
			grade += 10;
			grade += (coffee - 2) * (-5);
		}
		
		int sodas = hes.get(7).number;
		if (sodas <= 2) {
			grade += sodas * 2;
		} else {
			grade += 4;
			grade += (sodas - 2) * (-5);
		}
		
		int wine = hes.get(8).number;
		if (wine <= 3) {
			grade += wine;
		} else {
			grade += 3;
			grade += (wine - 3) * (-5);
		}
		
		return grade;
	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return hes == null ? 0 : hes.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; callers read the Dong from hes instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_test_he, null);
				holder = new ViewHolder();
				holder.mIcon = (TextView) convertView.findViewById(R.id.item_test_he_icon);
				holder.mName = (TextView) convertView.findViewById(R.id.item_test_he_name);
				holder.mNumber = (TextView) convertView.findViewById(R.id.item_test_he_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Dong dong = hes.get(position);
			holder.mName.setText(dong.name);
			holder.mIcon.setBackgroundResource(dong.iconId);
			// Zero counts hide the badge and deselect the icon so its background can show an
			// unselected state.
			if (dong.number <= 0) {
				holder.mIcon.setSelected(false);
				holder.mNumber.setText("+10");
				holder.mNumber.setVisibility(View.INVISIBLE);
			} else {
				holder.mIcon.setSelected(true);
				holder.mNumber.setText("+" + dong.number);
				holder.mNumber.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView mIcon;
			TextView mName;
			TextView mNumber;
		}
	}
}
