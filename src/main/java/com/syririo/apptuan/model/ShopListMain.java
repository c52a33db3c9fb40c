/*
 * Wraps a list of ShopInfo entries; nothing in this class assigns shopList, so getShopList returns
 * null unless the field is filled from outside.
 */
package com.syririo.apptuan.model;

import java.util.List;

public class ShopListMain {
	private List<ShopInfo> shopList;

	public List<ShopInfo> getShopList() {
		return shopList;
	}

	/**
	 * ShopInfo is immutable: all twelve fields are set once in the constructor and only read
	 * afterwards.
	 */
	public static class ShopInfo {
		private int id;
		private String name;
		private double rating;
		private String address;
		private double average_price;
		private double distance;
		private String img_url;
		private double xpoint;
		private double ypoint;
		private int goods_count;
		private String area2_name;
		private String cate_name;

		/**
		 * Takes twelve positional arguments with adjacent doubles (average_price and distance,
		 * xpoint and ypoint), so swapped values still compile; keep call sites in the declared
		 * order.
		 */
		public ShopInfo(int id, String name, double rating, String address,
				double average_price, double distance, String img_url,
				double xpoint, double ypoint, int goods_count,
				String area2_name, String cate_name) {
			this.id = id;
			this.name = name;
			this.rating = rating;
			this.address = address;
			this.average_price = average_price;
			this.distance = distance;
			this.img_url = img_url;
			this.xpoint = xpoint;
			this.ypoint = ypoint;
			this.goods_count = goods_count;
			this.area2_name = area2_name;
			this.cate_name = cate_name;
		}

		/**
		 * address, xpoint and ypoint have no getters and cannot be read from outside.
		 */
		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public double getRating() {
			return rating;
		}

		public double getAverage_price() {
			return average_price;
		}

		public double getDistance() {
			return distance;
		}

		public String getImg_url() {
			return img_url;
		}

		public int getGoods_count() {
			return goods_count;
		}

		public String getArea2_name() {
			return area2_name;
		}

		public String getCate_name() {
			return cate_name;
		}
	}

}
