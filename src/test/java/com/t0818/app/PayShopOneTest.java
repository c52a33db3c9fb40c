/*
 * Robolectric tests of paying for an order and of the payment result screen. payScreen opens the
 * pay screen for an order and waits until the payment method is shown, a toast appears or another
 * screen has started. pay presses submit and returns the started intent, or null when only a toast
 * appears. The WAP test drives the web view's client by hand and fetches the pages itself, so the
 * server sees the callback. The Alipay and WeChat answers depend on the static paid flags, which
 * are reset after each test.
 */
package com.t0818.app;

import static com.t0818.app.SubmitOrderTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.syririo.apptuan.app.TuanApplication;
import com.t0818.app.wxapi.OrderPayActivity;
import com.t0818.app.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** Jobs 37 and 38: paying an order (WAP page, Alipay, WeChat) and the payment result screen. */
public class PayShopOneTest extends AppTest {

	@After
	public void unpaid() {
		// Resetting both flags keeps a paid answer set in one test from carrying into the next.
		PayTask.paid = false;
		WXAPIFactory.paid = false;
	}

	static ActivityController<OrderPayActivity> payScreen(String orderId) {
		// The toast count is taken first, so only toasts shown by this screen end the wait.
		final int toasts = ShadowToast.shownToastCount();
		final ActivityController<OrderPayActivity> c = Robolectric.buildActivity(OrderPayActivity.class, new Intent().putExtra("Order_id", orderId)).setup();
		waitFor("payment data", () -> text(c.get(), R.id.orderpay_payfangshi).length() > 0 || ShadowToast.shownToastCount() > toasts
				|| shadowOf(c.get()).peekNextStartedActivity() != null);
		return c;
	}

	static Intent pay(final OrderPayActivity pay) {
		final int toasts = ShadowToast.shownToastCount();
		pay.findViewById(R.id.orderpay_submit).performClick();
		waitFor("payment answer", () -> shadowOf(pay).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
		// Returns null when the answer was only a toast, for example a cancelled payment.
		return shadowOf(pay).getNextStartedActivity();
	}

	static String get(String url) throws Exception {
		try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
			// The delimiter \A matches only at the start of the input, so next() returns the whole
			// response body.
			return in.useDelimiter("\\A").next();
		}
	}

	@Test
	public void theWapPageMarksTheOrderPaidAndLeadsToTheSuccessScreen() throws Exception {
		login();
		OrderPayActivity pay = payScreen("1").get();
		assertEquals("支付宝WAP版", text(pay, R.id.orderpay_payfangshi));
		assertEquals("¥88.0", text(pay, R.id.orderpay_paycount));
		Intent open = pay(pay);
		assertEquals(PayWapActivity.class.getName(), open.getComponent().getClassName());
		PayWapActivity wap = Robolectric.buildActivity(PayWapActivity.class, open).setup().get();
		WebView web = (WebView) wap.findViewById(R.id.paywapWebView);
		WebViewClient client = shadowOf(web).getWebViewClient();
		String page = shadowOf(web).getLastLoadedUrl();
		// Finishing the first page must not lead anywhere, because the order is still unpaid.
		client.onPageFinished(web, page);
		assertNull(shadowOf(wap).getNextStartedActivity());

		// the page's "pay" link, followed in place; loading it reaches the shop's callback
		String done = get(page).replaceAll("(?s).*<a id=\"pay\" href=\"([^\"]*)\".*", "$1");
		// The regular expression keeps only the href of the anchor with id pay. The client loads
		// that link in the same web view.
		client.shouldOverrideUrlLoading(web, done);
		assertEquals(done, shadowOf(web).getLastLoadedUrl());
		get(done);
		// Fetching the link above reached the shop's callback, which set money_status to 2. The
		// finished page then opens the success screen for order 1.
		client.onPageFinished(web, done);
		assertEquals("1", started(wap, PaySuccessActivity.class).getStringExtra("Order_id"));
		assertEquals(2, server.store.find("orders", 1).getInt("money_status"));
	}

