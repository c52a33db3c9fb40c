/*
 * Exercises the ways of finding deals: the category screen, the filterable deal list, search with
 * hot words and history, home banners, the newest-deals screen and viewed-deal history. The list
 * screen is reached either through a home control or built directly, sometimes with a "Tuan_path"
 * query. Its filters are driven through the popup windows that its tab buttons open. Several tests
 * change the server's store or count its requests by path, so they can wait for a new request
 * rather than for text that may never appear. Others hand the screen's handler specific message
 * codes to control exactly when a result is processed.
 */
package com.t0818.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** Jobs 3-8: finding deals (categories, the filtered list, search, banners, newest, history). */
public class DealsTest extends AppTest {

	/**
	 * Robolectric records the latest popup window shown in the application, so this returns the
	 * content of whichever filter popup was just opened.
	 */
	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/**
	 * Passing a null view and the position as the id calls the item-click listener directly, with
	 * no need for a laid-out child. It works for any AdapterView.
	 */
	static void pick(View root, int listId, int position) {
		AdapterView<?> l = (AdapterView<?>) root.findViewById(listId);
		l.performItemClick(null, position, position);
	}

	static MainActivity tab(int tab) {
		MainActivity main = HomeTest.startHome();
		main.findViewById(tab).performClick();
		// Idling the main looper lets the tab switch finish before callers look up that tab's
		// views.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void categoryScreenOpensTheListOfASubCategory() {
		MainActivity main = HomeTest.startHome();
		pick(main.getWindow().getDecorView(), R.id.tabtuanadapter_icongridView1, 2);
		final TuanCateActivity cate = next(main, TuanCateActivity.class);
		waitFor("categories", () -> shows(cate, "休闲生活"));
		assertTrue(texts(cate).contains("美食\n全部美食\n火锅\n快餐\n休闲生活\n"));
		LinearLayout body = (LinearLayout) cate.findViewById(R.id.activity_tuancateLayout);
		// The body's first child is the first top-level category, and grid position 2 is its third
		// sub-category.
		pick(body.getChildAt(0), R.id.tuancate_itemgridView, 2);
		// Picking a sub-category finishes the category screen and opens the list, whose first tab
		// shows the parent category's name.
		assertTrue(cate.isFinishing());
		final TuanLiebiaoActivity list = next(cate, TuanLiebiaoActivity.class);
		waitFor("deals of 快餐", () -> shows(list, "港式茶餐厅10元代金券"));
		assertFalse(shows(list, "老火锅双人套餐"));
		assertEquals("美食", ((TextView) list.findViewById(R.id.tuanlieiao_tabText1)).getText().toString());
	}

