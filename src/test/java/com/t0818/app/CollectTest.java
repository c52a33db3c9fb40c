/*
 * Drives the favourites screen against the test server's in-memory store. Favourites are seeded
 * straight into the store's "favs" list, and then the screen is opened. Its two lists are checked
 * for the rows they show, for the detail screen each row opens, and for the store's record count
 * after a row's cancel button is pressed. The second test edits the store behind an open screen
 * and relies on a pause and resume to make the screen show the change.
 */
package com.t0818.app;

import static com.t0818.app.VoucherTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.widget.ListView;

import com.syririo.apptuan.shop.ShopDetailAct;

/** Job 50: my favourite deals and shops, opening and removing them. */
public class CollectTest extends AppTest {

	/**
	 * Counts store records that match user 1, the given type and the given target. Duplicates each
	 * count, so a count of 2 before a removal must drop to 1, not to 0.
	 */
	private int favs(int type, int target) {
		int n = 0;
		JSONArray a = server.store.list("favs");
		for (int i = 0; i < a.length(); i++) {
			JSONObject f = a.optJSONObject(i);
			n += f.optInt("user_id") == 1 && f.optInt("fav_type") == type && f.optInt("target_id") == target ? 1 : 0;
		}
		return n;
	}

	private void remove(ListView lv, String name, int type, int target) {
		// The count is read before the click, so the final assertion checks a drop of exactly one
		// from whatever the store held at that moment.
		int favs = favs(type, target);
		// Type 0 selects the deal adapter's cancel button, and any other type selects the shop
		// adapter's.
		int id = type == 0 ? R.id.favtuanadapter_cancel : R.id.favshopadapter_cancel;
		// A fresh row view is built from the adapter at the row's position, so the click reaches
		// the adapter's listener even if that row is not laid out on screen.
		lv.getAdapter().getView(row(lv, name), null, lv).findViewById(id).performClick();
		// The store is only read after the row has left the list, so the assertion runs after the
		// removal round trip has finished.
		waitFor("removed " + name, () -> row(lv, name) < 0);
		assertEquals(favs - 1, favs(type, target));
	}

	@Test
	public void favouriteDealsAndShopsOpenAndAreRemoved() throws Exception {
		// Seeds one deal favourite (type 0, target 5) and one shop favourite (type 1, target 3).
		// Ids come from the store's own counter, so they cannot collide with existing records.
		for (int[] f : new int[][] { { 0, 5 }, { 1, 3 } })
			server.store.list("favs").put(new JSONObject().put("id", server.store.nextId("favs")).put("user_id", 1).put("fav_type", f[0]).put("target_id", f[1]));
		final CollectActivity collect = VoucherTest.fromTabMy(R.id.tabmy_collectLayout, CollectActivity.class);
		final ListView deals = (ListView) collect.findViewById(R.id.collect_listView1);
		waitFor("deals", () -> row(deals, "蓝牙音箱包邮") > 0);
		// Both prices must resolve to the same row index, which ties the sale price and the
		// original price to the one seeded deal.
		assertTrue(row(deals, "¥129.0") == row(deals, "199.0元"));
		deals.performItemClick(null, row(deals, "蓝牙音箱包邮"), 0);
		Intent open = shadowOf(collect).getNextStartedActivity();
		assertEquals(TuanDetailActivity.class.getName(), open.getComponent().getClassName());
		// The deal id travels as the string "5", while the shop screen below receives its id as
		// the int 3.
		assertEquals("5", open.getStringExtra("Tuan_id"));
		remove(deals, "蓝牙音箱包邮", 0, 5);

		collect.findViewById(R.id.collect_Layout2).performClick();
		final ListView shops = (ListView) collect.findViewById(R.id.collect_ListView2);
		// Tapping the second tab must show the shop list and hide the deal list before any shop
		// rows are awaited.
		assertTrue(shops.isShown() && !deals.isShown());
		waitFor("shops", () -> row(shops, "五邑欢乐城") > 0);
		shops.performItemClick(null, row(shops, "五邑欢乐城"), 0);
		open = shadowOf(collect).getNextStartedActivity();
		assertEquals(ShopDetailAct.class.getName(), open.getComponent().getClassName());
		assertEquals(3, open.getIntExtra("id", 0));
		remove(shops, "五邑欢乐城", 1, 3);
	}

	@Test
	public void aFavouriteRemovedElsewhereIsGoneOnReturn() throws Exception {
		JSONArray favs = server.store.list("favs");
		favs.put(new JSONObject().put("id", server.store.nextId("favs")).put("user_id", 1).put("fav_type", 0).put("target_id", 5));
		login();
		// The screen is built directly here rather than through the tab, so the login has to
		// happen before it.
		ActivityController<CollectActivity> c = Robolectric.buildActivity(CollectActivity.class).setup();
		final ListView deals = (ListView) c.get().findViewById(R.id.collect_listView1);
		waitFor("deals", () -> row(deals, "蓝牙音箱包邮") > 0);
		favs.remove(favs.length() - 1); // the last one, removed on the deal's page
		// Pausing and resuming the same controller makes the screen show the store as it now
		// stands, so the deleted favourite's row must be gone (row returns -1).
		c.pause().resume();
		toast("亲，没有更多数据了噢！");
		assertEquals(-1, row(deals, "蓝牙音箱包邮"));
	}
}
