/*
 * Holds one zone with its sub-zones: the same count, id, name, path, xpoint, ypoint and zoom
 * fields as SubZoneModel plus sub, a list of SubZoneModel. setSub keeps the given list reference,
 * so the caller and this object share it.
 */
package com.syririo.apptuan.model;

import java.util.List;

public class ZoneModel {
	private int count;
	private int id;
	private String name;
	private String path;
	private List<SubZoneModel> sub;
	private double xpoint;
	private double ypoint;
	private int zoom;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public List<SubZoneModel> getSub() {
		return sub;
	}

	public void setSub(List<SubZoneModel> sub) {
		this.sub = sub;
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

	/**
	 * zoom has a setter but no getter here.
	 */
	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

}
