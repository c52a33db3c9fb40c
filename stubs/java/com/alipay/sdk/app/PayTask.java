// Stand-in for the Alipay app-payment SDK: answers that the payment was not made (6001), unless a test sets paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** Set only by tests: payments succeed. */
	public static boolean paid;

	public PayTask(Activity activity) {
	}

	/**
	 * Opens no Alipay payment page; answers at once.
	 */
	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消支付};result={}";
	}
}
