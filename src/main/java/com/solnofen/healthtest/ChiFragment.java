/*
 * Collects seven checkbox answers and three time values (from a MyEatBar), scores them, and saves
 * or restores them as HealthTest records. initView sets up the list adapter and the bar listener,
 * then restores saved records from the host HealthTestActivity's listChi through setData. The
 * adapter's checkbox listeners write into checksResult, and getData and getGrade both read from
 * it. The time fields and the per-time grade fields are rewritten by both the bar listener and
 * setData. getData writes the times under ids 49–51 and the checks under ids 1–7, and setData
 * reads the same id ranges back.
 */
package com.solnofen.healthtest;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.solnofen.R;
import com.solnofen.util.Util;
import com.solnofen.view.FullListView;

import java.util.ArrayList;
import java.util.List;

public class ChiFragment extends BaseFragment {

	/**
	 * A time of 0 means unset or out of range, and it is saved as 0 under its id.
	 */
	private int zaoTime = 0;
	private int wuTime = 0;
	private int wanTime = 0;
	/**
	 * One flag per adapter row, indexed by row position; in getGrade rows 0–2 add 5 each and rows
	 * 3–6 subtract 5 each.
	 */
	private boolean[] checksResult = new boolean[] { false, false, false,
			false, false, false, false };

	private MyEatBar mEatBar;

	/**
	 * Grade parts derived from the three times; getGrade adds them together.
	 */
	private int zaoGrade = 0;
	private int wuGrade = 0;
	private int wanGrade = 0;

