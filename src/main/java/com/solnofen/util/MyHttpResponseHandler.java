/*
 * Uses the same parsing and dispatch as HttpResponseHandler, but reads the error code under the
 * lowercase key "errorcode". The code argument becomes the request name in logs.
 */
package com.solnofen.util;

import android.content.Context;

/**
 * Http.post（旧接口）的回调。应答为 {errorcode, entity}：流程与 HttpResponseHandler 相同，
 * 只是错误码的键名为小写的 errorcode。
 */
public class MyHttpResponseHandler extends HttpResponseHandler {

	public MyHttpResponseHandler(Context context, String code) {
		this(context, code, null);
	}

	public MyHttpResponseHandler(Context context, String code, String failMessage) {
		// The four-argument constructor is package-private, which is why this subclass must live
		// in util.
		super(context, code, failMessage, "errorcode");
	}
}