	@Test
	public void dealListFiltersSortsAndPagesNearTheUser() {
		MainActivity main = HomeTest.startHome();
		// This entry passes no category path, so the list opens grouped by the nearest shops, with
		// each shop's distance shown.
		main.findViewById(R.id.loading_more).performClick();
		final TuanLiebiaoActivity list = next(main, TuanLiebiaoActivity.class);
		waitFor("nearest shops", () -> shows(list, "港式茶餐厅"));
		assertTrue(texts(list).contains("当前位置:广东省江门市蓬江区\n"));
		assertTrue(texts(list).contains("江门老火锅\n205m\n老火锅双人套餐"));
		// Each shop row nests its own deal list, and position 1 in that nested list is deal "2".
		ListView shop = (ListView) OrderTest.row(list.findViewById(R.id.tuanlieiao_ListView1), "江门老火锅").findViewById(R.id.tuanliebiaomynearestadapterListView1);
		shop.performItemClick(null, 1, 1);
		assertEquals("2", shadowOf(list).getNextStartedActivity().getStringExtra("Tuan_id"));
		// The address shown after the location refresh is the one set in this property. Clearing
		// it afterwards keeps later tests on the default address.
		System.setProperty("tuan.addr", "江门市五邑路");
		list.findViewById(R.id.tuanlieiao_locationRefash).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.clearProperty("tuan.addr");
		assertTrue(shows(list, "当前位置:江门市五邑路"));

		list.findViewById(R.id.tuanlieiao_tabLayout3).performClick();
		pick(popup(), R.id.pupop_liwozuijinListView, 2);
		// Sort choice 2 puts the cheaper deal earlier in the joined text, which is checked by
		// comparing the two indexOf positions.
		waitFor("cheapest first", () -> shows(list, "价格最低") && texts(list).indexOf("港式茶餐厅10元代金券") < texts(list).indexOf("单人火锅午市套餐"));

		list.findViewById(R.id.tuanlieiao_tabLayout1).performClick();
		View cates = popup();
		pick(cates, R.id.tuanliebiao_popupleftListView, 1);
		// The left list picks a top category and the right list picks its sub-category. Both picks
		// go to the same popup.
		pick(cates, R.id.tuanliebiao_popuprightListView, 1);
		waitFor("火锅 only", () -> shows(list, "单人火锅午市套餐") && !shows(list, "港式茶餐厅10元代金券"));

		list.findViewById(R.id.tuanlieiao_bottombutton).performClick();
		View flags = popup();
		assertEquals(View.VISIBLE, flags.findViewById(R.id.tuanliebiao_bottompopupLayout).getVisibility());
		// Opens the second flag group, picks grid item 2 and confirms, which adds a flag filter on
		// top of the category filter.
		flags.findViewById(R.id.tuanliebiao_bottompopupLayout2).performClick();
		pick(flags, R.id.tuanliebiao_bottompopupGridView, 2);
		flags.findViewById(R.id.tuanliebiao_bottompopupButton).performClick();
		waitFor("holiday meals for two", () -> !shows(list, "单人火锅午市套餐") && shows(list, "老火锅双人套餐"));

		((View) list.findViewById(R.id.customlistview_footer_layout).getParent()).performClick();
		waitFor("page 2", () -> "没有更多数据!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("没有更多数据了", ((TextView) list.findViewById(R.id.customlistview_footer_text)).getText().toString());
		// The search request count is saved so the area change can be detected by a new request,
		// since that area has no matching deals to wait for.
		final int searches = server.requests("search/index");

		list.findViewById(R.id.tuanlieiao_tabLayout2).performClick();
		View areas = popup();
		pick(areas, R.id.tuanliebiao_popupleftListView, 2);
		pick(areas, R.id.tuanliebiao_popuprightListView, 0);
		waitFor("江海区 has no hotpot", () -> server.requests("search/index") > searches);
		assertEquals("江海区", ((TextView) list.findViewById(R.id.tuanlieiao_tabText2)).getText().toString());
	}

	@Test
	public void allCategoriesAgainListsEachDealOnce() {
		// Starting with a "cate_id=11" path restricts the list to that category before any filter
		// is touched.
		final TuanLiebiaoActivity list = Robolectric.buildActivity(TuanLiebiaoActivity.class, new Intent().putExtra("Tuan_path", "cate_id=11")).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.tuanlieiao_ListView1);
		waitFor("hotpot shop", () -> shows(list, "江门老火锅"));
		list.findViewById(R.id.tuanlieiao_tabLayout3).performClick();
		pick(popup(), R.id.pupop_liwozuijinListView, 3);
		waitFor("best selling", () -> rows.getAdapter().getCount() == 4 && shows(list, "销量最高"));
		// The ListView's adapter count includes the two extra views around the rows, hence the
		// minus 2. Sort choice 3 leaves 2 deals here.
		assertEquals(2, rows.getAdapter().getCount() - 2);
		list.findViewById(R.id.tuanlieiao_tabLayout1).performClick();
		pick(popup(), R.id.tuanliebiao_popupleftListView, 0);
		waitFor("all deals", () -> shows(list, "港式茶餐厅10元代金券"));
		// Choosing the first left entry after sorting must list all six deals once each: 8 entries
		// minus 2.
		assertEquals(6, rows.getAdapter().getCount() - 2);
	}

