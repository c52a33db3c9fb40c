// Stand-in for ShareSDK's one-key share sheet: shows the title, text and link to be shared in a dialog.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

public class OnekeyShare {
	private String title, text, url;

	public void disableSSOWhenAuthorize() {
	}

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	/**
	 * Shows a plain alert, unlike ShareSDK's sheet listing the platforms to share to.
	 */
	public void show(Context context) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(text + "\n" + url).setPositiveButton("确定", null).show();
	}
}
