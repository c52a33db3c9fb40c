/*
 * Holds one row of a list of events: the event's title and id, the shop's name and id, a favourite
 * count, category and region names, a picture address and a start flag. The fields are
 * capitalised, while the setters take camel-case parameters and assign them through this. Nothing
 * is validated or computed.
 */
package com.syririo.apptuan.model;

public class UList_Item {
	private String Event_title; // 活动标题
	private String Shop_name; // 商家名称
	private int Fav_num; // 收藏数量
	private String Cate_name; // 分类名称
	private String Region_name; // 地区名称
	private String Img; // 图片地址
	private int Shop_id; // 商家id
	private int Event_id; // 活动id
	/**
	 * Stored as an int rather than a boolean; this class gives no meaning to its values.
	 */
	private int IsStart; // 是否开始

	public String getEvent_title() {
		return Event_title;
	}

	public void setEvent_title(String eventTitle) {
		this.Event_title = eventTitle;
	}

	public String getShop_name() {
		return Shop_name;
	}

	public void setShop_name(String shopName) {
		this.Shop_name = shopName;
	}

	public int getFav_num() {
		return Fav_num;
	}

	public void setFav_num(int favNum) {
		this.Fav_num = favNum;
	}

	public String getCate_name() {
		return Cate_name;
	}

	public void setCate_name(String cateName) {
		this.Cate_name = cateName;
	}

	public String getRegion_name() {
		return Region_name;
	}

	public void setRegion_name(String regionName) {
		this.Region_name = regionName;
	}

	public String getImg() {
		return Img;
	}

	public void setImg(String img) {
		this.Img = img;
	}

	public int getShop_id() {
		return Shop_id;
	}

	public void setShop_id(int shopId) {
		this.Shop_id = shopId;
	}

	public int getEvent_id() {
		return Event_id;
	}

	public void setEvent_id(int eventId) {
		this.Event_id = eventId;
	}

	public int getIsStart() {
		return IsStart;
	}

	public void setIsStart(int isStart) {
		this.IsStart = isStart;
	}

}
