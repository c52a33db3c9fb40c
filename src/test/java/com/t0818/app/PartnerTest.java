/*
 * Robolectric tests of the partner flavour: the partner tab's event list and adding events to the
 * user's bank cards, plus sharing a deal. partnerTab opens the second tab and waits for the seeded
 * events. row finds a shop's row by exact name, dialog waits for an alert with a given title, and
 * next reads the application's pending activity start. Server store lists and request counters
 * show what the app sent, for example which card-to-event links were stored.
 */
package com.t0818.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/** The partner flavour (domain holds "www.partner"): job 52, the partner tab TabU, and job 14, sharing a deal. */
public class PartnerTest extends AppTest {

	static MainActivity partnerTab() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tabLayout2).performClick();
		// The events load asynchronously, so the test waits for two known event titles before any
		// rows are read.
		waitFor("partner events", () -> shows(main, "持卡消费满50减10") && shows(main, "会员日双倍积分"));
		return main;
	}

	/** The list row of that shop. */
	static View row(MainActivity main, String shop) {
		ListView list = (ListView) main.findViewById(R.id.ulist_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView name = (TextView) row.findViewById(R.id.item_ulist_name);
			// Children without a name view, such as the list header and footer, are skipped by the
			// null check, and the name must match exactly.
			if (name != null && shop.equals(name.getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + shop);
	}

	/** Waits for the dialog with that title (the home screen's update check may show another one). */
	static AlertDialog dialog(final String title) {
		// The lambda cannot assign a local variable, so a one-slot array carries the match out.
		// The loop keeps the last shown dialog whose title matches.
		final AlertDialog[] found = new AlertDialog[1];
		waitFor(title, () -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
					found[0] = (AlertDialog) d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	static Intent next() {
		// Idling first runs any posted work. The start is read from the application because it can
		// come from a context other than the activity.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void eventIsAttachedToTheChosenCard() throws Exception {
		login();
		final MainActivity main = partnerTab();
		assertTrue(shows(main, "美食  蓬江区"));
		row(main, "港式茶餐厅").findViewById(R.id.item_ulist_addtobank).performClick();
		AlertDialog choose = dialog("选择收藏至");
		assertEquals("工商银行 (6222 **** **** 4567)", choose.getListView().getAdapter().getItem(0).toString());
		// The first card is chosen and confirmed, so the store must link card 1 to this shop's
		// event 2.
		choose.getListView().performItemClick(choose.getListView().getChildAt(0), 0, 0);
		choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("attached", () -> "已收藏至1张银行卡".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray links = server.store.list("card_events");
		String stored = "";
		for (int i = 0; i < links.length(); i++) {
			// Each pair ends in a space, so "1:2 " cannot be matched by a longer id such as
			// "1:20".
			stored += links.getJSONObject(i).getInt("card_id") + ":" + links.getJSONObject(i).getInt("event_id") + " ";
		}
		assertTrue(stored, stored.contains("1:2 "));
	}

	@Test
	public void loginNotStartedEventsAndCardsAlreadyAttachedAreChecked() {
		final MainActivity main = partnerTab();
		row(main, "江门老火锅").findViewById(R.id.item_ulist_addtobank).performClick();
		// Without a login, the add button leads to the login screen.
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		login();
		TextView soon = (TextView) row(main, "五邑欢乐城").findViewById(R.id.item_ulist_addtobank);
		assertEquals("即将上线", soon.getText().toString());
		// A coming-soon shop answers with a toast alone, and the unchanged request count shows
		// that no card list was fetched.
		int queries = server.requests("mobile/usercardlist");
		soon.performClick();
		assertEquals("商家即将上线，敬请期待", ShadowToast.getTextOfLatestToast());
		assertEquals(queries, server.requests("mobile/usercardlist"));

		row(main, "江门老火锅").findViewById(R.id.item_ulist_addtobank).performClick();
		AlertDialog offer = dialog("您的银行卡都已收藏该商家，是否添加新卡？");
		// When every card already holds the shop, the negative button opens the bank card list.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(BankListActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void pageThatFailedToLoadIsAskedForAgain() throws Exception {
		JSONArray events = server.store.list("u_events");
		for (int i = 4; i <= 11; i++)
			events.put(new JSONObject(events.getJSONObject(0).toString()).put("id", i));
		events.getJSONObject(10).put("shop_id", 99); // page 2's event has no shop: the server fails
		final MainActivity main = partnerTab();
		final ListView list = (ListView) main.findViewById(R.id.ulist_list);
		// The load-more footer is taken from the adapter at the last position, so the same view
		// can be clicked again after the failure.
		final View more = list.getAdapter().getView(list.getCount() - 1, null, list);
		more.performClick();
		waitFor("page 2 failed", () -> "加载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		// The shop is restored so the retry can succeed. The final count is the header, 11 rows
		// and the footer.
		events.getJSONObject(10).put("shop_id", 1);
		more.performClick();
		waitFor("page 2", () -> list.getCount() == 13); // header, 11 rows, footer
	}

	@Test
	public void rowTapOpensTheShopInfo() {
		final MainActivity main = partnerTab();
		ListView list = (ListView) main.findViewById(R.id.ulist_list);
		View row = row(main, "江门老火锅");
		// Passing the row's position makes the item click open that shop's info.
		list.performItemClick(row, list.getPositionForView(row), 0);
		assertEquals(UShopInfoActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void dealIsSharedWithItsShopAndLink() {
		final TuanDetailActivity detail = Robolectric.buildActivity(TuanDetailActivity.class, new Intent().putExtra("Tuan_id", "3")).setup().get();
		waitFor("deal 3", () -> shows(detail, "港式茶餐厅10元代金券"));
		View share = detail.findViewById(R.id.tuandetail_share);
		assertTrue(share.isShown());
		share.performClick();
		AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
		// The shared text is the shop name and the deal's link, separated by a newline.
		assertEquals("港式茶餐厅\nhttp://www.partner.example/weixin/index.php?m=Goods&a=show&id=3", shadowOf(sheet).getMessage().toString());
	}

	@Test
	public void dealThatFailedToLoadIsNotShared() {
		final TuanDetailActivity detail = Robolectric.buildActivity(TuanDetailActivity.class, new Intent().putExtra("Tuan_id", "99")).setup().get();
		waitFor("load failed", () -> "加载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.tuandetail_share).performClick();
		// After a failed load there is nothing to share, and the share tap only shows a toast.
		assertEquals("数据为空，不能分享", ShadowToast.getTextOfLatestToast());
	}
}
