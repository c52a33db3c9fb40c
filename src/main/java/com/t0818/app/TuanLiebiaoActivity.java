/*
 * Shows a list of group-buy deals that can be filtered by category, area, extra flags and party
 * size, sorted one of five ways, refreshed by pulling down and extended page by page. onCreate
 * starts a Baidu location client and a background fetch of the category and area menus. A runnable
 * polls through the main-thread handler until the location listener has stored coordinates, then
 * asks for the first page sorted by distance. Each list fetch runs on a new thread that reads the
 * link buildLink wrote just before; the thread calls NetworkManage and posts the result to the
 * handler, which puts it on screen. The distance sort has its own model list and adapter, and the
 * other four sorts share a second pair.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.syririo.apptuan.adapter.FoodCountAdapter;
import com.syririo.apptuan.adapter.LiWoZuiJinAdapter;
import com.syririo.apptuan.adapter.TuanLiebiaoArea1Adapter;
import com.syririo.apptuan.adapter.TuanLiebiaoArea2Adapter;
import com.syririo.apptuan.adapter.TuanLiebiaoCate1Adapter;
import com.syririo.apptuan.adapter.TuanLiebiaoCate2Adapter;
import com.syririo.apptuan.adapter.TuanLiebiaoItemAdapter;
import com.syririo.apptuan.adapter.TuanLiebiaoMyNearestAdapter;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.manage.ScreenUtil;
import com.syririo.apptuan.manage.SettingManager;
import com.syririo.apptuan.model.SubTuanCateModel;
import com.syririo.apptuan.model.SubTuanMyNearestModel;
import com.syririo.apptuan.model.SubZoneModel;
import com.syririo.apptuan.model.TuanCateModel;
import com.syririo.apptuan.model.TuanMyNearestModel;
import com.syririo.apptuan.model.ZoneModel;
import com.syririo.apptuan.view.CustomListView;
import com.syririo.apptuan.view.CustomListView.OnLoadMoreListener;
import com.syririo.apptuan.view.CustomListView.OnRefreshListener;
import com.syririo.apptuan.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * State here is shared between the main thread and short-lived worker threads: workers read
 * linkLiebiao and the current sort, fill lists and set the has* flags, and only the handler swaps
 * lists into the adapters.
 */
public class TuanLiebiaoActivity extends Activity implements OnClickListener{
	private ImageView back ;
	private ImageView tuanlieiao_bottombutton;
	private TextView toptitle ;
	private TextView tuanlieiao_location;
	private ImageView tuanlieiao_locationRefash;
	private  LinearLayout tuanlieiao_tabLayout1;
	private  LinearLayout tuanlieiao_tabLayout2;
	private  LinearLayout tuanlieiao_tabLayout3;
	private  ImageView tuanlieiao_tabImg1;
	private  ImageView tuanlieiao_tabImg2;
	private  ImageView tuanlieiao_tabImg3;
	private  CustomListView tuanlieiao_ListView1;
	/**
	 * Started in onCreate, by the location refresh button and by onResume before the first page is
	 * requested; stopped in onStop and after every callback in MyLocationListener.
	 */
	private LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;
	private TextView tuanlieiao_tabText1;
	private  TextView tuanlieiao_tabText2;
	private  TextView tuanlieiao_tabText3;
   
	/**
	 * A path fragment that buildLink and refreshCount insert as-is after an "&"; it starts from
	 * the Tuan_path extra and is replaced by menu choices, with "" meaning all categories.
	 */
	private String cate;
	/**
	 * Same form as cate, taken first from the last saved zone and then from the area menu, with ""
	 * meaning all areas.
	 */
	private String area;
	private List<TuanCateModel> cateDatas;
	/**
	 * Each refresh fills a new *Cashe list while the matching list stays on screen; the handler
	 * swaps the references only after the fetch ends.
	 */
	private List<TuanCateModel> cateDatasCashe;
	
	private TuanLiebiaoMyNearestAdapter tuanLiebiaoMyNearestAdapter;
	private TuanLiebiaoItemAdapter tuanLiebiaoItemAdapter;
	
	/**
	 * Rows shown while the sort is sortType[0]; the handler replaces this reference with the list
	 * a first page or refresh returns.
	 */
	private List<TuanMyNearestModel> mynearestDatas;
	private List<TuanMyNearestModel> mynearestDatasCashe;
	/**
	 * Rows shown for sortType[1] to sortType[4], handled the same way as mynearestDatas.
	 */
	private List<SubTuanMyNearestModel> nunMynearestDatas;
	private List<SubTuanMyNearestModel> nunMynearestDatasCashe;
	
	

	private NetworkManage networkManage;
	private LinearLayout loading;
	private ImageView loading_imageView;
	
	private AnimationDrawable animationDrawable;
	
	/**
	 * linkCate and linkArea are built by refreshCount for the menu fetch; linkLiebiao is built by
	 * buildLink and stays null until the first list request, which onResume relies on.
	 */
	private String linkCate;
	private String linkArea;
	private String linkLiebiao;
	private String name;
	private List<ZoneModel> zoneDatasCashe;
	private List<ZoneModel> zoneDatas;
	private ZoneModel zoneModel;
	
	/**
	 * keyword, cate and area may be null or empty; buildLink and refreshCount then leave them out of
	 * the link.
	 */
	private String keyword="";
	/**
	 * Index 0 selects the TuanMyNearestModel list and adapter everywhere in this class, indices 1
	 * to 4 the SubTuanMyNearestModel pair; each string is appended to the link unchanged.
	 */
	private String[] sortType = {"&sort=closest","&sort=rating","&sort=average","&sort=sell","&sort=new"};
	private String currentSortType = sortType[0];
	private LoadingDialog dialog;
	private SettingManager settingManager;
	/**
	 * For these three flags 1 means checked and -1 unchecked; only a value of 1 is written into
	 * the link.
	 */
	private int attr_booking=-1;
	private int attr_holiday=-1;
	private int attr_coupon=-1;
	/**
	 * -1 means no party size; buildLink adds the value only for 0 to 6.
	 */
	private int meal_people_num=-1;
	private int listViewIndex=0;
	/**
	 * Written on worker threads right before their message is sent, then read by the handler to
	 * decide whether the fetched list or a toast is shown.
	 */
	private boolean hasNunMyNearestDatas = false;
	private boolean hasMyNearestDatas = false;
	/**
	 * Page number sent in every list link: load-more increments it, and every filter, sort change
	 * and pull-to-refresh sets it back to 1.
	 */
	private int p = 1;
    /**
     * Row indices chosen in the two-level popups, used to highlight rows when a popup opens again;
     * selectCate1 == 1 also decides whether the party-size section of the filter popup is used.
     */
    private int selectCate1 = 0;
	private int selectCate2 = 0;
	private int selectArea1 = 0;
	private int selectArea2 = 0;
	private int selectLiWoZuiJin = 0;
	
