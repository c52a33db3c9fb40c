/*
 * Holds a payment option's id, name and code strings; code has a setter but no getter.
 */
package com.syririo.apptuan.model;

public class Payment_listModel {
	private String id;
	private String name;
	private String code;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
