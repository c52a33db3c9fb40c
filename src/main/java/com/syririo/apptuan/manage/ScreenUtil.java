/*
 * Both getters fill a fresh DisplayMetrics from the default display on each call and give sizes in
 * pixels. Nothing is cached, so a rotation shows on the next call.
 */
package com.syririo.apptuan.manage;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtil {
	public static int getScreenHeight(Context context) {
		return getMetrics(context).heightPixels;
	}

	public static int getScreenWidth(Context context) {
		return getMetrics(context).widthPixels;
	}

	private static DisplayMetrics getMetrics(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics;
	}
}
