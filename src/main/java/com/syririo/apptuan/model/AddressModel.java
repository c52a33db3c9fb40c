/*
 * Holds one address record: text fields for address, consignee, phone and zip, an int id, an int
 * is_default and four region levels. Each level has a plain field and a _name field, both Strings
 * and set independently, so nothing keeps a level's two values in step. Values pass through
 * getters and setters unchanged, without checks.
 */
package com.syririo.apptuan.model;

public class AddressModel {
	private String address;
	private String consignee;
	private int id;
	/**
	 * The phone is a String, so leading zeros and separators are kept exactly as given.
	 */
	private String mobile_phone;
	private String region_lv2_name;
	private String region_lv3_name;
	private String zip;
	/**
	 * Held as an int, not a boolean, and reads as 0 until setIs_default is called.
	 */
	private int is_default;
	private String region_lv1;
	private String region_lv1_name;
	private String region_lv2;
	private String region_lv3;
	private String region_lv4;
	private String region_lv4_name;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMobile_phone() {
		return mobile_phone;
	}

	public void setMobile_phone(String mobile_phone) {
		this.mobile_phone = mobile_phone;
	}

	public String getRegion_lv2_name() {
		return region_lv2_name;
	}

	public void setRegion_lv2_name(String region_lv2_name) {
		this.region_lv2_name = region_lv2_name;
	}

	public String getRegion_lv3_name() {
		return region_lv3_name;
	}

	public void setRegion_lv3_name(String region_lv3_name) {
		this.region_lv3_name = region_lv3_name;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public void setIs_default(int is_default) {
		this.is_default = is_default;
	}

	public void setRegion_lv1(String region_lv1) {
		this.region_lv1 = region_lv1;
	}

	public void setRegion_lv1_name(String region_lv1_name) {
		this.region_lv1_name = region_lv1_name;
	}

	public void setRegion_lv2(String region_lv2) {
		this.region_lv2 = region_lv2;
	}

	public void setRegion_lv3(String region_lv3) {
		this.region_lv3 = region_lv3;
	}

	public void setRegion_lv4(String region_lv4) {
		this.region_lv4 = region_lv4;
	}

	public void setRegion_lv4_name(String region_lv4_name) {
		this.region_lv4_name = region_lv4_name;
	}

}
