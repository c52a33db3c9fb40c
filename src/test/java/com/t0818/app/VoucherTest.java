/*
 * Tests the voucher screens and checks the server's ecvs, ecv_types and users records after each
 * action. The screens are my voucher list, adding a voucher by serial from the list or a detail
 * screen, exchanging points for an offer, and list refreshes. fromTabMy logs in and opens a row of
 * the third tab, and addSerial fills and confirms the latest dialog. row finds a list position by
 * rendering every adapter row, so rows that are off screen are found too.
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/** Jobs 47-49: my cash vouchers, adding one by its serial, and exchanging points for one. */
public class VoucherTest extends AppTest {

	/** Logs in and opens a row of the "my" tab. */
	static <T extends Activity> T fromTabMy(int row, Class<T> cls) {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tabLayout3).performClick();
		// The tab click is handled on the main looper, so it is drained before the row inside the
		// tab is clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main.findViewById(row).performClick();
		return next(main, cls);
	}

	/** Types the serial into the latest add dialog and confirms. */
	static void addSerial(String sn) {
		// The latest dialog is the one just opened by an add button, so this must follow that
		// click.
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.daijinjuan_dialog_et_input)).setText(sn);
		dlg.findViewById(R.id.daijinjuan_dialog_btn_yes).performClick();
	}

	/** The list position (header counted) of the row showing the text, or -1; rows off screen count too. */
	static int row(AdapterView<?> list, String text) {
		// getView with no convert view renders each row fresh, which is how rows that are not on
		// screen are still checked.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (texts(list.getAdapter().getView(i, null, list)).contains(text))
				return i;
		// Callers test for > 0 because position 0 is the header, so both -1 and the header count
		// as not found.
		return -1;
	}

	private JSONObject ecv(String sn) {
		JSONArray a = server.store.list("ecvs");
		for (int i = 0; i < a.length(); i++)
			if (sn.equals(a.optJSONObject(i).optString("sn")))
				return a.optJSONObject(i);
		// A serial that is not found fails the test instead of returning null.
		throw new AssertionError("no voucher " + sn);
	}

	private DaiJinQuanActivity vouchers() {
		final DaiJinQuanActivity list = fromTabMy(R.id.tabmy_cashcouponLayout, DaiJinQuanActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.daijinjuan_custom_listView);
		// EV05000003 appearing marks the first page as loaded.
		waitFor("vouchers", () -> row(lv, "编号:EV05000003") > 0);
		return list;
	}

	@Test
	public void myVouchersShowTheirStateAndAUsableOneOpensItsDetail() throws Exception {
		int id = server.store.nextId("ecvs"); // a voucher of my own, whatever other tests spent
		// The voucher belongs to user 1 and has use_order_id 0, which makes it the usable row that
		// opens a detail.
		server.store.list("ecvs").put(new JSONObject().put("id", id).put("sn", "EV20004701").put("type_id", 2).put("user_id", 1).put("use_order_id", 0));
		DaiJinQuanActivity list = vouchers();
		ListView lv = (ListView) list.findViewById(R.id.daijinjuan_custom_listView);
		assertTrue(row(lv, "EV20000002\n已使用") > 0 && row(lv, "EV05000003\n已过期") > 0 && shows(list, "积分兑换代金券，立即领取"));
		lv.performItemClick(null, row(lv, "EV05000003"), 0); // expired: nothing opens
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		lv.performItemClick(null, row(lv, "EV20004701"), 0);
		final DaiJinJuan_DetailAct detail = next(list, DaiJinJuan_DetailAct.class);
		// The detail intent carries the voucher's store id, which must match the id chosen above.
		assertEquals(id, detail.getIntent().getIntExtra("id", 0));
		waitFor("detail", () -> shows(detail, "EV20004701"));
		assertTrue(shows(detail, "20元代金券") && shows(detail, "有效期至2030-12-31"));

		// a serial added on the detail screen shows in the list on return
		detail.findViewById(R.id.daijinjuan_detail_tv_add).performClick();
		addSerial("EV10000004");
		waitFor("added", () -> detail.isFinishing());
		// Robolectric does not deliver results between activities, so the detail's result code is
		// handed back by hand; the list then reloads and shows the new serial.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, shadowOf(detail).getResultCode(), null);
		waitFor("listed", () -> row(lv, "编号:EV10000004") > 0);
	}

	@Test
	public void addingAFreeSerialMakesItMineAndListsIt() {
		final DaiJinQuanActivity list = vouchers();
		list.findViewById(R.id.daijinquan_add).performClick();
		// An empty serial gets a toast, and addSerial then fills the latest dialog again with the
		// real serial.
		addSerial("");
		assertEquals("编号不能为空", toast());
		addSerial("EV10000004");
		ListView lv = (ListView) list.findViewById(R.id.daijinjuan_custom_listView);
		waitFor("added", () -> row(lv, "编号:EV10000004") > 0);
		assertEquals("添加代金卷成功", toast());
		// The store now assigns the serial to user 1, the logged-in user.
		assertEquals(1, ecv("EV10000004").optInt("user_id"));

		list.findViewById(R.id.daijinquan_add).performClick();
		addSerial("EV10000004"); // already taken
		// The same serial again is refused with the server's not-found message, since it is no
		// longer free.
		waitFor("refused", () -> "未找到该代金券".equals(toast()));
	}

	@Test
	public void aSerialAddedToAnEmptyListShowsTheList() throws Exception {
		JSONArray a = server.store.list("ecvs");
		for (int i = 0; i < a.length(); i++)
			if (a.optJSONObject(i).optInt("user_id") == 1)
				a.optJSONObject(i).put("user_id", 2); // none of my own
		final DaiJinQuanActivity list = fromTabMy(R.id.tabmy_cashcouponLayout, DaiJinQuanActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.daijinjuan_custom_listView);
		waitFor("empty", () -> list.findViewById(R.id.daijinjuan_tv_empty).isShown());
		list.findViewById(R.id.daijinquan_add).performClick();
		addSerial("EV10000004");
		// Both the new row and the list's visibility are awaited, because the list was hidden
		// while it was empty.
		waitFor("added", () -> row(lv, "编号:EV10000004") > 0 && lv.isShown());
		assertFalse(list.findViewById(R.id.daijinjuan_tv_empty).isShown());
	}

	@Test
	public void aReloadThatIsNoJsonKeepsTheRows() {
		final DaiJinQuanActivity list = vouchers();
		ListView lv = (ListView) list.findViewById(R.id.daijinjuan_custom_listView);
		int rows = lv.getAdapter().getCount();
		// The reply goes straight to the handler as message 47, skipping the network, so only the
		// handling of a non-JSON body is tested.
		list.handler.obtainMessage(47, "<html>请先登录无线网络</html>").sendToTarget(); // page 1 answered by a wifi login page
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The row count must not change, because a body that fails to parse keeps the rows already
		// shown.
		assertEquals(rows, lv.getAdapter().getCount());
		assertTrue(row(lv, "编号:EV05000003") > 0);
	}

	private DaiJinJuan_DetailAct offer(String name) {
		DaiJinQuanActivity list = vouchers();
		list.findViewById(R.id.daijinjuan_top_layout).performClick();
		final DaiJinQuanExchangeActivity offers = next(list, DaiJinQuanExchangeActivity.class);
		ListView lv = (ListView) offers.findViewById(R.id.daijinquanexchange_customListView);
		// The 100-point condition text marks the offers as loaded.
		waitFor("offers", () -> row(lv, "领取条件:100积分领取") > 0);
		int ended = row(lv, "中秋10元兑换券");
		// The ended offer's row also shows 活动结束, and tapping it must open nothing.
		assertEquals(ended, row(lv, "活动结束"));
		lv.performItemClick(null, ended, 0);
		assertEquals(null, shadowOf(offers).getNextStartedActivity());
		lv.performItemClick(null, row(lv, name), 0);
		final DaiJinJuan_DetailAct detail = next(offers, DaiJinJuan_DetailAct.class);
		waitFor("offer detail", () -> shows(detail, name));
		return detail;
	}

	@Test
	public void exchangingPointsForAVoucherTakesThePoints() {
		final DaiJinJuan_DetailAct detail = offer("5元积分兑换券");
		assertTrue(shows(detail, "100积分兑换，有效期至2030-12-31"));
		String sn = ((TextView) detail.findViewById(R.id.daijinjuan_detail_tv_index)).getText().toString();
		assertTrue(sn, sn.startsWith("JF")); // JF05000006 until taken, then a new free serial
		int score = server.store.find("users", 1).optInt("score");
		detail.findViewById(R.id.daijinjuan_detail_tv_add).performClick();
		addSerial(sn);
		waitFor("exchanged", () -> detail.isFinishing());
		assertEquals("添加代金卷成功", toast());
		// The score drops by exactly the offer's 100 points, and the serial now belongs to user 1.
		assertEquals(score - 100, server.store.find("users", 1).optInt("score"));
		assertEquals(1, ecv(sn).optInt("user_id"));
	}

	@Test
	public void anOfferBeyondMyPointsShowsTheServersMessage() {
		final DaiJinJuan_DetailAct detail = offer("50元积分兑换券");
		String sn = ((TextView) detail.findViewById(R.id.daijinjuan_detail_tv_index)).getText().toString();
		int score = server.store.find("users", 1).optInt("score");
		detail.findViewById(R.id.daijinjuan_detail_tv_add).performClick();
		addSerial("");
		// This dialog's empty-serial toast differs from the one the list screen shows.
		assertEquals("序列号不能为空", toast());
		addSerial(sn);
		// An offer beyond the user's points keeps the detail open and leaves both the score and
		// the voucher's owner, 0, unchanged.
		waitFor("refused", () -> "积分不足".equals(toast()));
		assertFalse(detail.isFinishing());
		assertEquals(score, server.store.find("users", 1).optInt("score"));
		assertEquals(0, ecv(sn).optInt("user_id"));
	}

	@Test
	public void offersThatAreGoneLeaveTheListOnRefresh() throws Exception {
		final DaiJinQuanExchangeActivity offers = Robolectric.buildActivity(DaiJinQuanExchangeActivity.class).setup().get();
		ListView lv = (ListView) offers.findViewById(R.id.daijinquanexchange_customListView);
		waitFor("offers", () -> shows(offers, "5元积分兑换券"));
		for (int id = 101; id <= 103; id++)
			server.store.find("ecv_types", id).put("score", 0); // no points offers any more
		pull(lv);
		toast("没有更多的数据！");
		// After the pull and its no-more-data toast, the 5元 offer must leave the rows.
		waitFor("emptied", () -> !shows(offers, "5元积分兑换券"));
	}
}
