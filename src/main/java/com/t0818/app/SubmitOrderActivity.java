/*
 * Order form for the item whose id arrives as the Tuan_id extra. It loads price, quantity limit,
 * phone and consignee data from the server, lets the user change the quantity within the limit,
 * and passes the chosen details to CarCheckActivity. Every quantity change and every onResume
 * calls getData, whose background request posts back to handler. handler drops replies for an
 * outdated quantity and gives the current one to analyzeJson, which fills the views and the fields
 * that gotoCarCheck later reads. zuiduo bounds the quantity controls, and isGood decides whether a
 * delivery address is required.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.syririo.apptuan.manage.EditTextHideUtil;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrderActivity extends Activity {

	private ImageView back, submitorderJianImg,submitorderJiaImg, submitorderat_refund,
			submitorderot_refund;
	private TextView submitorder_submit1, submitorderName, submitorderdanjia,
			submitorderShuLiang, submitorderCount, submitorderZonjia,
			submitorderTel, submitorderLayoutName, submitorderLayoutBianma,
			submitorderLayoutDizhi, submitorderLayoutChangeDizhi;
	private Button submitorder_submit2;
	private EditText submitorderLayoutmemo;

	private LoadingDialog dialog;
	private NetworkManage networkManage;
	/**
	 * httpResult holds the last accepted reply, id comes from the intent, and user_mobile comes
	 * from the server reply.
	 */
	private String httpResult, id, user_mobile;
	private String link;
	/**
	 * Unit and total price from the last parsed reply, as the server computed them for the current
	 * quantity.
	 */
	private double danjia, zongjia;
	/**
	 * shuliang is the quantity sent in the request URL. zuiduo is its upper bound and starts at 1,
	 * so before the first reply the plus button cannot go above 1.
	 */
	private int shuliang = 1, zuiduo = 1;
	private LinearLayout submitorderLayout;
	/**
	 * Fields of the chosen consignee, set only when a reply lists at least one address, then
	 * forwarded in the bundle for the next screen.
	 */
	private String consignee, zip, address, user_consignee_id;
	/**
	 * Set true when the reply's goods_type is 1; gotoCarCheck then demands a consignee id.
	 */
	private boolean isGood = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_submitorder);
		networkManage = NetworkManage.getInstance();
		id = getIntent().getStringExtra("Tuan_id");
		initview();
		initlistener();
	}

	/**
	 * onResume runs on first display and again on return from AddressListActivity, so the data is
	 * fetched again and the default address is picked again. A new loading dialog is created each
	 * time, and handler dismisses it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		dialog = new LoadingDialog(SubmitOrderActivity.this);
		dialog.show();
		getData();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * The URL is built from id and shuliang at call time. The request runs on a background thread
	 * and posts message 16 with its quantity and reply, so parsing happens on the handler's thread.
	 */
	private void getData() {
		// Example: with id 12 and shuliang 3, the link ends in &id=12&num=3.
		link = ContextData.LINK_SUBMITORDER+"&id=" + id + "&num=" + shuliang;
		final String url = link;
		// The quantity is captured here so the reply carries, in arg1, the quantity it was
		// requested for.
		final int num = shuliang;
		Thread run = new Thread(new Runnable() {

			@Override
			public void run() {
				handler.obtainMessage(ContextData.MSG_SUBMITORDER, num, 0, NetworkManage.httpGet(url)).sendToTarget();
			}
		});
		run.start();
	}

	private void initview() {
		back = (ImageView) findViewById(R.id.submitorder_back);
		submitorderJianImg = (ImageView) findViewById(R.id.submitorderJianImg);
		submitorderJiaImg = (ImageView) findViewById(R.id.submitorderJiaImg);
		
		submitorderat_refund = (ImageView) findViewById(R.id.submitorderat_refund);
		submitorderot_refund = (ImageView) findViewById(R.id.submitorderot_refund);
		submitorder_submit1 = (TextView) findViewById(R.id.submitorder_submit1);
		submitorderName = (TextView) findViewById(R.id.submitorderName);
		submitorderdanjia = (TextView) findViewById(R.id.submitorderdanjia);
		submitorderShuLiang = (TextView) findViewById(R.id.submitorderShuLiang);
		submitorderCount = (TextView) findViewById(R.id.submitorderCount);
		submitorderZonjia = (TextView) findViewById(R.id.submitorderZonjia);
		submitorderTel = (TextView) findViewById(R.id.submitorderTel);
		submitorder_submit2 = (Button) findViewById(R.id.submitorder_submit2);

		submitorderLayout = (LinearLayout) findViewById(R.id.submitorderLayout);
		submitorderLayoutName = (TextView) findViewById(R.id.submitorderLayoutName);
		submitorderLayoutBianma = (TextView) findViewById(R.id.submitorderLayoutBianma);
		submitorderLayoutDizhi = (TextView) findViewById(R.id.submitorderLayoutDizhi);
		submitorderLayoutChangeDizhi = (TextView) findViewById(R.id.submitorderLayoutChangeDizhi);
		submitorderLayoutmemo = (EditText) findViewById(R.id.submitorderLayoutmemo);
		// The address block stays hidden until a reply reports goods_type 1.
		submitorderLayout.setVisibility(View.GONE);
	}


	private void initlistener() {
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.anim_stand,
						R.anim.slide_right_out);
			}
		});
		submitorderJianImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example with zuiduo 5: from 2 the minus click gives 1, which is clamped to 1 and
				// shows the minimum icon. From 4 it gives 3, which is between the bounds, so both
				// normal icons show. A request goes out even when the value was clamped.
				shuliang = shuliang - 1;
				if (shuliang <= 1) {
					shuliang = 1;
					submitorderCount.setText(shuliang + "");
					submitorderJianImg
							.setImageResource(R.drawable.submitorder_jian_min);
					submitorderJiaImg.setImageResource(R.drawable.submitorder_jia);
				} else if ((shuliang > 1) && (shuliang < zuiduo)) {
					submitorderCount.setText(shuliang + "");
					submitorderJianImg
							.setImageResource(R.drawable.submitorder_jian);
					submitorderJiaImg.setImageResource(R.drawable.submitorder_jia);
				} else if (shuliang >= zuiduo) {
					shuliang = zuiduo;
					submitorderCount.setText(shuliang + "");
					submitorderJianImg
							.setImageResource(R.drawable.submitorder_jian);
					submitorderJiaImg.setImageResource(R.drawable.submitorder_jia_max);
				}
				getData();
			}
		});
		submitorderJiaImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("", "-------zuiduo--------" + zuiduo);
				// Example with zuiduo 5: from 5 the plus click gives 6, which is set back to 5 and
				// shows the maximum icon. From 3 it gives 4, and the normal icons stay.
				shuliang = shuliang + 1;
				if (shuliang <= 1) {
					shuliang = 1;
					submitorderCount.setText(shuliang + "");
					submitorderJianImg
							.setImageResource(R.drawable.submitorder_jian_min);
					submitorderJiaImg.setImageResource(R.drawable.submitorder_jia);
				} else if ((shuliang > 1) && (shuliang < zuiduo)) {
					submitorderCount.setText(shuliang + "");
					submitorderJianImg
							.setImageResource(R.drawable.submitorder_jian);
					submitorderJiaImg.setImageResource(R.drawable.submitorder_jia);
				} else if (shuliang >= zuiduo) {
					shuliang = zuiduo;
					submitorderCount.setText(shuliang + "");
					submitorderJianImg
							.setImageResource(R.drawable.submitorder_jian);
					submitorderJiaImg.setImageResource(R.drawable.submitorder_jia_max);
				}
				getData();
			}
		});

		submitorder_submit1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoCarCheck();
			}
		});

		submitorder_submit2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoCarCheck();
			}
		});

		submitorderLayoutChangeDizhi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SubmitOrderActivity.this,
						AddressListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.anim_stand);
			}
		});
	}

	private void gotoCarCheck() {
		// The only phone check is that the text is exactly 11 characters long.
		if (submitorderTel.getText().length() != 11) {
			Toast.makeText(SubmitOrderActivity.this, "请输入正确的手机号码",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// An address is required only when isGood is true. For other goods the bundle may carry
		// null consignee, zip and address.
		if (isGood && (user_consignee_id == null || user_consignee_id.equals(""))){
			Toast.makeText(SubmitOrderActivity.this, "请填写配送地址",
					Toast.LENGTH_SHORT).show();
			return ;
		}else{
			String memo = submitorderLayoutmemo.getText().toString();
			Intent intent = new Intent(SubmitOrderActivity.this,
					CarCheckActivity.class);
			Bundle data = new Bundle();
			data.putString("Tuan_id", id);
			data.putString("consignee", consignee);
			data.putString("zip", zip);
			data.putString("address", address);
			data.putString("memo", memo);
			data.putString("user_mobile", submitorderTel.getText().toString());
			data.putString("user_consignee_id", user_consignee_id);

			intent.putExtras(data);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
			// Finishing here means Back from CarCheckActivity does not return to this form.
			finish();
		}
	}

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ContextData.MSG_SUBMITORDER:
				// The dialog is dismissed before the staleness check, so a dropped reply still
				// closes it.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// A reply for a quantity changed since is stale; the latest one's reply follows.
				if (msg.arg1 != shuliang) {
					break;
				}
				httpResult = (String) msg.obj;
				analyzeJson();
				break;

			default:
				break;
			}
		}
	};

	private void analyzeJson() {
		// A null or empty reply skips parsing and only shows the retry toast.
		if (httpResult != null && !httpResult.equals("")) {

			try {
				JSONObject json = new JSONObject(httpResult);
				// Any status other than 0 shows the server's message field and leaves the views
				// unchanged.
				if (json.getInt("status") == 0) {
					JSONObject bodyjson = json.getJSONObject("body");
					JSONObject datajson = bodyjson.getJSONObject("data");
					json.getInt("login");
					int number = datajson.getInt("number");
					submitorderCount.setText(number + "");
					// The quantity is replaced by the server's number, so the counter and later
					// requests follow the server.
					shuliang = number;
					double unit_price = datajson.getDouble("unit_price");
					danjia = unit_price;
					submitorderdanjia.setText("单价:" + unit_price + "元");
					double total_price = datajson.getDouble("total_price");
					zongjia = total_price;
					submitorderZonjia.setText(total_price + "元");
					
					// The server phone is copied only into an empty field, so a number the user
					// typed survives later refetches.
					if (submitorderTel.getText().length() == 0) {
						user_mobile = datajson.getString("user_mobile");
						submitorderTel.setText(user_mobile);
					}
					
					JSONObject goods_info = datajson.getJSONObject("goods_info");

					String name = goods_info.getString("name");
					int max_bought = goods_info.getInt("max_bought");
					// A max_bought of 0 means no limit, shown as such, with the controls capped at
					// 1000.
					if (max_bought == 0) {
						zuiduo = 1000;
						submitorderShuLiang.setText("数量:(最多可购买:无限制)");
					} else {
						zuiduo = max_bought;
						submitorderShuLiang.setText("数量:(最多可购买" + max_bought
								+ "份)");
					}
					submitorderName.setText(name);

					goods_info.getInt("id");
					int goods_type = goods_info.getInt("goods_type");

					if (goods_type == 1) {
						isGood = true;
						submitorderLayout.setVisibility(View.VISIBLE);
						JSONArray user_consignee_list = datajson.getJSONArray("user_consignee_list");

						if (user_consignee_list != null
								&& user_consignee_list.length() > 0) {
							JSONObject user_consignee_default = null;

							// The first entry with is_default 1 wins.
							for (int i = 0; i < user_consignee_list.length(); i++) {
								JSONObject temp = user_consignee_list
										.optJSONObject(i);
								int is_defualt = temp.getInt("is_default");
								if (is_defualt == 1) {
									user_consignee_default = temp;
									break;
								}
							}
							// If no entry is flagged as default, the first address is used.
							if (user_consignee_default == null) {
								user_consignee_default = user_consignee_list
										.getJSONObject(0);
							}
							consignee = user_consignee_default.getString("consignee");
							zip = user_consignee_default.getString("zip");
							address = user_consignee_default.getString("address");
							user_consignee_id = user_consignee_default.getString("id");
							
							
							submitorderLayoutName.setText(user_consignee_default.getString("consignee"));
							submitorderLayoutBianma.setText(user_consignee_default.getString("zip"));
							submitorderLayoutDizhi.setText(user_consignee_default.getString("address"));
						}
					} else {
						isGood = false;
						submitorderLayout.setVisibility(View.GONE);
					}

					// Each refund flag shows the checked icon only when its value is 1; any other
					// value shows the unchecked icon.
					JSONObject attr = goods_info.getJSONObject("attr");
					int at_refund = attr.getInt("at_refund");
					int ot_refund = attr.getInt("ot_refund");
					if (at_refund == 1) {
						submitorderat_refund.setImageResource(R.drawable.submitorder_check);
					} else {
						submitorderat_refund.setImageResource(R.drawable.submitorder_uncheck);
					}
					if (ot_refund == 1) {
						submitorderot_refund.setImageResource(R.drawable.submitorder_check);
					} else {
						submitorderot_refund.setImageResource(R.drawable.submitorder_uncheck);
					}
				} else {
					Toast.makeText(SubmitOrderActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(SubmitOrderActivity.this, "加载失败，请重试",Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(SubmitOrderActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(SubmitOrderActivity.this, "加载失败，请重试",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 屏幕的触碰事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a press is checked, and every event still goes to super, so touches behave as usual
		// after the keyboard is hidden.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
				EditTextHideUtil.editTextHide(this, submitorderLayoutmemo);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Returns true only when an EditText has focus and the touch lies outside its bounds. The
		// comparisons are strict, so a touch exactly on an edge counts as outside.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideSoftInput(IBinder token) {
		// A null token is skipped, so no hide request is sent.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