	private Animation rotate_anim;
	private LocationMode tempMode = LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";
	/**
	 * location_x holds longitude and location_y latitude; both stay 0.0 until the first fix, which
	 * is what getlocationXY_run waits for.
	 */
	private double location_x = 0.0;
	private double location_y = 0.0;
	
	/**
	 * Created on the main thread, so every case below runs there; worker threads communicate with
	 * the views only through these messages.
	 */
	final Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ContextData.MSG_TUANLIEBIAO_COUNT:
				// The menu lists were filled in place by refreshCount's thread; only once both
				// hold entries are the tab titles and selected rows matched to the current cate
				// and area.
				if(cateDatas!=null&&cateDatas.size()>0){
					// 查询菜单应该显示的名字
	    			if(cateDatas!=null&&cateDatas.size()>0&&cateDatas!=null&&cateDatas.size()>0&&zoneDatas!=null&&zoneDatas.size()>0){
	    				getSelectTab();
					}
				}
				break;
			case ContextData.MSG_TUANLIEBIAO_NUNMYNEAREST:
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				// If the sort changed while this first page was loading, the result belongs to the
				// other list and is discarded.
				if(!currentSortType.equals(sortType[0])){
					if(hasNunMyNearestDatas){
						nunMynearestDatas = (List<SubTuanMyNearestModel>) msg.obj;
						tuanLiebiaoItemAdapter.setDatas(nunMynearestDatas);
						// setAdapter is called here, and in the distance case below, so the list
						// view switches between the two adapters; refresh and load-more only call
						// setDatas and depend on the adapter set here.
						tuanlieiao_ListView1.setAdapter(tuanLiebiaoItemAdapter);
						tuanLiebiaoItemAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(TuanLiebiaoActivity.this, "没有更多数据!", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case ContextData.MSG_TUANLIEBIAO_MYNEAREST:
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
    			// Hides the animated loading layout that onCreate showed; only this first-page
    			// case hides it.
    			if(loading.getVisibility()==View.VISIBLE){
    				loading.setVisibility(View.GONE);
				}
    			if(currentSortType.equals(sortType[0])){
					// 查询列表中是否有数据
					if(hasMyNearestDatas){
						mynearestDatas = (List<TuanMyNearestModel>) msg.obj;
						tuanLiebiaoMyNearestAdapter.setDatas(mynearestDatas);
						tuanlieiao_ListView1.setAdapter(tuanLiebiaoMyNearestAdapter);
						tuanLiebiaoMyNearestAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(TuanLiebiaoActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
					}
				}
				
				break;
			case ContextData.MSG_LOADING:
				// Load-more's page is added here to the list on screen; a page asked for before a
				// filter, sort or refresh set p back to 1 is dropped. An empty result turns off
				// further loading until the next refresh or query.
				tuanlieiao_ListView1.onLoadMoreComplete();
				if(msg.arg1 != p){
					break;
				}
				if(currentSortType.equals(sortType[0])){
					if(hasMyNearestDatas){
						mynearestDatas.addAll((List<TuanMyNearestModel>) msg.obj);
						tuanLiebiaoMyNearestAdapter.setDatas(mynearestDatas);
					}else{
						Toast.makeText(TuanLiebiaoActivity.this, "没有更多数据!", Toast.LENGTH_SHORT).show();
						tuanlieiao_ListView1.LoadingMoreFinish(true);
					}
				}else{
					if(hasNunMyNearestDatas){
						nunMynearestDatas.addAll((List<SubTuanMyNearestModel>) msg.obj);
						tuanLiebiaoItemAdapter.setDatas(nunMynearestDatas);
					}else{
						Toast.makeText(TuanLiebiaoActivity.this, "没有更多数据!", Toast.LENGTH_SHORT).show();
						tuanlieiao_ListView1.LoadingMoreFinish(true);
					}
				}
				break;
			case ContextData.MSG_REFRESH:
				// Ends the pull-down indicator before checking results, so it stops even when
				// nothing came back.
				tuanlieiao_ListView1.onRefreshComplete();
				if(currentSortType.equals(sortType[0])){
					if(hasMyNearestDatas){
						mynearestDatas = mynearestDatasCashe;
						tuanLiebiaoMyNearestAdapter.setDatas(mynearestDatas);
					}else{
						Toast.makeText(TuanLiebiaoActivity.this, "没有更多数据!", Toast.LENGTH_SHORT).show();
					}
				}else{
					if(hasNunMyNearestDatas){
						nunMynearestDatas = nunMynearestDatasCashe;
						tuanLiebiaoItemAdapter.setDatas(nunMynearestDatas);
					}else{
						Toast.makeText(TuanLiebiaoActivity.this, "没有更多数据!", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Polls once a second until the location listener has stored both coordinates, then loads the
	 * first page sorted by distance. It is posted from onCreate and, until a first page is asked
	 * for, from onResume; onPause removes it.
	 */
	Runnable getlocationXY_run =new Runnable(){
        public void run() {
           // A fix with either coordinate exactly 0.0 counts as no fix and keeps the poll going.
           if(location_x!=0.0&&location_y!=0.0){
        	   
        	    	// The handler reads currentSortType only after this run has returned on the
        	    	// main thread, so the assignment on the next line is in place before the
        	    	// result is checked.
        	    	getLiebiaoData(sortType[0]);
        	    	currentSortType = sortType[0];
        	   
        	    	if(getlocationXY_run!=null){
        				handler.removeCallbacks(getlocationXY_run);
        			}
           }else{
        	   // Re-posts itself instead of blocking, checking once a second until the listener
        	   // has stored coordinates.
        	   handler.postDelayed(this, 1000);
           }
       }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tuanlieiao);
		// Views are looked up before anything below writes tab text or title, and before listeners
		// are attached to them.
		initview();
		initListener();
		mLocationClient = new LocationClient(getApplicationContext());	//声明LocationClient类
		mMyLocationListener = new MyLocationListener();
		// Options are set before the listener is registered and the client is started, so the
		// first fix already uses high accuracy and the bd09ll coordinates.
		InitLocation();
		mLocationClient.registerLocationListener( mMyLocationListener );    //注册监听函数
		mLocationClient.start();
		networkManage = NetworkManage.getInstance();
		dialog = new LoadingDialog(TuanLiebiaoActivity.this);
	
		// All three extras are optional; a missing one leaves the field null, which the checks
		// below and buildLink treat like an empty string.
		Intent intent = this.getIntent();
		cate = intent.getStringExtra("Tuan_path");
		name = intent.getStringExtra("Tuan_name");
		keyword = intent.getStringExtra("Tuan_keyword");
		settingManager = SettingManager.getSingleton();
		// The saved zone supplies the initial area filter and the text of the area tab.
		zoneModel = settingManager.getLastZone(this);
		
		if(zoneModel!=null){
			area =zoneModel.getPath();
			if(zoneModel.getName()!=null&&!zoneModel.getName().equals("")){
				tuanlieiao_tabText2.setText(zoneModel.getName());
			}
		}
		
		if(name!=null&&!name.equals("")){
			toptitle.setText(name);
		}
		
		// These lists are created before the adapters below, which are handed these instances.
		// The two deal lists are replaced by a first page or a refresh (messages 8, 9 and 101) and
		// added to by load-more; the menu lists are cleared and refilled.
		zoneDatas = new ArrayList<ZoneModel>();
		cateDatas = new ArrayList<TuanCateModel>();
		mynearestDatas = new ArrayList<TuanMyNearestModel>();
		nunMynearestDatas = new ArrayList<SubTuanMyNearestModel>();
		
		zoneDatasCashe = new ArrayList<ZoneModel>();
		cateDatasCashe = new ArrayList<TuanCateModel>();
		mynearestDatasCashe = new ArrayList<TuanMyNearestModel>();
		nunMynearestDatasCashe = new ArrayList<SubTuanMyNearestModel>();
		
		// Each adapter is given the list instance it will show until the handler hands it a
		// replacement.
		tuanLiebiaoMyNearestAdapter = new TuanLiebiaoMyNearestAdapter(TuanLiebiaoActivity.this, mynearestDatas);
		tuanLiebiaoItemAdapter = new TuanLiebiaoItemAdapter(TuanLiebiaoActivity.this, nunMynearestDatas);
		// The frame animation runs until the first distance-sorted page is handled in
		// MSG_TUANLIEBIAO_MYNEAREST.
		loading.setVisibility(View.VISIBLE);
		loading_imageView.setBackgroundResource(R.anim.loading);
		animationDrawable = (AnimationDrawable)loading_imageView.getBackground();
		animationDrawable.start();
	     
		// Must follow the list creation above, since refreshCount clears cateDatas and zoneDatas
		// before its thread refills them.
		refreshCount();
		// Posted last, after the adapters exist, because the first page it requests is handed
		// straight to them.
		handler.post(getlocationXY_run);
	}
	private void initview() {
		back = (ImageView) findViewById(R.id.tuanlieiao_back);
		tuanlieiao_bottombutton = (ImageView) findViewById(R.id.tuanlieiao_bottombutton);
		toptitle = (TextView) findViewById(R.id.tuanlieiao_toptitle);
		tuanlieiao_location = (TextView) findViewById(R.id.tuanlieiao_location);
		tuanlieiao_locationRefash = (ImageView) findViewById(R.id.tuanlieiao_locationRefash);
		tuanlieiao_tabLayout1 = (LinearLayout) findViewById(R.id.tuanlieiao_tabLayout1);
		tuanlieiao_tabLayout2 = (LinearLayout) findViewById(R.id.tuanlieiao_tabLayout2);
		tuanlieiao_tabLayout3 = (LinearLayout) findViewById(R.id.tuanlieiao_tabLayout3);
		tuanlieiao_tabImg1 = (ImageView) findViewById(R.id.tuanlieiao_tabImg1);
		// The category icon shows only where the domain holds this text.
		if(!ContextData.domain.contains("www.citydeals")){
			tuanlieiao_tabImg1.setVisibility(View.GONE);
		}
		tuanlieiao_tabImg2 = (ImageView) findViewById(R.id.tuanlieiao_tabImg2);
		tuanlieiao_tabImg3 = (ImageView) findViewById(R.id.tuanlieiao_tabImg3);
		tuanlieiao_ListView1 = (CustomListView) findViewById(R.id.tuanlieiao_ListView1);
		tuanlieiao_tabText1 = (TextView) findViewById(R.id.tuanlieiao_tabText1);
		tuanlieiao_tabText2 = (TextView) findViewById(R.id.tuanlieiao_tabText2);
		tuanlieiao_tabText3 = (TextView) findViewById(R.id.tuanlieiao_tabText3);
		tuanlieiao_tabLayout1.setOnClickListener(this);
		tuanlieiao_tabLayout2.setOnClickListener(this);
		tuanlieiao_tabLayout3.setOnClickListener(this);
		tuanlieiao_bottombutton.setOnClickListener(this);
		tuanlieiao_locationRefash.setOnClickListener(this);
		loading = (LinearLayout) findViewById(R.id.tuanlieiao_loadinglayout);
		loading_imageView = (ImageView) loading.findViewById(R.id.loading_imageView);
		// Spins the location refresh icon; MyLocationListener clears it after a GPS or network
		// fix.
		rotate_anim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
		//设定旋转动画的变化速率，这里是线性变化，也就是匀速。
		LinearInterpolator lin = new LinearInterpolator();
		rotate_anim.setInterpolator(lin);
		
	}
	private void initListener() {
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Closes the screen and plays a slide-out to the right in place of the default
				// transition.
				finish();
				overridePendingTransition(R.anim.anim_stand, R.anim.slide_right_out);
			}
		});
		tuanlieiao_ListView1.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				if(tuanlieiao_ListView1!=null){
					// A finished "no more data" state is cleared and load-more enabled again, so
					// paging restarts from page 1 after the refresh.
					tuanlieiao_ListView1.LoadingMoreFinish(false);
				}
				tuanlieiao_ListView1.setCanLoadMore(true);
				p = 1;
				buildLink(currentSortType);
				Thread liebiaorun = new Thread(new Runnable() {
					
					@Override
					public void run() {
						
							// The sort is read when the thread runs, and a new cache list is
							// created each time so the list on screen is not touched until the
							// handler swaps it in.
							if(currentSortType.equals(sortType[0])){
								mynearestDatasCashe = new ArrayList<TuanMyNearestModel>();
								hasMyNearestDatas = NetworkManage.getMyNearest(mynearestDatasCashe, linkLiebiao); 
							}else{
								nunMynearestDatasCashe = new ArrayList<SubTuanMyNearestModel>();
								hasNunMyNearestDatas = NetworkManage.getNunMyNearest(nunMynearestDatasCashe, linkLiebiao); 
							}
						
						handler.sendEmptyMessage(ContextData.MSG_REFRESH);
					}
				});
				liebiaorun.start();
			}
		});
		tuanlieiao_ListView1.setOnLoadListener(new OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// Incremented before buildLink so the link carries the next page; the message
				// below carries the same number so the handler can drop it if p has been reset
				// meanwhile.
				p ++;
				buildLink(currentSortType);
				// Records the first visible row before the fetch; nothing else in this class reads
				// it.
				listViewIndex = tuanlieiao_ListView1.getFirstVisiblePosition();
				final int page = p;
				Thread liebiaorun = new Thread(new Runnable() {
					
					@Override
					public void run() {
							// Fetched into a new list that the handler adds to the one on screen,
							// with the page it is for.
							if(currentSortType.equals(sortType[0])){
								List<TuanMyNearestModel> datas = new ArrayList<TuanMyNearestModel>();
								hasMyNearestDatas = NetworkManage.getMyNearest(datas, linkLiebiao); 
								handler.obtainMessage(ContextData.MSG_LOADING, page, 0, datas).sendToTarget();
							}else{
								List<SubTuanMyNearestModel> datas = new ArrayList<SubTuanMyNearestModel>();
								hasNunMyNearestDatas = NetworkManage.getNunMyNearest(datas, linkLiebiao); 
								handler.obtainMessage(ContextData.MSG_LOADING, page, 0, datas).sendToTarget();
							}
					}
				});
				liebiaorun.start();
			}
		});
		tuanlieiao_ListView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long id) {
				// Only rows of the four non-distance sorts open a detail screen from here; taps on
				// the distance-sorted rows do nothing in this listener.
				if(!currentSortType.equals(sortType[0])){
					 SubTuanMyNearestModel subTuanMyNearestModel = (SubTuanMyNearestModel) parent.getItemAtPosition(position); 
					 Intent intent = new Intent(TuanLiebiaoActivity.this, TuanDetailActivity.class);
					 Bundle bundle = new Bundle();
					 // The detail screen receives only the deal id, under the key Tuan_id.
					 bundle.putString("Tuan_id", subTuanMyNearestModel.getId());
					 intent.putExtras(bundle);
					 startActivity(intent);
					 overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
					}
			}
		});
	}
	/**
	 * Builds linkLiebiao from the sort, the non-empty cate and area fragments, p and the current
	 * coordinates. For example, with sort "&sort=rating", cate "c", empty area, p 2 and no fix
	 * yet, the result is LINK_TUAN_SEARCH + "&sort=rating&c&p=2&location_x=0.0&location_y=0.0",
	 * followed by any parts appended below.
	 */
	private void buildLink(String sort){
		
		if(cate!=null&&!cate.equals("")){
			if(area!=null&&!area.equals("")){
				linkLiebiao = ContextData.LINK_TUAN_SEARCH + sort
						+ "&" + cate + "&" + area + "&p="+p+"&location_x="+location_x+"&location_y="+location_y;
			}else{
				linkLiebiao = ContextData.LINK_TUAN_SEARCH + sort
						+ "&" + cate+ "&p="+p+"&location_x="+location_x+"&location_y="+location_y;
			}
			
		}else{
			if(area!=null&&!area.equals("")){
				linkLiebiao = ContextData.LINK_TUAN_SEARCH + sort
						+ "&" + area+ "&p="+p+"&location_x="+location_x+"&location_y="+location_y;
			}else{
				linkLiebiao = ContextData.LINK_TUAN_SEARCH + sort+ "&p="+p+"&location_x="+location_x+"&location_y="+location_y;
			}
		}
		
			// Each checked flag adds its own parameter with the value 1; unchecked flags add
			// nothing.
			if(attr_booking==1){
				linkLiebiao += "&attr_booking="+attr_booking;
			}
			if(attr_holiday==1){
				linkLiebiao += "&attr_holiday="+attr_holiday;
			}
			if(attr_coupon==1){
				linkLiebiao += "&attr_coupon="+attr_coupon;
			}
			
			// Values 0 to 6 each add the same parameter with that number; -1, or any other value,
			// leaves it out.
			if(meal_people_num==0){
				linkLiebiao += "&meal_people_num="+meal_people_num;
			}else if(meal_people_num==1){
				linkLiebiao += "&meal_people_num="+meal_people_num;
			}else if(meal_people_num==2){
				linkLiebiao += "&meal_people_num="+meal_people_num;
			}else if(meal_people_num==3){
				linkLiebiao += "&meal_people_num="+meal_people_num;
			}else if(meal_people_num==4){
				linkLiebiao += "&meal_people_num="+meal_people_num;
			}else if(meal_people_num==5){
				linkLiebiao += "&meal_people_num="+meal_people_num;
			}else if(meal_people_num==6){
				linkLiebiao += "&meal_people_num="+meal_people_num;
			}
			// The keyword from the intent is appended last, as it is, when it is non-empty.
			if(keyword!=null&&!keyword.equals("")){
				linkLiebiao += "&keyword="+keyword;
			}
	}
	/**
	 * Requests page p for the given sort and posts the list to the first-page handler case
	 * matching that sort.
	 */
	private void getLiebiaoData(final String sort){
		if(tuanlieiao_ListView1!=null){
			// A new query can return more pages, so any earlier "no more data" state of the list
			// view is cleared first.
			tuanlieiao_ListView1.LoadingMoreFinish(false);
		}
		// linkLiebiao is written here on the main thread before the worker starts, and the worker
		// reads it from the field.
		buildLink(sort);
		Thread liebiaorun = new Thread(new Runnable() {
			
			@Override 
			public void run() {
				
					// Fetched into a new list that the handler puts on screen: the list view's own
					// list is not changed from this thread.
					if(sort.equals(sortType[0])){
						List<TuanMyNearestModel> datas = new ArrayList<TuanMyNearestModel>();
						hasMyNearestDatas = NetworkManage.getMyNearest(datas, linkLiebiao); 
						handler.obtainMessage(ContextData.MSG_TUANLIEBIAO_MYNEAREST, datas).sendToTarget();
					}else{
						List<SubTuanMyNearestModel> datas = new ArrayList<SubTuanMyNearestModel>();
					    hasNunMyNearestDatas = NetworkManage.getNunMyNearest(datas, linkLiebiao); 
					    handler.obtainMessage(ContextData.MSG_TUANLIEBIAO_NUNMYNEAREST, datas).sendToTarget();
					}
				
			}
		});
		liebiaorun.start();
	}
	
	
	/**
	 * Rebuilds the category and area menu links from the current filters and reloads both menus.
	 * For example, with cate "a" and empty area, linkCate becomes LINK_TUAN_CATE +
	 * "&with_closes=1&a"; with both empty, the base links are used without the with_closes
	 * parameter.
	 */
	private void refreshCount(){
		
		if(cate!=null&&!cate.equals("")){
			
			if(area!=null&&!area.equals("")){
				linkCate = ContextData.LINK_TUAN_CATE+"&with_closes=1&"+cate +"&"+area ;
				linkArea = ContextData.LINK_MIAN_AREA+"&with_closes=1&"+cate +"&"+area ;
			}else{
				linkCate = ContextData.LINK_TUAN_CATE+"&with_closes=1&"+cate ;
				linkArea = ContextData.LINK_MIAN_AREA+"&with_closes=1&"+cate ;
			}
			
		}else{
			if(area!=null&&!area.equals("")){
				linkCate = ContextData.LINK_TUAN_CATE+"&with_closes=1&" + area;
				linkArea = ContextData.LINK_MIAN_AREA+"&with_closes=1&"+area ;
			}else{
				linkCate = ContextData.LINK_TUAN_CATE ;
				linkArea = ContextData.LINK_MIAN_AREA ;
			}
		}
		
		// The menus are cleared on the main thread, and the worker then fills these same instances
		// that the popups read, rather than lists of its own.
		cateDatas.clear();
		zoneDatas.clear();
		Thread refreshrun = new Thread(new Runnable() {
			
			@Override
			public void run() {
				NetworkManage.getTuanCate(cateDatas, linkCate);
				NetworkManage.getMainZone(zoneDatas, linkArea);
				// Sent only after both menus are filled, so MSG_TUANLIEBIAO_COUNT can match cate
				// and area in one pass.
				handler.sendEmptyMessage(ContextData.MSG_TUANLIEBIAO_COUNT);
			}
		});
		refreshrun.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tuanlieiao_tabLayout1:
			showPopup(0);
			break;
		case R.id.tuanlieiao_tabLayout2:
			showPopup(1);
			break;
		case R.id.tuanlieiao_tabLayout3:
			showPopupLiwozuijin();
			break;
		case R.id.tuanlieiao_locationRefash:
			// Re-registers and restarts the client, which the listener stops after each fix, so
			// every tap asks for a single new location.
			mLocationClient.registerLocationListener( mMyLocationListener );
			mLocationClient.start();
			if(rotate_anim!=null){
				tuanlieiao_locationRefash.startAnimation(rotate_anim);
			}
			break;
		case R.id.tuanlieiao_bottombutton:
			showBottomPopup();
			break;
		default:
			break;
		}
	}
	/**
	 * Builds the two-level menu popup: index 0 shows categories, index 1 areas. The left list
	 * holds top-level entries and the right list appears with the sub-entries of a chosen row,
	 * except for row 0, which clears the filter at once.
	 */
	private void showPopup(int index){
		View view = LayoutInflater.from(this).inflate(R.layout.tuanliebiao_popup, null);
		view.setBackgroundColor(getResources().getColor(R.color.black));
		// Alpha 90 of 255 leaves the black backdrop mostly see-through over the list.
		view.getBackground().setAlpha(90);
		view.setFocusable(true);
		LinearLayout mLayout = (LinearLayout) view.findViewById(R.id.tuanliebiao_popupLayout);
		LinearLayout.LayoutParams linearParams =
				(LinearLayout.LayoutParams) mLayout.getLayoutParams(); //取控件当前的布局参数
		// The menu takes half the screen height minus 100 pixels; for example, a 1920-pixel screen
		// gives 960 - 100 = 860.
		linearParams.height = ScreenUtil.getScreenHeight(this)/2-100;
		mLayout.setLayoutParams(linearParams);
		ListView leftListView = (ListView) view.findViewById(R.id.tuanliebiao_popupleftListView);
		final ListView rightListView = (ListView) view.findViewById(R.id.tuanliebiao_popuprightListView);
		final PopupWindow	popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);
		
		popup.setAnimationStyle(R.style.PopupAnimation_Top);
		popup.setAnimationStyle(android.R.style.Animation_Dialog);
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		popup.update();
		// All three popups in this class open below the first tab and are sized to match the
		// parent.
		popup.showAsDropDown(tuanlieiao_tabLayout1);
		view.requestFocus();
		
		// A tap on the dimmed backdrop, outside the menu lists, closes the popup.
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(popup.isShowing()){
					 popup.dismiss();
				 }
			}
		});
		
		if(index==0){
			if(cateDatas!=null||cateDatas.size()>0){
				rightListView.setVisibility(View.GONE);
				
				final TuanLiebiaoCate1Adapter tuanLiebiaoCate1Adapter = new TuanLiebiaoCate1Adapter(TuanLiebiaoActivity.this, cateDatas,false);
				leftListView.setAdapter(tuanLiebiaoCate1Adapter);
				tuanLiebiaoCate1Adapter.notifyDataSetChanged();
				// Highlights the category row chosen last time.
				tuanLiebiaoCate1Adapter.setSelect(selectCate1);
				leftListView.setOnItemClickListener(new OnItemClickListener() {
	
					@Override
					public void onItemClick(AdapterView<?> parent, View arg1, int position1, long arg3) {
						TuanCateModel model = (TuanCateModel) parent.getItemAtPosition(position1);
						
						tuanlieiao_tabText1.setText(model.getName());
						settuanlieiao_tabImg1(position1);
						// Row 0 clears the category filter and reloads immediately, without
						// showing a sub list.
						if(position1 == 0){
							cate = "";
							p = 1;
							// Both the menus and the deal list are reloaded, since the menu links
							// also depend on cate.
							refreshCount();
							buildLink(currentSortType);
							
							// Clears the list held by the current adapter; the handler later
							// replaces it with the fetched page.
							if(currentSortType.equals(sortType[0])){
								mynearestDatas.clear();
							}else{
								nunMynearestDatas.clear();
							}
							dialog.show();
							getLiebiaoData(currentSortType);
							if(popup.isShowing()){
								 popup.dismiss();
							}
							
							selectCate1 = position1;
							tuanLiebiaoCate1Adapter.setSelect(selectCate1);
						}else{
							
							if(rightListView.getVisibility()==View.GONE){
								rightListView.setVisibility(View.VISIBLE);
							}
							List<SubTuanCateModel> sub = model.getSub();
							final TuanLiebiaoCate2Adapter tuanLiebiaoCate2Adapter = new TuanLiebiaoCate2Adapter(TuanLiebiaoActivity.this, sub);
							
							rightListView.setAdapter(tuanLiebiaoCate2Adapter);
							// The stored sub-row is highlighted only when this is the same top row
							// chosen before; other rows get 1000 instead.
							if(selectCate1 == position1){
								tuanLiebiaoCate2Adapter.setSelect(selectCate2);
							}else{
								tuanLiebiaoCate2Adapter.setSelect(1000);
							}
							
							
							rightListView.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent2, View arg1,int position2, long arg3) {
									
									selectCate2 = position2;
									tuanLiebiaoCate2Adapter.setSelect(selectCate2);
									
									SubTuanCateModel subTuanCateModel = (SubTuanCateModel) parent2.getItemAtPosition(position2);
									// The chosen sub-category's path becomes the category filter
									// for both refreshCount and buildLink.
									cate = subTuanCateModel.getPath();
									p = 1;
									refreshCount();
									buildLink(currentSortType);
									dialog.show();
									if(currentSortType.equals(sortType[0])){
										mynearestDatas.clear();
									}else{
										nunMynearestDatas.clear();
									}
									getLiebiaoData(currentSortType);
									if(popup.isShowing()){
										 popup.dismiss();
									}
								}
							});
							
							// Recorded as soon as a top row opens its sub list, even if no
							// sub-entry is then picked; the filter popup's party-size section
							// depends on this value.
							selectCate1 = position1;
							tuanLiebiaoCate1Adapter.setSelect(selectCate1);
						}
						
					}
				});
				
				
			}else{
				if(popup.isShowing()){
					 popup.dismiss();
				}
			}
			
		}else if(index == 1){
			if(zoneDatas!=null||zoneDatas.size()>0){
				rightListView.setVisibility(View.GONE);
				
				// Mirrors the category branch with zone models, using selectArea1 and selectArea2
				// for highlighting.
				final TuanLiebiaoArea1Adapter tuanLiebiaoArea1Adapter = new TuanLiebiaoArea1Adapter(TuanLiebiaoActivity.this, zoneDatas,false);
				leftListView.setAdapter(tuanLiebiaoArea1Adapter);
				tuanLiebiaoArea1Adapter.notifyDataSetChanged();
				tuanLiebiaoArea1Adapter.setSelect(selectArea1);
				leftListView.setOnItemClickListener(new OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View arg1, int position,
							long arg3) {
						ZoneModel zoneModel = (ZoneModel) parent.getItemAtPosition(position);
						tuanlieiao_tabText2.setText(zoneModel.getName());
						// Row 0 clears the area filter and reloads at once.
						if(position == 0){
							area = "";
							p = 1;
							refreshCount();
							buildLink(currentSortType);
							
							if(currentSortType.equals(sortType[0])){
								mynearestDatas.clear();
							}else{
								nunMynearestDatas.clear();
							}
							dialog.show();
							getLiebiaoData(currentSortType);
							if(popup.isShowing()){
								 popup.dismiss();
							}
							
							selectArea1 = position;
							tuanLiebiaoArea1Adapter.setSelect(selectArea1);
						}else{
							
							if(rightListView.getVisibility()==View.GONE){
								rightListView.setVisibility(View.VISIBLE);
							}
							List<SubZoneModel> sub = zoneModel.getSub();
							// Only a zone with a sub list gets a new adapter and click handling on
							// the right.
							if(sub!=null){
								final TuanLiebiaoArea2Adapter tuanLiebiaoArea2Adapter = new TuanLiebiaoArea2Adapter(TuanLiebiaoActivity.this, sub,false);
								rightListView.setAdapter(tuanLiebiaoArea2Adapter);
								if(selectArea1 == position){
									tuanLiebiaoArea2Adapter.setSelect(selectArea2);
								}else{
									tuanLiebiaoArea2Adapter.setSelect(1000);
								}
								rightListView.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent2, View arg1,int position2, long arg3) {
										
										selectArea2 = position2;
										tuanLiebiaoArea2Adapter.setSelect(selectArea2);
										SubZoneModel subZoneModel = (SubZoneModel) parent2.getItemAtPosition(position2);
										// The chosen sub-zone's path becomes the area filter.
										area = subZoneModel.getPath();
										p = 1;
										refreshCount();
										buildLink(currentSortType);
										
										if(currentSortType.equals(sortType[0])){
											mynearestDatas.clear();
										}else{
											nunMynearestDatas.clear();
										}
										dialog.show();
										getLiebiaoData(currentSortType);
										  if(popup.isShowing()){
												 popup.dismiss();
											 }
									}
								});
							}
							
							selectArea1 = position;
							tuanLiebiaoArea1Adapter.setSelect(selectArea1);
						}
						
					}
				});
				
				
			}else{
				if(popup.isShowing()){
					 popup.dismiss();
				}
			}
		}
		
	}
	/**
	 * Shows the sort menu; the chosen row index selects the matching entry of sortType and reloads
	 * page 1.
	 */
	private void showPopupLiwozuijin(){
		View view = LayoutInflater.from(this).inflate(R.layout.pupop_liwozuijin, null);
		view.setBackgroundColor(getResources().getColor(R.color.black));
		view.getBackground().setAlpha(90);
		final ListView rightListView = (ListView) view.findViewById(R.id.pupop_liwozuijinListView);
		final PopupWindow	popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,false);
		popup.setAnimationStyle(R.style.PopupAnimation_Top);
		popup.setAnimationStyle(android.R.style.Animation_Dialog);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setFocusable(true);
		popup.update();
		popup.showAsDropDown(tuanlieiao_tabLayout1);
		view.requestFocus();
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(popup.isShowing()){
					 popup.dismiss();
				}
			}
		});
		final LiWoZuiJinAdapter liWoZuiJinAdapter = new LiWoZuiJinAdapter(this);
		// Highlights the sort chosen last time, which starts at row 0.
		liWoZuiJinAdapter.setSelect(selectLiWoZuiJin);
		rightListView.setAdapter(liWoZuiJinAdapter);
		rightListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long arg3) {
				selectLiWoZuiJin = position;
				liWoZuiJinAdapter.setSelect(position);
				String title = (String) parent.getItemAtPosition(position);
				tuanlieiao_tabText3.setText(title);
	            // Positions 0 to 4 map to the same index of sortType; any other position keeps the
	            // previous sort but still reloads.
	            if(position==0){
	            	currentSortType = sortType[0];
				}else if(position==1){
					currentSortType = sortType[1];
				}else if(position==2){
					currentSortType = sortType[2];
				}else if(position==3){
					currentSortType = sortType[3];
				}else if(position==4){
					currentSortType = sortType[4];
				}
	            p = 1;
				buildLink(currentSortType);
				
				// Only the list belonging to the new sort is cleared; the other keeps its rows
				// until its next first page.
				if(currentSortType.equals(sortType[0])){
					mynearestDatas.clear();
				}else{
					nunMynearestDatas.clear();
				}
				dialog.show();
				getLiebiaoData(currentSortType);
				if(popup.isShowing()){
					 popup.dismiss();
				}
			}

			
		});
		
	}
	/**
	 * Shows the extra-filter popup: three checkboxes toggle their attr_* fields at once, the grid
	 * picks a party size, and only the button reloads the list with the new values.
	 */
	public void showBottomPopup(){
		
		View view = LayoutInflater.from(this).inflate(R.layout.tuanliebiao_bottompopup, null);
		view.setBackgroundColor(getResources().getColor(R.color.black));
		view.getBackground().setAlpha(90);
		
		Button mButton = (Button) view.findViewById(R.id.tuanliebiao_bottompopupButton);
		LinearLayout bottompopupLayout1 = (LinearLayout) view.findViewById(R.id.tuanliebiao_bottompopupLayout1);
		final ImageView bottompopupLayout1Img = (ImageView) view.findViewById(R.id.tuanliebiao_bottompopupLayout1Img);
		LinearLayout bottompopupLayout2 = (LinearLayout) view.findViewById(R.id.tuanliebiao_bottompopupLayout2);
		final ImageView bottompopupLayout2Img = (ImageView) view.findViewById(R.id.tuanliebiao_bottompopupLayout2Img);
		LinearLayout bottompopupLayout3 = (LinearLayout) view.findViewById(R.id.tuanliebiao_bottompopupLayout3);
		final ImageView bottompopupLayout3Img = (ImageView) view.findViewById(R.id.tuanliebiao_bottompopupLayout3Img);
		LinearLayout bottompopupLayout = (LinearLayout) view.findViewById(R.id.tuanliebiao_bottompopupLayout);
		GridView mGridView = (GridView) view.findViewById(R.id.tuanliebiao_bottompopupGridView);
		final PopupWindow	popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,false);
		
		popup.setAnimationStyle(R.style.PopupAnimation_Top);
		popup.setAnimationStyle(android.R.style.Animation_Dialog);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setFocusable(true);
		popup.update();
		popup.showAsDropDown(tuanlieiao_tabLayout1);
		view.requestFocus();
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(popup.isShowing()){
					 popup.dismiss();
				}
			}
		});
		
		final FoodCountAdapter foodCountAdapter = new FoodCountAdapter(TuanLiebiaoActivity.this);
		mGridView.setAdapter(foodCountAdapter);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		// The party-size section is hidden unless top category row 1 is the one selected.
		if(selectCate1!=1){
			bottompopupLayout.setVisibility(View.GONE);
		}
		
		// Checkbox images are set from the current flags, so the popup opens showing the last
		// state.
		if(attr_booking==1){
			bottompopupLayout1Img.setImageResource(R.drawable.checkbox_s);
		}else{
			bottompopupLayout1Img.setImageResource(R.drawable.checkbox_n);
		}
		if(attr_holiday==1){
			bottompopupLayout2Img.setImageResource(R.drawable.checkbox_s);
		}else{
			bottompopupLayout2Img.setImageResource(R.drawable.checkbox_n);
		}
		if(attr_coupon==1){
			bottompopupLayout3Img.setImageResource(R.drawable.checkbox_s);
		}else{
			bottompopupLayout3Img.setImageResource(R.drawable.checkbox_n);
		}
		
		bottompopupLayout1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// The field changes on every tap, even if the popup is later closed without the
				// button; the next link built will include it.
				if(attr_booking==1){
					attr_booking=-1;
					bottompopupLayout1Img.setImageResource(R.drawable.checkbox_n);
				}else{
					attr_booking=1;
					bottompopupLayout1Img.setImageResource(R.drawable.checkbox_s);
				}
			}
		});
		bottompopupLayout2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if(attr_holiday==1){
					attr_holiday=-1;
					bottompopupLayout2Img.setImageResource(R.drawable.checkbox_n);
				}else{
					attr_holiday=1;
					bottompopupLayout2Img.setImageResource(R.drawable.checkbox_s);
				}
			}
		});
		bottompopupLayout3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if(attr_coupon==1){
					attr_coupon=-1;
					bottompopupLayout3Img.setImageResource(R.drawable.checkbox_n);
				}else{
					attr_coupon=1;
					bottompopupLayout3Img.setImageResource(R.drawable.checkbox_s);
				}
			}
		});
		
		// Preselects the stored party size; -1 leaves no cell selected.
		if(meal_people_num==0){
			foodCountAdapter.setSelect(0);
		}else if(meal_people_num==1){
			foodCountAdapter.setSelect(1);
		}else if(meal_people_num==2){
			foodCountAdapter.setSelect(2);
		}else if(meal_people_num==3){
			foodCountAdapter.setSelect(3);
		}else if(meal_people_num==4){
			foodCountAdapter.setSelect(4);
		}else if(meal_people_num==5){
			foodCountAdapter.setSelect(5);
		}else if(meal_people_num==6){
			foodCountAdapter.setSelect(6);
		}else if(meal_people_num==7){
			foodCountAdapter.setSelect(7);
		}
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				// The grid choice stays in the adapter until the button copies it into
				// meal_people_num.
				foodCountAdapter.setSelect(position);
			}
		});
		
		mButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				meal_people_num = foodCountAdapter.getSelect();
				// Outside category row 1 the party size is dropped, so no meal parameter is sent.
				if(selectCate1!=1){
					meal_people_num = -1;
				}
				p = 1;
				buildLink(currentSortType);
				if(currentSortType.equals(sortType[0])){
					mynearestDatas.clear();
				}else{
					nunMynearestDatas.clear();
				}
				dialog.show();
				getLiebiaoData(currentSortType);
				if(popup.isShowing()){
					 popup.dismiss();
				}
			}
		});
	}
	
	/**
	 * Matches the loaded menus to the current cate and area to set the title, category tab and
	 * selected rows. Categories are checked in list order, so their effects on the title and icon
	 * can be overwritten by a later category in the loop.
	 */
	private void getSelectTab(){
		if(cateDatas!=null&&cateDatas.size()>0){
			for(int i=0;i<cateDatas.size();i++){
				TuanCateModel tuanCateModel = cateDatas.get(i);
				List<SubTuanCateModel> sub = tuanCateModel.getSub();
				if(sub!=null){
					for(int k=0;k<sub.size();k++){
						SubTuanCateModel subTuanCateModel = sub.get(k);
						// A sub-category whose path equals cate sets both the title and the tab to
						// its parent's name, plus both selection indices.
						if(cate!=null&&cate.equals(subTuanCateModel.getPath())){
							toptitle.setText(tuanCateModel.getName());
							tuanlieiao_tabText1.setText(tuanCateModel.getName());
							settuanlieiao_tabImg1(i);
							selectCate1 = i;
							selectCate2 = k;
							// Ends only the inner loop, so the remaining categories are still
							// checked.
							break;
						}
					}
				}else{
					// A category with no sub list resets the title and tab to 全部 and the icon to
					// index 0.
					toptitle.setText("全部");
					tuanlieiao_tabText1.setText("全部");
					settuanlieiao_tabImg1(0);
				}
				
			}
		}
		
		if(zoneDatas!=null&&zoneDatas.size()>0){
			for(int i=0;i<zoneDatas.size();i++){
				ZoneModel zoneModel = zoneDatas.get(i);
				// When several zones match, the last one sets selectArea1; selectArea2 is not
				// changed here.
				if(area!=null&&area.equals(zoneModel.getPath())){
					selectArea1 = i;
				}
			}
		}
		
	
	}
	
	/**
	 * Indices 0 to 5 each set one icon; any other index leaves the current icon unchanged.
	 */
	private void settuanlieiao_tabImg1(int i){
		if(i==0){
			tuanlieiao_tabImg1.setImageResource(R.drawable.shop_img_all);
		}else if(i==1){
			tuanlieiao_tabImg1.setImageResource(R.drawable.shop_img_food);
		}else if(i==2){
			tuanlieiao_tabImg1.setImageResource(R.drawable.shop_img_yule);
		}else if(i==3){
			tuanlieiao_tabImg1.setImageResource(R.drawable.shop_img_service);
		}else if(i==4){
			tuanlieiao_tabImg1.setImageResource(R.drawable.shop_img_trall);
		}else if(i==5){
			tuanlieiao_tabImg1.setImageResource(R.drawable.shop_img_shangping);
		}
	}
	private void InitLocation(){
	        LocationClientOption option = new LocationClientOption();
	        option.setLocationMode(LocationMode.Hight_Accuracy);//设置定位模式
	        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
	        // Asks for a fix every 5000 ms, but the listener stops the client after each callback.
	        option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms
	        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
	        option.setNeedDeviceDirect(false);//返回的定位结果不包含手机机头的方向
	        mLocationClient.setLocOption(option);
	  }
	@Override
	protected void onResume() {
		super.onResume();
		// Starts again what onPause and onStop stopped, while no page has been asked for yet.
		if(linkLiebiao==null){
			mLocationClient.start();
			// Removing before posting leaves at most one copy of the poller queued.
			handler.removeCallbacks(getlocationXY_run);
			handler.post(getlocationXY_run);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// The poller is not re-posted after a pause once a page has been requested, since onResume
		// then skips it.
		if(getlocationXY_run!=null){
			handler.removeCallbacks(getlocationXY_run);
		}
	}
	@Override
	protected void onStop() {
		// Stops location updates while the activity is hidden; the refresh button, or onResume
		// before the first page, starts them again.
		mLocationClient.stop();
		super.onStop();
	}
	/**
    *
    * 实现定位回调监听
    */
   public class MyLocationListener implements BDLocationListener {
        
       /**
        * Stores the coordinates, shows the address for GPS and network fixes, then stops the
        * client, so each start yields one callback.
        */
       @Override
       public void onReceiveLocation(BDLocation location) {
               //  Receive location
           StringBuffer sb = new StringBuffer( 256 );
           sb.append("time : ");
           sb.append(location.getTime());
           sb.append("\nerror code : ");
           sb.append(location.getLocType());
           sb.append("\nlatitude : ");
           // Coordinates are stored for every callback, whatever its type, and are read later by
           // getlocationXY_run and by each buildLink.
           location_y = location.getLatitude();
           location_x = location.getLongitude();
           sb.append(location.getLatitude());
           sb.append("\nlontitude : ");
           sb.append(location.getLongitude());
           sb.append("\nradius : ");
           sb.append(location.getRadius());
           // GPS and network fixes both show the address, or a failure text when it is empty, and
           // stop the refresh icon spinning; other callback types leave the text and the animation
           // as they are.
           if (location.getLocType() == BDLocation.TypeGpsLocation){
                   sb.append("\nspeed : ");
                   sb.append(location.getSpeed());
                   sb.append("\nsatellite : ");
                   sb.append(location.getSatelliteNumber());
                   sb.append("\ndirection : ");
                   sb.append("\naddr : ");
                   sb.append(location.getAddrStr());
                   // The StringBuffer assembled in this method is not used after it is built.
                   sb.append(location.getDirection());
                   if(location.getAddrStr()!=null&&!location.getAddrStr().equals("")){
           			tuanlieiao_location.setText("当前位置:"+location.getAddrStr());
           		}else{
           			tuanlieiao_location.setText("当前位置：获取失败");
           		}
                   if(rotate_anim!=null&&rotate_anim.hasStarted()){
			   			tuanlieiao_locationRefash.clearAnimation();
			   		}
           } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
                   sb.append("\naddr : ");
                   sb.append(location.getAddrStr());
                   //运营商信息
                   sb.append("\noperationers : ");
                   sb.append(location.getOperators());
                   
                   if(location.getAddrStr()!=null&&!location.getAddrStr().equals("")){
	           			tuanlieiao_location.setText("当前位置:"+location.getAddrStr());
	           		}else{
	           			tuanlieiao_location.setText("当前位置：获取失败");
	           		}
                   if(rotate_anim!=null&&rotate_anim.hasStarted()){
			   			tuanlieiao_locationRefash.clearAnimation();
			   		}
           }
           
           // Stopping here means new coordinates come only from another start: the refresh button,
           // or onResume before the first page.
           mLocationClient.stop();
       }
      
   }
  
}
