/*
 * Holds supplier name, address, telephone and url strings; only supplier_name has a getter, so the
 * other three can be set but not read back through this class.
 */
package com.syririo.apptuan.model;

public class ShareModel {
	private String supplier_name;
	private String supplier_address;
	private String supplier_tel;
	private String url;

	public String getSupplier_name() {
		return supplier_name;
	}

	public void setSupplier_name(String supplier_name) {
		this.supplier_name = supplier_name;
	}

	public void setSupplier_address(String supplier_address) {
		this.supplier_address = supplier_address;
	}

	public void setSupplier_tel(String supplier_tel) {
		this.supplier_tel = supplier_tel;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
