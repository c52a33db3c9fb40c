/*
 * Checks how pushes route to screens. push() sends the broadcast the push service would send,
 * drains the main looper so the app's receiver runs, and returns the activity it started. Each
 * test builds that activity from the returned intent and waits for the expected deal or shop text.
 * The launcher case feeds the same JSON into MainActivity directly. The last test checks inputs
 * that must start nothing.
 */
package com.t0818.app;

import static cn.jpush.android.api.JPushInterface.ACTION_MESSAGE_RECEIVED;
import static cn.jpush.android.api.JPushInterface.ACTION_NOTIFICATION_OPENED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.syririo.apptuan.shop.ShopDetailAct;

/** Job 55: a push (notification opened or custom message) opens the deal list, a deal, a search or a shop. */
public class PushTest extends AppTest {

	/** Sends the broadcast as the push service does and returns the screen the app starts. */
	static Intent push(String action, String extra) {
		// The category is the app's package and the payload is a JSON string with key and value
		// fields, carried under EXTRA_EXTRA as the push service sends it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).addCategory("com.t0818.app").putExtra(JPushInterface.EXTRA_EXTRA, extra));
		// Receivers run on the main looper, so it is drained before looking for a started
		// activity; getNextStartedActivity returns null when none was started, which the last test
		// relies on.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void pushedShopOpensThatShop() {
		// Key s_info with value 2 routes to the shop page, and the intent is replayed into a real
		// ShopDetailAct to prove it carries shop 2.
		Intent i = push(ACTION_NOTIFICATION_OPENED, "{\"key\":\"s_info\",\"value\":\"2\"}");
		final ShopDetailAct shop = Robolectric.buildActivity(ShopDetailAct.class, i).setup().get();
		waitFor("shop 2", () -> shows(shop, "港式茶餐厅") && shows(shop, "港式茶餐厅10元代金券"));
	}

	@Test
	public void messagesOpenTheDealListADealAndASearch() {
		// For g_list the value is a query string, here cate_id=21, so only that category's deals
		// may show and 老火锅双人套餐 from another category must not.
		Intent list = push(ACTION_MESSAGE_RECEIVED, "{\"key\":\"g_list\",\"value\":\"cate_id=21\"}");
		final TuanLiebiaoActivity cate = Robolectric.buildActivity(TuanLiebiaoActivity.class, list).setup().get();
		waitFor("category 21", () -> shows(cate, "儿童写真套餐") && shows(cate, "KTV欢唱3小时"));
		assertEquals(false, shows(cate, "老火锅双人套餐"));

		Intent search = push(ACTION_NOTIFICATION_OPENED, "{\"key\":\"g_search\",\"value\":\"火锅\"}");
		final TuanLiebiaoActivity found = Robolectric.buildActivity(TuanLiebiaoActivity.class, search).setup().get();
		waitFor("search", () -> shows(found, "单人火锅午市套餐") && shows(found, "老火锅双人套餐"));
		assertEquals(false, shows(found, "KTV欢唱3小时"));

		Intent deal = push(ACTION_MESSAGE_RECEIVED, "{\"key\":\"g_info\",\"value\":\"3\"}");
		final TuanDetailActivity detail = Robolectric.buildActivity(TuanDetailActivity.class, deal).setup().get();
		waitFor("deal 3", () -> shows(detail, "港式茶餐厅10元代金券"));
	}

	@Test
	public void launcherOpenedByANotificationOpensTheDealOnce() {
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(JPushInterface.EXTRA_EXTRA, "{\"key\":\"g_info\",\"value\":\"4\"}");
		org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
		Intent deal = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(TuanDetailActivity.class.getName(), deal.getComponent().getClassName());
		assertEquals("4", deal.getStringExtra("Tuan_id"));
		// Pausing and resuming must start nothing more, so the launcher acts on the extra only
		// once.
		main.pause().resume();
		assertNull(shadowOf(main.get()).getNextStartedActivity());
	}

	@Test
	public void malformedOrUnknownPushesOpenNothing() {
		// Each case fails differently: unparsable JSON, no value, an unknown key, and a received
		// rather than opened notification.
		assertNull(push(ACTION_NOTIFICATION_OPENED, "not json"));
		assertNull(push(ACTION_MESSAGE_RECEIVED, "{\"key\":\"g_info\"}"));
		assertNull(push(ACTION_MESSAGE_RECEIVED, "{\"key\":\"u_info\",\"value\":\"1\"}"));
		assertNull(push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "{\"key\":\"g_info\",\"value\":\"1\"}"));
	}
}
