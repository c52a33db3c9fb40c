/*
 * Lets the user submit a new user name and hides the soft keyboard when the user taps outside the
 * input field. Clicking the button with non-empty text shows a loading dialog and posts the name
 * on a background thread. The response lands in httpResult, and the handler on the UI thread is
 * signalled. The handler closes the dialog, shows the server's message and, on status 0, writes
 * the name into SettingManager's user model and closes the screen. dispatchTouchEvent watches
 * every touch-down so it can hide the keyboard.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.syririo.apptuan.manage.EditTextHideUtil;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.manage.SettingManager;
import com.syririo.apptuan.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserNameChangerActivity extends Activity {
	
	private ImageView back;
	private EditText usernamechanger_editText;
	private Button usernamechanger_button;
	private  LoadingDialog dialog;
	private NetworkManage networkManage;
	private SettingManager settingManager;
	private String user_name;
    private String httpResult;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_usernamechanger);
		// Shown when a request starts and dismissed by the handler when the reply arrives.
		dialog = new LoadingDialog(this);
		settingManager = SettingManager.getSingleton();
		networkManage = NetworkManage.getInstance();
		back = (ImageView)findViewById(R.id.usernamechanger_Back);
		usernamechanger_editText = (EditText)findViewById(R.id.usernamechanger_editText);
		usernamechanger_button = (Button)findViewById(R.id.usernamechanger_button);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
		       finish();
		       overridePendingTransition(R.anim.anim_stand, R.anim.slide_right_out);
			}
		});
		
		usernamechanger_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// This value is stored in the field because the worker thread sends it and the
				// handler later writes it into the user model. Empty input shows a prompt and
				// sends nothing.
				user_name = usernamechanger_editText.getText().toString();
				if(user_name!=null && ! user_name.equals("")){
					dialog.show();
					Thread run = new Thread(new Runnable() {
						public void run() {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("user_name", user_name));
							// Posts a single user_name form parameter to LINK_MODIFY_NAME.
							httpResult = NetworkManage.httpPost(ContextData.LINK_MODIFY_NAME, params);
							handler.sendEmptyMessage(ContextData.MSG_MODIFY_NAME);
							
						}
					});
					run.start();
				}else{
					Toast.makeText(UserNameChangerActivity.this, "请输入名字！", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
	}
	
	// 主线程(UI线程)
		final Handler handler = new Handler() {
			// Runs on the UI thread once the post thread has filled httpResult.
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case ContextData.MSG_MODIFY_NAME:
					// The dialog is dismissed before the response is checked, so it closes even
					// when the reply is empty or fails to parse.
					if(dialog!=null&& dialog.isShowing()){
						dialog.dismiss();
					}
					if (httpResult != null && !httpResult.equals("")) {
						try {
							JSONObject jsonobject = new JSONObject(httpResult);
							String message = jsonobject.getString("message");
							int status = jsonobject.getInt("status");
							Toast.makeText(UserNameChangerActivity.this, message, Toast.LENGTH_SHORT).show();
							// Status 0 means success: only then is the cached user name updated
							// and the screen closed. Any other status leaves the screen open with
							// the server message shown.
							if(status == 0){
								settingManager.getUserModel().setUser_name(user_name);
								finish();
							}
						} catch (JSONException e) {
						} catch (Exception e) {
							Log.e("Exception", e.getMessage());
						}
					}
					break;
				}
			}
		};
		
		/**
		 * Acts only on ACTION_DOWN and always passes the event on to super, so the touched view
		 * still receives it.
		 */
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) { 
	        //获得当前得到焦点的View，一般情况下就是EditText
	        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

	            View v = getCurrentFocus();
	            if (isShouldHideInput(v, ev)) {
	                hideSoftInput(v.getWindowToken());
	                // After the keyboard is hidden, the input is also handed to EditTextHideUtil.
	                EditTextHideUtil.editTextHide(UserNameChangerActivity.this,
	                		usernamechanger_editText);

	            }
	            
	        }
	        return super.dispatchTouchEvent(ev);
	    }
		
		// 判断点击位置是否在输入框之外
	    private boolean isShouldHideInput(View v, MotionEvent event) {
		    // Returns true only when the focused view is an EditText and the touch lies outside
		    // its window bounds; points exactly on the edges count as outside. For example, a
		    // field at left 20, top 100, width 200 and height 40 keeps the keyboard for x in
		    // 21..219 and y in 101..139, while a touch at (250, 120) returns true.
		    if (v != null && (v instanceof EditText)) {
		        int[] leftTop = { 0, 0 };
		        //获取输入框当前的location位置 
		        v.getLocationInWindow(leftTop);
		        int left = leftTop[0];
		        int top = leftTop[1];
		        int bottom = top + v.getHeight();
		        int right = left + v.getWidth();
		        if (event.getX() > left && event.getX() < right
		            && event.getY() > top && event.getY() < bottom) {
		            // 点击的是输入框区域，保留输入框
		            return false;
		        } else {
		            return true;
		        }
		    }
		    return false;
		}

		//隐藏键盘
	    private void hideSoftInput(IBinder token) {
		    // A null token means there is no window to act on, so the input method is not called.
		    if (token != null) {
		        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		        im.hideSoftInputFromWindow(token,
		            InputMethodManager.HIDE_NOT_ALWAYS);
		    }
		}

}
