// Stand-in for the WeChat SDK: a request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

/**
 * Lacks the WeChat SDK's transaction, openId and getType.
 */
public abstract class BaseReq {
	/** Whether the request carries everything WeChat needs. */
	public abstract boolean checkArgs();
}
