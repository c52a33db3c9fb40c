/*
 * Lets the user apply a voucher, either by typing its serial or by picking one from the list of
 * available vouchers held by TuanApplication, and hands the serial back to the calling screen as
 * the "ecv_sn" result extra. A typed serial is first posted to the server on a worker thread;
 * handler dismisses the loading dialog and analyzeJson returns the serial only when the reply
 * status is 0. Picking from the list returns at once without a server call. A second button opens
 * the voucher exchange screen, and a touch outside a focused EditText hides the keyboard.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.syririo.apptuan.adapter.Avalid_ecvAdapter;
import com.syririo.apptuan.app.TuanApplication;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.model.Avalid_ecvModel;
import com.syririo.apptuan.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代金券界面
 */
public class CashCouponActivity extends Activity {
	private EditText cashcouponEditText;
	private Button cashcouponButton1, cashcouponButton2;
	private ImageView cashcouponBack;
	private ListView cashcouponListView;
	private NetworkManage networkManage;
	/**
	 * Shared between the click handler, the worker thread and analyzeJson; ecv_sn is kept so
	 * analyzeJson returns exactly the serial that was sent.
	 */
	private List<NameValuePair> params;
	private String htmlResult, ecv_sn;
	private LoadingDialog dialog;
	private TuanApplication application;
	private Avalid_ecvAdapter avalid_ecvAdapter;
	private List<Avalid_ecvModel> avalid_ecvData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_cashcoupon);

		initview();

		initlistener();

		dialog = new LoadingDialog(this);

		application = TuanApplication.getSingleton();

		avalid_ecvData = application.getAvalid_ecvData();

		// With no cached vouchers the whole list section is hidden and no adapter is set, leaving
		// only manual entry.
		if (avalid_ecvData != null && avalid_ecvData.size() > 0) {

			avalid_ecvAdapter = new Avalid_ecvAdapter(CashCouponActivity.this,
					avalid_ecvData);
			cashcouponListView.setAdapter(avalid_ecvAdapter);
		} else {
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.cashcoupon_Layout);
			linearLayout.setVisibility(View.GONE);
		}
	}

	private void initview() {
		cashcouponBack = (ImageView) findViewById(R.id.cashcouponBack);
		cashcouponEditText = (EditText) findViewById(R.id.cashcouponEditText);
		cashcouponButton1 = (Button) findViewById(R.id.cashcouponButton1);
		cashcouponButton2 = (Button) findViewById(R.id.cashcouponButton2);
		cashcouponListView = (ListView) findViewById(R.id.cashcouponListView);
	}

	private void initlistener() {
		cashcouponBack.setOnClickListener(new OnClickListener() {


			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.anim_stand,
						R.anim.slide_right_out);
			}
		});

		cashcouponButton1.setOnClickListener(new OnClickListener() {


			public void onClick(View arg0) {

				ecv_sn = cashcouponEditText.getText().toString();

				if (ecv_sn != null && !ecv_sn.equals("")) {
					dialog.show();
					// Keyboard is closed before the request so the loading dialog is not covered.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							cashcouponEditText.getWindowToken(), 0);

					params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("ecv_sn", ecv_sn));

					Thread run = new Thread(new Runnable() {
						public void run() {
							// The reply is assigned before the message is sent, so analyzeJson
							// reads this reply.
							htmlResult = NetworkManage
									.httpPost(
											ContextData.LINK_GROUPBOND_USE,
											params);
							handler.sendEmptyMessage(ContextData.MSG_GROUPBOND_USE);
						}
					});

					run.start();
				} else {
					Toast.makeText(CashCouponActivity.this, "请输入正确的代金券号",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		cashcouponButton2.setOnClickListener(new OnClickListener() {


			public void onClick(View arg0) {
				// 跳到积分兑换代金券界面
				Intent intent = new Intent(CashCouponActivity.this,
						DaiJinQuanExchangeActivity.class);
				// 开始Activity
				startActivity(intent);

				// 切换动画
				overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
			}
		});

		cashcouponListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The serial comes straight from the list model, so no server check is made for
				// list picks.
				Avalid_ecvModel model = (Avalid_ecvModel) parent
						.getItemAtPosition(position);

				// The class on this intent starts nothing; the caller receives it only as result
				// data carrying ecv_sn.
				Intent intent = new Intent(CashCouponActivity.this,
						CarCheckActivity.class);
				intent.putExtra("ecv_sn", model.getSn());
				// setResult must come before finish, or the caller receives no result.
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.anim_stand,
						R.anim.slide_right_out);
			};
		});
	}

	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ContextData.MSG_GROUPBOND_USE:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				analyzeJson();
				break;
			}
		}
	};

	private void analyzeJson() {
		try {
			// Both "message" and "status" must be present; if either is missing, JSONException
			// skips both branches. Status values other than 0 and 1 also leave the screen
			// unchanged.
			JSONObject jsonobject = new JSONObject(htmlResult);
			String message = jsonobject.getString("message");
			int status = jsonobject.getInt("status");

			if (status == 0) {
				// 返回并携带数据
				Intent intent = new Intent(CashCouponActivity.this,
						CarCheckActivity.class);
				intent.putExtra("ecv_sn", ecv_sn);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.anim_stand,
						R.anim.slide_right_out);
			} else if (status == 1) {
				Toast.makeText(CashCouponActivity.this, message,
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {

		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
		}
	}

	/**
	 * Same outside-tap rule as the phone binding screen: only ACTION_DOWN is checked, and the
	 * event always continues to super.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				hideSoftInput(v.getWindowToken());
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * True only for a focused EditText touched strictly outside its window bounds; touches on its
	 * edge count as outside.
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
	 * Does nothing when the view has no window token; HIDE_NOT_ALWAYS keeps a keyboard the user
	 * forced open.
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
