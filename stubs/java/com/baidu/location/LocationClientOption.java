// Stand-in for the Baidu location SDK: request options; only whether an address is wanted matters here.
package com.baidu.location;

public class LocationClientOption {
	boolean needAddress;

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode locationMode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		needAddress = isNeedAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}
}
