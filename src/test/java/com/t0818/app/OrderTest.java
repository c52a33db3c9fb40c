/*
 * Robolectric tests of the logged-in seed user's order screens: unpaid orders (pay or cancel),
 * paid orders and their details, applying for and cancelling refunds, rating and re-rating,
 * group-buy coupons with branch redemption and QR code, list paging, and the checks that refuse
 * empty forms. Each test opens a screen with open, waits with waitFor until the asynchronous list
 * shows the expected rows, and acts on a row found by its text through row and click. When a
 * screen returns a result to the list that opened it, the test passes that result back with
 * receiveResult. Afterwards the server store is checked for the records the app changed, and
 * request counters show whether a request was sent at all.
 */
package com.t0818.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.syririo.apptuan.app.TuanApplication;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.model.OrderModel;
import com.t0818.app.wxapi.OrderPayActivity;

/** Jobs 39-46: my orders, refunds, ratings and group-buy coupons of the seed user. */
public class OrderTest extends AppTest {

	// each test starts from the seed orders, coupons, refunds and ratings
	@Before
	public void logIn() {
		// Logging in before every test lets the order, coupon and rating screens load the seed
		// user's data.
		login();
	}

	/**
	 * Setup takes the activity through resume. Nothing is awaited here, so callers must wait for
	 * network-filled views themselves.
	 */
	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static <T extends Activity> T open(Class<T> c) {
		return open(c, new Intent());
	}

	/** The list row (or other child of a view group) that shows the text. */
	static View row(View list, String text) {
		// Only the direct children that exist are scanned, and the first child whose text contains
		// the string wins. A substring can therefore match a longer title, and a row scrolled out
		// of view is never found. On failure, every text in the list is reported.
		ViewGroup g = (ViewGroup) list;
		for (int i = 0; i < g.getChildCount(); i++)
			if (texts(g.getChildAt(i)).contains(text))
				return g.getChildAt(i);
		throw new AssertionError("no row " + text + " in\n" + texts(list));
	}

	static void click(View row, int id) {
		// Idling after the click runs any work the click posted to the main thread before the test
		// looks at the result.
		row.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("no activity started", i);
		return i;
	}

	@Test
	public void unpaidOrdersPayOrCancel() throws Exception {
		final PaymentActivity a = open(PaymentActivity.class);
		// Both titles are awaited because the list fills asynchronously, and a partial list would
		// make row fail.
		waitFor("unpaid orders", () -> shows(a, "老火锅双人套餐") && shows(a, "单人火锅午市套餐"));
		View list = a.findViewById(R.id.basemyorder_listView);
		click(row(list, "老火锅双人套餐"), R.id.orderadapter_Layout1Text1);
		Intent pay = next(a);
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("1", pay.getStringExtra("Order_id"));

		click(row(list, "单人火锅午市套餐"), R.id.orderadapter_Layout1Text2);
		// The cancelled row disappears only after the server answers. The server then holds
		// is_cancel 1 for order 2, while the other unpaid order stays listed.
		waitFor("cancelled", () -> !shows(a, "单人火锅午市套餐"));
		assertEquals("订单已取消", toast());
		assertEquals(1, server.store.find("orders", 2).getInt("is_cancel"));
		assertTrue(shows(a, "老火锅双人套餐"));
	}

