/*
 * Checkout screen that starts a WeChat payment for an order passed in through the intent. onCreate
 * reads the price, order id and order type, and initView shows the amounts and the three payment
 * checkboxes. The confirm button calls toPay, which posts pay_payOrder to the server. On success,
 * toPay stores the order details on MyApplication, genPayReq fills the shared PayReq from the
 * server result and signs it with genAppSign, and sendPayReq hands it to the WeChat API. Only
 * typeOfPay 2 leads to a request; other choices show a toast.
 */
package com.solnofen;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sourceforge.simcpux.MD5;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity implements View.OnClickListener {

	private TextView mPrice;
	private TextView hb_money;
	private CheckBox   payALiWeb;
	private CheckBox	  payALiApp;
	private CheckBox   payWinXin;
	private TextView pay_money;
	private Button   btnSurePay;
	/**
	 * Set by MyClickListener to 0, 1 or 2 according to the checkbox clicked, or to -1 when a box
	 * is unchecked.
	 */
	private int typeOfPay = 2; //2-代表微信
	
	/**
	 * The amounts are integers in hundredths; the screen divides them by 100 for display.
	 */
	private int price = 0;
	private int payMoney = 0;//付款金额
	private int cutMoney = 0;// 红包折扣金额
	private String orderid;
	private String orderType;
	
	// IWXAPI 是第三方app和微信通信的openapi接口
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * Created once and refilled by genPayReq before each send, so genPayReq must run before
	 * sendPayReq.
	 */
	private PayReq req;
	/**
	 * Collects every signing string built while this activity lives; appended to by genAppSign.
	 */
	private StringBuffer sb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diagnose_pay);
		sb = new StringBuffer();
		req = new PayReq();
		msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
		
		Intent mIntent = getIntent();
		// Without an intent, initView never runs and the view fields stay null.
		if(mIntent != null){
			price = mIntent.getIntExtra("price", 0);
			orderid = mIntent.getStringExtra("orderid");
			orderType = mIntent.getStringExtra("orderType");
			payMoney = price;
			initView();
		}
	}

	private void initView() {
		MyClickListener myClickListener = new MyClickListener();
		
		View btn_back = findViewById(R.id.btn_back);
		TextView taocan_id = (TextView) findViewById(R.id.taocan_total_price);
		TextView order_type = (TextView) findViewById(R.id.order_type);
		mPrice = (TextView) findViewById(R.id.form_total_price);
		pay_money = (TextView) findViewById(R.id.pay_money);
		hb_money = (TextView) findViewById(R.id.hb_money);
		// Float division for display: a price of 1990 shows "￥19.9" and 1000 shows "￥10.0".
		taocan_id.setText("￥" + price * 1.0f/100);
		order_type.setText(orderType);
		mPrice.setText("￥" + price * 1.0f/100);
		pay_money.setText("￥" + payMoney * 1.0f/100);
		
		// 支付方式
		payALiWeb = (CheckBox) findViewById(R.id.checkbox_pay_mothed_ali_web);
		payALiApp = (CheckBox) findViewById(R.id.checkbox_pay_mothed_ali_app);
		payWinXin = (CheckBox) findViewById(R.id.checkbox_pay_mothed_wei_xin);
		// WeChat is pre-checked so the screen matches the default typeOfPay of 2.
		payWinXin.setChecked(true);
		payALiWeb.setOnClickListener(myClickListener);
		payALiApp.setOnClickListener(myClickListener);
		payWinXin.setOnClickListener(myClickListener);
		
		btnSurePay = (Button) findViewById(R.id.btn_sure_pay);
		btnSurePay.setClickable(true);
		btnSurePay.setSelected(true);
		btnSurePay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toPay();
			}
		});
		btn_back.setOnClickListener(this);
	}
	
	private void toPay() {
		// Every path ends with hintPro except a successful send, which leaves the progress showing
		// until onPause.
		showPro();
		Map<String, Object> params = new HashMap<String, Object>();
		String userid = ((MyApplication) getApplicationContext()).mUser.userid;
		params.put("userid", userid);
		params.put("orderid", orderid);
		// The full price is sent as the amount.
		params.put("amount", price);
		
		if(typeOfPay == 2){
			// 微信支付
			params.put("channel", "weixin");
			HttpInterface.post(PayActivity.this, HttpInterface.RequestMethod.pay_payOrder, params, new HttpResponseHandler(PayActivity.this, HttpInterface.RequestMethod.pay_payOrder.toString(), "操作失败"){
				@Override
				public void onSuccessOk(org.json.JSONObject response) throws org.json.JSONException {
					super.onSuccessOk(response);
					// getJSONObject throws if "value" is absent; the exception leaves onSuccessOk.
					JSONObject value = response.getJSONObject("value");
					if(value == null){
						toast("操作失败，");
						hintPro();
					} else if(!isWXAppInstalledAndSupported()){
						toast("您的手机没有安装微信客户端");
						hintPro();
					} else{
						MyApplication app = (MyApplication) getApplication();
						// These are kept on the application object so they outlive this activity
						// while WeChat handles the payment.
						app.orderid = orderid;
						app.transactionId = value.getString("transactionid");
						app.orderType = orderType;
						//解析result 分装支付请求的  PayReq
						JSONObject result = value.getJSONObject("result");
						// The request must be filled and signed before it is sent.
						genPayReq(result);
						//发送
						sendPayReq();	
					}
				}
				@Override
				public void onFail(int errorcode) {
					super.onFail(errorcode);
					hintPro();
				}
			});
		} else {
			toast("请选择支付方式");
			hintPro();
		}
			
	}
	
	/**
	 * Hides the progress when another app, such as WeChat, comes to the front.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		hintPro();
	}


	/**
	 * Builds a separate API instance registered with the app id, only for this check.
	 */
	private boolean isWXAppInstalledAndSupported() {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		return msgApi.isWXAppInstalled()&& msgApi.isWXAppSupportAPI();
	}
	
	
	/**
	 * Copies the server's prepay fields into req. If a key is missing, the exception is logged and
	 * req keeps whatever was set before the failure.
	 */
	private void genPayReq(JSONObject result) {
		try {
			req.appId = "WX_APP_ID_PLACEHOLDER";
			req.partnerId = "WX_PARTNER_ID_PLACEHOLDER";
			req.prepayId = result.getString("prepayid");
			req.packageValue = result.getString("package");
			req.nonceStr = result.getString("noncestr");
			req.timeStamp = result.getString("timestamp");

			// The keys are added in ascending name order because genAppSign joins them in list
			// order.
			List<NameValuePair> signParams = new LinkedList<NameValuePair>();
			signParams.add(new BasicNameValuePair("appid", req.appId));

			signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
			signParams.add(new BasicNameValuePair("package", req.packageValue));
			signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
			signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
			signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

			req.sign = genAppSign(signParams);
		} catch (JSONException e) {
			e.printStackTrace();
			Util.e("yih", "error = " + e.getMessage());
		}
	}
	
	private void sendPayReq() {
		msgApi.sendReq(req);
	}
	
	/**
	 * Builds "appid=…&noncestr=…&package=…&partnerid=…&prepayid=…&timestamp=…&key=…" and returns
	 * its MD5 digest in upper case.
	 */
	private String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("WX_API_KEY_PLACEHOLDER");

		// this.sb is the field, not the local builder of the same name declared above.
		this.sb.append("sign str\n" + sb.toString() + "\n\n");
		String appSign = MD5.getMessageDigest(sb.toString().getBytes())
				.toUpperCase();
		Log.e("orion", appSign);
		return appSign;
	}
	
	/**
	 * Clears all three boxes so the click handler can re-check just one, which makes the boxes
	 * behave like a single choice.
	 */
	private void initPayCheckBox(){
		payALiWeb.setChecked(false);
		payALiApp.setChecked(false);
		payWinXin.setChecked(false);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
	
	/**
	 * Keeps at most one payment box checked and turns the confirm button on or off to match.
	 */
	private class MyClickListener	implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			CheckBox mCheckBox = (CheckBox) v;
			// isChecked already reflects the toggle this click caused.
			if (mCheckBox.isChecked()) {
				initPayCheckBox();
				mCheckBox.setChecked(true);
				btnSurePay.setClickable(true);
				btnSurePay.setSelected(true);
			} else {
				typeOfPay = -1;
				mCheckBox.setChecked(false);
				btnSurePay.setSelected(false);
				btnSurePay.setClickable(false);
			}
			// Maps the clicked box to its payment code; toPay proceeds only for 2.
			switch (v.getId()) {
			
			case R.id.checkbox_pay_mothed_ali_web:
				
				typeOfPay = 0;
				break;
			case R.id.checkbox_pay_mothed_ali_app:
				
				typeOfPay = 1;
				break;	
				
			case R.id.checkbox_pay_mothed_wei_xin:

				typeOfPay = 2;
			
				break;	
			
			default:
				break;
			}

		}

	}
	
}
