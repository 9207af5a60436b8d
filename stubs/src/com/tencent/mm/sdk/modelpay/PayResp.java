// Stand-in for the WeChat SDK (no registry serves it; a billing stand-in): the answer to a payment request.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	public PayResp(int errCode) {
		this.errCode = errCode;
	}

	@Override
	public int getType() {
		return PayReq.TYPE;
	}
}