	@Test
	public void paidOrdersAndTheirDetails() {
		final PaidimgActivity a = open(PaidimgActivity.class);
		waitFor("paid orders", () -> shows(a, "老火锅双人套餐") && shows(a, "蓝牙音箱包邮"));
		View list = a.findViewById(R.id.basemyorder_listView);
		click(row(list, "老火锅双人套餐"), R.id.orderadapter_Layout2Text2);
		Intent i = next(a);
		assertEquals("info", i.getStringExtra("action"));
		final OrderInfoActivity coupons = open(OrderInfoActivity.class, i);
		waitFor("coupon codes", () -> shows(coupons, "100000000002"));
		String t = texts(coupons);
		// texts joins view texts with newlines, so each check matches a label followed by its
		// value. A coupon deal must show the order number, the statuses and its coupon, but no
		// consignee block.
		assertTrue(t, t.contains("201407030003\n商品:\n老火锅双人套餐") && t.contains("订单状态:\n已付款\n支付状态:\n已支付\n商品状态:\n未消费") && t.contains("100000000001\n未消费"));
		assertFalse(t.contains("收货人"));

		click(row(list, "蓝牙音箱包邮"), R.id.orderadapter_Layout2Text2);
		final OrderInfoActivity goods = open(OrderInfoActivity.class, next(a));
		waitFor("delivery", () -> shows(goods, "张三"));
		t = texts(goods);
		// The goods order shows the delivery address and shipping status instead, and no coupon
		// section.
		assertTrue(t, t.contains("529000") && t.contains("中国广东江门蓬江区\n地址:\n建设路1号\n配送状态:\n已发货"));
		assertFalse(t.contains("团购券"));
	}

	@Test
	public void applyForARefund() throws Exception {
		final PaidimgActivity a = open(PaidimgActivity.class);
		waitFor("paid orders", () -> shows(a, "老火锅双人套餐"));
		View list = a.findViewById(R.id.basemyorder_listView);
		// The refund link is hidden on the goods order, so only the coupon order can be refunded
		// from this list.
		assertFalse(row(list, "蓝牙音箱包邮").findViewById(R.id.orderadapter_Layout2Text1).isShown());
		click(row(list, "老火锅双人套餐"), R.id.orderadapter_Layout2Text1);
		Intent i = next(a);
		assertEquals("apply", i.getStringExtra("action"));
		final OrderInfoActivity f = open(OrderInfoActivity.class, i);
		waitFor("refund form", () -> shows(f, "100000000002"));
		assertTrue(texts(f), shows(f, "江门老火锅\n电话:\n0750-3000001"));
		((CheckBox) ((ViewGroup) row(f.findViewById(R.id.orderinfo_Layout2Layout), "100000000002")).getChildAt(2)).setChecked(true);
		((CheckBox) ((ViewGroup) row(f.findViewById(R.id.orderinfo_bottomLayout2), "预约不上")).getChildAt(1)).setChecked(true);
		// Above, the third child of the coupon row and the second child of the reason row are cast
		// to checkboxes and ticked. Only coupon 100000000002 and one reason are chosen, so the
		// refund must point at groupbond 2 and coupon 1 must stay unrefunded.
		f.findViewById(R.id.orderinfo_bottomLayoutButton).performClick();
		waitFor("applied", () -> f.isFinishing());
		assertEquals("退货申请成功", toast());
		// The seed store already holds one refund, so the new one is looked up as id 2.
		JSONObject r = server.store.find("refunds", 2);
		assertEquals(2, r.getInt("groupbond_id"));
		assertEquals("预约不上", r.getString("reason"));
		assertEquals(1, server.store.find("groupbonds", 2).getInt("refund"));
		assertEquals(0, server.store.find("groupbonds", 1).getInt("refund"));
	}