	@Test
	public void loadMoreAddsThePageWhileTheListIsDrawn() throws Exception {
		JSONArray goods = server.store.list("goods");
		// Cloning goods 0 to 5 in turn (i % 6) under new ids adds ten, making 16 goods. The first
		// page then gives 12 adapter entries, which is 10 rows plus 2.
		for (int i = 0; i < 10; i++)
			goods.put(new JSONObject(goods.getJSONObject(i % 6).toString()).put("id", server.store.nextId("goods")));
		final TuanLiebiaoActivity list = Robolectric.buildActivity(TuanLiebiaoActivity.class).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.tuanlieiao_ListView1);
		waitFor("nearest shops", () -> shows(list, "江门老火锅"));
		list.findViewById(R.id.tuanlieiao_tabLayout3).performClick();
		pick(popup(), R.id.pupop_liwozuijinListView, 3);
		waitFor("best selling", () -> rows.getAdapter().getCount() == 12);
		((View) list.findViewById(R.id.customlistview_footer_layout).getParent()).performClick();
		// a layout pass (the list resized) before the page's message comes
		list.handler.postAtFrontOfQueue(() -> rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom() + 1));
		deliver(list.handler, 100);
		// After message 100 is delivered, all 16 goods must be present, with none of the second
		// page lost to the layout pass.
		assertEquals(16, rows.getAdapter().getCount() - 2);
	}

	@Test
	public void aSecondRefreshThatFindsNothingKeepsTheList() throws Exception {
		final TuanLiebiaoActivity list = Robolectric.buildActivity(TuanLiebiaoActivity.class).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.tuanlieiao_ListView1);
		waitFor("nearest shops", () -> shows(list, "江门老火锅"));
		// The row count before either refresh is the baseline. The second refresh, run against an
		// empty goods list, must leave it unchanged.
		int shops = rows.getAdapter().getCount();
		pull(rows);
		deliver(list.handler, 101);
		server.store.data.put("goods", new JSONArray());
		pull(rows);
		deliver(list.handler, 101);
		assertEquals("没有更多数据!", toast());
		assertEquals(shops, rows.getAdapter().getCount());
	}

	@Test
	public void dealsLoadWhenTheUserComesBackBeforeTheFirstFix() {
		// The first resume is followed at once by pause, stop, restart and resume, so the deals
		// must still load after the return, and the loading layout must end up hidden.
		ActivityController<TuanLiebiaoActivity> c = Robolectric.buildActivity(TuanLiebiaoActivity.class).create().start().resume();
		c.pause().stop().restart().resume().visible(); // left before the first fix came, then back
		waitFor("nearest shops", () -> shows(c.get(), "江门老火锅"));
		assertEquals(View.GONE, c.get().findViewById(R.id.tuanlieiao_loadinglayout).getVisibility());
	}

	@Test
	public void searchUsesHotWordsAndRemembersKeywords() {
		MainActivity main = HomeTest.startHome();
		main.findViewById(R.id.tabtuan_search).performClick();
		final SearchActivity search = next(main, SearchActivity.class);
		waitFor("hot words", () -> shows(search, "代金券"));
		((EditText) search.findViewById(R.id.activity_searchEditText)).setText("火锅");
		search.findViewById(R.id.activity_searchbutton).performClick();
		final TuanLiebiaoActivity list = next(search, TuanLiebiaoActivity.class);
		waitFor("deals with 火锅", () -> shows(list, "单人火锅午市套餐"));
		assertFalse(shows(list, "港式茶餐厅10元代金券"));

		main.findViewById(R.id.tabtuan_search).performClick();
		final SearchActivity again = next(main, SearchActivity.class);
		waitFor("hot words", () -> shows(again, "KTV"));
		pick(again.getWindow().getDecorView(), R.id.activity_searchhotsearch, 3);
		final TuanLiebiaoActivity ktv = next(again, TuanLiebiaoActivity.class);
		waitFor("KTV deals", () -> shows(ktv, "KTV欢唱3小时"));
		GridView history = (GridView) again.findViewById(R.id.activity_searchhistory);
		// The history grid lists the newest keyword first: the hot word picked second comes before
		// the typed keyword.
		assertEquals("KTV", history.getItemAtPosition(0));
		assertEquals("火锅", history.getItemAtPosition(1));
	}

	@Test
	public void searchWithNoHotWordsIsNotLeftLoading() throws Exception {
		server.store.data.put("hot_keywords", new JSONArray());
		Robolectric.buildActivity(SearchActivity.class).setup();
		// With an empty hot keyword list, the loading dialog must still close.
		waitFor("loading closed", () -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void bannersOpenAPageAListOrADeal() throws Exception {
		MainActivity main = HomeTest.startHome();
		View home = main.getWindow().getDecorView();
		pick(home, R.id.tabtuanadapter_adgridView1, 0);
		ExternalActivity page = next(main, ExternalActivity.class);
		WebView web = (WebView) page.findViewById(R.id.webViewAd);
		assertEquals(server.store.list("ads").getJSONObject(0).getString("ad_url"), shadowOf(web).getLastLoadedUrl());
		android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The loading dialog stays up until the WebChromeClient reports progress 100.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertFalse(loading.isShowing());
		// The ad URL is fetched for real over java.net.URL, and the page it serves must mention
		// the deal.
		assertTrue(new java.util.Scanner(new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next().contains("老火锅双人套餐"));

		pick(home, R.id.tabtuanadapter_adgridView1, 1);
		final TuanLiebiaoActivity list = next(main, TuanLiebiaoActivity.class);
		waitFor("火锅 deals", () -> shows(list, "单人火锅午市套餐") && !shows(list, "港式茶餐厅10元代金券"));

		// The three banners open, in turn, a web page, a filtered list and deal 5's detail screen.
		pick(home, R.id.tabtuanadapter_adgridView1, 2);
		final TuanDetailActivity deal = next(main, TuanDetailActivity.class);
		waitFor("deal 5", () -> shows(deal, "蓝牙音箱包邮"));
	}

	@Test
	public void newestDealsComeFirstAndOpenTheirPage() {
		MainActivity main = tab(R.id.main_tabLayout3);
		main.findViewById(R.id.tabmy_dailynewLayout).performClick();
		final NewDailyActivity news = next(main, NewDailyActivity.class);
		waitFor("newest", () -> shows(news, "儿童写真套餐"));
		// Deals are ordered by date, newest first, and each row shows its date, name and prices.
		assertTrue(texts(news).contains("07月02日\n儿童写真套餐\n¥199.0\n598.0元\n去看看\n07月01日\n单人火锅午市套餐"));
		ListView l = (ListView) news.findViewById(R.id.newdaily_ListView);
		l.performItemClick(null, 1, 1);
		final TuanDetailActivity deal = next(news, TuanDetailActivity.class);
		waitFor("deal 4", () -> shows(deal, "儿童写真套餐"));
	}

	@Test
	public void viewedDealsShowInTheHistoryNewestFirst() {
		int posts = server.requests("history/index");
		MyHistoryActivity empty = Robolectric.buildActivity(MyHistoryActivity.class).setup().get();
		// With no viewed deals, the list is hidden and no history request is sent.
		assertEquals(View.GONE, empty.findViewById(R.id.public_custom_listView).getVisibility());
		assertEquals(posts, server.requests("history/index"));
		// Opening deal 3 and then deal 1 records both, so deal 1 must be listed before deal 3.
		Robolectric.buildActivity(TuanDetailActivity.class, new Intent().putExtra("Tuan_id", "3")).setup();
		Robolectric.buildActivity(TuanDetailActivity.class, new Intent().putExtra("Tuan_id", "1")).setup();
		MainActivity main = tab(R.id.main_tabLayout3);
		main.findViewById(R.id.tabmy_historyLayout).performClick();
		final MyHistoryActivity history = next(main, MyHistoryActivity.class);
		waitFor("history", () -> shows(history, "港式茶餐厅10元代金券"));
		assertTrue(texts(history).indexOf("老火锅双人套餐") < texts(history).indexOf("港式茶餐厅10元代金券"));
		// Position 2 opens deal 3, the older of the two entries.
		pick(history.getWindow().getDecorView(), R.id.public_custom_listView, 2);
		final TuanDetailActivity deal = next(history, TuanDetailActivity.class);
		waitFor("deal 3", () -> shows(deal, "港式茶餐厅10元代金券"));
	}
}
