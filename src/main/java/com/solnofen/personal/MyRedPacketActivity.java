/*
 * Lists the signed-in user's red packets. It fetches them with request code "2039" and no
 * parameters, parses the "entity" array into RedPacketItem objects, passes them to MyAdapter and
 * shows how many there are. onResume checks login first. On the first resume, an empty token opens
 * the login screen instead of loading. On later resumes, which include coming back from login, it
 * reloads.
 */
package com.solnofen.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnofen.BaseActivity;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.login.LoginActivity;
import com.solnofen.util.Http;
import com.solnofen.util.MyHttpResponseHandler;
import com.solnofen.util.Util;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRedPacketActivity extends BaseActivity{
	private TextView countRedPacket;
	private MyAdapter adapter;
	/**
	 * Separates the first onResume, which may redirect to login, from later ones, which reload the
	 * list.
	 */
	private boolean isFirstLoad = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_red_packet);
		initView();
	}
	/**
	 * 初始化布局
	 */
	private void initView() {
		countRedPacket = (TextView) findViewById(R.id.count_red_packet);
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		adapter = new MyAdapter();
		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String token = ((MyApplication)getApplicationContext()).mUser.token;
		if(isFirstLoad){
			isFirstLoad = false;
			if(TextUtils.isEmpty(token)){
				Intent intent = new Intent(MyRedPacketActivity.this,LoginActivity.class);
				startActivity(intent);
				toast("登录后才可以继续哦");
			}else{
				getData();
			}
		}else{
			// On a later resume, an empty token closes the screen; getData is called in either
			// case.
			if(TextUtils.isEmpty(token)){
				finish();
			}
			getData();
		}
	}
	/**
	 * 请求数据
	 */
	private void getData() {
		showPro();
		Http.post(this, "2039", null, new MyHttpResponseHandler(MyRedPacketActivity.this, "2039"){

			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				String entity = response.getString("entity");
				// An empty entity leaves both the list and the count as they were.
				if (!TextUtils.isEmpty(entity)){
					List<RedPacketItem> list = JSON.parseArray(entity, RedPacketItem.class);
					adapter.refresh(list);
					countRedPacket.setText(""+list.size());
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
	 * Holds the most recent list given to refresh; getCount returns 0 until the first refresh.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(MyRedPacketActivity.this);
		private List<RedPacketItem> datas;
		/**
		 * Stores the given list reference and calls notifyDataSetChanged so the ListView redraws
		 * its rows.
		 */
		private void refresh(List<RedPacketItem> data){
			datas = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas == null?0:datas.size();
		}

		@Override
		public Object getItem(int i) {
			return datas == null ? null : datas.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// A new row is inflated and its views are cached in a ViewHolder stored as the tag; a
			// recycled row reuses that holder instead of looking the views up again.
			if(view == null){
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.item_red_packet_list, null);
				holder.amount_money_low_line = (TextView) view.findViewById(R.id.amount_money_low_line);
				holder.phone_end_no = (TextView) view.findViewById(R.id.phone_end_no);
				holder.date_day_lose = (TextView) view.findViewById(R.id.date_day_lose);
				holder.amount_money_value = (TextView) view.findViewById(R.id.amount_money_value);
				view.setTag(holder);
			}else{
				holder = (ViewHolder)view.getTag();
			}
			RedPacketItem item = datas.get(i);
			holder.amount_money_low_line.setText("满" + "300" + "元可用");
			// substring(7) shows the phone number from its eighth character on; for an 11-digit
			// number that is the last four digits.
			holder.phone_end_no.setText("限手机尾号"+item.phone.substring(7)+"下单使用");
			Date date = new Date();
			// The days-left figure is passed dueDate and the current time in milliseconds; dueDate
			// is also formatted as the closing date.
			holder.date_day_lose.setText("截止至"+ Util.millisecondToDateStr1(item.dueDate) + "还剩" + Util.daysBetweenMilliseconds(item.dueDate,date.getTime()) + "天");
			holder.amount_money_value.setText(item.amount+"");
			return view;
		}
		private class ViewHolder {
			TextView amount_money_low_line;
			TextView phone_end_no;
			TextView date_day_lose;
			TextView amount_money_value;

		}
	}
}