	@Test
	public void alipayAndWechatAnswerUnpaidUnlessTheirHookIsSet() {
		login();
		OrderPayActivity ali = payScreen("2").get();
		assertEquals("支付宝手机安全支付", text(ali, R.id.orderpay_payfangshi));
		// With the flag unset, the Alipay answer counts as a cancel: nothing starts and a toast
		// appears.
		assertNull(pay(ali));
		assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());
		PayTask.paid = true;
		assertEquals(PaySuccessActivity.class.getName(), pay(ali).getComponent().getClassName());

		CarCheckActivity check = CheckoutShopOneTest.checkout("6");
		((ListView) check.findViewById(R.id.carcheckZhifuListView)).performItemClick(null, 1, 1);
		// Choosing the second payment method at checkout for deal 6 gives a new order paid through
		// WeChat.
		ActivityController<OrderPayActivity> wx = payScreen(CheckoutShopOneTest.submit(check).getStringExtra("Order_id"));
		assertEquals("微信支付", text(wx.get(), R.id.orderpay_payfangshi));
		// The loop runs unpaid and then paid. Each round hands the entry screen's forward intent
		// back to the same pay screen, and the success screen must start only when paid is true.
		for (boolean paid : new boolean[] { false, true }) {
			WXAPIFactory.paid = paid;
			WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, pay(wx.get())).setup().get();
			wx.newIntent(started(entry, OrderPayActivity.class));
			assertTrue(entry.isFinishing());
			Intent after = shadowOf(wx.get()).getNextStartedActivity();
			assertEquals(paid, after != null && after.getComponent().getClassName().equals(PaySuccessActivity.class.getName()));
		}
	}

	@Test
	public void aWrongOrderIsRefusedAndAPaidOneGoesStraightToTheResult() {
		login();
		payScreen("999");
		// An unknown order id produces only a toast.
		assertEquals("订单错误", ShadowToast.getTextOfLatestToast());
		OrderPayActivity paid = payScreen("3").get();
		// Order 3 is already paid, so the pay screen goes straight to the result.
		assertEquals("3", started(paid, PaySuccessActivity.class).getStringExtra("Order_id"));
	}

	static PaySuccessActivity result(String orderId) {
		final PaySuccessActivity done = Robolectric.buildActivity(PaySuccessActivity.class, new Intent().putExtra("Order_id", orderId)).setup().get();
		// The result screen fills asynchronously, so the test waits for the deal name.
		waitFor("result", () -> text(done, R.id.paysuccessTuanName).length() > 0);
		return done;
	}

	@Test
	public void theResultShowsTheCouponAndLeadsOn() {
		login();
		TuanApplication.getSingleton().setCurrentTuanId("1"); // as the deal page the purchase began on
		PaySuccessActivity done = result("3");
		assertEquals("老火锅双人套餐", text(done, R.id.paysuccessTuanName));
		assertEquals("100000000001", text(done, R.id.paysuccessTuanCode));
		assertTrue(shows(done, "港式茶餐厅10元代金券"));
		done.findViewById(R.id.paysuccessBuyAgain).performClick();
		// "Buy again" reopens the order form for the deal id stored on the application singleton,
		// not for the order's own deal.
		assertEquals("1", started(done, SubmitOrderActivity.class).getStringExtra("Tuan_id"));
		done.findViewById(R.id.paysuccessMyTuanQuan).performClick();
		started(done, MyCouponActivity.class);
		done.findViewById(R.id.paysuccessBackHome).performClick();
		started(done, MainActivity.class);
		((ListView) done.findViewById(R.id.paysuccessListView)).performItemClick(null, 0, 0);
		// The first item in the list of other deals opens deal 3.
		assertEquals("3", started(done, TuanDetailActivity.class).getStringExtra("Tuan_id"));
	}

	@Test
	public void physicalGoodsHaveNoCouponToShow() {
		login();
		TuanApplication.getSingleton().setShiWu(true); // as checkout does for goods_type 1
		PaySuccessActivity done = result("6");
		assertEquals("蓝牙音箱包邮", text(done, R.id.paysuccessTuanName));
		// With the goods flag set, both the coupon code and the link to the user's coupons stay
		// hidden.
		assertFalse(done.findViewById(R.id.paysuccessTuanCodeLayout).isShown());
		assertFalse(done.findViewById(R.id.paysuccessMyTuanQuan).isShown());
	}
}
