/*
 * Holds an int id plus a name and a tel as Strings. Because tel is text, any leading zero or plus
 * sign survives.
 */
package com.syririo.apptuan.model;

public class Depart_listModel {
	private int id;
	private String name;
	private String tel;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

}
