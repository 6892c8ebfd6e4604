/*
 * Checks the Internet-mode reports: the last recharges, the debit and credit lists, complaint
 * registration and status, and the three statement screens over a date range, including an empty
 * range and an unreachable gateway. The local recharge returns the transaction id parsed from the
 * reply so that later steps can look it up, and row reads the whole text of one list entry.
 * statement opens a report from the Statement dialog, which starts a new activity that must be run
 * before its date fields can be typed into.
 */
package com.evtavex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class InternetReportsTest extends AppDriver {

	// a recharge through the Recharge screen: its transaction id
	private String recharge(String number, String amount) {
		// Uses operator 0, and the reply must contain Txn ID followed by digits, e.g. Txn ID 4711
		// returns 4711.
		recharge(0, number, amount);
		ok();
		Matcher m = Pattern.compile("Txn ID (\\d+)").matcher(answer());
		assertTrue(m.find());
		return m.group(1);
	}

	private static String row(ListView list, int position) {
		// Each row is built fresh from the adapter, and its whole text sits in the spinnerTarget56
		// view.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.spinnerTarget56)).getText().toString();
	}

	@Test
	public void reportListsTheLastRechargesCreditsAndDebits() {
		launch(2, RAVI, RAVI_PIN);
		String id = recharge("9822222222", "12");
		drawer(2);
		type(R.id.tredtmobile, ASHA);
		type(R.id.tredtamount, "25");
		click(R.id.trbtnproceed);
		ok();
		answer();
		// The report screen opens on its default list, where the recharge just made is entry ( 1
		// ).
		drawer(3);
		ListView list = view(R.id.ListViewCrDr);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertTrue(row(list, 0).startsWith("( 1 )\nStatus : SUCCESS\nTxn ID : " + id + "\nMobile : 9822222222\nOperator : VODAFONE\n"));

		click(R.id.linlayhrzdr);
		// The debit tab refills the same ListView, and the wait ends only when row 0 shows a DEBIT
		// entry so that the earlier rows are not read. The transfer of 25 is expected as the last
		// row.
		until(() -> list.getAdapter().getCount() > 0 && row(list, 0).contains("Txn Type : DEBIT"));
		assertTrue(row(list, list.getAdapter().getCount() - 1).matches("(?s)\\( \\d+ \\)\nAmount : 25.00\nCurrent Amt : [0-9.]+\nTxn Type : DEBIT\nUserName : Asha Mobiles\nPaymentType : Transfer\n.*Remark : Transfer to 9812345671"));

		// Logs in as the child that received the transfer to find the matching credit of 25.
		launch(2, ASHA, "4321");
		drawer(3);
		click(R.id.linlayhrzcr);
		ListView credits = view(R.id.ListViewCrDr);
		until(() -> credits.getAdapter().getCount() > 0 && row(credits, 0).contains("Txn Type : CREDIT"));
		assertTrue(row(credits, credits.getAdapter().getCount() - 1).contains("Amount : 25.00\nCurrent Amt : "));
	}

	@Test
	public void aComplaintOnARechargeIsRegisteredAndItsStatusShown() {
		launch(2, RAVI, RAVI_PIN);
		String id = recharge("9833333333", "11");
		drawer(4);
		type(R.id.comedtrechid, id);
		type(R.id.comedtremark, "not credited");
		click(R.id.combtnproceed);
		// The complaint command puts the masked PIN between the recharge id and the remark.
		assertEquals("com " + id + " **** not credited", message());
		ok();
		// The complaint id is captured from the reply and typed into the status tab.
		Matcher m = Pattern.compile("Complaint registered, Complaint ID (\\d+) for recharge " + id + "\\.").matcher(answer());
		assertTrue(m.matches());

		click(R.id.linlayhrzcomst);
		type(R.id.comstedtrechid, m.group(1));
		click(R.id.comstbtnproceed);
		ok();
		assertEquals("Complaint ID " + m.group(1) + "\n------------------------\nRecharge " + id + ": VODAFONE 9833333333 Rs 11.00"
				+ "\n------------------------\nRemark: not credited\n------------------------\nStatus: OPEN", answer());
	}

	// the Statement dialog's report: its screen, submitted for a date range, listed or the "No Data Found" toast
	private ListView statement(int report, String from, String to) {
		drawer(8);
		// Statement is drawer entry 8. It opens a dialog whose report rows each start a new
		// activity.
		click(dialog().findViewById(report));
		Intent next = shadowOf(activity).getNextStartedActivity();
		startActivity(next);
		type(R.id.edtStartDT, from);
		type(R.id.edtEndDT, to);
		click(R.id.btnSubmit);
		return view(R.id.lazyList);
	}

	@Test
	public void theThreeStatementsListTheRecordsOfTheChosenDates() {
		launch(2, SUNIL, SUNIL_PIN);
		recharge("9844444444", "13");
		// Dates are typed as yyyy-MM-dd, and only today's range includes the recharge of 13.
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		int[] reports = { R.id.relDailyStatement, R.id.relStatementReport, R.id.relRechargeReport };
		// Each report shows the amount in its own view and format: 13.00, 13 and 13.00.
		int[] fields = { R.id.txtBookingIn, R.id.txtAmount, R.id.txtAmount };
		String[] values = { "13.00", "13", "13.00" };
		for (int i = 0; i < 3; i++) {
			ListView list = statement(reports[i], today, today);
			until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
			assertEquals(values[i], ((TextView) list.getAdapter().getView(0, null, list).findViewById(fields[i])).getText());
			if (i == 0) // the day starts at midnight, in 24-hour time
				assertEquals(today.replace('-', '/') + " 00:00:00", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtCreatedDate)).getText());
			// Relaunching returns to the main screen so that the next turn of the loop can open
			// the drawer again.
			launch();
		}
		// A range with no records gives a toast and leaves the adapter empty.
		ListView list = statement(R.id.relRechargeReport, "2001-01-01", "2001-01-31");
		until(() -> "No Data Found between Selected Dates..!".equals(toast()));
		assertEquals(0, list.getAdapter().getCount());

		// a request that can't reach the gateway is told as such, not only as a range without records
		offline = true;
		for (int report : reports) {
			launch();
			// Toasts from earlier reports are cleared so that the wait cannot match an old one.
			ShadowToast.reset();
			statement(report, today, today);
			until(() -> "Unable to fetch data from server".equals(toast()));
		}
	}
}
