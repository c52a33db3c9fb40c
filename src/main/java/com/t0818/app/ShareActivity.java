/*
 * Shows one row each for Sina Weibo, Tencent Weibo and Renren and lets the user bind or unbind
 * that account through ShareSDK. onCreate must initialize the SDK before initPlatform fetches the
 * three Platform objects, and initview must run before initPlatform because initPlatform writes
 * the starting status into the row texts. A row click either starts authorization or removes the
 * account. The SDK reports results through the PlatformActionListener callbacks, which forward the
 * platform as a Message to handler, and handleMessage then updates the row text or shows a toast.
 */
package com.t0818.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * The activity is the click listener for all three rows and the action listener for all three
 * platforms, so one onClick and one set of callbacks serve every account.
 */
public class ShareActivity extends Activity implements OnClickListener , PlatformActionListener{
	private TextView share_Layout1Text ,share_Layout2Text , share_Layout3Text ;
	/**
	 * Filled by initPlatform. Rows map Layout1 to SinaWeibo, Layout2 to TencentWeibo and Layout3
	 * to Renren, and the text fields above follow the same order.
	 */
	private Platform TencentWeibo ,SinaWeibo ,Renren ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share);
		// The SDK has to be initialized here, before initPlatform calls getPlatform.
		ShareSDK.initSDK(this);
		initview();
		initPlatform();
	}
	
	private void initview(){
		ImageView back = (ImageView) findViewById(R.id.share_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.anim_stand, R.anim.slide_right_out);
			}
		});
		
		LinearLayout share_Layout1 = (LinearLayout) findViewById(R.id.share_Layout1);
		LinearLayout share_Layout2 = (LinearLayout) findViewById(R.id.share_Layout2);
		LinearLayout share_Layout3 = (LinearLayout) findViewById(R.id.share_Layout3);
		share_Layout1Text = (TextView) findViewById(R.id.share_Layout1Text);
		share_Layout2Text = (TextView) findViewById(R.id.share_Layout2Text);
		share_Layout3Text = (TextView) findViewById(R.id.share_Layout3Text);
		
		share_Layout1.setOnClickListener(this);
		share_Layout2.setOnClickListener(this);
		share_Layout3.setOnClickListener(this);
	}
	
	
	private void initPlatform(){
		TencentWeibo = ShareSDK.getPlatform(ShareActivity.this, "TencentWeibo");
		// SSO is switched on and this activity is registered as listener before any authorize
		// call, so every result comes back to onComplete, onError or onCancel.
		TencentWeibo.SSOSetting(true);
		TencentWeibo.setPlatformActionListener(this);
		
		SinaWeibo = ShareSDK.getPlatform(ShareActivity.this, "SinaWeibo");
		SinaWeibo.SSOSetting(true);
		SinaWeibo.setPlatformActionListener(this);
		
		Renren = ShareSDK.getPlatform(ShareActivity.this, "Renren");
		Renren.SSOSetting(true);
		Renren.setPlatformActionListener(this);
		
		// isValid sets the starting text: an account already authorized shows the bound text, and
		// any other state shows the unbound text.
		if(SinaWeibo != null && SinaWeibo.isValid()){
			share_Layout1Text.setText("绑定成功");
		}else{
			share_Layout1Text.setText("未绑定成功");
		}
		
		if(TencentWeibo != null && TencentWeibo.isValid()){
			share_Layout2Text.setText("绑定成功");
		}else{
			share_Layout2Text.setText("未绑定成功");
		}
		
		if(Renren != null && Renren.isValid()){
			share_Layout3Text.setText("绑定成功");
		}else{
			share_Layout3Text.setText("未绑定成功");
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_Layout1:
			// Each row toggles. An unauthorized click starts authorization and breaks, so the same
			// click cannot fall through and remove the account. The row's text is then updated by
			// handler once the callback arrives.
			if(SinaWeibo != null && !SinaWeibo.isValid()){
				SinaWeibo.authorize();//sso验证
				break;
			}
			if(SinaWeibo != null && SinaWeibo.isValid()){
				SinaWeibo.removeAccount();//取消绑定
				share_Layout1Text.setText("未绑定成功");
			}
			break;
		case R.id.share_Layout2:
			if(TencentWeibo != null && !TencentWeibo.isValid()){
				TencentWeibo.authorize();
				break;
			}
			if(TencentWeibo != null && TencentWeibo.isValid()){
				TencentWeibo.removeAccount();
				share_Layout2Text.setText("未绑定成功");
			}
			break;
		case R.id.share_Layout3:
			if(Renren != null && !Renren.isValid()){
				Renren.authorize();//如果未授权进行授权
				break;
			}
			if(Renren != null && Renren.isValid()){
				Renren.removeAccount();//授权之后，执行移除授权操作
				share_Layout3Text.setText("未绑定成功");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCancel(Platform platform, int action) {
		// Each callback only posts a message with the platform as obj. The view update then runs
		// in handleMessage on the thread where this activity created handler. Codes: 47 from
		// onComplete, 50 from onCancel, 54 from onError.
		Message message = handler.obtainMessage(50,	platform); // 发一个消息
		handler.sendMessage(message);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		Message message = handler.obtainMessage(47,	platform);
		handler.sendMessage(message);
	}


	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Message message = handler.obtainMessage(54,	platform);
		handler.sendMessage(message);
	}
	
	/**
	 * Picks the row by platform name. A success whose name matches none of the three names changes
	 * nothing. Failure and cancel only show a toast and leave the row text as it was.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 47: 
				// The cast holds because all three senders put the Platform in obj.
				Platform p = (Platform) msg.obj;
				if(p.getName() !=null && p.getName().equals("SinaWeibo")){		
					share_Layout1Text.setText("绑定成功");
				}else if(p.getName() !=null && p.getName().equals("TencentWeibo")){
					share_Layout2Text.setText("绑定成功");
				}else if(p.getName() !=null && p.getName().equals("Renren")){
					share_Layout3Text.setText("绑定成功");
				}
				break;
			case 54:
				Toast.makeText(ShareActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
				break;
			case 50:
				Toast.makeText(ShareActivity.this, "绑定取消", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
