// Stand-in for the WeChat SDK: a valid pay request is answered "cancelled by the user" (-2), unless a test sets paid (0), by starting the app's <package>.wxapi.WXPayEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	/** Set only by tests: payments succeed. */
	public static boolean paid;
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			// Only checks appId for null, while the WeChat SDK registers the app with the
			// installed WeChat client.
			public boolean registerApp(String appId) {
				return appId != null;
			}

			public boolean sendReq(BaseReq req) {
				if (!req.checkArgs()) {
					return false;
				}
				final Intent intent = new Intent().setClassName(context.getPackageName(),
						context.getPackageName() + ".wxapi.WXPayEntryActivity").putExtra(EXTRA_ERR_CODE, paid ? 0 : -2);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						context.startActivity(intent);
					}
				});
				return true;
			}

			// Any intent with the extra becomes a BaseResp holding only errCode, whereas the
			// WeChat SDK also hands WeChat's requests to onReq.
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
