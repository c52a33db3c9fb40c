/*
 * Runs the change-password screen. The submit listener checks the three fields, then a worker
 * thread hashes the old password with a timestamp, posts the form, stores the raw reply in
 * httpResult and signals handler. handler runs on the main thread, parses the JSON reply, shows
 * its message, and on status 0 clears the saved cookie and user model and closes the screen.
 * Separately, touch dispatch hides the keyboard when a tap lands outside the focused text field.
 */
package com.t0818.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.syririo.apptuan.manage.ContextData;
import com.syririo.apptuan.manage.EditTextHideUtil;
import com.syririo.apptuan.manage.MD5;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.manage.SettingManager;
import com.syririo.apptuan.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangerPasswordActivity extends Activity{

	private ImageView changerpassword_Back;
	private EditText changerpassword_editText1;
	private EditText changerpassword_editText2;
	private EditText changerpassword_editText3;
	private Button changerpassword_button;
	
	private LoadingDialog dialog;
	/**
	 * Written by the worker thread and read by handler only after MSG_MODIFY_PWD arrives; a null
	 * or empty value makes handler show nothing.
	 */
	private String httpResult;
	private NetworkManage networkManage;
	private SettingManager settingManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_changerpassword);
		dialog = new LoadingDialog(this);
		settingManager = SettingManager.getSingleton();
		networkManage = NetworkManage.getInstance();
		changerpassword_Back = (ImageView)findViewById(R.id.changerpassword_Back);
		changerpassword_editText1 = (EditText)findViewById(R.id.changerpassword_editText1);
		changerpassword_editText2 = (EditText)findViewById(R.id.changerpassword_editText2);
		changerpassword_editText3 = (EditText)findViewById(R.id.changerpassword_editText3);
		changerpassword_button = (Button)findViewById(R.id.changerpassword_button);
		
		changerpassword_Back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.anim_stand, R.anim.slide_right_out);
			}
		});
		
		
		changerpassword_button.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(final View v) {
				final String oldPas = changerpassword_editText1.getText().toString();
				final String newPas = changerpassword_editText2.getText().toString();
				final String comfPas = changerpassword_editText3.getText().toString();
				// Checks run in order: old password non-empty, confirmation equals the new
				// password, then new length at least 6; any failure shows a toast and sends
				// nothing.
				if(oldPas != null && !oldPas.equals(""))
				{					
					// This branch does not return, so an empty new password goes on to the checks
					// below, and is rejected there as a mismatch or as too short.
					if((newPas == null || newPas.equals(""))){
						Toast.makeText(ChangerPasswordActivity.this, "请输正确的密码！", Toast.LENGTH_SHORT).show();
					}
					if(comfPas != null && comfPas.equals(newPas)){
						if(newPas != null && newPas.length() >= 6){
							if(newPas != null && newPas.length() >= 6){
								// The request runs off the main thread because Android forbids
								// network calls on it; the result goes back through handler so UI
								// work stays on the main thread.
								Thread run = new Thread(new Runnable() {
									
									@Override
									public void run() {
										List<NameValuePair> params = new ArrayList<NameValuePair>();
										// The old password is never sent as typed: it is hashed
										// with ContextData.LoginKey() appended, and that digest is
										// hashed again with t appended, while the new and confirm
										// passwords are sent as entered.
										String tempPas = MD5.MD5(oldPas+ContextData.LoginKey());
										long t = System.currentTimeMillis()/1000;// 密码摘要与参数 t 使用同一时间戳
										String md5HttpPassword = MD5.MD5(tempPas + t);
										params.add(new BasicNameValuePair("old_password", md5HttpPassword));
										params.add(new BasicNameValuePair("password", newPas));
										params.add(new BasicNameValuePair("confirm_password", comfPas));
										params.add(new BasicNameValuePair("t", t+""));

										// httpResult must be assigned before the message is sent,
										// otherwise handler could read the previous reply.
										httpResult = NetworkManage.httpPost(ContextData.LINK_MODIFY_PWD, params);
										handler.sendEmptyMessage(ContextData.MSG_MODIFY_PWD);
									}
								});
								run.start();
							}else{
								Toast.makeText(ChangerPasswordActivity.this, "密码过长！", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(ChangerPasswordActivity.this, "密码过短！", Toast.LENGTH_SHORT).show();					
						}
					}else{
						Toast.makeText(ChangerPasswordActivity.this,"密码不一致！", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(ChangerPasswordActivity.this, "请输原来的密码！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	

	/**
	 * Runs before child views see the event, and always passes it on to super so taps still reach
	 * buttons and fields.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
                EditTextHideUtil.editTextHide(this, changerpassword_editText3);
                EditTextHideUtil.editTextHide(this, changerpassword_editText1);
                EditTextHideUtil.editTextHide(this, changerpassword_editText2);
            }
        }
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Returns true only when the focused view is an EditText and the tap is outside its window
	 * bounds, edges excluded. Example: a field at left 40, top 300, 400 wide, 80 high spans to
	 * right 440 and bottom 380; a tap at (100,350) returns false, a tap at (100,500) returns true.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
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
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
	
	private void hideSoftInput(IBinder token) {
        // A null token means the view has no window, so there is nothing to hide from.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
	
	/**
	 * Created on the main thread, so handleMessage runs there, where showing a toast and calling
	 * finish are allowed.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case ContextData.MSG_MODIFY_PWD:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				
				if (httpResult != null && !httpResult.equals("")) {
					try {
						JSONObject jsonobject = new JSONObject(httpResult);
						String message = jsonobject.getString("message");
						int status = jsonobject.getInt("status");
						Toast.makeText(ChangerPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
						// Status 0 is handled as success: the stored cookie and user model are
						// cleared before the screen closes.
						if (status == 0) {
							settingManager.setCookie(null);
							settingManager.setUserModel(null);
							finish();
						}
					} catch (JSONException e) {
					} catch (Exception e) {
						Log.e("Exception",e.getMessage());
					}
				}
				break;
			}
		}
	};
	
}
