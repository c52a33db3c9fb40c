/*
 * Groups two immutable value types for a shop's detail: AttriInfo pairs a string key with an int
 * value, and PhotoInfo holds an image url, title and desc set once in its constructor.
 */
package com.syririo.apptuan.model;

public class ShopDetailMain {

	public static class AttriInfo {
		private String key;
		private int value;

		public AttriInfo(String key, int value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public int getValue() {
			return value;
		}
	}

	public static class PhotoInfo {
		private String img_url;
		private String title;
		private String desc;

		public PhotoInfo(String img_url, String title, String desc) {
			this.img_url = img_url;
			this.title = title;
			this.desc = desc;
		}

		public String getImg_url() {
			return img_url;
		}
	}

}
