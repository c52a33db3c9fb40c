/*
 * Runs a three-step phone flow that either registers a new user or recovers a password, chosen by
 * the "type" intent extra (1 recovery, 2 registration). Each button press sends the current step's
 * fields from a background thread to a step-specific endpoint, stores the raw reply in httpResult
 * and posts a step message to handler. On the main thread, handler parses the JSON reply and, only
 * when status is 0, advances step and calls changeStep to swap the visible panel; otherwise it
 * shows the server's message. The mobile number captured in step 1 is reused by the later
 * requests, so the steps must run in order.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syririo.apptuan.manage.ContextData;
import com.syririo.apptuan.manage.EditTextHideUtil;
import com.syririo.apptuan.manage.MD5;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
	/**
	 * Current stage of the flow. getData reads it to pick which fields and endpoint to use, and
	 * only handler advances it, after a successful reply.
	 */
	private int step = 1;// 1 手机号，2验证码，3密码
	/**
	 * Captured when step 1 is submitted and sent again with the verification code and with the
	 * password.
	 */
	private String mobile = "";
	private LoadingDialog dialog;
	/**
	 * Read once from the intent. Any value other than 1 or 2 leaves the title unset and makes the
	 * worker threads skip the request, so httpResult keeps its previous value.
	 */
	private int type;// 1 找回密码，2 注册
	private ImageView back;
	private TextView register_title;
	private LinearLayout register_Layout1, register_Layout2, register_Layout3;
	private EditText register_Layout1edit, register_Layout2edit,register_Layout3edit1,register_Layout3edit2;
	private Button register_button;
	private TextView register_Text1, register_Text2, register_Text3;
	private NetworkManage networkManage;
	/**
	 * httpResult holds the raw reply of the latest request; a worker thread writes it just before
	 * posting its message, and handler reads it after that message arrives.
	 */
	private String httpResult, link;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		initview();
		initlistener();
		dialog = new LoadingDialog(this);
		networkManage = NetworkManage.getInstance();
		// Defaults to 0 when the extra is absent, in which case neither a title nor an endpoint is
		// chosen.
		type = getIntent().getIntExtra("type", 0);
		if (type == 1) {
			register_title.setText("找回密码");
		} else if (type == 2) {
			register_title.setText("用户注册");
		}
		// The field starts at 1, so the phone-number panel is shown first.
		changeStep(step);
	}

	private void initview() {
		back = (ImageView) findViewById(R.id.register_Back);
		register_title = (TextView) findViewById(R.id.register_title);
		register_Text1 = (TextView) findViewById(R.id.register_Text1);
		register_Text2 = (TextView) findViewById(R.id.register_Text2);
		register_Text3 = (TextView) findViewById(R.id.register_Text3);
		register_Layout1 = (LinearLayout) findViewById(R.id.register_Layout1);
		register_Layout2 = (LinearLayout) findViewById(R.id.register_Layout2);
		register_Layout3 = (LinearLayout) findViewById(R.id.register_Layout3);
		register_Layout1edit = (EditText) findViewById(R.id.register_Layout1edit);
		register_Layout2edit = (EditText) findViewById(R.id.register_Layout2edit);
		register_Layout3edit1 = (EditText) findViewById(R.id.register_Layout3edit1);
		register_Layout3edit2 = (EditText) findViewById(R.id.register_Layout3edit2);
		register_button = (Button) findViewById(R.id.register_button);
	}

	/**
	 * Highlights the indicator for the given step in green, greys the other two, shows only that
	 * step's input panel and relabels the single shared button. Values outside 1 to 3 leave the
	 * screen unchanged. The parameter shadows the field, so callers set the field first and then
	 * pass it in.
	 */
	private void changeStep(int step) {
		if (step == 1) {
			register_Text1.setTextColor(this.getResources().getColor(
					R.color.text_green));
			register_Text2.setTextColor(this.getResources().getColor(
					R.color.list_title));
			register_Text3.setTextColor(this.getResources().getColor(
					R.color.list_title));
			register_Layout1.setVisibility(View.VISIBLE);
			register_Layout2.setVisibility(View.GONE);
			register_Layout3.setVisibility(View.GONE);
			register_button.setText("确定");
		} else if (step == 2) {
			register_Text1.setTextColor(this.getResources().getColor(
					R.color.list_title));
			register_Text2.setTextColor(this.getResources().getColor(
					R.color.text_green));
			register_Text3.setTextColor(this.getResources().getColor(
					R.color.list_title));
			register_Layout1.setVisibility(View.GONE);
			register_Layout2.setVisibility(View.VISIBLE);
			register_Layout3.setVisibility(View.GONE);
			register_button.setText("验证");
		} else if (step == 3) {
			register_Text1.setTextColor(this.getResources().getColor(
					R.color.list_title));
			register_Text2.setTextColor(this.getResources().getColor(
					R.color.list_title));
			register_Text3.setTextColor(this.getResources().getColor(
					R.color.text_green));
			register_Layout1.setVisibility(View.GONE);
			register_Layout2.setVisibility(View.GONE);
			register_Layout3.setVisibility(View.VISIBLE);
			register_button.setText("重置密码并登陆");
		}
	}

	private void initlistener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
				// Replaces the default closing transition with these two animations; it is called
				// right after finish so it applies to this exit.
				overridePendingTransition(R.anim.anim_stand,
						R.anim.slide_right_out);
			}
		});
		register_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}

	/**
	 * Runs the request for the current step. It validates input on the main thread, shows the
	 * loading dialog, then posts the form from a new thread because the network call blocks. Each
	 * branch ends by sending its own message code, so handler knows which reply it is reading.
	 * Empty input shows a toast and sends nothing.
	 */
	private void getData() {
		if(step == 1){
			// Any non-empty text is accepted here; the number's format is left to the server,
			// whose message is shown if it rejects it.
			mobile = register_Layout1edit.getText().toString();
			if(mobile != null&&!mobile.equals("")){
				dialog.show();
				Thread allrun = new Thread(new Runnable() {
					@Override
					public void run() {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("mobile",mobile));
						if(type == 1){
							httpResult = NetworkManage.httpRegisterPost(ContextData.LINK_USER_FORGOTPWD, params);
						}else if(type == 2){
							httpResult = NetworkManage.httpRegisterPost(ContextData.LINK_USER_REG, params);
						}
						handler.sendEmptyMessage(ContextData.MSG_USER_STEP1);
					}
				});
				allrun.start();
			}else{
				Toast.makeText(RegisterActivity.this, "请输正确的手机号码！", Toast.LENGTH_SHORT).show();
			}
		}else if(step == 2){
			// Final so the worker thread can capture it; the mobile saved in step 1 is sent
			// alongside it.
			final String mobile_verify = register_Layout2edit.getText().toString();
			if(mobile_verify != null&&!mobile_verify.equals("")){
				dialog.show();
				Thread allrun = new Thread(new Runnable() {
					@Override
					public void run() {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("mobile",mobile));
						params.add(new BasicNameValuePair("mobile_verify",mobile_verify));
						if(type == 1){
							httpResult = NetworkManage.httpRegisterPost(ContextData.LINK_USER_FORGOTPWD_VERIFY, params);
						}else if(type == 2){
							httpResult = NetworkManage.httpRegisterPost(ContextData.LINK_USER_REG_VERIFY, params);
						}
						handler.sendEmptyMessage(ContextData.MSG_USER_STEP2);
					}
				});
				allrun.start();
			}else{
				Toast.makeText(RegisterActivity.this, "请输正确的验证码！", Toast.LENGTH_SHORT).show();
			}
		}else if(step == 3){
			// The entered password with ContextData.LoginKey() appended, sent unhashed to the
			// domains matched below.
			final String tmpPassword = register_Layout3edit1.getText().toString()+ ContextData.LoginKey();
			final String password = register_Layout3edit1.getText().toString();
			final String confirm_password = register_Layout3edit2.getText().toString();
			if(password != null&&!password.equals("")){
				// Both fields must be non-empty and equal; for example "abc" and "abd" show the
				// mismatch toast and no request is sent.
				if(confirm_password != null&&!confirm_password.equals("") && confirm_password.equals(password)){
					// The same salted string, MD5-hashed, so both forms start from the password
					// followed by LoginKey().
					final String encPassword = MD5.MD5(password+ContextData.LoginKey());
					dialog.show();
					Thread allrun = new Thread(new Runnable() {
						@Override
						public void run() {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("mobile",mobile));
							// some sites take the salted plain password, the others its MD5 hash
							if(ContextData.domain.contains("njtctg")||ContextData.domain.contains("0818")||ContextData.domain.contains("0996")||ContextData.domain.contains("qufu")||ContextData.domain.contains("0477")||ContextData.domain.contains("ntuan")||ContextData.domain.contains("0750")||ContextData.domain.contains("51")){
								params.add(new BasicNameValuePair("password",tmpPassword));
								params.add(new BasicNameValuePair("confirm_password",tmpPassword));
							}else{
								params.add(new BasicNameValuePair("password",encPassword));
								params.add(new BasicNameValuePair("confirm_password",encPassword));
							}
							// Recovery posts to the reset endpoint and registration to the
							// set-password endpoint; either reply is handled under MSG_USER_STEP3.
							if(type == 1){
								httpResult = NetworkManage.httpRegisterPost(ContextData.LINK_USER_FORGOTPWD_RESET, params);
							}else if(type == 2){
								httpResult = NetworkManage.httpRegisterPost(ContextData.LINK_USER_REG_SET_PW, params);
							}
							handler.sendEmptyMessage(ContextData.MSG_USER_STEP3);
						}
					});
					allrun.start();
				}else{
					Toast.makeText(RegisterActivity.this, "两次密码不一致！", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(RegisterActivity.this, "请输正确的密码！", Toast.LENGTH_SHORT).show();
			}
		}
		
	}


	/**
	 * Receives the worker threads' messages on the main thread, where views may be touched. Every
	 * case first dismisses the loading dialog, then ignores a null or empty reply, so a failed
	 * request leaves the user on the same step to try again.
	 */
	final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ContextData.MSG_USER_STEP1:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (httpResult != null && !httpResult.equals("")) {
					try {
						JSONObject jsonobject = null;
						try {
							jsonobject = new JSONObject(httpResult);
						} catch (JSONException e) {
							// An unparseable reply leaves the step unchanged with no feedback;
							// this break leaves the switch case.
							break;
						}
						try {
							String message = jsonobject.getString("message");
							int status = jsonobject.getInt("status");
							// Status 0 means success: {"status":0,...} moves on to step 2, while
							// any other status shows the reply's message text.
							if (status == 0) {
								step = 2;
								changeStep(step);
							}else{
								Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {

						}
					} catch (Exception e) {
						Log.e("Exception", e.getMessage());
					}
				}
				break;
			case ContextData.MSG_USER_STEP2:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (httpResult != null && !httpResult.equals("")) {
					try {
						JSONObject jsonobject = null;
						try {
							jsonobject = new JSONObject(httpResult);
						} catch (JSONException e) {
							break;
						}
						try {
							String message = jsonobject.getString("message");
							int status = jsonobject.getInt("status");
							// Same rule as step 1: status 0 moves on to the password panel, and
							// anything else shows the server message.
							if (status == 0) {
								step = 3;
								changeStep(step);
							}else{
								Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {

						}
					} catch (Exception e) {
						Log.e("Exception", e.getMessage());
					}
				}
				break;
			case ContextData.MSG_USER_STEP3:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// On success the final step shows the server message and closes the screen. A
				// non-zero status shows nothing and keeps the screen open, so the user can press
				// the button again.
				if (httpResult != null && !httpResult.equals("")) {
					try {
						JSONObject jsonobject = new JSONObject(httpResult);
						String message = jsonobject.getString("message");
						int status = jsonobject.getInt("status");
						if (status == 0) {
							Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
							RegisterActivity.this.finish();
						}
					} catch (JSONException e) {

					} catch (Exception e) {
						Log.e("Exception", e.getMessage());
					}
				}
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Checks each ACTION_DOWN before normal dispatch. When the focused view is an EditText and the
	 * touch falls outside it, it closes the keyboard and calls EditTextHideUtil on all four
	 * fields. The event is always passed on, so taps still reach their target views.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) { // 点击输入框外部时键盘隐藏的处理
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
				EditTextHideUtil.editTextHide(this, register_Layout1edit);
				EditTextHideUtil.editTextHide(this, register_Layout2edit);
				EditTextHideUtil.editTextHide(this, register_Layout3edit1);
				EditTextHideUtil.editTextHide(this, register_Layout3edit2);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when v is an EditText and the touch lies outside its window rectangle. The
	 * bounds are strict, so a touch exactly on an edge counts as outside; for example, a field at
	 * left 20 with width 100 keeps the keyboard only for x from 21 to 119.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop); // 获取输入框当前的location位置
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false; // 点击位置如果是编辑框的区域，忽略它，不收起键盘。
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideSoftInput(IBinder token) {
		// A null token skips the call entirely.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
