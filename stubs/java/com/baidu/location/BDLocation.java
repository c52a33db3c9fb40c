// Stand-in for the Baidu location SDK: a network fix (position, address, time).
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;
	private final double latitude, longitude;
	private final String addr;
	private final String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

	BDLocation(double latitude, double longitude, String addr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addr = addr;
	}

	public String getTime() {
		return time;
	}

	public int getLocType() {
		// Always a network fix, unlike the Baidu SDK, which also reports GPS (61) and failure
		// codes.
		return TypeNetWorkLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addr;
	}

	// A network fix has no accuracy estimate, speed, satellites, heading or operator here.
	public float getRadius() {
		return 0;
	}

	public float getSpeed() {
		return 0;
	}

	public int getSatelliteNumber() {
		return 0;
	}

	public float getDirection() {
		return 0;
	}

	public int getOperators() {
		return 0;
	}
}
