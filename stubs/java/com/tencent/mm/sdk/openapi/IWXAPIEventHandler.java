// Stand-in for the WeChat SDK: receives WeChat's answer in the app's wxapi activity.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * The WeChat SDK's handler also has onReq, absent here.
 */
public interface IWXAPIEventHandler {
	void onResp(BaseResp resp);
}
