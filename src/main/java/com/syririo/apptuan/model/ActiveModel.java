/*
 * Holds an int id, a double money and a String name; until set they read as 0, 0.0 and null.
 */
package com.syririo.apptuan.model;

public class ActiveModel {
	private int id;
	private double money;
	private String name;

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

}
