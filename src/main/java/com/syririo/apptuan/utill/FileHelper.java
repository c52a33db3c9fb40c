/*
 * Recursive size and delete helpers that wrap a path in a File and descend through listFiles.
 */
package com.syririo.apptuan.utill;

import java.io.File;

public class FileHelper {
	/** Total bytes of the files under path (0 if it does not exist). */
	public static long getFileSize(String path) {
		return getSize(new File(path));
	}

	private static long getSize(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles gives null for a missing path or unreadable folder, which counts as 0 bytes.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getSize(f);
			}
		}
		return size;
	}

	/** Deletes path and everything under it; true if it is gone afterwards. */
	public static boolean deleteDirectory(String path) {
		return delete(new File(path));
	}

	private static boolean delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				// Children go first because a non-empty directory cannot be deleted; their results
				// are ignored.
				delete(f);
			}
		}
		return file.delete() || !file.exists();
	}
}
