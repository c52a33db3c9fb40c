/*
 * Plain bean for one shop branch: address, distance, name, tel, xpoint, ypoint and id, each stored
 * unchanged by its setter with no validation.
 */
package com.syririo.apptuan.model;

public class Shop_listModel {
	private String address;
	private double distance;
	private String name;
	private String tel;
	/**
	 * xpoint and ypoint are doubles here but Strings in SubTuanMyNearestModel, so values moved
	 * between the two need conversion.
	 */
	private double xpoint;
	private double ypoint;
	private int id;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public double getXpoint() {
		return xpoint;
	}

	public void setXpoint(double xpoint) {
		this.xpoint = xpoint;
	}

	public double getYpoint() {
		return ypoint;
	}

	public void setYpoint(double ypoint) {
		this.ypoint = ypoint;
	}

	public void setId(int id) {
		this.id = id;
	}

}
