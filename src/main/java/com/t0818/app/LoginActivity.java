/*
 * Validates a user name and password, builds a login request and runs it on a worker thread, then
 * routes to a target screen on success. The password plus ContextData.LoginKey() is hashed with
 * MD5.MD5, and that hash is saved to settings and the NetworkManage cache. The request instead
 * carries a second hash salted with the current time in seconds, plus that time as "t". The worker
 * stores the boolean outcome in loginState and posts MSG_LOGIN, and the handler then dismisses the
 * dialog and calls OnLoginSuccess or OnLoginFail. A QQ login path returns through onActivityResult
 * with request code 0, and a touch outside the focused text field hides the soft keyboard.
 */
package com.t0818.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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

public class LoginActivity extends Activity {
	private NetworkManage networkManage;
	private SettingManager settingManager;
	// 主界面
	private EditText login_editText1;
	private EditText login_editText2;
	private Button login_qq_button;
	private Button login_button;
	private ImageView back;
	private CheckBox login_jizhuwo;
	private TextView login_zhaohuimima;
	private TextView login_zhuce;
	private LoadingDialog dialog;
	// 类型
	private String Login_type;
	private String user_name;
	private String password;
	private String id;
	/**
	 * Shared request pairs, cleared before each attempt.
	 */
	private List<NameValuePair> params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		networkManage = NetworkManage.getInstance();
		settingManager = SettingManager.getSingleton();
		Intent intent = getIntent();
		id = intent.getStringExtra("Tuan_id");
		Login_type = intent.getStringExtra("Login_type");
		dialog = new LoadingDialog(this);
		params = new ArrayList<NameValuePair>();
		initview();
		initlistener();
		// Restores only the checkbox from the stored remember flag; the text fields are not
		// refilled here.
		if (settingManager.getRemember(LoginActivity.this)) {
			login_jizhuwo.setChecked(true);
		} else {
			login_jizhuwo.setChecked(false);
		}

	}

	private void initview() {
		login_button = (Button) findViewById(R.id.login_button);
		login_editText1 = (EditText) findViewById(R.id.login_editText1);
		login_editText2 = (EditText) findViewById(R.id.login_editText2);
		back = (ImageView) findViewById(R.id.login_back);
		login_jizhuwo = (CheckBox) findViewById(R.id.login_jizhuwo);
		login_zhaohuimima = (TextView) findViewById(R.id.login_zhaohuimima);
		login_zhuce = (TextView) findViewById(R.id.login_zhuce);
		login_qq_button = (Button) findViewById(R.id.login_qq_button);
		login_qq_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						QQLoginActivity.class);
				// Request code 0 is the one onActivityResult checks; any other code or a non-OK
				// result counts as failure.
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.anim_stand);
			}
		});
	}

	private void initlistener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.anim_stand,
						R.anim.slide_right_out);
			}
		});
		// 登录
		login_button.setOnClickListener(new View.OnClickListener() {
			// Timestamp in whole seconds, used both inside the salted hash and as "t", so the
			// server receives the same value in both places.
			long time;

			@Override
			public void onClick(View v) {
				user_name = login_editText1.getText().toString();
				if (user_name == null || user_name.equals("")) {
					Toast.makeText(LoginActivity.this, "请输用户名！",
							Toast.LENGTH_SHORT).show();
				} else {
					if (login_editText2.getText().toString() == null
							|| login_editText2.getText().toString().equals("")) {
						Toast.makeText(LoginActivity.this, "请输正确的密码！",
								Toast.LENGTH_SHORT).show();
					} else {
						// Integer division truncates milliseconds to seconds, for example 12345678
						// ms becomes 12345.
						time = System.currentTimeMillis() / 1000;
						password = login_editText2.getText().toString();
						params.clear();
						params.add(new BasicNameValuePair("user_name",
								user_name));
						String passwordString = password
								+ ContextData.LoginKey();
						// what the settings and the request cache keep, never the typed text
						final String loginHash = MD5.MD5(passwordString);
						// With h = MD5.MD5(password + key) and t = 12345, the value sent is
						// MD5.MD5(h + "12345"), a hash of the string concatenation of h and the
						// seconds.
						params.add(new BasicNameValuePair("password", MD5
								.MD5((MD5.MD5(password + ContextData.LoginKey())
										+ time))));
						params.add(new BasicNameValuePair("t", time + ""));
						// Both branches store the user name and hash; only the remember flag
						// differs.
						if (login_jizhuwo.isChecked()) {
							settingManager.setRememberKeyWord(LoginActivity.this, true, user_name, loginHash);
						} else {
							settingManager.setRememberKeyWord(LoginActivity.this, false, user_name, loginHash);
						}
						dialog.show();
						Thread loginrun = new Thread(new Runnable() {
							@Override
							public void run() {
								loginState = NetworkManage
										.httpLoginPost(
												ContextData.LINK_LOGIN, params);
								// The cache is updated whatever loginState turned out to be,
								// before the result message is sent.
								NetworkManage.getInstance().setCachePassworde(loginHash);
								NetworkManage.getInstance().setCacheUserName(user_name);
								// Sent last, so the handler reads loginState only after the worker
								// has assigned it.
								handler.sendEmptyMessage(ContextData.MSG_LOGIN);
							}

						});
						loginrun.start();
					}
				}
			}

		});

		login_zhaohuimima.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoRegister(1);
			}
		});
		login_zhuce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoRegister(2);
			}
		});
	}

	/**
	 * login_zhaohuimima passes 1 and login_zhuce passes 2, delivered to RegisterActivity as the
	 * "type" extra.
	 */
	private void gotoRegister(int type) {
		Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
	}

	/**
	 * Written by the worker thread and read by the handler; it defaults to false, so no success is
	 * reported before a login request has returned true.
	 */
	boolean loginState = false;
	final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			//登录结果
			case ContextData.MSG_LOGIN:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// 如果登录成功，那么我们跳转到目标页面
				if (loginState) {
					OnLoginSuccess();
				} else {
					OnLoginFail();
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * 实现键盘的隐藏事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, and every event still goes to super, so the touch also
		// reaches its target view.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
				EditTextHideUtil.editTextHide(this, login_editText1);
				EditTextHideUtil.editTextHide(this, login_editText2);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies strictly outside
	 * its bounds. For example, for a field with left 10 and width 100, a touch at x 50 keeps the
	 * keyboard open and a touch at x 200 hides it. A null or non-EditText focus gives false.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideSoftInput(IBinder token) {
		// Skips hiding when there is no window token.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// 登录成功，跳转到目标页面
	public void OnLoginSuccess() {
		Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
		// "Login_type_submit" opens SubmitOrderActivity with Tuan_id and then finishes;
		// "Login_type_fav", any other value or null only finishes.
		if (Login_type != null && Login_type.equals("Login_type_submit")) {
			Intent intent = new Intent(this, SubmitOrderActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("Tuan_id", id);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
			finish();
		} else if (Login_type != null && Login_type.equals("Login_type_fav")) {

			overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
			finish();
		} else {
			overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
			finish();
		}

	}

	// 登录失败
	public void OnLoginFail() {
		Toast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than request code 0 with RESULT_OK, including backing out of QQ login
		// (which yields RESULT_CANCELED), shows the failure toast.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			OnLoginSuccess();
		} else {
			OnLoginFail();
		}

	}

}
