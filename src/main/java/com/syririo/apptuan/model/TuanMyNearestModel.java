/*
 * Holds distance, name, goods_count, id and a goods_list of SubTuanMyNearestModel entries;
 * setGoods_list keeps the caller's list reference, and goods_list stays null until set.
 */
package com.syririo.apptuan.model;

import java.util.List;

public class TuanMyNearestModel {
	private double distance;
	private List<SubTuanMyNearestModel> goods_list;
	private String name;
	/**
	 * goods_count is a String and, like id, has only a setter.
	 */
	private String goods_count;
	private String id;

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public List<SubTuanMyNearestModel> getGoods_list() {
		return goods_list;
	}

	public void setGoods_list(List<SubTuanMyNearestModel> goods_list) {
		this.goods_list = goods_list;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setGoods_count(String goods_count) {
		this.goods_count = goods_count;
	}

	public void setId(String id) {
		this.id = id;
	}

}
