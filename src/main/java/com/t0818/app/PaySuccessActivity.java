/*
 * Shows the result screen after a payment. It fetches the paid order's details on a background
 * thread, then fills in the goods name, the first coupon code and a list of other goods. onCreate
 * builds the views, listeners and adapter before starting the request, because analyzeJson writes
 * to all of them. The worker thread stores the raw response in httpResult and posts
 * MSG_PAY_SUCESS, so parsing and view updates run on the main thread. Each button or list tap
 * leaves for another screen and finishes this one.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.syririo.apptuan.adapter.PaySuccessGoodsAdapter;
import com.syririo.apptuan.app.TuanApplication;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.model.PaySuccessGoodsModel;
import com.syririo.apptuan.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaySuccessActivity extends Activity {
	/**
	 * Shown just before the request starts and dismissed by the handler when the response message
	 * arrives.
	 */
	private LoadingDialog dialog;
	private NetworkManage networkManage;
	private TextView paysuccessBackHome;
	private TextView paysuccessTuanName;
	private TextView paysuccessTuanCode;
	private Button paysuccessBuyAgain;
	private Button paysuccessMyTuanQuan;
	private ListView paysuccessListView;
	private String link;
	/**
	 * Raw response body, written by the worker thread and read only after the handler receives
	 * MSG_PAY_SUCESS.
	 */
	private String httpResult;
	private PaySuccessGoodsAdapter paySuccessGoodsAdapter;
	private List<PaySuccessGoodsModel> paySuccessGoodsData;
	private String orderId;
	private TuanApplication tuanApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_paysuccess);
		networkManage = NetworkManage.getInstance();
		tuanApplication=TuanApplication.getSingleton();
		dialog = new LoadingDialog(this);
		Intent intent = getIntent();
		// The order id is appended directly to ContextData.LINK_PAY_SUCESS below; if the extra is
		// absent, Java string concatenation appends the text "null".
		orderId = intent.getStringExtra("Order_id");
		initview();
		initlistener();
		link = ContextData.LINK_PAY_SUCESS + orderId;
		// The adapter holds this same list instance, so analyzeJson adds to it and then calls
		// notifyDataSetChanged instead of replacing it.
		paySuccessGoodsData = new ArrayList<PaySuccessGoodsModel>();
		paySuccessGoodsAdapter = new PaySuccessGoodsAdapter(this,
				paySuccessGoodsData);// 设置ListView的Adapter
		paysuccessListView.setAdapter(paySuccessGoodsAdapter);
		dialog.show();
		// The request runs off the main thread, and the result comes back through handler so that
		// the views are touched only on the UI thread.
		final Thread run = new Thread(new Runnable() {

			@Override
			public void run() {
				httpResult = NetworkManage.httpGet(link);
				handler.sendEmptyMessage(ContextData.MSG_PAY_SUCESS);
			}
		});
		run.start();
		
		// When tuanApplication.isShiWu() is true, the code row and the my-coupon button are
		// hidden, leaving only the goods name and the list.
		if(tuanApplication.isShiWu()){
			LinearLayout paysuccessTuanCodeLayout = (LinearLayout) findViewById(R.id.paysuccessTuanCodeLayout);
			paysuccessTuanCodeLayout.setVisibility(View.GONE);
			paysuccessMyTuanQuan.setVisibility(View.GONE);
		}
	}

	/**
	 * 统计
	 */
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * 统计
	 */
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Created on the main thread while the activity is constructed. Only MSG_PAY_SUCESS is acted
	 * on: it closes the dialog and then parses httpResult.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ContextData.MSG_PAY_SUCESS: {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				analyzeJson();
			}
				break;
			default:
				break;
			}
		}
	};

	private void initview() {

		paysuccessBackHome = (TextView) findViewById(R.id.paysuccessBackHome);
		paysuccessTuanName = (TextView) findViewById(R.id.paysuccessTuanName);
		paysuccessTuanCode = (TextView) findViewById(R.id.paysuccessTuanCode);
		paysuccessBuyAgain = (Button) findViewById(R.id.paysuccessBuyAgain);
		paysuccessMyTuanQuan = (Button) findViewById(R.id.paysuccessMyTuanQuan);
		paysuccessListView = (ListView) findViewById(R.id.paysuccessListView);
	}

	private void initlistener() {
		paysuccessBackHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PaySuccessActivity.this,
						MainActivity.class);
				PaySuccessActivity.this.startActivity(intent);
				PaySuccessActivity.this.finish();
				overridePendingTransition(R.anim.anim_stand,
						R.anim.slide_right_out);
			}
		});

		paysuccessBuyAgain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PaySuccessActivity.this,
						SubmitOrderActivity.class);
				Bundle bundle = new Bundle();
				// The reorder screen gets the application's current tuan id, not a value parsed
				// from this order's response.
				bundle.putString("Tuan_id", tuanApplication.getCurrentTuanId());
				intent.putExtras(bundle);
				PaySuccessActivity.this.startActivity(intent);
				PaySuccessActivity.this.finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.anim_stand);
			}
		});

		paysuccessMyTuanQuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PaySuccessActivity.this,
						MyCouponActivity.class);
				PaySuccessActivity.this.startActivity(intent);
				PaySuccessActivity.this.overridePendingTransition(
						R.anim.slide_left_in, R.anim.anim_stand);
				PaySuccessActivity.this.finish();
			}
		});

		paysuccessListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PaySuccessGoodsModel model = (PaySuccessGoodsModel) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(PaySuccessActivity.this,
						TuanDetailActivity.class);
				Bundle bundle = new Bundle();
				// The int id is converted to a String with + "" and sent under the same "Tuan_id"
				// key that the reorder button uses.
				bundle.putString("Tuan_id", model.getId() + "");
				intent.putExtras(bundle);
				PaySuccessActivity.this.startActivity(intent);
				PaySuccessActivity.this.finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.anim_stand);
			}
		});
	}

	/**
	 * Expects body.data to hold goods_name, gb_list and othter_goods. goods_name is shown before
	 * the arrays are read, so a later missing key still leaves the name on screen. Any
	 * JSONException, or another exception such as the one from a null httpResult, ends in the same
	 * short toast.
	 */
	private void analyzeJson() {
		JSONObject mainObject = null;
		try {
			mainObject = new JSONObject(httpResult);
			JSONObject body = mainObject.getJSONObject("body");
			JSONObject dataobject = body.getJSONObject("data");
			String goods_name = dataobject.getString("goods_name");
			paysuccessTuanName.setText(goods_name);
			final JSONArray gb_list = dataobject.getJSONArray("gb_list");
			// Only the first gb_list entry is used. An empty sn shows the fixed text instead, and
			// an empty array leaves the code view unchanged.
			if (gb_list != null && gb_list.length() > 0) {
				JSONObject object = (JSONObject) gb_list.opt(0);
				String sn = object.getString("sn");
				if (sn != null && !sn.equals("")) {
					paysuccessTuanCode.setText(sn);
				} else {
					paysuccessTuanCode.setText("实物团购，无团购券");
				}
			}

			final JSONArray othter_goods = dataobject
					.getJSONArray("othter_goods");
			if (othter_goods != null && othter_goods.length() > 0) {
				if (othter_goods != null && othter_goods.length() > 0) {
					// Every field must be present with the right type. A missing key makes getInt,
					// getDouble or getString throw, which stops the loop after earlier items were
					// added but before notifyDataSetChanged runs.
					for (int i = 0; i < othter_goods.length(); i++) {
						JSONObject othter_good = (JSONObject) othter_goods
								.opt(i);
						PaySuccessGoodsModel paySuccessGoodsModel = new PaySuccessGoodsModel();
						paySuccessGoodsModel.setBuy_count(othter_good
								.getInt("buy_count"));
						paySuccessGoodsModel
								.setId(othter_good.getInt("id"));
						paySuccessGoodsModel.setImg_url(othter_good
								.getString("img_url"));
						paySuccessGoodsModel.setMarket_price(othter_good
								.getDouble("market_price"));
						paySuccessGoodsModel.setName(othter_good
								.getString("name"));
						paySuccessGoodsModel.setNo_book(othter_good
								.getInt("no_book"));
						paySuccessGoodsModel.setShop_price(othter_good
								.getDouble("shop_price"));
						paySuccessGoodsData.add(paySuccessGoodsModel);
					}
					paySuccessGoodsAdapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			Toast.makeText(this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
		}
	}
}
