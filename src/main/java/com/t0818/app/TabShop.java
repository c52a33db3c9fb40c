/*
 * Hosts two child fragments in one container, a preferential list and a full shop list, and
 * switches between them with slide animations. It also drives three filter bars for category, area
 * and sort order, each opening a popup list. Choices are stored in shared fields (careType,
 * areaType2, latelyType and the selected positions), so a reopened popup shows the last pick. Each
 * choice is pushed through setSearchParameter to whichever child currentIndex names. On view
 * creation it binds the views, adds the first child and starts a worker thread that fetches
 * category JSON and the nearby zone list. mHandler then parses the JSON into cateDatas, so the
 * category popup closes at once until that data has arrived.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syririo.apptuan.adapter.LiWoZuiJinAdapter;
import com.syririo.apptuan.adapter.TuanLiebiaoArea1Adapter;
import com.syririo.apptuan.adapter.TuanLiebiaoArea2Adapter;
import com.syririo.apptuan.adapter.TuanLiebiaoCate1Adapter;
import com.syririo.apptuan.manage.NetWorkState;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.manage.ScreenUtil;
import com.syririo.apptuan.model.SubZoneModel;
import com.syririo.apptuan.model.TuanCateModel;
import com.syririo.apptuan.model.ZoneModel;
import com.syririo.apptuan.shop.PreferentialShop;
import com.syririo.apptuan.shop.TotalShop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabShop extends Fragment  implements OnClickListener{
	
	
	private View mView;
	private LinearLayout tabshop_topyouhuiLayout,tabshop_topshangjiaLayout,tabshop_toptabLayout1,tabshop_toptabLayout2,tabshop_toptabLayout3;
	private ImageView iv_top_care,iv_top_area,iv_top_lately,tabshop_topimg1,tabshop_topimg2;
	private TextView tv_top_care,tv_top_area,tv_top_lately;
	
	private PreferentialShop mPreferentialShop; //優惠
	private TotalShop mTotalShop;  //商戶
	private FragmentTransaction ftManager;
	private ImageView tabshop_topmap,tabshop_topsearch;
	private NetworkManage networkManage;
	
	private String careType,areaType2,latelyType;
	/**
	 * Query suffixes indexed by the row picked in the sort popup; entry 0 is the default applied
	 * in intiFragment.
	 */
	private String[] sortType = {"&sort=closest","&sort=rating","&sort=average","&sort=sell","&sort=new"};
	/**
	 * Index 0 holds mPreferentialShop and index 1 holds mTotalShop; currentIndex and
	 * changeFragment index into this list.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	

	/**
	 * Index of the child now shown; it also decides which child receives filter changes from the
	 * popups.
	 */
	private int currentIndex=0;
	private List<TuanCateModel> cateDatas=new ArrayList<TuanCateModel>();
	private List<ZoneModel> zoneDatas= new ArrayList<ZoneModel>();
	/**
	 * Sub-zones shown in the right column of the area popup; null until the first area popup
	 * opens, then kept between popups.
	 */
	List<SubZoneModel> subArea2;
	/**
	 * Row last picked in the sort popup, restored as the highlighted row when the popup reopens.
	 */
	private int lacationPos = 0;
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// attachToRoot is false because the framework attaches the returned view to the container
		// itself.
		mView=inflater.inflate(R.layout.tabshop, container, false);
		tabshop_topyouhuiLayout=(LinearLayout) mView.findViewById(R.id.tabshop_topyouhuiLayout);
		tabshop_topshangjiaLayout=(LinearLayout) mView.findViewById(R.id.tabshop_topshangjiaLayout);
		tabshop_toptabLayout1=(LinearLayout) mView.findViewById(R.id.tabshop_toptabLayout1);
		tabshop_toptabLayout2=(LinearLayout) mView.findViewById(R.id.tabshop_toptabLayout2);
		tabshop_toptabLayout3=(LinearLayout) mView.findViewById(R.id.tabshop_toptabLayout3);
		iv_top_care=(ImageView) mView.findViewById(R.id.item_ulist_logo);
		tv_top_care=(TextView) mView.findViewById(R.id.textQQ);
		iv_top_area=(ImageView) mView.findViewById(R.id.imageView2);
		tv_top_area=(TextView) mView.findViewById(R.id.aboutme_address);
		iv_top_lately=(ImageView) mView.findViewById(R.id.imageView3);
		tv_top_lately=(TextView) mView.findViewById(R.id.item_ulist_addtobank);
		tabshop_topimg1=(ImageView) mView.findViewById(R.id.tabshop_topimg1);
		tabshop_topimg2=(ImageView) mView.findViewById(R.id.tabshop_topimg2);
		// The indicator under the first tab starts visible to match child 0, which intiFragment
		// adds as the initial content.
		tabshop_topimg1.setVisibility(View.VISIBLE);
		tabshop_topimg2.setVisibility(View.INVISIBLE);
		tabshop_topmap=(ImageView) mView.findViewById(R.id.tabshop_topmap);
		tabshop_topsearch=(ImageView) mView.findViewById(R.id.tabshop_topsearch);
		tabshop_topyouhuiLayout.setOnClickListener(this);
		tabshop_topshangjiaLayout.setOnClickListener(this);
		tabshop_topmap.setOnClickListener(this);
		tabshop_topsearch.setOnClickListener(this);
		tabshop_toptabLayout1.setOnClickListener(this);
		tabshop_toptabLayout2.setOnClickListener(this);
		tabshop_toptabLayout3.setOnClickListener(this);
		intiFragment(mView);
		networkManage=NetworkManage.getInstance();
		getCareAreaData();
		

		return mView;
	}


	private void intiFragment(View v) {
		
		// latelyType is set before TotalShop is built so it starts with the default sort; careType
		// and areaType2 are still null here.
		latelyType=sortType[0];
		mPreferentialShop=PreferentialShop.newInstance(1);
		mTotalShop=TotalShop.newInstance(careType, areaType2, latelyType, 0);
		
		ftManager=getActivity().getSupportFragmentManager().beginTransaction();
		
		fragments.add(mPreferentialShop);
		fragments.add(mTotalShop);
		
		// Only child 0 is added now; child 1 is added by changeFragment the first time it is
		// selected.
		ftManager.add(R.id.Tabshop_fragment_content, fragments.get(0));
		ftManager.commit();
	}
	
	/**
	 * Does nothing visible when index equals currentIndex. Otherwise the slide direction follows
	 * the index order, so going from 0 to 1 uses the slide-left pair and from 1 to 0 the
	 * slide-right pair.
	 */
	public void changeFragment(int index) {
		ftManager=getActivity().getSupportFragmentManager().beginTransaction();
		 if(currentIndex != index){     
	            //Início da transacção Fragment
	             
	            //custom opção de animação ou chamar fragmento 
	            if(currentIndex < index){
	                ftManager.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
	            }
	            else if(currentIndex > index){
	                ftManager.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
	            }             
	            //parar fragmento
	           
	            fragments.get(currentIndex).onPause();              
	            Fragment fragment=fragments.get(index);                
	            // An already added child is only resumed here and then shown by the loop below; a
	            // child never added joins the container in this same transaction.
	            if(fragment.isAdded() == true){
	                 
	                fragment.onResume();
	            }
	            else{
	               
	                ftManager.add(R.id.Tabshop_fragment_content, fragment);             
	            }
	             
	           
	           // Shows the target and hides every other child in one transaction, so exactly one
	           // child is visible after the commit.
	           for(int i=0;i<fragments.size() ; i++) {
	               Fragment fragment2=fragments.get(i);
	               if(index == i){
	                    ftManager.show(fragment2);
	               }
	               else{
	                   ftManager.hide(fragment2);              
	               }
	           }              
	             
	            // Updated before the commit so later filter picks already go to the newly shown
	            // child.
	            currentIndex = index;
	            ftManager.commit();
	        } 
	}
	
	/**
	 * Runs on the thread that created the fragment. Message 7 carries the category JSON from
	 * getCareAreaData, expected as body.data, an array of objects with name and path.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			
			case 7:
			try{
				String string = (String) msg.obj;
				//解析參
				if(string != null && !"".equals(string)){
					JSONObject jsonObject = new JSONObject(string);
					JSONObject body = jsonObject.getJSONObject("body");
					JSONArray jsonArray = body.getJSONArray("data");
					// Entries are appended, never replaced, so each message adds its categories
					// after any already present. A JSONException at one entry stops the loop but
					// keeps the entries added before it.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						obj.getInt("id");
						String name  = obj.getString("name");
						String path  = obj.getString("path");
						TuanCateModel mCare=new TuanCateModel();
						mCare.setName(name);
						mCare.setPath(path);
						cateDatas.add(mCare);
					}
				}
			}
			catch(JSONException e){
				e.printStackTrace();
			}catch(Exception e){
				//在這裡處理其他類型的異常
				Log.e("Exception",e.getMessage());
			}
			
				break;
				default:break;
		}
	}
	};
	
	/**
	 * Both requests run off the UI thread. The message is sent only after the zone request
	 * returns, so both lists have been requested by the time cateDatas fills. An exception in
	 * either request skips the message entirely.
	 */
	private void getCareAreaData(){
		
		new Thread(){
			public void run() {
				try {
					//1.分類數據
					String care=ContextData.LINK_SHOPPING_CATE;
					String json =NetworkManage.httpGet(care);
					//2.附近分區數據
					String areaFuJin=ContextData.LINK_MIAN_AREA+"&with_closest=1";
					NetworkManage.getMainZone(zoneDatas, areaFuJin);
					Message	msg=mHandler.obtainMessage(7,json);
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
		}.start();
		
	}
	
	@Override
	public void onClick(View v) {
		// Category and area tabs open showPopup with index 0 or 1. The sort tab opens only when a
		// network is available. The two top tabs swap the underline and switch to child 0 or 1.
		switch (v.getId()) {
		case R.id.tabshop_toptabLayout1:
			showPopup(0,tabshop_toptabLayout1);
			break;
		case R.id.tabshop_topyouhuiLayout:
			tabshop_topimg1.setVisibility(View.VISIBLE);
			tabshop_topimg2.setVisibility(View.INVISIBLE);
			changeFragment(0);
			break;
		case R.id.tabshop_topshangjiaLayout:
			tabshop_topimg1.setVisibility(View.INVISIBLE);
			tabshop_topimg2.setVisibility(View.VISIBLE);
			changeFragment(1);
			break;
		case R.id.tabshop_toptabLayout2:
			showPopup(1,tabshop_toptabLayout2);
			break;
		case R.id.tabshop_toptabLayout3:
			if(NetWorkState.isNetworkAvailable(getActivity())){
			showpupupLately();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Selected rows of the category list and of the two area columns, kept between popups so each
	 * reopen highlights the last choice.
	 */
	int carePos=0,areaPos1=0,areaPos2=0;
	/**
	 * Label written to the area tab when a sub-zone is picked; it starts as this default until a
	 * zone is tapped in the left column.
	 */
	private String areaName="附近";
	/**
	 * Builds a full-screen popup with two lists below the given tab; index 0 fills it with
	 * categories and index 1 with zones and sub-zones. Tapping the dimmed background dismisses it.
	 * With no data loaded it is shown and closed straight away.
	 */
	private void showPopup(int index,LinearLayout lay) {
     //利用layoutInflater獲得View
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tuanliebiao_popup, null);
        view.setBackgroundColor(getResources().getColor(R.color.black));
        // Alpha 90 out of 255 turns the black background into a translucent overlay behind the
        // lists.
        view.getBackground().setAlpha(90);
        view.setFocusable(true);
        LinearLayout mLayout=(LinearLayout) view.findViewById(R.id.tuanliebiao_popupLayout);
        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) mLayout.getLayoutParams();
        // The list area takes half the screen height minus 100; on a 1920 px tall screen that is
        // 960 − 100 = 860 px.
        linearParams.height = ScreenUtil.getScreenHeight(getActivity())/2-100;// 高度為屏幕一半減100
        mLayout.setLayoutParams(linearParams); 
        ListView leftListView = (ListView) view.findViewById(R.id.tuanliebiao_popupleftListView);
        final ListView rightListView = (ListView) view.findViewById(R.id.tuanliebiao_popuprightListView);
        //創建PopupWindow實例
        final PopupWindow popup = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
        popup.setAnimationStyle(R.style.PopupAnimation_Top);
        popup.setAnimationStyle(android.R.style.Animation_Dialog);

        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);    
        popup.update();
        popup.showAsDropDown(lay);
        //使其聚焦
        view.requestFocus();

        view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(popup.isShowing()){
					popup.dismiss();
				}
			}
		});
       if(index==0){
    	   // The popup is already on screen at this point, so it has to be dismissed before
    	   // returning.
    	   if(cateDatas==null||cateDatas.size()==0){
    		   if(popup.isShowing()){
					popup.dismiss();
				}
    		 return;
    	   }
    	   // Categories use only the left list, but the right list keeps its
    	   // space.
    	   rightListView.setVisibility(View.INVISIBLE);
			final TuanLiebiaoCate1Adapter tuanLiebiaoCate1Adapter = new TuanLiebiaoCate1Adapter(getActivity(), cateDatas, true);
			leftListView.setAdapter(tuanLiebiaoCate1Adapter);
			tuanLiebiaoCate1Adapter.notifyDataSetChanged();
			// Highlights the category picked last time, or row 0 on first use.
			tuanLiebiaoCate1Adapter.setSelect(carePos);
			//為listview設置點擊事件
			leftListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
					// Stores the row, updates the tab text and icon, and takes careType from the
					// model's path. It then sends all three filters to the current child and
					// closes the popup.
					carePos=position;
					TuanCateModel model = (TuanCateModel) parent.getItemAtPosition(position);
					tv_top_care.setText(model.getName());
					// Maps the row position to a tab icon, so the icon depends on row order rather
					// than on the category data.
					iv_top_care.setImageResource(settuanlieiao_tabCare(position));
					tuanLiebiaoCate1Adapter.setSelect(carePos);
					careType=model.getPath();
					if(currentIndex==0){
						mPreferentialShop.setSearchParameter(careType,areaType2,latelyType);
					}else{
						mTotalShop.setSearchParameter(careType,areaType2,latelyType);
					}
					if(popup.isShowing()){
    					popup.dismiss();
    				}
				}
			});
       
		} else if (index == 1) {
			  if(zoneDatas==null||zoneDatas.isEmpty()){
	    		   if(popup.isShowing()){
						 popup.dismiss();
					 }
	    		 return;
	    	   }
			rightListView.setVisibility(View.VISIBLE);
			
			final TuanLiebiaoArea1Adapter tuanLiebiaoArea1Adapter = new TuanLiebiaoArea1Adapter(
					getActivity(), zoneDatas, true);
			leftListView.setAdapter(tuanLiebiaoArea1Adapter);
			tuanLiebiaoArea1Adapter.notifyDataSetChanged();
			tuanLiebiaoArea1Adapter.setSelect(areaPos1);
			if(!zoneDatas.isEmpty()){ //判斷是是否有數據設置二三級
			  // On the first open the right column shows the first zone's sub-zones. When zone 1
			  // was last picked it shows an empty list. Otherwise it keeps the sub-zones of the
			  // zone picked earlier.
			  if (subArea2 == null) {
				subArea2 = zoneDatas.get(0).getSub();
			} else if (areaPos1 == 1) {
				subArea2 = new ArrayList<SubZoneModel>();
			}
			final TuanLiebiaoArea2Adapter tuanLiebiaoArea2Adapter=new TuanLiebiaoArea2Adapter(getActivity(), subArea2, true);
					rightListView.setAdapter(tuanLiebiaoArea2Adapter);
					tuanLiebiaoArea2Adapter.setSelect(areaPos2);
					rightListView.setOnItemClickListener(new OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent, View arg1,int position, long arg3){
								// A sub-zone pick sets areaType2 from its path and labels the tab
								// with the name of the zone last tapped on the left. It then
								// pushes the filters and closes.
								areaPos2=position;
								tuanLiebiaoArea2Adapter.setSelect(areaPos2);
								SubZoneModel subZoneModel=(SubZoneModel) parent.getItemAtPosition(position);
								areaType2=subZoneModel.getPath();
								tv_top_area.setText(areaName);
								if(currentIndex==0){
									mPreferentialShop.setSearchParameter(careType,areaType2,latelyType);
								}else{
									mTotalShop.setSearchParameter(careType,areaType2,latelyType);
								}
								if(popup.isShowing()){
			    					popup.dismiss();
			    				}
							}
					});
					
					
					// Records the tapped zone's name and row. Row 1 pushes the current filters and
					// closes without changing areaType2. Any other row loads that zone's sub-zones
					// into the right column and clears its highlight (-1), so a sub-zone must be
					// picked next.
					leftListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,View arg1, int position, long arg3){
						 ZoneModel zoneModel=(ZoneModel) parent.getItemAtPosition(position);
						 areaName=zoneModel.getName();
						 areaPos1=position;
						 tuanLiebiaoArea1Adapter.setSelect(position);
						 zoneModel.getPath();
						 if(position==1){
								if(currentIndex==0){
									mPreferentialShop.setSearchParameter(careType,areaType2,latelyType);
								}else{
									mTotalShop.setSearchParameter(careType,areaType2,latelyType);
								}
								if(popup.isShowing()){
			    					popup.dismiss();
			    				}
						  }else{
							  if (rightListView.getVisibility() == View.GONE) {
								  rightListView.setVisibility(View.VISIBLE);
							  }
								subArea2 = zoneModel.getSub();
								tuanLiebiaoArea2Adapter.setArea2Data(subArea2);
								tuanLiebiaoArea2Adapter.setSelect(-1);
					}
				}
			});
		  }
		}
	}
	
	/**
	 * Opens the sort popup under the third tab, with rows supplied by LiWoZuiJinAdapter. A pick
	 * labels the tab with the row text and sets latelyType to sortType at that row, for example
	 * row 1 gives "&sort=rating".
	 */
	private void showpupupLately() {
		//利用layoutInflater獲得View
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pupop_liwozuijin, null);
        view.setBackgroundColor(getResources().getColor(R.color.black));
        view.getBackground().setAlpha(90);
        ListView rightListView = (ListView) view.findViewById(R.id.pupop_liwozuijinListView);
        //創建PopupWindow實例
        final PopupWindow popup = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,false);
        popup.setAnimationStyle(R.style.PopupAnimation_Top);
        popup.setAnimationStyle(android.R.style.Animation_Dialog);

        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);    
        popup.update();
        popup.showAsDropDown(tabshop_toptabLayout3);
        //使其聚焦
        view.requestFocus();

        view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(popup.isShowing()){
					popup.dismiss();
				}
			}
		});
        
            final LiWoZuiJinAdapter liWoZuiJinAdapter = new LiWoZuiJinAdapter(
					getActivity());
					// Restores the last picked row; lacationPos starts at 0, which matches the
					// default sortType[0].
					liWoZuiJinAdapter.setSelect(lacationPos);
					rightListView.setAdapter(liWoZuiJinAdapter);
					rightListView.setOnItemClickListener(new OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent, View arg1,int position, long arg3){
							lacationPos=position;
							liWoZuiJinAdapter.setSelect(position);
							String title=(String) parent.getItemAtPosition(position);
							tv_top_lately.setText(title);
							latelyType=sortType[position];
							if(currentIndex==0){
								mPreferentialShop.setSearchParameter(careType, areaType2, latelyType);
							}else{
								mTotalShop.setSearchParameter(careType, areaType2, latelyType);
							}
							
							if(popup.isShowing()){
		    					popup.dismiss();
		    				}
						}
					});
					
	}
	
	/**
	 * 圖片
	 * **/
	private int settuanlieiao_tabCare(int i) {
		// Rows 0 to 4 each get their own icon; any other position, including negative ones or rows
		// past 4, falls through to shop_img_shangping.
		if(i==0)
			return R.drawable.shop_img_all;
		else if(i==1)
			return R.drawable.shop_img_food;
		else if(i==2)
			return R.drawable.shop_img_yule;
		else if(i==3)
			return R.drawable.shop_img_service;
		else if(i==4)
			return R.drawable.shop_img_trall;
		else
			return R.drawable.shop_img_shangping;
	}
	
}
