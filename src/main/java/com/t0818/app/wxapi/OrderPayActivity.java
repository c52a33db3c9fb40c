/*
 * Drives payment of a single order. It loads the order's payment details from the server, shows
 * the method and amount, and on submit starts whichever payment channel the server named. Network
 * and payment calls run on background threads and post MSG_ORDERPAG or MSG_PAY to the handler,
 * which dismisses the loading dialog and parses the shared result fields on the main thread. An
 * Alipay result, a WeChat callback arriving through onNewIntent, or an order already paid each
 * lead to PaySuccessActivity with the order id.
 */
package com.t0818.app.wxapi;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.t0818.app.PaySuccessActivity;
import com.t0818.app.PayWapActivity;
import com.t0818.app.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayActivity extends Activity {
	private Button orderpay_submit;
	private ImageView orderpay_back;
	private TextView orderpay_paycode;
	private TextView orderpay_payfangshi;
	private TextView orderpay_paycount;
	private NetworkManage networkManage;
	private String orderId;
	private String link;
	/**
	 * Written by the loading thread and read by analyzeJson once MSG_ORDERPAG arrives, so sending
	 * that message is what puts the write before the read.
	 */
	private String httpResult;
	private LoadingDialog dialog;
	/**
	 * Both payment fields come from the order response; submit does nothing until they are set,
	 * because every branch requires a non-null payment_name.
	 */
	private String payment_str;
	private String payment_name;
	/**
	 * Raw result string from the Alipay PayTask, which analyzePay parses.
	 */
	private String payResult;

	private final IWXAPI wApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * Created on the main thread, so both messages are handled where views and toasts can be used.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ContextData.MSG_ORDERPAG:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				analyzeJson();
				break;
			case ContextData.MSG_PAY:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				analyzePay();
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_orderpay);
		networkManage = NetworkManage.getInstance();
		orderId = getIntent().getStringExtra("Order_id");
		// The order id is appended directly to the base link, with no encoding.
		link = ContextData.LINK_ORDERPAG + orderId;
		initview();
		initlistener();
		dialog = new LoadingDialog(OrderPayActivity.this);
		dialog.show();
		Thread run = new Thread(new Runnable() {

			@Override
			public void run() {
				httpResult = NetworkManage.httpGet(link);
				handler.sendEmptyMessage(ContextData.MSG_ORDERPAG);
			}
		});
		run.start();

	}

	private void initview() {
		orderpay_submit = (Button) findViewById(R.id.orderpay_submit);
		orderpay_back = (ImageView) findViewById(R.id.orderpay_back);
		orderpay_paycode = (TextView) findViewById(R.id.orderpay_paycode);
		orderpay_payfangshi = (TextView) findViewById(R.id.orderpay_payfangshi);
		orderpay_paycount = (TextView) findViewById(R.id.orderpay_paycount);
		orderpay_paycode.setText(orderId);
	}

	private void initlistener() {
		orderpay_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderPayActivity.this.finish();
				OrderPayActivity.this.overridePendingTransition(
						R.anim.anim_stand, R.anim.slide_right_out);
			}
		});
		orderpay_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Thread ali = new Thread() {
					public void run() {

						// Branches are tried in order on substrings of payment_name, so a name
						// that matches the Alipay text never reaches the WeChat or WAP checks.
						if (payment_name != null
								&& payment_name.contains("支付宝手机安全支付")) {
							try {
								PayTask alipay = new PayTask(
										OrderPayActivity.this);
								// pay blocks until the payment flow ends, which is why it runs on
								// this thread; the result is then handed to the handler.
								payResult = alipay.pay(payment_str);
								handler.sendEmptyMessage(ContextData.MSG_PAY);
							} catch (Exception e) {
								Log.e("Error", e.getMessage());
							}

						} else if (payment_name != null
								&& (payment_name.contains("微信支付") || payment_name
										.contains("微信"))) {

							PayReq request = new PayReq();
							try {
								// payment_str is parsed as a JSON object holding the WeChat prepay
								// fields; if a key is missing, getString throws and no request is
								// sent.
								JSONObject payObj = new JSONObject(payment_str);
								request.appId = "YOUR_WX_APP_ID";
								// The app id is registered with the WeChat API before the request
								// is sent.
								wApi.registerApp(request.appId);
								request.packageValue = payObj
										.getString("package");
								request.partnerId = payObj
										.getString("partnerid");
								request.nonceStr = payObj.getString("noncestr");
								request.timeStamp = payObj
										.getString("timestamp");
								request.prepayId = payObj.getString("prepayid");
								request.sign = payObj.getString("sign");
								wApi.sendReq(request);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (payment_name != null
								&& (payment_name.contains("wap") || payment_name
										.contains("WAP"))) {
							// Passes the server string to PayWapActivity as a URL, together with
							// the order id.
							Intent intent = new Intent(OrderPayActivity.this,
									PayWapActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("Pay_Wapurl", payment_str);
							bundle.putString("Order_id", orderId);
							intent.putExtras(bundle);
							startActivity(intent);
							OrderPayActivity.this.overridePendingTransition(
									R.anim.slide_left_in, R.anim.anim_stand);
						}
					}
				};
				ali.start();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The activity moves on only when path is weixin and payresult is 99; any other intent is
		// ignored.
		String webpagepath = intent.getStringExtra("path");
		if (webpagepath.equalsIgnoreCase("weixin")) {
			if (intent.getIntExtra("payresult", 0) == 99) {
				Intent i = new Intent(this, PaySuccessActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("Order_id", orderId);
				i.putExtras(bundle);
				startActivity(i);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.anim_stand);
				finish();
			}
		}
	}

	private void analyzeJson() {
		try {
			Log.v("", "----------httpResult  ----------------" + httpResult);
			JSONObject jsonobject = new JSONObject(httpResult);
			JSONObject dataobject = jsonobject.getJSONObject("body")
					.getJSONObject("data");
			// Status 1 shows an error toast and status 2 goes straight to the success screen; in
			// both cases parsing continues and fills the payment fields and labels.
			int status = jsonobject.getInt("status");

			Log.v("", "----------analyzeJson status----------------" + status);
			if (status == 1) {
				// 返回错误
				Toast.makeText(OrderPayActivity.this, "订单错误", Toast.LENGTH_SHORT)
						.show();
			} else if (status == 2) {
				// 支付成功
				Intent intent = new Intent(OrderPayActivity.this,
						PaySuccessActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("Order_id", orderId);
				intent.putExtras(bundle);
				startActivity(intent);
				OrderPayActivity.this.overridePendingTransition(
						R.anim.slide_left_in, R.anim.anim_stand);
				finish();
			}

			payment_name = dataobject.getString("payment_name");
			payment_str = dataobject.getString("payment_str");
			orderpay_payfangshi.setText(dataobject
					.getString("payment_name"));

			// The amount is shown as a double after the yuan sign, so 12.5 becomes ¥12.5 and 12
			// becomes ¥12.0.
			orderpay_paycount.setText("¥" + dataobject.getDouble("money"));

		} catch (JSONException e) {
		} catch (Exception e) {
		}

	}

	private void analyzePay() {
		try {
			// The result is split on semicolons; if the first segment contains 9000, the success
			// screen opens.
			String[] payResultls = payResult.split(";");
			if (payResultls[0].contains("9000")) {
				Intent intent = new Intent(OrderPayActivity.this,
						PaySuccessActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("Order_id", orderId);
				intent.putExtras(bundle);
				startActivity(intent);
				OrderPayActivity.this.overridePendingTransition(
						R.anim.slide_left_in, R.anim.anim_stand);
				finish();
			} else {
				// Otherwise the second segment loses its first six characters and its last one,
				// and what remains is shown as a toast; a 10-character segment keeps indexes 6 to
				// 8. Any exception, including a missing segment, ends in the generic failure
				// toast.
				String res = payResultls[1].substring(
						6, payResultls[1].length() - 1);
				Toast.makeText(OrderPayActivity.this, res, Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			Toast.makeText(OrderPayActivity.this, "支付失败，请返回并重试", Toast.LENGTH_SHORT)
					.show();
		}
	}
}
