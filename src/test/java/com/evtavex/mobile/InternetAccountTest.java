/*
 * Drives the app in Internet mode through its account screens: login, creating a child account,
 * changing the PIN, NEFT, IMPS and MMID transfers, an unreachable gateway, and the balance-code,
 * about and DTH booking screens. Each test starts with launch, given a mode, a user id and a PIN.
 * It opens a screen by its drawer position, fills fields with type and click, and reads the
 * outcome: message gives the confirmation text, ok accepts it, and answer gives the reply. When a
 * step starts another activity, the test runs the next started intent with startActivity before it
 * looks up that screen's views.
 */
package com.evtavex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

public class InternetAccountTest extends AppDriver {

	@Test
	public void choosingInternetModeAsksForTheMobileAndPin() {
		launch(1, "", "");
		drawer(11);
		// The lookup's default is 1, so this assertion fails unless modevalue has been stored as
		// 0.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(context()).getInt("modevalue", 1));
		startActivity(shadowOf(activity).getNextStartedActivity());
		click(R.id.btninternet);
		// A nine-digit number is refused, and the error is read from the mobile field itself, not
		// from a dialog.
		type(R.id.edtloginmobile, "981234567");
		type(R.id.edtloginpin, "1234");
		click(R.id.btnlogin);
		assertEquals("Invalid Mobile No.", error(view(R.id.edtloginmobile)));
		type(R.id.edtloginmobile, RAVI);
		// A valid number with an empty PIN isolates the PIN check, so only that field's error is
		// expected.
		type(R.id.edtloginpin, "");
		click(R.id.btnlogin);
		assertEquals("Invalid PIN.", error(view(R.id.edtloginpin)));
		type(R.id.edtloginpin, RAVI_PIN);
		click(R.id.btnlogin);
		// A good login stores the user id in the default preferences and then starts the main
		// screen, whose drawer has Statement at position 8.
		assertEquals(RAVI, PreferenceManager.getDefaultSharedPreferences(context()).getString("userid", ""));
		startActivity(shadowOf(activity).getNextStartedActivity());
		assertEquals("Statement", ((ListView) view(R.id.listview_drawer)).getItemAtPosition(8));
		// The wallet text fills in after login without a fixed moment, so the test polls with
		// until instead of reading it once.
		until(() -> wallet().length() > 0);
	}

	@Test
	public void aCreatedUserAppearsInTheChildList() {
		launch(2, RAVI, RAVI_PIN);
		drawer(5);
		type(R.id.crtedtname, "Gopal Store");
		type(R.id.crtedtmobile, "9899990001");
		click(R.id.crtbtnproceed);
		// The confirmation sends the name's space as an underscore and masks the PIN as four
		// asterisks, while the reply shows the name as typed.
		assertEquals("RegAc Gopal_Store 9899990001 ****", message());
		ok();
		assertEquals("Account created for Gopal Store (9899990001), PIN 0001.", answer());
		drawer(1);
		click(R.id.linlayhrzchlst);
		ListView children = view(R.id.ListView01);
		// The test waits for at least three rows before scanning, and it checks the phone view of
		// every row because the new account's position is not assumed.
		until(() -> children.getAdapter().getCount() >= 3);
		boolean listed = false;
		for (int i = 0; i < children.getAdapter().getCount(); i++)
			listed |= "9899990001".equals(((TextView) children.getAdapter().getView(i, null, children).findViewById(R.id.textphone)).getText());
		assertTrue(listed);
	}

	@Test
	public void changePinKeepsTheNewPinAndRefusesAWrongOldOne() {
		launch(2, "9800000001", "1111");
		drawer(6);
		type(R.id.chgedtoldpin, "9999");
		type(R.id.chgedtnewpin, "2222");
		click(R.id.chgbtnpin);
		// A wrong old PIN ends in an error on the old-PIN field instead of a confirmation.
		assertEquals("Please Enter Correct Pin", error(view(R.id.chgedtoldpin)));
		type(R.id.chgedtoldpin, "1111");
		click(R.id.chgbtnpin);
		assertEquals("Chgpin **** 2222", message());
		ok();
		assertEquals("Dear Deepa Mobiles, your PIN change successfully.", answer());
		// After the change, the new PIN replaces the stored password. The second change therefore
		// gives 2222 as the old PIN, and its confirmation shows the check now uses the stored
		// value.
		assertEquals("2222", PreferenceManager.getDefaultSharedPreferences(context()).getString("password", ""));
		type(R.id.chgedtoldpin, "2222");
		type(R.id.chgedtnewpin, "3333");
		click(R.id.chgbtnpin);
		assertEquals("Chgpin **** 3333", message());
	}

	// a money-transfer form filled row by row and sent: the confirmation's text
	private String money(int image, String... rows) {
		click(image);
		send(dialog(), 0, rows);
		return message();
	}

