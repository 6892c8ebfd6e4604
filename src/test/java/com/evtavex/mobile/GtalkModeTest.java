/*
 * Works the app in GTalk mode (modevalue 3) through AppDriver. Each test saves GTalk settings from
 * drawer item 9, talks to the app over a second chat connection, sends commands and reads the
 * replies shown in the chat dialog. A connection creation listener, added before and removed after
 * each test, records whether each connection the app holds as MainActivity.connection was made on
 * the UI thread. logOut fails the test if any was, and disconnects the app's connection so no
 * login carries into the next test.
 */
package com.evtavex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

public class GtalkModeTest extends AppDriver {

	// for each chat connection the app makes, whether it was made on the UI thread, which a slow network would freeze
	private final List<Boolean> createdOnUiThread = new CopyOnWriteArrayList<Boolean>();
	/**
	 * Compared when a connection is created, so a connection the test opens itself is not counted.
	 */
	private final ConnectionCreationListener created = c -> {
		if (c == MainActivity.connection)
			createdOnUiThread.add(Looper.getMainLooper().isCurrentThread());
	};

	@Before
	public void watchChatConnections() {
		Connection.addConnectionCreationListener(created);
	}

	@After
	public void logOut() {
		Connection.removeConnectionCreationListener(created);
		if (MainActivity.connection != null)
			MainActivity.connection.disconnect();
		assertFalse(createdOnUiThread.contains(true));
	}

	// GTalk Settings filled in and saved; the dialog closes once the login is done
	private Dialog gtalkSettings(String user, String password, String recipient) {
		drawer(9);
		Dialog settings = dialog();
		((EditText) settings.findViewById(R.id.gtalkuserid)).setText(user);
		((EditText) settings.findViewById(R.id.gtalkpassword)).setText(password);
		((EditText) settings.findViewById(R.id.gtalkrecipientuserid)).setText(recipient);
		// click settles the looper, but the login may still be running; the tests that log in wait
		// for the dialog to close.
		click(settings.findViewById(R.id.btngtalksave));
		return settings;
	}

	// a chat connection left open keeps its packet reader thread
	private static boolean chatSocketOpen() {
		// Only the thread name is checked, so any live thread whose name starts this way counts.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Smack Packet Reader") && t.isAlive())
				return true;
		return false;
	}

