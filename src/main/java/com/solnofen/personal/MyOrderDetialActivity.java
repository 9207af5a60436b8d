/*
 * Shows the details of one order, which it loads by order id and the signed-in user's id, and
 * offers actions that depend on the order's status. onCreate reads the id and calls getData. When
 * the response is not empty, its JSON value is parsed into item and initView fills the screen.
 * initView and the bottom-button handlers both read item, so they depend on that parse having
 * happened. The two bottom buttons change meaning with orderStatus: on an unpaid order (1) they
 * cancel or pay, on a paid order (3) they cancel with a refund request, and on a completed order
 * (6) they open a review. Each cancellation passes through a confirm dialog to cancelOrder, which
 * posts to the server and closes the screen only when an unpaid order was cancelled.
 */
package com.solnofen.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnofen.BaseActivity;
import com.solnofen.MyApplication;
import com.solnofen.PayActivity;
import com.solnofen.R;
import com.solnofen.ask.DoctorPageActivity;
import com.solnofen.diagnose.ClinicIntroduceActivity;
import com.solnofen.diagnose.ClinicPriceIncludeActivity;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.DialogConfirm;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：订单详情
 */
public class MyOrderDetialActivity extends BaseActivity implements OnClickListener{
	private ImageView imgNoData;
	/**
	 * Comes from the launching intent extra "orderid"; it is sent with every request and passed on
	 * to the pay and review screens.
	 */
	private String orderid;
	private String userid;
	/**
	 * Stays null until getData parses a response; every read in initView and onClick assumes it
	 * has been set.
	 */
	private OrderDetialItem item = null;//数据当前项
	/**
	 * Display label of the order type, taken from orderTypeTexts in initView; it is shown in
	 * several labels and passed to PayActivity.
	 */
	private String orderType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_detial);

		Intent intent = getIntent();
		orderid = intent.getStringExtra("orderid");
		// The user id comes from the application-wide user object and is sent alongside orderid in
		// both requests.
		userid = ((MyApplication)getApplicationContext()).mUser.userid;
		findViewById(R.id.btn_back).setOnClickListener(this);
		imgNoData = (ImageView) findViewById(R.id.top_view_no_data);

		// The views are filled only after the request returns, in getData's success callback.
		getData();
	}
	/**
	 * Called only from getData's success callback, after item has been parsed, so every field read
	 * here comes from the server response.
	 */
	private void initView() {
		imgNoData = (ImageView) findViewById(R.id.top_view_no_data);
		Button btn1 = (Button) findViewById(R.id.btn_bottom_1);
		Button btn2 = (Button) findViewById(R.id.btn_bottom_2);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		// Sets up the bottom bar by status. Status 1 shows cancel and pay. Status 3 shows only
		// cancel, because button 2 is hidden. Status 6 shows only review. Any other status hides
		// the whole bar. onClick switches on the same codes.
		switch (item.orderStatus) {
			case 1:
				((TextView)findViewById(R.id.text_123)).setText("请您在30分钟内完成支付");
				btn1.setText("取消订单");
				btn2.setText("去付款");
				break;
			case 3:
				btn1.setText("取消订单");
				btn2.setText("确认完成");
				btn2.setVisibility(View.GONE);
				break;
			case 6://完成则显示评价按钮
				btn1.setText("评价");
				btn2.setText("查看病历");
				btn2.setVisibility(View.GONE);
				break;
			default:
				findViewById(R.id.bottom_layout).setVisibility(View.GONE);;
				break;
		}
		// Index 0 is empty so that orderType codes 1 to 3 index the array directly; for example,
		// orderType 2 picks the online consultation label.
		String[] orderTypeTexts = {"","线下门诊","线上问诊","定制体检"};
		orderType = orderTypeTexts[item.orderType];
		((TextView)findViewById(R.id.title_order_state)).setText(item.getOrderPayStatu() + "订单");
		((TextView)findViewById(R.id.order_type)).setText(orderType + "订单号：");
		((TextView)findViewById(R.id.order_id)).setText(item.id);

		((TextView)findViewById(R.id.user_name)).setText(item.patinetName);
		((TextView)findViewById(R.id.user_card_id)).setText(item.idNumber);
		((TextView)findViewById(R.id.user_phone)).setText(item.phone);

		((TextView)findViewById(R.id.doctor_name)).setText(item.doctorName + "(" + item.titleName + ")");
		((TextView)findViewById(R.id.doctor_address)).setText(item.doctorHospital);
		//进入医生详情页
		findViewById(R.id.doctor_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MyOrderDetialActivity.this, DoctorPageActivity.class);
				intent.putExtra("doctorId", item.doctorId);
				startActivity(intent);
			}
		});

		((TextView)findViewById(R.id.clinic_name)).setText(item.clinicName);
		((TextView)findViewById(R.id.clinic_address)).setText(item.clinicAddress);
		//进入诊所详情页
		findViewById(R.id.clinic_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MyOrderDetialActivity.this, ClinicIntroduceActivity.class);
				intent.putExtra("clinicId", item.clinicId);
				startActivity(intent);
			}
		});

		if(item.orderType == 2){//判断是否是线上问诊
			//隐藏诊所信息
			findViewById(R.id.clinic_layout).setVisibility(View.GONE);
		}
		// Amounts are kept in hundredths of a yuan, so item.amount/100f turns 12850 into 128.5,
		// here and in the totals below.
		if(item.orderType == 3){//判断是否是定制体检
			//隐藏医生信息
			findViewById(R.id.doctor_layout).setVisibility(View.GONE);
			//显示套餐费用
			findViewById(R.id.tancan_money_layout).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.taocan_price)).setText("套餐费：￥" + item.amount/100f);
			//查看更多点击事件
			((TextView)findViewById(R.id.taocan_more)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(MyOrderDetialActivity.this, ClinicPriceIncludeActivity.class));
				}
			});
		}

		((TextView)findViewById(R.id.taocan_user_date)).setText(Util.millisecondToDateStr4(item.estimatedTime));
		((TextView)findViewById(R.id.taocan_name)).setText(orderType);//设置套餐名或项目名
		((TextView)findViewById(R.id.pay_amount)).setText("￥" + item.amount/100f);
		// The payment method is filled in only once the order is past the unpaid state; for status
		// 1 the view keeps its layout text.
		if(item.orderStatus != 1) {//1表示待支付
			((TextView) findViewById(R.id.pay_method)).setText(item.getPayMethod());//支付方式
		}
		((TextView)findViewById(R.id.money_finally)).setText("￥" + item.amount/100f);
		((TextView)findViewById(R.id.date_order_start)).setText("下单日期：" + Util.millisecondToDateStr4(item.createtime));
	}
	/**
	 * 点击事件
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// The back button closes the screen; both bottom buttons branch on item.orderStatus, and a
		// status with no case does nothing.
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_bottom_1:
				switch (item.orderStatus) {
					case 1://待支付------> 取消订单
						// Confirming passes status 1 to cancelOrder, so on success the screen
						// closes.
						DialogConfirm dialog = new DialogConfirm(MyOrderDetialActivity.this, new DialogConfirm.onConfirmClick() {
							@Override
							public void onClick(String result) {
								cancelOrder(orderid,item.orderStatus);
							}
						}, "取消订单：" + orderid + " ?");
						dialog.show();
						break;
					case 3://支付成功------> 取消退款
						// Uses the same cancel request as an unpaid order; this toast appears
						// before the request returns, and cancelOrder shows a second one on
						// success while the screen stays open.
						DialogConfirm dialog1 = new DialogConfirm(MyOrderDetialActivity.this, new DialogConfirm.onConfirmClick() {
							@Override
							public void onClick(String result) {
								toast("您的退款申请已提交 ");
								cancelOrder(orderid,item.orderStatus);
							}
						}, "根据退改条款，此时取消订单将会收取一定比例的违约金，您确认要取消订单并申请退款吗？");
						dialog1.show();
						break;
					case 6://完成------> 评价
						// Hands the order, clinic and doctor ids to the review screen.
						Intent intent = new Intent(MyOrderDetialActivity.this, DoCommentActivity.class);
						intent.putExtra("orderid", orderid);
						intent.putExtra("clinicId", item.clinicId);
						intent.putExtra("doctorId", item.doctorId);
						startActivity(intent);
						break;
				}
				break;
			case R.id.btn_bottom_2:
				switch (item.orderStatus) {
					case 1://待支付------> 去付款
						// Sets the shared MyApplication.pay_road to 2 before opening PayActivity
						// with the order id, the amount in hundredths and the order type label.
						MyApplication.pay_road = 2;
						Intent intent_pay = new Intent(MyOrderDetialActivity.this, PayActivity.class);
						intent_pay.putExtra("orderid", orderid);
						intent_pay.putExtra("price", item.amount);
						intent_pay.putExtra("orderType", orderType);
						startActivity(intent_pay);
						break;
					case 6://完成------> 查看病历
						toast("查看病历");
						break;
				}
				break;
		}
	}
	/**
	 * 取消订单
	 */
	private void cancelOrder(String orderid, final int orderStatus) {
		// Shows progress, which onResult hides. On success, status 1 gives a cancelled toast and
		// closes the screen; any other status gives a refund-submitted toast and leaves the screen
		// open. "取消失败" is passed to the handler as its failure text.
		showPro();
		Map<String, Object> params = new HashMap<>();
		params.put("userid", userid);
		params.put("orderid", orderid);
		HttpInterface.post(this, HttpInterface.RequestMethod.treatOperate_cancelOrder, params,new HttpResponseHandler(MyOrderDetialActivity.this, HttpInterface.RequestMethod.treatOperate_cancelOrder.toString(),"取消失败"){

			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				if(orderStatus == 1){
					toast("成功取消订单！");
					finish();
				}else{
					toast("您的退款申请已提交成功");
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
	 * 加载订单数据
	 */
	private void getData() {
		// Posts orderid and userid; the progress shown here is hidden in onResult, and onFail
		// shows the no-data image.
		showPro();
		Map<String, Object> params = new HashMap<>();
		params.put("orderid", orderid);
		params.put("userid", userid);
		HttpInterface.post(this, HttpInterface.RequestMethod.treatOperate_findOrderById, params,new HttpResponseHandler(MyOrderDetialActivity.this, HttpInterface.RequestMethod.treatOperate_findOrderById.toString()) {
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				String entity = response.getString("value");
				//判断是否为空，返回
				if (TextUtils.isEmpty(entity) || "null".equals(entity)){
					return;
				}
				item = JSON.parseObject(entity, OrderDetialItem.class);
				//初始化
				initView();
				// The no-data image is hidden only after the views have been filled successfully.
				findViewById(R.id.top_view_no_data).setVisibility(View.GONE);
			}

			@Override
			public void onResult() {
				super.onResult();
				hintPro();
			}

			@Override
			public void onFail(int errorcode) {
				super.onFail(errorcode);
				//显示无数据提示界面
				imgNoData.setVisibility(View.VISIBLE);
			}

		});
	}

}
