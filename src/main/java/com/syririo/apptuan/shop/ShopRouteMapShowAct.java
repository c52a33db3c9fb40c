/*
 * Shows one stored route on a Baidu map, with a list of its step instructions below it. The
 * intent's "type" extra picks the route: "drive" and "walk" use app.routeDrive and app.routeWalk,
 * and "tran" uses the entry of app.routeList at the "position" extra. The route objects are read
 * from the shared TuanApplication singleton and are not passed in the intent. onCreate must run
 * initView before initOverlay, because initView sets type and curposition, which the overlay and
 * StepAdapter both read. Tapping the name header switches the step list between its short and tall
 * heights.
 */
package com.syririo.apptuan.shop;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.t0818.app.R;
import com.syririo.apptuan.app.TuanApplication;
import com.syririo.apptuan.manage.ScreenUtil;

public class ShopRouteMapShowAct extends Activity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shop_navi_map);
        app=TuanApplication.getSingleton();
        initView();
        initOverlay();

        // Applied after initOverlay's zoomToSpan, so the fixed level 14 replaces the zoom that the
        // span fit produced.
        MapStatusUpdate zoom= MapStatusUpdateFactory.zoomTo(14);
        mBaidumap.setMapStatus(zoom);
    }

    // The map view follows the screen's lifecycle and is released with it.
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }
    ListView mListView;
    private void initView() {
        findViewById(R.id.shop_navigation_iv_back).setOnClickListener(this);
        mMapView= (MapView) findViewById(R.id.map);
        mBaidumap=mMapView.getMap();
        hideZoomControl();
        TextView name= (TextView) findViewById(R.id.name);
        name.setText(getIntent().getStringExtra("name"));
        TextView add= (TextView) findViewById(R.id.add);
        add.setText(getIntent().getStringExtra("address"));

        type=getIntent().getStringExtra("type");
        // curposition is read only for "tran". For other types it keeps its default of 0.
        if(type.equals("tran"))
            curposition=getIntent().getIntExtra("position",0);
        mListView= (ListView) findViewById(R.id.route_lv);
        // ifExpand starts false, so this first call sets the list to a quarter of the screen
        // height and flips the flag to true. The first header tap then expands it, for example to
        // 1280 px on a 1920 px screen after 480 px collapsed.
        setListViewHigh();
        adapter=new StepAdapter();
        mListView.setAdapter(adapter);
        findViewById(R.id.name_title).setOnClickListener(this);
    }
    boolean ifExpand;
    /**
     * 在收起（屏高1/4）和展开（屏高2/3）之间切换步骤列表的高度
     */
    private void setListViewHigh(){
        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) mListView.getLayoutParams();
        if(!ifExpand) {
            linearParams.height = ScreenUtil.getScreenHeight(this)/4;
        }else
        {
            linearParams.height = ScreenUtil.getScreenHeight(this)*2/3;
        }
        linearParams.width = ScreenUtil.getScreenWidth(this);
        mListView.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
        // After each call the flag holds the state the next call will apply, not the state now
        // shown.
        ifExpand=!ifExpand;
    }

    /**
     * 隐藏缩放插件
     */
    private void hideZoomControl() {
        // The first two passes each stop at the first ZoomControls child and hide it. The third
        // pass hides every direct child of the map view that is an ImageView or a ZoomControls.
        View sender=null;
        int count = mMapView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                sender = child;
                break;
            }
        }
        sender.setVisibility(View.GONE);
        int countScale = mMapView.getChildCount();
        View sender_scale=null;
        for (int i = 0; i < countScale; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                sender_scale = child;
                break;
            }
        }
        sender_scale.setVisibility(View.GONE);


        int countImageView = mMapView.getChildCount();

        for (int i = 0; i < countImageView; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ImageView || child instanceof ZoomControls) {
                child.setVisibility(View.GONE);
            }
        }
    }

    String type;
    BaiduMap mBaidumap=null;
    MapView mMapView=null;
    TuanApplication app;
    /**
     *
     * 浏览路线节点相关
     */
    OverlayManager routeOverlay = null;
    /**
     * Stays false here, so each overlay subclass returns null for its start and end markers and
     * supplies no custom icon.
     */
    boolean useDefaultIcon = false;
    int curposition;
    /**
     * The final branch takes any type other than "drive" or "walk" and shows the transit route at
     * curposition. Each branch sets the data, draws it, and fits the camera to the route, in that
     * order.
     */
    private void initOverlay() {
        // 设置路线数据
        if(type.equals("drive")) {
            DrivingRouteOverlay overlay = null;
            overlay = new MyDrivingRouteOverlay(mBaidumap);
            routeOverlay = overlay;
            // Registering the overlay as the map's marker click listener sends taps on the route's
            // markers to the overlay.
            mBaidumap.setOnMarkerClickListener(overlay);
            // app.routeDrive is cast to DrivingRouteLine before being handed to the overlay.
            overlay.setData((DrivingRouteLine) app.routeDrive);
            overlay.addToMap();
            overlay.zoomToSpan();
        }else if (type.equals("walk"))
        {
            WalkingRouteOverlay overlay = null;
            overlay = new MyWalkingRouteOverlay(mBaidumap);
            mBaidumap.setOnMarkerClickListener(overlay);
            routeOverlay = overlay;
            overlay.setData((WalkingRouteLine) app.routeWalk);
            overlay.addToMap();
            overlay.zoomToSpan();
        }else
        {
            TransitRouteOverlay overlay=null;
            overlay = new MyTransitRouteOverlay(mBaidumap);
            mBaidumap.setOnMarkerClickListener(overlay);
            routeOverlay = overlay;
            overlay.setData(app.routeList.get(curposition));
            overlay.addToMap();
            overlay.zoomToSpan();
        }
    }
    StepAdapter adapter;
    @Override
    public void onClick(View v) {
        // The back arrow closes the screen. The name header toggles the step list height through
        // setListViewHigh.
        switch (v.getId())
        {
            case R.id.shop_navigation_iv_back:
                finish();
                break;
            case R.id.name_title:
                setListViewHigh();
                break;
        }
    }

    /**
     * 定制RouteOverly
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
            }
            return null;
        }
    }

    private class MyTransitRouteOverlay extends TransitRouteOverlay
    {

        public MyTransitRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
            }
            return null;
        }
    }
    private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

        public MyWalkingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
            }
            return null;
        }
    }

    /**
     * Fills the step list from the same stored route that initOverlay drew, choosing it by type.
     * Only the row's title is set, from the step's instruction text. getItem and getItemId return
     * placeholders.
     */
    class StepAdapter extends BaseAdapter
    {
        LayoutInflater inflater;
        public StepAdapter()
        {
            inflater=LayoutInflater.from(ShopRouteMapShowAct.this);
        }
        @Override
        public int getCount() {
            // The size is read live from the stored route on every call, so the count follows
            // whatever that route holds.
            if(type.equals("tran"))
                return app.routeList.get(curposition).getAllStep().size();
            else if(type.equals("walk"))
                return app.routeWalk.getAllStep().size();
            else
                return app.routeDrive.getAllStep().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are inflated only when no recycled view is offered. A reused row gets its
            // ViewHolder back from the tag.
            if(view==null)
            {
                view=inflater.inflate(R.layout.route_step_item,null);
                holder=new ViewHolder(view);
                view.setTag(holder);
            }
            else
            {
                holder= (ViewHolder) view.getTag();
            }
            TransitRouteLine.TransitStep step;
            if(type.equals("tran")) {
                // Text is set only when the step list exists and has an entry at index i.
                if(app.routeList.get(curposition).getAllStep()!=null&&app.routeList.get(curposition).getAllStep().size()>i) {
                    step = app.routeList.get(curposition).getAllStep().get(i);
                    holder.title.setText(step.getInstructions());
                }
            }
            else if (type.equals("walk"))
            {
                if(app.routeWalk.getAllStep()!=null&&app.routeWalk.getAllStep().size()>i) {
                    WalkingRouteLine.WalkingStep walk;
                    walk = app.routeWalk.getAllStep().get(i);
                    holder.title.setText(walk.getInstructions());
                }
            }
            else
            {
                if(app.routeDrive.getAllStep()!=null&&app.routeDrive.getAllStep().size()>i) {
                    DrivingRouteLine.DrivingStep drive;
                    drive = app.routeDrive.getAllStep().get(i);
                    holder.title.setText(drive.getInstructions());
                }
            }
            return view;
        }
    }
    /**
     * Reads the default display's metrics through WindowManager and returns its height in pixels.
     * It does not depend on this activity's state.
     */
    public static int getWindowHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }
    /**
     * Holds the row's title TextView, so recycled rows skip a findViewById lookup.
     */
    class ViewHolder{
        TextView title;
        public ViewHolder(View view)
        {
            title= (TextView) view.findViewById(R.id.title);
        }
    }
}
