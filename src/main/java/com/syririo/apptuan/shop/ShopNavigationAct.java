/*
 * Shows a map centred on the branch at zoom 14 with a marker, then asks the location client for a
 * single fix. The first callback stores the user's position, marks it on the map, writes it into
 * the my-location text and stops the client. The route button is refused with a toast until that
 * fix has arrived, because ShopRouteAct is given localLat and localLng.
 */
package com.syririo.apptuan.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.t0818.app.R;

/**
 * A branch (extras xpoint = longitude, ypoint = latitude, name, address) and the user's
 * location; the route button passes the same extras plus localLat/localLng to ShopRouteAct.
 */
public class ShopNavigationAct extends Activity implements View.OnClickListener {
	private LocationClient mLocationClient;
	private TextView myLocation;
	/**
	 * Written by the location callback and read by onClick; meaningful only once located is true.
	 */
	private double localLat, localLng;
	private boolean located;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_navigation);
		findViewById(R.id.shop_navigation_iv_back).setOnClickListener(this);
		findViewById(R.id.shop_navigation_route).setOnClickListener(this);
		((TextView) findViewById(R.id.name)).setText(getIntent()
				.getStringExtra("name"));
		((TextView) findViewById(R.id.add)).setText(getIntent()
				.getStringExtra("address"));
		myLocation = (TextView) findViewById(R.id.shop_navigation_mylocation);
		final BaiduMap map = ((MapView) findViewById(R.id.map)).getMap();
		// LatLng takes latitude first, so ypoint goes first; a missing extra defaults to 0 and
		// places the marker at 0,0.
		LatLng branch = new LatLng(getIntent().getDoubleExtra("ypoint", 0),
				getIntent().getDoubleExtra("xpoint", 0));
		map.addMarker(branch, BitmapDescriptorFactory.fromResource(R.drawable.icon_en));
		map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(branch, 14));

		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// Requests coordinates in bd09ll; setIsNeedAddress(true) is what lets getAddrStr return an
		// address.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// On a null location nothing is stored and located stays false; the client is
				// stopped either way, so only one callback is handled.
				if (location != null) {
					localLat = location.getLatitude();
					localLng = location.getLongitude();
					located = true;
					map.addMarker(new LatLng(localLat, localLng),
							BitmapDescriptorFactory.fromResource(R.drawable.icon_st));
					String addr = location.getAddrStr();
					// Falls back to raw coordinates when no address text comes back, e.g.
					// 31.2,121.4.
					myLocation.setText("我的位置："
							+ (addr != null && !addr.equals("") ? addr
									: localLat + "," + localLng));
				}
				mLocationClient.stop();
			}
		});
		mLocationClient.start();
	}

	@Override
	protected void onDestroy() {
		// Stops the client in case the activity closes before any fix arrives.
		mLocationClient.stop();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_navigation_iv_back:
			finish();
			overridePendingTransition(R.anim.anim_stand, R.anim.slide_right_out);
			break;
		case R.id.shop_navigation_route:
			if (!located) {
				Toast.makeText(this, "正在定位，请稍候", Toast.LENGTH_SHORT).show();
				break;
			}
			// Copying the incoming intent carries xpoint, ypoint, name and address on to
			// ShopRouteAct; setClass only retargets it.
			Intent intent = new Intent(getIntent());
			intent.setClass(this, ShopRouteAct.class);
			intent.putExtra("localLat", localLat);
			intent.putExtra("localLng", localLng);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
			break;
		}
	}
}
