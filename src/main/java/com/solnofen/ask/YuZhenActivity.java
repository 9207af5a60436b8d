/*
 * Lets the user pick a person from a server list (request "245") and add or edit people through
 * YuZhenAddActivity. After a chat-server login through EMChatManager, done only when the stored
 * flag shows no earlier login, it opens the chat screen for the chosen person. The selected index
 * is activity state, shared by the row click listener, the adapter's getView and the "next"
 * button, which reads it via getItem. A progress indicator shown by getData or loginHuanxin is
 * hidden in onResult, in the login failure paths, or in startChat. When the add or edit screen
 * returns RESULT_OK for request code 1, the list is reloaded.
 */
package com.solnofen.ask;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.YuZhenPerson;
import com.solnofen.util.Http;
import com.solnofen.util.MyHttpResponseHandler;
import com.solnofen.util.Util;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择预诊人页面
 * 
 */
public class YuZhenActivity extends BaseActivity {
	// 适配器
	private MyAdapter adapter;

	// 当前被选中的选项
	private int seletedtPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shui_yu_zhen);
		initView();
		getData();
	}

	private void initView() {

		ListView mList = (ListView) findViewById(R.id.yuzhen_shui_list);
		// The list starts as null; getCount and getItem check for that, so the list shows empty
		// until the reply arrives.
		adapter = new MyAdapter(null);
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// notifyDataSetChanged redraws all rows, so the check mark moves to the tapped
				// row.
				seletedtPosition = position;
				adapter.notifyDataSetChanged();
			}
		});
		MyListener listener = new MyListener();
		findViewById(R.id.yuzhen_shui_back).setOnClickListener(listener);
		findViewById(R.id.yuzhen_shui_add).setOnClickListener(listener);
		findViewById(R.id.yuzhen_shui_next).setOnClickListener(listener);
	}

	/**
	 * 获取预诊人信息列表
	 */
	private void getData() {
		// The progress indicator is hidden again in onResult below.
		showPro();
		Http.post(this, "245", null, new MyHttpResponseHandler(this, "245") {

			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				String str = response.getString("entity");
				// An empty "entity" or the text "null" leaves the previous list in place.
				if (!TextUtils.isEmpty(str) && !"null".equals(str)) {
					List<YuZhenPerson> names = JSON.parseArray(str,
							YuZhenPerson.class);

					adapter.shuaXin(names);
				}
			}

			@Override
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});
	}

	/**
	 * 登录环信
	 * 
	 * @param person
	 *            咨询人
	 */
	private void loginHuanxin(final YuZhenPerson person) {
		showPro();

		final SharedPreferences preferences = getSharedPreferences(
				Util.PreferencesName.user.name(), MODE_PRIVATE);

		// The flag in the "user" preferences records an earlier successful login; when it is set,
		// the chat opens without logging in again.
		boolean isLogin = preferences.getBoolean(
				Util.PreferencesConstant.user_huanxinIsLogin.getKey(), false);

		if (isLogin) {
			// 如果已经登录了环信
			startChat(person);
		} else {
			// The credentials come from app.mUser. If either is empty, no login is attempted and
			// the user sees a generic failure toast.
			if (!TextUtils.isEmpty(app.mUser.huanxinId)
					&& !TextUtils.isEmpty(app.mUser.huanxinPwd)) {

				EMChatManager.getInstance().login(app.mUser.huanxinId,// 用户名
						app.mUser.huanxinPwd,// 密码
						new EMCallBack() {

							@Override
							public void onSuccess() {
								// 登录成功
								Util.e("登录环信聊天服务器成功！");
								// commit writes the flag synchronously, so the next tap on "next"
								// skips the login.
								preferences
										.edit()
										.putBoolean(
												Util.PreferencesConstant.user_huanxinIsLogin
														.getKey(), true)
										.commit();
								startChat(person);
							}

							@Override
							public void onProgress(int progress, String status) {
								// nothing
							}

							@Override
							public void onError(int code, String message) {
								// On failure the progress is hidden and the chat is not opened.
								Util.e("登录环信聊天服务器失败！");
								toast("操作失败，请稍后再试");
								hintPro();
							}
						});
			} else {
				toast("操作失败，请稍后再试");
				hintPro();
			}
		}
	}

	private void startChat(YuZhenPerson person) {
		// AdvisoryActivity is started first and the chat screen second, so the chat screen opens
		// above it.
		startActivity(new Intent(this, AdvisoryActivity.class));
		// The intent that started this screen is reused. Its extras, such as "deptid" and
		// "deptName" from ZiXunClassifyActivity, are forwarded to MyChatActivity along with "info"
		// and "id".
		Intent intent = getIntent();
		intent.setClass(this, MyChatActivity.class);
		// "info" is the text returned by getUserInfo, called with a full-width space as its
		// argument.
		intent.putExtra("info", person.getUserInfo("　"));
		intent.putExtra("id", person.id);
		startActivity(intent);
		hintPro();
		// Finishing removes this picker from the stack once the chat is open.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is used both for adding and for editing, so either one reloads the list
		// on RESULT_OK.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// 从添加预诊人页面返回
			getData();
		}
	}

	private class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.yuzhen_shui_back:
				finish();
				break;
			case R.id.yuzhen_shui_add:
				// 添加预诊人
				startActivityForResult(new Intent(YuZhenActivity.this,
						YuZhenAddActivity.class), 1);
				break;
			case R.id.yuzhen_shui_next:
				// getItem returns null when the list is null or the index is out of range. For
				// example, index 0 with an empty list gives null, so the toast shows instead of a
				// login.
				YuZhenPerson person = adapter.getItem(seletedtPosition);
				if (person == null) {
					Toast.makeText(YuZhenActivity.this, "请先选择预诊的人", Toast.LENGTH_SHORT)
							.show();
				} else {
					loginHuanxin(person);
				}
				break;
			}
		}
	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<YuZhenPerson> names;

		public MyAdapter(List<YuZhenPerson> names) {
			super();
			this.names = names;
			inflater = LayoutInflater.from(YuZhenActivity.this);
		}

		public void shuaXin(List<YuZhenPerson> names) {
			this.names = names;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return names == null ? 0 : names.size();
		}

		@Override
		public YuZhenPerson getItem(int position) {
			// The bounds check lets callers pass any index without an exception.
			return names != null && position < names.size() ? names
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The person's server id is used as the row id.
			return names.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The holder caches the three child views on the row's tag, so recycled rows skip
			// findViewById.
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_text_edit, parent,
						false);

				holder = new ViewHolder();

				holder.mName = (TextView) convertView
						.findViewById(R.id.item_yuzhen_name);
				holder.mDuiHao = (ImageView) convertView
						.findViewById(R.id.item_yuzhen_duihao);
				holder.mEdit = (ImageView) convertView
						.findViewById(R.id.item_yuzhen_edit);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final YuZhenPerson name = names.get(position);
			holder.mName.setText(name.name);
			if (position == seletedtPosition) {
				holder.mDuiHao.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the check's space, so names stay aligned.
				holder.mDuiHao.setVisibility(View.INVISIBLE);
			}

			// A clickable child in a list row can stop the row from receiving item clicks; turning
			// off its focus keeps row selection working.
			holder.mEdit.setFocusable(false);
			// The listener is set again on every bind so that, in a recycled row, it captures this
			// row's person rather than an earlier one.
			holder.mEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 编辑预诊人
					Intent intent = new Intent(YuZhenActivity.this,
							YuZhenAddActivity.class);
					Bundle bundle = new Bundle();
					// YuZhenAddActivity reads the Serializable under "person" to switch into edit
					// mode.
					bundle.putSerializable("person", name);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				}
			});

			return convertView;
		}

		private class ViewHolder {
			TextView mName;
			ImageView mDuiHao;
			ImageView mEdit;

		}
	}
}
