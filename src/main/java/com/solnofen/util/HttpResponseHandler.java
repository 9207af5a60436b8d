/*
 * Turns a text reply into callbacks. onSuccess parses the JSON and passes it to onSuccessJSON,
 * which reads the code under errorCodeKey and calls onSuccessOk for 0, or stores message and calls
 * onFail for anything else. A transport failure goes to onFailure, and onFinish always ends with
 * onResult. Subclasses override onSuccessOk, onFail or onResult, and can call super to keep the
 * default log and toast.
 */
package com.solnofen.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpInterface.post 的回调。应答为明文 JSON {errorCode, message, value}：
 * errorCode 为 0 时 onSuccessOk，否则 onFail(errorCode)；网络失败 onFailure；
 * 每个请求结束时调用一次 onResult。
 */
public class HttpResponseHandler extends TextHttpResponseHandler {

	// 字段都是 private：匿名子类里的同名字段和方法（context、toast…）仍指外部类的
	private final Context context;
	private final String requestName;
	private final String failMessage;
	/** 应答中错误码的键名 */
	private final String errorCodeKey;
	/** 服务器返回的 message，没有时为空串 */
	private String message = "";

	public HttpResponseHandler(Context context, String requestName) {
		this(context, requestName, null);
	}

	public HttpResponseHandler(Context context, String requestName, String failMessage) {
		this(context, requestName, failMessage, "errorCode");
	}

	/**
	 * Package-private, so only classes in util such as MyHttpResponseHandler can choose another
	 * error code key.
	 */
	HttpResponseHandler(Context context, String requestName, String failMessage, String errorCodeKey) {
		this.context = context;
		this.requestName = requestName;
		this.failMessage = failMessage;
		this.errorCodeKey = errorCodeKey;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		// A body that is not JSON, lacks the key, or has a non-integer code raises JSONException.
		// So does a JSONException thrown by an overriding onSuccessOk. Either one ends in the
		// failMessage toast or a generic data-error toast.
		try {
			onSuccessJSON(new JSONObject(responseString));
		} catch (JSONException e) {
			Util.e(requestName, "应答解析失败");
			Util.printStackTrace(e);
			toast(TextUtils.isEmpty(failMessage) ? "数据错误，请稍后再试" : failMessage);
		}
	}

	/** 收到应答：按错误码分发 */
	public void onSuccessJSON(JSONObject response) throws JSONException {
		// getInt also accepts numeric strings, for example "0" gives 0.
		int errorCode = response.getInt(errorCodeKey);
		if (errorCode == 0) {
			onSuccessOk(response);
		} else {
			// optString gives "" when the key is absent, so message is never null.
			message = response.optString("message");
			onFail(errorCode);
		}
	}

	/** 成功（错误码为 0），response 为整个应答 */
	public void onSuccessOk(JSONObject response) throws JSONException {
		Util.e(requestName, "成功");
	}

	/** 服务器返回错误码 */
	public void onFail(int errorCode) {
		Util.e(requestName, errorCodeKey + "=" + errorCode + " " + message);
		// failMessage takes precedence over the server text. When both are empty, nothing is shown
		// and the error is only logged.
		if (!TextUtils.isEmpty(failMessage)) {
			toast(failMessage);
		} else if (!TextUtils.isEmpty(message)) {
			toast(message);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		Util.e(requestName, "请求失败 " + statusCode + " " + throwable);
		// Shows failMessage or a generic network-error toast, whatever the status code.
		toast(TextUtils.isEmpty(failMessage) ? "网络错误，请稍后再试" : failMessage);
	}

	@Override
	public void onFinish() {
		// The library calls onFinish after either outcome, so onResult runs once per request.
		onResult();
	}

	/** 请求结束（成功、失败都调用一次） */
	public void onResult() {
	}

	private void toast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
