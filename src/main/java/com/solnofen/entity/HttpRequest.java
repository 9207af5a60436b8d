/*
 * Request envelope: the constructor fills device and client fields, leaving method, requestType,
 * token and params null for the caller to set.
 */
package com.solnofen.entity;

import android.content.Context;
import android.os.Build;

import com.solnofen.util.Util;

import java.util.Map;

public class HttpRequest {
	public String deviceid;// 设备号
	public String channel;// 渠道
	public String clientVersion;// 客户端版本号
	public String machineName;// 机器名称
	public String platform;// 平台号
	public String method;// 命令号
	public String requestType;// 请求类型
	
	public String token;
	public Map<String, Object> params;

	/**
	 * Platform and channel are fixed literals; the rest come from Util and Build.MODEL.
	 */
	public HttpRequest(Context context) {
		this.platform = "1";
		this.deviceid = Util.getImei(context);
		this.channel = "_360";
		this.clientVersion = Util.getVersionName(context);
		this.machineName = Build.MODEL;
	}

}
