/*
 * Holds a category's count, name and path, with its subcategories in sub as a list of
 * SubTuanCateModel. setSub keeps the caller's list reference, so later changes to that list show
 * through getSub; sub is null until set.
 */
package com.syririo.apptuan.model;

import java.util.List;

public class TuanCateModel {
	private int count;
	private String name;
	private String path;
	private List<SubTuanCateModel> sub;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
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

	public List<SubTuanCateModel> getSub() {
		return sub;
	}

	public void setSub(List<SubTuanCateModel> sub) {
		this.sub = sub;
	}

}
