/*
 * Covers SMS mode, where each command goes as a text message to a gateway number. launchSms seeds
 * the preferences with a list of gateway numbers and a chosen one, clears the SMS shadow and
 * starts the main screen. confirmed accepts a confirmation, waits for the message, returns it as
 * number and text, and then clears it so that the next command is read on its own. The tests cover
 * the settings screen, the list of server numbers, each screen's command with the PIN in full in
 * the SMS but masked on the confirmation, and switching into SMS mode.
 */
package com.evtavex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

public class SmsModeTest extends AppDriver {

	private static SharedPreferences sharedPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	// SMS mode with Server Settings' list and the number chosen in Settings
	private MainActivity launchSms(String chosen) {
		// The PIN 1234 given here is the one each sent message ends with.
		prefs(1, "", "1234");
		// The list is stored as one comma-separated string, and an empty chosen number leaves the
		// choice to Settings.
		sharedPrefs().edit().putString("all_gatewaynumbers", "9000000001,9000000002").putString("gatewaynumber", chosen).commit();
		// Clears any message left by an earlier test so that sms starts out as null.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		return (MainActivity) launch();
	}

	// after the confirmation: the one SMS sent, as "number: text"
	private static String sms() {
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// Returns null while nothing has been sent, so callers can either wait for a message or
		// assert that none went.
		return sent == null ? null : sent.getDestinationAddress() + ": " + sent.getText();
	}

	private static String confirmed() {
		ok();
		until(() -> sms() != null);
		String sent = sms();
		// Clearing after the read makes the next confirmed wait for a new message instead of
		// returning this one again.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		return sent;
	}

