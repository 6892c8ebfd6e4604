/*
 * Drives the Internet-mode enquiry and payment screens for a logged-in account: child and main
 * balance, search by mobile, the child list, transfer and revert, the payment request, and
 * transfer input checks. Each test reaches a screen by its drawer position and then a tab layout,
 * and checks the confirmation text with the PIN masked. It then accepts the confirmation and
 * matches the gateway's reply, often with a regular expression because ids and balances vary
 * between runs.
 */
package com.evtavex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

public class InternetEnquiryPaymentTest extends AppDriver {

	@Test
	public void enquiryShowsChildAndMainBalanceTheNumbersRechargesAndTheChildren() {
		launch(2, RAVI, RAVI_PIN);
		// The recharge to a fresh number comes first so that the later search by that number has a
		// record to list, and its reply is read only to clear it.
		recharge(5, "9811111111", "15");
		ok();
		answer();
		drawer(1);
		type(R.id.usredtmobile, ASHA);
		click(R.id.usrbtnproceed);
		assertEquals("chkbal 9812345671 ****", message());
		ok();
		assertTrue(answer().matches("Balance of Asha Mobiles \\(9812345671\\) is Rs [0-9.]+"));

		click(R.id.linlayhrzmnbl);
		click(R.id.usrbtmainbalance);
		ok();
		assertTrue(answer().startsWith("Dear Ravi Stores, your current balance is Rs "));

		click(R.id.linlayhrzsrch);
		type(R.id.usredtmobile, "9811111111");
		click(R.id.usrbtnproceed);
		assertEquals("srcmob 9811111111 ****", message());
		ok();
		// The search result opens as a new dialog, so the test waits until the current dialog
		// holds the transaction list.
		until(() -> dialog().findViewById(R.id.lvtransaction123) != null);
		ListView txns = (ListView) dialog().findViewById(R.id.lvtransaction123);
		String first = ((TextView) txns.getAdapter().getView(0, null, txns)).getText().toString();
		// (?s) lets .* run across the lines between Operator and Amount and after Amount.
		assertTrue(first, first.matches("(?s)\\( 1 \\)\nStatus : SUCCESS\nTxn ID : \\d+\nMobile : 9811111111\nOperator : DOCOMO\n.*Amount : 15.00\n.*"));

		click(dialog().findViewById(R.id.BTN_OK123));
		click(R.id.linlayhrzchlst);
		ListView children = view(R.id.ListView01);
		// At least two children must load, and the child whose balance was checked above is
		// expected first.
		until(() -> children.getAdapter().getCount() >= 2);
		assertEquals("Asha Mobiles", ((TextView) children.getAdapter().getView(0, null, children).findViewById(R.id.textname)).getText());
	}

	@Test
	public void transferAndRevertMoveBalanceToAndFromAChildPickedFromTheList() {
		launch(2, RAVI, RAVI_PIN);
		drawer(2);
		click(R.id.trbtnphbookchild);
		// The children's phone-book button opens a list dialog, and clicking row 1's layout fills
		// the transfer's mobile field with that child's number.
		until(() -> dialog().findViewById(R.id.ListView01) != null);
		ListView children = (ListView) dialog().findViewById(R.id.ListView01);
		click(children.getAdapter().getView(1, null, children).findViewById(R.id.LinearLayout01));
		assertEquals("9812345672", ((EditText) view(R.id.tredtmobile)).getText().toString());
		type(R.id.tredtamount, "100");
		click(R.id.trbtnproceed);
		assertEquals("TFR 9812345672 100 ****", message());
		ok();
		assertTrue(answer().matches("Rs 100.00 transferred to Kiran Telecom \\(9812345672\\), Ref \\d+\\. Your balance is Rs [0-9.]+"));

		// Revert is a tab of the same screen, so it is reached without reopening the drawer.
		click(R.id.linlayhrzrt);
		type(R.id.rtedtmobile, "9812345672");
		type(R.id.rtedtamount, "60");
		click(R.id.rtbtnproceed);
		assertEquals("RET 9812345672 60 ****", message());
		ok();
		assertTrue(answer().matches("Rs 60.00 reverted from Kiran Telecom \\(9812345672\\), Ref \\d+\\. Your balance is Rs [0-9.]+"));
	}

	@Test
	public void thePaymentRequestListsTheBanksAndIsPostedAndAnswered() {
		launch(2, RAVI, RAVI_PIN);
		drawer(2);
		click(R.id.linlayhrzreeq);
		Spinner banks = view(R.id.spinbanknam);
		// The bank spinner loads two items, each a DthPayBean whose getDpname is the text checked
		// here.
		until(() -> banks.getCount() == 2);
		assertEquals("HDFC Bank A/c 50100098765", ((DthPayBean) banks.getItemAtPosition(1)).getDpname());
		banks.setSelection(1);
		type(R.id.edtprbank, "Canara Bank");
		type(R.id.edtpraccno, "1122334455");
		type(R.id.edtprutrref, "UTR778899");
		type(R.id.edtpramnt, "2500");
		click(R.id.BTN_OK111);
		// The payment mode is never touched, and the reply names it as Cash.
		assertTrue(answer().matches("Payment request \\d+ of Rs 2500.00 by Cash to HDFC Bank A/c 50100098765 \\(UTR UTR778899\\) registered; it is credited once verified\\."));
	}

	@Test
	public void transferInputIsRefused() {
		launch(2, RAVI, RAVI_PIN);
		drawer(2);
		// Each check keeps the other field valid so that only one error is raised: first a
		// nine-digit number, then an amount of 0.
		type(R.id.tredtmobile, "981234567");
		type(R.id.tredtamount, "100");
		click(R.id.trbtnproceed);
		assertEquals("Invalid Mobile No.", error(view(R.id.tredtmobile)));
		type(R.id.tredtmobile, "9812345672");
		type(R.id.tredtamount, "0");
		click(R.id.trbtnproceed);
		assertEquals("Invalid Amount.", error(view(R.id.tredtamount)));
	}
}
