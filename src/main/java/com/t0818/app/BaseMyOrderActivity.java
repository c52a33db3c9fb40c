/*
 * Shows a paged list of orders fetched over HTTP and lets the user cancel one. getMoreData,
 * getRefreshData and cancelOrder each start a worker thread that writes the shared fields link,
 * httpResult, p and type, then posts a message to handler. The handler reads those fields on the
 * thread that created it, hides the loading dialog and either parses the list through analyzeJson
 * or applies a cancel reply. datas and orderAdapter are never assigned here, so they must be set
 * before any list reply arrives.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syririo.apptuan.adapter.OrderAdapter;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.model.OrderModel;
import com.syririo.apptuan.view.CustomListView;
import com.syririo.apptuan.view.LoadingDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseMyOrderActivity extends Activity
{
	protected LoadingDialog dialog; // loading视图

	protected CustomListView customListView; // 自定义的listview
	protected List<OrderModel> datas; // 自定义的list模型
	protected OrderAdapter orderAdapter; // 自定义的list适配器

	protected NetworkManage networkManage; // 自定义的网络连接管理

	protected ImageView back; // 返回视图
	protected TextView title; // 标题
	/**
	 * Page number sent with each list request: a refresh resets it to 1, and each load-more adds 1
	 * first, so from page 1 it asks for page 2.
	 */
	protected int p = 1; // 默认当前页
	/**
	 * Tells analyzeJson how to merge the next page: 1 appends it to datas, 2 replaces datas.
	 */
	protected int type = 0; // 请求类型

	private String link; // 地址
	private String httpResult; // 请求后数据
	
	
	/**
	 * The order of the last cancel request; null until one is made.
	 */
	private OrderModel cancelOrderModel;

	/** 进行界面初始化。 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 设置界面视图
		this.setContentView(R.layout.activity_basemyorder);

		initview();
		initlistener();

		dialog = new LoadingDialog(BaseMyOrderActivity.this); // loading视图
		networkManage = NetworkManage.getInstance();

		// The dialog stays up until a handler message dismisses it.
		dialog.show();
	}

	/** 上拉加载更多 */
	protected void getMoreData(final int status) {
		Thread allrun = new Thread(new Runnable() {
			public void run() {
				// p changes before the reply is checked, so a failed or empty load-more still
				// moves the page on.
				p = p + 1;
				type = 1;
				// With status 3 and p 2, the query string ends in "&status=3&p=2".
				link = ContextData.LINK_ORDER+"&status=" + status + "&p=" + p;
				httpResult = NetworkManage.httpGet(link); 
				handler.sendEmptyMessage(ContextData.MSG_LOADING);
			}
		});
		allrun.start();
	}

	/** 下拉刷新 */
	protected void getRefreshData(final int status) {
		Thread allrun = new Thread(new Runnable() {
			public void run() {
				// Going back to page 1 means the next load-more asks for page 2 again.
				p = 1;
				type = 2;
				link = ContextData.LINK_ORDER+"&status=" + status + "&p=" + p;
				httpResult = NetworkManage.httpGet(link);
				handler.sendEmptyMessage(ContextData.MSG_REFRESH);
			}
		});
		allrun.start();
	}

	/** 控件初始化 */
	private void initview() {
		back = (ImageView) findViewById(R.id.basemyorder_back);
		customListView = (CustomListView) findViewById(R.id.basemyorder_listView);
		title = (TextView) findViewById(R.id.basemyorder_title);

	}

	/** 控件事件处理 */
	private void initlistener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseMyOrderActivity.this.finish();
				BaseMyOrderActivity.this.overridePendingTransition(R.anim.anim_stand, R.anim.slide_right_out);
			}
		});
	}

	/** 解析json数据。 */
	private void analyzeJson() {
		try {
			// An absent or empty body is treated like the end of the list.
			if (!(httpResult == null || httpResult.equals(""))) {
				JSONObject  object = new JSONObject(httpResult);
				try {
					 // The reply must have the form {"body":{"data":[...]}}; any other shape
					 // throws JSONException and only shows the toast.
					 JSONArray dataArray = object.getJSONObject("body").getJSONArray("data");
					// A refresh clears the old list, even when the new page is empty; a load-more
					// (type 1) appends instead.
					if (type == 2) {
						datas.clear();
						orderAdapter.setDatas(datas);
					}
					// 解析json实体
					if (dataArray != null && (dataArray.length() > 0)) {
						for (int i = 0; i < dataArray.length(); i++) {
							 // getString, getInt and getDouble throw if a key is missing. Orders
							 // parsed before the bad item stay in datas, but the adapter is not
							 // updated for this page.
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
							
							 datas.add(orderModel); 
						}
						// 为适配器赋值
						if (datas != null && datas.size() > 0) {
							orderAdapter.setDatas(datas);
						}

					} else {
						// An empty page also ends load-more on a refresh, and after a refresh the
						// list is left cleared.
						customListView.LoadingMoreFinish(true);
						Toast.makeText(BaseMyOrderActivity.this, "亲，没有更多数据了噢！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(BaseMyOrderActivity.this, "亲，没有更多数据了噢！", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
			} else {
				Toast.makeText(BaseMyOrderActivity.this, "亲，没有更多数据了噢！", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Toast.makeText(BaseMyOrderActivity.this, "亲，没有更多数据了噢！", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
	}
	
	

	/**
	 * Runs on the thread that created the activity. Every case hides the dialog before touching
	 * the list.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ContextData.MSG_ORDER1:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				analyzeJson();
				break;
			case ContextData.MSG_ORDER_CANCEL://点击取消订单
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				} 
			 
				if (!(httpResult == null || httpResult.equals("")))
				{
					JSONObject jsonobject;
					try
					{
						jsonobject = new JSONObject(httpResult);
					 
					  // Only status 0 removes the row and shows the server's message; any other
					  // status leaves the list as it is and shows nothing.
					  int status = jsonobject.getInt("status");
					  String message = jsonobject.getString("message");
					  
					  if(status == 0)
					  {
						  // The order itself is removed, wherever a refresh in the meantime put its
						  // row.
						  if (datas != null && orderAdapter !=null)
						  {
							  // remove(Object) finds the order through OrderModel.equals, so its
							  // row does not need to keep the position it had when cancel was
							  // tapped.
							  datas.remove(cancelOrderModel);
							  orderAdapter.setDatas(datas); 
						  }
						  Toast.makeText(BaseMyOrderActivity.this, message, Toast.LENGTH_SHORT).show();
					  }
					}
					catch (JSONException e)
					{ 
					}
					catch (Exception e)
					{ 
					}
				}
				
				break;
			case ContextData.MSG_LOADING:
				// Load-more is marked complete before parsing, so the list view is reset even when
				// the reply fails.
				customListView.onLoadMoreComplete();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				analyzeJson();
				break;
			case ContextData.MSG_REFRESH:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Unlike load-more, refresh hides the dialog before it resets the list view.
				customListView.onRefreshComplete();
				analyzeJson();
				break;

			default:
				break;
			}
		}
	};
 
	/**
	 * index is the order's position in datas. Only the upper bound is checked, so callers pass a
	 * non-negative value.
	 */
	public void cancelOrder(final int index)
	{
		if (datas != null && index < datas.size())
		{
			// Saved before the request so the reply handler knows which order to remove.
			final OrderModel order = datas.get(index);
			cancelOrderModel = order;
			dialog.show();
			Thread run = new Thread(new Runnable()
			{
				@Override
				public void run()
				{ 
					// The order's id is read from the object captured on the caller's thread, not
					// looked up in datas again.
					link = ContextData.LINK_ORDER_CANCEL+"&id=" + order.getId();
					
					// httpResult is shared with the list requests, so a list reply posted at the
					// same time could be parsed in place of this one.
					httpResult = NetworkManage.httpGet(link);
					handler.sendEmptyMessage(ContextData.MSG_ORDER_CANCEL);
				}
			});
			run.start();
		}
	}
}
