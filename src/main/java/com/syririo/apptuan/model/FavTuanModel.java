/*
 * Holds a favourite deal's int goods_id, name, image URL and two double prices, now_price and
 * price. The two prices are stored independently; nothing here checks how they compare or computes
 * a discount from them.
 */
package com.syririo.apptuan.model;

public class FavTuanModel {
	private int goods_id;
	private String goods_name;
	private String img_url;
	private double now_price;
	private double price;

	public int getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public double getNow_price() {
		return now_price;
	}

	public void setNow_price(double now_price) {
		this.now_price = now_price;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

}
