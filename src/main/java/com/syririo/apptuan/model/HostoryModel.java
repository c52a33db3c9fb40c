/*
 * Holds a viewed goods entry that is set once through the constructor. With no setters, a changed
 * price or name needs a new object. Both prices are doubles.
 */
package com.syririo.apptuan.model;

public class HostoryModel {
	private int id; // goods_id
	private String goods_name;
	private double shop_price;
	private double market_price;
	private String img_url;

	public HostoryModel(int id, String goods_name, double shop_price,
			double market_price, String img_url) {
		this.id = id;
		this.goods_name = goods_name;
		this.shop_price = shop_price;
		this.market_price = market_price;
		this.img_url = img_url;
	}

	public int getId() {
		return id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public double getShop_price() {
		return shop_price;
	}

	public double getMarket_price() {
		return market_price;
	}

	public String getImg_url() {
		return img_url;
	}

}