	private MyAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_test_chi, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs after onCreateView, so getView() already returns the inflated
		// layout inside initView.
		initView();
	}

	private void initView() {
		View view = getView();
		FullListView mListView = (FullListView) view
				.findViewById(R.id.test_chi_list);
		mEatBar = (MyEatBar) view.findViewById(R.id.test_chi_eatbar);

		adapter = new MyAdapter();

		mListView.setAdapter(adapter);

		mEatBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops parent views from taking over the gesture while the bar is dragged;
				// returning false still lets the bar handle the event itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		mEatBar.setOnEatListener(new MyEatBar.OnEatListener() {
			@Override
			public void OnEat(int zao, int zhong, int wan) {

				// Values at or below 5 or at or above 22 count as unset. Example: zao 8 gives 30,
				// 9 gives 20, 11 gives 10 and 12 gives 0.
				if (zao <= 5 || zao >= 22) {
					zaoGrade = 0;
					zaoTime = 0;
				} else {
					zaoTime = zao;
					zaoGrade = 0;
					if (zaoTime < 9) {
						zaoGrade = 30;
					} else if (zaoTime < 10) {
						zaoGrade = 20;
					} else if (zaoTime <= 11) {
						zaoGrade = 10;
					}
				}

				if (zhong <= 5 || zhong >= 22) {
					wuTime = 0;
					wuGrade = 0;
				} else {
					wuTime = zhong;
					wuGrade = 0;
					// Example: zhong 12 gives 30, 13 gives 20, 14 gives 5, and 11 or 15 gives 0.
					if (wuTime > 11 && wuTime < 13) {
						wuGrade = 30;
					} else if (wuTime >= 13 && wuTime < 14) {
						wuGrade = 20;
					} else if (wuTime >= 14 && wuTime < 15) {
						wuGrade = 5;
					}
				}

				// An out-of-range value here scores 18 instead of 0, and getGrade cancels it when
				// it is the whole total. Example: 18 gives 30, 19 gives 25, 20 or 21 gives 5.
				if (wan <= 5 || wan >= 22) {
					wanTime = 0;
					wanGrade = 18;
				} else {
					wanTime = wan;
					wanGrade = 0;
					if (wanTime > 17 && wanTime < 19) {
						wanGrade = 30;
					} else if (wanTime >= 19 && wanTime < 20) {
						wanGrade = 25;
					} else if (wanTime >= 20 && wanTime <= 21) {
						wanGrade = 5;
					}
				}

			}
		});

		// listChi is null when there is nothing to restore, and then the defaults stay in place.
		HealthTestActivity hta = (HealthTestActivity) getActivity();
		if (hta.listChi != null) {
			setData(hta.listChi);
		}
	}

	private void setData(List<HealthTest> list) {
		// A time stays 0 when its record is missing or its count does not parse.
		int[] times = new int[] { 0, 0, 0 };
		for (HealthTest ht : list) {
			// Records with ids outside 1–7 and 49–51 are ignored.
			if (ht.id >= 1 && ht.id <= 7) {
				checksResult[ht.id - 1] = Boolean.parseBoolean(ht.getCheck());
			} else if (ht.id >= 49 && ht.id <= 51) {
				try {
					times[ht.id - 49] = Integer.parseInt(ht.getCount());
				} catch (Exception e) {
					Util.printStackTrace(e);
				}
			}
		}

		// Redraws the rows so the checkboxes show the restored flags.
		adapter.notifyDataSetChanged();

		zaoTime = times[0];
		wuTime = times[1];
		wanTime = times[2];
		mEatBar.initTime(zaoTime, wuTime, wanTime);

		// Uses the same bands as the bar listener, but only sets a grade when a band matches;
		// otherwise the field keeps its previous value.
		if (zaoTime > 5) {
			if (zaoTime < 9) {
				zaoGrade = 30;
			} else if (zaoTime < 10) {
				zaoGrade = 20;
			} else if (zaoTime <= 11) {
				zaoGrade = 10;
			}
		}

		if (wuTime > 11 && wuTime < 13) {
			wuGrade = 30;
		} else if (wuTime >= 13 && wuTime < 14) {
			wuGrade = 20;
		} else if (wuTime >= 14 && wuTime < 15) {
			wuGrade = 5;
		}

		if (wanTime > 17 && wanTime < 19) {
			wanGrade = 30;
		} else if (wanTime >= 19 && wanTime < 20) {
			wanGrade = 25;
		} else if (wanTime >= 20 && wanTime <= 21) {
			// An unset wanTime of 0 falls here and scores 18, the same as in the listener.
			wanGrade = 5;
		} else if (wanTime < 5 || wanTime > 22) {
			wanGrade = 18;
		}
	}

	@Override
	List<HealthTest> getData(boolean editState) {

		List<HealthTest> list = null;
		// If the fragment is not attached and in edit mode, the method returns null; otherwise it
		// returns the current field values.
		if (isAdded() || (!editState)) {
			list = new ArrayList<HealthTest>();
			list.add(new HealthTest(49, false, zaoTime));
			list.add(new HealthTest(50, false, wuTime));
			list.add(new HealthTest(51, false, wanTime));
			for (int i = 0; i < checksResult.length; i++) {
				list.add(new HealthTest(i + 1, checksResult[i], -1));
			}
		}
		return list;
	}

	@Override
	int getGrade() {
		// Example: with no valid times, zao and wu give 0 and wan gives 18, so the total of 18
		// becomes 0.
		int result = zaoGrade + wuGrade + wanGrade;
		if (result == 18 && wanGrade == 18)
			result = 0;
		// Example: with rows 0 and 4 checked, 30+30+30 goes +5 and then −5, giving 90.
		for (int i = 0; i < checksResult.length; i++) {
			if (checksResult[i]) {
				if (i < 3) {
					result += 5;
				} else {
					result -= 5;
				}
			}
		}
		return result;
	}

	/**
	 * Seven fixed rows, each a CheckBox tied to checksResult at the same position.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater
				.from(getActivity());;

		private int[] bgs = { R.drawable.chi_shuiguo_bg,
				R.drawable.chi_shucai_bg, R.drawable.chi_danbai_bg,
				R.drawable.chi_youzha_bg, R.drawable.chi_shaokao_bg,
				R.drawable.chi_penghua_bg, R.drawable.chi_xiaoye_bg };

		private String[] texts = { "水果", "蔬菜", "蛋白", "油炸", "烧烤", "膨化", "宵夜" };

		public MyAdapter() {
		}

		@Override
		public int getCount() {
			return bgs.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			CheckBox mCheckbox;
			if (convertView == null) {
				mCheckbox = (CheckBox) inflater.inflate(
						R.layout.item_test_chi, parent, false);
			} else {
				mCheckbox = (CheckBox) convertView;
			}
			mCheckbox.setText(texts[position]);

			Drawable waterLeft = getResources().getDrawable(bgs[position]);
			// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
			// minimum size.
			waterLeft.setBounds(0, 0, waterLeft.getMinimumWidth(),
					waterLeft.getMinimumHeight());
			mCheckbox.setCompoundDrawables(waterLeft, null, null, null);

			// The listener is replaced before setChecked, so on a recycled box the old listener
			// cannot overwrite the flag of its previous row.
			mCheckbox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							checksResult[position] = isChecked;
						}
					});
			mCheckbox.setChecked(checksResult[position]);

			return mCheckbox;
		}

	}
}
