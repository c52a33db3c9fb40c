/*
 * Reports whether external storage is currently mounted with read and write access.
 */
package com.syririo.apptuan.manage;

import android.os.Environment;

public class SDCardState {
	public static boolean isSDCardAvailable(){
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED)) return true;
		return false;
	}
}
