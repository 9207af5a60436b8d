/*
 * Request parameters that put sysType=1 into the URL parameters each time the parameter list is
 * built.
 */
package com.solnofen.util;

import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CRMRequestParams extends RequestParams {

	@Override
	protected List<BasicNameValuePair> getParamsList() {
		urlParams.put("sysType","1");
		return super.getParamsList();
	}
}
