/*
 * Loads a deal's rich-text detail by its id and shows it as HTML in a WebView. onCreate builds the
 * link, shows a loading animation and fetches on a background thread. That thread stores the
 * response in httpResult and signals handler. On the UI thread the handler hides the loading view
 * and calls analyzeJson, which takes body.data from the JSON and loads it into the WebView.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syririo.apptuan.manage.NetworkManage;

import org.json.JSONException;
import org.json.JSONObject;

public class TuanTuWenActivity extends Activity {
	
	private ImageView back;
	private String link;
	private String id;
	private WebView mWebView;
	private LinearLayout loading;
	private ImageView loading_imageView;
	private AnimationDrawable animationDrawable;
	private NetworkManage networkManage;
	private String httpResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tuantuwen);
		
		Intent intent = getIntent();
		id = intent.getStringExtra("Tuan_id");//活动id
		// The link is built from the intent extra. A missing extra is concatenated as the text
		// "null".
		link = ContextData.LINK_TUAN_TUWEN+"&id="+id;
		// Must run before loading and loading_imageView are used just below.
		initview();
		networkManage = NetworkManage.getInstance();
		loading.setVisibility(LinearLayout.VISIBLE);
		loading_imageView.setBackgroundResource(R.anim.loading);
		animationDrawable = (AnimationDrawable) loading_imageView.getBackground();  
		animationDrawable.start();
		//开启线程
		Thread tuwenrun = new Thread(new Runnable() {
			public void run() {
				httpResult = NetworkManage.httpGet(link);
				handler.sendEmptyMessage(ContextData.MSG_TUANL_TUWEN);
			}
		});
		tuwenrun.start();
	}

	//初始化控件
	private void initview(){
		back = (ImageView)findViewById(R.id.tuantuwen_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				finish();
				overridePendingTransition(R.anim.anim_stand, R.anim.slide_right_out);
			}
		});
		loading = (LinearLayout)findViewById(R.id.tuantuwen_loadinglayout);
		loading_imageView = (ImageView)loading.findViewById(R.id.loading_imageView);
		
		mWebView = (WebView)findViewById(R.id.tuantuwen_webView);
		// Both scrollbars are turned off and set not to overlay the content.
		mWebView.setHorizontalScrollbarOverlay(false); //滚动条不覆盖内容  
		mWebView.setVerticalScrollbarOverlay(false);  
		mWebView.setHorizontalScrollBarEnabled(false); //水平不显示  
		mWebView.setVerticalScrollBarEnabled(false); //垂直不显示  
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);  
		
	}
	
	// 主线程(UI线程)
	final Handler handler = new Handler() {
		// Runs on the UI thread. A null or empty response leaves the loading animation on screen.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ContextData.MSG_TUANL_TUWEN:
				if (httpResult != null && !httpResult.equals("")) {
					if (loading.getVisibility() == View.VISIBLE) {
						loading.setVisibility(View.GONE);
					}
					analyzeJson();
				}

				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Replaces httpResult with the HTML string from body.data and loads it with a null base URL. A
	 * JSON error is swallowed, which leaves the WebView empty.
	 */
	private void analyzeJson(){
		try {
			JSONObject object = new JSONObject(httpResult);
			JSONObject bodyObject = object
					.getJSONObject("body");
			httpResult = bodyObject.getString("data");
			mWebView.loadDataWithBaseURL(null, httpResult, "text/html", "utf-8", null);  //用这个展示
			
		} catch (JSONException e) {
		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
		}
	}

}
