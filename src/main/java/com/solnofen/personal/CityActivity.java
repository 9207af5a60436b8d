/*
 * Region picker. onCreate parses the cached city JSON from the publicData preferences into
 * provinces, each with nested cities, and shows them in an ExpandableListView through AreaAdapter.
 * Tapping a city posts "province city" as the user's location. Only after the server succeeds does
 * it update app.mUser.location and finish. With no cached data the list is empty.
 */
package com.solnofen.personal;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.found.HospitalSelect;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地区：省（组）和市（子项）来自公共数据 data_city（启动时由 MainActivity 缓存）。
 * 点选一个市后提交 userInfo_updateLocation，成功后更新 app.mUser.location 并关闭，
 * 个人资料页在 onResume 时重新显示。
 */
public class CityActivity extends BaseActivity {

	/**
	 * Filled once in onCreate and never changed afterwards, so the adapter never needs
	 * notifyDataSetChanged.
	 */
	private List<HospitalSelect> provinces;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);

		provinces = new ArrayList<HospitalSelect>();
		String data_city = getSharedPreferences(Util.PreferencesName.publicData.name(), Context.MODE_PRIVATE)
				.getString(Util.PreferencesConstant.data_city.getKey(), null);
		// A missing or empty preference leaves provinces empty rather than parsing it, and a null
		// parse result is ignored too.
		if (!TextUtils.isEmpty(data_city)) {
			List<HospitalSelect> list = JSON.parseArray(data_city, HospitalSelect.class);
			if (list != null)
				provinces.addAll(list);
		}

		ExpandableListView mListView = (ExpandableListView) findViewById(R.id.my_area_expandablelist);
		mListView.setAdapter(new AreaAdapter());
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				HospitalSelect province = provinces.get(groupPosition);
				// The submitted text is the province name, one space and the city name; for
				// example, "A" and "B" give "A B".
				postLocation(province.data.name + " " + province.children.get(childPosition).data.name);
				// Returning true marks the click as handled.
				return true;
			}
		});
		findViewById(R.id.my_area_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 提交地区，本地的值只在服务器成功后才改变 */
	private void postLocation(final String location) {
		showPro();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", app.mUser.userid);
		params.put("location", location);
		HttpInterface.post(this, HttpInterface.RequestMethod.userInfo_updateLocation, params, new HttpResponseHandler(this, HttpInterface.RequestMethod.userInfo_updateLocation.toString(), "修改失败") {
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				// Set only here, so a failed request leaves the previous location in place.
				app.mUser.location = location;
				toast("修改成功");
				finish();
			}

			@Override
			public void onResult() {
				super.onResult();
				// Placed in onResult so that hiding the progress indicator does not depend on the
				// success path alone.
				hintPro();
			}
		});
	}

	private class AreaAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater = LayoutInflater.from(CityActivity.this);

		/**
		 * A province with no children list counts as having zero cities, so getChildrenCount and
		 * getChild never touch a null list.
		 */
		private List<HospitalSelect> cities(int groupPosition) {
			List<HospitalSelect> children = provinces.get(groupPosition).children;
			return children == null ? new ArrayList<HospitalSelect>() : children;
		}

		@Override
		public int getGroupCount() {
			return provinces.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return cities(groupPosition).size();
		}

		@Override
		public HospitalSelect getGroup(int groupPosition) {
			return provinces.get(groupPosition);
		}

		@Override
		public HospitalSelect getChild(int groupPosition, int childPosition) {
			return cities(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Group and child ids are the data ids. hasStableIds is false, so the list does not
			// rely on them across data changes.
			return getGroup(groupPosition).data.id;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return getChild(groupPosition, childPosition).data.id;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_area_group, parent, false);
			}
			((TextView) convertView.findViewById(R.id.item_group_text)).setText(getGroup(groupPosition).data.name);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_area_child, parent, false);
			}
			((TextView) convertView.findViewById(R.id.item_child_text)).setText(getChild(groupPosition, childPosition).data.name);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Returning true enables child rows for clicks, which the child click listener set in
			// onCreate depends on.
			return true;
		}
	}
}
