/*
 * Passes the screen-width lookup straight through to ScreenUtil.
 */
package com.syririo.apptuan.utill;

import android.content.Context;

import com.syririo.apptuan.manage.ScreenUtil;

public class CommonUtil {
	public static int getScreenWidth(Context context) {
		return ScreenUtil.getScreenWidth(context);
	}
}
