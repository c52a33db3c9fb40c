/*
 * Plain bean with the same fields as Other_goodsModel, except that id is an int and the display
 * text is held in name rather than show_name. Setters store values unchanged; unset fields stay 0,
 * 0.0 or null.
 */
package com.syririo.apptuan.model;

public class PaySuccessGoodsModel {
	private int buy_count;
	private int id;
	private String img_url;
	private double market_price;
	private String name;
	/**
	 * no_book is stored as given, with no range check.
	 */
	private int no_book;
	private double shop_price;

	public int getBuy_count() {
		return buy_count;
	}

	public void setBuy_count(int buy_count) {
		this.buy_count = buy_count;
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

	public double getMarket_price() {
		return market_price;
	}

	public void setMarket_price(double market_price) {
		this.market_price = market_price;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

}
