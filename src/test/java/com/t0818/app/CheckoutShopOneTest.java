/*
 * Drives the checkout screen reached from a deal's order form. After each change it waits until
 * the amount to pay shows the expected text, then submits and reads the stored order from the
 * server. checkout logs in and opens the screen, toPay polls the amount label, settled waits for
 * the screen's request threads to end, and submit places the order and returns the next screen's
 * intent. The expected amounts follow from the deal prices and each choice, such as a promotion,
 * points or a voucher taken off the total.
 */
package com.t0818.app;

import static com.t0818.app.SubmitOrderTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.t0818.app.wxapi.OrderPayActivity;

/** Jobs 35 and 36: confirming the order (payment, balance, points, promotion, delivery, SMS) and using a cash voucher. */
public class CheckoutShopOneTest extends AppTest {

	/** Logs in and goes from the deal's order form to the checkout screen, with its check and first totals loaded. */
	static CarCheckActivity checkout(String dealId) {
		// Both the order form and the checkout need a session.
		login();
		SubmitOrderActivity form = SubmitOrderTest.form(dealId);
		form.findViewById(R.id.submitorder_submit2).performClick();
		final CarCheckActivity check = Robolectric.buildActivity(CarCheckActivity.class, started(form, CarCheckActivity.class)).setup().get();
		// Waits for both the deal name and the amount to pay, since either may show before the
		// other.
		waitFor("checkout", () -> text(check, R.id.carcheckName).length() > 0 && text(check, R.id.carcheckZhifuCount).length() > 0);
		return check;
	}

	static void toPay(final Activity a, String amount) {
		// The text must match exactly, including the unit, as in "88.0元".
		waitFor("to pay " + amount, () -> text(a, R.id.carcheckZhifuCount).equals(amount));
	}

