/*
 * Covers the home screen: loading its goods and categories, pull-to-refresh, switching tabs and
 * choosing a district. startHome builds the main activity and waits for server data, and other
 * test classes reuse it as their entry point. Refreshes are checked either by counting the
 * server's requests for a path or by handing the tab fragment's handler a message code. The last
 * test destroys the screen while a server answer is still pending.
 */
package com.t0818.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syririo.apptuan.manage.SettingManager;

/** Jobs 1 and 2: the home page with its tab bar, and choosing the district. */
public class HomeTest extends AppTest {

	static MainActivity startHome() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both a deal name and a category label must appear, because goods and categories are
		// separate pieces of data that may arrive apart.
		waitFor("home goods", () -> shows(main, "老火锅双人套餐") && shows(main, "美食"));
		return main;
	}

	@Test
	public void homeShowsServerDataRefreshesAndSwitchesTabs() {
		final MainActivity main = startHome();
		final View list = main.findViewById(R.id.tabtuan_listView);
		// The request count is saved before the pull, so the wait ends only on a new refresh
		// request.
		int requests = server.requests("goods/indexlist");
		pull(list);
		waitFor("refresh", () -> server.requests("goods/indexlist") > requests);

		main.findViewById(R.id.main_tabLayout3).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		TextView my = (TextView) main.findViewById(R.id.main_tabtext3);
		// The selected "my" tab shows green text and its selected icon. While logged out, it shows
		// the login button and hides the goods list.
		assertEquals(main.getResources().getColor(R.color.text_green), my.getCurrentTextColor());
		assertEquals(R.drawable.tab_my_s, shadowOf(((ImageView) main.findViewById(R.id.main_tabimg3)).getDrawable()).getCreatedFromResId());
		assertTrue(main.findViewById(R.id.tabmyUnLoginLayoutButton).isShown());
		assertFalse(main.findViewById(R.id.tabtuan_listView).isShown());
	}

	@Test
	public void aSecondRefreshThatFindsNoGoodsKeepsThem() throws Exception {
		MainActivity main = startHome();
		TabTuan tab = (TabTuan) main.getSupportFragmentManager().findFragmentById(R.id.tab_content);
		pull(main.findViewById(R.id.tabtuan_listView));
		// Message 101 is delivered once per pull. After the second refresh runs against an empty
		// goods list, the six earlier rows must remain.
		deliver(tab.handler, 101);
		server.store.data.put("goods", new JSONArray());
		pull(main.findViewById(R.id.tabtuan_listView));
		deliver(tab.handler, 101);
		assertEquals(6, ((ListView) main.findViewById(R.id.tabtuanadapter_goodslistView1)).getAdapter().getCount());
	}

	@Test
	public void choosingADistrictSavesItAndReloadsItsGoods() {
		final MainActivity main = startHome();
		main.findViewById(R.id.tabtuan_areaView).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.popup_gridView);
		// The popup offers four districts. Picking position 2 saves that zone at once, and the
		// goods and the area label follow.
		assertEquals(4, grid.getAdapter().getCount());
		grid.performItemClick(null, 2, 2);
		assertEquals("江海区", SettingManager.getSingleton().getLastZone(main).getName());
		waitFor("zone goods", () -> !shows(main, "老火锅双人套餐") && shows(main, "儿童写真套餐"));
		assertEquals("江海区", ((TextView) main.findViewById(R.id.tabtuan_areaView)).getText().toString());
	}

	@Test
	public void leavingHomeBeforeItsDataComesIsNoCrash() throws Exception {
		TabTuan tab;
		synchronized (server.store) { // the server answers once the user has left
			ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
			tab = (TabTuan) home.get().getSupportFragmentManager().findFragmentById(R.id.tab_content);
			// The activity is fully destroyed before the store's lock is released. Delivering code
			// 2 to the fragment's handler afterwards must not throw.
			home.pause().stop().destroy();
		}
		deliver(tab.handler, 2);
	}
}
