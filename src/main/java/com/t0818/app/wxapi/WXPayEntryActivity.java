/*
 * Receives the WeChat Pay callback intent, turns the response into extras and returns to the order
 * payment screen, finishing itself either way. onCreate lets the SDK parse the launching intent,
 * and the SDK calls onResp when that intent holds a response; an intent the SDK rejects just
 * closes the screen.
 */
package com.t0818.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat Pay result callback. Hands the result back to OrderPayActivity.onNewIntent with
 * path "weixin" and payresult 99 for a completed payment, WeChat's error code otherwise.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No app id is passed; the API is used here only to parse the intent that launched this
		// activity.
		IWXAPI api = WXAPIFactory.createWXAPI(this, null);
		// When the SDK does not handle the intent, onResp will not be called, so the screen closes
		// at once instead of staying open.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent(this, OrderPayActivity.class);
		intent.putExtra("path", "weixin");
		// Success is remapped: errCode 0 becomes 99, while any other code, such as -2, passes
		// through unchanged.
		intent.putExtra("payresult", resp.errCode == 0 ? 99 : resp.errCode);
		// With CLEAR_TOP and SINGLE_TOP, an OrderPayActivity already in the task is reused and
		// receives the intent in onNewIntent, and the screens above it are closed.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
}
