/*
 * Holds a photo's desc, title and url as Strings, each null until its setter runs; no checks or
 * defaults apply.
 */
package com.syririo.apptuan.adapter;

public class TuanDetailPhotoModel {
	private String desc;
	private String title;
	private String url;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
