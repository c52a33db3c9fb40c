/*
 * Holds one coupon deal: goods id and name, supplier name, image URL, two prices, a gb_count and
 * two time strings. Every value is a plain field copied in and out without checks or conversions.
 */
package com.syririo.apptuan.model;

public class CouponModel {
	/**
	 * Times are plain Strings; no date parsing or comparison happens here.
	 */
	private String end_time;
	private int gb_count;
	private int goods_id;
	private String goods_name;
	private String img_url;
	/**
	 * Prices are doubles, so a value such as 0.1 is a binary approximation and needs rounding when
	 * formatted for display.
	 */
	private double market_price;
	private double shop_price;
	private String supplier_name;
	private String use_time;

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public int getGb_count() {
		return gb_count;
	}

	public void setGb_count(int gb_count) {
		this.gb_count = gb_count;
	}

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

	public double getMarket_price() {
		return market_price;
	}

	public void setMarket_price(double market_price) {
		this.market_price = market_price;
	}

	public double getShop_price() {
		return shop_price;
	}

	public void setShop_price(double shop_price) {
		this.shop_price = shop_price;
	}

	public String getSupplier_name() {
		return supplier_name;
	}

	public void setSupplier_name(String supplier_name) {
		this.supplier_name = supplier_name;
	}

	public String getUse_time() {
		return use_time;
	}

	public void setUse_time(String use_time) {
		this.use_time = use_time;
	}

}
