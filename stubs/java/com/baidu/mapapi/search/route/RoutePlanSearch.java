// Stand-in for the Baidu route-search server: plans one straight route between the two nodes (haversine distance, time from a speed per mode) and reports it on the main thread, unless destroy() came first.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class RoutePlanSearch {
	private static final String[] DIRECTIONS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		DrivingRouteResult result = new DrivingRouteResult();
		DrivingRouteLine line = new DrivingRouteLine();
		for (String step : plan(result, result.getRouteLines(), line, option.from, option.to, 30, "驾车行驶")) {
			line.getAllStep().add(new DrivingRouteLine.DrivingStep(step));
		}
		deliver(result);
		return true;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		WalkingRouteResult result = new WalkingRouteResult();
		WalkingRouteLine line = new WalkingRouteLine();
		for (String step : plan(result, result.getRouteLines(), line, option.from, option.to, 5, "步行")) {
			line.getAllStep().add(new WalkingRouteLine.WalkingStep(step));
		}
		deliver(result);
		return true;
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		TransitRouteResult result = new TransitRouteResult();
		TransitRouteLine line = new TransitRouteLine();
		for (String step : plan(result, result.getRouteLines(), line, option.from, option.to, 15, "乘公交")) {
			line.getAllStep().add(new TransitRouteLine.TransitStep(step));
		}
		deliver(result);
		return true;
	}

	private void deliver(final SearchResult result) {
		handler.post(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				if (result instanceof DrivingRouteResult) {
					listener.onGetDrivingRouteResult((DrivingRouteResult) result);
				} else if (result instanceof WalkingRouteResult) {
					listener.onGetWalkingRouteResult((WalkingRouteResult) result);
				} else {
					listener.onGetTransitRouteResult((TransitRouteResult) result);
				}
			}
		});
	}

	/**
	 * Sets result.error; when both nodes have a location, fills line with the straight route from
	 * one to the other at kmh, adds it to lines and returns its step instructions (none on error).
	 */
	private static <L extends RouteLine> String[] plan(SearchResult result, List<L> lines, L line, PlanNode from, PlanNode to,
			double kmh, String verb) {
		if (from == null || to == null || from.location == null || to.location == null) {
			result.error = SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR;
			return new String[0];
		}
		LatLng a = from.location, b = to.location;
		double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
		double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		// A straight great-circle length, unlike Baidu's server, which measures along roads or
		// transit lines; e.g. 0.01° of latitude apart gives about 1112 m.
		int metres = (int) Math.round(2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h))));
		double bearing = Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(lat2),
				Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)));
		String direction = DIRECTIONS[(int) Math.round((bearing + 360) % 360 / 45) % 8];
		// Duration is distance over a fixed speed per mode (30, 5 or 15 km/h); e.g. 1112 m walking
		// at 5 km/h, 1.389 m/s, gives 801 s.
		line.set(new RouteNode("起点", a), new RouteNode("终点", b), metres, (int) Math.round(metres / (kmh / 3.6)));
		lines.add(line);
		result.error = SearchResult.ERRORNO.NO_ERROR;
		// Steps are one compass heading and an arrival, where Baidu returns road-by-road
		// instructions.
		return new String[] { "从起点向" + direction + verb + metres + "米", "到达终点" };
	}
}
