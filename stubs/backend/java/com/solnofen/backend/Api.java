package com.solnofen.backend;

/**
 * 替身后端的一个部分（core、community、ask…）：register 里用 Backend.onNew / onOld 登记自己的接口。
 * 新的部分写一个实现类，并加进 Backend.APIS。
 */
public interface Api {

	void register(Backend backend);

	/** 一个接口：返回值是应答的 value（新接口）或 entity（旧接口）；出错时抛 ApiError */
	interface Handler {
		Object handle(Request request) throws ApiError;
	}
}
