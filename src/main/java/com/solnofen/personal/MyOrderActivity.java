/*
 * Shows the signed-in user's orders as a paged pull-to-refresh list, filtered by status tabs and a
 * type dropdown. getData posts a query for 15 rows at an offset derived from page and delNum.
 * getData2 resets paging before calling it and runs on every tab change, type change and resume. A
 * long-press confirms and then calls delOrderById, which deletes or cancels the order, removes its
 * row and bumps delNum. MyAdapter renders rows straight from ordersList, so every change to that
 * list must be followed by notifyDataSetChanged.
 */
package com.solnofen.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnofen.BaseActivity;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.login.LoginActivity;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.DialogConfirm;
import com.solnofen.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：我的订单
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Shown when a first-page response has no list or a request fails; hidden whenever rows are
	 * added.
	 */
	private ImageView imgNoData;
	// 动画效果
	private Animation animationUp;
	private Animation animationDown;
	private View black_bg; // 半透明层
	private View select_layout; // 下拉层
	private TextView btnSelect; // 选择按钮

	/**
	 * Used by the adapter's inflater and the delete dialog.
	 */
	private Context mContext = this; // 当前activity上下文

	private List<OrderListItem> ordersList; // 订单列表数据
	private XListView listView; // 列表控件
	private MyAdapter adapter; // 适配器
	/**
	 * Shown as the last refresh time when a pull starts; updated only after first-page requests
	 * finish.
	 */
	private long lastRefreshTimeMillis; // 列表刷新时间

	/**
	 * -1 means all statuses; otherwise it is the checked tab id (1 to 4), sent to the server
	 * unchanged.
	 */
	private int orderStatus = -1; // 订单状态id
	/**
	 * 0 means all types; onClick sets 1, 2 or 3, the same values the adapter uses to pick the type
	 * icon.
	 */
	private int orderType = 0; // 订单类型id

	/**
	 * Zero-based page index of 15 rows; onLoadMore raises it and onResult lowers it again if no
	 * response arrived.
	 */
	private int page = 0; // 分页起始页码
	private int screenWidth = 0; // 屏幕宽度
	/**
	 * Rows removed since page 0. They are subtracted from the offset so rows that slid forward are
	 * not skipped; for example page 2 with 3 deletions requests from row 27.
	 */
	private int delNum = 0; // 已删除的项数
	/**
	 * True from onLoadMore until onResult; decides whether results append or replace, and whether
	 * the progress dialog shows.
	 */
	private boolean isLoadMore = false; // 是否是加载更多操作
	private boolean isFirstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_form);
		// 获取屏幕宽度
		DisplayMetrics metric = new DisplayMetrics();
		// The width must be known before initView, which sizes each tab to a fifth of it.
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels; // 屏幕宽度（像素）
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		lastRefreshTimeMillis = System.currentTimeMillis(); // 记录本次刷新的时间
		imgNoData = (ImageView) findViewById(R.id.top_view_no_data);
		// 动画
		animationUp = AnimationUtils.loadAnimation(this, R.anim.toup);
		animationDown = AnimationUtils.loadAnimation(this, R.anim.todown);
		// 返回
		findViewById(R.id.btn_back).setOnClickListener(this);
		// 下拉选择
		btnSelect = (TextView) findViewById(R.id.btn_select);
		btnSelect.setOnClickListener(this);
		black_bg = findViewById(R.id.black_bg);
		select_layout = findViewById(R.id.select_layout);
		// 设置单击关闭下拉菜单
		black_bg.setOnClickListener(this);
		findViewById(R.id.select_order_type_1).setOnClickListener(this);
		findViewById(R.id.select_order_type_2).setOnClickListener(this);
		findViewById(R.id.select_order_type_3).setOnClickListener(this);
		findViewById(R.id.select_order_type_0).setOnClickListener(this);
		// 切换
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		// Each tab's index becomes its view id, so checkedId 0 means all and 1 to 4 go to the
		// server as the status.
		String[] formStates = { "全部", "未付款", "待完成", "已完成", "已退款" };
		LayoutInflater inflate = LayoutInflater.from(this);
		for (int i = 0; i < formStates.length; i++) {
			RadioButton rb = (RadioButton) inflate.inflate(R.layout.item_radio_button, null);
			rb.setWidth(screenWidth / 5);
			rb.setText(formStates[i]);
			rb.setId(i);
			radioGroup.addView(rb);
		}
		// 处理radioGroup选中事件
		((RadioButton) radioGroup.getChildAt(0)).setChecked(true); // 默认选中第一项
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The old rows are cleared at once so the previous tab's orders don't stay visible
				// while the new request runs.
				ordersList.clear(); // 清除数据列表
				adapter.notifyDataSetChanged();
				if (checkedId == 0) {
					orderStatus = -1;
				} else {
					orderStatus = checkedId;
				}
				delNum = 0; // 删除的记录数
				getData2(); // 重新请求
			}
		});
		// 列表数据
		ordersList = new ArrayList<OrderListItem>();
		listView = (XListView) findViewById(R.id.list_form);
		// Load-more is turned on only after a full page of 15 arrives.
		listView.setPullLoadEnable(false); // 禁止上拉加载更多功能
		adapter = new MyAdapter(ordersList);
		listView.setAdapter(adapter);
		// 设置刷新控件监听事件
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				listView.setRefreshTime(Util.millisecond2String(lastRefreshTimeMillis));
				isLoadMore = false;
				page = 0;
				delNum = 0;
				getData();
			}

			@Override
			public void onLoadMore() {
				isLoadMore = true;
				page++;
				getData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyOrderActivity.this, MyOrderDetialActivity.class);
				// The list's positions run one ahead of the indexes in datas.
				intent.putExtra("orderid", adapter.datas.get(position - 1).id); // 订单id
				startActivity(intent);
			}
		});
		// 长按数据项删除
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Id and status are captured now, because the dialog confirms later.
				final String orderId = adapter.datas.get(position - 1).id;
				final int orderStatus = adapter.datas.get(position - 1).orderStatus;
				// 删除确认框
				dialogDel = new DialogConfirm(mContext, new DialogConfirm.onConfirmClick() {
					@Override
					public void onClick(String text) {
						delOrderById(position - 1, orderId, orderStatus);
					}
				}, "删除订单：" + orderId + " ?", "删除");
				dialogDel.show();
				// 长按已处理：不再当作单击打开详情
				return true;
			}
		});
	}

	/**
	 * Kept as a field so the dialog created in the long-press listener can be shown.
	 */
	private DialogConfirm dialogDel; // 删除确认框

	/**
	 * 根据订单删除/取消订单
	 * @param idx 在datas中的编号
	 * @param orderid 订单id
	 */
	private void delOrderById(final int idx, String orderid, int orderStatus) {
		showPro();
		Map<String, Object> params = new HashMap<String, Object>();
		String userid = ((MyApplication) getApplicationContext()).mUser.userid;
		params.put("userid", userid);
		params.put("orderid", orderid);
		HttpInterface.RequestMethod method = HttpInterface.RequestMethod.treatOperate_deleteOrder;
		String msg1 = "删除";
		if (orderStatus == 1 || orderStatus == 2) { // 状态1和2执行取消订单操作
			method = HttpInterface.RequestMethod.treatOperate_cancelOrder;
			msg1 = "取消";
		}
		final String msg = msg1;
		HttpInterface.post(this, method, params, new HttpResponseHandler(this, method.toString(), msg + "失败") {
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				// Without this, the next load-more would skip one row per removed order.
				delNum++; // 已删除数目
				toast("成功" + msg + "订单！");
				adapter.datas.remove(idx);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});
	}

	/**
	 * 刷新数据
	 */
	private void getData2() {
		// Resets to the first page for a new status or type filter, or on return to this screen. The
		// loaded list is replaced once the response arrives.
		listView.setRefreshTime(Util.millisecond2String(lastRefreshTimeMillis));
		isLoadMore = false;
		page = 0;
		delNum = 0;
		getData();
	}

	/**
	 * 获取订单数据
	 */
	private void getData() {
		// Load-more requests show the list's own footer instead of the progress dialog.
		if (!isLoadMore) {
			showPro();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		String userid = ((MyApplication) getApplicationContext()).mUser.userid;
		params.put("userid", userid);
		// The offset is clamped at 0: page 1 after 20 deletions gives 15 - 20, so the request
		// starts at row 0.
		params.put("firstResult", page * 15 - delNum > 0 ? page * 15 - delNum : 0);
		params.put("maxResults", 15);
		params.put("orderStatus", orderStatus);
		params.put("orderType", orderType);
		// The filters at request time are captured so a response that arrives after the user
		// switched tab or type can be ignored.
		final int requestStatus = orderStatus, requestType = orderType;
		HttpInterface.post(this, HttpInterface.RequestMethod.treatOperate_findOrders, params, new HttpResponseHandler(this, HttpInterface.RequestMethod.treatOperate_findOrders.toString()) {
			// Set on any successful JSON response, stale ones included; onResult uses it to undo
			// the page increment.
			private boolean loaded = false;
			@Override
			public void onSuccessJSON(JSONObject response) throws JSONException {
				loaded = true;
				if (requestStatus != orderStatus || requestType != orderType) {
					return;
				}
				String entity = response.getString("value");
				// An empty value leaves the list, no-data image and load-more state unchanged.
				if (!TextUtils.isEmpty(entity)) {
					List<OrderListItem> list = JSON.parseArray(entity, OrderListItem.class);
					// A refresh replaces the rows; a load-more appends to them.
					if (!isLoadMore) {
						ordersList.clear();
					}
					if (list == null) { // 没有数据了
						if (!isLoadMore) {
							imgNoData.setVisibility(View.VISIBLE);
						}
					} else {
						ordersList.addAll(list);
						imgNoData.setVisibility(View.GONE);
					}
					// A full page means more rows may exist; a short page ends paging, and a
					// load-more reports that nothing is left.
					if (list != null && list.size() >= 15) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
						if (isLoadMore) {
							toast("没有更多数据了~~");
						}
					}
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onResult() {
				super.onResult();
				// For example, a load-more raises page to 2; if no success response arrives, page
				// returns to 1 so the next pull asks for the same rows.
				if (!loaded && page > 0) {
					page--;
				}
				// Both indicators are stopped, because this handler serves refreshes and
				// load-mores alike.
				listView.stopRefresh();
				listView.stopLoadMore();
				if (!isLoadMore) {
					lastRefreshTimeMillis = System.currentTimeMillis();
				}
				isLoadMore = false; // 请求完成
				hintPro();
			}

			@Override
			public void onFail(int errorcode) {
				super.onFail(errorcode);
				// The image is shown even if earlier rows are still in the list.
				imgNoData.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: { // 返回键
			finish();
			break;
		}
		case R.id.black_bg: { // 下拉菜单
			hideSelectView();
			break;
		}
		case R.id.select_order_type_1: { // 筛选：咨询
			hideSelectView();
			// Note the crossed mapping: select_order_type_1 sets type 2 and select_order_type_2
			// sets type 1.
			orderType = 2;
			getData2();
			btnSelect.setText("咨询");
			break;
		}
		case R.id.select_order_type_2: { // 筛选：门诊
			hideSelectView();
			orderType = 1;
			getData2();
			btnSelect.setText("门诊");
			break;
		}
		case R.id.select_order_type_3: { // 筛选：体检
			hideSelectView();
			orderType = 3;
			getData2();
			btnSelect.setText("体检");
			break;
		}
		case R.id.select_order_type_0: { // 筛选：全部
			hideSelectView();
			orderType = 0;
			getData2();
			btnSelect.setText("全部");
			break;
		}
		case R.id.btn_select: { // 选择
			// The button's selected state tracks whether the dropdown is open, so the same button
			// toggles it.
			if (btnSelect.isSelected()) {
				hideSelectView();
			} else {
				showSelectView();
			}
			break;
		}
		}	
	}

	/**
	 * 显示下拉菜单
	 */
	private void showSelectView() {
		// The guard stops a second show from replaying the animation while the dropdown is already
		// open.
		if (!btnSelect.isSelected()) { // 没有选中状态
			btnSelect.setSelected(true);
			black_bg.setVisibility(View.VISIBLE);
			select_layout.setVisibility(View.VISIBLE);
			select_layout.startAnimation(animationUp);
		}
	}

	/**
	 * 隐藏下拉菜单
	 */
	private void hideSelectView() {
		if (btnSelect.isSelected()) { // 已经选中状态
			btnSelect.setSelected(false); // 设置为非选中状态
			black_bg.setVisibility(View.GONE);
			select_layout.startAnimation(animationDown);
			select_layout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// An empty token is treated as not logged in.
		String token = ((MyApplication) getApplicationContext()).mUser.token;
		// 当前未登录状态，要求登录
		if (isFirstLoad && TextUtils.isEmpty(token)) { 
			isFirstLoad = false;
			toast("登录后才可以查看订单哦");
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else if (TextUtils.isEmpty(token)) {
			finish(); // 从登录页返回后仍未登录，关闭当前页面
		}
		// The list is reloaded from the first page on every resume, so changes made in detail or
		// comment screens show up.
		getData2();
	}

	private class MyAdapter extends BaseAdapter {

		/**
		 * Indexed by orderStatus % 9, so statuses 1 to 8 get a badge; for example status 6 uses
		 * bg_pay_state_3, and index 0 removes the background.
		 */
		private int[] bg_pay_states = { 0, R.drawable.bg_pay_state_1, R.drawable.bg_pay_state_1, R.drawable.bg_pay_state_2, R.drawable.bg_pay_state_4, R.drawable.bg_pay_state_1, R.drawable.bg_pay_state_3,
				R.drawable.bg_pay_state_4, R.drawable.bg_pay_state_4 };
		/**
		 * Indexed directly by orderType 1 to 3: clinic, consult, checkup.
		 */
		private int[] img_form_types = { 0, R.drawable.img_form_clinic_offline, R.drawable.img_form_ask_online, R.drawable.img_form_dingzhi };
		private List<OrderListItem> datas;
		private LayoutInflater inflater;

		public MyAdapter(List<OrderListItem> datas) {
			this.datas = datas;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return datas == null ? -1 : datas.size();
		}

		@Override
		public OrderListItem getItem(int position) {
			return datas == null ? null : datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each branch below must set both visibility and content, or a
			// reused view keeps the previous order's state.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_form_list, null);
				holder.form_pay_state = (TextView) convertView.findViewById(R.id.form_pay_state);
				holder.form_no = (TextView) convertView.findViewById(R.id.form_no);
				holder.form_date_xiadan = (TextView) convertView.findViewById(R.id.form_date_xiadan);
				holder.btn_more = (TextView) convertView.findViewById(R.id.btn_more);
				holder.form_taocan = (TextView) convertView.findViewById(R.id.form_taocan);
				holder.form_clinic = (TextView) convertView.findViewById(R.id.form_clinic);
				holder.form_date_tijian = (TextView) convertView.findViewById(R.id.form_date_tijian);
				holder.btn_go_pingjia = (TextView) convertView.findViewById(R.id.btn_go_pingjia);
				holder.price_single = (TextView) convertView.findViewById(R.id.price_single);
				holder.price_single_count = (TextView) convertView.findViewById(R.id.price_single_count);
				holder.price_total = (TextView) convertView.findViewById(R.id.price_total);
				holder.price_single_layout = convertView.findViewById(R.id.price_single_layout);
				holder.img_form_type = (ImageView) convertView.findViewById(R.id.img_form_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final OrderListItem item = datas.get(position);
			holder.form_pay_state.setText(item.getOrderPayStatu());
			// The modulo keeps the index inside the 9-entry array.
			holder.form_pay_state.setBackgroundResource(bg_pay_states[item.orderStatus % 9]);
			holder.form_no.setText("订单:" + item.id);
			holder.img_form_type.setImageResource(img_form_types[item.orderType]);
			holder.form_date_xiadan.setText(Util.mOrderTimeStr(item.createtime));
			// 套餐和医生
			if (3 != item.orderType) {
				holder.form_taocan.setText(item.doctorName + "(" + item.titleName + ")");
			} else {
				holder.form_taocan.setText("");
			}
			// Type 2 (consult) rows have no location.
			if (2 == item.orderType) {
				holder.form_clinic.setVisibility(View.GONE);
			} else {
				holder.form_clinic.setVisibility(View.VISIBLE);
				holder.form_clinic.setText("地点:" + item.clinicName);
			}
			holder.form_date_tijian.setText("时间:" + Util.millisecondToDateStr1(item.estimatedTime));
			// 评价
			if (6 != item.orderStatus) {
				holder.btn_go_pingjia.setVisibility(View.GONE);
			} else { // 只有状态为6的订单才可以评价
				holder.btn_go_pingjia.setVisibility(View.VISIBLE);
				holder.btn_go_pingjia.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(MyOrderActivity.this, DoCommentActivity.class);
						intent.putExtra("orderid", item.id); // 订单id
						intent.putExtra("clinicId", item.clinicId); // 医院id
						intent.putExtra("doctorId", item.doctorId); // 医生id
						startActivity(intent);
					}
				});
			}
			// 价格
			if (item.orderType == 3) {
				holder.price_single_layout.setVisibility(View.VISIBLE);
				holder.price_single_count.setText("×1");
				// Amounts are in cents: 12345 shows as ￥123.45.
				holder.price_single.setText("￥" + item.amount / 100.0f);
			} else {
				holder.price_single_layout.setVisibility(View.GONE);
			}
			holder.price_total.setText("￥" + item.amount / 100.0f);
			return convertView;
		}

		private class ViewHolder { // 优化性能
			TextView btn_more;
			TextView form_pay_state; // 订单是否支付
			TextView form_no; // 订单code
			TextView form_taocan; // 套餐
			TextView form_date_xiadan; // 下单时间
			TextView form_clinic; // 地点
			TextView form_date_tijian; // 时间
			TextView price_single_count;
			TextView btn_go_pingjia;
			TextView price_single;
			TextView price_total;
			View price_single_layout;
			ImageView img_form_type;
		}

	}

}
