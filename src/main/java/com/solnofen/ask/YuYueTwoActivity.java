/*
 * Shows a list of people (name, phone, ID number) fetched from the server with request "248",
 * draws a green check on the selected row, and offers back, add and pay buttons. initView builds
 * the adapter with an empty list, and getData's asynchronous reply later swaps in the parsed list
 * through shuXin. The selected index is activity state: the row click listener writes it and the
 * adapter's getView reads it. When the add screen returns RESULT_OK for request code 1, the list
 * is fetched again.
 */
package com.solnofen.ask;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnofen.BaseActivity;
import com.solnofen.PayActivity;
import com.solnofen.R;
import com.solnofen.entity.YuYueRen;
import com.solnofen.util.Http;
import com.solnofen.util.MyHttpResponseHandler;
import com.solnofen.view.FullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YuYueTwoActivity extends BaseActivity {

	private MyAdapter adapter;
	private EditText mHua;
	// 当前被选中的选项
	private int seletedtPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yu_yue_two);
		initView();
		getData();
	}

	private void initView() {
		mHua = (EditText) findViewById(R.id.yuyue_two_hua);
		mHua.setFocusable(false);

		FullListView mList = (FullListView) findViewById(R.id.yuyue_two_list);
		// Starting with an empty list instead of null means getCount and getView have a list to
		// read before the first server reply arrives.
		adapter = new MyAdapter(new ArrayList<YuYueRen>());
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// notifyDataSetChanged redraws every visible row, so the old row loses its check
				// and the tapped row gains it.
				seletedtPosition = position;
				adapter.notifyDataSetChanged();
			}
		});

		MyListener listener = new MyListener();
		findViewById(R.id.yuyue_two_back).setOnClickListener(listener);
		findViewById(R.id.yuyue_two_add).setOnClickListener(listener);
		findViewById(R.id.yuyue_two_pay).setOnClickListener(listener);
	}

	/**
	 * 获取预约人信息列表
	 */
	private void getData() {
		Http.post(this, "248", null, new MyHttpResponseHandler(this, "248") {

			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				String str = response.getString("entity");
				// An empty "entity" or the literal text "null" means there is no list, and in that
				// case the adapter keeps showing whatever it had before.
				if (!TextUtils.isEmpty(str) && !"null".equals(str)) {
					List<YuYueRen> names = JSON.parseArray(str, YuYueRen.class);

					adapter.shuXin(names);
				}
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the add screen started from MyListener, and only a RESULT_OK
		// return triggers a reload.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// 从添加预约人页面返回
			getData();
		}
	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<YuYueRen> data;
		private Drawable duihao;

		public MyAdapter(List<YuYueRen> data) {
			super();
			this.data = data;
			inflater = LayoutInflater.from(YuYueTwoActivity.this);
			// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
			// set once here to the minimum size and this one instance is shared by all rows.
			duihao = getResources().getDrawable(R.drawable.duihao_green);
			duihao.setBounds(0, 0, duihao.getMinimumWidth(),
					duihao.getMinimumHeight());
		}

		/**
		 * The list reference is replaced rather than copied, and seletedtPosition is not reset.
		 * After a reload the check therefore sits on the same index, or on no row if the new list
		 * is shorter.
		 */
		public void shuXin(List<YuYueRen> names) {
			this.data = names;
			notifyDataSetChanged();
		}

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
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView mText;
			if (convertView == null) {
				// The cast means the row layout's root view must itself be a TextView.
				mText = (TextView) inflater.inflate(
						R.layout.item_text_duihao2, parent, false);
			} else {
				mText = (TextView) convertView;
			}

			YuYueRen ren = data.get(position);
			mText.setText("姓名：" + ren.userName + "\n电话：" + ren.phone + "\n身份证："
					+ ren.idNumber);
			// Recycled rows may still carry the check, so the else branch clears it explicitly.
			if (position == seletedtPosition) {
				mText.setCompoundDrawables(null, null, duihao, null);
			} else {
				mText.setCompoundDrawables(null, null, null, null);
			}
			return mText;
		}
	}

	private class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.yuyue_two_back:
				finish();
				break;
			case R.id.yuyue_two_add:

				Intent mIntent = new Intent(YuYueTwoActivity.this,
						YuYueAddActivity.class);
				// Request code 1 is what onActivityResult checks before reloading.
				startActivityForResult(mIntent, 1);
				break;
			case R.id.yuyue_two_pay:
				// This uses a plain intent with no extras.
				startActivity(new Intent(YuYueTwoActivity.this,
						PayActivity.class));
				break;
			}
		}
	}
}
