/*
 * Shows a paged list of new goods with pull-to-refresh and load-more. The first load, a refresh
 * and a load-more each start a thread that sets type and p, builds the LINK_GOODS_NEW URL with the
 * page and stores the GET response in httpResult. That thread then posts a message, and handler
 * calls analyzeJson on the main thread. analyzeJson appends parsed items to datas, clearing it
 * first on refresh, and hands datas to the adapter. link, p, type and httpResult are fields shared
 * between those threads and the main thread, so two overlapping requests write to the same fields.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.syririo.apptuan.adapter.NewDailyAdapter;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.model.NewDailyModel;
import com.syririo.apptuan.view.CustomListView;
import com.syririo.apptuan.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewDailyActivity extends Activity {

	private ImageView back;
	private CustomListView customListView;
	private String link;// 网络连接
	/**
	 * Page number sent to the server. Refresh resets it to 1, and each load-more adds one before
	 * its request and takes it back if the request fails.
	 */
	private int p = 1;
	private NetworkManage networkManage;// 联网对象
	private LoadingDialog dialog;// 弹窗
	private String httpResult;// 联网返回的结果
	private List<NewDailyModel> datas;
	private NewDailyAdapter newDailyAdapter;
	/**
	 * 0 for the first load, 1 for load-more, 2 for refresh; analyzeJson reads it to decide whether
	 * to clear the list and whether to take the page back.
	 */
	private int type = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newdaily);
		initview();
		initlistener();
		dialog = new LoadingDialog(this);
		networkManage = NetworkManage.getInstance();//联网对象
		
		datas=new ArrayList<NewDailyModel>();
		newDailyAdapter=new NewDailyAdapter(this,datas);
		customListView.setAdapter(newDailyAdapter);
		// Passes true before the first page arrives; a refresh later passes false and turns
		// load-more back on.
		customListView.LoadingMoreFinish(true);
		
		//加载数据
		dialog.show();
		Thread allrun = new Thread(new Runnable() {
			@Override
			public void run() {
				// The first load leaves type at 0 and p at 1, so its items are appended to the
				// empty list.
				link=ContextData.LINK_GOODS_NEW+"&p="+p;
				httpResult = NetworkManage.httpGet(link);
				handler.sendEmptyMessage(47);
			}
		});
		allrun.start();
		
		
	}

	private void initview() {
		this.back=(ImageView) this.findViewById(R.id.newdaily_back);
		this.customListView=(CustomListView) this.findViewById(R.id.newdaily_ListView);
	}
	
	
	private void initlistener() {
		this.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.anim_stand, R.anim.slide_right_out);
			}
		});
		
		//适配器点击事件
		this.customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,View view, int position, long id) {
				// The item comes from parent.getItemAtPosition, so the row position is not turned
				// into a list index by hand.
				NewDailyModel model=(NewDailyModel) parent.getItemAtPosition(position);
				Intent intent=new Intent(NewDailyActivity.this,TuanDetailActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("Tuan_id", model.getId());
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
				
			}
		});
		
		//刷新
		this.customListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				customListView.LoadingMoreFinish(false);
				customListView.setCanLoadMore(true);
				Thread allrun = new Thread(new Runnable() {
					@Override
					public void run() {
						// Both are written on the worker thread before the request, and the
						// handler reads them only after the message arrives.
						type = 2;
						p = 1;
						link = ContextData.LINK_GOODS_NEW+"&p="+p;
						httpResult = NetworkManage.httpGet(link);
						handler.sendEmptyMessage(ContextData.MSG_REFRESH);
					}
				});
				allrun.start();
			}
		});
		
		//加载
		this.customListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				Thread allrun = new Thread(new Runnable() {
					@Override
					public void run() {
						type = 1;
						// With p at 3 this requests page 4; if the response is empty or fails to
						// parse, analyzeJson takes p back to 3, so the next load-more asks for
						// page 4 again.
						p++;
						link = ContextData.LINK_GOODS_NEW+"&p="+p;
						httpResult = NetworkManage.httpGet(link);
						handler.sendEmptyMessage(ContextData.MSG_LOADING);
					}
				});
				allrun.start();
			}
		});		
	}
	
	
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 47:
				// Only the first load closes the dialog; refresh and load-more close their list
				// indicators in the cases below.
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				analyzeJson();
				break;
			case ContextData.MSG_REFRESH:
				customListView.onRefreshComplete();//顶部刷新数据
				analyzeJson();
				break;
			case ContextData.MSG_LOADING:
				customListView.onLoadMoreComplete();
				analyzeJson();
				break;
			}
		}
	};
	
	
	/**
	 * Parses httpResult according to type and updates the list or shows the no-more-data toast;
	 * runs only from handler on the main thread.
	 */
	private void analyzeJson() {
		try {
			if (httpResult != null && !httpResult.equals("")) {
				JSONObject object = new JSONObject(httpResult);
				JSONObject bodyObject = object.getJSONObject("body");
				JSONArray dataArray = bodyObject.getJSONArray("data");
				if (dataArray != null && dataArray.length() > 0) {
					// The list is cleared only after a refresh returns items, so a refresh with an
					// empty data array keeps the old rows.
					if (type == 2) {
						datas.clear();
					}
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject itemObject = dataArray.getJSONObject(i);
						NewDailyModel newDailyModel = new NewDailyModel();
						newDailyModel.setBuy_count(itemObject.getInt("buy_count"));
						newDailyModel.setDate_str(itemObject.getString("date_str"));
						newDailyModel.setId(itemObject.getString("id"));
						newDailyModel.setImg_url(itemObject.getString("img_url"));
						newDailyModel.setIs_new(itemObject.getInt("is_new"));
						newDailyModel.setMarket_price(itemObject.getDouble("market_price"));
						newDailyModel.setNo_book(itemObject.getInt("no_book"));
						newDailyModel.setShop_price(itemObject.getDouble("shop_price"));
						newDailyModel.setShow_name(itemObject.getString("show_name"));
						newDailyModel.setSupplier(itemObject.getString("supplier"));
						newDailyModel.setSupplier_id(itemObject.getInt("supplier_id"));
						newDailyModel.setXpoint(itemObject.getString("xpoint"));
						newDailyModel.setYpoint(itemObject.getString("ypoint"));
						datas.add(newDailyModel);
					}
					if (datas != null && datas.size() > 0) {
						newDailyAdapter.setDatas(datas);
					}
				} else {
					// An empty data array ends load-more and shows the toast but leaves p as it
					// is.
					customListView.LoadingMoreFinish(true);
					Toast.makeText(NewDailyActivity.this, "亲，没有更多数据了噢！", Toast.LENGTH_SHORT).show();
				}
			} else {
				// For a null or empty response only a load-more takes its page back; every type
				// shows the toast.
				if (type == 1) {
					p--;
				}
				Toast.makeText(NewDailyActivity.this, "亲，没有更多数据了噢！", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			if (type == 1) {
				p--;
			}
			Toast.makeText(NewDailyActivity.this, "亲，没有更多数据了噢！", Toast.LENGTH_SHORT).show();
		}catch (Exception e) {
			Log.e("Exception", e.getMessage());
		}
	}
}
