/*
 * DisplayImage records which URL each view last asked for and answers straight from memory when it
 * can. Otherwise it starts a new thread per request, which calls getBitmap and posts the result to
 * the main thread. getBitmap handles the disk layer: it downloads into a file only when none
 * exists, then decodes that file.
 */
package com.syririo.apptuan.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.syririo.apptuan.utill.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads URL images into ImageViews: memory cache, then a file in FileManager.getSaveFilePath(),
 * then the network (on a background thread). A view keeps what it shows until its image
 * arrives, and only gets the image of the URL it was last asked to show.
 */
public class ImageLoader {
	/**
	 * LruCache counts entries by default, so this keeps at most 40 bitmaps whatever their byte
	 * size.
	 */
	private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(40);
	/**
	 * Weak keys let views be garbage-collected. The synchronized wrapper matters because the
	 * caller's thread writes the map and the main thread reads it after a download.
	 */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView,
			final boolean isLoadOnlyFromCache) {
		// Returns before touching the map, so a load already running for this view can still set
		// its image.
		if (url == null || url.length() == 0) {
			return;
		}
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = getBitmap(url, isLoadOnlyFromCache);
				if (bmp == null) {
					return;
				}
				memoryCache.put(url, bmp);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Skips the bitmap if the view has since been asked for another URL, as
						// happens with recycled list rows.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		}).start();
	}

	private Bitmap getBitmap(String url, boolean onlyFromCache) {
		File dir = new File(FileManager.getSaveFilePath());
		// The file name is the decimal hash code of the URL; for example "ab" hashes to 97*31+98 =
		// 3105.
		File file = new File(dir, String.valueOf(url.hashCode()));
		if (!file.exists() && !onlyFromCache) {
			try {
				dir.mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(url)
						.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(file);
				byte[] buf = new byte[4096];
				int n;
				while ((n = is.read(buf)) != -1) {
					os.write(buf, 0, n);
				}
				os.close();
				is.close();
			} catch (IOException e) {
				// Deletes a partly written file so a later call downloads again rather than
				// decoding a truncated copy.
				file.delete();
				return null;
			}
		}
		return BitmapFactory.decodeFile(file.getPath());
	}
}
