/*
 * Shows one order's goods and lets the user write a new review or edit a saved one, with four star
 * scores, a text body and two check boxes. onCreate reads the order from the application
 * singleton's OrderModel, and the intent's "action" extra picks the mode: "add" starts blank,
 * while "change" fetches the saved review by rate_id. Network calls run on worker threads, leave
 * the reply in the shared httpResult field, then post a message to handler, which parses it on the
 * main thread. Submitting posts the form to the insert or update endpoint and closes the screen
 * when the server answers status 0.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syririo.apptuan.app.TuanApplication;
import com.syririo.apptuan.cache.ImageLoader;
import com.syririo.apptuan.manage.EditTextHideUtil;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.model.OrderModel;
import com.syririo.apptuan.view.LoadingDialog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 评价
 */
public class EvaluateDetailActivity extends Activity {
	private ImageView back;
	private LinearLayout evaluatedetail_Layout1, evaluatedetail_Layout2;// 评分
	private TextView evaluatedetail_Layout1Text, evaluatedetail_name,
			evaluatedetail_price, evaluatedetail_sn,
			evaluatedetail_overallText, evaluatedetail_serviceText,
			evaluatedetail_tastingText, evaluatedetail_envirText;
	private Button evaluatedetail_btn;
	private EditText evaluatedetail_editText;
	private ImageView evaluatedetail_img;
	private CheckBox evaluatedetail_CheckBox1, evaluatedetail_CheckBox2;
	private RatingBar evaluatedetail_overallBar, evaluatedetail_serviceBar,
			evaluatedetail_tastingBar, evaluatedetail_envirBar;
	/**
	 * httpResult is written by a worker thread and read by handler only after that thread posts
	 * its message; action is the intent extra that selects add or change mode for both loading and
	 * submitting.
	 */
	private String httpResult, action, img_url, goods_name, sn, content, link;
	private ImageLoader mImageLoader;
	private LoadingDialog dialog;
	private NetworkManage networkManage;
	private OrderModel orderModel;
	private TuanApplication tuanApplication;
	/**
	 * back_again and is_hide_username are 0/1 flags sent to the server; id is the order id used on
	 * insert, rate_id the review id used for loading and updating; the four scores are whole
	 * stars.
	 */
	private int back_again = 0, is_hide_username = 0, id, goods_id, rate_id,
			overall, service, tasting, envir;
	private double shop_price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, otherwise Android
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_evaluatedetail);
		// Views are bound before listeners attach and before the order fields below are written
		// into them.
		initview();
		initlistener();

		action = getIntent().getStringExtra("action");

		tuanApplication = TuanApplication.getSingleton();
		dialog = new LoadingDialog(EvaluateDetailActivity.this);
		networkManage = NetworkManage.getInstance();
		mImageLoader = new ImageLoader(EvaluateDetailActivity.this);

		// The order comes from the application singleton, not the intent, so the caller must store
		// a non-null OrderModel there before starting this screen.
		orderModel = tuanApplication.getOrderModel();
		id = orderModel.getId();
		goods_id = orderModel.getGoods_id();
		rate_id = orderModel.getRate_id();
		goods_name = orderModel.getGoods_name();
		img_url = orderModel.getImg_url();
		shop_price = orderModel.getShop_price();
		sn = orderModel.getSn();

		evaluatedetail_name.setText(goods_name);
		mImageLoader.DisplayImage(img_url, evaluatedetail_img, false);
		evaluatedetail_sn.setText("团购编号:" + sn);
		// shop_price is a double, so a price of 12 shows as "￥12.0".
		evaluatedetail_price.setText("￥" + shop_price);

		// With any other action value, or none, nothing is loaded and the form stays empty.
		if (action != null && action.equals("add")) {
			// 新增评价，无需加载已有内容
		} else if (action != null && action.equals("change")) {
			// The dialog stays up until handler dismisses it in the MSG_RATING_EDIT branch.
			dialog.show();
			Thread allrun = new Thread(new Runnable() {
				@Override
				public void run() {
					// The reply is stored in the shared field before the message is sent, so
					// handler always reads this request's result.
					httpResult = networkManage
							.httpGet(ContextData.domain+"/appapi/index.php?m=rating"
									+ "&a=edit"
									+ "&id="
									+ rate_id);
					handler.sendEmptyMessage(ContextData.MSG_RATING_EDIT);
				}
			});
			allrun.start();
		}
	}

	/*
	 * 初始化view控件
	 */
	private void initview() {
		back = (ImageView) findViewById(R.id.evaluatedetail_back);
		evaluatedetail_img = (ImageView) findViewById(R.id.evaluatedetail_img);
		evaluatedetail_name = (TextView) findViewById(R.id.evaluatedetail_name);
		evaluatedetail_sn = (TextView) findViewById(R.id.evaluatedetail_sn);
		evaluatedetail_price = (TextView) findViewById(R.id.evaluatedetail_price);
		evaluatedetail_overallText = (TextView) findViewById(R.id.evaluatedetail_overallText);
		evaluatedetail_serviceText = (TextView) findViewById(R.id.evaluatedetail_serviceText);
		evaluatedetail_tastingText = (TextView) findViewById(R.id.evaluatedetail_tastingText);
		evaluatedetail_envirText = (TextView) findViewById(R.id.evaluatedetail_envirText);

		evaluatedetail_Layout1Text = (TextView) findViewById(R.id.evaluatedetail_Layout1Text);
		evaluatedetail_overallBar = (RatingBar) findViewById(R.id.evaluatedetail_overallBar);
		evaluatedetail_serviceBar = (RatingBar) findViewById(R.id.evaluatedetail_serviceBar);
		evaluatedetail_tastingBar = (RatingBar) findViewById(R.id.evaluatedetail_tastingBar);
		evaluatedetail_envirBar = (RatingBar) findViewById(R.id.evaluatedetail_envirBar);
		evaluatedetail_Layout2 = (LinearLayout) findViewById(R.id.evaluatedetail_Layout2);
		evaluatedetail_Layout1 = (LinearLayout) findViewById(R.id.evaluatedetail_Layout1);
		evaluatedetail_editText = (EditText) findViewById(R.id.evaluatedetail_editText);
		evaluatedetail_CheckBox1 = (CheckBox) findViewById(R.id.evaluatedetail_CheckBox1);
		evaluatedetail_CheckBox2 = (CheckBox) findViewById(R.id.evaluatedetail_CheckBox2);
		evaluatedetail_btn = (Button) findViewById(R.id.evaluatedetail_btn);
		// The detail section starts collapsed; clicking Layout1 toggles it and swaps the label.
		evaluatedetail_Layout2.setVisibility(View.GONE);
		evaluatedetail_Layout1Text.setText("展开详情评论>");
	}

	/*
	 * listener监听事件
	 */
	private void initlistener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.anim_stand,
						R.anim.slide_right_out);
			}
		});
		evaluatedetail_Layout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (evaluatedetail_Layout2.getVisibility() == View.GONE) {
					evaluatedetail_Layout2.setVisibility(View.VISIBLE);
					evaluatedetail_Layout1Text.setText("收藏详情评论<");
				} else {
					evaluatedetail_Layout2.setVisibility(View.GONE);
					evaluatedetail_Layout1Text.setText("展开详情评论>");
				}
			}
		});

		evaluatedetail_overallBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// The float rating is truncated to whole stars, e.g. 3.5 becomes 3 and
						// shows "3分".
						evaluatedetail_overallText.setText((int) rating + "分");
						overall = (int) rating;
					}
				});

		evaluatedetail_serviceBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						evaluatedetail_serviceText.setText((int) rating + "分");
						service = (int) rating;
					}
				});

		evaluatedetail_tastingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						evaluatedetail_tastingText.setText((int) rating + "分");
						tasting = (int) rating;
					}
				});

		evaluatedetail_envirBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						evaluatedetail_envirText.setText((int) rating + "分");
						envir = (int) rating;
					}
				});

		evaluatedetail_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Submitting requires non-empty text; the check boxes and scores are only read
				// once it passes.
				content = evaluatedetail_editText.getText().toString();
				if (content != null && !content.equals("")) {

					if (evaluatedetail_CheckBox1.isChecked()) {
						back_again = 1;
					} else {
						back_again = 0;
					}

					if (evaluatedetail_CheckBox2.isChecked()) {
						is_hide_username = 1;
					} else {
						is_hide_username = 0;
					}

					// Scores are re-read from the bars at submit time so the values sent always
					// match what the bars show, including ratings set by the change-mode load.
					overall = (int) evaluatedetail_overallBar.getRating();
					service = (int) evaluatedetail_serviceBar.getRating();
					tasting = (int) evaluatedetail_tastingBar.getRating();
					envir = (int) evaluatedetail_envirBar.getRating();

					// The dialog is dismissed by handler's case 48 once the post returns.
					dialog.show();

					Thread allrun = new Thread(new Runnable() {
						@Override
						public void run() {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							// The "id" parameter means the order id when adding but the review id
							// when changing.
							if (action != null && action.equals("add")) {
								params.add(new BasicNameValuePair("id",
										id + ""));
							} else if (action != null
									&& action.equals("change")) {
								params.add(new BasicNameValuePair("id", rate_id
										+ ""));
							}
							params.add(new BasicNameValuePair("goods_id",
									goods_id + ""));
							params.add(new BasicNameValuePair("overall", overall
									+ ""));
							params.add(new BasicNameValuePair("tasting", tasting
									+ ""));
							params.add(new BasicNameValuePair("service", service
									+ ""));
							params.add(new BasicNameValuePair("envir", envir
									+ ""));
							params.add(new BasicNameValuePair("back_again",
									back_again + ""));
							params.add(new BasicNameValuePair(
									"is_hide_username", is_hide_username + ""));
							params.add(new BasicNameValuePair("content", content));
							// The same parameter list goes to a=insert for add and a=update for
							// change.
							if (action != null && action.equals("add")) {
								httpResult = networkManage
										.httpPost(ContextData.domain+"/appapi/index.php?m=rating"
												+ "&a=insert", params);
							} else if (action != null
									&& action.equals("change")) {
								httpResult = networkManage
										.httpPost(ContextData.domain+"/appapi/index.php?m=rating"
												+ "&a=update", params);
							}
							// Message 48 routes the reply to the submit-result branch of handler.
							handler.sendEmptyMessage(48);
						}
					});
					allrun.start();
				} else {
					Toast.makeText(EvaluateDetailActivity.this, "请输入评论内容",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/*
	 * 数据更新
	 */
	int code = 100;
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; worker threads
	 * only post messages to it.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Submit result: expects {"message":...,"status":...}, toasts the message and treats
			// status 0 as success.
			case 48:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (httpResult != null && !httpResult.equals("")) {
					try {
						JSONObject jsonobject;
						String message;
						int status;
						try {
							jsonobject = new JSONObject(httpResult);
						} catch (JSONException ex) {
							// A reply that is not JSON leaves the switch with no toast; the dialog
							// is already gone.
							break;
						}
						try {
							// A missing "message" or "status" key is caught by the inner catch and
							// nothing is shown.
							message = jsonobject.getString("message");
							status = jsonobject.getInt("status");
							Toast.makeText(EvaluateDetailActivity.this,
									message, Toast.LENGTH_SHORT).show();

							// On success the text is cleared; add mode returns RESULT_OK to the
							// caller before closing, change mode just closes.
							if (status == 0) {
								evaluatedetail_editText.setText("");
								if (action != null && action.equals("add")) {
									Intent intent = new Intent(
											EvaluateDetailActivity.this,
											EvaluateActivity.class);
									setResult(Activity.RESULT_OK, intent);
									finish();
								}else{
									
									finish();
								}

							}
						} catch (JSONException ex) {

						}
					} catch (Exception e) {
						Log.e("Exception", e.getMessage());
					}
				}
				break;
			// Load branch for change mode: fills the scores, text and check boxes from the saved
			// review.
			case ContextData.MSG_RATING_EDIT:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (httpResult != null && !httpResult.equals("")) {
					try {
						JSONObject jsonobject, body, data;

						// The reply is URL-decoded before parsing. The expected shape is
						// {"body":{"data":{...}}}, and any missing key drops the whole update
						// with a failure toast.
						httpResult = URLDecoder.decode(httpResult, "UTF-8");
						jsonobject = new JSONObject(httpResult);
						body = jsonobject.getJSONObject("body");
						data = body.getJSONObject("data");
						overall = data.getInt("overall");
						tasting = data.getInt("tasting");
						service = data.getInt("service");
						envir = data.getInt("envir");
						back_again = data.getInt("back_again");
						is_hide_username = data.getInt("is_hide_username");
						content = data.getString("content");

						// Score labels use the same "N分" format as the rating listeners.
						evaluatedetail_overallText.setText(overall + "分");
						evaluatedetail_serviceText.setText(service + "分");
						evaluatedetail_tastingText.setText(tasting + "分");
						evaluatedetail_envirText.setText(envir + "分");
						// append adds the saved text after anything already in the box instead of
						// replacing it.
						evaluatedetail_editText.append(content);

						// setRating also fires the bar listeners, which rewrite the same labels
						// and fields with the same values.
						evaluatedetail_overallBar.setRating(overall);
						evaluatedetail_serviceBar.setRating(service);
						evaluatedetail_tastingBar.setRating(tasting);
						evaluatedetail_envirBar.setRating(envir);
						// Boxes are only ever checked here, never cleared, because the form starts
						// unchecked.
						if (back_again == 1) {
							evaluatedetail_CheckBox1.setChecked(true);
						}
						if (is_hide_username == 1) {
							evaluatedetail_CheckBox2.setChecked(true);
						}
					} catch (JSONException ex) {
						Toast.makeText(EvaluateDetailActivity.this, "加载失败，请重试",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(EvaluateDetailActivity.this, "加载失败，请重试",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	};

	/**
	 * On each finger-down outside the focused EditText the keyboard is hidden; the event is still
	 * passed to super so the tap reaches its target.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
				EditTextHideUtil.editTextHide(EvaluateDetailActivity.this,
						evaluatedetail_editText);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Hit test of the touch against the focused view's window rectangle; e.g. an EditText at left
	 * 20 and width 300 gives a tap at x 350 true, so the keyboard hides. Edges count as outside
	 * because the comparisons are strict.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {

				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}

	/**
	 * A null token means the view has no window, so there is nothing to hide; HIDE_NOT_ALWAYS
	 * skips keyboards the user opened explicitly.
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
