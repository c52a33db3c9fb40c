/*
 * Runs a three-step phone binding flow on one screen: request a verification code and submit it,
 * then submit a new number with the account password, then show a final panel. Each button checks
 * its input and starts a worker thread that posts to the server, stores the raw reply in a field
 * and sends a message to handler. On the main thread, handler dismisses the loading dialog, reads
 * the JSON "status" and, when it is 0, switches which of the three layouts is visible. The resend
 * countdown is a runnable re-posted on the same handler every second; it is stopped in onPause and
 * resumed in onResume. A touch outside a focused EditText hides the soft keyboard.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * 手机绑定界面
 */
public class BindingPhoneActivity extends Activity {
	/**
	 * The three step panels; the code keeps exactly one visible at a time, starting with the
	 * first.
	 */
	private LinearLayout bindingphoneLayout1, bindingphoneLayout2,
			bindingphoneLayout3;
	private EditText bindingphoneLayout1editText1, bindingphoneLayout1editText2,
			bindingphoneLayout2editText1, bindingphoneLayout2editText2;
	private Button bindingphoneLayout1button1, bindingphoneLayout1button2,
			bindingphoneLayout2button2, bindingphoneLayout3button;
	private ImageView bindingphoneBack;
	/**
	 * Raw server replies, written by worker threads and read by handler once the matching message
	 * arrives; handler treats null (and, for the verify reply, also an empty string) as a failed
	 * request.
	 */
	private String mobile_bind, mobile_bind_verify, mobile_bind_new;
	/**
	 * Seconds left before a new code may be requested. It is reset to 60 on each successful verify
	 * reply, and runnable decrements before showing it, so the first label reads 59.
	 */
	private int recLen = 60;// 验证码到计时时间
	private NetworkManage networkManage;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_bindingphone);

		initview();

		initlistener();
		
		// The listeners only use dialog when clicked, so creating it after initlistener still has
		// it ready before any click can happen.
		dialog = new LoadingDialog(this);
	}

	// 初始化
	private void initview() {
		bindingphoneLayout1 = (LinearLayout) findViewById(R.id.bindingphoneLayout1);
		bindingphoneLayout1editText1 = (EditText) findViewById(R.id.bindingphoneLayout1editText1);
		bindingphoneLayout1editText2 = (EditText) findViewById(R.id.bindingphoneLayout1editText2);
		bindingphoneLayout1button1 = (Button) findViewById(R.id.bindingphoneLayout1button1);
		bindingphoneLayout1button2 = (Button) findViewById(R.id.bindingphoneLayout1button2);

		bindingphoneLayout2 = (LinearLayout) findViewById(R.id.bindingphoneLayout2);
		bindingphoneLayout2editText1 = (EditText) findViewById(R.id.bindingphoneLayout2editText1);
		bindingphoneLayout2editText2 = (EditText) findViewById(R.id.bindingphoneLayout2editText2);
		bindingphoneLayout2button2 = (Button) findViewById(R.id.bindingphoneLayout2button2);

		bindingphoneLayout3 = (LinearLayout) findViewById(R.id.bindingphoneLayout3);
		bindingphoneLayout3button = (Button) findViewById(R.id.bindingphoneLayout3button);

		bindingphoneBack = (ImageView) findViewById(R.id.bindingphoneBack);

		// Initial state: only the code-request panel is shown.
		bindingphoneLayout1.setVisibility(View.VISIBLE);
		bindingphoneLayout2.setVisibility(View.GONE);
		bindingphoneLayout3.setVisibility(View.GONE);
	}

	// 监听器
	private void initlistener() {
		bindingphoneLayout1button1.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				String phoneNum = bindingphoneLayout1editText1.getText()
						.toString();
				Log.v("", "---------phoneNum-------------" + phoneNum);
				// An empty field and a number of the wrong length show the same toast.
				if (phoneNum != null && !phoneNum.equals("")) {
					boolean checkNum = isMobileNum(phoneNum);
					if (checkNum == true) {
						mobile_bind_verify(phoneNum);
					} else {
						Toast.makeText(BindingPhoneActivity.this,
								"请输入正确的手机号码", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(BindingPhoneActivity.this, "请输入正确的手机号码",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		bindingphoneLayout1button2.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				String phoneNum = bindingphoneLayout1editText1.getText()
						.toString();
				String mobile_verify = bindingphoneLayout1editText2.getText()
						.toString();
				// Needs both a valid-length number and a non-empty code before calling
				// mobile_bind; each failure has its own toast.
				if (phoneNum != null && !phoneNum.equals("")) {
					boolean checkNum = isMobileNum(phoneNum);
					if (checkNum == true) {
						if (mobile_verify != null && !mobile_verify.equals("")) {
							mobile_bind(phoneNum, mobile_verify);
						} else {
							Toast.makeText(BindingPhoneActivity.this,
									"请输入正确的验证", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(BindingPhoneActivity.this,
								"请输入正确的手机号码", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(BindingPhoneActivity.this, "请输入正确的手机号码",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		bindingphoneLayout2button2.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Step two sends the plain password to mobile_bind_new, which hashes it before it
				// leaves the device.
				String new_mobile = bindingphoneLayout2editText1.getText()
						.toString();
				String password = bindingphoneLayout2editText2.getText()
						.toString();

				if (new_mobile != null && !new_mobile.equals("")) {
					boolean checkNum = isMobileNum(new_mobile);
					if (checkNum == true) {
						if (password != null && !password.equals("")) {
							mobile_bind_new(new_mobile, password);
						} else {
							Toast.makeText(BindingPhoneActivity.this,
									"请输入正确的密码", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(BindingPhoneActivity.this,
								"请输入新的手机号码", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(BindingPhoneActivity.this, "请输入新的手机号码",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		bindingphoneBack.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				back();
			}
		});

		// The final panel's button leaves the screen the same way as the back arrow.
		bindingphoneLayout3button.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				back();
			}
		});
	}

	// 获取验证
	private void mobile_bind_verify(String phonenum) {
		// Shown here on the main thread; only handler dismisses it, after the worker's message
		// arrives.
		dialog.show();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// params is captured by the anonymous Runnable, so it must stay effectively final.
		params.add(new BasicNameValuePair("mobile", phonenum));

		Thread run = new Thread(new Runnable() {
			public void run() {
				// The reply is assigned before the message is sent, so handler reads this reply
				// when it handles the message.
				mobile_bind_verify = NetworkManage
						.httpPost(
								ContextData.LINK_MOBILE_BIND_VERIFY,
								params);

				handler.sendEmptyMessage(ContextData.MSG_MOBILE_BIND_VERIFY);
			}
		});

		run.start();
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ContextData.MSG_MOBILE_BIND_VERIFY:
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				
				if (mobile_bind_verify != null && !mobile_bind_verify.equals("")) {
					try {
						JSONObject jsonobject = new JSONObject(
								mobile_bind_verify);
						int status = jsonobject.getInt("status");
						// Success locks the send button and starts the one-second countdown; the
						// button stays unclickable until runnable brings recLen to 0.
						if (status == 0) {
							recLen = 60;
							bindingphoneLayout1button1.setClickable(false);
							bindingphoneLayout1button1
									.setBackgroundResource(R.drawable.button_gray_small);
							handler.postDelayed(runnable, 1000);
						} else {
							Toast.makeText(BindingPhoneActivity.this, "获取验证码失败",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {

					} catch (Exception e) {
						Log.e("Exception", e.getMessage());
					}
				} else {
					Toast.makeText(BindingPhoneActivity.this, "加载失败，请重试",
							Toast.LENGTH_SHORT).show();
				}
				break;
			//绑定
			case ContextData.MSG_MOBILE_BIND:
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				
				if (mobile_bind == null) {// 网络出错, 没有回复
					Toast.makeText(BindingPhoneActivity.this, "加载失败，请重试",
							Toast.LENGTH_SHORT).show();
					break;
				}
				try {
					JSONObject jsonobject = new JSONObject(mobile_bind);
					int status = jsonobject.getInt("status");
					// A correct code moves the user from the first panel to the new-number panel.
					if (status == 0) {
						bindingphoneLayout1.setVisibility(View.GONE);
						bindingphoneLayout2.setVisibility(View.VISIBLE);
						bindingphoneLayout3.setVisibility(View.GONE);
					} else {
						Toast.makeText(BindingPhoneActivity.this, "获取验证码失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(BindingPhoneActivity.this, "加载失败，请重试",
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Log.e("Exception", e.getMessage());
				}

				break;
			//更改手机
			case ContextData.MSG_MOBILE_BIND_NEW:
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				
				if (mobile_bind_new == null) {// 网络出错, 没有回复
					Toast.makeText(BindingPhoneActivity.this, "加载失败，请重试",
							Toast.LENGTH_SHORT).show();
					break;
				}
				try {
					JSONObject jsonobject = new JSONObject(mobile_bind_new);
					int status = jsonobject.getInt("status");
					// Success shows the final panel; any non-zero status is reported as a wrong
					// password.
					if (status == 0) {
						bindingphoneLayout1.setVisibility(View.GONE);
						bindingphoneLayout2.setVisibility(View.GONE);
						bindingphoneLayout3.setVisibility(View.VISIBLE);
					} else {
						Toast.makeText(BindingPhoneActivity.this, "请输入正确的密码",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(BindingPhoneActivity.this, "加载失败，请重试",
							Toast.LENGTH_SHORT).show();
					
				} catch (Exception e) {
					Log.e("Exception", e.getMessage());
				}

				break;
			}
		}
	};

	/**
	 * One tick of the resend countdown. From 60 it shows 59, 58 … 1, one second apart, and on the
	 * sixtieth tick re-enables the button and restores its orange background and label.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			recLen--;
			if (recLen == 0) {
				if (runnable != null) {
					// Drops any still-pending post of this runnable, so no further tick runs after
					// the countdown ends.
					handler.removeCallbacks(runnable);
				}
				bindingphoneLayout1button1.setClickable(true);
				bindingphoneLayout1button1
						.setBackgroundResource(R.drawable.button_orangesmall);
				bindingphoneLayout1button1.setText("发送手机验证码");
			} else {
				bindingphoneLayout1button1.setText("验证还剩" + recLen + "秒");
				handler.postDelayed(this, 1000);
			}
		}
	};

	// 绑定
	private void mobile_bind(String phonenum, String mobile_verify) {
		dialog.show();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", phonenum));
		params.add(new BasicNameValuePair("mobile_verify", mobile_verify));

		Thread run = new Thread(new Runnable() {
			public void run() {
				mobile_bind = NetworkManage.httpPost(
						ContextData.LINK_MOBILE_BIND,
						params);

				handler.sendEmptyMessage(ContextData.MSG_MOBILE_BIND);
			}
		});

		run.start();
	}

	// 更改手机
	private void mobile_bind_new(String new_mobile, String password) {
		dialog.show();
		// 密码摘要与参数 t 使用同一时间戳
		long t = System.currentTimeMillis() / 1000;
		// Digest is MD5 of (MD5 of password followed by LoginKey()) followed by the decimal t, so
		// the server can rebuild it from the t parameter.
		password = MD5.MD5(MD5.MD5(password + ContextData.LoginKey())
				+ t);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("new_mobile", new_mobile));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("t", t
				+ ""));

		Thread run = new Thread(new Runnable() {
			public void run() {
				mobile_bind_new = NetworkManage
						.httpPost(
								ContextData.LINK_MOBILE_BIND_NEW,
								params);

				handler.sendEmptyMessage(ContextData.MSG_MOBILE_BIND_NEW);
			}
		});

		run.start();
	}

	/**
	 * 判断手机号码是否合理
	 */
	public static boolean isMobileNum(String mobiles) {
		boolean result = false;
		if (mobiles != null && !mobiles.equals("")) {
			System.out.println("-------------------" + mobiles.length());
			if (mobiles.length() == 11) {
				result = true;
			} else {
				result = false;
			}
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * 返回
	 */
	private void back() {
		this.finish();
		// Called after finish so the exit uses the slide-right animation instead of the default.
		overridePendingTransition(R.anim.anim_stand, R.anim.slide_right_out);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 倒计时在 onPause 时停下, 回来后接着走 (暂停时才收到的验证码回复已经开始了一个)
		if (!bindingphoneLayout1button1.isClickable()) {
			// Removing first keeps a single chain of posts, so the label never drops two seconds
			// per tick.
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 1000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// runnable is set at field initialisation, so this check always passes; removal stops the
		// countdown while the screen is hidden.
		if (runnable != null) {
			handler.removeCallbacks(runnable);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Only ACTION_DOWN is inspected, and every event is still passed to super, so taps keep
		// reaching their views.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				hideSoftInput(v.getWindowToken());
				// These two helper calls on the step-two fields run on every outside tap,
				// whichever field had focus.
				EditTextHideUtil.editTextHide(this,
						bindingphoneLayout2editText1);
				EditTextHideUtil.editTextHide(this,
						bindingphoneLayout2editText2);
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its bounds
	 * in window coordinates. Bounds are exclusive: for a field at left 20, top 100, size 200×40, a
	 * tap at (20, 120) counts as outside.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {

		if (v != null && (v instanceof EditText)) {

			int[] l = { 0, 0 };

			v.getLocationInWindow(l);

			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left

			+ v.getWidth();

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

	/**
	 * A null token (view not attached) is ignored; HIDE_NOT_ALWAYS leaves a keyboard the user
	 * opened explicitly.
	 */
	private void hideSoftInput(IBinder token) {

		if (token != null) {

			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

			im.hideSoftInputFromWindow(token,

			InputMethodManager.HIDE_NOT_ALWAYS);

		}

	}
}
