/*
 * Holds one order's fields as a plain mutable bean with no logic: each setter stores its argument
 * unchanged and each getter returns it, with no validation or conversion. Fields never set keep
 * Java defaults, so ints read 0, doubles 0.0 and strings null.
 */
package com.syririo.apptuan.model;

public class OrderModel {
	private int goods_id;
	private String goods_name;
	private int id;
	private String img_url;
	private int is_clear;
	private int is_refundable;
	private int rate_id;
	/**
	 * shop_price and order_total_price are doubles, so they carry binary rounding; nothing here
	 * derives one from the other or checks that they agree.
	 */
	private double shop_price;
	private String sn;
	/**
	 * create_time is kept as the raw string it was set with; nothing here parses it or checks its
	 * format.
	 */
	private String create_time;
	private int goods_status;
	private int is_lottery;
	private int money_status;
	private int number;
	private double order_total_price;
	private int rateable;
	private int status;
	private int stock_is_over;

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

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public int getIs_clear() {
		return is_clear;
	}

	public void setIs_clear(int is_clear) {
		this.is_clear = is_clear;
	}

	public int getIs_refundable() {
		return is_refundable;
	}

	public void setIs_refundable(int is_refundable) {
		this.is_refundable = is_refundable;
	}

	public int getRate_id() {
		return rate_id;
	}

	public void setRate_id(int rate_id) {
		this.rate_id = rate_id;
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

	/**
	 * From here on only setters exist, so create_time through stock_is_over can be written but
	 * never read back through this class.
	 */
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setGoods_status(int goods_status) {
		this.goods_status = goods_status;
	}

	public void setIs_lottery(int is_lottery) {
		this.is_lottery = is_lottery;
	}

	public void setMoney_status(int money_status) {
		this.money_status = money_status;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setOrder_total_price(double order_total_price) {
		this.order_total_price = order_total_price;
	}

	public void setRateable(int rateable) {
		this.rateable = rateable;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStock_is_over(int stock_is_over) {
		this.stock_is_over = stock_is_over;
	}

}
