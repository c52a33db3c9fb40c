/*
 * Plans transit, driving and walking routes between two coordinates taken from intent extras,
 * using a Baidu RoutePlanSearch and showing transit first. Results come back through the
 * OnGetRoutePlanResultListener callbacks. These hide the progress layout, store plans in the
 * TuanApplication singleton's routeList, routeDrive and routeWalk fields, and fill the list or the
 * drive and walk rows. Tab clicks switch the visible panel. Tapping a plan forwards the incoming
 * intent with a "type" extra to ShopRouteMapShowAct. onDestroy destroys the search and clears the
 * shared results.
 */
package com.syririo.apptuan.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.t0818.app.R;
import com.syririo.apptuan.app.TuanApplication;

public class ShopRouteAct extends Activity implements OnClickListener, OnGetRoutePlanResultListener,OnItemClickListener {

	private ImageView navi_tran,navi_driva,navi_walk; 
	private RelativeLayout drive_ly,walk_ly;
	private TextView title,driveTitle,walkTitle,driveDistance,walkDistance;
	private LatLng stLatLng,enLatLng;
	/**
	 * Built once in getintent and reused by every search, so the start and end points never change
	 * while the screen is open.
	 */
	private PlanNode stNode,enNode;
	private RoutePlanSearch mSearch = null; 
	private TuanApplication app;
	private LinearLayout progress_ly;
	private ListView mListView;
	private RouteLineAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_route);
		// Shared holder for route results. routeList must be non-null before a transit result
		// arrives, because plans are added to it without a check.
		app=TuanApplication.getSingleton();
		initView();
		// Must run after initView, because it uses mSearch and progress_ly, which initView
		// creates.
		getintent();
	}
	
	private void initView(){
		title=(TextView) findViewById(R.id.shop_navigation_tv_title);
		findViewById(R.id.shop_navigation_iv_back).setOnClickListener(this);
		TextView target=(TextView) findViewById(R.id.target_locat);
		target.setText(getIntent().getStringExtra("address"));
		navi_tran=(ImageView) findViewById(R.id.navi_tran);
		navi_tran.setOnClickListener(this);
		navi_driva=(ImageView) findViewById(R.id.navi_driva);
		navi_driva.setOnClickListener(this);
		navi_walk=(ImageView) findViewById(R.id.navi_walk);
		navi_walk.setOnClickListener(this);
		drive_ly=(RelativeLayout) findViewById(R.id.drive_rl);
		drive_ly.setOnClickListener(this);
		driveTitle=(TextView) findViewById(R.id.drive_line_title);
		driveDistance=(TextView) findViewById(R.id.drive_distance);
		walk_ly=(RelativeLayout) findViewById(R.id.walk_rl);
		walk_ly.setOnClickListener(this);
		walkTitle=(TextView) findViewById(R.id.walk_line_title);
		walkDistance=(TextView) findViewById(R.id.walk_distance);
		mListView=(ListView) findViewById(R.id.tran_lv);
		mListView.setOnItemClickListener(this);
		adapter=new RouteLineAdapter();
		mSearch=RoutePlanSearch.newInstance();
		// Registered before the first search starts in getintent, so the initial transit result
		// reaches this activity.
		mSearch.setOnGetRoutePlanResultListener(this);
		progress_ly=(LinearLayout) findViewById(R.id.progress_lr);
	}
	
	private void getintent(){
		stLatLng=new LatLng(getIntent().getDoubleExtra("localLat", 22.594158),getIntent().getDoubleExtra("localLng", 113.105757));
		// Missing extras fall back to fixed coordinates. The end point reads its latitude from
		// "ypoint" and its longitude from "xpoint".
		enLatLng=new LatLng(getIntent().getDoubleExtra("ypoint", 22.593158),getIntent().getDoubleExtra("xpoint", 113.105757));
		stNode = PlanNode.withLocation(stLatLng);
		enNode = PlanNode.withLocation(enLatLng); 
		//默认显示公交路线
		mSearch.transitSearch(new TransitRoutePlanOption().from(stNode).to(enNode).city("江门"));
		progress_ly.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		// Reuses the intent that started this screen, so the map screen receives all its original
		// extras, such as the coordinates and address, plus any added below.
		Intent intent = getIntent();  
		intent.setClass(this,ShopRouteMapShowAct.class);
		switch (v.getId()) {
		case R.id.shop_navigation_iv_back:
			finish();
			break;
		case R.id.navi_tran:
			navi_tran.setBackgroundResource(R.drawable.navi_tran_p);
			navi_driva.setBackgroundResource(R.drawable.navi_driva_n);
			navi_walk.setBackgroundResource(R.drawable.navi_walk_n);
			title.setText("公交查询");
			drive_ly.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			walk_ly.setVisibility(View.GONE);
			// Transit is not searched again here. The list keeps the plans from the search started
			// in getintent.
			if (app.routeList==null) {
				progress_ly.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.navi_driva:
			// Each tap starts a new driving search, even when routeDrive is already set. The
			// existing row is shown at once and is overwritten when the new result arrives.
			mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));
			navi_tran.setBackgroundResource(R.drawable.navi_tran_n);
			navi_driva.setBackgroundResource(R.drawable.navi_driva_p);
			navi_walk.setBackgroundResource(R.drawable.navi_walk_n);
			title.setText("自驾查询");
			if(app.routeDrive!=null){
				drive_ly.setVisibility(View.VISIBLE);
			}
			else {
				progress_ly.setVisibility(View.VISIBLE);
			}
			mListView.setVisibility(View.GONE);
			walk_ly.setVisibility(View.GONE);
			break;
		case R.id.navi_walk:
			mSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));
			navi_tran.setBackgroundResource(R.drawable.navi_tran_n);
			navi_driva.setBackgroundResource(R.drawable.navi_driva_n);
			navi_walk.setBackgroundResource(R.drawable.navi_walk_p);
			title.setText("步行查询");
			drive_ly.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			if(app.routeWalk!=null){
				walk_ly.setVisibility(View.VISIBLE);
			}
			else {
				progress_ly.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.drive_rl:
			intent.putExtra("type", "drive");
			startActivity(intent);
			break;
		case R.id.walk_rl:
			intent.putExtra("type", "walk");
			startActivity(intent);
			break;
		default:break;
		}
		
	}

	//自驾
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		progress_ly.setVisibility(View.GONE);
		// A null or failed result shows the "not found" toast. An AMBIGUOUS_ROURE_ADDR error
		// therefore gets this toast and then the "input error" toast below.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(ShopRouteAct.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
        }
        if (result == null) {
        	return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
        	Toast.makeText(ShopRouteAct.this, "输入错误", Toast.LENGTH_SHORT).show();
        } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
        	// Keeps only the first driving plan. Untitled plans show the label "方案1".
        	app.routeDrive=result.getRouteLines().get(0);
        	String routeTitle = result.getRouteLines().get(0).getTitle();
        	if(routeTitle!=null &&!routeTitle.equals("")){
        		driveTitle.setText(routeTitle);
        	}
        	else {
        		driveTitle.setText("方案1");
        	}
        	// Divides the distance by 1000.0 and labels it in kilometres, so 12345 is shown as
        	// 12.345.
        	driveDistance.setText(app.routeDrive.getDistance()/1000.0+"公里");
        	 drive_ly.setVisibility(View.VISIBLE);
        }
        
	}
	//公交
	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		progress_ly.setVisibility(View.GONE);
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(ShopRouteAct.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
        }
        if (result == null) {
        	return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
        	Toast.makeText(ShopRouteAct.this, "输入错误", Toast.LENGTH_SHORT).show();
        } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
        	// Logs every plan's title, distance, duration, starting node and steps, then appends
        	// the plan to the shared list in result order. A plan's list position is the index
        	// that onItemClick later passes to the map screen.
        	for (int i = 0; i < result.getRouteLines().size(); i++) {
        		RouteLine route = result.getRouteLines().get(i);
        		Log.e("title",route.getTitle()+"/距离："+route.getDistance()+"/duration:"+route.getDuration());
        		Log.e("Node", "name:"+route.getStarting().getTitle()+"/location:"+route.getStarting().getLocation());
				for (int j = 0; j < route.getAllStep().size(); j++) {
					Log.e("all", route.getAllStep().get(j).toString());
				}
				app.routeList.add(route);
			}
        	// The adapter is attached only after the list is filled, and its count reads routeList
        	// directly.
        	mListView.setAdapter(adapter);
        }
	}
	//步行
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		progress_ly.setVisibility(View.GONE);
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(ShopRouteAct.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
        }
        if (result == null) {
        	return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
        	Toast.makeText(ShopRouteAct.this, "输入错误", Toast.LENGTH_SHORT).show();
        } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
        	// Keeps the first walking plan and always labels it "方案1", whatever the route's title
        	// is.
        	app.routeWalk=result.getRouteLines().get(0);
        	walkTitle.setText("方案1");
        	walkDistance.setText(app.routeWalk.getDistance()/1000.0+"公里");
        	walk_ly.setVisibility(View.VISIBLE);
        	}
		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the search and clears shared results so the next route screen does not show this
		// shop's plans, not even one that was still on its way.
		mSearch.destroy();
		app.routeDrive=null;
		app.routeWalk=null;
		app.routeList.clear();
	}

	class RouteLineAdapter extends BaseAdapter{
		LayoutInflater inflater = LayoutInflater.from(ShopRouteAct.this);
		@Override
		public int getCount() {
			// The count follows the shared list live, so it changes whenever routeList is appended
			// or cleared.
			return app.routeList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null items and zero ids. Clicks rely on the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView==null){
				convertView = inflater.inflate(R.layout.route_item, null);
				holder=new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else{
				holder=(ViewHolder) convertView.getTag();
			}
			// Skips filling the row if the shared list was cleared or shortened after the count
			// was taken.
			if (app.routeList!=null&&app.routeList.size()>position) {
				String title = app.routeList.get(position).getTitle();
				if (title!=null&&!title.equals("")) {
					holder.title.setText(app.routeList.get(position).getTitle());
				}
				else {
					// Untitled plans are numbered from 1, so position 0 shows "方案1".
					holder.title.setText("方案"+(position+1));
				}
				holder.distance.setText(app.routeList.get(position).getDistance()/1000.0+"公里");
				}
			return convertView;
		}
	}
	class ViewHolder{
		TextView title;
		TextView distance;
		public ViewHolder(View view){
			title=(TextView) view.findViewById(R.id.single_line_title);
			distance=(TextView) view.findViewById(R.id.single_distance);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = getIntent();  
		intent.setClass(this,ShopRouteMapShowAct.class);
		// "tran" together with the position selects an entry of the shared routeList.
		intent.putExtra("type", "tran");
		intent.putExtra("position", position);
		startActivity(intent);
	}


}
