// Stand-in for Baidu's route-overlay helpers: puts a route's start and end markers and its line on a BaiduMap.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap map;
	private final List<Marker> markers = new ArrayList<Marker>();
	RouteLine route;

	public OverlayManager(BaiduMap map) {
		this.map = map;
	}

	/** Icon of the start marker; null leaves the map's default. */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	public void addToMap() {
		if (route == null) {
			return;
		}
		LatLng start = route.getStarting().getLocation(), end = route.getTerminal().getLocation();
		markers.add(map.addMarker(start, getStartMarker()));
		markers.add(map.addMarker(end, getTerminalMarker()));
		// Draws one straight segment, where Baidu's overlay draws each step's path.
		map.addPolyline(Arrays.asList(start, end));
	}

	/** Centres the camera on the route at a zoom level where the whole route fits. */
	public void zoomToSpan() {
		if (route == null) {
			return;
		}
		LatLng a = route.getStarting().getLocation(), b = route.getTerminal().getLocation();
		double span = Math.max(Math.max(Math.abs(a.latitude - b.latitude), Math.abs(a.longitude - b.longitude)), 1e-6);
		// Zoom is guessed as log2(360/span), clamped to 3..19, where Baidu's overlay fits the
		// bounds of all its points.
		float zoom = (float) Math.max(3, Math.min(19, Math.log(360 / span) / Math.log(2)));
		map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(
				new LatLng((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2), zoom));
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return markers.contains(marker);
	}
}
