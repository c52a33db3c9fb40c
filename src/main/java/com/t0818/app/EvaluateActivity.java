/*
 * Shows two order lists on two tabs, both loaded from the same order endpoint with different
 * status query values, and lets the user switch tabs, pull to refresh and load more pages. Each
 * network request runs on a new background thread. That thread stores the raw response in a shared
 * field and posts a message to handler. On the main thread, handleMessage ends the list's loading
 * state and calls analyzeJson1 or analyzeJson2 to parse that response into the list's data and
 * adapter. The first list loads in onCreate, and the second loads when its tab is clicked while
 * its list is empty.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syririo.apptuan.adapter.OrderAdapter;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.model.OrderModel;
import com.syririo.apptuan.view.CustomListView;
import com.syririo.apptuan.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends Activity {

	private ImageView back;// 返回
	private RelativeLayout evaluate_Layout1;
	private RelativeLayout evaluate_Layout2;
	private ImageView evaluate_Layout1Img;
	private ImageView evaluate_Layout2Img;
	private TextView evaluate_Layout1Text;
	private TextView evaluate_Layout2Text;
	private CustomListView listView1;
	private CustomListView listView2;

	/**
	 * p1 and p2 are sent as the p query parameter of their list's requests; a refresh sets them
	 * back to 1, and a load-more increments them before building the link.
	 */
	private int p1 = 1;
	private int p2 = 1;
	private String link1;
	private String link2;
	/**
	 * Raw response bodies are written by the background threads and read by analyzeJson1 and
	 * analyzeJson2 after the matching message arrives; each request for a list overwrites the
	 * previous one.
	 */
	private String httpResult1;
	private String httpResult2;
	private LoadingDialog dialog;
	private NetworkManage networkManage;
	private List<OrderModel> datas1;
	private List<OrderModel> datas2;
	private OrderAdapter orderAdapter1;
	private OrderAdapter orderAdapter2;

	/**
	 * These start at 0, so the first load in onCreate appends without clearing; afterwards each
	 * keeps its last value until a refresh or load-more sets it again.
	 */
	private int tpye1 = 0; // 1 是加载更多，2 是下拉刷新
	private int tpye2 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_evaluate);
		initview();
		initlistener();

		dialog = new LoadingDialog(EvaluateActivity.this);
		networkManage = NetworkManage.getInstance();
		datas1 = new ArrayList<OrderModel>();
		datas2 = new ArrayList<OrderModel>();
		// The adapters are built over datas1 and datas2 themselves, and the parsers append to
		// these same lists before passing them back through setDatas.
		orderAdapter1 = new OrderAdapter(EvaluateActivity.this, datas1, 4);
		orderAdapter2 = new OrderAdapter(EvaluateActivity.this, datas2, 5);
		listView1.setAdapter(orderAdapter1);
		listView2.setAdapter(orderAdapter2);

		// listView1请求数据
		dialog.show();
		// The HTTP call runs off the main thread because Android only allows view changes on the
		// main thread. The result returns through the httpResult1 field and the MSG_ORDER1
		// message.
		Thread allrun = new Thread(new Runnable() {
			@Override
			public void run() {
				link1 = ContextData.LINK_ORDER+"&status=4&p=" + p1;
				httpResult1 = NetworkManage.httpGet(link1);
				handler.sendEmptyMessage(ContextData.MSG_ORDER1);
			}
		});
		allrun.start();
	}

	private void initview() {
		back = (ImageView) findViewById(R.id.evaluate_back);
		evaluate_Layout1 = (RelativeLayout) findViewById(R.id.evaluate_Layout1);
		evaluate_Layout2 = (RelativeLayout) findViewById(R.id.evaluate_Layout2);
		evaluate_Layout1Text = (TextView) findViewById(R.id.evaluate_Layout1Text);
		evaluate_Layout2Text = (TextView) findViewById(R.id.evaluate_Layout2Text);
		evaluate_Layout1Img = (ImageView) findViewById(R.id.evaluate_Layout1Img);
		evaluate_Layout2Img = (ImageView) findViewById(R.id.evaluate_Layout2Img);
		listView1 = (CustomListView) findViewById(R.id.evaluate_listView1);
		listView2 = (CustomListView) findViewById(R.id.evaluate_ListView2);
		// 初始化
		listView1.setVisibility(View.VISIBLE);
		listView2.setVisibility(View.GONE);
		evaluate_Layout1Img.setVisibility(View.VISIBLE);
		evaluate_Layout2Img.setVisibility(View.GONE);
		evaluate_Layout1Text.setTextColor(getResources().getColor(R.color.list_title));
		evaluate_Layout2Text.setTextColor(getResources().getColor(R.color.list_context));
	}

	private void initlistener() {
		// 点击返回，关闭当前页面
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EvaluateActivity.this.finish();
				// Called after finish so that this close uses these two animations.
				EvaluateActivity.this.overridePendingTransition(R.anim.anim_stand, R.anim.slide_right_out);
			}
		});

		// 显示列表1
		evaluate_Layout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				listView1.setVisibility(View.VISIBLE);
				listView2.setVisibility(View.GONE);

				evaluate_Layout1Img.setVisibility(View.VISIBLE);
				evaluate_Layout2Img.setVisibility(View.GONE);
				evaluate_Layout1Text.setTextColor(getResources().getColor(R.color.list_title));
				evaluate_Layout2Text.setTextColor(getResources().getColor(R.color.list_context));
			}
		});

		// 显示列表2
		evaluate_Layout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				listView1.setVisibility(View.GONE);
				listView2.setVisibility(View.VISIBLE);

				evaluate_Layout1Img.setVisibility(View.GONE);
				evaluate_Layout2Img.setVisibility(View.VISIBLE);
				evaluate_Layout1Text.setTextColor(getResources().getColor(R.color.list_context));
				evaluate_Layout2Text.setTextColor(getResources().getColor(R.color.list_title));

				// listView2请求数据
				if (datas2 == null || datas2.size() == 0) {
					dialog.show();
					Thread allrun = new Thread(new Runnable() {
						@Override
						public void run() {
							// This is the same request as the listView2 refresh, with the two
							// parameters in a different order.
							link2 = ContextData.LINK_ORDER+"&p=" + p2 + "&status=5";
							httpResult2 = NetworkManage.httpGet(link2);
							handler.sendEmptyMessage(ContextData.MSG_ORDER2);
						}
					});
					allrun.start();
				}
			}
		});

		// listview1刷新事件
		listView1.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// This clears the finished state set by an empty page, so paging
				// works again after a refresh.
				listView1.LoadingMoreFinish(false);
				listView1.setCanLoadMore(true); //上拉加载开启

				Thread allrun = new Thread(new Runnable() {
					@Override
					public void run() {
						// Setting p1 to 1 and tpye1 to 2 makes analyzeJson1 clear datas1 before
						// adding the first page again.
						p1 = 1;
						tpye1 = 2;
						link1 = ContextData.LINK_ORDER+"&status=4&p=" + p1;
						httpResult1 = NetworkManage.httpGet(link1);
						// MSG_REFRESH1 makes the handler call onRefreshComplete before parsing.
						handler.sendEmptyMessage(ContextData.MSG_REFRESH1);
					}
				});
				allrun.start();
			}
		});

		// listView1加载更多
		listView1.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				Thread allrun = new Thread(new Runnable() {
					@Override
					public void run() {
						// Example: after the first page p1 is 1, so this request asks for p=2. p1
						// is never lowered here, even when the page comes back empty.
						p1++;
						tpye1 = 1;
						link1 = ContextData.LINK_ORDER+"&status=4&p=" + p1;
						httpResult1 = NetworkManage.httpGet(link1);
						handler.sendEmptyMessage(ContextData.MSG_LOADING1);
					}
				});
				allrun.start();
			}
		});

		// listView2刷新事件
		listView2.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listView2.LoadingMoreFinish(false);
				listView2.setCanLoadMore(true); //上拉加载开启

				Thread allrun = new Thread(new Runnable() {
					@Override
					public void run() {
						// Setting tpye2 to 2 asks analyzeJson2 to clear datas2, but it clears only
						// when the new page has items.
						p2 = 1;
						tpye2 = 2;
						link2 = ContextData.LINK_ORDER+"&status=5&p=" + p2;
						httpResult2 = NetworkManage.httpGet(link2);
						handler.sendEmptyMessage(ContextData.MSG_REFRESH2);
					}
				});
				allrun.start();
			}
		});

		// listView2加载更多
		listView2.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				Thread allrun = new Thread(new Runnable() {
					@Override
					public void run() {
						p2++;
						tpye2 = 1;
						link2 = ContextData.LINK_ORDER+"&status=5&p=" + p2;
						httpResult2 = NetworkManage.httpGet(link2);
						handler.sendEmptyMessage(ContextData.MSG_LOADING2);
					}
				});
				allrun.start();
			}
		});

		// Both lists start ready to load more; an empty page ends that until a refresh.
		listView1.LoadingMoreFinish(false);
		listView2.LoadingMoreFinish(false);
	}

	/**
	 * The Handler is created during field initialisation on the main thread, so handleMessage runs
	 * there. The ORDER cases close the dialog, the LOADING and REFRESH cases end the matching
	 * list's load-more or refresh state, and every case then parses that list's stored response.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ContextData.MSG_ORDER1:// listView1请求数据结果集
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				analyzeJson1();
				break;
			case ContextData.MSG_ORDER2:// listView2请求数据结果集
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				analyzeJson2();
				break;
			case ContextData.MSG_LOADING1:// listView1加载更多
				listView1.onLoadMoreComplete();
				analyzeJson1();
				break;
			case ContextData.MSG_LOADING2:// listView2加载更多
				listView2.onLoadMoreComplete();
				analyzeJson2();
				break;
			case ContextData.MSG_REFRESH1:// listView1刷新
				listView1.onRefreshComplete();
				analyzeJson1();
				break;
			case ContextData.MSG_REFRESH2:// listView2刷新
				listView2.onRefreshComplete();
				analyzeJson2();
				break;
			default:
				break;
			}
		}
	};

	// 解析JSON
	private void analyzeJson1() {
		try {
			// A null or empty response only shows the no-more-data toast and leaves the list and
			// adapter unchanged.
			if (httpResult1 != null && !httpResult1.equals("")) {
				// The response must be an object whose body holds a data array. A missing key
				// throws JSONException, which the catch below turns into the same toast.
				JSONObject httpResultObject = new JSONObject(httpResult1);
				JSONObject body = httpResultObject.getJSONObject("body");
				JSONArray dataArray = body.getJSONArray("data");
				// 刷新 (an empty page too: a rated order leaves the list)
				if (tpye1 == 2) {
					datas1.clear();
					// setDatas is called right after the clear to push the emptied list to the
					// adapter, because the append path below calls setDatas only when items were
					// added.
					orderAdapter1.setDatas(datas1);
				}
				if (dataArray != null && dataArray.length() > 0) {

					// Each item must carry every key read below. A missing key makes getInt or
					// getString throw, and because the catch is outside the loop, items added
					// before that point stay in datas1 without setDatas being called.
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject itemObject = dataArray.getJSONObject(i);
						OrderModel orderModel = new OrderModel();
						orderModel.setCreate_time(itemObject.getString("create_time"));
						orderModel.setGoods_id(itemObject.getInt("goods_id"));
						orderModel.setGoods_name(itemObject.getString("goods_name"));
						orderModel.setGoods_status(itemObject.getInt("goods_status"));
						orderModel.setId(itemObject.getInt("id"));
						orderModel.setImg_url(itemObject.getString("img_url"));
						orderModel.setIs_clear(itemObject.getInt("is_clear"));
						orderModel.setIs_lottery(itemObject.getInt("is_lottery"));
						orderModel.setIs_refundable(itemObject.getInt("is_refundable"));
						orderModel.setMoney_status(itemObject.getInt("money_status"));
						orderModel.setNumber(itemObject.getInt("number"));
						orderModel.setOrder_total_price(itemObject.getDouble("order_total_price"));
						orderModel.setRate_id(itemObject.getInt("rate_id"));
						orderModel.setRateable(itemObject.getInt("rateable"));
						orderModel.setShop_price(itemObject.getDouble("shop_price"));
						orderModel.setSn(itemObject.getString("sn"));
						orderModel.setStatus(itemObject.getInt("status"));
						orderModel.setStock_is_over(itemObject.getInt("stock_is_over"));
						datas1.add(orderModel);
					}
					// 更新数据
					if (datas1 != null && datas1.size() > 0) {
						orderAdapter1.setDatas(datas1);
					}
				} else {
					// This branch runs for any empty data array, whether it comes from the first
					// load, a refresh or a load-more.
					listView1.LoadingMoreFinish(true);
					Toast.makeText(EvaluateActivity.this, "亲，没有更多数据了噢！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(EvaluateActivity.this, "亲，没有更多数据了噢！", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e1) {
			Toast.makeText(EvaluateActivity.this, "亲，没有更多数据了噢！", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			// Exceptions that are not JSONException are only logged, with no toast.
			Log.e("Exception", e.getMessage());
		}
	}

	// 解析JSON
	private void analyzeJson2() {
		try {
			if (httpResult2 != null && !httpResult2.equals("")) {
				JSONObject httpResultObject = new JSONObject(httpResult2);
				JSONObject body = httpResultObject.getJSONObject("body");
				JSONArray dataArray = body.getJSONArray("data");
				// Unlike analyzeJson1, the refresh clear sits inside this non-empty branch, so a
				// refresh that returns no items keeps the previous items in datas2.
				if (dataArray != null && dataArray.length() > 0) {
					// 刷新
					if (tpye2 == 2) {
						datas2.clear();
					}

					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject itemObject = dataArray.getJSONObject(i);
						OrderModel orderModel = new OrderModel();
						orderModel.setCreate_time(itemObject.getString("create_time"));
						orderModel.setGoods_id(itemObject.getInt("goods_id"));
						orderModel.setGoods_name(itemObject.getString("goods_name"));
						orderModel.setGoods_status(itemObject.getInt("goods_status"));
						orderModel.setId(itemObject.getInt("id"));
						orderModel.setImg_url(itemObject.getString("img_url"));
						orderModel.setIs_clear(itemObject.getInt("is_clear"));
						orderModel.setIs_lottery(itemObject.getInt("is_lottery"));
						orderModel.setIs_refundable(itemObject.getInt("is_refundable"));
						orderModel.setMoney_status(itemObject.getInt("money_status"));
						orderModel.setNumber(itemObject.getInt("number"));
						orderModel.setOrder_total_price(itemObject.getDouble("order_total_price"));
						orderModel.setRate_id(itemObject.getInt("rate_id"));
						orderModel.setRateable(itemObject.getInt("rateable"));
						orderModel.setShop_price(itemObject.getDouble("shop_price"));
						orderModel.setSn(itemObject.getString("sn"));
						orderModel.setStatus(itemObject.getInt("status"));
						orderModel.setStock_is_over(itemObject.getInt("stock_is_over"));
						datas2.add(orderModel);
					}
					// 更新数据
					if (datas2 != null && datas2.size() > 0) {
						orderAdapter2.setDatas(datas2);
					}
				} else {
					// An empty page marks listView2's loading finished as well; the refresh
					// listener for listView2 passes false to reopen it.
					listView2.LoadingMoreFinish(true);
					Toast.makeText(EvaluateActivity.this, "没有更多的数据！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(EvaluateActivity.this, "没有更多的数据", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e1) {
			Toast.makeText(EvaluateActivity.this, "没有更多的数据", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
		}
	}

	// 返回结果成功时刷新列表1
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is reloaded only for a non-null result Intent with request code 100 and
		// RESULT_OK; any other combination leaves the list unchanged.
		if (data != null) {
			if (100 == requestCode) {
				if (RESULT_OK == resultCode) {
					// The toast shows the literal text RESULT_OK.
					Toast.makeText(EvaluateActivity.this, "RESULT_OK", Toast.LENGTH_SHORT).show();

					// This repeats the listView1 refresh request and sends MSG_REFRESH1, so the
					// handler calls onRefreshComplete without a pull gesture having started it.
					// Unlike onRefresh, it does not call LoadingMoreFinish(false) or
					// setCanLoadMore(true).
					Thread allrun = new Thread(new Runnable() {
						@Override
						public void run() {
							p1 = 1;
							tpye1 = 2;
							link1 = ContextData.LINK_ORDER+"&status=4&p=" + p1;
							httpResult1 = NetworkManage.httpGet(link1);
							handler.sendEmptyMessage(ContextData.MSG_REFRESH1);
						}
					});
					allrun.start();
				}
			}
		}
	}
}
