/*
 * Holds sn, money and name all as Strings, so money is shown as given, with no numeric parsing or
 * rounding.
 */
package com.syririo.apptuan.model;

public class Avalid_ecvModel {
	private String sn;
	private String money;
	private String name;

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getMoney() {
		return money;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