	@Test
	public void neftImpsAndMmidAreSentAsBpCommands() {
		launch(2, RAVI, RAVI_PIN);
		drawer(7);
		// The confirmation joins the first five values with hyphens, then adds the amount, the
		// masked PIN and the remark, e.g. 500 and rent at the end.
		assertEquals("BP NEFT 9812345670-Ramesh_Kumar-30012345678-SBIN0001234-9876543210 500 **** rent",
				money(R.id.imagedownbal, RAVI, "Ramesh Kumar", "30012345678", "SBIN0001234", "9876543210", "500", "rent"));
		ok();
		assertTrue(answer().matches("NEFT of Rs 500.00 to Ramesh Kumar, A/c 30012345678 IFSC SBIN0001234 accepted, Ref \\d+\\. Your balance is Rs [0-9.]+"));
		// An empty remark is accepted, and for IMPS only the start of the reply is checked.
		money(R.id.imageusercreate, RAVI, "Ramesh Kumar", "30012345678", "SBIN0001234", "9876543210", "200", "");
		ok();
		assertTrue(answer().startsWith("IMPS of Rs 200.00 to Ramesh Kumar, A/c 30012345678 IFSC SBIN0001234 accepted"));
		// The MMID form has six rows, with the MMID in place of the account and no IFSC, so the
		// command joins four values with hyphens.
		assertEquals("BP IMPS-MMID 9812345670-Ramesh-9001234-9876543210 300 **** fees",
				money(R.id.imagepaytransfer, RAVI, "Ramesh", "9001234", "9876543210", "300", "fees"));
		ok();
		assertTrue(answer().startsWith("IMPS-MMID of Rs 300.00 to Ramesh, MMID 9001234 mobile 9876543210 accepted"));
	}

	// OK on a confirmation, with the network down: the request is answered by an error, not by an empty dialog
	private static void okAndError() {
		ok();
		assertEquals("Error in sending request.", answer());
	}

	@Test
	public void aRequestThatCannotReachTheGatewayIsToldAsAnError() {
		launch(2, RAVI, RAVI_PIN);
		// offline stays set for the rest of the test, so each screen below is expected to end in
		// the same error text.
		offline = true;
		recharge(1, "9876543210", "10");
		okAndError();
		drawer(1);
		type(R.id.usredtmobile, ASHA);
		click(R.id.usrbtnproceed);
		okAndError();
		// The child list asks the gateway without a confirmation, so its error is read directly,
		// without ok first.
		click(R.id.linlayhrzchlst);
		assertEquals("Error in sending request.", answer());
		drawer(2);
		type(R.id.tredtmobile, ASHA);
		type(R.id.tredtamount, "25");
		click(R.id.trbtnproceed);
		okAndError();
		click(R.id.trbtnphbookchild);
		assertEquals("Error in sending request.", answer());
		drawer(4);
		type(R.id.comedtrechid, "1001");
		type(R.id.comedtremark, "not credited");
		click(R.id.combtnproceed);
		okAndError();
		drawer(5);
		type(R.id.crtedtname, "Gopal Store");
		type(R.id.crtedtmobile, "9899990002");
		click(R.id.crtbtnproceed);
		okAndError();
		drawer(6);
		type(R.id.chgedtoldpin, RAVI_PIN);
		type(R.id.chgedtnewpin, "2222");
		click(R.id.chgbtnpin);
		okAndError();
		// A PIN change that could not be sent leaves the stored password at its old value.
		assertEquals(RAVI_PIN, PreferenceManager.getDefaultSharedPreferences(context()).getString("password", ""));
		drawer(7);
		money(R.id.imagepaytransfer, RAVI, "Ramesh", "9001234", "9876543210", "300", "fees");
		okAndError();
	}

	@Test
	public void balanceCodeAndAboutScreens() {
		launch(2, RAVI, RAVI_PIN);
		drawer(10);
		assertTrue(((TextView) view(R.id.textnews)).getText().toString().startsWith("Dear Ravi Stores,"));
		assertTrue(screenText(view(R.id.content_frame)).contains("Airtel: *123#"));
		drawer(12);
		assertTrue(screenText(view(R.id.content_frame)).startsWith("Evtavex Mobile\nVersion 1.0\n"));
		// Going back from the about screen must bring back the screen holding gridView1, and
		// settle runs before that lookup.
		activity.onBackPressed();
		settle();
		assertTrue(activity.findViewById(R.id.gridView1) != null);
	}

	@Test
	public void dthBookingListsTheOperatorsAndSendsTheBooking() {
		launch(2, RAVI, RAVI_PIN);
		drawer(9);
		Spinner operators = view(R.id.spindthop);
		// The operator spinner fills later with three entries, so the test waits for them before
		// selecting position 1.
		until(() -> operators.getCount() == 3);
		operators.setSelection(1);
		type(R.id.edtdthname, "Vijay");
		type(R.id.edtdthmobile, "987654321");
		type(R.id.edtdthaddress, "12 MG Road, Pune");
		click(R.id.btndthbook);
		// This form refuses a nine-digit mobile with a toast, unlike the field errors of the other
		// forms.
		assertEquals("Please enter valid Mobile No.", toast());
		type(R.id.edtdthmobile, "9876543219");
		click(R.id.btndthbook);
		assertTrue(answer().matches("DTH booking \\d+ registered: Dish TV for Vijay \\(9876543219\\), 12 MG Road, Pune\\."));
	}
}