	private static void ok(Dialog alert) {
		// The preference dialogs are AlertDialogs, so they are accepted through their positive
		// button rather than with ok.
		click(((AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void settingsKeepTheUserIdThePasswordMaskedAndTheChosenGatewayNumber() {
		launchSms("");
		drawer(8);
		startActivity(shadowOf(activity).getNextStartedActivity());
		ListView rows = view(android.R.id.list);
		// Rows 0, 1 and 2 are the user id, the password and the gateway number, and position 1 of
		// the gateway list picks the second stored number.
		item(rows, 0);
		((EditText) dialog().findViewById(android.R.id.edit)).setText(RAVI);
		ok(dialog());
		item(rows, 1);
		((EditText) dialog().findViewById(android.R.id.edit)).setText("4321");
		ok(dialog());
		item(rows, 2);
		item(((AlertDialog) dialog()).getListView(), 1);
		PreferenceActivity settings = (PreferenceActivity) activity;
		assertEquals(RAVI, settings.findPreference("userid").getSummary());
		// The password summary is always four asterisks, while the stored value is the typed PIN,
		// which the later SMS shows.
		assertEquals("****", settings.findPreference("password").getSummary());
		assertEquals("9000000002", settings.findPreference("gatewaynumber").getSummary());
		assertEquals("9000000002", sharedPrefs().getString("gatewaynumber", ""));

		// Going back from settings starts the main screen again, and the recharge then goes to the
		// chosen number with the new PIN 4321.
		settings.onBackPressed();
		startActivity(shadowOf(activity).getNextStartedActivity());
		recharge(1, "9876543210", "10");
		assertEquals("9000000002: Rr AIRTEL 9876543210 10 4321", confirmed());
	}

	@Test
	public void serverSettingsAddUpdateAndRemoveNumbersAndRefuseBlanksAndNoSelection() {
		launchSms("");
		drawer(9);
		startActivity(shadowOf(activity).getNextStartedActivity());
		ListView numbers = view(R.id.lvgatway);
		// The list shows the two seeded numbers, and update and remove with nothing selected both
		// give the same alert.
		assertEquals(2, numbers.getCount());
		click(R.id.btngsupdate);
		assertEquals("Please select item.", shadowOf((AlertDialog) dialog()).getMessage());
		click(R.id.btngsremove);
		assertEquals("Please select item.", shadowOf((AlertDialog) dialog()).getMessage());

		click(R.id.btngsadd);
		Dialog add = dialog();
		click(add.findViewById(R.id.BTN_OK));
		// An empty number is refused by an alert, and the add dialog stays open for a second try.
		assertEquals("Number field is blank.", shadowOf((AlertDialog) dialog()).getMessage());
		field(add, R.id.tableRow1).setText("9000000003");
		click(add.findViewById(R.id.BTN_OK));
		assertEquals("Record added.", toast());
		// Adding appends the new number to the stored comma-separated list.
		assertEquals("9000000001,9000000002,9000000003", sharedPrefs().getString("all_gatewaynumbers", ""));

		// Updating row 0 and then removing row 1 leaves 9000000009 and 9000000003: the edit
		// replaces the row in place, and the deletion waits for a confirmation.
		item(numbers, 0);
		click(R.id.btngsupdate);
		field(dialog(), R.id.tableRow1).setText("9000000009");
		click(dialog().findViewById(R.id.BTN_OK));
		assertEquals("Record updated.", toast());
		item(numbers, 1);
		click(R.id.btngsremove);
		ok(dialog());
		assertEquals("Record deleted.", toast());
		assertEquals(2, numbers.getCount());
		assertEquals("9000000009", numbers.getItemAtPosition(0));
		assertEquals("9000000003", numbers.getItemAtPosition(1));
		click(R.id.btngsadd);
		field(dialog(), R.id.tableRow1).setText("12");
		click(dialog().findViewById(R.id.BTN_OK));
		// A two-digit number is still added, at the end of the list.
		assertEquals("12", numbers.getItemAtPosition(2));
	}

	@Test
	public void rechargesGoAsOneSmsEachToTheChosenNumber() {
		launchSms("9000000002");
		// Each tab sends its own command code and its own operator name for position 0, with the
		// PIN masked on the confirmation and in full in the SMS.
		String[] sent = { "Rr VODAFONE 9876543210 10 1234", "STV BSNL 9876543210 10 1234", "PP VODAFONE 9876543210 10 1234", "DTH AirtelDTH 9876543210 10 1234" };
		int[] tabs = { R.id.linlayhrzrecharge, R.id.linlayhrzrechargestv, R.id.linlayhrzrechargepp, R.id.linlayhrzdth };
		for (int i = 0; i < 4; i++) {
			click(tabs[i]);
			recharge(0, "9876543210", "10");
			assertEquals(sent[i].replace(" 1234", " ****"), message());
			assertEquals("9000000002: " + sent[i], confirmed());
		}
	}

	@Test
	public void aNumberRemovedFromTheListFallsBackToTheScreensOwnNumber() {
		// The chosen number is missing from the list, so each screen sends to its own number:
		// 9000000000 for the main balance and 9999900000 for a transfer.
		launchSms("9000000005");
		drawer(1);
		click(R.id.linlayhrzmnbl);
		click(R.id.usrbtmainbalance);
		assertEquals("9000000000: bal 1234", confirmed());
		drawer(2);
		type(R.id.tredtmobile, ASHA);
		type(R.id.tredtamount, "50");
		click(R.id.trbtnproceed);
		assertEquals("9999900000: TFR 9812345671 50 1234", confirmed());
	}

	@Test
	public void enquiryCommandsAreSmsToTheGateway() {
		launchSms("9000000001");
		drawer(1);
		type(R.id.usredtmobile, ASHA);
		click(R.id.usrbtnproceed);
		assertEquals("9000000001: chkbal 9812345671 1234", confirmed());
		click(R.id.linlayhrzsrch);
		// The search tab's phone-book pick fills the mobile field, which the number in the SMS
		// confirms.
		pickContact(view(R.id.usrbtnphbook), "Meena");
		click(R.id.usrbtnproceed);
		assertEquals("9000000001: srcmob 9876543210 1234", confirmed());
	}

	@Test
	public void paymentTransferAndRevertWithANumberFromThePhoneBook() {
		launchSms("9000000001");
		drawer(2);
		pickContact(view(R.id.trbtnphbook), "Arjun");
		assertEquals("9123456789", ((EditText) view(R.id.tredtmobile)).getText().toString());
		type(R.id.tredtamount, "75");
		click(R.id.trbtnproceed);
		assertEquals("9000000001: TFR 9123456789 75 1234", confirmed());
		click(R.id.linlayhrzrt);
		type(R.id.rtedtmobile, ASHA);
		type(R.id.rtedtamount, "20");
		click(R.id.rtbtnproceed);
		assertEquals("9000000001: RET 9812345671 20 1234", confirmed());
	}

	@Test
	public void reportIsSentOnlyAfterItsConfirmation() {
		launchSms("9000000001");
		drawer(3);
		click(R.id.linlayhrzcr);
		assertEquals("Are you sure want to check Credit List?", message());
		// Cancelling the confirmation sends nothing, while the last-five and debit commands are
		// sent once they are accepted.
		click(dialog().findViewById(R.id.BTN_CANCEL1));
		assertEquals(null, sms());
		click(R.id.linlayhrzlast);
		assertEquals("9000000001: Last5 1234", confirmed());
		click(R.id.linlayhrzdr);
		assertEquals("9000000001: dblist 1234", confirmed());
	}

	@Test
	public void complaintCreateUserAndChangePinAreSmsCommands() {
		launchSms("9000000001");
		drawer(4);
		type(R.id.comedtrechid, "1001");
		click(R.id.combtnproceed);
		// With no remark typed, the complaint SMS ends in NA, and the PIN goes between the id and
		// the remark.
		assertEquals("9000000001: com 1001 1234 NA", confirmed());
		click(R.id.linlayhrzcomst);
		type(R.id.comstedtrechid, "5001");
		click(R.id.comstbtnproceed);
		assertEquals("9000000001: comstatus 5001 1234", confirmed());
		drawer(5);
		type(R.id.crtedtname, "Gopal Store");
		pickContact(view(R.id.crtbtnphbook), "Arjun");
		click(R.id.crtbtnproceed);
		// The name's space becomes an underscore, and the mobile comes from the picked contact.
		assertEquals("9000000001: RegAc Gopal_Store 9123456789 1234", confirmed());
		drawer(6);
		type(R.id.chgedtoldpin, "1234");
		type(R.id.chgedtnewpin, "5555");
		click(R.id.chgbtnpin);
		assertEquals("9000000001: Chgpin 1234 5555", confirmed());
	}

	@Test
	public void moneyTransfersGoInTheirShortForms() {
		launchSms("9000000001");
		drawer(7);
		int[] images = { R.id.imagedownbal, R.id.imageusercreate, R.id.imagepaytransfer };
		// Only the two account values and the amount are typed, and each short form runs the
		// values together with letter markers and no spaces.
		String[] sent = { "NM30012345678ISBIN0001234A500", "IMS30012345678ISBIN0001234A500", "IM9001234M9876543210A500" };
		String[][] rows = { { "30012345678", "SBIN0001234" }, { "30012345678", "SBIN0001234" }, { "9001234", "9876543210" } };
		for (int i = 0; i < 3; i++) {
			click(images[i]);
			send(dialog(), 0, rows[i][0], rows[i][1], "500");
			assertEquals("9000000001: " + sent[i], confirmed());
		}
		click(R.id.imagepaytransfer);
		Dialog form = dialog();
		// On the MMID form the phone-book button is the second child of tableRow2, and it fills
		// the mobile field.
		pickContact(((ViewGroup) form.findViewById(R.id.tableRow2)).getChildAt(1), "Meena");
		assertEquals("9876543210", field(form, R.id.tableRow2).getText().toString());
	}

	@Test
	public void choosingSmsModeBringsItsMenu() {
		launch(2, RAVI, RAVI_PIN);
		// From Internet mode, drawer entry 11 opens the mode screen. Choosing SMS stores modevalue
		// 1, and the restarted main screen lists Server Settings at drawer position 9 and hides
		// tableRowbottom.
		drawer(11);
		startActivity(shadowOf(activity).getNextStartedActivity());
		click(R.id.btnsms);
		assertEquals(1, sharedPrefs().getInt("modevalue", 0));
		startActivity(shadowOf(activity).getNextStartedActivity());
		assertEquals("Server Settings", ((ListView) view(R.id.listview_drawer)).getItemAtPosition(9));
		assertTrue(view(R.id.tableRowbottom).getVisibility() != android.view.View.VISIBLE);
	}
}
