/*
 * Plain bean for a user's account fields, each stored unchanged by its setter; nothing here checks
 * formats, ranges or consistency between fields.
 */
package com.syririo.apptuan.model;

public class UserModel {
	/**
	 * id is a String, unlike the int id of OrderModel.
	 */
	private String id;
	private int level;
	private String mobile_phone;
	private int mobile_status;
	/**
	 * money is a double, so amounts carry binary floating-point rounding; score is an int.
	 */
	private double money;
	private int score;
	private String user_name;
	private String email;
	private int email_status;
	private int exp;
	private int status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getMobile_phone() {
		return mobile_phone;
	}

	public void setMobile_phone(String mobile_phone) {
		this.mobile_phone = mobile_phone;
	}

	public int getMobile_status() {
		return mobile_status;
	}

	public void setMobile_status(int mobile_status) {
		this.mobile_status = mobile_status;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	/**
	 * email, email_status, exp and status have only setters, so they can be written but not read
	 * back through this class.
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	public void setEmail_status(int email_status) {
		this.email_status = email_status;
	}

	public void setExp(int exp) {
		this.exp = exp;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
