// Stand-in for the WeChat SDK (no registry serves it; a billing stand-in): there is no WeChat and no payment.
// sendReq(PayReq) records the request and answers UNPAID (errCode -2, cancelled) by starting the app's
// .wxapi.WXPayEntryActivity; only a test's own call to setNextPayResult can make the next answer another code (0 = paid).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	/** 未支付（用户取消） */
	public static final int UNPAID = -2;
	private static final String EXTRA_RESP_TYPE = "wxapi_resp_type";
	private static final String EXTRA_RESP_ERRCODE = "wxapi_resp_errcode";
	private static int nextPayResult = UNPAID;
	private static BaseReq lastRequest;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(context, appId);
	}

	/** 只供测试调用：下一次支付的答复码（0 = 已支付），答复一次后回到未支付 */
	public static synchronized void setNextPayResult(int errCode) {
		nextPayResult = errCode;
	}

	/** 最近一次 sendReq 的请求 */
	public static synchronized BaseReq getLastRequest() {
		return lastRequest;
	}

	private static synchronized int takePayResult() {
		int result = nextPayResult;
		nextPayResult = UNPAID;
		return result;
	}

	private static class StandInApi implements IWXAPI {
		private final Context context;
		private String appId;

		StandInApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return true;
		}

		/** 支付请求：记下，并把答复交给应用的 .wxapi.WXPayEntryActivity */
		@Override
		public boolean sendReq(BaseReq req) {
			synchronized (WXAPIFactory.class) {
				lastRequest = req;
			}
			if (!(req instanceof PayReq)) {
				return true;
			}
			int errCode = takePayResult();
			Log.i("WXAPI", "pay " + appId + " prepayId=" + ((PayReq) req).prepayId + " -> errCode " + errCode);
			final Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
			intent.putExtra(EXTRA_RESP_TYPE, req.getType());
			intent.putExtra(EXTRA_RESP_ERRCODE, errCode);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					context.startActivity(intent);
				}
			});
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || intent.getIntExtra(EXTRA_RESP_TYPE, 0) != PayReq.TYPE) {
				return false;
			}
			handler.onResp(new PayResp(intent.getIntExtra(EXTRA_RESP_ERRCODE, UNPAID)));
			return true;
		}
	}
}
