/*
 * A preference screen for editing a password and a user id, and for picking a gateway number from
 * a list built from a comma-separated stored string. onCreate fills that list and enables or
 * disables it from the stored "modevalue". onResume registers the activity as a change listener
 * and refreshes the summaries of the three keys; onPause unregisters it. updatePreference masks
 * the password in its summary and copies the password and the chosen gateway number into static
 * fields on Apputils, which other screens share. Pressing back reopens MainActivity.
 */
package com.evtavex.mobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.widget.ListView;

public class SettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private Typeface tf;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setttings);
		
		 // Relaxes the thread policy on API levels above 9 so that disk or network work on the
		 // main thread is not flagged.
		 if (android.os.Build.VERSION.SDK_INT > 9) {
		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		      StrictMode.setThreadPolicy(policy);
		    } 

		addPreferencesFromResource(R.xml.setting);
		
		ListView lv = getListView();
		lv.setBackgroundColor(Color.TRANSPARENT);
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setDividerHeight(4);
		
		SharedPreferences gtPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to Apputils.SERVER_NO when the key was never stored; a value such as
		// "111,222" becomes two list entries.
		String val=gtPrefs.getString("all_gatewaynumbers", Apputils.SERVER_NO);
		System.out.println("val gtwy nolist pref="+val);
		// An empty array is kept when the stored string is null or empty, so the list offers no
		// choices and updatePreference takes its no-entries branch.
		String[] entries=new String[0];
		if(val!=null && !val.equals(""))
		{
			
			entries=val.split(",");
			
		}
		
		ListPreference gatewayNumberListPref = (ListPreference)getPreferenceScreen().findPreference("gatewaynumber");
		gatewayNumberListPref.setEntries(entries);
		// Entries and values are the same strings, so the value saved for "gatewaynumber" is the
		// displayed number itself.
		gatewayNumberListPref.setEntryValues(entries);
		
		gatewayNumberListPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Shows the new choice at once; returning true lets the preference store the
                // value, which then triggers onSharedPreferenceChanged.
                preference.setSummary(String.valueOf(newValue));
                preference.setDefaultValue(newValue);
                return true;
            }
        });
		// Mode 2 disables the gateway choice, and modes 1 and 3 enable it; any other mode leaves
		// the preference's enabled state unchanged.
		int mode = PreferenceManager.getDefaultSharedPreferences(this).getInt("modevalue", 1);
		if(mode==2)
		{
			gatewayNumberListPref.setEnabled(false);
			
		}
		else if(mode==1)
		{
			gatewayNumberListPref.setEnabled(true);
		}
		else if(mode==3)
		{
			gatewayNumberListPref.setEnabled(true);
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so summary updates only run while the screen is
		// in the foreground.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		
		// Refreshes the summaries for values stored earlier, since the listener fires only on
		// later changes.
		updatePreference("password");
		updatePreference("userid");
		updatePreference("gatewaynumber");
		
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
		// Keys other than the three handled ones fall through updatePreference and do nothing.
		updatePreference(key);
		
	}
	
	private void updatePreference(String key){
		
		if (key.equals("password")) {
			Preference preference = findPreference(key);
			if (preference instanceof EditTextPreference) {
				EditTextPreference editTextPreference = (EditTextPreference) preference;
				// Hides the typed characters in the password edit box.
				editTextPreference.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
				editTextPreference.getEditText().setTypeface(tf);
				 if (!TextUtils.isEmpty(editTextPreference.getText()))    { 
					 // Builds one '*' per stored character, so "1234" is summarised as "****" and
					 // shows only the length.
					 String maskedPw="";
					 if(editTextPreference.getText()!=null)
					 {
						 for(int j=0;j<editTextPreference.getText().length();j++)
						 {
							 maskedPw=maskedPw+"*"; 
						 }
					 
						 editTextPreference.setSummary(maskedPw); 
					 

						 // Only a non-empty password is copied; when it is empty, the shared field
						 // keeps whatever value it held before.
						 Apputils.RECHARGE_REQUEST_PIN=editTextPreference.getText();
					 }

		           } else {
					 editTextPreference.setSummary("Enter Password"); }
		 
			}
		} 
		else if(key.equals("userid")){
			Preference preference = findPreference(key);
			if (preference instanceof EditTextPreference) {
				EditTextPreference editTextPreference = (EditTextPreference) preference;
				editTextPreference.getEditText().setTypeface(tf);
				 if (!TextUtils.isEmpty(editTextPreference.getText()))    { 
					 // The user id is shown as its own summary.
					 editTextPreference.setSummary(editTextPreference.getText());
					
		           } else {
					   editTextPreference.setSummary("Enter Mobile No");
		           }
			}
		}
		else if(key.equals("gatewaynumber"))
		{
			Preference preference = findPreference(key);
			if (preference instanceof ListPreference) {
				ListPreference listPreference = (ListPreference) preference;
				// With no entries, for example when the stored gateway list was empty, the
				// fallback number is used.
				if(listPreference!=null && listPreference.getEntries().length>0)
				{
					Log.i("Settings:listp:", ":"+listPreference.getValue());
				
					if(listPreference.getValue()!=null)
					{
						if (!TextUtils.isEmpty(listPreference.getValue()))    { 
							
							preference.setSummary(listPreference.getValue()); 
							listPreference.setSummary(listPreference.getValue());
							// The chosen number becomes the shared request mobile number used by
							// other screens.
							Apputils.RECHARGE_REQUEST_MOBILENO=listPreference.getValue();
							
				           
						} else {
							
							// The empty-value, null-value and no-entries cases all set this same
							// fallback and prompt summary.
							Apputils.RECHARGE_REQUEST_MOBILENO="9000000001";
							listPreference.setSummary("Enter Mobile No");
				        }
					}
					else
					{
						Apputils.RECHARGE_REQUEST_MOBILENO="9000000001";
						listPreference.setSummary("Enter Mobile No");
					}
				}
				else
				{
					Apputils.RECHARGE_REQUEST_MOBILENO="9000000001";
					listPreference.setSummary("Enter Mobile No");
				}
			
		
			}
		}
		
	}

	@Override
    public void onBackPressed() {
    	// After finishing, a new MainActivity is started, so back always lands on the main screen.
    	super.onBackPressed();
		finish();
		Intent inten1=new Intent(this,MainActivity.class);
        startActivity(inten1);
     
    	
    }
}
