/*
 * Shows a paged list of shop events and lets a signed-in user attach an event to one or more of
 * their saved cards. Every network call runs on a new worker thread and posts its raw reply string
 * to the shared handler, which parses the JSON, updates the list and adapter, and opens dialogs.
 * The page field is shared by initThread, the load-more listener and the handler: initThread
 * resets it to 1, load-more increments it, and a failed later page steps it back. Adding to cards
 * takes two round trips: first query the user's cards, then post the chosen card ids.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.app.interfaces.OnAddToBankListener;
import com.syririo.apptuan.adapter.UListAdapter;
import com.syririo.apptuan.manage.MD5;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.manage.SettingManager;
import com.syririo.apptuan.model.CardModel;
import com.syririo.apptuan.model.UList_Item;
import com.syririo.apptuan.view.CustomListView;
import com.syririo.apptuan.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TabU extends Fragment implements View.OnClickListener,OnAddToBankListener{

	/**
	 * Backing list passed to the adapter; the handler is the only code that clears it or appends
	 * to it, and OnAddToBank reads from it by position.
	 */
	private List<UList_Item> data;
	private View m_view;
	private CustomListView m_list;
	private UListAdapter adapter;
	private LoadingDialog loading;
	/**
	 * Starts at 0 and is set to 1 by initThread before the first request, so pages are counted
	 * from 1.
	 */
	private int page;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		m_view = inflater.inflate(R.layout.activity_ulist, container,false);
		m_list = (CustomListView) m_view.findViewById(R.id.ulist_list);
		data = new ArrayList<UList_Item>();
		return m_view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The dialog is shown over the first load; the handler closes it once page 1 is parsed or
		// fails.
		loading = new LoadingDialog(m_list.getContext());
		
		// The fragment passes itself as the third argument; it implements OnAddToBankListener, and
		// OnAddToBank expects the row position boxed as an Integer.
		adapter = new UListAdapter(getActivity(), data,TabU.this);
		m_list.setAdapter(adapter);
		
		
		m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(getActivity(), UShopInfoActivity.class));
			}
		});
		m_list.setAutoLoadMore(true);
		m_list.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				if(m_list != null) m_list.LoadingMoreFinish(false);
				m_list.setCanLoadMore(true);
				// Refresh reuses initThread, which resets page to 1, so the handler clears data
				// before it adds the fresh rows.
				new Thread(initThread).start();
			}
		});
		
		m_list.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// The page is raised before the request so the worker builds the next page's URL;
				// if that page fails, the handler lowers it again, so the next scroll retries the
				// same page.
				page++;
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						String url = ContextData.LINK_U_LIST+"&p="+page;
						NetworkManage ins = NetworkManage.getInstance();
						String value = ins.httpGet(url);
						
						// The reply, possibly null, travels under the key value; the handler tells
						// the first page from later ones by the page field, not by anything in the
						// message.
						Message msg = Message.obtain(handler, ContextData.MSG_U_LIST);
						Bundle b = new Bundle();
						b.putString("value", value);
						msg.setData(b);
						msg.sendToTarget();
					}
				}).start();
			}
			
		});
		
		loading.show();
		new Thread(initThread).start();
	}

	@Override
	public void onClick(View arg0) {
		
	}
	
	// MSG_U_LIST: list page loaded, MSG_U_USER_BANKLIST: user's cards loaded, MSG_U_ADDBANKHANDLE: result of adding to cards
	private Handler handler = new Handler(){

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ContextData.MSG_U_LIST:{
				String value = msg.getData().getString("value");
				try {
					JSONObject obj = new JSONObject(value);
					JSONObject body = obj.getJSONObject("body");
					JSONArray arr = new JSONArray(body.getString("data"));
					// Page 1 is a first load or a refresh, so old rows are dropped and the refresh
					// indicator and loading dialog are closed; later pages only close the
					// load-more footer.
					if(page == 1){
						data.clear();
						if(loading != null && loading.isShowing()){
							loading.dismiss();
						}
						m_list.onRefreshComplete();
						// More pages exist while total exceeds the rows already held plus this
						// batch: with a total of 25 and 10 rows per page, page 1 gives 25 > 0+10,
						// page 2 gives 25 > 10+10, and page 3 with 5 rows gives 25 > 20+5, which
						// is false, so loading stops and the done toast shows.
						if(body.getInt("total") > (arr.length() + data.size())) {
							m_list.setCanLoadMore(true);
						}else{
							m_list.setCanLoadMore(false);
							Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_SHORT).show();
						}
					}else{
						if(body.getInt("total") > (arr.length() + data.size())) {
							m_list.setCanLoadMore(true);
						}else{
							m_list.setCanLoadMore(false);
							Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_SHORT).show();
						}
						m_list.onLoadMoreComplete();
					}
					// Each entry must carry all nine keys; a missing key throws and sends control
					// to the catch below.
					for(int i=0;i<arr.length();i++){
						JSONObject o = arr.getJSONObject(i);
						UList_Item item = new UList_Item();
						item.setCate_name(o.getString("cate_name"));
						item.setEvent_title(o.getString("event_title"));
						item.setImg(o.getString("img"));
						item.setShop_name(o.getString("shop_name"));
						item.setRegion_name(o.getString("region_name"));
						item.setFav_num(o.getInt("fav_num"));
						item.setEvent_id(o.getInt("event_id"));
						item.setShop_id(o.getInt("shop_id"));
						item.setIsStart(o.getInt("is_start"));
						data.add(item);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					// no reply, or not the list: end the refresh or load-more, and ask for this page again next time
					if(loading != null && loading.isShowing()){
						loading.dismiss();
					}
					if(page == 1){
						m_list.onRefreshComplete();
					}else{
						page--;
						m_list.onLoadMoreComplete();
					}
					Toast.makeText(getActivity(), "加载失败，请重试", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case ContextData.MSG_U_USER_BANKLIST:{
				String value = msg.getData().getString("value");
				try {
					// The spinner started by OnAddToBank is closed first so that it goes away
					// whatever status comes back.
					if(loading.isShowing())loading.dismiss();
					JSONObject obj = new JSONObject(value);
					// Status 0 carries the user's cards; status 2 opens a dialog titled with the
					// server's info text that offers to add a card; any other status shows
					// nothing.
					if(obj.getInt("status") == 0){
						JSONObject body = obj.getJSONObject("body");
						JSONArray arr = new JSONArray(body.getString("data"));
						final String[] cards = new String[arr.length()];
						final ArrayList<CardModel> cardModels = new ArrayList<CardModel>();
						for(int i=0;i<arr.length();i++){
							JSONObject o = arr.getJSONObject(i);
							CardModel m = new CardModel();
							m.setCardNo(o.getString("hidden_card_no"));
							m.setId(o.getInt("id"));
							m.setBankName(o.getString("bank_name"));
							m.setCardType(o.getString("card_type"));
							cardModels.add(m);
							// Labels are built in the same order as cardModels, so a dialog row
							// index is also the index of its card.
							cards[i] = m.getBankName()+" ("+m.getCardNo()+")";
						}
						// All boxes start unticked; AlertDialog writes each tick into the array it
						// was given, which is why an empty click listener is enough and the
						// positive button reads the choices from chooses.
						final boolean[] chooses = new boolean[cardModels.size()];
						// The shop and event ids come back in the message bundle, because the
						// handler has no other link to the row that started the request.
						final int shopId = msg.getData().getInt("shop");
						final int eventId = msg.getData().getInt("event");
						new AlertDialog.Builder(getActivity()).setTitle("选择收藏至")
						.setMultiChoiceItems(cards, chooses, new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1,
										boolean arg2) {
									
								}
							}).setPositiveButton("收藏", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									loading.setTitle("正在处理...");
									loading.show();
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											final List<NameValuePair> params = new ArrayList<NameValuePair>();
											// Each ticked index maps to the card at the same
											// position and adds one card_ids[] pair, so two ticked
											// cards send two repeated pairs.
											for(int i=0;i<chooses.length;i++){
												if(chooses[i]){
													CardModel item = (CardModel)cardModels.toArray()[i]; 
													params.add(new BasicNameValuePair("card_ids[]",item.getId()+""));
												}
											}
											// With nothing ticked, no request is made and no
											// message reaches the handler, so the spinner is
											// closed here instead.
											if(params.size() == 0){
												if(loading.isShowing()) loading.dismiss();
											}else{
												params.add(new BasicNameValuePair("shop_id", shopId+""));
												params.add(new BasicNameValuePair("event_id", eventId+""));
												SettingManager manager = SettingManager.getSingleton();
												String md5Id = MD5.MD5(manager.getUserModel().getId());
												String url = ContextData.LINK_U_ADDCARD_EVENT+"&0750id="+md5Id;
												NetworkManage ins = NetworkManage.getInstance();
												String value = ins.httpPost(url, params);
												
												Message msg = Message.obtain(handler, ContextData.MSG_U_ADDBANKHANDLE);
												Bundle b = new Bundle();
												// This reply goes under the key data, not value, and
												// the MSG_U_ADDBANKHANDLE case reads it by that key.
												b.putString("data", value);
												msg.setData(b);
												msg.sendToTarget();
											}
										}
									}).start();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
								}
							}).show();
					}else if(obj.getInt("status") == 2){
						new AlertDialog.Builder(getActivity()).setTitle(obj.getString("info"))
						   .setPositiveButton("返回", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).setNegativeButton("添加", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(getActivity(),BankListActivity.class);
									getActivity().startActivity(intent);
									getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
								}
					        }).create().show();
					}
				}catch (Exception e) {
				}
				break;
			}
			case ContextData.MSG_U_ADDBANKHANDLE:{
				String value = msg.getData().getString("data");
				if(loading.isShowing()) loading.dismiss();
				try {
					JSONObject obj = new JSONObject(value);
					String tip = obj.getString("info");
					Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {// no reply (null) too
					Toast.makeText(getActivity(), "收藏失败，请重试", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			} 
		}
	};

	@Override
	public void OnAddToBank(Object item){
		// A null user model means nobody is signed in, so the user is sent to the login screen
		// instead.
		SettingManager manager = SettingManager.getSingleton();
		if(manager.getUserModel() != null){
			final int index = (Integer)item;
			final UList_Item obj = data.get(index);
			// An is_start of 0 marks an event that is not open yet; the card query runs only when
			// it is nonzero.
			if(obj.getIsStart() == 0){
				Toast.makeText(this.getActivity(), "商家即将上线，敬请期待", Toast.LENGTH_SHORT).show();
			}else{
				loading.show();
				// The user id is sent as its MD5 under 0750id, the same form the later card post
				// uses.
				final String md5Id = MD5.MD5(manager.getUserModel().getId());
				new Thread(new Runnable() {
					@Override
					public void run() {
						String url = ContextData.LINK_U_USER_CARD_QUERY+"&0750id="+md5Id+"&shop_id="+obj.getShop_id()+"&event_id="+obj.getEvent_id();
						NetworkManage ins = NetworkManage.getInstance();
						String value = ins.httpGet(url);
						
						Message msg = Message.obtain(handler, ContextData.MSG_U_USER_BANKLIST);
						Bundle b = new Bundle();
						b.putString("value", value);
						b.putInt("shop", obj.getShop_id());
						b.putInt("event", obj.getEvent_id());
						msg.setData(b);
						msg.sendToTarget();
					}
				}).start();
			}
			
		}else{
			Intent intent = new Intent(getActivity(),LoginActivity.class);
			this.startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
		}
	}
	

	private Runnable initThread = new Runnable() {
		@Override
		public void run() {
			// Setting page here, on the worker, is what makes the handler treat this reply as page
			// 1 and clear the list.
			page = 1;
			String url = ContextData.LINK_U_LIST+"&p="+page;
			NetworkManage ins = NetworkManage.getInstance();
			String value = ins.httpGet(url);
			
			Message msg = Message.obtain(handler, ContextData.MSG_U_LIST);
			Bundle b = new Bundle();
			b.putString("value", value);
			msg.setData(b);
			msg.sendToTarget();
		}
	};
}
