/*
 * Shows and edits notification settings: five per-category switches in a list, plus a master
 * switch, a do-not-disturb switch and sound and vibration switches. initList loads every switch
 * from the config SharedPreferences. Each accepted change is posted to the server through
 * setStatus with a numeric type and written back to the same preferences. The master switch leaves
 * the stored per-row values alone; it flips isEnabled, which the adapter reads on each bind to
 * lock the row checkboxes. The list is sized to its full content height so every row is laid out
 * at once.
 */
package com.solnofen.personal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.util.Http;
import com.solnofen.util.MyHttpResponseHandler;
import com.solnofen.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationActivity extends BaseActivity {
	private RelativeLayout bottom1;
	private RelativeLayout bottom2;
	private RelativeLayout darao_layout;
	private LinearLayout notification;
	private CheckBox notifi_check;
	private CheckBox b1_check;
	private CheckBox b2_check;
	private CheckBox darao_check;
	/**
	 * Read by getView on every bind and by each row's change listener. initList sets it from the
	 * stored "notifi" value, and after that only enableRows and disableRows change it.
	 */
	private boolean isEnabled = true; // 决定列表是否可用
	/**
	 * Per-row checked state, index-aligned with notifis; index i mirrors preference key list(i+1).
	 */
	private List<Boolean> checkeds;
	private List<String> notifis;
	private MyAdapter mAdapter;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		preferences = getSharedPreferences(Util.PreferencesName.config.name(), Context.MODE_PRIVATE);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		initList();
	}

	/**
	 *
	 * @param type
	 *            推送类型 1,小秘书推送
	 * @param value
	 *            true 接收推送 false 不接收推送
	 */

	private void setStatus(int type, boolean value) {
		// Sends type as a string and value as a Boolean; for example, unchecking the second row
		// posts preferenceType "2" with option false. Types 1 to 5 come from list rows and 6 to 9
		// from MyChangeListener. Callers write the new value to preferences right after this call
		// without checking the response.
		Map<String, Object> params = new HashMap<>();
		params.put("preferenceType", type + "");
		params.put("option", value);

		Http.post(this, "111", params, new MyHttpResponseHandler(this, "111", "设置失败") {
		});
	}

	private void initList() {
		checkeds = new ArrayList<Boolean>();
		// A row defaults to on when its key has never been written.
		boolean list1 = preferences.getBoolean("list1", true);
		checkeds.add(list1);

		boolean list2 = preferences.getBoolean("list2", true);
		checkeds.add(list2);

		boolean list3 = preferences.getBoolean("list3", true);
		checkeds.add(list3);

		boolean list4 = preferences.getBoolean("list4", true);
		checkeds.add(list4);

		boolean list5 = preferences.getBoolean("list5", true);
		checkeds.add(list5);

		// Order matters: row i is sent as type i+1 and saved under list(i+1), so reordering or
		// inserting titles shifts the server type and stored key for later rows.
		notifis = new ArrayList<String>();
		notifis.add("小秘书通知");
		notifis.add("消息回复通知");
		notifis.add("推介资讯通知");
		notifis.add("推介热帖通知");
		notifis.add("好友关注通知");
		ListView notifiList = (ListView) findViewById(R.id.notifi_list);
		mAdapter = new MyAdapter();
		notifiList.setAdapter(mAdapter);
		// Must run after setAdapter, because it measures rows through the adapter and returns
		// early when there is none. Rows built here are only measured and then discarded.
		setListViewHeightBasedOnChildren(notifiList);

		notification = (LinearLayout) findViewById(R.id.notification);
		darao_layout = (RelativeLayout) findViewById(R.id.darao_laout);
		bottom1 = (RelativeLayout) findViewById(R.id.bottom1);
		bottom2 = (RelativeLayout) findViewById(R.id.bottom2);
		notifi_check = (CheckBox) findViewById(R.id.notifi_check);
		boolean notifi = preferences.getBoolean("notifi", true);
		notifi_check.setChecked(notifi);
		// The ListView lays out its real rows after onCreate, so the rows on screen already see
		// this stored value.
		isEnabled = notifi;
		darao_check = (CheckBox) findViewById(R.id.darao_check);
		// Do-not-disturb is the only switch that defaults to off.
		boolean darao = preferences.getBoolean("darao", false);
		darao_check.setChecked(darao);
		b1_check = (CheckBox) findViewById(R.id.b1_check);
		boolean b1 = preferences.getBoolean(Util.PreferencesConstant.config_sound.getKey(), true);

		b1_check.setChecked(b1);
		b2_check = (CheckBox) findViewById(R.id.b2_check);
		boolean b2 = preferences.getBoolean(Util.PreferencesConstant.config_vibrate.getKey(), true);
		b2_check.setChecked(b2);

		// Tapping a whole row layout only toggles its checkbox; the resulting change reaches
		// MyChangeListener, which sends and saves.
		MyListener listener = new MyListener();
		notification.setOnClickListener(listener);
		darao_layout.setOnClickListener(listener);
		bottom1.setOnClickListener(listener);
		bottom2.setOnClickListener(listener);

		// Listeners are attached only after all the setChecked calls above, so loading the stored
		// values fires no request and no preference write.
		MyChangeListener cListener = new MyChangeListener();
		notifi_check.setOnCheckedChangeListener(cListener);
		darao_check.setOnCheckedChangeListener(cListener);
		b1_check.setOnCheckedChangeListener(cListener);
		b2_check.setOnCheckedChangeListener(cListener);
	}

	/**
	 * 允许选择
	 */
	private void enableRows() {
		isEnabled = true;
		// Re-binds the visible rows so getView applies the new isEnabled to each checkbox.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 不允许选择
	 */
	private void disableRows() {
		isEnabled = false;
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置listview的高度
	 * 
	 * @param listView
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// Each row is measured with spec 0, which is UNSPECIFIED, so it reports its natural
		// height.
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// One divider fewer than rows: five rows of 60 px with 2 px dividers give 300 + 2 * 4 =
		// 308 px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	@Override
	protected void onResume() {
		// Reports page start and end to the analytics agent, paired with onPause.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// notifis and checkeds always hold the same five entries, so either length works here.
			return notifis.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Inflates and caches child views only for a new row; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(NotificationActivity.this).inflate(R.layout.nitifi_layout, null);
				holder.item_title = (TextView) convertView.findViewById(R.id.item_message);
				holder.item_checked = (CheckBox) convertView.findViewById(R.id.item_checked);
				holder.item_layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_title.setText(notifis.get(position));
			holder.item_checked.setChecked(checkeds.get(position));
			// Row clicks toggle the box even while it is disabled, since setChecked works on
			// disabled views; the change listener then decides whether the toggle stands.
			holder.item_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean checked = holder.item_checked.isChecked();
					holder.item_checked.setChecked(!checked);
				}
			});

			holder.item_checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Locked list: the box is put back. CompoundButton does not notify again while
					// it is already notifying, so this revert does not re-enter the listener.
					if (!isEnabled) {
						holder.item_checked.setChecked(!isChecked);
					} else {
						// Row position 0 to 4 becomes server type 1 to 5.
						setStatus(position + 1, isChecked);
						// 保存当前状态，刷新列表时不会被旧值覆盖
						checkeds.set(position, isChecked);
						SharedPreferences.Editor mEdit = preferences.edit();
						// Position picks the matching list1 to list5 key; commit writes
						// synchronously.
						if (position == 0) {
							mEdit.putBoolean("list1", isChecked).commit();
						} else if (position == 1) {
							mEdit.putBoolean("list2", isChecked).commit();
						} else if (position == 2) {
							mEdit.putBoolean("list3", isChecked).commit();
						} else if (position == 3) {
							mEdit.putBoolean("list4", isChecked).commit();
						} else if (position == 4) {
							mEdit.putBoolean("list5", isChecked).commit();
						}
					}
				}
			});
			// Blocks direct taps on the checkbox while the list is locked.
			holder.item_checked.setEnabled(isEnabled);
			return convertView;
		}

		private class ViewHolder {
			TextView item_title;
			CheckBox item_checked;
			RelativeLayout item_layout;
		}
	}

	private class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.notification:
				notifi_check.setChecked(!notifi_check.isChecked());
				break;
			case R.id.darao_laout:
				darao_check.setChecked(!darao_check.isChecked());
				break;
			case R.id.bottom1:
				b1_check.setChecked(!b1_check.isChecked());
				break;
			case R.id.bottom2:
				b2_check.setChecked(!b2_check.isChecked());
				break;
			}
		}
	}

	private class MyChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Each case sends its type, then commits the new value synchronously.
			SharedPreferences.Editor mEdit = preferences.edit();
			switch (buttonView.getId()) {
			case R.id.darao_check:
				setStatus(6, isChecked);
				mEdit.putBoolean("darao", isChecked).commit();
				break;
			case R.id.b1_check:
				setStatus(7, isChecked);
				mEdit.putBoolean(Util.PreferencesConstant.config_sound.getKey(), isChecked).commit();
				break;
			case R.id.b2_check:
				setStatus(8, isChecked);
				mEdit.putBoolean(Util.PreferencesConstant.config_vibrate.getKey(), isChecked).commit();
				break;
			// Master switch, type 9. It only locks or unlocks the rows; list1 to list5 keep their
			// values and show again once the rows are re-enabled.
			case R.id.notifi_check:
				setStatus(9, isChecked);
				if (isChecked) {
					NotificationActivity.this.enableRows();
				} else {
					NotificationActivity.this.disableRows();
				}
				mEdit.putBoolean("notifi", isChecked).commit();
				break;
			}
		}
	}
}
