/*
 * Chooses how the app sends its commands, stores the choice as modevalue and starts MainActivity.
 * A stored nonzero modevalue skips the chooser, and so does an unset one, since the default read
 * is 1; only a stored 0 shows it. SMS gives 1 and GTalk 3 at once. Internet first asks for the
 * mobile number and PIN, saves them as userid and password, and gives 2.
 */
package com.evtavex.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SelectMode extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (sharedPrefs.getInt("modevalue", 1) != 0) {
			startMain(sharedPrefs.getInt("modevalue", 1));
			return;
		}
		setContentView(R.layout.selectmode);

		final LinearLayout linlaylogin = (LinearLayout) findViewById(R.id.linlaylogin);
		final EditText edtloginmobile = (EditText) findViewById(R.id.edtloginmobile);
		final EditText edtloginpin = (EditText) findViewById(R.id.edtloginpin);
		// Min 0 keeps an empty field editable; max 10 stops typing at ten characters, the length
		// the login check asks for.
		edtloginmobile.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0, 10) });

		findViewById(R.id.btnsms).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startMain(1);
			}
		});
		findViewById(R.id.btngtalk).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startMain(3);
			}
		});
		// internet mode has no Settings screen: the registered mobile number and PIN are asked here
		findViewById(R.id.btninternet).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				linlaylogin.setVisibility(View.VISIBLE);
			}
		});
		findViewById(R.id.btnlogin).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String mob = edtloginmobile.getText().toString().trim();
				String pin = edtloginpin.getText().toString().trim();
				if (mob.length() != 10) {
					edtloginmobile.setError("Invalid Mobile No.");
				} else if (pin.length() <= 0) {
					edtloginpin.setError("Invalid PIN.");
				} else {
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SelectMode.this).edit();
					editor.putString("userid", mob);
					editor.putString("password", pin);
					// commit writes synchronously, so the credentials are stored before
					// MainActivity starts.
					editor.commit();
					startMain(2);
				}
			}
		});
	}

	private void startMain(int mode) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putInt("modevalue", mode);
		editor.commit();
		startActivity(new Intent(this, MainActivity.class));
		// finish takes the chooser off the back stack, so Back from MainActivity doesn't return to
		// it.
		finish();
	}
}