	// waits for the chat dialog and gives its sender and text
	private static String chat() {
		until(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.textViewmsg1g) != null);
		return text(dialog(), R.id.textViewtitle1g) + ": " + text(dialog(), R.id.textViewmsg1g);
	}

	@Test
	public void loggedInTheAppShowsAnIncomingChatAndStoresItInTheInboxWhenTicked() throws Exception {
		launch(3, RAVI, RAVI_PIN);
		Dialog settings = gtalkSettings("ravi.stores@gmail.com", "ravi-pass", "recharge.gateway@gmail.com");
		until(() -> !settings.isShowing());
		assertEquals("Logged in as ravi.stores@gmail.com/Smack", toast());

		// A second account connects on its own and sends a chat to Ravi's address, which the app
		// should show as an incoming message.
		XMPPConnection sunil = new XMPPConnection(new ConnectionConfiguration("talk.google.com", 5222, "gmail.com"));
		sunil.connect();
		sunil.login("sunil.recharge@gmail.com", "sunil-pass");
		Message hello = new Message("ravi.stores@gmail.com", Message.Type.chat);
		hello.setBody("Please recharge 9876543210 for Rs 50");
		sunil.sendPacket(hello);
		assertEquals("sunil.recharge@gmail.com: Please recharge 9876543210 for Rs 50", chat());
		sunil.disconnect();

		((CheckBox) dialog().findViewById(R.id.checkBox1g)).setChecked(true);
		// With the box ticked, OK stores the message in the SMS inbox; get(0) is the first insert
		// the resolver saw.
		click(dialog().findViewById(R.id.BTN_OK1g));
		ShadowContentResolver.InsertStatement stored = shadowOf(context().getContentResolver()).getInsertStatements().get(0);
		assertEquals("content://sms/inbox", stored.getUri().toString());
		assertEquals("sunil.recharge@gmail.com", stored.getContentValues().getAsString("address"));
		assertEquals("Please recharge 9876543210 for Rs 50", stored.getContentValues().getAsString("body"));
	}

	@Test
	public void aCommandGoesByChatToTheGatewayAndItsReplyIsShown() {
		launch(3, RAVI, RAVI_PIN);
		Dialog settings = gtalkSettings("ravi.stores@gmail.com", "ravi-pass", "recharge.gateway@gmail.com");
		until(() -> !settings.isShowing());
		// Operator 1 of the grid, with the number and amount in form rows 1 and 2; the confirm
		// dialog then shows the command before OK sends it.
		recharge(1, "9876543210", "10");
		assertEquals("Rr AIRTEL 9876543210 10 ****", message());
		ok();
		// The reply comes back by chat from the recipient set in settings; the regex allows any
		// transaction id and balance.
		assertTrue(chat().matches("recharge.gateway@gmail.com: Recharge SUCCESS: AIRTEL 9876543210 Rs 10.00, Txn ID \\d+\\. Your balance is Rs [0-9.]+"));
		click(dialog().findViewById(R.id.BTN_OK1g));

		drawer(7);
		click(R.id.imagepaytransfer);
		// From row 0: the MMID, mobile number and amount of the transfer form.
		send(dialog(), 0, "9001234", "9876543210", "40");
		ok();
		assertTrue(chat().startsWith("recharge.gateway@gmail.com: IMPS-MMID of Rs 40.00 to MMID 9001234 mobile 9876543210 accepted"));
	}

	@Test
	public void settingsRefuseBadCredentialsAndAWrongPasswordGivesNoConnection() {
		launch(3, RAVI, RAVI_PIN);
		// Each of the first three settings is refused with its own toast.
		gtalkSettings("ravi.stores", "ravi-pass", "recharge.gateway@gmail.com");
		assertEquals("Please enter valid UserId.", toast());
		gtalkSettings("ravi.stores@gmail.com", "", "recharge.gateway@gmail.com");
		assertEquals("Please enter valid Password.", toast());
		gtalkSettings("ravi.stores@gmail.com", "ravi-pass", "gateway.user@example.com");
		assertEquals("Please enter valid Recipient UserId.", toast());
		// With a wrong password the dialog still closes, but the connection stays null and its
		// reader thread must end.
		Dialog settings = gtalkSettings("ravi.stores@gmail.com", "wrong", "recharge.gateway@gmail.com");
		until(() -> !settings.isShowing());
		assertEquals("[SettingsDialog] Failed to log in as ravi.stores@gmail.com", toast());
		assertEquals(null, MainActivity.connection);
		until(() -> !chatSocketOpen());
	}

	@Test
	public void savedCredentialsLogInAgainOnResumeAwayFromTheUiThreadAndAWrongOneLeavesNoConnection() {
		// Stored GTalk credentials alone, with no settings dialog, should make the app log in when
		// it starts.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("gtalkuser", "ravi.stores@gmail.com").putString("gtalkpass", "ravi-pass").commit();
		launch(3, RAVI, RAVI_PIN);
		until(() -> MainActivity.connection != null && MainActivity.connection.isAuthenticated());
		assertEquals("ravi.stores@gmail.com/Smack", MainActivity.connection.getUser());
		// Exactly one connection was made, and it was made off the UI thread.
		assertEquals("[false]", createdOnUiThread.toString());

		PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("gtalkpass", "wrong").commit();
		// Relaunching with a wrong password makes a second connection, which must not remain as
		// MainActivity.connection.
		launch();
		until(() -> createdOnUiThread.size() == 2 && MainActivity.connection == null && !chatSocketOpen());
	}

	@Test
	public void withoutLoginOrAValidRecipientNothingIsSent() {
		launch(3, RAVI, RAVI_PIN);
		drawer(1);
		// Opens the main balance request; with no login, its OK ends in the not-logged-in answer.
		click(R.id.linlayhrzmnbl);
		click(R.id.usrbtmainbalance);
		ok();
		assertEquals("You are not Login in GTalk.", answer());

		PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("gtalkrecipient", "gw@mail.in").commit();
		click(R.id.usrbtmainbalance);
		assertEquals("Recipient UserId is not valid.", message());
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("gtalkrecipient", "gw@gmail.in").commit();
		click(R.id.usrbtmainbalance);
		ok();
		assertEquals("You are not Login in GTalk.", answer());
	}
}
