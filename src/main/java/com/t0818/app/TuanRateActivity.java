/*
 * Shows the paged list of ratings for a deal or a shop, with a rating summary on top, and supports
 * pull-to-refresh and load-more. onCreate, onRefresh and onLoadMore each start a background thread
 * that calls NetworkManage.httpGet(link). The thread stores the raw response in the shared field
 * httpResult and then posts a message to handler. The handler runs on the UI thread and picks the
 * path: MSG_RATE and MSG_REFRESH rebuild the list through analyzeJson, and MSG_LOADING appends a
 * page through moreData. The page number p and the link built from it are shared by all three
 * request paths.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syririo.apptuan.adapter.RateAdapter;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.model.RateSummary;
import com.syririo.apptuan.model.Rate_listModel;
import com.syririo.apptuan.view.CustomListView;
import com.syririo.apptuan.view.CustomListView.OnLoadMoreListener;
import com.syririo.apptuan.view.CustomListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuanRateActivity extends Activity {

	private ImageView back;
	private String link;
	private String id;
	/**
	 * Current page number. It starts at 1, is reset to 1 on refresh and is incremented before each
	 * load-more, and buildLink reads it whenever the link is rebuilt.
	 */
	private int p =1;
	private LinearLayout loading;
	private ImageView loading_imageView;
	private String rate_type;
	private AnimationDrawable animationDrawable;
	private NetworkManage networkManage;
	private String httpResult;
	/**
	 * Rate rows gathered across pages. analyzeJson puts this same list instance into data, and
	 * moreData later appends to it and hands it back to the adapter.
	 */
	private List<Rate_listModel> rate_listData;
	private CustomListView customListView;
	private RateAdapter rateAdapter ;
	/**
	 * Adapter rows: analyzeJson adds the RateSummary first and then the rate list, so index 0 is
	 * the summary and index 1 is the list.
	 */
	private List<Object> data ;
	/**
	 * Row count recorded at the end of analyzeJson. moreData compares against it to decide whether
	 * a page added anything.
	 */
	private int datasize = 0;

	/**
	 * Built on the main thread, so handleMessage runs there and may touch views. The worker
	 * threads only signal completion, and the data itself arrives through httpResult.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Load-more result: append the page, re-enable load-more and end the list's
			// loading-more state.
			case ContextData.MSG_LOADING:
				moreData();
				customListView.LoadingMoreFinish(true);
				//加载更多完成
				customListView.onLoadMoreComplete();
				break;
			case ContextData.MSG_REFRESH:
				// The refresh indicator is stopped even when the response is empty, so the list
				// never stays stuck in the refreshing state.
				customListView.onRefreshComplete();
				if (httpResult != null && !httpResult.equals("")) {
					if (loading.getVisibility() == View.VISIBLE) {
						loading.setVisibility(View.GONE);
					}
					analyzeJson();
				}
				break;
			// First load. On a null or empty response the loading animation stays visible and
			// nothing is parsed.
			case ContextData.MSG_RATE:
				if (httpResult != null && !httpResult.equals("")) {
					if (loading.getVisibility() == View.VISIBLE) {
						loading.setVisibility(View.GONE);
					}
					analyzeJson();
				}
				break;
			default:
				break;
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tuanrate);
		initview();
		networkManage = NetworkManage.getInstance();
		Intent intent = getIntent();
		id = intent.getStringExtra("Tuan_id");//活动id
		rate_type = intent.getStringExtra("rate_type");
		// Must run after id and rate_type are read. If rate_type is neither "tuan" nor "shop",
		// link is left unset.
		buildLink();
		loading.setVisibility(LinearLayout.VISIBLE);
		loading_imageView.setBackgroundResource(R.anim.loading);
		animationDrawable = (AnimationDrawable) loading_imageView.getBackground();  
		animationDrawable.start();
		rate_listData = new ArrayList<Rate_listModel>();
		data = new ArrayList<Object>();
		// The network call runs off the UI thread. Its result travels through httpResult, and the
		// message only tells the handler that it is ready.
		Thread run = new Thread(new Runnable() {
			public void run() {
				httpResult = NetworkManage.httpGet(link);
				handler.sendEmptyMessage(ContextData.MSG_RATE);
			}
		});
		run.start();
		
		
	}
	
	/**
	 * Picks the base URL from rate_type and appends id and page. For example, with rate_type
	 * "tuan", id "42" and p 2, the link is LINK_RATE + "&id=42&p=2".
	 */
	private void buildLink(){
		if(rate_type !=null && rate_type.equals("tuan")){
			link = ContextData.LINK_RATE+"&id="+id+"&p="+p;
		}else if (rate_type !=null && rate_type.equals("shop")){
			link = ContextData.LINK_RATE_SUPPLIER+"&id="+id+"&p="+p;
		}
	}
	
	private void initview(){
		back = (ImageView)findViewById(R.id.tuanrate_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.anim_stand, R.anim.slide_right_out);
			}
		});
		customListView = (CustomListView)findViewById(R.id.tuanrate_loadingListView);
		loading = (LinearLayout)findViewById(R.id.tuanrate_loadinglayout);
		loading_imageView = (ImageView)loading.findViewById(R.id.loading_imageView);
		
		customListView.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				if(customListView !=null){
					// Passes false to the list before page one is reloaded.
					customListView.LoadingMoreFinish(false);
				}
				p = 1;
				buildLink();
				// Both lists are emptied before the fetch, because analyzeJson appends to them;
				// without this, data would gain a second summary and list after every refresh.
				rate_listData.clear();
				data.clear();
				//开启线程
				Thread run = new Thread(new Runnable() {
					public void run() {
						httpResult = NetworkManage.httpGet(link);
						handler.sendEmptyMessage(ContextData.MSG_REFRESH);
					}
				});
				run.start();
			}
		});
		
		customListView.setOnLoadListener(new OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// p is advanced before buildLink, so the request asks for the next page. After the
				// first page (p = 1), the first load-more requests p = 2.
				p++;
				buildLink();
				//开启线程
				Thread run = new Thread(new Runnable() {
					public void run() {
						httpResult = NetworkManage.httpGet(link);
						handler.sendEmptyMessage(ContextData.MSG_LOADING);
					}
				});
				run.start();
			}
		});
		// Load-more starts enabled.
		customListView.LoadingMoreFinish(true);
	}
	
	/**
	 * Parses body.summary and body.data. A rating of 0 only shows the no-more-data toast;
	 * otherwise it fills a RateSummary, appends every item to rate_listData, records datasize and
	 * binds a new adapter. A missing key throws JSONException, which is logged, and any rows
	 * appended before the throw stay in rate_listData.
	 */
	private void analyzeJson(){
		if (httpResult != null && !httpResult.equals("")) {
			try {
				JSONObject bodyobject = new JSONObject(httpResult)
						.getJSONObject("body");
				JSONArray dataArray = bodyobject.getJSONArray("data");
				JSONObject summaryObject =bodyobject.getJSONObject("summary");
				RateSummary rateSummary = new RateSummary();
				// An exact 0 rating is treated as having no ratings, so neither the list nor the
				// adapter is built.
				if(summaryObject.getDouble("rating") == 0){
					Toast.makeText(TuanRateActivity.this, "亲，没有更多数据了噢！", Toast.LENGTH_SHORT).show();
				}else{
					rateSummary.setRating(summaryObject.getDouble("rating"));
					rateSummary.setRating_count(summaryObject.getInt("rating_count"));
					rateSummary.setRating_1_count(summaryObject.getInt("rating_1_count"));
					rateSummary.setRating_2_count(summaryObject.getInt("rating_2_count"));
					rateSummary.setRating_3_count(summaryObject.getInt("rating_3_count"));
					rateSummary.setRating_4_count(summaryObject.getInt("rating_4_count"));
					rateSummary.setRating_5_count(summaryObject.getInt("rating_5_count"));
					if (dataArray != null && dataArray.length() > 0) {
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject itemObject = (JSONObject) dataArray.opt(i);
							Rate_listModel rate_listModel = new Rate_listModel();
							rate_listModel.setContent(itemObject.getString("rate_content"));
							rate_listModel.setRate_time(itemObject.getString("rate_time"));
							rate_listModel.setReply(itemObject.getString("reply"));
							rate_listModel.setUser_name(itemObject.getString("user_name"));
							rate_listModel.setScore(itemObject.getDouble("score"));
							rate_listData.add(rate_listModel);
						}
					}
					// This is the baseline for moreData's check. moreData itself never updates it,
					// so later pages are compared with this first-load count.
					datasize = rate_listData.size();
					data.add(rateSummary);
					data.add(rate_listData);
					// Each full parse creates and binds a fresh adapter over data.
					rateAdapter = new RateAdapter(TuanRateActivity.this, data);
					customListView.setAdapter(rateAdapter);
					rateAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				Log.v("", "--------------JSONException "+e.getMessage());
			} catch (Exception e) {
			}
		}else{
			Toast.makeText(TuanRateActivity.this, "亲，没有更多数据了噢！", Toast.LENGTH_SHORT).show();
		}
	}




	/**
	 * Appends one page of rows without reading the summary. On an empty response it shows a toast
	 * and still tries to parse; the parse then throws, the exception is caught, and nothing is
	 * appended.
	 */
	private void moreData() {
			if (httpResult == null || httpResult.equals("")) {
				Toast.makeText(TuanRateActivity.this, "亲，没有更多数据了噢！", Toast.LENGTH_SHORT).show();
			}
			try {
				JSONObject object = new JSONObject(httpResult);
				try {
					JSONArray dataArray = object.getJSONObject("body").getJSONArray("data");
					if (dataArray != null && dataArray.length() > 0) {
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject itemObject = (JSONObject) dataArray.opt(i);
							Rate_listModel rate_listModel = new Rate_listModel();
							rate_listModel.setContent(itemObject.getString("rate_content"));
							rate_listModel.setRate_time(itemObject.getString("rate_time"));
							rate_listModel.setReply(itemObject.getString("reply"));
							rate_listModel.setUser_name(itemObject.getString("user_name"));
							rate_listModel.setScore(itemObject.getDouble("score"));
							rate_listData.add(rate_listModel);
						}
					}
					// If the row count has not grown past datasize, the page added nothing. For
					// example, datasize is 10 and the new page is empty, so the size is still 10
					// and the no-more-data toast is shown; otherwise load-more is re-enabled.
					if(datasize == rate_listData.size()){
						Toast.makeText(TuanRateActivity.this, "没有更多的数据", Toast.LENGTH_SHORT).show();
					}else{
						customListView.LoadingMoreFinish(true);
					}
					// Relies on rateAdapter having been created by analyzeJson, and passes it the
					// same accumulated list.
					rateAdapter.setRate_listData(rate_listData);
					rateAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					Log.v("", "--------------JSONException "+e.getMessage());
				} 

			} catch (JSONException e) {
				Log.v("", "--------------JSONException "+e.getMessage());
			} catch (Exception e) {
			}
	}

}