	@Test
	public void refundsInProgressCancelOne() throws Exception {
		ActivityController<RefundActivity> c = Robolectric.buildActivity(RefundActivity.class).setup();
		final RefundActivity a = c.get();
		waitFor("refunding orders", () -> shows(a, "港式茶餐厅10元代金券"));
		click(row(a.findViewById(R.id.basemyorder_listView), "港式茶餐厅10元代金券"), R.id.orderadapter_Layout3text);
		IntentForResult i = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(100, i.requestCode);
		assertEquals("cancel", i.intent.getStringExtra("action"));
		final OrderInfoActivity f = open(OrderInfoActivity.class, i.intent);
		waitFor("refund view", () -> shows(f, "100000000003"));
		// The cancel view lists only the coupons being refunded and no reason choices.
		assertTrue(texts(f), shows(f, "以下团购正在退款中") && !shows(f, "100000000004") && !shows(f, "退款原因"));
		((CheckBox) f.findViewById(R.id.orderinfo_bottomLayoutCheckAll)).setChecked(true);
		assertEquals("取消退款", ((Button) f.findViewById(R.id.orderinfo_bottomLayoutButton)).getText().toString());
		f.findViewById(R.id.orderinfo_bottomLayoutButton).performClick();
		waitFor("cancelled", () -> f.isFinishing());
		assertEquals("已取消退款", toast());
		assertEquals(-1, server.store.find("refunds", 1).getInt("status"));
		assertEquals(0, server.store.find("groupbonds", 3).getInt("refund"));
		// The request count is taken before pause and resume. Waiting until it grows proves the
		// row vanished through a fresh reload, not through the earlier answer.
		int n = server.requests("order/index");
		c.pause().resume();
		waitFor("list reloaded", () -> server.requests("order/index") > n && !shows(a, "港式茶餐厅10元代金券"));
	}

