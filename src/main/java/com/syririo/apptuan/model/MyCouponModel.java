/*
 * Holds a purchased coupon's int id, its sn, two double prices, and its buy, end and use times as
 * Strings. The times are stored as text exactly as set, so ordering or expiry checks need parsing
 * first.
 */
package com.syririo.apptuan.model;

public class MyCouponModel {
	private String buy_time;
	private String end_time;
	private int id;
	private double market_price;
	private double shop_price;
	/**
	 * sn is text, so any leading zeros are kept.
	 */
	private String sn;
	private String use_time;

	public String getBuy_time() {
		return buy_time;
	}

	public void setBuy_time(String buy_time) {
		this.buy_time = buy_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setUse_time(String use_time) {
		this.use_time = use_time;
	}

}
