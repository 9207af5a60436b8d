/*
 * Shows the outcome of a WeChat SDK payment, reports it to the server and sends the user back to
 * the page the payment started from. onCreate and onNewIntent pass the incoming intent to the SDK,
 * which calls onResp. onResp stores the error code and posts it to the server when the response
 * type is 5. It then fills the result views from that code and from the order fields kept on the
 * application object. initView picks one return target from MyApplication.pay_road; both buttons
 * and the back key start it, and onPause finishes this screen.
 */
package com.solnofen.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solnofen.BaseActivity;
import com.solnofen.MainActivity;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.diagnose.Diagnose2Activity;
import com.solnofen.personal.MyOrderActivity;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * Description:微信支付后返回界面，用于微信SDK支付后返回的类
 * <p>
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    private Intent intent;  //该对象用于点击返回后，结束支付界面，进入其他界面
    
    //用来接收支付结果，默认为失败
    private int errorCode = -999;
	
	private TextView top_title;
	private ImageView pay_result_img;
	private TextView pay_result_text, pay_result_orderid, pay_result_info;
	
	private MyApplication app;
	
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        // The SDK reads the payment result from the intent and calls onReq or onResp on this
        // handler; onResp looks up its own views, which setContentView has already created.
        api.handleIntent(getIntent(), this);
        initView();
    }
    
    /**
     * 
     * <p>
     * Description:初始化控件
     * <p>
     */
    private void initView() {
    	MyClickListener clickListener = new MyClickListener();
    	
    	//获取点击支付时的入口页，并根据入口页的不同选择返回按钮后的跳转对象
    	int road = MyApplication.pay_road;
    	// Built once here and reused by both buttons and the back key. CLEAR_TOP removes
    	// activities above the target when it is already in the task.
    	intent = new Intent();
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	Util.e("yih", "pay_road = " + road);
    	
    	// For example, road 2 returns to MyOrderActivity, while 0 or any value other than 1 or 2
    	// falls back to MainActivity.
    	switch (road) {
		case 1:
			Util.e("yih", "pay_road 1= " + road);
			intent.setClass(this, Diagnose2Activity.class);
			break;
			
		case 2:
			Util.e("yih", "pay_road 2= " + road);
			intent.setClass(this, MyOrderActivity.class);
			break;

		default:
			intent.setClass(this, MainActivity.class);
			break;
		}

    	Button btn_back = (Button) findViewById(R.id.btn_back);
    	Button btn_finish = (Button) findViewById(R.id.btn_finish);
    	btn_back.setOnClickListener(clickListener);
    	btn_finish.setOnClickListener(clickListener);
	}
	



	/**
	 * 点击控件的监听器，仅分发点击事件。
	 */
	private class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			WXPayEntryActivity.this.startActivity(intent);
		}
	}
	
	@Override
    public void onBackPressed() {
		// super is not called, so back opens the chosen target instead of simply closing; onPause
		// then finishes this screen.
		WXPayEntryActivity.this.startActivity(intent);
    }
	
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest payment
        // result.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Must be set before testRresult, which reads the user and order fields from app.
		app = (MyApplication)this.getApplication();
		errorCode = resp.errCode;
		Util.e(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		//若resp.getType()==5则为支付返回的结果
		if(resp.getType() == 5) {
			testRresult();
		}

		top_title =  (TextView) findViewById(R.id.top_title);
		pay_result_img = (ImageView) findViewById(R.id.pay_result_img);
		pay_result_text = (TextView) findViewById(R.id.pay_result_text);
		pay_result_orderid = (TextView) findViewById(R.id.pay_result_orderid);
		
		pay_result_info = (TextView) findViewById(R.id.pay_result_info);
		pay_result_info.setText("您可进入个人中心查看您的订单详情\n"
				+ "近期会有门诊中心客服与您联系\n"
				+ "感谢您的信赖");
		
		
		// Only 0 changes the image. For example, code -2 shows the cancel texts and keeps the
		// layout's default image; codes other than 0, -1 and -2 leave only the info text set.
		switch (errorCode) {
			case 0:
				top_title.setText("支付成功");
				pay_result_text.setText("支付成功！");
				pay_result_orderid.setText("您已成功预约" + app.orderType + "！\n您的订单ID号为\n" + app.orderid);
				pay_result_img.setImageResource(R.drawable.img_pay_success);
				break;
	
			case -1:
				top_title.setText("支付失败");
				pay_result_text.setText("支付失败！");
				pay_result_orderid.setText("很抱歉您预约" + app.orderType + "失败！\n您的订单ID号为\n" + app.orderid);
				break;
	
			case -2:
				top_title.setText("取消支付");
				pay_result_text.setText("用户取消支付！");
				pay_result_orderid.setText("您已取消预约" + app.orderType + "！\n您的订单ID号为\n" + app.orderid);
				break;
	
			default:
				break;
		}
	}

	/**
	 * 
	 * <p>
	 * Description:暂停界面时，退出该界面
	 * <p>
	 */
	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}
    
	/**
	 * Posts the user id, order id, transaction id, channel and SDK code, e.g. 0 sent as "0", to
	 * the client callback endpoint.
	 */
	private void testRresult() {
		showPro();
		
		Map<String, Object> map = new HashMap<String, Object>();
    	map.put("userid", app.mUser.userid);
    	map.put("orderid", app.orderid);
    	map.put("transactionId", app.transactionId);
    	map.put("channel", "weixin");
    	map.put("callbackData", String.valueOf(errorCode));

    	HttpInterface.post(this, HttpInterface.RequestMethod.pay_clientCallback, map, new HttpResponseHandler(this, HttpInterface.RequestMethod.pay_clientCallback.toString()) {
    		@Override
			public void onSuccessOk(JSONObject jsonData)
					throws JSONException {
				super.onSuccessOk(jsonData);
			}

    		@Override
    		public void onResult() {
    			super.onResult();
    			// Hides the progress shown at the start of testRresult; this is done in onResult
    			// rather than in onSuccessOk.
    			WXPayEntryActivity.this.hintPro();
    		}
		});
	}
}
