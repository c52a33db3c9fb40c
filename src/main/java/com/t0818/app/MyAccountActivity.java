/*
 * Shows the signed-in user's account summary and offers links to edit the name, password, phone
 * binding and addresses, plus a logout button. onCreate reads the cached user from SettingManager
 * and starts a worker thread that fetches level statistics; the result is stored in a field and a
 * message is posted to handler, which parses it on the UI thread and fills the progress bar.
 * onResume redraws the balance, score, level, name and phone fields. Logout follows the same
 * worker-thread-then-handler path and clears the stored cookie and user before closing.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.manage.SettingManager;
import com.syririo.apptuan.model.UserModel;
import com.syririo.apptuan.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends Activity {

	private ImageView back;
	private TextView myaccount_yuE, myaccount_jifen, myaccount_jiBie,
			myaccount_biLi, myaccount_username, myaccount_user_changer,
			myaccount_bind_moblie, myaccount_change_moblie;
	private LinearLayout myaccount_changer_password, myaccount_carmanager;
	private Button myaccount_btn_exit;
	private ProgressBar myaccount_progressBar;
	private SettingManager settingManager;
	private UserModel userModel;
	/**
	 * Raw response bodies written by the worker threads just before they post to handler; handler
	 * only reads them after the matching message arrives, so each field belongs to one request.
	 */
	private String httpUseStats, httpExit;
	private NetworkManage networkManage;
	/**
	 * Shared by the stats request and the logout request; each handler case dismisses it only if
	 * it is still showing.
	 */
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myaccount);
		initview();
		initListener();

		settingManager = SettingManager.getSingleton();
		// Captured once here; onResume in this class reads the user fields from this value, not
		// from a fresh SettingManager lookup.
		userModel = settingManager.getUserModel();
		networkManage = NetworkManage.getInstance();
		dialog = new LoadingDialog(this);
		dialog.show();
		// The request runs off the UI thread because httpGet blocks; the message afterwards hands
		// control back to handler.
		Thread run = new Thread(new Runnable() {
			@Override
			public void run() {

				httpUseStats = NetworkManage
						.httpGet(ContextData.LINK_USE_STATS);
				handler.sendEmptyMessage(ContextData.MSG_USE_STATS);
			}
		});
		run.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		settingManager = SettingManager.getSingleton();
		// A missing user in SettingManager means no one is signed in, so the screen is swapped for
		// the login screen.
		if (settingManager.getUserModel() == null) {
			Intent intent = new Intent(MyAccountActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
		}
		if (userModel != null) {
			Spanned actStr = Html.fromHtml("账户余额:"
					+ "<font size='3' color =#d0051d>￥"
					+ userModel.getMoney() + "</font>");

			myaccount_yuE.setText(actStr);
			myaccount_jifen.setText("用户积分" + userModel.getScore());
			myaccount_jiBie.setText("当前等级:" + "会员" + userModel.getLevel() + "级");
			myaccount_username.setText(userModel.getUser_name());
			// A mobile_status of 1 selects the bound-phone wording; any other value selects the
			// unbound wording.
			if (userModel.getMobile_status() == 1) {
				myaccount_bind_moblie.setText("已绑定手机号码"
						+ userModel.getMobile_phone());
			} else {
				myaccount_bind_moblie.setText("手机号码"
						+ userModel.getMobile_phone() + "未绑定");
			}
		}

	}

	private void initview() {
		back = (ImageView) findViewById(R.id.myaccount_Back);
		myaccount_yuE = (TextView) findViewById(R.id.myaccount_yuE);
		myaccount_jifen = (TextView) findViewById(R.id.myaccount_jifen);
		myaccount_jiBie = (TextView) findViewById(R.id.myaccount_jiBie);
		myaccount_biLi = (TextView) findViewById(R.id.myaccount_biLi);
		myaccount_username = (TextView) findViewById(R.id.myaccount_username);
		myaccount_user_changer = (TextView) findViewById(R.id.myaccount_user_changer);
		myaccount_bind_moblie = (TextView) findViewById(R.id.myaccount_bind_moblie);
		myaccount_change_moblie = (TextView) findViewById(R.id.myaccount_change_moblie);
		myaccount_progressBar = (ProgressBar) findViewById(R.id.myaccount_progressBar);
		myaccount_changer_password = (LinearLayout) findViewById(R.id.myaccount_changer_password);
		myaccount_carmanager = (LinearLayout) findViewById(R.id.myaccount_carmanager);
		myaccount_btn_exit = (Button) findViewById(R.id.myaccount_btn_exit);

	}

	private void initListener() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				// Called right after finish so this screen leaves with the slide-right exit
				// animation instead of the default one.
				overridePendingTransition(R.anim.anim_stand,
						R.anim.slide_right_out);
			}
		});
		myaccount_user_changer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyAccountActivity.this,
						UserNameChangerActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.anim_stand);
			}
		});

		myaccount_changer_password.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyAccountActivity.this,
						ChangerPasswordActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.anim_stand);

			}
		});

		myaccount_change_moblie.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyAccountActivity.this,
						BindingPhoneActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.anim_stand);

			}
		});

		myaccount_carmanager.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyAccountActivity.this,
						AddressListActivity.class);
				Bundle bundle = new Bundle();
				// The "type" extra with value "car_adress" tells AddressListActivity which kind of
				// list to open.
				bundle.putString("type", "car_adress");
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.anim_stand);
			}
		});

		myaccount_btn_exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog stays up until handler receives MSG_USER_EXIT.
				dialog.show();
				Thread run = new Thread(new Runnable() {
					@Override
					public void run() {

						httpExit = NetworkManage
								.httpGet(ContextData.LINK_USER_EXIT);
						handler.sendEmptyMessage(ContextData.MSG_USER_EXIT);
					}
				});
				run.start();
			}
		});

	}

	/**
	 * Built when the activity object is constructed on the main thread, so it is bound to the main
	 * looper and every handleMessage call may touch views.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case ContextData.MSG_USE_STATS:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				// A null or empty body leaves the level text and progress bar at their layout
				// defaults.
				if (httpUseStats != null && !httpUseStats.equals("")) {
					try {
						// Expects a reply shaped like
						// {"body":{"level":{"exp":…,"next_level_exp":…}}}; a missing key throws a
						// JSONException, which is swallowed.
						JSONObject levelobject = new JSONObject(httpUseStats)
								.getJSONObject("body").getJSONObject("level");
						int exp = levelobject.getInt("exp");
						int next_level_exp = levelobject
								.getInt("next_level_exp");
						// Skipping a zero next_level_exp avoids integer division by zero.
						// Otherwise the bar shows a truncated percentage: exp 30 with
						// next_level_exp 120 gives 3000/120 = 25, and exp 50 gives 5000/120 = 41.
						if (next_level_exp != 0) {
							myaccount_biLi.setText(exp + "/" + next_level_exp);
							myaccount_progressBar
									.setProgress(exp * 100 / next_level_exp);
						}

					} catch (JSONException e) {
					} catch (Exception e) {
						Log.e("Exception", e.getMessage());
					}

				}
				break;

			case ContextData.MSG_USER_EXIT:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				// Only a non-empty reply reaches the finally block below. With an empty or null
				// reply, the dialog closes but the user stays signed in and on this screen.
				if (httpExit != null && !httpExit.equals("")) {
					try {
						JSONObject jsonObject;
						jsonObject = new JSONObject(httpExit);
						jsonObject.getInt("status");
						jsonObject.getString("message");
				
					} catch (JSONException e) {
					} catch (Exception e) {
						Log.e("Exception", e.getMessage());
					}

					finally {
						// The local session is cleared whatever the server replied
						Toast.makeText(MyAccountActivity.this, "注销成功", Toast.LENGTH_SHORT)
						.show();

						// Clearing the user model means any later onResume check on SettingManager
						// finds no user and sends the app to the login screen.
						settingManager.setCookie(null);
						settingManager.setUserModel(null);
						finish();
					}

				}
				break;

			}
		};
	};
}
