/*
 * Checks a deal's detail screen and the screens it leads to. Each screen is either reached by
 * clicking through from home or built directly with a "Tuan_id" extra, and the test waits for the
 * server's answer to appear before asserting. The image helper reads back which drawable resource
 * an ImageView was set from, so icon choices such as rating stars, the refund flag and the
 * favourite heart are asserted by resource id. Screen text is compared as newline-joined strings,
 * so each expected string fixes both content and on-screen order. The favourite test also reads
 * the server's store to see each change land.
 */
package com.t0818.app;

import static com.t0818.app.DealsTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.syririo.apptuan.app.TuanApplication;
import com.syririo.apptuan.shop.ShopDetailAct;

/** Jobs 9-13 and 16: a deal's page, its photos, description, reviews, favourite and phone numbers. */
public class DealPageTest extends AppTest {

	/**
	 * Builds the detail screen with the id as a string extra, the same form other screens send,
	 * and returns only once the given text is shown.
	 */
	static TuanDetailActivity deal(final String id, final String name) {
		final TuanDetailActivity deal = Robolectric.buildActivity(TuanDetailActivity.class, new Intent().putExtra("Tuan_id", id)).setup().get();
		waitFor("deal " + id, () -> shows(deal, name));
		return deal;
	}

	/**
	 * Returns the resource id the ImageView's drawable was created from. Tests compare it with
	 * R.drawable ids to learn which icon variant the code picked.
	 */
	static int image(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void dealPageShowsPriceTimeShopsReviewsAndOtherDeals() {
		MainActivity main = HomeTest.startHome();
		pick(main.getWindow().getDecorView(), R.id.tabtuanadapter_goodslistView1, 1);
		final TuanDetailActivity d = next(main, TuanDetailActivity.class);
		waitFor("deal 1", () -> shows(d, "老火锅双人套餐"));
		// Opening a deal also records it as the application singleton's current deal id.
		assertEquals("1", TuanApplication.getSingleton().getCurrentTuanId());
		String t = texts(d);
		assertTrue(t, t.contains("老火锅双人套餐\n江门老火锅\n随时退\n过期退\n已售120\n剩余时间:\n"));
		// "(?s)" lets ".*" span lines. The day count only needs four or more digits, because the
		// remaining time depends on the clock at run time.
		assertTrue(t, t.matches("(?s).*剩余时间:\n\\d{4,}天\\d+时\\d+分\n3人评价\n.*"));
		assertTrue(t, t.contains("适用商家\n江门老火锅(万达店)\n蓬江区万达广场3楼\n"));
		assertTrue(t, t.contains("评价\n匿名用户\n2014-06-05\n周末人多要排队\n阿珍\n"));
		assertTrue(t, t.contains("其他团购\n单人火锅午市套餐\n¥39.0\n"));
		// endsWith pins the price pair and the buy button as the last texts on the screen.
		assertTrue(t, t.endsWith("88.0\n158.0元\n立即购买\n"));
		assertEquals(R.drawable.tuandetail_start4, image(d, R.id.tuandetail_rateImg));
		assertEquals(R.drawable.tuandetail_g, image(d, R.id.tuandetail_refund_outtimeImg));
		// The photo view starts on the preloading placeholder and changes once the image load
		// completes.
		waitFor("first photo", () -> image(d, R.id.tuandetail_phone) != R.drawable.preloading_small);

		pick(d.getWindow().getDecorView(), R.id.tuandetail_other_goods1, 0);
		final TuanDetailActivity other = next(d, TuanDetailActivity.class);
		waitFor("deal 2", () -> shows(other, "单人火锅午市套餐\n江门老火锅\n随时退\n过期退\n已售56"));
		assertEquals(R.drawable.tuandetail_x, image(other, R.id.tuandetail_refund_outtimeImg));

		// Picking shop row 1 starts the shop screen with int id 1 and also finishes the deal
		// screen.
		pick(d.getWindow().getDecorView(), R.id.tuandetail_shop_list, 1);
		Intent shop = shadowOf(d).getNextStartedActivity();
		assertEquals(ShopDetailAct.class.getName(), shop.getComponent().getClassName());
		assertEquals(1, shop.getIntExtra("id", 0));
		assertTrue(d.isFinishing());
	}

	@Test
	public void missingDealOrNoReviewsShowTheCodesMessages() {
		// No deal with id 99 exists in the store, so only the load-failure toast can appear.
		final TuanDetailActivity gone = Robolectric.buildActivity(TuanDetailActivity.class, new Intent().putExtra("Tuan_id", "99")).setup().get();
		waitFor("failure", () -> "加载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));

		TuanDetailActivity d = deal("3", "港式茶餐厅10元代金券");
		assertTrue(shows(d, "0人评价"));
		// With zero reviews and no other deals, both sections are hidden. Tapping the review count
		// then only toasts, and no activity is started.
		assertEquals(View.GONE, d.findViewById(R.id.tuandetail_ratelistLayout).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.tuandetail_othergoodsLayout).getVisibility());
		d.findViewById(R.id.tuandetail_ratecountLayout).performClick();
		assertEquals("暂无评论", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(d).getNextStartedActivity());

		// Shop reviews for deal 2 come back empty, which produces the no-more-data toast.
		final TuanRateActivity none = Robolectric.buildActivity(TuanRateActivity.class,
				new Intent().putExtra("Tuan_id", "2").putExtra("rate_type", "shop")).setup().get();
		waitFor("no reviews", () -> "亲，没有更多数据了噢！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void photoGalleryPagesThroughTheDealsAlbum() {
		TuanDetailActivity d = deal("1", "老火锅双人套餐");
		d.findViewById(R.id.tuandetail_FrameLayout).performClick();
		TuanPhotoActivity photos = next(d, TuanPhotoActivity.class);
		assertTrue(texts(photos), shows(photos, "套餐\n1/2\n双人锅底加配菜"));
		((android.support.v4.view.ViewPager) photos.findViewById(R.id.tuanphotoGalleryViewPager)).setCurrentItem(1);
		// Idling the main looper lets the pager's page-change handling update the caption and the
		// "2/2" counter.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(texts(photos), shows(photos, "环境\n2/2\n大堂"));
	}

	@Test
	public void pictureAndTextOpensAfterConfirming() {
		TuanDetailActivity d = deal("2", "单人火锅午市套餐");
		d.findViewById(R.id.tuandetail_gototuwen).performClick();
		android.app.Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(texts(dlg.getWindow().getDecorView()).contains("查看图文将产生较大流量，继续查看图文吗？"));
		// Only confirming the traffic warning opens the description screen.
		dlg.findViewById(R.id.versiondialog_ok).performClick();
		final TuanTuWenActivity tuwen = next(d, TuanTuWenActivity.class);
		final WebView web = (WebView) tuwen.findViewById(R.id.tuantuwen_webView);
		// The description is passed to the WebView as data with a base URL, so the shadow's last
		// such call holds the HTML.
		waitFor("description", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.startsWith("<h3>单人火锅午市套餐</h3>") && html.contains("<h4>购买须知</h4>"));
	}

	@Test
	public void reviewsOfADealAndOfAShop() {
		TuanDetailActivity d = deal("1", "老火锅双人套餐");
		d.findViewById(R.id.tuandetail_ratecountLayout).performClick();
		final TuanRateActivity rates = next(d, TuanRateActivity.class);
		waitFor("deal reviews", () -> shows(rates, "味道正宗，分量足"));
		// The average shown is 4.0 because one 5-star, one 4-star and one 3-star review give
		// (5+4+3)/3 = 4.0.
		assertTrue(texts(rates), shows(rates, "4.0\n3人评价\n5星\n1\n4星\n1\n3星\n1\n2星\n0\n1星\n0\n匿名用户"));

		final TuanRateActivity shop = Robolectric.buildActivity(TuanRateActivity.class,
				new Intent().putExtra("Tuan_id", "1").putExtra("rate_type", "shop")).setup().get();
		waitFor("shop reviews", () -> shows(shop, "午市很划算"));
		assertTrue(texts(shop), shows(shop, "3.6\n5人评价\n5星\n1\n4星\n2\n"));
		// A 3.6 average is shown with the three-and-a-half star image.
		assertEquals(R.drawable.tuandetail_start35, image(shop, R.id.rateadapter_headertextView));
	}

	@Test
	public void favouriteNeedsLoginThenTogglesOnTheServer() throws Exception {
		final TuanDetailActivity d = deal("4", "儿童写真套餐");
		d.findViewById(R.id.tuandetail_collect).performClick();
		// Without a login, the click starts the login screen and carries the login type and deal
		// id so the favourite can be resumed afterwards.
		Intent toLogin = shadowOf(d).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals("Login_type_fav", toLogin.getStringExtra("Login_type"));
		assertEquals("4", toLogin.getStringExtra("Tuan_id"));
		login();

		d.findViewById(R.id.tuandetail_collect).performClick();
		waitFor("added", () -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.tuandetail_collected, image(d, R.id.tuandetail_collect));
		// The newest record in "favs" is taken to be the one this click added.
		JSONObject fav = server.store.list("favs").getJSONObject(server.store.list("favs").length() - 1);
		assertEquals(4, fav.getInt("target_id"));
		assertEquals(0, fav.getInt("fav_type"));

		TuanDetailActivity again = deal("4", "儿童写真套餐");
		// A newly built screen for the same deal shows the filled icon, so the favourite state is
		// read back from the server.
		assertEquals(R.drawable.tuandetail_collected, image(again, R.id.tuandetail_collect));
		again.findViewById(R.id.tuandetail_collect).performClick();
		waitFor("removed", () -> "取消收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.tuandetail_collectun, image(again, R.id.tuandetail_collect));
		// Cancelling deletes the very record by its id.
		assertNull(server.store.find("favs", fav.getInt("id")));
	}

	@Test
	public void phoneIconsDialTheBranch() {
		TuanDetailActivity d = deal("1", "老火锅双人套餐");
		ListView shops = (ListView) d.findViewById(R.id.tuandetail_shop_list);
		// getChildAt(1) needs the shop list to be laid out already. Its second row's phone icon is
		// the one dialled.
		shops.getChildAt(1).findViewById(R.id.shop_listadaptertel).performClick();
		Intent dial = shadowOf(d).getNextStartedActivity();
		// ACTION_DIAL opens the dialler with the number filled in, rather than placing a call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0750-3000011", dial.getDataString());
	}
}
