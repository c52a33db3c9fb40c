/*
 * Drives the bank card grid opened from the my tab and checks each change against the server's
 * cards list. add opens the add dialog, types a number and waits until the server has seen the add
 * request. The grid is then polled until the number shows. row(...) is compared against 0 to tell
 * whether a text is shown.
 */
package com.t0818.app;

import static com.t0818.app.VoucherTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;

/** Job 51: my bank cards on the member-card service: list, add, delete. */
public class BankCardTest extends AppTest {

	/**
	 * A linear search of the server's cards by card_no; returns null when none matches.
	 */
	private JSONObject card(String no) {
		JSONArray a = server.store.list("cards");
		for (int i = 0; i < a.length(); i++)
			if (no.equals(a.optJSONObject(i).optString("card_no")))
				return a.optJSONObject(i);
		return null;
	}

	private void add(BankListActivity bank, String no) {
		// Counted beforehand, so the wait ends on this add's request whatever the answer.
		int added = server.requests("mobile/cardadd");
		bank.findViewById(R.id.daijinquan_add).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dlg.findViewById(R.id.txtBankNo)).setText(no);
		// The negative button is the one that submits here.
		dlg.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor("card add", () -> server.requests("mobile/cardadd") > added);
	}

	@Test
	public void myCardsAreListedAddedAndDeleted() {
		final BankListActivity bank = VoucherTest.fromTabMy(R.id.tabmy_creditcard, BankListActivity.class);
		final GridView grid = (GridView) bank.findViewById(R.id.bankGird);
		waitFor("cards", () -> row(grid, "6222020200001234567") >= 0);
		// The number and the bank name share a row, so the card is shown with its bank.
		assertTrue(row(grid, "6222020200001234567") == row(grid, "工商银行"));

		add(bank, "1234567890123456"); // no bank of ours: the server refuses, nothing is stored
		assertEquals(null, card("1234567890123456"));
		// Spaces typed in the number are gone from the stored and shown card.
		add(bank, "6227 0012 3450 0051");
		waitFor("new card", () -> row(grid, "6227001234500051") >= 0);
		// The card belongs to the logged-in user, id 1.
		assertEquals(1, card("6227001234500051").optInt("user_id"));
		assertTrue(row(grid, "6227001234500051") == row(grid, "建设银行"));

		// A fresh view is built from the adapter for that position to reach its delete button.
		grid.getAdapter().getView(row(grid, "6227001234500051"), null, grid).findViewById(R.id.btnDel).performClick();
		// The negative button also confirms the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor("deleted", () -> row(grid, "6227001234500051") < 0);
		assertEquals(null, card("6227001234500051"));
		// Only the chosen card is removed.
		assertTrue(row(grid, "6222020200001234567") >= 0);
	}
}
