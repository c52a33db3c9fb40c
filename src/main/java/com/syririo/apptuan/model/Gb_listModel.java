/*
 * Holds an sn and a status as Strings plus an int id, each set through its setter with no checks.
 */
package com.syririo.apptuan.model;

public class Gb_listModel {
	private String sn;
	private String status;
	private int id;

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

	public void setId(int id) {
		this.id = id;
	}

}