	@Test
	public void rateAPurchase() throws Exception {
		final EvaluateActivity a = open(EvaluateActivity.class);
		waitFor("to rate", () -> shows(a, "KTV欢唱3小时"));
		click(row(a.findViewById(R.id.evaluate_listView1), "KTV欢唱3小时"), R.id.orderadapter_Layout4text1);
		IntentForResult i = shadowOf(a).getNextStartedActivityForResult();
		final EvaluateDetailActivity d = open(EvaluateDetailActivity.class, i.intent);
		assertTrue(shows(d, "团购编号:201407050005"));
		((RatingBar) d.findViewById(R.id.evaluatedetail_overallBar)).setRating(4);
		((EditText) d.findViewById(R.id.evaluatedetail_editText)).setText("包厢干净，音响好");
		((CheckBox) d.findViewById(R.id.evaluatedetail_CheckBox1)).setChecked(true);
		d.findViewById(R.id.evaluatedetail_btn).performClick();
		waitFor("rated", () -> d.isFinishing());
		assertEquals("评价成功", toast());
		// The server records the new rating's id on order 5 as rate_id, which is how the rating is
		// found here.
		JSONObject r = server.store.find("ratings", server.store.find("orders", 5).getInt("rate_id"));
		assertEquals(4, r.getInt("overall"));
		assertEquals(1, r.getInt("back_again"));
		assertEquals(6, r.getInt("goods_id"));

		// The detail screen's result is handed back to the list, which must then move the order
		// from the to-rate list to the rated list.
		shadowOf(a).receiveResult(i.intent, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		waitFor("moved to rated", () -> !shows(a, "KTV欢唱3小时"));
		a.findViewById(R.id.evaluate_Layout2).performClick();
		waitFor("rated list", () -> shows(a, "KTV欢唱3小时") && shows(a, "修改评论"));

		Intent rates = new Intent().putExtra("Tuan_id", "6").putExtra("rate_type", "tuan");
		final TuanRateActivity deal = open(TuanRateActivity.class, rates);
		waitFor("deal reviews", () -> shows(deal, "包厢干净，音响好"));
		assertTrue(texts(deal), shows(deal, "test"));
	}

	@Test
	public void theListToRatePagesOnWithoutARefresh() throws Exception {
		JSONObject o = server.store.find("orders", 6);
		// Ten copies of order 6 get new ids and delivery_status 2, giving 11 orders to rate. With
		// 10 rows per page, the first page counts 12 items and the next page adds one more, for
		// 13.
		for (int k = 0; k < 10; k++) // received goods, not yet rated
			server.store.list("orders").put(new JSONObject(o.toString()).put("id", server.store.nextId("orders")).put("delivery_status", 2));
		final EvaluateActivity a = open(EvaluateActivity.class);
		final ListView lv = (ListView) a.findViewById(R.id.evaluate_listView1);
		waitFor("first page", () -> lv.getAdapter().getCount() == 12); // header, 10 rows, footer
		((View) lv.findViewById(R.id.customlistview_footer_layout).getParent()).performClick();
		waitFor("second page", () -> lv.getAdapter().getCount() == 13);
	}

	@Test
	public void editMyReview() throws Exception {
		server.store.list("ratings").put(new JSONObject("{id:9,order_id:5,goods_id:6,supplier_id:3,user_id:1,user_name:'test',overall:3,tasting:2,service:4,envir:3,"
				+ "back_again:1,is_hide_username:0,content:'音效+灯光100%满意',reply:'',rate_time:'2014-07-07 10:00'}"));
		// The rating added above becomes order 5's review by setting rate_id to 9, which makes the
		// rated list offer to edit it.
		server.store.find("orders", 5).put("rate_id", 9);
		final EvaluateActivity a = open(EvaluateActivity.class);
		a.findViewById(R.id.evaluate_Layout2).performClick();
		waitFor("rated list", () -> shows(a, "修改评论"));
		click(row(a.findViewById(R.id.evaluate_ListView2), "KTV欢唱3小时"), R.id.orderadapter_Layout4text1);
		Intent i = next(a);
		assertEquals("change", i.getStringExtra("action"));
		final EvaluateDetailActivity d = open(EvaluateDetailActivity.class, i);
		final EditText text = (EditText) d.findViewById(R.id.evaluatedetail_editText);
		waitFor("my review", () -> text.getText().length() > 0);
		assertEquals("音效+灯光100%满意", text.getText().toString());
		// The form must be prefilled from rating 9: overall 3, service 4, and the first box ticked
		// because back_again is 1.
		assertEquals(3f, ((RatingBar) d.findViewById(R.id.evaluatedetail_overallBar)).getRating(), 0);
		assertEquals(4f, ((RatingBar) d.findViewById(R.id.evaluatedetail_serviceBar)).getRating(), 0);
		assertTrue(((CheckBox) d.findViewById(R.id.evaluatedetail_CheckBox1)).isChecked());
		((RatingBar) d.findViewById(R.id.evaluatedetail_overallBar)).setRating(5);
		((CheckBox) d.findViewById(R.id.evaluatedetail_CheckBox2)).setChecked(true);
		text.setText("第二次去更好");
		d.findViewById(R.id.evaluatedetail_btn).performClick();
		waitFor("updated", () -> d.isFinishing());
		assertEquals("修改评价成功", toast());
		JSONObject r = server.store.find("ratings", 9);
		assertEquals("第二次去更好", r.getString("content"));
		assertEquals(5, r.getInt("overall"));
		// Tasting was never touched and stays 2. Ticking the second box sets is_hide_username to
		// 1.
		assertEquals(2, r.getInt("tasting"));
		assertEquals(1, r.getInt("is_hide_username"));
	}

	/**
	 * The opening intent is kept so a later receiveResult can be matched to the request it
	 * answers.
	 */
	Intent couponsIntent;

	MyCouponListActivity couponsOfGoods1(MyCouponActivity a) {
		waitFor("unused coupons", () -> shows(a, "老火锅双人套餐\n(2张)"));
		ListView list = (ListView) a.findViewById(R.id.mycoupon_ListView);
		View r = row(list, "老火锅双人套餐");
		// The row's position in the list is passed so the item click reaches the right goods.
		list.performItemClick(r, list.getPositionForView(r), 0);
		IntentForResult i = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1, i.intent.getIntExtra("goods_id", 0));
		assertEquals(1, i.intent.getIntExtra("gb_type", 0));
		final MyCouponListActivity l = open(MyCouponListActivity.class, couponsIntent = i.intent);
		waitFor("coupons", () -> shows(l, "100000000002"));
		return l;
	}

