// Stand-in for the Baidu map SDK: the map controller; keeps the markers, lines and camera changes put on it.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public final List<Marker> markers = new ArrayList<Marker>();
	public final List<List<LatLng>> polylines = new ArrayList<List<LatLng>>();
	public final List<MapStatusUpdate> statuses = new ArrayList<MapStatusUpdate>();
	public OnMarkerClickListener markerClickListener;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	/**
	 * Only records the change; no view moves, unlike Baidu's map, which moves its camera.
	 */
	public void setMapStatus(MapStatusUpdate update) {
		statuses.add(update);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public Marker addMarker(LatLng position, BitmapDescriptor icon) {
		Marker marker = new Marker(position, icon);
		markers.add(marker);
		return marker;
	}

	public void addPolyline(List<LatLng> points) {
		polylines.add(points);
	}
}
