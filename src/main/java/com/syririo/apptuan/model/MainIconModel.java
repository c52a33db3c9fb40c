/*
 * Holds icon, name and path as Strings. MianIconAdapter loads icon as an image URL and shows name
 * as text.
 */
package com.syririo.apptuan.model;

public class MainIconModel {
	private String icon;
	private String name;
	private String path;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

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

}
