// Stand-in for the WeChat SDK (no registry serves it; a billing stand-in): WeChat's answer, errCode 0 = done, -2 = cancelled.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;

	/** 5 = 支付 */
	public abstract int getType();
}
