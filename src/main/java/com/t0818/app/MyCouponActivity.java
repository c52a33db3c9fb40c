/*
 * Shows the user's coupons in two tabs that share one CustomListView, with tab 1 and tab 2
 * matching gb_type 1 and 2 on the LINK_GROUBON endpoint. Every fetch runs on a new background
 * thread. The thread stores the raw response in that tab's string field and posts a message whose
 * arg1 names the tab. The main-thread handler then calls analyzeJson to rebuild or extend that
 * tab's list and adapter. The shared fields type, p1/p2, loading1/loading2 and loadtype carry the
 * selected tab, the page numbers, the end-of-data flags and the load mode between the listeners,
 * the threads and the parser.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syririo.apptuan.adapter.MyCouponAdapter;
import com.syririo.apptuan.manage.NetWorkState;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.model.CouponModel;
import com.syririo.apptuan.view.CustomListView;
import com.syririo.apptuan.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponActivity extends Activity{
	
	private ImageView back,mycoupon_Layout1Img,mycoupon_Layout2Img;
	private RelativeLayout mycoupon_Layout1,mycoupon_Layout2;
	private TextView mycoupon_Layout1Text,mycoupon_Layout2Text;
	private CustomListView customListView;
	private NetworkManage networkManage;
	private LoadingDialog dialog;
	private String httpWeiXiaofei,httpYiXiaofei;
	private MyCouponAdapter weishiyongAdapter,yishiyongAdapter;
	private List<CouponModel> weixiaofData,yixiaofData;
	/**
	 * type is the selected tab (1 or 2), and p1/p2 are the last page requested for each tab,
	 * starting at 1. The two counts hold each list's size after its last parse, and getData resets
	 * both to 0.
	 */
	private int type=1,p1=1,p2=1,weixiaofDataCount,yixiaofDataCount;
	/**
	 * Each tab's flag is passed to LoadingMoreFinish when that tab is shown or runs out of pages.
	 * A refresh sets the flag back to false, and an empty load-more page sets it to true.
	 */
	private boolean loading1=true,loading2=true;
	private int loadtype=0;//加载的类型 0 刷新 1 加载未消费 2加载已经使用
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_mycoupon);
		networkManage=NetworkManage.getInstance();
		initview();
		initlistener();
		weixiaofData=new ArrayList<CouponModel>();
		yixiaofData=new ArrayList<CouponModel>();
		weishiyongAdapter=new MyCouponAdapter(this,weixiaofData,1);
		yishiyongAdapter=new MyCouponAdapter(this,yixiaofData,2);
		dialog=new LoadingDialog(this);
		// Without a network only the views are set up, and nothing is fetched until the user opens
		// tab 2 or pulls to refresh.
		if(NetWorkState.isNetworkAvailable(this)){
			type=1;
			getData();
		}
	}
	
	/**
	 * Loads the current page of the selected tab behind the loading dialog, which the handler
	 * dismisses when the result arrives. Setting loadtype to 0 means a later empty response is not
	 * treated as an exhausted load-more.
	 */
	private void getData() {
		dialog.show();
		loadtype=0;
		weixiaofDataCount=0;
		yixiaofDataCount=0;
		final int type=this.type;//结果按请求时的类型解析
		Thread allrun=new Thread(new Runnable(){
			@Override
			public void run(){
				if(type==1){
					httpWeiXiaofei=NetworkManage.httpGet(ContextData.LINK_GROUBON+"&gb_type=1&p=" + p1);
				}else if(type==2){
					httpYiXiaofei=NetworkManage.httpGet(ContextData.LINK_GROUBON+"&gb_type=2&p=" + p2);
				}
				// arg1 carries the captured tab, so analyzeJson parses the string this thread
				// wrote even if the user switched tabs during the request.
				handler.obtainMessage(ContextData.MSG_GROUBON1,type,0).sendToTarget();
			}
		}); 
		allrun.start();
	}

	private void initview() {
		back=(ImageView) findViewById(R.id.mycoupon_back);
		mycoupon_Layout1=(RelativeLayout) findViewById(R.id.mycoupon_Layout1);
		mycoupon_Layout2=(RelativeLayout) findViewById(R.id.mycoupon_Layout2);
		
		mycoupon_Layout1Text=(TextView) findViewById(R.id.mycoupon_Layout1Text);
		mycoupon_Layout2Text=(TextView) findViewById(R.id.mycoupon_Layout2Text);
		
		mycoupon_Layout1Img=(ImageView) findViewById(R.id.mycoupon_Layout1Img);
		mycoupon_Layout2Img=(ImageView) findViewById(R.id.mycoupon_Layout2Img);
		customListView=(CustomListView) findViewById(R.id.mycoupon_ListView);
		
		// Tab 1 starts highlighted, matching the initial value of type.
		mycoupon_Layout1Img.setVisibility(View.VISIBLE);
		mycoupon_Layout2Img.setVisibility(View.GONE);
		mycoupon_Layout1Text.setTextColor(getResources().getColor(R.color.list_title));
		mycoupon_Layout2Text.setTextColor(getResources().getColor(R.color.list_context));
	}

	private void initlistener() {
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.anim_stand, R.anim.slide_right_out);
			}
		});
		mycoupon_Layout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mycoupon_Layout1Img.setVisibility(View.VISIBLE);
				mycoupon_Layout2Img.setVisibility(View.GONE);
				mycoupon_Layout1Text.setTextColor(getResources().getColor(R.color.list_title));
				mycoupon_Layout2Text.setTextColor(getResources().getColor(R.color.list_context));
				type=1;
				// Tab 1 is loaded in onCreate, so switching back to it only reattaches its adapter
				// and restores its end-of-data state.
				customListView.setAdapter(weishiyongAdapter);
				customListView.LoadingMoreFinish(loading1);
			}
		});
		mycoupon_Layout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mycoupon_Layout1Img.setVisibility(View.GONE);
				mycoupon_Layout2Img.setVisibility(View.VISIBLE);
				mycoupon_Layout1Text.setTextColor(getResources().getColor(R.color.list_context));
				mycoupon_Layout2Text.setTextColor(getResources().getColor(R.color.list_title));
				type=2;
				// Tab 2 is fetched lazily. A visit while its list is still empty calls getData,
				// and any later visit shows the cached list without a request.
				if(yixiaofData!=null&&yixiaofData.size()!=0){
					customListView.setAdapter(yishiyongAdapter);
				}else{
					getData();
				}
				customListView.LoadingMoreFinish(loading2);
			}
		});
		customListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				CouponModel model=(CouponModel) parent.getItemAtPosition(position);
				Intent intent=new Intent(MyCouponActivity.this,MyCouponListActivity.class);
				Bundle bundle=new Bundle();
				bundle.putInt("goods_id", model.getGoods_id());
				bundle.putString("supplier_name", model.getSupplier_name());
				// gb_type passes the tab the coupon came from, and request code 100 is the code
				// onActivityResult checks.
				bundle.putInt("gb_type", type);
				intent.putExtras(bundle);
				startActivityForResult(intent, 100);
				overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
			}
		});
		
		customListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// Load-more is re-enabled before refreshing, because an earlier empty page may
            	// have disabled it.
            	customListView.LoadingMoreFinish(false);
            	customListView.setCanLoadMore(true);
            	loadtype=0;
            	Thread allrun=new Thread(new Runnable(){
        			@Override
        			public void run(){
        				if(type==1){
        					// A refresh restarts paging at page 1 and posts MSG_REFRESH, so
        					// analyzeJson replaces the list instead of appending to it.
        					p1=1;
        					loading1=false;
        					httpWeiXiaofei=NetworkManage.httpGet(ContextData.LINK_GROUBON+"&gb_type=1&p=" + p1);
        					handler.obtainMessage(ContextData.MSG_REFRESH,1,0).sendToTarget();
        				}else if(type==2){
        					p2=1;
        					loading2=false;
        					httpYiXiaofei=NetworkManage.httpGet(ContextData.LINK_GROUBON+"&gb_type=2&p=" + p2);
        					handler.obtainMessage(ContextData.MSG_REFRESH,2,0).sendToTarget();
        				}
        			}
        		}); 
        		allrun.start();
            }
        }); 
		
		customListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            	Thread allrun=new Thread(new Runnable(){
        			@Override
        			public void run(){
        				if(type==1){
        					// The page number is advanced before the request. loadtype records
        					// which tab is loading more, so the empty-page branch of analyzeJson
        					// knows which flag to set.
        					p1=p1+1;
        					loadtype=1;
        					httpWeiXiaofei=NetworkManage.httpGet(ContextData.LINK_GROUBON+"&gb_type=1&p=" + p1);
        					handler.obtainMessage(ContextData.MSG_LOADING,1,0).sendToTarget();
        				}else if(type==2){
        					p2=p2+1;
        					loadtype=2;
        					httpYiXiaofei=NetworkManage.httpGet(ContextData.LINK_GROUBON+"&gb_type=2&p=" + p2);
        					handler.obtainMessage(ContextData.MSG_LOADING,2,0).sendToTarget();
        				}
        			}
        		}); 
        		allrun.start();
            }  
        }); 
		// Load-more starts enabled for the tab shown first.
		customListView.LoadingMoreFinish(true);
	}
	
	/**
	 * loadMore is true only for MSG_LOADING results, and type is the tab the response belongs to.
	 * On success the method replaces (loadMore false) or extends (loadMore true) that tab's list
	 * and pushes it to its adapter. An empty response string only shows a toast.
	 */
	private void analyzeJson(boolean loadMore,int type){
		JSONObject jsonobject=null;
		try{
			
			if(type==1){
				if(httpWeiXiaofei==null||httpWeiXiaofei.equals("")){
					Toast.makeText(this, "没有未消费的团购券", Toast.LENGTH_SHORT).show();
					return;
				}
				jsonobject=new JSONObject(httpWeiXiaofei);
			}else if(type==2){
				if(httpYiXiaofei==null||httpYiXiaofei.equals("")){
					Toast.makeText(this, "没有已消费的团购券", Toast.LENGTH_SHORT).show();
					return;
				}	
				jsonobject=new JSONObject(httpYiXiaofei);
			}
			// The response must hold body.data as an array and an integer login field. If any of
			// these is missing, a JSONException ends the parse in the catch below with a toast.
			JSONObject bodyobject=jsonobject.getJSONObject("body");
			JSONArray dataArray=bodyobject.getJSONArray("data");
			jsonobject.getInt("login");
			if(dataArray!=null&&(dataArray.length()>0||!loadMore)){//加载更多得到空页时走没有更多数据
				// On a first load or refresh the list is cleared first, so an empty data array
				// leaves that tab empty; on load more, items are appended. Example: tab 1 holds 10
				// items from page 1, and load more fetches 10 more from page 2, giving a list and
				// count of 20.
				if(!loadMore){
					if(type==1){
						weixiaofData.clear();
					}
					if(type==2){
						yixiaofData.clear();
					}
				}
				for(int i=0;i<dataArray.length();i++){
					// Every field is required. A missing key throws, and the adapter update below
					// is then skipped for this response.
					JSONObject dataObject=dataArray.getJSONObject(i);
					CouponModel couponModel=new CouponModel();
					couponModel.setGoods_name(dataObject.getString("goods_name"));
					couponModel.setGoods_id(dataObject.getInt("goods_id"));
					couponModel.setEnd_time(dataObject.getString("end_time"));
					couponModel.setUse_time(dataObject.getString("use_time"));
					couponModel.setGb_count(dataObject.getInt("gb_count"));
					couponModel.setImg_url(dataObject.getString("img_url"));
					couponModel.setShop_price(dataObject.getDouble("shop_price"));
					couponModel.setMarket_price(dataObject.getDouble("market_price"));
					couponModel.setSupplier_name(dataObject.getString("supplier_name"));
					if(type==1){
						weixiaofData.add(couponModel);
					}
					if(type==2){
						yixiaofData.add(couponModel);
					}
				}
				if(type==1&&weixiaofData!=null){
					// The count is set to the list size, and the empty-page check below compares
					// against it.
					weixiaofDataCount=weixiaofData.size();
					weishiyongAdapter.setDatas(weixiaofData);
					if(this.type==1){//另一个标签页的结果不切换列表
						customListView.setAdapter(weishiyongAdapter);
					}
				}
				if(type==2&&yixiaofData!=null){
					yixiaofDataCount=yixiaofData.size();
					yishiyongAdapter.setDatas(yixiaofData);
					if(this.type==2){
						customListView.setAdapter(yishiyongAdapter);
					}
				}
			}else{
				// Reached only on load more with an empty page. Example: tab 2 shows 20 items and
				// p2 becomes 3; page 3 returns an empty array, so loading2 becomes true and the
				// list stops offering more.
				if(loadtype==1){
					if(weixiaofDataCount<=weixiaofData.size()){
						Toast.makeText(this, "没有更多的数据", Toast.LENGTH_SHORT).show();
						loading1=true;
						customListView.LoadingMoreFinish(loading1);
					}
				}else if(loadtype==2){
					if(yixiaofDataCount<=yixiaofData.size()){
						Toast.makeText(this, "没有更多的数据", Toast.LENGTH_SHORT).show();
						loading2=true;
						customListView.LoadingMoreFinish(loading2);
					}
				}
			}
		}catch(JSONException ex){
			Toast.makeText(this, "没有更多的数据", Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			// Runtime failures other than JSON errors are only logged, with no toast.
			Log.e("Exception", e.getMessage());
		}
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data);  
        // Only an OK return from the detail list started with request 100 triggers a reload. That
        // reload always refreshes tab 1 from page 1, whichever tab is selected.
        if(data!=null&&100 == requestCode&&RESULT_OK == resultCode){
        	loadtype=0;
        	Thread allrun=new Thread(new Runnable(){
    			@Override
    			public void run(){
    				p1=1;
    				loading1=false;
					httpWeiXiaofei=NetworkManage.httpGet(ContextData.LINK_GROUBON+"&gb_type=1&p=" + p1);
					handler.obtainMessage(ContextData.MSG_REFRESH,1,0).sendToTarget();
    			}
    		}); 
    		allrun.start();
        }
    }
	
	/**
	 * The handler is created on the main thread while the activity is built, so messages posted
	 * from the fetch threads run on the UI thread, where the views and lists can be changed. Every
	 * case dismisses the loading dialog if it is still showing.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ContextData.MSG_GROUBON1:
				if (dialog != null && dialog.isShowing()) { 
					dialog.dismiss();
				}
				analyzeJson(false,msg.arg1);
				break;
			case ContextData.MSG_GROUBON2:
				if (dialog != null && dialog.isShowing()) { 
					dialog.dismiss();
				}
				analyzeJson(false,msg.arg1);
				break;
			case ContextData.MSG_LOADING:
				 // Ends the list's load-more indicator before the page is parsed with loadMore
				 // true.
				 customListView.onLoadMoreComplete();
				if (dialog != null && dialog.isShowing()) { 
					dialog.dismiss();
				}
				analyzeJson(true,msg.arg1);
				break;
			case ContextData.MSG_REFRESH:
				 // Ends the pull-to-refresh indicator, and the result then replaces the list as a
				 // first load does.
				 customListView.onRefreshComplete(); 
				if (dialog != null && dialog.isShowing()) { 
					dialog.dismiss();
				}
				analyzeJson(false,msg.arg1);
				break;
			default:
				break;
			}
		}
	};
}
