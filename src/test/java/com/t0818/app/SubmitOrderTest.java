/*
 * Follows an order from a deal's buy button to checkout. Each next activity is built from the
 * intent the previous screen started, and started() checks that intent's class first. loaded()
 * then waits until the total is filled in, which marks the form as loaded from the cart. Tests
 * cover login before buying, quantity, phone and note entry, the per-deal limit with a short phone
 * refused, and a reply that arrives late for an earlier quantity.
 */
package com.t0818.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.syririo.apptuan.manage.NetworkManage;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

/** Job 34: from a deal's buy button (logging in first when needed) to the order form and on to checkout. */
public class SubmitOrderTest extends AppTest {

	/** The order form as the deal page's buy button opens it for a logged-in user, loaded from the server's cart. */
	static SubmitOrderActivity form(String dealId) {
		final TuanDetailActivity detail = Robolectric.buildActivity(TuanDetailActivity.class, new Intent().putExtra("Tuan_id", dealId)).setup().get();
		// Waiting for the deal name means the deal has loaded before buy is tapped.
		waitFor("deal", () -> ((TextView) detail.findViewById(R.id.tuandetail_show_name)).length() > 0);
		detail.findViewById(R.id.tuandetail_buybutton).performClick();
		return loaded(started(detail, SubmitOrderActivity.class));
	}

	static SubmitOrderActivity loaded(Intent intent) {
		final SubmitOrderActivity form = Robolectric.buildActivity(SubmitOrderActivity.class, intent).setup().get();
		waitFor("order form", () -> ((TextView) form.findViewById(R.id.submitorderZonjia)).length() > 0);
		return form;
	}

	static Intent started(Activity a, Class<?> expected) {
		// Robolectric records started intents instead of launching them, so each screen is built
		// by hand from the recorded intent once its class is checked.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void buyLogsInFirstThenTheFormTakesQuantityPhoneAddressAndNoteToCheckout() {
		final TuanDetailActivity detail = Robolectric.buildActivity(TuanDetailActivity.class, new Intent().putExtra("Tuan_id", "5")).setup().get();
		waitFor("deal", () -> ((TextView) detail.findViewById(R.id.tuandetail_show_name)).length() > 0);
		detail.findViewById(R.id.tuandetail_buybutton).performClick();
		// Without a login, buy starts LoginActivity, and it is the login screen, not the deal,
		// that starts the form once login succeeds.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(detail, LoginActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.login_editText1)).setText("test");
		((EditText) login.findViewById(R.id.login_editText2)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		waitFor("login", () -> login.isFinishing());

		final SubmitOrderActivity form = loaded(started(login, SubmitOrderActivity.class));
		assertTrue(shows(form, "蓝牙音箱包邮") && shows(form, "数量:(最多可购买5份)") && shows(form, "张三") && shows(form, "建设路1号"));
		// One unit costs 129.0元; one more tap gives 2 × 129.0 = 258.0元, and the total changes only
		// after the form's reply is handled, hence the wait.
		assertEquals("129.0元", text(form, R.id.submitorderZonjia));
		assertEquals("13800000001", text(form, R.id.submitorderTel));
		form.findViewById(R.id.submitorderJiaImg).performClick();
		waitFor("two", () -> text(form, R.id.submitorderZonjia).equals("258.0元"));
		((EditText) form.findViewById(R.id.submitorderTel)).setText("13900000009");
		((EditText) form.findViewById(R.id.submitorderLayoutmemo)).setText("下午送");
		form.findViewById(R.id.submitorder_submit2).performClick();

		// Submit passes the deal, the edited phone, the cart's consignee id and address, and the
		// note on to CarCheckActivity, then finishes the form.
		Intent check = started(form, CarCheckActivity.class);
		assertEquals("5", check.getStringExtra("Tuan_id"));
		assertEquals("13900000009", check.getStringExtra("user_mobile"));
		assertEquals("1", check.getStringExtra("user_consignee_id"));
		assertEquals("建设路1号", check.getStringExtra("address"));
		assertEquals("下午送", check.getStringExtra("memo"));
		assertTrue(form.isFinishing());
	}

	@Test
	public void quantityStopsAtTheDealLimitAndAShortPhoneIsRefused() {
		login();
		final SubmitOrderActivity form = form("2");
		assertEquals("数量:(最多可购买2份)", text(form, R.id.submitorderShuLiang));
		// Three taps ask for 4, but deal 2 allows 2, so the count stops at 2, the total at 78.0元,
		// and the plus button shows its max drawable.
		for (int i = 0; i < 3; i++) {
			form.findViewById(R.id.submitorderJiaImg).performClick();
		}
		waitFor("max", () -> text(form, R.id.submitorderZonjia).equals("78.0元"));
		assertEquals("2", text(form, R.id.submitorderCount));
		assertEquals(R.drawable.submitorder_jia_max, shadowOf(((android.widget.ImageView) form.findViewById(R.id.submitorderJiaImg)).getDrawable()).getCreatedFromResId());

		((EditText) form.findViewById(R.id.submitorderTel)).setText("1380000");
		// A seven-digit phone gets a toast, and no screen starts.
		form.findViewById(R.id.submitorder_submit1).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void aLateReplyForAnEarlierQuantityKeepsTheLatestQuantity() throws Exception {
		login();
		final SubmitOrderActivity form = form("5");
		form.findViewById(R.id.submitorderJiaImg).performClick();
		// Polls at most 750 times 20 ms, 15 seconds in all, until message 16 is queued on the
		// form's handler.
		for (int i = 0; i < 750 && !form.handler.hasMessages(16); i++)
			Thread.sleep(20); // the reply for 2 is in, not yet handled
		// Inside the block, the idle handles the reply for 2 while the requests for 3 and 4 are
		// held back, so the older reply is handled after newer taps.
		synchronized (NetworkManage.class) { // the next requests wait on the network lock
			form.findViewById(R.id.submitorderJiaImg).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			form.findViewById(R.id.submitorderJiaImg).performClick();
		}
		// Four at 129.0 each is 516.0元; a total for 2 or 3 here would mean the late reply won.
		waitFor("four", () -> text(form, R.id.submitorderZonjia).equals("516.0元"));
		assertEquals("4", text(form, R.id.submitorderCount));
	}
}