	@Test
	public void myCouponsRedeemOneAtABranch() throws Exception {
		final MyCouponActivity a = open(MyCouponActivity.class);
		final MyCouponListActivity l = couponsOfGoods1(a);
		ListView list = (ListView) l.findViewById(R.id.mycouponlist_listView);
		View r = row(list, "100000000002");
		list.performItemClick(r, list.getPositionForView(r), 0);
		// Tapping a coupon selects it, and the label counts the selection.
		assertTrue(shows(l, "(已经选择了1张)"));
		l.findViewById(R.id.mycouponlist_bootomBtn).performClick();
		Dialog branches = ShadowDialog.getLatestDialog();
		assertTrue(texts(branches.getWindow().getDecorView()), texts(branches.getWindow().getDecorView()).contains("江门老火锅江门老火锅(北街店)"));
		((RadioButton) ((ViewGroup) branches.findViewById(R.id.depart_radioGroup)).getChildAt(1)).setChecked(true);
		branches.findViewById(R.id.depart_list_ok).performClick();
		// Choosing the second radio button picked the second branch above, which the server
		// records as depart_id 2.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("0750-3000011\n客服电话:\n0750-3000001"));
		confirm.findViewById(R.id.submit_couponok).performClick();
		waitFor("redeemed", () -> l.isFinishing());
		assertEquals("验证成功，已消费1张团购券", toast());
		JSONObject b = server.store.find("groupbonds", 2);
		assertEquals(2, b.getInt("depart_id"));
		assertFalse(b.getString("use_time").isEmpty());
		assertTrue(server.store.find("groupbonds", 1).getString("use_time").isEmpty());

		// After the result comes back, the unused list reloads and goods 1 drops from 2 coupons to
		// 1.
		shadowOf(a).receiveResult(couponsIntent, Activity.RESULT_OK, shadowOf(l).getResultIntent());
		waitFor("list reloaded", () -> shows(a, "老火锅双人套餐\n(1张)"));
		a.findViewById(R.id.mycoupon_Layout2).performClick();
		waitFor("used coupons", () -> shows(a, "KTV欢唱3小时") && shows(a, "老火锅双人套餐"));
		assertTrue(texts(a), shows(a, "使用时间2014-07-06 20:00:00"));
	}

	@Test
	public void switchingTabsWhileTheUnusedCouponsLoadKeepsThem() {
		final MyCouponActivity a;
		synchronized (NetworkManage.class) { // the first load waits on the network lock until the tab has changed
			a = open(MyCouponActivity.class);
			a.findViewById(R.id.mycoupon_Layout2).performClick();
		}
		// Once the lock is released, the delayed unused-coupon load and the used-coupon load both
		// finish. Each tab must still show its own list.
		waitFor("used coupons", () -> shows(a, "KTV欢唱3小时"));
		a.findViewById(R.id.mycoupon_Layout1).performClick();
		waitFor("unused coupons", () -> shows(a, "老火锅双人套餐\n(2张)"));
	}

	@Test
	public void loadingMorePastTheLastCouponsEndsTheList() {
		final MyCouponActivity a = open(MyCouponActivity.class);
		waitFor("unused coupons", () -> shows(a, "老火锅双人套餐\n(2张)"));
		ListView list = (ListView) a.findViewById(R.id.mycoupon_ListView);
		pull(list); // a refresh turns loading more on
		waitFor("refreshed", () -> text(a, R.id.customlistview_header_text).equals("下拉刷新"));
		((View) list.findViewById(R.id.customlistview_footer_layout).getParent()).performClick();
		// A load-more tap after the last page gives a toast and changes the footer text.
		toast("没有更多的数据");
		assertEquals("没有更多数据了", text(a, R.id.customlistview_footer_text));
	}

