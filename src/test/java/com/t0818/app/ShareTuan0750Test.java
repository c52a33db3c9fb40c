/*
 * Covers the More tab's share rows. On the settings screen each of three account rows toggles
 * between bound and unbound, and the state survives a fresh opening. The app-share row hands a
 * title and a download link to the sharing library.
 */
package com.t0818.app;

import static com.t0818.app.AccountTest.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.os.Looper;

import cn.sharesdk.framework.Platform;

/** Jobs 58 and 59, the flavour whose domain holds "www.0750tuan": the More tab's share rows. */
public class ShareTuan0750Test extends AppTest {

	/**
	 * Each call builds a new main activity, so a second call shows the state that was kept, not
	 * state held by the first screen.
	 */
	static ShareActivity shareSettings() {
		MainActivity main = MoreTest.moreTab();
		click(main, R.id.tabmore_sharesetting);
		return next(main, ShareActivity.class);
	}

	@Test
	public void accountsBoundAndUnboundKeepTheirStateWhenReopened() {
		ShareActivity share = shareSettings();
		assertEquals("分享设置\n新浪微博\n未绑定成功\n腾讯微博\n未绑定成功\n人人网\n未绑定成功\n", texts(share));
		click(share, R.id.share_Layout1);
		click(share, R.id.share_Layout2);
		click(share, R.id.share_Layout3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("分享设置\n新浪微博\n绑定成功\n腾讯微博\n绑定成功\n人人网\n绑定成功\n", texts(share));
		click(share, R.id.share_Layout2);
		assertEquals("未绑定成功", text(share, R.id.share_Layout2Text));
		assertEquals("分享设置\n新浪微博\n绑定成功\n腾讯微博\n未绑定成功\n人人网\n绑定成功\n", texts(shareSettings()));
	}

	@Test
	public void appIsSharedToWechatMomentsWithItsDownloadLink() {
		click(MoreTest.moreTab(), R.id.tabmore_share);
		shadowOf(Looper.getMainLooper()).idle();
		// Platform.shared holds what the last share carried, read back here by key.
		assertEquals("0750团购网-安卓版客户端正式上线了", Platform.shared.get("title"));
		assertEquals("http://tuan-share.example/mobile/download.php", Platform.shared.get("url"));
	}
}
