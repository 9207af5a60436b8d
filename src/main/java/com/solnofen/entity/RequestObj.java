/*
 * Request envelope built from caller-supplied token, udid, method and params; the constructor also
 * fixes channel to a literal and reads version through Util, while userid stays null unless set.
 */
package com.solnofen.entity;

import android.content.Context;

import com.solnofen.util.Util;

import java.util.Map;

public class RequestObj {
	public String udid;// 终端唯一码
	public String token;
	public String method;// 命令号
	public Map<String, Object> params;

	public String userid;
	public String channel;// 渠道
	public String version;// 客户端版本号

	public RequestObj(Context context, String token, String udid, String method, Map<String, Object> params) {
		this.udid = udid;
		this.token = token;
		this.method = method;
		this.params = params;
		channel = "_360";
		version = Util.getVersionName(context);
	}
}
