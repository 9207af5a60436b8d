// Stand-in for the WeChat SDK (no registry serves it; a billing stand-in): a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public abstract int getType();
}
