/*
 * Exercises the shop tab and the screens it leads to. Helpers open the tab and wait for its first
 * list, and reach TabShop's two fragment lists by index. names() turns an adapter into shop names,
 * and popup() taps a filter tab until its popup stays showing. Because every filter reloads
 * asynchronously, filter() waits until the names match exactly. Tests cover sorting and filtering,
 * paging and an empty district, a lost network, teardown before a location fix, and the shop page
 * with its deal, review, photo, map and route screens. Favourites are tested last, first without
 * and then with a login.
 */
package com.t0818.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.syririo.apptuan.app.TuanApplication;
import com.syririo.apptuan.model.ShopListMain;
import com.syririo.apptuan.shop.ShopDetailAct;
import com.syririo.apptuan.shop.ShopNavigationAct;
import com.syririo.apptuan.shop.ShopPhotoAct;
import com.syririo.apptuan.shop.ShopRouteAct;
import com.syririo.apptuan.shop.ShopRouteMapShowAct;

/** Jobs 17-21: the shop tab, a shop's page, its photo album, the route to a branch, favourites. */
public class ShopTest extends AppTest {

	/** The shop tab (MainActivity's second tab) with its first list, the discounted shops, loaded. */
	static MainActivity shopTab() {
		// setup() runs the activity through create, start and resume, so the tab click acts on a
		// laid-out screen.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tabLayout2).performClick();
		// list() is null until the fragment is attached, so it is checked before the adapter; a
		// non-empty adapter means the first request has answered.
		waitFor("discounted shops", () -> list(main, 0) != null && names(list(main, 0)).size() > 0);
		return main;
	}

