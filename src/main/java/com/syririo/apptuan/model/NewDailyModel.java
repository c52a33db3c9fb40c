/*
 * Holds one daily deal: the same goods fields as GoodsModel, plus a date_str String stored as
 * given without parsing. As in GoodsModel, id is a String while supplier_id is an int.
 */
package com.syririo.apptuan.model;

public class NewDailyModel {
	private String date_str;
	private String id;
	private String img_url;
	/**
	 * Prices are doubles; nothing here relates market_price to shop_price.
	 */
	private double market_price;
	/**
	 * no_book and is_new are ints, not booleans, and read as 0 until set.
	 */
	private int no_book;
	private double shop_price;
	private String show_name;
	private int buy_count;
	private int is_new;
	private String supplier;
	private int supplier_id;
	/**
	 * Coordinates are Strings and must be parsed before any numeric use.
	 */
	private String xpoint;
	private String ypoint;

	public String getDate_str() {
		return date_str;
	}

	public void setDate_str(String date_str) {
		this.date_str = date_str;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public int getNo_book() {
		return no_book;
	}

	public void setNo_book(int no_book) {
		this.no_book = no_book;
	}

	public double getShop_price() {
		return shop_price;
	}

	public void setShop_price(double shop_price) {
		this.shop_price = shop_price;
	}

	public String getShow_name() {
		return show_name;
	}

	public void setShow_name(String show_name) {
		this.show_name = show_name;
	}

	public void setBuy_count(int buy_count) {
		this.buy_count = buy_count;
	}

	public void setIs_new(int is_new) {
		this.is_new = is_new;
	}

	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}

	public void setSupplier_id(int supplier_id) {
		this.supplier_id = supplier_id;
	}

	public void setXpoint(String xpoint) {
		this.xpoint = xpoint;
	}

	public void setYpoint(String ypoint) {
		this.ypoint = ypoint;
	}

}
