/*
 * Login request envelope; the constructor stores the given imei, method and params references as
 * they are.
 */
package com.solnofen.entity;

import java.util.Map;

public class RequestLogin {
	
	public String imei;// 终端唯一码
	public String method;// 命令号
	public Map<String, String> params;
	
	public RequestLogin(String imei , String method , Map<String, String> params){
		this.imei = imei;
		this.method = method;
		this.params = params;
	}

}