	/** The shop list of TabShop's fragment i (0 discounted shops, 1 all shops). */
	static ListView list(MainActivity main, int i) {
		ViewGroup content = (ViewGroup) main.findViewById(R.id.Tabshop_fragment_content);
		// The fragments are the container's children in order, so child i exists only once that
		// fragment is added; asking too early yields null rather than an exception.
		return content == null || content.getChildCount() <= i ? null : (ListView) content.getChildAt(i).findViewById(R.id.public_custom_listView);
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Items that are not ShopInfo are skipped, so the result holds shop names only.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof ShopListMain.ShopInfo) {
				names.add(((ShopListMain.ShopInfo) o).getName());
			}
		}
		return names;
	}

	/** Taps a filter tab until its popup stays open (it closes at once while the tab's data is loading). */
	static ListView popup(final View tab, final int listId) {
		// A one-slot array lets the lambda hand back the popup it found, since a lambda can
		// capture only effectively final locals.
		final PopupWindow[] popup = new PopupWindow[1];
		waitFor("popup", () -> {
			// Each poll clicks again, and isShowing rather than mere existence ends the wait,
			// because the latest popup may be one that already closed.
			tab.performClick();
			popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return popup[0] != null && popup[0].isShowing();
		});
		return (ListView) popup[0].getContentView().findViewById(listId);
	}

	static ListView subZones(ListView zones) {
		// The sub-zone list sits beside the zone list in the same popup layout, so it is found
		// through the zone list's parent.
		return (ListView) ((View) zones.getParent()).findViewById(R.id.tuanliebiao_popuprightListView);
	}

	static void filter(MainActivity main, int list, List<String> expected) {
		// List.equals compares order as well, so this checks the sort as well as which shops pass.
		waitFor("shops " + expected, () -> names(list(main, list)).equals(expected));
	}

	static ShopDetailAct shop(int id) {
		final ShopDetailAct shop = Robolectric.buildActivity(ShopDetailAct.class, new Intent(RuntimeEnvironment.getApplication(), ShopDetailAct.class).putExtra("id", id)).setup().get();
		// The scroll view turning visible is taken as the sign that the shop data is shown.
		waitFor("shop page", () -> shop.findViewById(R.id.shop_detail_scrollView).getVisibility() == View.VISIBLE);
		return shop;
	}

	@Test
	public void shopTabListsNearestFirstAndFiltersByCategoryDistrictAndSort() {
		final MainActivity main = shopTab();
		// discounted shops only (the shop without deals is left out), nearest to the stand-in's fix first
		assertEquals(Arrays.asList("江门老火锅", "港式茶餐厅", "五邑欢乐城"), names(list(main, 0)));
		assertTrue(texts(main).contains("<205m"));

		main.findViewById(R.id.tabshop_topshangjiaLayout).performClick();
		// The all-shops list is fragment 1, which exists only after its top tab is clicked.
		waitFor("all shops", () -> list(main, 1) != null);
		filter(main, 1, Arrays.asList("江门老火锅", "港式茶餐厅", "五邑欢乐城", "会城陈皮铺"));

		// Sort row 2 reorders all four shops by price and puts 价格最低 in the sort header.
		popup(main.findViewById(R.id.tabshop_toptabLayout3), R.id.pupop_liwozuijinListView).performItemClick(null, 2, 2);
		filter(main, 1, Arrays.asList("港式茶餐厅", "会城陈皮铺", "江门老火锅", "五邑欢乐城"));
		assertEquals("价格最低", ((TextView) main.findViewById(R.id.item_ulist_addtobank)).getText().toString());

		// Category row 2 keeps two shops, still in the price order chosen above, and the category
		// header takes its name 休闲生活.
		popup(main.findViewById(R.id.tabshop_toptabLayout1), R.id.tuanliebiao_popupleftListView).performItemClick(null, 2, 2);
		filter(main, 1, Arrays.asList("会城陈皮铺", "五邑欢乐城"));
		assertEquals("休闲生活", ((TextView) main.findViewById(R.id.textQQ)).getText().toString());

		ListView zones = popup(main.findViewById(R.id.tabshop_toptabLayout2), R.id.tuanliebiao_popupleftListView);
		// A district takes two clicks, row 3 and then its first sub-zone; only 五邑欢乐城 remains and
		// the header shows 江海区.
		zones.performItemClick(null, 3, 3);
		subZones(zones).performItemClick(null, 0, 0);
		filter(main, 1, Arrays.asList("五邑欢乐城"));
		assertEquals("江海区", ((TextView) main.findViewById(R.id.aboutme_address)).getText().toString());
	}

	@Test
	public void pagingPastTheEndAndAnEmptyDistrictSayNoDataAndDistrictsKeepTheirSubZones() {
		final MainActivity main = shopTab();
		// The request count is taken before the click, so the wait below can tell that page 2 was
		// really asked for.
		int requests = server.requests("supplier/index");
		((View) list(main, 0).findViewById(R.id.customlistview_footer_layout).getParent()).performClick();
		waitFor("page 2", () -> server.requests("supplier/index") > requests);
		// Page 2 brings nothing, so a toast says there is no more data and the three rows from
		// page 1 stay.
		waitFor("no more", () -> "没有更多的数据！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(3, names(list(main, 0)).size());

		// the shop in 新会区 has no deals, so the discounted list of that district is empty
		ListView zones = popup(main.findViewById(R.id.tabshop_toptabLayout2), R.id.tuanliebiao_popupleftListView);
		// District row 4 with sub-zone 0 returns an empty list, which must both toast and clear
		// the old rows; the second wait checks the clearing.
		zones.performItemClick(null, 4, 4);
		subZones(zones).performItemClick(null, 0, 0);
		waitFor("no data", () -> "暂无数据".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		waitFor("no rows left on screen", () -> !texts(list(main, 0)).contains("江门老火锅"));

		// "附近" (row 1) searches again at once; afterwards every district still lists its sub-zones
		final int searches = server.requests("supplier/index");
		popup(main.findViewById(R.id.tabshop_toptabLayout2), R.id.tuanliebiao_popupleftListView).performItemClick(null, 1, 1);
		waitFor("nearby", () -> server.requests("supplier/index") > searches);
		zones = popup(main.findViewById(R.id.tabshop_toptabLayout2), R.id.tuanliebiao_popupleftListView);
		zones.performItemClick(null, 4, 4);
		// After the 附近 search, district 4 still fills its sub-zone list with its one entry.
		assertEquals(1, subZones(zones).getAdapter().getCount());
	}

	@Test
	public void aSearchWithoutNetworkEndsItsSpinnerAndShowsTheBadNetworkView() {
		final MainActivity main = shopTab();
		ListView cates = popup(main.findViewById(R.id.tabshop_toptabLayout1), R.id.tuanliebiao_popupleftListView);
		// The network is removed after the popup opened but before the row click, so only the
		// search itself runs offline.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		cates.performItemClick(null, 2, 2);
		// The bad-network view is a sibling of the list inside the fragment, so it is found
		// through the list's parent.
		waitFor("bad network", () -> ((View) list(main, 0).getParent()).findViewById(R.id.public_badnetworklayout).isShown());
		// A failed search must also dismiss the loading dialog instead of leaving it spinning.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void leavingTheShopTabBeforeItsFirstFixLeavesNoLocationRunning() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Waiting for the home deals and the application's zone data settles the home tab, so that
		// the shop tab's location request is the one left pending.
		waitFor("home tab", () -> shows(main.get(), "老火锅双人套餐") && TuanApplication.getSingleton().getZoneDatas() != null);
		main.get().findViewById(R.id.main_tabLayout2).performClick();
		// Pending fragment transactions run now, so the shop fragment is attached and has asked
		// for a fix before the activity is torn down.
		main.get().getSupportFragmentManager().executePendingTransactions();
		main.pause().stop().destroy();
		// the discounted shops' fix would now ask for a list with no activity
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void shopRowOpensTheShopPageWithBranchesDealsReviewsPhotosAndFeatures() {
		MainActivity main = shopTab();
		// Position 1 opens 江门老火锅, the first shop listed above.
		list(main, 0).performItemClick(null, 1, 0);
		final ShopDetailAct shop = next(main, ShopDetailAct.class);
		waitFor("shop page", () -> shows(shop, "江门老火锅"));
		String t = texts(shop);
		for (String s : new String[] { "3.6分", "5人评价", "1/2", "老火锅双人套餐", "单人火锅午市套餐", "江门老火锅(万达店)", "江门老火锅(北街店)", "配菜偏少",
				"查看所有评论(5)>", "免费WiFi", "刷卡", "收藏商家" }) {
			// Every expected piece is searched in one joined text, and a failure prints that text.
			assertTrue(s + " in\n" + t, t.contains(s));
		}
		// 味道正宗 must be absent even though the page counts five reviews.
		assertFalse(t.contains("味道正宗"));
		((ListView) shop.findViewById(R.id.shop_detail_tuanGou_listView1)).performItemClick(null, 1, 1);
		Intent deal = shadowOf(shop).getNextStartedActivity();
		assertEquals(TuanDetailActivity.class.getName(), deal.getComponent().getClassName());
		// Deal row 1 is deal 2, sent as the string extra Tuan_id.
		assertEquals("2", deal.getStringExtra("Tuan_id"));
		shop.findViewById(R.id.shop_detail_linear_disscuss).performClick();
		Intent rates = shadowOf(shop).getNextStartedActivity();
		assertEquals(TuanRateActivity.class.getName(), rates.getComponent().getClassName());
		// The review screen receives the shop id under Tuan_id and tells shop reviews apart by
		// rate_type.
		assertEquals("1", rates.getStringExtra("Tuan_id"));
		assertEquals("shop", rates.getStringExtra("rate_type"));
	}

	@Test
	public void aShopWithoutDealsReviewsPhotosOrFeaturesHidesThoseSections() {
		ShopDetailAct shop = shop(4);
		assertEquals("会城陈皮铺", ((TextView) shop.findViewById(R.id.shop_detail_tv_shopName)).getText().toString());
		// Each missing section must be GONE rather than INVISIBLE, so it takes no space.
		for (int id : new int[] { R.id.shop_detail_tuanGouLayout, R.id.shop_detail_evaluateLayout, R.id.shop_detail_tv_photo_count, R.id.shop_detail_select_gridView }) {
			assertEquals(View.GONE, shop.findViewById(id).getVisibility());
		}
	}

	@Test
	public void photoOpensTheAlbumWithEveryPhotoDownloaded() {
		ShopDetailAct shop = shop(1);
		shop.findViewById(R.id.shop_detail_iv_photo).performClick();
		ShopPhotoAct album = next(shop, ShopPhotoAct.class);
		final GridView grid = (GridView) album.findViewById(R.id.shop_photo_gridView);
		// The photo count is known at once, but the images arrive later, so only the drawables are
		// waited on.
		assertEquals(2, grid.getAdapter().getCount());
		waitFor("photos", () -> {
			for (int i = 0; i < grid.getChildCount(); i++) {
				if (!(((ImageView) grid.getChildAt(i).findViewById(R.id.shop_photo_item_iv)).getDrawable() instanceof BitmapDrawable)) {
					return false;
				}
			}
			// The child count check stops an empty grid, whose loop passes trivially, from ending
			// the wait early.
			return grid.getChildCount() == 2;
		});
	}

	@Test
	public void branchShowsOnTheMapAndRoutesByBusDriveAndWalk() {
		ShopDetailAct shop = shop(1);
		((ListView) shop.findViewById(R.id.shop_detail_infomaition_listView)).performItemClick(null, 1, 1);
		final ShopNavigationAct navi = next(shop, ShopNavigationAct.class);
		// Waiting for the address line means the location has arrived before the markers are read.
		waitFor("location", () -> shows(navi, "我的位置：广东省江门市蓬江区"));
		assertTrue(shows(navi, "江门老火锅(北街店)"));
		BaiduMap map = ((MapView) navi.findViewById(R.id.map)).getMap();
		// Marker 0 is the branch at 22.59,113.09 and marker 1 sits at 22.58, the same points the
		// route below runs between.
		assertEquals(22.59, map.markers.get(0).position.latitude, 1e-9);
		assertEquals(113.09, map.markers.get(0).position.longitude, 1e-9);
		assertEquals(22.58, map.markers.get(1).position.latitude, 1e-9);

		navi.findViewById(R.id.shop_navigation_route).performClick();
		final ShopRouteAct route = next(navi, ShopRouteAct.class);
		final ListView plans = (ListView) route.findViewById(R.id.tran_lv);
		waitFor("bus plans", () -> plans.getAdapter() != null && plans.getAdapter().getCount() == 1);
		// 1.5 km from 22.58,113.08 to 22.59,113.09
		String km = ((TextView) plans.getAdapter().getView(0, null, plans).findViewById(R.id.single_distance)).getText().toString();
		// Only the first three characters are compared, so the unit after the number does not
		// matter.
		assertEquals("1.5", km.substring(0, 3));
		route.findViewById(R.id.navi_driva).performClick();
		waitFor("drive", () -> route.findViewById(R.id.drive_rl).getVisibility() == View.VISIBLE);
		// Driving and walking must show the same distance string as the bus plan.
		assertEquals(km, ((TextView) route.findViewById(R.id.drive_distance)).getText().toString());
		route.findViewById(R.id.navi_walk).performClick();
		waitFor("walk", () -> route.findViewById(R.id.walk_rl).getVisibility() == View.VISIBLE);
		assertEquals(km, ((TextView) route.findViewById(R.id.walk_distance)).getText().toString());

		route.findViewById(R.id.walk_rl).performClick();
		ShopRouteMapShowAct walk = next(route, ShopRouteMapShowAct.class);
		assertTrue(texts(walk), shows(walk, "步行"));
		// plans still belongs to the route screen, so its bus row can be clicked after the walk
		// map was opened.
		plans.performItemClick(null, 0, 0);
		ShopRouteMapShowAct bus = next(route, ShopRouteMapShowAct.class);
		assertTrue(texts(bus), shows(bus, "乘公交") && shows(bus, "到达终点") && shows(bus, "江门老火锅(北街店)"));
		BaiduMap busMap = ((MapView) bus.findViewById(R.id.map)).getMap();
		// The single bus plan draws two markers and one polyline.
		assertEquals(2, busMap.markers.size());
		assertEquals(1, busMap.polylines.size());
	}

	@Test
	public void aRouteLeftBeforeItsBusPlansCameListsNoneOfThemOnTheNextRoute() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopRouteAct.class).putExtra("localLat", 22.58).putExtra("localLng", 113.08)
				.putExtra("ypoint", 22.59).putExtra("xpoint", 113.09);
		// The first route screen is created and destroyed before its bus plans arrive; the second
		// screen must still list exactly one plan.
		Robolectric.buildActivity(ShopRouteAct.class, intent).create().destroy();
		final ListView plans = (ListView) Robolectric.buildActivity(ShopRouteAct.class, intent).setup().get().findViewById(R.id.tran_lv);
		waitFor("bus plans", () -> plans.getAdapter() != null);
		assertEquals(1, plans.getAdapter().getCount());
	}

	@Test
	public void favouriteNeedsLoginThenAddsAndRemovesTheShop() throws Exception {
		final ShopDetailAct shop = shop(2);
		final TextView collect = (TextView) shop.findViewById(R.id.shop_detail_btn_collect);
		// Add requests are counted so the test can show that none was sent while logged out.
		int adds = server.requests("fav/add");
		collect.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
		assertEquals(adds, server.requests("fav/add"));

		// The same page is reused after login, so its button must now act on the new session.
		login();
		collect.performClick();
		waitFor("added", () -> collect.getText().toString().equals("已收藏"));
		assertEquals("收藏成功!", ShadowToast.getTextOfLatestToast());
		// The newest favs record is the one just added; target_id carries shop 2 and fav_type is
		// 1.
		JSONObject fav = server.store.list("favs").getJSONObject(server.store.list("favs").length() - 1);
		assertEquals(2, fav.getInt("target_id"));
		assertEquals(1, fav.getInt("fav_type"));

		collect.performClick();
		waitFor("removed", () -> collect.getText().toString().equals("收藏商家"));
		assertEquals("取消收藏成功!", ShadowToast.getTextOfLatestToast());
		// Removing deletes that same record, found by its id, from the store.
		assertNull(server.store.find("favs", fav.getInt("id")));
	}
}
