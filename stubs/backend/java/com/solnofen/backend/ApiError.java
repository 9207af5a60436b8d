package com.solnofen.backend;

/** 接口的业务错误：code 成为应答的 errorCode（旧接口 errorcode），message 为说明 */
public class ApiError extends Exception {

	private static final long serialVersionUID = 1L;
	public final int code;

	public ApiError(int code, String message) {
		super(message);
		this.code = code;
	}
}
