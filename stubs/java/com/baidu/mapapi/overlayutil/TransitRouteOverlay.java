// Stand-in for Baidu's route-overlay helpers: overlay of a transit route (takes a RouteLine, as TuanApplication stores them).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.core.RouteLine;

public class TransitRouteOverlay extends OverlayManager {
	public TransitRouteOverlay(BaiduMap map) {
		super(map);
	}

	public void setData(RouteLine line) {
		route = line;
	}
}
