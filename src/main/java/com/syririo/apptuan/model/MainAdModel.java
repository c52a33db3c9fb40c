/*
 * Holds an int ad_type and two URL strings, ad_url and img_url; MianAdAdapter reads only img_url
 * to show the tile.
 */
package com.syririo.apptuan.model;

public class MainAdModel {
	private int ad_type;
	private String ad_url;
	private String img_url;

	public int getAd_type() {
		return ad_type;
	}

	public void setAd_type(int ad_type) {
		this.ad_type = ad_type;
	}

	public String getAd_url() {
		return ad_url;
	}

	public void setAd_url(String ad_url) {
		this.ad_url = ad_url;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

}
