/*
 * Robolectric tests of the more tab of MainActivity: sending feedback, the update check and
 * download, leaving while a check is still pending, clearing the cache and the about page. Most
 * tests start from moreTab, which opens the tab and drains the main looper so the tab's views
 * exist before any clicks. Answers come from the test server, whose store is read after each
 * action to see what the app sent. The update tests use updateDialog to wait for the asynchronous
 * version dialog, and the download test then replays the captured service intent into a real
 * DownloadService.
 */
package com.t0818.app;

import static com.t0818.app.AccountTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.syririo.apptuan.service.DownloadService;
import com.syririo.apptuan.utill.FileManager;

/** Jobs 53, 54, 56, 57: the "more" tab's feedback, update check and download, cache clearing, about us. */
public class MoreTest extends AppTest {

	/**
	 * Taps the fourth tab and then idles the main looper, so the fragment transaction and any work
	 * it posts finish before the caller looks up tab views.
	 */
	static MainActivity moreTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_tabLayout4);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void sendFeedback() throws Exception {
		MainActivity main = moreTab();
		click(main, R.id.tabmore_feedback);
		FeadbackActivity f = next(main, FeadbackActivity.class);
		// The button is pressed three times: with no message, with a message but no contact, and
		// with both filled in. Each press should give a different toast, and only the last should
		// finish the activity.
		click(f, R.id.feadback_button1);
		toast("请内容");
		type(f, R.id.feadback_et1, "希望多些火锅团购");
		click(f, R.id.feadback_button1);
		toast("请您的联系方式");
		type(f, R.id.feadback_et2, "13800000009");
		click(f, R.id.feadback_button1);
		toast("感谢您的反馈");
		assertTrue(f.isFinishing());
		// New feedback is appended to the store, so the last entry is the one just sent. Joining
		// message and contact with a space lets one assertion check both fields.
		JSONArray all = server.store.list("feedbacks");
		JSONObject last = all.getJSONObject(all.length() - 1);
		assertEquals("希望多些火锅团购 13800000009", last.getString("message") + " " + last.getString("contact"));
	}

	static AlertDialog updateDialog() {
		// The wait needs the dialog to be showing as well as present, because getLatestAlertDialog
		// can still return an earlier, dismissed dialog.
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void updateOfferedAtStartAndFromMoreTabIsDownloaded() throws Exception {
		// With the seed version, the manual check only reports that the app is current (see
		// noNewerVersionSaysSo). Raising it to 3.1 makes both the startup check and the tab's
		// check offer an update.
		server.store.data.getJSONObject("update").put("version", 3.1);
		MainActivity main = moreTab();
		AlertDialog home = updateDialog(); // the home tab asks 5 s after it starts
		assertEquals("更新  V3.1", ((TextView) home.findViewById(R.id.versiondialog_title)).getText().toString());
		home.findViewById(R.id.versiondialog_cancel).performClick();
		assertFalse(home.isShowing());
		// Cancelling must not queue the download, so no service start is recorded.
		assertEquals(null, shadowOf(main).getNextStartedService());

		click(main, R.id.tabmore_checkVersion);
		AlertDialog d = updateDialog();
		assertEquals("1. 修复已知问题\n2. 优化首页加载", ((TextView) d.findViewById(R.id.versiondialog_content)).getText().toString());
		d.findViewById(R.id.versiondialog_ok).performClick();
		Intent start = shadowOf(main).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		// The captured intent is run through a real service instance. It is given start id 7, and
		// the wait below looks for notification 7.
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 7);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// All three conditions are needed because the installer is launched only after the
		// completion notice, so checking the notice alone could read the activity queue too early.
		waitFor("download", () -> shadowOf(nm).getNotification(7) != null
				&& "下载完成".equals(shadowOf(nm).getNotification(7).extras.getCharSequence(Notification.EXTRA_TEXT))
				&& shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null); // the installer opens after the notice
		File apk = new File(FileManager.getSaveFilePath(), "app.apk");
		// The saved file must have the full 22-byte length the test server sends for the package.
		assertEquals(22, apk.length());
		// This consumes the start that peekNextStartedActivity only inspected during the wait.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void noNewerVersionSaysSo() {
		click(moreTab(), R.id.tabmore_checkVersion);
		toast("亲，已经是最新的版本了噢！");
	}

	@Test
	public void leavingDuringTheUpdateCheckIsNoCrash() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		click(c.get(), R.id.main_tabLayout4);
		shadowOf(Looper.getMainLooper()).idle();
		// The fragment is kept before the activity is destroyed, so that its handler can still be
		// reached afterwards.
		TabMore more = (TabMore) c.get().getSupportFragmentManager().findFragmentById(R.id.tab_content);
		synchronized (server.store) { // the server answers once the user has left
			click(c.get(), R.id.tabmore_checkVersion);
			c.pause().stop().destroy();
		}
		// A message is delivered to the fragment's handler after the activity is gone. The test
		// passes as long as handling it throws nothing.
		deliver(more.handler, 19);
	}

	@Test
	public void clearCacheShowsSizeThenEmptiesIt() throws Exception {
		// The file is written before the tab opens, so the size is read when the tab appears. A
		// size of 2 × 1024 × 1024 + 100 bytes is expected to show as "2M", and as "0K" once the
		// cache is cleared.
		File dir = new File(FileManager.getSaveFilePath());
		dir.mkdirs();
		File f = new File(dir, "cached.jpg");
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[2 * 1024 * 1024 + 100]);
		out.close();
		MainActivity main = moreTab();
		assertEquals("2M", text(main, R.id.tabmore_clearCashSize));
		click(main, R.id.tabmore_clearCash);
		toast("删除缓存成功");
		assertEquals("0K", text(main, R.id.tabmore_clearCashSize));
		assertFalse(f.exists());
	}

	@Test
	public void aboutUsShowsTheSiteAndDialsItsHotline() {
		MainActivity main = moreTab();
		click(main, R.id.tabmore_aboutMe);
		AboutMeActivity a = next(main, AboutMeActivity.class);
		assertTrue(shows(a, "客服电话:\n0000-0000007\n客服QQ:\n10000006\n当前版本:\nv2.0"));
		click(a, R.id.aboutme_phone);
		// Tapping the phone line should start a dial intent for the same number shown on the page.
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0000-0000007", dial.getDataString());
	}
}
