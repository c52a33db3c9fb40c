/*
 * Holds an ecv entry's id, name, sn and status, a double money and an int available. Unlike in
 * Avalid_ecvModel, money is numeric here and needs formatting before display. status is free text
 * whose values are not checked.
 */
package com.syririo.apptuan.model;

public class EcvModel {
	private int available;
	private int id;
	private double money;
	private String name;
	private String sn;
	private String status;

	public int getAvailable() {
		return available;
	}

	public void setAvailable(int available) {
		this.available = available;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
