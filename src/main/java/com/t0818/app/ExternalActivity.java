/*
 * Opens the page named by the intent's "url" extra in a WebView with JavaScript on, keeps every
 * followed link inside that WebView, and covers loading with a dialog until progress reaches 100.
 * The header title is picked from substrings of the configured ContextData.domain.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.syririo.apptuan.view.LoadingDialog;

public class ExternalActivity extends Activity {
	private WebView webView;
	private ImageView back;
	private LoadingDialog dialog;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_external);

		back = (ImageView) findViewById(R.id.paywapBack);
		webView = (WebView) findViewById(R.id.webViewAd);
		webView.setHorizontalScrollbarOverlay(false);
		webView.setVerticalScrollbarOverlay(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		
		// JavaScript and automatic image loading are switched on before the first loadUrl so the
		// initial page already uses them.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new MyWebViewClient());
		
		webView.setWebChromeClient(new MyChromeWebViewClient());
		dialog = new LoadingDialog(ExternalActivity.this);
		// Shown before loading starts and dismissed only by MyChromeWebViewClient at 100 percent.
		dialog.show();
		Intent intent = getIntent();
		// The launching intent must carry extras with a "url" string.
		url = intent.getExtras().getString("url");
		webView.loadUrl(url);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The pending transition is set after finish so the slide-out animation applies to
				// this closing screen.
				finish();
				overridePendingTransition(R.anim.anim_stand,
						R.anim.slide_right_out);
			}
		});
		
		TextView title = (TextView) findViewById(R.id.txtTitle);
		
		// Branches are tested in order and the first matching substring wins; no match, or the
		// branch with an empty body, keeps the layout's own title.
		if(ContextData.domain.contains("www.0750tuan")){
			title.setText("0750团购网");
		}else if(ContextData.domain.contains("0477")){
			title.setText("0477团购网");
		}else if(ContextData.domain.contains("tongrentuan")){
			title.setText("铜仁团购网");
		}else if(ContextData.domain.contains("ntuan") || ContextData.domain.contains("qufu")){
			// 保留默认标题
		}else if(ContextData.domain.contains("0996")){
			title.setText("0996团购网");
		}else if(ContextData.domain.contains("0818")){
			title.setText("0818团购网");
		}else if(ContextData.domain.contains("njtctg")){
			title.setText("甜城团购");
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps navigation inside this WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	

	private class MyChromeWebViewClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The isShowing check keeps repeated 100 percent callbacks, such as those from later
			// page loads, from dismissing twice.
			if (newProgress == 100) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	}
}
