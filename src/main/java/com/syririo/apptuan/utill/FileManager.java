/*
 * The returned path ends with a slash, so callers can append a file name directly.
 */
package com.syririo.apptuan.utill;

import android.os.Environment;

public class FileManager {
	/** Folder of the image cache and downloaded updates; may not exist yet. */
	public static String getSaveFilePath() {
		return Environment.getExternalStorageDirectory().getPath()
				+ "/tuan/cache/";
	}
}
