/*
 * Checks sharing on the tuan-b flavour. Tapping a shop's share button opens a dialog whose title
 * names the shop and whose message adds the site address. A shop without a name gets a toast
 * instead, and no dialog opens.
 */
package com.t0818.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.syririo.apptuan.shop.ShopDetailAct;

/** Job 22, the flavour whose domain holds "www.tuan-b": share a shop from its detail screen. */
public class ShopShareTuanBTest extends AppTest {

	static ShopDetailAct shop(int id) {
		final ShopDetailAct shop = Robolectric.buildActivity(ShopDetailAct.class, new Intent().putExtra("id", id)).setup().get();
		// The page counts as loaded once its loading overlay is hidden; before that the name and
		// button are not filled in.
		waitFor("shop " + id, () -> !shop.findViewById(R.id.shop_detail_linear_loading).isShown());
		return shop;
	}

	@Test
	public void shopIsSharedWithItsName() {
		ShopDetailAct shop = shop(1);
		assertTrue(shows(shop, "江门老火锅"));
		View share = shop.findViewById(R.id.shop_detail_btn_share);
		assertTrue(share.isShown());
		share.performClick();
		AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("我向大家推荐的商家：江门老火锅", shadowOf(sheet).getTitle().toString());
		assertEquals("我向大家推荐的商家：江门老火锅\nhttp://www.tuan-b.example", shadowOf(sheet).getMessage().toString());
	}

	@Test
	public void shopWithoutANameIsNotShared() {
		// Shop 99 has no name, so the share click must leave the latest alert dialog null and show
		// only the toast.
		shop(99).findViewById(R.id.shop_detail_btn_share).performClick();
		assertEquals("分享失败，名称不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
