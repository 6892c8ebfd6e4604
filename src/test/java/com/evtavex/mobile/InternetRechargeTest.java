/*
 * Covers Internet-mode recharges started from the main screen: the mobile, STV, postpaid and DTH
 * tabs, refused input, a short balance, the wallet and news texts, tariff plans that fill the
 * amount, and a phone-book pick. The form field keeps the last recharge dialog so that send can
 * refill it with new values. Both local helpers return null while that same dialog is still
 * current, which means the input was refused and no confirmation opened.
 */
package com.evtavex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class InternetRechargeTest extends AppDriver {

	/**
	 * Set by recharge and by the tests that open the grid, and read by send and by the field
	 * lookups that follow.
	 */
	private Dialog form;

	// an operator of a tab, its form filled and sent: the confirmation's text
	private String recharge(int tab, int operator, String number, String amount) {
		// The tab is clicked first so that the form opened for the operator belongs to that tab.
		click(tab);
		form = recharge(operator, number, amount);
		// Refused input keeps the form as the current dialog, which is reported as null; any other
		// dialog is the confirmation, so its text is returned.
		return dialog() == form ? null : message();
	}

	private String send(String number, String amount) {
		// Refills the same form with a new number and amount, and reports the outcome the same way
		// recharge does.
		send(form, 1, number, amount);
		return dialog() == form ? null : message();
	}

	@Test
	public void mobileRechargeIsConfirmedAnsweredAndLowersTheBalance() {
		launch(2, RAVI, RAVI_PIN);
		// The balance is read before the recharge. After a refresh it must fall by exactly 10,
		// which is polled because the refresh finishes later.
		double before = Double.parseDouble(wallet());
		// The command is the code Rr, then the operator name for position 1, the number, the
		// amount and the masked PIN.
		assertEquals("Rr AIRTEL 9876543210 10 ****", recharge(R.id.linlayhrzrecharge, 1, "9876543210", "10"));
		ok();
		assertTrue(answer().matches("Recharge SUCCESS: AIRTEL 9876543210 Rs 10.00, Txn ID \\d+\\. Your balance is Rs [0-9.]+"));
		click(R.id.btnbalrefresh);
		until(() -> Double.parseDouble(wallet()) == before - 10);
	}

	@Test
	public void stvPostpaidAndDthRechargesSendTheirCommands() {
		launch(2, RAVI, RAVI_PIN);
		assertEquals("STV BSNL 9876543210 20 ****", recharge(R.id.linlayhrzrechargestv, 0, "9876543210", "20"));
		ok();
		assertTrue(answer().startsWith("Recharge SUCCESS: BSNL 9876543210 Rs 20.00"));
		assertEquals("PP IDEA 9876543211 30 ****", recharge(R.id.linlayhrzrechargepp, 2, "9876543211", "30"));
		ok();
		assertTrue(answer().startsWith("Recharge SUCCESS: IDEA 9876543211 Rs 30.00"));
		// The DTH command writes the operator in mixed case, while the reply gives it in capitals.
		assertEquals("DTH TataSky 5566778899 40 ****", recharge(R.id.linlayhrzdth, 3, "5566778899", "40"));
		ok();
		assertTrue(answer().startsWith("Recharge SUCCESS: TATASKY 5566778899 Rs 40.00"));
	}

	@Test
	public void badInputIsRefusedAndAShortBalanceIsShownAsTheGatewaysSentence() {
		launch(2, SUNIL, SUNIL_PIN);
		assertEquals(null, recharge(R.id.linlayhrzrecharge, 0, "987654321", "10"));
		// Errors are read from the inputs in tableRow2 for the mobile and tableRow3 for the
		// amount, and both an empty and a zero amount give Invalid Amount.
		assertEquals("Invalid Mobile No.", error(field(form, R.id.tableRow2)));
		assertEquals(null, send("9876543210", ""));
		assertEquals("Invalid Amount.", error(field(form, R.id.tableRow3)));
		assertEquals(null, send("9876543210", "0"));
		assertEquals("Invalid Amount.", error(field(form, R.id.tableRow3)));
		assertEquals("Rr VODAFONE 9876543210 5000 ****", send("9876543210", "5000"));
		ok();
		assertTrue(answer().startsWith("Recharge failed: your balance is Rs "));
	}

	@Test
	public void walletBalanceAndNewsAreShownAndTheNewsKeptForTheOtherScreens() {
		launch(2, RAVI, RAVI_PIN);
		// The wallet shows a plain decimal with exactly two places, e.g. 1234.50.
		assertTrue(wallet().matches("[0-9]+\\.[0-9]{2}"));
		assertTrue(((TextView) view(R.id.textnews)).getText().toString().startsWith("Dear Ravi Stores, Recharge on all operators"));
		// The same news text is expected right after switching to drawer entry 2, with no wait.
		drawer(2);
		assertTrue(((TextView) view(R.id.textnews)).getText().toString().startsWith("Dear Ravi Stores, Recharge on all operators"));
	}

	@Test
	public void tariffPlansFillTheAmount() {
		launch(2, RAVI, RAVI_PIN);
		// Grid item 1 opens a recharge form, and the second child of tableRow3 is the plans button
		// next to the amount.
		item((GridView) view(R.id.gridView1), 1);
		form = dialog();
		field(form, R.id.tableRow2).setText("9812345678");
		click(((android.view.ViewGroup) form.findViewById(R.id.tableRow3)).getChildAt(1));
		// The form stays the current dialog until the plans dialog opens, so the wait needs both
		// conditions.
		until(() -> dialog() != form && dialog().findViewById(R.id.tv_opcir) != null);
		Dialog plans = dialog();
		assertEquals("Airtel - Haryana", text(plans, R.id.tv_opcir));
		// The category tabs are the children of hlistview's first child. Choosing the second tab
		// lists one plan of 98, and clicking its value copies 98 into the form's amount field.
		android.view.ViewGroup categories = (android.view.ViewGroup) ((android.view.ViewGroup) plans.findViewById(R.id.hlistview)).getChildAt(0);
		assertEquals(3, categories.getChildCount());
		assertEquals("Data", ((TextView) categories.getChildAt(1)).getText());
		click(categories.getChildAt(1));
		ListView list = (ListView) plans.findViewById(R.id.lazyList1);
		assertEquals(1, list.getAdapter().getCount());
		TextView amount = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvalue);
		assertEquals("98", amount.getText());
		click(amount);
		assertEquals("98", field(form, R.id.tableRow3).getText().toString());
	}

	@Test
	public void anUnknownSeriesHasNoPlans() {
		launch(2, RAVI, RAVI_PIN);
		item((GridView) view(R.id.gridView1), 1);
		form = dialog();
		// For this number the plans lookup ends in a toast instead of a plans dialog.
		field(form, R.id.tableRow2).setText("7000000000");
		click(((android.view.ViewGroup) form.findViewById(R.id.tableRow3)).getChildAt(1));
		until(() -> "Sorry!!!\nTariff Plans not available for this Operator.".equals(toast()));
	}

	@Test
	public void thePhoneBookFillsTheLastTenDigitsOfThePickedNumber() {
		launch(2, RAVI, RAVI_PIN);
		item((GridView) view(R.id.gridView1), 0);
		form = dialog();
		// The second child of tableRow2 is the phone-book button, and the picked contact fills the
		// mobile field with ten digits.
		pickContact(((android.view.ViewGroup) form.findViewById(R.id.tableRow2)).getChildAt(1), "Meena");
		assertEquals("9876543210", field(form, R.id.tableRow2).getText().toString());
	}
}
