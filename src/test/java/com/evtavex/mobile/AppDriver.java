package com.evtavex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standins.StandIns;

// Starts the app from its launcher, against the stand-ins, and works it as a user would.
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

	// the seeded gateway accounts: a parent with children, and a poor one
	static final String RAVI = "9812345670", RAVI_PIN = "1234", ASHA = "9812345671", SUNIL = "9898989898", SUNIL_PIN = "2468";

	/**
	 * Every activity built, so that each one can be torn down after the test.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	Activity activity;
	// every connection opened, and those opened on the UI thread, which a slow network would freeze
	final List<URI> opened = Collections.synchronizedList(new ArrayList<URI>()), onUiThread = Collections.synchronizedList(new ArrayList<URI>());
	// set, no connection can be made, as when the network is down
	volatile boolean offline;

	@Before
	public void startStandIns() throws Exception {
		StandIns.start();
		// The chat connection is static and would outlive a test, so it is reset first.
		MainActivity.connection = null;
		// every connection asks the JVM for its proxy first: the question tells where and how it is made
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Thrown from here, the request fails instead of connecting.
				if (offline)
					throw new IllegalStateException("the network is down");
				opened.add(uri);
				if (Looper.getMainLooper().isCurrentThread())
					onUiThread.add(uri);
				// NO_PROXY sends the connection straight to its host.
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	// no request went in the clear or with its parameters (the PIN among them) in the URL, nor on the UI thread
	// (Smack's chat sockets don't ask: GtalkModeTest watches those)
	@After
	public void noRequestInTheClearNorOnTheUiThread() {
		for (URI uri : opened)
			assertTrue("in the clear: " + uri, !uri.getScheme().equals("http") && uri.getRawQuery() == null);
		// Compared as a string so that a failure lists the URLs opened on the UI thread.
		assertEquals("[]", onUiThread.toString());
	}

	@After
	public void closeActivities() {
		for (ActivityController<?> c : started)
			try {
				// An activity that finished in onCreate can't go through pause, so its exception
				// is passed over.
				c.pause().stop().destroy();
			} catch (IllegalStateException finishedInCreate) {
			}
		started.clear();
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void prefs(int mode, String userid, String password) {
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putInt("modevalue", mode).putString("userid", userid)
				.putString("password", password).commit();
	}

	// the launcher activity as Android starts it, then what it starts in turn
	Activity launch() {
		// The earlier activities are torn down first, so each launch starts from nothing.
		closeActivities();
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		// Follows each started activity, e.g. SelectMode starting MainActivity, until one starts
		// no other.
		while (intent != null) {
			startActivity(intent);
			intent = shadowOf(activity).getNextStartedActivity();
		}
		settle();
		return activity;
	}

	MainActivity launch(int mode, String userid, String password) {
		prefs(mode, userid, password);
		launch();
		// Internet mode fetches the wallet and the news in the background; waiting for both keeps
		// tests from reading empty views.
		if (mode == 2)
			until(() -> wallet().length() > 0 && ((TextView) view(R.id.textnews)).getText().length() > 0);
		return (MainActivity) activity;
	}

	// the wallet balance the Recharge screen shows in internet mode
	String wallet() {
		return ((TextView) view(R.id.textwallet)).getText().toString();
	}

	Activity startActivity(Intent intent) {
		// Activities that called finish are destroyed before the next is built, as the system
		// would; the copy allows removal while looping.
		for (ActivityController<?> c : new ArrayList<ActivityController<?>>(started))
			if (c.get().isFinishing()) {
				started.remove(c);
				c.pause().stop().destroy();
			}
		try {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			started.add(c);
			// setup runs create, start, postCreate, resume and visible.
			activity = c.setup().get();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// lets the app's threads (300 ms pauses, HTTP and chat round trips) finish and post their results
	static void settle() {
		// Eight rounds of 60 ms, about half a second, with the main looper drained between rounds
		// and once after.
		for (int i = 0; i < 8; i++) {
			idle();
			sleep(60);
		}
		idle();
	}

	static void until(BooleanSupplier done) {
		// Polls every 50 ms for up to 200 rounds, about 10 seconds, then asserts the condition one
		// last time.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			sleep(50);
			idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	<T extends View> T view(int id) {
		T v = activity.findViewById(id);
		assertTrue("no view " + id, v != null);
		return v;
	}

	void click(int id) {
		click(view(id));
	}

	static void click(View v) {
		v.performClick();
		settle();
	}

	void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	void drawer(int position) {
		AdapterView<?> list = view(R.id.listview_drawer);
		// No row view is passed; the position doubles as the id.
		list.performItemClick(null, position, position);
		settle();
	}

	static void item(AdapterView<?> list, int position) {
		list.performItemClick(null, position, position);
		settle();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	// the message of the latest customdialog (confirm or info)
	static String message() {
		return text(dialog(), R.id.textViewmsg1);
	}

	// OK on the latest customdialog
	static void ok() {
		click(dialog().findViewById(R.id.BTN_OK1));
	}

	// waits for the Info dialog that answers a request, and gives its message
	static String answer() {
		until(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.textViewtitle1) != null
				&& "Info".equals(text(dialog(), R.id.textViewtitle1)));
		return message();
	}

	// the field a dialog built in one of mydialog's rows
	static EditText field(Dialog dialog, int row) {
		return (EditText) ((ViewGroup) dialog.findViewById(row)).getChildAt(0);
	}

	/**
	 * mydialog's rows in field order; send's first index counts from here, so 1 starts at
	 * tableRow2.
	 */
	private static final int[] ROWS = { R.id.tableRow1, R.id.tableRow2, R.id.tableRow3, R.id.tableRow33, R.id.tableRow333, R.id.tableRow3333, R.id.tableRow33333 };

	// mydialog's fields filled in row order, from the row at index first, then its OK pressed
	static void send(Dialog form, int first, String... values) {
		for (int i = 0; i < values.length; i++)
			field(form, ROWS[first + i]).setText(values[i]);
		click(form.findViewById(R.id.BTN_OK));
	}

	// an operator of the Recharge screen's grid, its form filled and sent
	Dialog recharge(int operator, String number, String amount) {
		item((GridView) view(R.id.gridView1), operator);
		Dialog form = dialog();
		send(form, 1, number, amount);
		return form;
	}

	// the device's contacts, which Robolectric doesn't have: a provider answering the app's Phone query
	public static class Contacts extends ContentProvider {
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The provider ignores projection, selection and order; pickContact counts on exactly
			// these two rows.
			MatrixCursor c = new MatrixCursor(new String[] { "display_name", "data1" });
			c.addRow(new Object[] { "Meena", "+91 98765-43210" });
			c.addRow(new Object[] { "Arjun", "09123456789" });
			return c;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// the phone book opened by its button: the rows listed, filtered by a name, the match picked
	static void pickContact(View bookButton, String filter) {
		// Registered under the contacts authority, so the app's Phone query reaches Contacts.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		click(bookButton);
		Dialog book = dialog();
		ListView rows = (ListView) book.findViewById(R.id.ListView01);
		assertEquals(2, rows.getAdapter().getCount());
		// A row reads as the name, a newline, then the number.
		assertEquals("Arjun\n09123456789", rows.getAdapter().getItem(0));
		((EditText) book.findViewById(R.id.EditText01)).setText(filter);
		settle();
		assertEquals(1, rows.getAdapter().getCount());
		// Unlike item, a built row view is passed with the click.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		settle();
	}

	// the texts a screen shows, one per line
	static String screenText(View view) {
		// A TextView, buttons and fields among them, ends the walk; a group adds its children's
		// texts in order, any other view nothing.
		if (view instanceof TextView)
			return ((TextView) view).getText() + "\n";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			sb.append(screenText(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static CharSequence error(EditText field) {
		return field.getError();
	}
}
