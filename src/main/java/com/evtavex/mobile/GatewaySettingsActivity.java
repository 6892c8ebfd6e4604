/*
 * Lets the user keep a list of gateway numbers in the app's default SharedPreferences, stored as
 * one comma-separated string under "all_gatewaynumbers". onResume loads that string into the
 * gatewayNos array and binds it to the list view. Taps record the position in the static
 * selectedItemIndex, which the update and remove buttons need before they act. Add, update and
 * delete each rewrite the whole stored string and then call resetListView, which reloads the array
 * from preferences and clears the selection. On the first load the stored value defaults to
 * Apputils.SERVER_NO, and a status flag is set so later loads read only what was saved.
 */
package com.evtavex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class GatewaySettingsActivity extends Activity{
	
	/**
	 * Static, so it is shared by every instance and read from outside through getSelectedIndex; -1
	 * means nothing is selected, and onResume and resetListView both put it back to -1.
	 */
	private static int selectedItemIndex=-1;
	
	Integer[] mThumbIdsfinal2 = {
			
			};
    /**
     * Holds the numbers currently shown; the list adapter is built on this array, so a list
     * position is also an index into it.
     */
    private String[] gatewayNos={};
    private ListView lvgatway;
    private ArrayAdapter<String> gatwayAdapter;
    private Dialog myDialog;
    private EditText gtNumberEditText;
	/**
	 * Assigned in onResume, so every handler that reads or writes numbers depends on onResume
	 * having run first.
	 */
	private SharedPreferences gatewayPreferences;

    
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.gatwaysettings);
       // Above API level 9 the thread policy for this thread is replaced by one that permits every
       // operation StrictMode would otherwise flag.
       if (android.os.Build.VERSION.SDK_INT > 9) {
           StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
           StrictMode.setThreadPolicy(policy);
       }         
       lvgatway =(ListView)findViewById(R.id.lvgatway);
       final Button btngsadd=(Button) findViewById(R.id.btngsadd);
       final Button btngsupdate=(Button) findViewById(R.id.btngsupdate);
       final Button btngsremove=(Button) findViewById(R.id.btngsremove);
     
	    // Only records the tapped position; the update and remove buttons read it later.
	    lvgatway.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				 selectedItemIndex=position;
			 }
	    });
	    btngsadd.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {	
	    		// A fresh EditText is made each time the dialog opens because it is added as a
	    		// child of the dialog's table row; input is numeric and passes through
	    		// InputFilterMinMaxLength built with the bounds 0 and 10.
	    		gtNumberEditText = new EditText(GatewaySettingsActivity.this);
	    		gtNumberEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
	    		gtNumberEditText.setFilters(new InputFilter[]{new InputFilterMinMaxLength(0, 10)});
		    	 // Create custom dialog object
				myDialog = new Dialog(GatewaySettingsActivity.this);
				// Include mydialog.xml layout
				myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				myDialog.setContentView(R.layout.mydialog);
				// Not cancelable, so the back key does not close it; only OK with a non-blank
				// value or Cancel dismisses it.
				myDialog.setCancelable(false);
				// Set dialog title
				TextView tv=(TextView) myDialog.findViewById(R.id.textViewtitle);
				tv.setText("Add Gateway Number");
				TableRow.LayoutParams fieldparams = new TableRow.LayoutParams
				        (TableRow.LayoutParams.FILL_PARENT,
				        TableRow.LayoutParams.WRAP_CONTENT,
				        1.0f);
				gtNumberEditText.setLayoutParams(fieldparams);
				final TableRow tableRow = (TableRow) myDialog.findViewById(R.id.tableRow1);
				tableRow.addView(gtNumberEditText);
				
				Button buttonOK = (Button) myDialog.findViewById(R.id.BTN_OK);
				// if button is clicked, save the number and close the custom dialog
				buttonOK.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String newNumber=gtNumberEditText.getText().toString();
						// A blank entry shows a message and leaves the dialog open so the user can
						// retry.
						if(!newNumber.equals("")){
							// Appends to the string built from the current array; when that string
							// is empty the new number stands alone so no leading comma is stored,
							// e.g. "" plus "98765" gives "98765", while "12345" plus "98765" gives
							// "12345,98765".
							String gtNumbers=Apputils.arrayToString(gatewayNos);
							if (gtNumbers.equals(""))
								gtNumbers=newNumber;
							else
								gtNumbers=gtNumbers+","+newNumber;
							updateGatewayNumbersPreferences(gtNumbers);
							// The list is reloaded from preferences rather than from the array, so
							// the view shows exactly what was saved.
							resetListView();
							myDialog.dismiss();
							Toast.makeText(getApplicationContext(), "Record added.", Toast.LENGTH_LONG).show();
						}else
							createDialog("Number field is blank.");			
					}
				});	
				Button buttonCancel = (Button) myDialog.findViewById(R.id.BTN_CANCEL);
				// if button is clicked, close the custom dialog
				buttonCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});					
				myDialog.show();
	    	}
	    });
	    btngsupdate.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		
	    		// Negative means no row has been tapped since the last load or change.
	    		if(selectedItemIndex<0){
	    			createDialog("Please select item.");  			
	    		}else{
	    			gtNumberEditText = new EditText(GatewaySettingsActivity.this);
	    			// Keeps the old value so it can be put back if the user clears the field and
	    			// presses OK.
	    			final String gtNumberText=gatwayAdapter.getItem(selectedItemIndex);
	    			gtNumberEditText.setText(gtNumberText);
	    			gtNumberEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
	    			gtNumberEditText.setFilters(new InputFilter[]{new InputFilterMinMaxLength(0, 10)});
	    			 // Create custom dialog object
	    			myDialog = new Dialog(GatewaySettingsActivity.this);
	    			// Include mydialog.xml layout
	    			myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    			myDialog.setContentView(R.layout.mydialog);
	    			myDialog.setCancelable(false);
	    			// Set dialog title
	    			TextView tv=(TextView) myDialog.findViewById(R.id.textViewtitle);
	    			tv.setText("Update Gateway Number");
	    			TableRow.LayoutParams fieldparams = new TableRow.LayoutParams
	    			        (TableRow.LayoutParams.FILL_PARENT,
	    			        TableRow.LayoutParams.WRAP_CONTENT,
	    			        1.0f);
	    			gtNumberEditText.setLayoutParams(fieldparams);
	    			final TableRow tableRow = (TableRow) myDialog.findViewById(R.id.tableRow1);
	    			tableRow.addView(gtNumberEditText);
	    			
	    			Button buttonOK = (Button) myDialog.findViewById(R.id.BTN_OK);
	    			// if button is clicked, save the number and close the custom dialog
	    			buttonOK.setOnClickListener(new View.OnClickListener() {
	    				public void onClick(View v) {
	    					String newNumber=gtNumberEditText.getText().toString();
	    					if(!newNumber.equals("")){
	    						// Edits the array in place at the selected position and then saves
	    						// the whole list; the index is valid because the adapter was built
	    						// from this same array.
	    						gatewayNos[selectedItemIndex]=newNumber;	
	    						String gtNumbers=Apputils.arrayToString(gatewayNos);
	    						updateGatewayNumbersPreferences(gtNumbers);
	    						resetListView();
								myDialog.dismiss();								
								Toast.makeText(getApplicationContext(), "Record updated.", Toast.LENGTH_LONG).show();
	    					}else{
	    						// Blank input is refused: a message shows, the old number is
	    						// restored in the field and the dialog stays open.
	    						createDialog("Number field is blank.");
								gtNumberEditText.setText(gtNumberText);
	    					}
	    				}
	    			});	
	    			Button buttonCancel = (Button) myDialog.findViewById(R.id.BTN_CANCEL);
					// if button is clicked, close the custom dialog
					buttonCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							myDialog.dismiss();
						}
					});		
	    			myDialog.show();
	    		}		
	    	}
	    });
	    btngsremove.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {	
	    		if(selectedItemIndex<0){
	    			createDialog("Please select item.");
	    		}else{
	    			// Deletion happens only after the Yes button in the confirm dialog.
	    			createConfirmDialog();
	    		}
	    	}
	    });
  
    }//OnCreate
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Any earlier selection is cleared because the array is rebuilt below and old positions
    	// may no longer match.
    	selectedItemIndex=-1;
    	
		gatewayPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		gatewayNos=getAllGatewayNumbers();
        gatwayAdapter =
           new ArrayAdapter<String>(this.getApplicationContext(),R.layout.gatwayrow, gatewayNos);
        lvgatway.setAdapter(gatwayAdapter);
        gatwayAdapter.notifyDataSetChanged();
        lvgatway.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }
    
    @Override
	public void onBackPressed() {

		// Finishes this screen and opens MainActivity explicitly instead of returning to whatever
		// screen was below.
		finish();
		Intent homeScreenIntent = new Intent(GatewaySettingsActivity.this,MainActivity.class);
		startActivity(homeScreenIntent);
	}
    
    public static int getSelectedIndex(){
    	return selectedItemIndex;
    }
    
    /**
     * Shows a message with one OK button; it cannot be cancelled, so OK is the only way to close
     * it.
     */
    private void createDialog(String message) {
		AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setCancelable(false); // This blocks the 'BACK' button
		ad.setMessage(message);
		ad.setButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();                    
			}
		});
		ad.show();

	}
    
    private void createConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure?").setCancelable(false)
				.setTitle("Confirm Delete...")
				.setIcon(android.R.drawable.ic_delete)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The removed entry is blanked rather than taken out of the array;
								// when resetListView reloads, getAllGatewayNumbers keeps only
								// non-empty trimmed tokens.
								gatewayNos[selectedItemIndex]="";	
	    						String gtNumbers=Apputils.arrayToString(gatewayNos);
	    						updateGatewayNumbersPreferences(gtNumbers);
	    						resetListView();
								dialog.dismiss();
								Toast.makeText(getApplicationContext(), "Record deleted.", Toast.LENGTH_LONG).show();
							}
			    })
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog ad = builder.create();
		// Replaces the delete icon set on the builder, so the dialog shows the alert icon.
		ad.setIcon(android.R.drawable.ic_dialog_alert);
		ad.show();
	}
    
    private void resetListView(){
		gatewayNos=getAllGatewayNumbers();
		gatwayAdapter =
		   new ArrayAdapter<String>(GatewaySettingsActivity.this.getApplicationContext(),R.layout.gatwayrow, gatewayNos);
		lvgatway.setAdapter(gatwayAdapter);
		gatwayAdapter.notifyDataSetChanged();
		// Positions can shift after a change, so the selection is cleared.
		selectedItemIndex=-1;
    }
    
    /**
     * Returns the saved numbers as an array, or an empty array when nothing non-blank is stored.
     * Splitting on commas, trimming and dropping blanks turns " 111, ,222," into ["111","222"].
     */
    private String[] getAllGatewayNumbers(){
    	// The status flag records whether the list has been seeded; false means no non-empty list
    	// has been stored yet.
    	boolean gatst=gatewayPreferences.getBoolean(Apputils.GATEWAY_Status_PREFERENCE, false);
		if(gatst)	{
    		String val=gatewayPreferences.getString("all_gatewaynumbers", "");
			if(val!=null&&!val.equals("")){
				List<String> list = new ArrayList<String>();
				String s[]=val.split(",");
				for (int i = 0; i < s.length; i++)
				{
					String str = s[i].trim();
					if (str.length() > 0)
						list.add(str);
				}
    			return list.toArray(new String[list.size()]);
    		}
    	}else{
    		// First load: the stored value, or Apputils.SERVER_NO when none exists, is written
    		// back if non-empty and the flag is set true. Later calls then take the branch above,
    		// so a list the user empties stays empty.
    		String val=gatewayPreferences.getString("all_gatewaynumbers", Apputils.SERVER_NO);			
    		if(val!=null&&!val.equals("")){
    			updateGatewayNumbersPreferences(val);
    			SharedPreferences.Editor editor = gatewayPreferences.edit();
    			editor.putBoolean(Apputils.GATEWAY_Status_PREFERENCE, true);
    			editor.commit();  
				List<String> list = new ArrayList<String>();
				String s[]=val.split(",");
				for (int i = 0; i < s.length; i++)
				{
					String str = s[i].trim();
					if (str.length() > 0)
						list.add(str);
				}
    			return list.toArray(new String[list.size()]);
    		}  		
    	}
		return new String[0];
    }

    private void updateGatewayNumbersPreferences(String data) {
		SharedPreferences.Editor editor = gatewayPreferences.edit();
		// The whole list is replaced by the given string, and commit writes it before returning.
		editor.putString("all_gatewaynumbers", data);
		editor.commit();
		System.out.println("update list pref="+data);
	}
}
