/*
 * Shows the goods the user has viewed before, fetched from the server by the ids cached on the
 * device. onCreate reads the cached id list and posts it from a background thread. The response
 * string comes back to handler on the main thread as message 47. The handler parses body.data into
 * HostoryModel items, binds them through HistoryAdapter, and makes a row tap open
 * TuanDetailActivity. The loading dialog is shown before the request and dismissed after the
 * handler runs.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.syririo.apptuan.cache.ImageLoader;
import com.syririo.apptuan.manage.CasheManager;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.model.HostoryModel;
import com.syririo.apptuan.view.CustomListView;
import com.syririo.apptuan.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHistoryActivity extends Activity{
	private CustomListView mCustomListView;
 
	private NetworkManage networkManage;
	private LoadingDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myhistory);
		initview();
		networkManage=NetworkManage.getInstance();
		CasheManager casheManager=CasheManager.getSingleton();
		// A null id list sends no request, hides the list and never shows the loading dialog; a
		// non-null but empty list still sends a request with no ids.
		List<String> historyDatas=casheManager.getTuanHitory(this);
		dialog=new LoadingDialog(this);
		networkManage =  NetworkManage.getInstance();
		if (historyDatas != null) {
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			for (int i = 0; i < historyDatas.size(); i++) {
				String id = historyDatas.get(i).trim();
				// Every id is trimmed and sent under the same key, so cached ids "12 " and "7"
				// become two pairs, both named ids[], with values 12 and 7.
				params.add(new BasicNameValuePair("ids[]", id));
			}
			dialog.show();
			Thread allrun = new Thread(new Runnable() {
				public void run() {
					// 提交浏览记录中的商品id,加载数据
					String url = ContextData.LINK_HISORY;
					String result=networkManage.httpPost(url, params);
					// The response, possibly null, travels in msg.obj under what 47; handler was
					// built on the main thread, so the parsing and view updates run there.
					Message msg=handler.obtainMessage(47, result);
					handler.sendMessage(msg);
				}
			});
			allrun.start();
		}else{
			mCustomListView.setVisibility(View.GONE);
		}
	}

	private void initview() {
		ImageView back=(ImageView) findViewById(R.id.myhistory_back);
		//加载
		LinearLayout linear_loading=(LinearLayout) findViewById(R.id.public_linear_loading);
		//ListView
		mCustomListView=(CustomListView) findViewById(R.id.public_custom_listView);
		// Progress is shown by the LoadingDialog instead, so the in-layout loading bar stays
		// hidden.
		linear_loading.setVisibility(View.GONE);//隐藏loading
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Runs right after finish so the closing screen slides out to the right.
				overridePendingTransition(R.anim.anim_stand,
						R.anim.slide_right_out);
			}
		});
	}
	
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 47:
				try{
					String result=(String) msg.obj;
					// A null or empty response hides the list; a body that fails to parse leaves
					// it visible but empty; in both cases the dialog is still dismissed below.
					if(result!=null&&!"".equals(result)){
						JSONObject json=new JSONObject(result);
						JSONObject json_body=json.getJSONObject("body");
						JSONArray json_data=json_body.getJSONArray("data");
						// Final so the click listener below can index it; a fresh list and adapter
						// are built for each response.
						final ArrayList<HostoryModel> mList=new ArrayList<HostoryModel>();
						for(int i=0;i<json_data.length();i++){
							JSONObject json_item=json_data.getJSONObject(i);
							String goods_name=json_item.getString("goods_name");
							int id=json_item.getInt("goods_id");
							String img_url=json_item.getString("img_url");
							double shop_price=json_item.getDouble("shop_price");
							double market_price=json_item.getDouble("market_price");
							HostoryModel history=new HostoryModel(id,goods_name, shop_price, market_price, img_url);
							mList.add(history);
						}
						HistoryAdapter mHistoryAdapter=new HistoryAdapter(MyHistoryActivity.this, mList);
						mCustomListView.setAdapter(mHistoryAdapter);
						mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
								// The click position is shifted down by one before indexing mList,
								// so position 1 opens the first item; the id is sent as a string
								// under Tuan_id.
								HostoryModel his=mList.get(position-1);
								Intent i=new Intent(MyHistoryActivity.this, TuanDetailActivity.class);
								i.putExtra("Tuan_id", his.getId()+"");
								startActivity(i);
								overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
							}
						});
					}else{
						mCustomListView.setVisibility(View.GONE);
					}
				}catch(JSONException e){
					e.printStackTrace();
				}catch (Exception e) {
					Log.e("Exception", e.getMessage());
				}
				break;
			}
			// Runs after the switch whatever the parse outcome, so the dialog closes once the
			// response has been handled.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	};
	
	/**
	 * Hands SimpleAdapter null data and no layout, and overrides getCount and getView to read
	 * mList directly.
	 */
	private class HistoryAdapter extends SimpleAdapter {
		private ArrayList<HostoryModel> mList=null;
		private ImageLoader mImageLoader;
		public HistoryAdapter(Context context,ArrayList<HostoryModel> mList) {
			super(context, null, 0, null, null);
			this.mList=mList;
			mImageLoader=new ImageLoader(context);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// A new row view is inflated once and its child views cached in its tag; recycled
			// views reuse the tag and skip the lookups.
			if(convertView==null){
				convertView=LayoutInflater.from(MyHistoryActivity.this).inflate(R.layout.my_history_list_item, parent, false);
				holder=new ViewHolder();
				holder.iv=(ImageView) convertView.findViewById(R.id.history_list_item_iv_img);
				holder.tv_title=(TextView) convertView.findViewById(R.id.history_list_item_tv_title);
				holder.tv_price=(TextView) convertView.findViewById(R.id.history_list_item_tv_price);
				holder.tv_old_price=(TextView) convertView.findViewById(R.id.history_list_item_tv_old_price);
				holder.tv_goto_tuan=(TextView) convertView.findViewById(R.id.history_list_item_tv_goto_tuan);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			HostoryModel his=mList.get(position);
			mImageLoader.DisplayImage(his.getImg_url(), holder.iv, false);
			holder.tv_title.setText(his.getGoods_name());
			holder.tv_old_price.setText(his.getMarket_price()+"元");
			// The shop price is printed as a bare double, so 29.9 shows "29.9" and 30 shows
			// "30.0", while the market price gets a 元 suffix.
			holder.tv_price.setText(his.getShop_price()+"");
			// Strikes through the market price on every bind, for both fresh and recycled row
			// views.
			holder.tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			return convertView;
		}
		
		
		 class ViewHolder{
			ImageView iv;
			TextView tv_title;
			TextView tv_price;
			TextView tv_old_price;
			TextView tv_goto_tuan;
		}
	}
	
	
}
