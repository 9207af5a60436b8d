/*
 * Shows the current user's account totals and a paged list of transactions. onCreate builds the
 * views and then sends two independent POST requests. One fills the total and monthly amounts with
 * an animated count-up. The other appends a page of 15 transactions to the list that the adapter
 * shares. Pull-to-refresh resets the page and clears that list, while load-more raises the page
 * before fetching, and the page handler undoes that step if its success callback did not finish.
 * Amounts arrive as whole hundredths and are divided by 100 for display.
 */
package com.solnofen.personal;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnofen.BaseActivity;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpInterface.RequestMethod;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.CountUpView;
import com.solnofen.view.XListView;
import com.solnofen.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends BaseActivity {
	private int balance = 0;// 余额
	private int totalMoney = 0;// 累计金额
	private int monthMoney = 0;// 本月金额
	// 界面控件
	private CountUpView money_total, money_month;
	private List<AccountListItem> datas;
	private XListView listView;
	private MyAdapter adapter;

	private int page = 0;// 列表显示页数
	private boolean isLoadMore = false;// 是否是加载跟多
	// 上次刷新时哦按
	private long lastRefreshTimeMillis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		initView();
		getTotalData();
		getData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Seeds the time shown by the first pull-to-refresh, before any load has completed.
		lastRefreshTimeMillis = System.currentTimeMillis();
		MyListener listener = new MyListener();
		findViewById(R.id.btn_back).setOnClickListener(listener);
		money_total = (CountUpView) findViewById(R.id.money_total);
		money_month = (CountUpView) findViewById(R.id.money_month);
		datas = new ArrayList<AccountListItem>();
		listView = (XListView) findViewById(R.id.account_list_view);
		adapter = new MyAdapter(datas);
		listView.setAdapter(adapter);
		// Load-more stays off until a full page of 15 rows has arrived.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				listView.setRefreshTime(Util
						.millisecond2String(lastRefreshTimeMillis));
				// Resetting the page and emptying the shared list before refetching keeps the new
				// first page from being appended after the old rows.
				isLoadMore = false;
				page = 0;
				datas.clear();
				adapter.notifyDataSetChanged();
				getData();
			}

			@Override
			public void onLoadMore() {
				isLoadMore = true;
				// The page is raised before the request; onResult lowers it again if the page did
				// not load, so a failed page 2 falls back to 1.
				page++;
				getData();
			}
		});
	}

	/**
	 * 获取累计本月总账
	 */
	private void getTotalData() {
		showPro();
		Map<String, Object> params = new HashMap<String, Object>();
		String userid = ((MyApplication) getApplicationContext()).mUser.userid;
		params.put("userid", userid);
		HttpInterface.post(this, RequestMethod.userAccount_userAccount, params,
				new HttpResponseHandler(this, RequestMethod.userAccount_userAccount.toString(), "操作失败") {
					@Override
					public void onSuccessOk(JSONObject response)
							throws JSONException {
						super.onSuccessOk(response);
						JSONObject json = response.getJSONObject("value");
						if (json != null) {
							try {
								balance = json.getInt("balance");
								totalMoney = json.getInt("totalMoney");
								monthMoney = json.getInt("monthMoney");
							} catch (Exception e) {

							}
							// Values are in hundredths, so a totalMoney of 12345 is shown as
							// 123.45.
							money_total.showNumberWithAnimation("￥",
									totalMoney / 100f);
							money_month.showNumberWithAnimation("￥",
									monthMoney / 100f);
						} else {
							toast("操作错误");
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
	 * 分页获取明细
	 */
	private void getData() {
		showPro();
		Map<String, Object> params = new HashMap<String, Object>();
		String userid = ((MyApplication) getApplicationContext()).mUser.userid;
		params.put("userid", userid);
		// The offset is the page times the page size, so page 2 asks for rows 30 to 44.
		params.put("firstResult", page * 15);
		params.put("maxResults", 15);
		HttpInterface.post(this, RequestMethod.userAccount_findUserTransactions,
				params, new HttpResponseHandler(this, RequestMethod.userAccount_findUserTransactions.toString(),
						"操作失败") {
					// Set only when onSuccessOk runs to its end; onResult reads it to undo the
					// page increment.
					private boolean loaded = false;

					@Override
					public void onSuccessOk(JSONObject response)
							throws JSONException {
						super.onSuccessOk(response);
						String entity = response.getString("value");
						if (!TextUtils.isEmpty(entity)) {
							List<AccountListItem> list = JSON.parseArray(
									entity, AccountListItem.class);
							if (list != null)
								datas.addAll(list);
							adapter.refresh(datas);
							// A page shorter than 15 rows marks the end and turns load-more off;
							// the toast appears only for a load-more, not for a refresh.
							if (list != null && list.size() >= 15) {
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
								if (isLoadMore) {
									toast("没有更多数据了~~");
								}
							}
						}
						loaded = true;
					}

					@Override
					public void onResult() {
						super.onResult();
						// The page > 0 check keeps a failed first page from pushing page below
						// zero.
						if (!loaded && page > 0)
							page--;
						listView.stopRefresh();
						listView.stopLoadMore();
						// Only refreshes update the time shown on the next pull.
						if (!isLoadMore)
							lastRefreshTimeMillis = System.currentTimeMillis();
						hintPro();
					}
				});
	}

	@SuppressLint("SimpleDateFormat")
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<AccountListItem> datas;

		private int[] icon = { R.drawable.icon_account_tijian,
				R.drawable.icon_account_diagnose_offline,
				R.drawable.icon_account_tuikuan,
				R.drawable.icon_account_ask_online };

		public MyAdapter(List<AccountListItem> datas) {
			this.datas = datas;
			inflater = LayoutInflater.from(MyAccountActivity.this);
		}

		/**
		 * getData passes the activity's own list, which this adapter already holds, so the call
		 * mainly triggers notifyDataSetChanged.
		 */
		private void refresh(List<AccountListItem> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public AccountListItem getItem(int position) {
			return datas == null ? null : datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return datas == null ? 0 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, so the findViewById lookups run once
			// per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_my_account_list,
						null);
				holder.account_type_img = (ImageView) convertView
						.findViewById(R.id.account_type_img);
				holder.account_type_text = (TextView) convertView
						.findViewById(R.id.account_type_text);
				holder.account_date = (TextView) convertView
						.findViewById(R.id.account_date);
				holder.account_money = (TextView) convertView
						.findViewById(R.id.account_money);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AccountListItem item = datas.get(position);
			// transactionType indexes the four icons, so it must be between 0 and 3.
			holder.account_type_img.setImageResource(icon[item.transactionType]);
			holder.account_type_text.setText(item.getOrderTypeText());
			holder.account_date.setText(Util.millisecondToDateStr1(item.createTime));
			// Integer product then divided by 100, so a flag of -1 and an amount of 2500 display
			// as ￥-25.00.
			holder.account_money.setText("￥"+String.format("%.2f",item.flag * item.amount/100f));
			return convertView;
		}

		private class ViewHolder {
			ImageView account_type_img;
			TextView account_type_text, account_date, account_money;
		}
	}

	private class MyListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Only the back button is wired to this listener; it closes the screen.
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			default:
				break;
			}
		}

	}
}
