/*
 * Lets the user pick any number of status tags from a grid and save them. getData fetches the
 * user's states, keeps those whose ids are in a fixed list, gives each one its normal and pressed
 * icons, and puts the owned ones into select. A tap toggles a state unless it conflicts with a
 * selected one, keeping each state's owned flag and select in step. The OK button sends the
 * selected ids, and on success stores their names on app.mUser and closes the screen. setSelect
 * shows the selection as comma-separated names.
 */
package com.solnofen.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.MianAoState;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StateActivity extends BaseActivity {

	private TextView mSelect;

	private MyAdapter mAdapter;
	/**
	 * States shown in the grid, in the order of the fixed id list in getData.
	 */
	private List<MianAoState> data;
	/**
	 * States currently chosen, in load and tap order; the label and the commit both read it.
	 */
	private List<MianAoState> select;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_state);
		initView();
		getData();
	}

	private void initView() {
		select = new ArrayList<MianAoState>();
		data = new ArrayList<MianAoState>();
		mAdapter = new MyAdapter();
		mSelect = (TextView) findViewById(R.id.my_state_select);
		GridView gridView = (GridView) findViewById(R.id.my_state_grid);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MianAoState mianAoState = data.get(position);
				// The check runs before the toggle, so a tap is refused, even to deselect, while
				// any selected state's id is in the tapped state's conflict list.
				for (int i = 0; i < select.size(); i++) {
					if (mianAoState.getConflict().contains(select.get(i).getId())) {
						Toast.makeText(StateActivity.this,
								"您已经是" + select.get(i).getName() + "了哦", 0)
								.show();
						return;
					}
				}
				// The owned flag picks the pressed icon in the adapter, and select is changed to
				// match it.
				mianAoState.setOwned(!mianAoState.isOwned());
				if (select.contains(mianAoState)) {
					select.remove(mianAoState);
				} else {
					select.add(mianAoState);
				}
				mAdapter.notifyDataSetChanged();
				setSelect();
			}
		});
		findViewById(R.id.my_state_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.my_state_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only ids are sent; the names are read from select again once the server answers.
				List<Integer> commit = new ArrayList<Integer>();
				for (MianAoState state : select) {
					commit.add(state.getId());
				}
				commit(commit);
			}
		});
	}

	/**
	 * The parameter is the id list and hides the data field inside this method.
	 */
	private void commit(final List<Integer> data) {
		// The progress shown here is hidden by hintPro in onResult below.
		showPro();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userid", app.mUser.userid);
		param.put("userState", data);
		HttpInterface.post(
				this,
				HttpInterface.RequestMethod.userInfo_updateState,
				param,
				new HttpResponseHandler(this, HttpInterface.RequestMethod.userInfo_updateState
						.toString(), "操作失败") {
					@Override
					public void onSuccessOk(JSONObject response)
							throws JSONException {
						super.onSuccessOk(response);
						List<String> userState = new ArrayList<String>();
						for (MianAoState state : select) {
							userState.add(state.getName());
						}
						app.mUser.userState = userState;
						toast("操作成功");
						finish();
					}

					@Override
					public void onResult() {
						super.onResult();
						hintPro();
					}
				});
	}

	private void getData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", app.mUser.userid);
		HttpInterface.post(
				this,
				HttpInterface.RequestMethod.userInfo_userStates,
				params,
				new HttpResponseHandler(this, HttpInterface.RequestMethod.userInfo_userStates
						.toString(), "获取数据失败") {
					@Override
					public void onSuccessOk(JSONObject response)
							throws JSONException {
						super.onSuccessOk(response);

						List<MianAoState> array = JSON.parseArray(
								response.getString("value"),
								MianAoState.class);
						// The three arrays are parallel: index i gives the icons for ids[i], and
						// the grid follows this order, so for example id 14 at index 2 gets
						// state_dzgz.
						int[] ids = { 18, 19, 14, 1, 16, 2, 20, 23, 15, 17, 22,
								21 };
						int[] imgs = { R.drawable.state_love,
								R.drawable.state_lose, R.drawable.state_dzgz,
								R.drawable.state_byz, R.drawable.state_hyz,
								R.drawable.state_brq, R.drawable.state_xhmm,
								R.drawable.state_zstt, R.drawable.state_gbhy,
								R.drawable.state_jkknh, R.drawable.state_ysls,
								R.drawable.state_ysdr };
						int[] imgs_p = { R.drawable.state_love_p,
								R.drawable.state_lose_p,
								R.drawable.state_dzgz_p,
								R.drawable.state_byz_p,
								R.drawable.state_hyz_p, R.drawable.state_brq_p,
								R.drawable.state_xhmm_p,
								R.drawable.state_zstt_p,
								R.drawable.state_gbhy_p,
								R.drawable.state_jkknh_p,
								R.drawable.state_ysls_p,
								R.drawable.state_ysdr_p };
						// Both lists are cleared so a reload rebuilds them from the response.
						if (data != null) {
							data.clear();
						}
						if (select != null) {
							select.clear();
						}
						for (int i = 0; i < ids.length; i++) {
							// the state matching ids[i], if the server sent it
							MianAoState found = null;
							for (MianAoState state : array) {
								if (ids[i] == state.getId()) {
									// The loop breaks right after the removal, so it never
									// advances past the changed list, and later ids search a
									// shorter list.
									array.remove(state);
									state.setIcon(imgs[i]);
									state.setIcon_p(imgs_p[i]);
									state.setConflict();
									data.add(state);
									found = state;
									break;
								}
							}
							// Ids the server did not return are skipped, and states whose ids are
							// not listed are never shown.
							if (found != null && found.isOwned()) {
								select.add(found);
							}
						}
						mAdapter.notifyDataSetChanged();
						setSelect();
					}

					@Override
					public void onResult() {
						super.onResult();
						hintPro();
					}
				});
	}

	protected void setSelect() {
		if (select.isEmpty()) {
			mSelect.setText("你现在处于哪一个状态？(可多选)");
		} else {
			StringBuilder sb = new StringBuilder();
			for (MianAoState s : select) {
				sb.append(s.getName()).append(",");
			}
			// Drops the trailing comma; for two names "A,B," becomes "A,B".
			sb.delete(sb.length() - 1, sb.length());
			mSelect.setText(sb.toString());
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView mIcon;
			if (convertView == null) {
				convertView = LayoutInflater.from(StateActivity.this).inflate(
						R.layout.item_state, parent, false);
				mIcon = (ImageView) convertView
						.findViewById(R.id.item_state_img);
				// The tag holds the ImageView itself, since the row has no other view to cache.
				convertView.setTag(mIcon);
			} else {
				mIcon = (ImageView) convertView.getTag();
			}
			MianAoState mianAoState = data.get(position);
			if (mianAoState.isOwned()) {
				mIcon.setImageResource(mianAoState.getIcon_p());
			} else {
				mIcon.setImageResource(mianAoState.getIcon());
			}
			return convertView;
		}
	}
}
