/*
 * Runs a web login inside a WebView and turns its success into an app login. It loads the login_qq
 * page under ContextData.domain. When a finished page on the site host carries user_bind=success,
 * the cookies for that URL are sent with extra form fields to NetworkManage.loginPost on a worker
 * thread. The handler then sets RESULT_OK or RESULT_CANCELED from isLogin and finishes, so the
 * caller learns the outcome through its activity result.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.syririo.apptuan.manage.MD5;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QQLoginActivity extends Activity {
	private WebView qqWeb;
	private ImageView back;
	private LoadingDialog dialog;
	/**
	 * Written by the worker thread and read in the handler after MSG_LOGIN arrives.
	 */
	private boolean isLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qqlogin);	
		back = (ImageView) findViewById(R.id.paywapBack);
		qqWeb=(WebView) findViewById(R.id.qqLoginView);		
		qqWeb.setHorizontalScrollbarOverlay(false);
		qqWeb.setVerticalScrollbarOverlay(false);
		qqWeb.setHorizontalScrollBarEnabled(false);
		qqWeb.setVerticalScrollBarEnabled(false);

		qqWeb.getSettings().setJavaScriptEnabled(true);
		qqWeb.getSettings().setLoadsImagesAutomatically(true);
		qqWeb.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// 本应用程序回调
		qqWeb.setWebViewClient(new MyWebViewClient());// 捕捉Uri—url
		qqWeb.setWebChromeClient(new MyChromeWebViewClient());// 为了监听加载进度
		dialog = new LoadingDialog(this);
		dialog.show();
		String qqUrl=ContextData.domain+"/appapi/index.php?m=User&a=login_qq&oauth_qq=1";
		qqWeb.loadUrl(qqUrl);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				QQLoginActivity.this.finish();
				overridePendingTransition(R.anim.anim_stand,
						R.anim.slide_right_out);
			}
		});
	}
	
	private boolean isSiteUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& "t.shopone.example".equalsIgnoreCase(uri.getHost());
	}

	private class MyChromeWebViewClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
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
			view.loadUrl(url);
			return true;
		}

		public void onPageFinished(WebView view, String url) {
			String cookie = "";
			// Cookies are synced before reading, so the cookie string includes any set by the page
			// that just loaded.
			CookieSyncManager synManager = CookieSyncManager
					.createInstance(QQLoginActivity.this);
			synManager.sync();
			CookieManager cookieManage = CookieManager.getInstance();
			cookie = cookieManage.getCookie(url);
			if (isSiteUrl(url) && url.contains("user_bind=success")) {
				// Detaching both clients stops further callbacks. A repeated finished page then
				// cannot start a second login thread, and no progress callback can close the
				// dialog shown next.
				qqWeb.setWebViewClient(null);
				qqWeb.setWebChromeClient(null);
				dialog.show();
				// The cookie is copied into a final local so the anonymous Runnable can capture
				// it.
				final String coo=cookie;
				final Thread run = new Thread(new Runnable() {

					@Override
					public void run() {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("is_third_login", "1"));
						params.add(new BasicNameValuePair("third_p", MD5
								.MD5("THIRD_LOGIN_SECRET")));
						// loginPost's boolean result becomes the activity result once the handler
						// runs on the main thread.
						isLogin = NetworkManage
								.getInstance()
								.loginPost(
										ContextData.LINK_LOGIN,
										params, coo);
						handler.sendEmptyMessage(ContextData.MSG_LOGIN);
					}
				});
				run.start();
			} else {
				super.onPageFinished(view, url);
			}	
		}
	}

	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ContextData.MSG_LOGIN: {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (isLogin) {
					Intent intent = QQLoginActivity.this.getIntent();
					// The original intent is returned unchanged as result data; only the result
					// code distinguishes success from failure.
					QQLoginActivity.this.setResult(RESULT_OK, intent);
				} else {
					Intent intent = QQLoginActivity.this.getIntent();
					QQLoginActivity.this.setResult(RESULT_CANCELED, intent);
				}
				QQLoginActivity.this.finish();
				overridePendingTransition(R.anim.anim_stand,
						R.anim.slide_right_out);
			}
				break;
			default:
				break;
			}
		};
	};
}
