package com.evtavex.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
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

	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	Activity activity;

	@Before
	public void startStandIns() throws Exception {
		StandIns.start();
		MainActivity.connection = null;
	}

	@After
	public void closeActivities() {
		for (ActivityController<?> c : started)
			try {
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
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		while (intent != null) {
			startActivity(intent);
			intent = shadowOf(activity).getNextStartedActivity();
		}
		settle();
		return activity;
	}

	MainActivity launch(int mode, String userid, String password) {
		prefs(mode, userid, password);
		return (MainActivity) launch();
	}

	Activity startActivity(Intent intent) {
		try {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			started.add(c);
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
		for (int i = 0; i < 8; i++) {
			idle();
			sleep(60);
		}
		idle();
	}

	static void until(BooleanSupplier done) {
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

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static CharSequence error(EditText field) {
		return field.getError();
	}
}
