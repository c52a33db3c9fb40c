/*
 * Each start command gets its own worker thread, which streams the file to disk and updates a
 * notification whose id is the startId, so concurrent downloads show separate notifications. The
 * same startId goes to stopSelf at the end, which stops the service only if no newer start request
 * has arrived.
 */
package com.syririo.apptuan.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.syririo.apptuan.utill.FileManager;
import com.t0818.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update file at extra "url" into FileManager.getSaveFilePath(), showing the
 * progress in a notification titled with extra "name", then opens the installer.
 */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent.getStringExtra("url");
		String name = intent.getStringExtra("name");
		final String title = name != null ? name : getString(R.string.app_name);
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(url, title, startId);
			}
		}).start();
		// If the process is killed, the system does not restart the service, so an interrupted
		// download is not resumed.
		return START_NOT_STICKY;
	}

	private void download(String url, String title, int id) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon).setContentTitle(title)
				.setContentText("正在下载 0%").setOngoing(true);
		nm.notify(id, builder.build());
		// A url whose path ends in /files/t.apk saves t.apk; with no path segment the name falls
		// back to update.apk.
		String fileName = Uri.parse(url).getLastPathSegment();
		File file = new File(FileManager.getSaveFilePath(),
				fileName != null ? fileName : "update.apk");
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			// When the server sends no length this is -1, so p stays 0, equals percent, and the
			// notification keeps its starting text until the end.
			long total = conn.getContentLength();
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			int n, percent = 0;
			while ((n = is.read(buf)) != -1) {
				os.write(buf, 0, n);
				done += n;
				// Long arithmetic keeps done * 100 from overflowing; e.g. 3,000,000 of 12,000,000
				// bytes gives 25, and only a change in whole percent triggers a notify.
				int p = total > 0 ? (int) (done * 100 / total) : 0;
				if (p != percent) {
					percent = p;
					nm.notify(id, builder.setProgress(100, p, total <= 0)
							.setContentText("正在下载 " + p + "%").build());
				}
			}
			os.close();
			is.close();
			nm.notify(id, builder.setOngoing(false).setProgress(0, 0, false)
					.setContentText("下载完成").build());
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		} catch (IOException e) {
			// The partial file is removed so no truncated package stays in the cache folder.
			file.delete();
			nm.notify(id, builder.setOngoing(false).setProgress(0, 0, false)
					.setContentText("下载失败").build());
		}
		stopSelf(id);
	}
}
