// Stand-in for the WeChat SDK: WeChat's answer (0 done, -2 cancelled by the user).
package com.tencent.mm.sdk.modelbase;

/**
 * Lacks the WeChat SDK's errStr, transaction and openId.
 */
public class BaseResp {
	public int errCode;
}