	/** Waits until the screen's request threads are done: their answers go through one shared field, the last one written wins. */
	static void settled(final Activity a) {
		// A thread counts as the screen's while any frame of its stack is in an inner or anonymous
		// class of the activity, whose names start with the activity's class name and "$".
		waitFor("requests answered", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> java.util.Arrays.toString(t.getStackTrace()).contains(a.getClass().getName() + "$")));
	}

	static Intent submit(final Activity a) {
		a.findViewById(R.id.submitorder_submit2).performClick();
		// peek leaves the start recorded, so get can still return it.
		waitFor("order placed", () -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void promotionPointsSmsAndPaymentChoiceBecomeTheOrder() throws Exception {
		final CarCheckActivity check = checkout("1");
		assertTrue(shows(check, "老火锅双人套餐") && shows(check, "支付宝") && shows(check, "微信支付"));
		assertEquals("88.0元", text(check, R.id.carcheckZongjia));
		// The full price of deal 1 is due before anything is taken off.
		toPay(check, "88.0元");

		check.findViewById(R.id.carcheckactivetxt).performClick();
		waitFor("promotions", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The first promotion takes 5.0 off: 88.0 - 5.0 = 83.0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		toPay(check, "83.0元");
		assertEquals("周末立减5元(5.0元)", text(check, R.id.carcheckactivetxt));
		((EditText) check.findViewById(R.id.carcheckJifenCount)).setText("300");
		// 300 points take 3.0 off, so 100 points are worth 1.0 here: 83.0 - 3.0 = 80.0.
		toPay(check, "80.0元");
		assertEquals("3.0元", text(check, R.id.carcheckDixianCount));
		((CheckBox) check.findViewById(R.id.submitorderBottomcheckBox)).setChecked(true);
		((ListView) check.findViewById(R.id.carcheckZhifuListView)).performItemClick(null, 1, 1);

		// The ticked SMS box and payment row 1 appear below as is_no_sms 1 and payment_id 39.
		Intent pay = submit(check);
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		JSONObject order = server.store.find("orders", Integer.parseInt(pay.getStringExtra("Order_id")));
		assertEquals(39, order.getInt("payment_id"));
		assertEquals(80.0, order.getDouble("pay"), 0);
		assertEquals(300, order.getInt("score"));
		assertEquals(1, order.getInt("activity_id"));
		assertEquals(1, order.getInt("is_no_sms"));
		// Nothing is paid from the balance here, unlike the all-balance case below, where
		// money_status is 2.
		assertEquals(0, order.getInt("money_status"));
	}

	@Test
	public void anUnpaidAmountNeedsAPaymentMethodPointsAreCappedAndBalanceCanPayItAll() throws Exception {
		final CarCheckActivity check = checkout("3");
		toPay(check, "8.0元");
		int done = server.requests("cart/done");
		// With 8.0 due and no payment method chosen, the click must stop here.
		check.findViewById(R.id.carcheck_submit1).performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		// No cart/done request was sent.
		assertEquals(done, server.requests("cart/done"));

		((EditText) check.findViewById(R.id.carcheckJifenCount)).setText("999999");
		// 999999 points trigger both limits; the cap is 10% of the 8.0 price, which is 0.8, or 80
		// points at 100 points per 1.0.
		assertTrue(ShadowToast.showedToast("积分不够") && ShadowToast.showedToast("积分抵现不能超过团购价格10%"));
		assertEquals("80", text(check, R.id.carcheckJifenCount));
		// 8.0 - 0.8 = 7.2.
		toPay(check, "7.2元");
		settled(check); // the capped points asked for two totals
		((CheckBox) check.findViewById(R.id.carcheckYuecheckBox)).setChecked(true);
		// The balance covers the remaining 7.2, leaving 0.0, and the payment list is hidden.
		toPay(check, "0.0元");
		assertFalse(check.findViewById(R.id.carcheckZhifuListView).isShown());
		Intent paid = submit(check);
		// With nothing due, the order goes straight to the success screen instead of to payment.
		assertEquals(PaySuccessActivity.class.getName(), paid.getComponent().getClassName());
		JSONObject order = server.store.find("orders", Integer.parseInt(paid.getStringExtra("Order_id")));
		assertEquals(2, order.getInt("money_status"));
		assertEquals(80, order.getInt("score"));
		// The 7.2 paid from the balance is stored as credit, next to the 80 points.
		assertEquals(7.2, order.getDouble("credit"), 0);
	}

	@Test
	public void physicalGoodsGoToTheChosenAddressByTheChosenDelivery() throws Exception {
		final CarCheckActivity check = checkout("5");
		// Deal 5 ships goods, so the delivery block shows with the seed address.
		assertTrue(check.findViewById(R.id.carcheckDistribution).isShown() && shows(check, "建设路1号"));
		toPay(check, "129.0元");
		check.findViewById(R.id.carcheckDistributionText).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Delivery option 1 costs 15.0: 129.0 + 15.0 = 144.0.
		toPay(check, "144.0元");
		assertEquals("15.0元", text(check, R.id.carcheckdelivery_fee));
		((ListView) check.findViewById(R.id.carcheckZhifuListView)).performItemClick(null, 0, 0);
		JSONObject order = server.store.find("orders", Integer.parseInt(submit(check).getStringExtra("Order_id")));
		// Delivery row 1 and payment row 0 are stored as ids 2 and 31.
		assertEquals(2, order.getInt("delivery_id"));
		assertEquals(31, order.getInt("payment_id"));
		assertEquals("建设路1号", order.getJSONObject("consignee").getString("address"));
	}

	@Test
	public void theDefaultDeliveryIsInTheTotalShown() throws Exception {
		// The default delivery's fee is set to 10.0 before the screen opens.
		server.store.find("deliveries", 1).put("fee", 10.0); // 申通快递, the default
		final CarCheckActivity check = checkout("5");
		// The default fee counts from the start: 129.0 + 10.0 = 139.0.
		toPay(check, "139.0元");
		assertEquals("10.0元", text(check, R.id.carcheckdelivery_fee));
	}

	@Test
	public void aVoucherPickedAtCheckoutLowersTheTotalByItsValue() throws Exception {
		final CarCheckActivity check = checkout("1");
		toPay(check, "88.0元");
		check.findViewById(R.id.carcheckShiyongd).performClick();
		Intent open = shadowOf(check).getNextStartedActivity();
		CashCouponActivity coupons = Robolectric.buildActivity(CashCouponActivity.class, open).setup().get();
		assertTrue(shows(coupons, "10元代金券") && shows(coupons, "券号：EV10000001"));
		// EV05000003 is not offered.
		assertFalse(shows(coupons, "EV05000003"));
		((ListView) coupons.findViewById(R.id.cashcouponListView)).performItemClick(null, 0, 0);
		assertTrue(coupons.isFinishing());
		// The coupon screen's result is passed back as the framework would do.
		shadowOf(check).receiveResult(open, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
		// The 10.0 voucher applies: 88.0 - 10.0 = 78.0.
		toPay(check, "78.0元");
		assertEquals("EV10000001", text(check, R.id.carcheckShiyongd));

		((ListView) check.findViewById(R.id.carcheckZhifuListView)).performItemClick(null, 0, 0);
		Intent pay = submit(check);
		JSONObject order = server.store.find("orders", Integer.parseInt(pay.getStringExtra("Order_id")));
		assertEquals(10.0, order.getDouble("ecv_money"), 0);
		// The voucher is marked as used by this order.
		assertEquals(order.getInt("id"), server.store.find("ecvs", 1).getInt("use_order_id"));
	}

	@Test
	public void aTypedVoucherNumberIsCheckedByTheServer() {
		login();
		SubmitOrderTest.form("1");
		// The coupon screen is opened directly here rather than from checkout.
		final CashCouponActivity coupons = Robolectric.buildActivity(CashCouponActivity.class).setup().get();
		coupons.findViewById(R.id.cashcouponButton1).performClick();
		// An empty number is refused at once, so the toast is read without waiting.
		assertEquals("请输入正确的代金券号", ShadowToast.getTextOfLatestToast());
		EditText number = (EditText) coupons.findViewById(R.id.cashcouponEditText);
		number.setText("EV99999999");
		coupons.findViewById(R.id.cashcouponButton1).performClick();
		waitFor("unknown", () -> "代金券不存在".equals(ShadowToast.getTextOfLatestToast()));
		number.setText("EV20000002");
		coupons.findViewById(R.id.cashcouponButton1).performClick();
		// A known voucher that cannot be used is refused, and the screen stays open.
		waitFor("used", () -> "代金券已使用、已过期或不属于您".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(coupons.isFinishing());
		number.setText("EV20000005");
		coupons.findViewById(R.id.cashcouponButton1).performClick();
		waitFor("accepted", () -> coupons.isFinishing());
		// The accepted number is returned as ecv_sn.
		assertEquals("EV20000005", shadowOf(coupons).getResultIntent().getStringExtra("ecv_sn"));
	}
}
