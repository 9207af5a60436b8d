package com.solnofen.backend;

import com.alibaba.fastjson.JSONObject;

/** 解密后的一个请求，交给 Api.Handler */
public class Request {

	/** 请求的 params，没有时为空对象 */
	public final JSONObject params;
	public final String token;
	/** 客户端版本号：新接口的 clientVersion，旧接口的 version */
	public final String version;
	public final Store store;

	Request(JSONObject params, String token, String version, Store store) {
		this.params = params == null ? new JSONObject() : params;
		this.token = token;
		this.version = version;
		this.store = store;
	}

	/** token 对应的用户；未登录或 token 已失效时为 1008 */
	public JSONObject user() throws ApiError {
		JSONObject user = store.user(token);
		if (user == null) {
			throw new ApiError(Store.TOKEN_INVALID, "登录已失效，请重新登录");
		}
		return user;
	}
}
