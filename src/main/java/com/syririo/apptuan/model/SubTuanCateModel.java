/*
 * Holds one subcategory's name, path and count; TuanCateModel keeps a list of these in its sub
 * field.
 */
package com.syririo.apptuan.model;

public class SubTuanCateModel {
	private String name;
	private String path;
	private int count;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

}
