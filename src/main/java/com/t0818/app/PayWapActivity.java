/*
 * Hosts a payment web page in a WebView and detects a successful payment from the URLs it finishes
 * loading. onCreate chooses two match strings, key1 and key2, by testing ContextData.domain. It
 * then loads the Pay_Wapurl extra and keeps every navigation inside the WebView. When a finished
 * URL contains both keys, or matches one of the two fixed callback patterns for the shopone
 * domain, the screen opens PaySuccessActivity with the same Order_id and finishes itself.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.syririo.apptuan.app.TuanApplication;
import com.syririo.apptuan.view.LoadingDialog;

public class PayWapActivity extends Activity {
	private WebView mWebView;
	private TuanApplication tuanApplication;
	private String payment_str;
	private String orderId;
	private ImageView back;
	LoadingDialog dialog;
	/**
	 * Defaults used when no domain branch below matches. onPageFinished needs both key1 and key2
	 * to appear in a URL.
	 */
	private String key1="www.shoptwo.example";
	private String key2="result=success";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = new LoadingDialog(PayWapActivity.this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_paywap);
		// 按站点选择支付成功回调地址的判断关键字
		if(ContextData.domain.contains("www.shoptwo")){
			key1="http://www.shoptwo.example/appapi/wpay_callback.php";
			key2="result=success";
		}else if(ContextData.domain.contains("shopthree")){
			key1="api.shopthree.example";
			key2="result=success";			
		}else if(ContextData.domain.contains("shopone")){
			key1="t.shopone.example";
			key2="result=success";
		}else if(ContextData.domain.contains("shopfour")){
			key1="www.shopfour.example";
			key2="result=success";
		}else if(ContextData.domain.contains("shopfive")){
			key1="www.shopfive.example/appapi/wtenpay_callback.php";
			key2="pay_result=0";			
		}else if(ContextData.domain.contains("shopsix")){
			key1="mapi.shopsix.example/appapi/wtenpay_callback.php";
			key2="pay_result=0";			
		}else if(ContextData.domain.contains("shopseven")){
			key1="api.shopseven.example";
			key2="result=success";
		}		
		tuanApplication = TuanApplication.getSingleton();
		Intent intent = getIntent();
		payment_str = intent.getStringExtra("Pay_Wapurl");
		orderId = intent.getStringExtra("Order_id");
		back = (ImageView) findViewById(R.id.paywapBack);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				PayWapActivity.this.finish();
				overridePendingTransition(R.anim.anim_stand,
						R.anim.slide_right_out);
			}
		});
		// Shown before loading starts. It is closed by the back button or when page progress
		// reaches 100, and it is never shown again afterwards.
		dialog.show();

		mWebView = (WebView) findViewById(R.id.paywapWebView);
		// 取消滚动条 画面好看一些
		mWebView.setHorizontalScrollbarOverlay(false);
		mWebView.setVerticalScrollbarOverlay(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// 本应用程序回调
		mWebView.setWebViewClient(new MyWebViewClient());// 捕捉Uri—url
		mWebView.setWebChromeClient(new MyChromeWebViewClient());// 为了监听加载进度
		mWebView.loadUrl(payment_str);		
	}

	private class MyChromeWebViewClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Only a completed load closes the dialog. Since nothing shows it again, later pages
			// in the payment flow load without it.
			if (newProgress == 100) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every link and redirect, including the
			// callback URLs, inside this WebView, so onPageFinished sees them.
			view.loadUrl(url);
			return true;
		}

		public void onPageFinished(WebView view, String url) {
			Log.e("Url", url);
			super.onPageFinished(view, url);			
			// The two shopone branches each accept one callback path with its own marker, for
			// example a URL containing t.shopone.example/appapi/wtenpay_callback.php together with
			// pay_result=0. All three branches perform the same handoff.
			if (ContextData.domain.contains("shopone") && url.contains("pay_result=0") && url.contains("t.shopone.example/appapi/wtenpay_callback.php")) {
				Intent intent = new Intent(PayWapActivity.this,
						PaySuccessActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("Order_id", orderId);
				intent.putExtras(bundle);
				PayWapActivity.this.startActivity(intent);				
				PayWapActivity.this.overridePendingTransition(
						R.anim.slide_left_in, R.anim.anim_stand);
				PayWapActivity.this.finish();
			} else if (ContextData.domain.contains("shopone") && url.contains("result=success") && url.contains("t.shopone.example/appapi/wpay_callback.php")) {
				Intent intent = new Intent(PayWapActivity.this,
						PaySuccessActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("Order_id", orderId);
				intent.putExtras(bundle);
				PayWapActivity.this.startActivity(intent);				
				PayWapActivity.this.overridePendingTransition(
						R.anim.slide_left_in, R.anim.anim_stand);
				PayWapActivity.this.finish();
			}else if(url.contains(key1) && url.contains(key2)){
				Intent intent = new Intent(PayWapActivity.this,
						PaySuccessActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("Order_id", orderId);
				intent.putExtras(bundle);
				PayWapActivity.this.startActivity(intent);				
				PayWapActivity.this.overridePendingTransition(
						R.anim.slide_left_in, R.anim.anim_stand);
				PayWapActivity.this.finish();
			}
		}
	}
}