	@Test
	public void oneCouponWithItsQrCode() {
		final MyCouponListActivity l = couponsOfGoods1(open(MyCouponActivity.class));
		click(row(l.findViewById(R.id.mycouponlist_listView), "100000000002"), R.id.mycouponlistadapter_chakan);
		Intent i = next(l);
		assertEquals(2, i.getIntExtra("id", 0));
		final MyCouponInfo c = open(MyCouponInfo.class, i);
		final ImageView qr = (ImageView) c.findViewById(R.id.mycouponinfo_qrcode);
		// The QR code is drawn asynchronously, so the test waits until the image view has a
		// drawable.
		waitFor("qr code", () -> qr.getDrawable() != null);
		String t = texts(c);
		assertTrue(t, t.contains("100000000002") && t.contains("老火锅双人套餐") && t.contains("未消费") && t.contains("0750-3000001"));
	}

	@Test
	public void refundFormsRefuseAnEmptyChoice() {
		// The two request counters are summed before any click. An unchanged sum at the end proves
		// every refusal happened before a request was sent.
		int n = server.requests("order/do_refund") + server.requests("order/refund_cancel");
		Intent apply = new Intent().putExtra("action", "apply").putExtra("id", "3");
		final OrderInfoActivity f = open(OrderInfoActivity.class, apply);
		waitFor("refund form", () -> shows(f, "100000000002"));
		f.findViewById(R.id.orderinfo_bottomLayoutButton).performClick();
		assertEquals("请选择团购券", toast());
		((CheckBox) f.findViewById(R.id.orderinfo_bottomLayoutCheckAll)).setChecked(true);
		f.findViewById(R.id.orderinfo_bottomLayoutButton).performClick();
		assertEquals("退款原因至少要选一项", toast());

		final OrderInfoActivity v = open(OrderInfoActivity.class, new Intent().putExtra("action", "cancel").putExtra("id", "4"));
		waitFor("refund view", () -> shows(v, "100000000003"));
		v.findViewById(R.id.orderinfo_bottomLayoutButton).performClick();
		assertEquals("请选择退款的团购券", toast());
		assertEquals(n, server.requests("order/do_refund") + server.requests("order/refund_cancel"));
		// Only the seed refund exists, so no refund was created.
		assertEquals(1, server.store.list("refunds").length());
	}

	@Test
	public void emptyReviewAndNoCouponTickedAreRefused() {
		int n = server.requests("rating/insert") + server.requests("groupbond/use");
		// The detail screen reads the order from the application singleton, so order 5 is placed
		// there before the screen opens with action add.
		OrderModel o = new OrderModel();
		o.setId(5);
		TuanApplication.getSingleton().setOrderModel(o);
		EvaluateDetailActivity d = open(EvaluateDetailActivity.class, new Intent().putExtra("action", "add"));
		d.findViewById(R.id.evaluatedetail_btn).performClick();
		assertEquals("请输入评论内容", toast());

		MyCouponListActivity l = couponsOfGoods1(open(MyCouponActivity.class));
		l.findViewById(R.id.mycouponlist_bootomBtn).performClick();
		assertEquals("请选择团购券", toast());
		assertEquals(n, server.requests("rating/insert") + server.requests("groupbond/use"));
	}

	@Test
	public void anOrderPaidPartlyWithPointsCannotBeCancelled() throws Exception {
		// Giving order 1 a points score of 100 hides its cancel link, while order 2 keeps one.
		server.store.find("orders", 1).put("score", 100);
		final PaymentActivity a = open(PaymentActivity.class);
		waitFor("unpaid orders", () -> shows(a, "老火锅双人套餐"));
		View list = a.findViewById(R.id.basemyorder_listView);
		assertFalse(row(list, "老火锅双人套餐").findViewById(R.id.orderadapter_Layout1Text2).isShown());
		assertTrue(row(list, "单人火锅午市套餐").findViewById(R.id.orderadapter_Layout1Text2).isShown());
	}
}
