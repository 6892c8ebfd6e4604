/*
 * Builds a money-transfer screen with three tap targets (NEFT, IMPS, IMPS-MMID) whose form fields
 * and command text depend on the "modevalue" preference: 1 sends the command by SMS, 2 posts it
 * over HTTP, and 3 sends it as a chat message over MainActivity.connection. onCreateView reads the
 * mode once and fills the shared Apputils destination and PIN, then routes each tap to an
 * SMS-style or HTTP-style form builder. Each builder opens a dialog from getMyDialog and recreates
 * the editTextN fields it uses. OK turns those fields into a command through getCommandString,
 * which also clears them. createConfirmDialog then shows the command with the PIN masked, and
 * doRequest delivers it using whatever mode is stored at that moment.
 */
package com.evtavex.mobile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.gsm.SmsManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Fragment whose state is the current form dialog, the editText slots that form filled, and the
 * contact list used by the phone-book picker.
 */
public class FragmentMoneyTfr extends  SherlockFragment {

	/**
	 * Context taken from the container in onCreateView; every dialog, preference read and contact
	 * query below uses it, so nothing here works before onCreateView has run.
	 */
	private Context contfrgmoney;
	private View  rootView;
	/**
	 * The form dialog most recently built; its OK and Cancel listeners dismiss whatever this field
	 * holds when they are clicked, which is that same dialog because every builder stores
	 * getMyDialog's result here.
	 */
	private Dialog myDialog;
	
	private ImageView imagedownbal;
	private ImageView imageusercreate;
	private ImageView imagepaytransfer;
	private TextView textnews;
	
	/**
	 * Input slots shared between the form builders and getCommandString; what each slot means
	 * depends on the transfer type and mode, and a slot a later form does not rebuild keeps its
	 * old widget, emptied by reset.
	 */
	private EditText editText1;
	private EditText editText2;
	private EditText editText3;
	private EditText editText4;
	private EditText editText5;
	private EditText editText6;
	private EditText editText7;
	
	/**
	 * Last phone-book button created; each row gets its own button because one view cannot sit in
	 * two parents.
	 */
	private Button imgView;
	
	/**
	 * Parallel contact data filled by FetchFromContact: beans in query order, and display strings
	 * of the form "name\nnumber" that back the picker's adapter.
	 */
	private  List<ContactBean> listc = new ArrayList<ContactBean>();
	private   List<String> nameListc = new ArrayList<String>();
	private  ArrayAdapter<String> adapterc;
	/**
	 * Scratch values for the contact picker; cnumberc keeps the last picked row's number text,
	 * fetchednumberc is emptied after each pick.
	 */
	private   String fetchednumberc = "";
	private   String cnumberc = "";
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 // Inflates without attaching, since the fragment machinery adds the returned root to the
		 // container itself.
		 rootView = inflater.inflate(
	                R.layout.fragmentmoney, container, false);
		 
		Apputils.pagepos =7;
		 
		 // Needs a non-null container, because its context is the only one kept for later work.
		 contfrgmoney = container.getContext();
		 
 	     // On API levels above 9 this lifts every thread-policy check, so the calling thread may
 	     // do disk and network work without StrictMode penalties.
 	     if (Build.VERSION.SDK_INT > 9) {
 	          StrictMode.ThreadPolicy policy = 
 	                      new StrictMode.ThreadPolicy.Builder().permitAll().build();
 	          StrictMode.setThreadPolicy(policy); 
 	        }
		 
		 imagedownbal = (ImageView) rootView.findViewById(R.id.imagedownbal);
		 imageusercreate = (ImageView) rootView.findViewById(R.id.imageusercreate);
		 imagepaytransfer = (ImageView) rootView.findViewById(R.id.imagepaytransfer);
		 textnews = (TextView) rootView.findViewById(R.id.textnews);
		 
		 
		 final SharedPreferences sharedPrefsrr = PreferenceManager
					.getDefaultSharedPreferences(contfrgmoney);
			// Final so the click listeners below can capture it; the routing therefore uses the
			// mode as it was when the view was created, while getCommandString and doRequest read
			// it afresh.
			final int modecomrr = sharedPrefsrr.getInt("modevalue", 1); // 1=SMS
			if(modecomrr==1) {
				
				Apputils.RECHARGE_REQUEST_PIN =sharedPrefsrr.getString("password", "");
				// Comma-separated list of allowed gateway numbers; a missing or empty value leaves
				// entries as an empty array.
				String val = sharedPrefsrr.getString("all_gatewaynumbers", "");
				System.out.println("val gtwy nolist pref="+val);
				
				String[] entries= new String[] {};
				if(val !=null && !val.equals("")) {
					entries = val.split(",");
				}
				
				
				// The stored "gatewaynumber" is used only if it appears in the allowed list,
				// otherwise the fixed fallback number. Example: list "111,222" with gatewaynumber
				// "222" gives 222; with gatewaynumber "333" it gives the fallback. If the key is
				// absent, the default "1111" only matches when the list contains "1111", and then
				// the second read returns the fallback.
				if(entries.length <=0) {
				  Apputils.RECHARGE_REQUEST_MOBILENO = "9000012345";
				  
				  }
				  else {
					  List<String> stringList = new ArrayList<String>(Arrays.asList(entries));
					  String num= sharedPrefsrr.getString("gatewaynumber", "1111");
					  if(stringList.contains(num) ) {
						  Apputils.RECHARGE_REQUEST_MOBILENO =  sharedPrefsrr.getString("gatewaynumber", "9000012345");
					  }
					  else {
						  Apputils.RECHARGE_REQUEST_MOBILENO = "9000012345";
					  }
					
				  }
				  
				// News text is shown only in the HTTP branch; SMS mode hides it.
				textnews.setVisibility(View.GONE);
				
			}
			else if(modecomrr==3) {
				// gtalkrequest
				Apputils.RECHARGE_REQUEST_MOBILENO = sharedPrefsrr.getString("userid", "");
				Apputils.RECHARGE_REQUEST_PIN =sharedPrefsrr.getString("password", "");
				textnews.setVisibility(View.GONE);
			}
			else {
				// httpgprsrequest
				
				Apputils.RECHARGE_REQUEST_MOBILENO = sharedPrefsrr.getString("userid", "");
				Apputils.RECHARGE_REQUEST_PIN =sharedPrefsrr.getString("password", "");
				// A marquee scrolls only when the view is single-line, ellipsized with MARQUEE and
				// selected; a repeat limit of -1 keeps it scrolling indefinitely.
				textnews.setVisibility(View.VISIBLE);
				textnews.setSelected(true);
				textnews.setSingleLine(true);
				textnews.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				textnews.setMarqueeRepeatLimit(-1);
				textnews.setHorizontallyScrolling(true);
				textnews.setFocusableInTouchMode(true);
				String news = sharedPrefsrr.getString("newsmsg", "");
				// The stored news is interpreted as HTML, so tags in it are rendered rather than
				// shown.
				textnews.setText(Html.fromHtml(news));
			}
				imagedownbal.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Only mode 2 gets the longer HTTP form, so chat mode (3) uses the short
						// SMS-style form and command.
						if (modecomrr == 2) {

							getneftgprs(1); // neft
						} else {

							getneftsms(1); //neft sms
						}

					}
				});
				
				imageusercreate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (modecomrr == 2) {

							getneftgprs(2); // IMPS
						} else {

							getneftsms(2); //IMPS SMS
						}

					}
				});
				// Type 3 (MMID) has its own builders because its fields and their order differ
				// from NEFT and IMPS.
				imagepaytransfer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (modecomrr == 2) {

							getmmidgprs(3); // IMPS MMID
						} else {

							getmmidsms(3); //IMPS MMID SMS
						}

					}
				});

	 return rootView;
	}
	
	/**
	 * SMS-style NEFT/IMPS form: account number in editText1, IFSC in editText2, amount in
	 * editText3; getCommandString reads these same three slots.
	 */
	private void getneftsms(int type) {
		
		// A fresh dialog and fresh EditTexts on every tap, so addView never receives a view that
		// already has a parent.
		myDialog = getMyDialog(type);
		
		editText1 =getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setHint("Acc No");
		editText1.setHintTextColor(Color.RED);
		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1);
		tableRow1.addView(editText1);
		
		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_TEXT);
		editText2.setHint("IFSC Code");
		editText2.setHintTextColor(Color.RED);
		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2);
		tableRow2.addView(editText2);
		
		editText3 = getEditText3();
		editText3.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Amount input is filtered by InputFilterMinMaxLength with bounds 0 and 8.
		editText3.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,8)});
		editText3.setHint("Amount");
		editText3.setHintTextColor(Color.RED);
		TableRow tableRow3 = (TableRow) myDialog.findViewById(R.id.tableRow3);
		tableRow3.addView(editText3);
		
		
		myDialog.show();
	}
	
	/**
	 * SMS-style MMID form: MMID goes in editText2 on the first row and the mobile number in
	 * editText1 on the second, matching the type 3 command, which puts value2 before value1.
	 */
	private void getmmidsms(int type) {
		
		myDialog = getMyDialog(type);
		
		editText2 =getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setHint("MMID");
		editText2.setHintTextColor(Color.RED);
		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1);
		tableRow1.addView(editText2);
		
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,10)});
		editText1.setHint("Mobile");
		editText1.setHintTextColor(Color.RED);
		
		
		imgView = getImgView();
		
		
		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2);
		tableRow2.addView(editText1);
		tableRow2.addView(imgView);
		
		imgView.setOnClickListener(new View.OnClickListener() 
        {
                public void onClick(View view) {

                      // Reads the editText1 field when clicked, which at that time is this
                      // dialog's mobile box.
                      FetchFromContact(editText1);
                }
        }
);
		
		
		editText3 = getEditText3();
		editText3.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText3.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,8)});
		editText3.setHint("Amount");
		editText3.setHintTextColor(Color.RED);
		TableRow tableRow3 = (TableRow) myDialog.findViewById(R.id.tableRow3);
		tableRow3.addView(editText3);
		
		
		myDialog.show();
	}
	
	/**
	 * HTTP-style MMID form with six slots: sender mobile (1), account name (2), MMID (3), receiver
	 * mobile (4), amount (5) and remark (6), in the order getCommandString joins them.
	 */
	private void getmmidgprs(int type) {
		
		myDialog = getMyDialog(type);
		
		editText1 =getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,10)});
		editText1.setHint("Sender Mobile");
		editText1.setHintTextColor(Color.RED);
		
		
		imgView = getImgView();
		
		
		// Row ids and local names are crossed here: the variable named tableRow2 holds the row
		// with id tableRow1, which takes the sender mobile.
		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow1);
		tableRow2.addView(editText1);
		tableRow2.addView(imgView);
		
		imgView.setOnClickListener(new View.OnClickListener() 
        {
                public void onClick(View view) {

                      FetchFromContact(editText1);
                }
        }
);
		 
		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_TEXT);
		editText2.setHint("Acc Name");
		editText2.setHintTextColor(Color.RED);
		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow2);
		tableRow1.addView(editText2);
		
		
		editText3 = getEditText3();
		editText3.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText3.setHint("MMID");
		editText3.setHintTextColor(Color.RED);
		TableRow tableRow20 = (TableRow) myDialog.findViewById(R.id.tableRow3);
		tableRow20.addView(editText3);
		
		
		editText4 = getEditText4();
		editText4.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		editText4.setHint("Receiver Mobile");
		editText4.setHintTextColor(Color.RED);
		editText4.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,10)});
		
		// A second button replaces imgView; the first button stays in its row with its own
		// listener still attached.
		imgView = getImgView();
		TableRow tableRow21 = (TableRow) myDialog.findViewById(R.id.tableRow33);
		tableRow21.addView(editText4);
		tableRow21.addView(imgView);
		
		imgView.setOnClickListener(new View.OnClickListener() 
        {
                public void onClick(View view) {

                      FetchFromContact(editText4);
                }
        }
);
		
		
		editText5 = getEditText5();
		editText5.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText5.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,8)});
		editText5.setHint("Amount");
		editText5.setHintTextColor(Color.RED);
		TableRow tableRow3 = (TableRow) myDialog.findViewById(R.id.tableRow333);
		tableRow3.addView(editText5);
		
		editText6 = getEditText6();
		editText6.setInputType(InputType.TYPE_CLASS_TEXT);
		editText6.setHint("Remark");
		editText6.setHintTextColor(Color.RED);
		TableRow tableRow35 = (TableRow) myDialog.findViewById(R.id.tableRow3333);
		tableRow35.addView(editText6);
		
		
		myDialog.show();
	}

	
	/**
	 * HTTP-style NEFT/IMPS form with seven slots: sender mobile, account name, account number,
	 * IFSC, receiver mobile, amount and remark, which getCommandString joins in this order.
	 */
	private void getneftgprs(int type) {
		
		myDialog = getMyDialog(type);
		
		editText1 =getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,10)});
		editText1.setHint("Sender Mobile");
		editText1.setHintTextColor(Color.RED);
		
		
		imgView = getImgView();
		
		
		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow1);
		tableRow2.addView(editText1);
		tableRow2.addView(imgView);
		
		imgView.setOnClickListener(new View.OnClickListener() 
        {
                public void onClick(View view) {

                      FetchFromContact(editText1);
                }
        }
);
		 
		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_TEXT);
		editText2.setHint("Acc Name");
		editText2.setHintTextColor(Color.RED);
		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow2);
		tableRow1.addView(editText2);
		
		
		editText3 = getEditText3();
		editText3.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText3.setHint("Acc No");
		editText3.setHintTextColor(Color.RED);
		TableRow tableRow20 = (TableRow) myDialog.findViewById(R.id.tableRow3);
		tableRow20.addView(editText3);
		
		
		editText4 = getEditText4();
		editText4.setInputType(InputType.TYPE_CLASS_TEXT);
		
		editText4.setHint("IFSC Code");
		editText4.setHintTextColor(Color.RED);
		
		TableRow tableRow21 = (TableRow) myDialog.findViewById(R.id.tableRow33);
		tableRow21.addView(editText4);
		
		
		editText5 = getEditText5();
		editText5.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The receiver mobile is capped with the same bounds (0, 10) as the sender mobile,
		// matching the 10 digits the contact picker writes.
		editText5.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,10)});
		editText5.setHint("Receiver Mobile");
		editText5.setHintTextColor(Color.RED);
		
		imgView = getImgView();
		TableRow tableRow25 = (TableRow) myDialog.findViewById(R.id.tableRow333);
		tableRow25.addView(editText5);
		tableRow25.addView(imgView);
		
		imgView.setOnClickListener(new View.OnClickListener() 
        {
                public void onClick(View view) {

                      FetchFromContact(editText5);
                }
        }
);
		
		editText6 = getEditText6();
		editText6.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText6.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,8)});
		editText6.setHint("Amount");
		editText6.setHintTextColor(Color.RED);
		TableRow tableRow3 = (TableRow) myDialog.findViewById(R.id.tableRow3333);
		tableRow3.addView(editText6);
		
		editText7 = getEditText7();
		editText7.setInputType(InputType.TYPE_CLASS_TEXT);
		editText7.setHint("Remark");
		editText7.setHintTextColor(Color.RED);
		TableRow tableRow35 = (TableRow) myDialog.findViewById(R.id.tableRow33333);
		tableRow35.addView(editText7);
		
		
		myDialog.show();
	}
	
	/**
	 * Builds the shared form shell; the type only picks the title, and any type other than 1 to 3
	 * keeps the layout's own title text.
	 */
	private Dialog getMyDialog(final int type) {
		Dialog dialog = new Dialog(contfrgmoney);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.mydialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView text = (TextView) dialog.findViewById(R.id.textViewtitle);
		if(type==1) {
		    text.setText("NEFT");	
		}
		else if(type ==2 ){
			text.setText("IMPS");
		}
		else if(type==3) {
			text.setText("IMPS-MMID");
		}
		// Not cancelable, so only OK or Cancel can close the form.
		dialog.setCancelable(false);
		Button  buttonOK = (Button) dialog.findViewById(R.id.BTN_OK);
		buttonOK.setOnClickListener(new View.OnClickListener() 
        {
                public void onClick(View v) 
                {
                	// The command is built before dismissing, because getCommandString reads the
                	// EditTexts and then clears them.
                	createConfirmDialog(getCommandString(type));
                	myDialog.dismiss();
                }

		});
		Button buttonCancel = (Button) dialog.findViewById(R.id.BTN_CANCEL);
		buttonCancel.setOnClickListener(new View.OnClickListener() 
        {
                public void onClick(View v) 
                {
                	myDialog.dismiss();
                }

		});
		return dialog;
	}
	
/**
 * Shows the command for approval before anything is sent; the unmasked comm is kept for sending.
 */
private void createConfirmDialog(final String comm) {
		
		final Dialog dialog2 = new Dialog(contfrgmoney);
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.customdialog);
		dialog2.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView text = (TextView) dialog2.findViewById(R.id.textViewtitle1);
	    text.setText("Confirm Details");
	    TextView textmsg = (TextView) dialog2.findViewById(R.id.textViewmsg1);
	    // the PIN is shown masked in the confirmation text
	    String maskedPw ="";
		 // One asterisk per PIN character, for example PIN "1234" becomes "****".
		 for(int j=0;j<Apputils.RECHARGE_REQUEST_PIN.length();j++) {
			 maskedPw+="*";
		 }
		 // Only an occurrence preceded by a space is masked, which matches the " PIN " position in
		 // the mode 2 commands; SMS-style commands carry no PIN, so they appear unchanged.
		 String msg = comm.replace(" "+Apputils.RECHARGE_REQUEST_PIN, " "+maskedPw);
	    textmsg.setText(msg);
	    
	    dialog2.setCancelable(false);
		Button  buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK1);
		buttonOK.setOnClickListener(new View.OnClickListener() 
        {
                public void onClick(View v) 
                {
                	try {
        	              // Sends to the destination resolved in onCreateView. Only exceptions
        	              // raised before the worker thread starts reach this catch; later
        	              // failures are reported by doRequest itself.
        	              doRequest(Apputils.RECHARGE_REQUEST_MOBILENO,comm);
                	}
        	        catch(Exception e) {
        	              e.printStackTrace();
        	              Toast.makeText(contfrgmoney, "Error in sending request.", Toast.LENGTH_LONG).show();
        	        }
                	
                	
                	// Closes the confirmation whether or not sending started.
                	dialog2.dismiss();
                }

		});
		Button buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setOnClickListener(new View.OnClickListener() 
        {
                public void onClick(View v) 
                {
                	dialog2.dismiss();
                }

		});

		dialog2.show();
	}

/**
 * Shows a progress dialog and starts a worker thread. The worker waits about 300 ms, makes the
 * HTTP call only in mode 2, then posts what=2 to a handler that delivers the command according to
 * the current mode and closes the progress dialog.
 */
private void doRequest(final String mob, final String msg) throws Exception 
	{
	final ProgressDialog progressDialog = ProgressDialog.show(contfrgmoney,
 		    "Sending Request!!!", 
 		    "Please Wait...");
	
	 new Thread() {
	        public void run() {
	                int wait = 0;
	                // Three sleeps of 100 ms; an interrupt ends the wait early, and the request
	                // still proceeds.
	                while (wait < 300) {
	                        try {
	                                sleep(100);
	                                wait += 100;
	                        } catch (InterruptedException e) {
	                        	e.printStackTrace();
	                        	break;
	                        }
	                }
	                
	                Message grpresp = Message.obtain();

	          	    grpresp.what = 2;
	          	    
	          	     String grptext = "done";
	          	     // The mode is read on the worker thread; in other modes grptext stays "done",
	          	     // and the handler does not use it.
	          	     if (PreferenceManager.getDefaultSharedPreferences(contfrgmoney).getInt("modevalue", 1) == 2) {
	          	    	 String URL = new String("https://topup-gateway.example/ReCharge/APIs.aspx?");
	          	    	 String parameter = new String("Mob=<mobile_number>&message=<message>&source=ANDROID");
	          	    	 // The message is URL-encoded before substitution, so any '<' in it
	          	    	 // becomes %3C, and the mobile placeholder can only be matched where it
	          	    	 // appears in the template. The encoding also removes '$' and '\' that
	          	    	 // replaceAll would treat specially.
	          	    	 parameter = parameter.replaceAll("<message>", URLEncoder.encode(msg));
	          	    	 parameter = parameter.replaceAll("<mobile_number>", mob);
	          	    	 try {
	          	    		 // On success grptext holds the text returned by
	          	    		 // CustomHttpClient.executeHttpPost; on any exception it becomes a
	          	    		 // fixed error message.
	          	    		 grptext = CustomHttpClient.executeHttpPost(URL + parameter);
	          	    	 } catch (Exception e) {
	          	    		 e.printStackTrace();
	          	    		 grptext = "Error in sending request.";
	          	    	 }
	          	     }
	           
	          	    Bundle b = new Bundle();
	          	    b.putString("text", grptext);
	          	
	          	    grpresp.setData(b);
	          	
	          	    // Hands the result to the handler, which applies it on the thread the handler
	          	    // belongs to.
	          	    grpmessageHandler2.sendMessage(grpresp);
	                
	                
	        }
	        
	        // A field initializer of the anonymous Thread runs while the Thread object is being
	        // constructed, on the thread that called doRequest, so this Handler is bound to that
	        // thread's Looper rather than the worker's.
	        private Handler grpmessageHandler2=new Handler()
	        {
	        	        public void handleMessage(Message grpmsg){
	        	      	  super.handleMessage(grpmsg);
	        	 
	        	      	  switch (grpmsg.what){
	        	      	  case 2:
	        	
	        	      		  
	        		  SharedPreferences sharedPrefsr = PreferenceManager
	    					.getDefaultSharedPreferences(contfrgmoney);
	        		  // The mode is read again at delivery time, so the branch follows the value
	        		  // stored now rather than the one at tap time.
	        		  int modecom = sharedPrefsr.getInt("modevalue", 1); // 1=SMS
	        		  if(modecom==1) {
	        			  progressDialog.dismiss();
	        			  // The progress dialog is closed first, then the raw command (not the
	        			  // masked one) is sent by SMS to the gateway number.
	        			  sendSMS(mob, msg);
	        		  }
	        		  else if(modecom==2) {
	        				  String res = grpmsg.getData().getString("text");
	        				   System.out.println("res="+res);
	        				   progressDialog.dismiss();
	        				   String spli = "\n------------------------\n";
	        				   // Each "</br>" in the server reply becomes a dashed separator line,
	        				   // for example "A</br>B" shows as A, a dashed line, then B.
	        				   res = res.replace("</br>", spli);
	        				   getInfoDialog(res);
							
	        		  }
	        		  else if(modecom==3) {
	        			  String recusnm = PreferenceManager
	          					.getDefaultSharedPreferences(contfrgmoney).getString("gtalkrecipient", "recipient@mail.example");
	        	        // The recipient id must be longer than 10 characters; anything shorter
	        	        // gets the "valid Recipient" message and no send.
	        	        if(recusnm.length() > 10) {
	        	        	// The static connection is null when no chat login exists, and then
	        	        	// the user is told so instead.
	        	        	if(MainActivity.connection != null) {
	        	        		org.jivesoftware.smack.packet.Message msg1 = new org.jivesoftware.smack.packet.Message(recusnm
		        	  	  	 			, org.jivesoftware.smack.packet.Message.Type.chat); 
		        	 	  		msg1.setBody(msg);
		        	 	  		try {
		        	 	  		   MainActivity.connection.sendPacket(msg1);
		        	 	  		}
		        	 	  		catch(Exception e) {
		        	 	  			e.printStackTrace();
		        	 	  			getInfoDialog("Please check valid Recipient UserId.\nOr\nPlease check valid UserId and Password in GTalk Setting");
		        	 	  		}
	        	        	}
	        	  	  	 	else {
	        	  	  	 		getInfoDialog("You are not Login in GTalk.");
	        	  	  	 	}
	        	  	    }
	        	  	    else {
	        	  	    	 getInfoDialog("Please enter valid Recipient UserId.");
	        	  	    }
	        			  
	        			  // In chat mode the progress dialog closes after every outcome: sent,
	        			  // send error, no login or a short recipient.
	        			  progressDialog.dismiss();
	        			  
	        		  }  

	        	      		  
	   	      	  }
	        	      	  
	        	} 
	        };
	        		
	}.start();
	
	
	}
	
	/**
	 * Sends a single text part with no sent or delivery PendingIntents, so the result of sending
	 * is not observed here.
	 */
	private void sendSMS(String mobileNumber, String message)
	{        
	        SmsManager sms = SmsManager.getDefault();
	        sms.sendTextMessage(mobileNumber, null, message, null, null);    
	  }
	
	/**
	 * Generic message box on the same layout as the confirmation; both buttons only close it, and
	 * the message scrolls so long HTTP replies stay readable.
	 */
	private void getInfoDialog(String message) {
		final Dialog dialog2 = new Dialog(contfrgmoney);
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.customdialog);
		dialog2.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView text = (TextView) dialog2.findViewById(R.id.textViewtitle1);
		text.setText("Info");
		TextView textmsg = (TextView) dialog2.findViewById(R.id.textViewmsg1);
	    textmsg.setText(message);
	    textmsg.setMovementMethod(new ScrollingMovementMethod());
		dialog2.setCancelable(false);
		Button buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK1);
		buttonOK.setOnClickListener(new View.OnClickListener() 
        {
                public void onClick(View v) 
                {
                	dialog2.dismiss();
                }

		});
		Button buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setOnClickListener(new View.OnClickListener() 
        {
                public void onClick(View v) 
                {
                	dialog2.dismiss();
                }

		});
		dialog2.show();
	}
	
	 /**
	  * Reads each slot as text ("" when the slot was never created) and joins them in the format
	  * for the current mode. An unknown type returns "". The fields are cleared before returning.
	  */
	 private String getCommandString(int type) {
		 String command = "";
		 String value1 ="";
		 String value2 ="";
		 String value3 ="";
		 String value4 ="";
		 String value5 ="";
		 String value6 ="";
		 String value7 ="";
		 if(editText1 !=null)
			 value1 =editText1.getText().toString();
		 if(editText2 !=null)
			 value2 =editText2.getText().toString();
		 if(editText3 !=null)
			 value3 = editText3.getText().toString();
		 if(editText4 !=null)
			 value4 =editText4.getText().toString();
		 if(editText5 !=null)
			 value5 = editText5.getText().toString();
		 if(editText6 !=null)
			 value6 = editText6.getText().toString();
		 if(editText7 !=null)
			 value7 = editText7.getText().toString();
		 
		 
		 final SharedPreferences sharedPrefsr = PreferenceManager
					.getDefaultSharedPreferences(contfrgmoney);
		 // The mode is read afresh rather than taken from the value captured in onCreateView.
		 int modecomrr = sharedPrefsr.getInt("modevalue", 1); // 1=SMS
			
		 if(modecomrr==2) {	 
			 if(type ==1) {
			      // NEFT and IMPS share one layout and differ only in the keyword. Example: sender
			      // 9000000001, name "Acc Name", account 12345, IFSC ABCD0001, receiver
			      // 9000000002, amount 500, remark x gives "BP NEFT
			      // 9000000001-Acc_Name-12345-ABCD0001-9000000002 500 <pin> x". Spaces in the name
			      // become underscores so they cannot be taken for the spaces between fields.
			      command="BP NEFT "+value1+"-"+value2.replace(" ", "_")+"-"+value3+"-"+value4+"-"+value5+" "+value6+" "+Apputils.RECHARGE_REQUEST_PIN+" "+value7;			 
			 }
			 else if(type==2) {
			      command="BP IMPS "+value1+"-"+value2.replace(" ", "_")+"-"+value3+"-"+value4+"-"+value5+" "+value6+" "+Apputils.RECHARGE_REQUEST_PIN+" "+value7;			 
			 }
			 else if(type==3) {
				  // MMID form has one dash-joined field fewer, so the amount is value5 and the
				  // remark value6; a stale editText7 from an earlier form is ignored.
				  command="BP IMPS-MMID "+value1+"-"+value2.replace(" ", "_")+"-"+value3+"-"+value4+" "+value5+" "+Apputils.RECHARGE_REQUEST_PIN+" "+value6;
			 }
		 }
		 else {			 
			 if(type ==1) {
			      // Example: account 12345, IFSC ABCD0001, amount 500 gives
			      // "NM12345IABCD0001A500".
			      command="NM"+value1+"I"+value2+"A"+value3;			 
			 }
			 else if(type==2) {
			      command="IMS"+value1+"I"+value2+"A"+value3;			 
			 }
			 else if(type==3) {
				  // MMID first, then mobile: MMID 1234567, mobile 9000000001 and amount 500 give
				  // "IM1234567M9000000001A500".
				  command="IM"+value2+"M"+value1+"A"+value3;
			 }
		 }
		 // Clearing happens after every value has been read, so the returned command is
		 // unaffected.
		 reset();
		 return command;
	 }
	 
	 /**
	  * Empties the text of every slot that exists but keeps the widgets, so stale slots from an
	  * earlier form contribute "" to the next command.
	  */
	 private void reset() {
		 
		 if(editText1 !=null)
			  editText1.setText("");
		 if(editText2 !=null)
			  editText2.setText("");
		 if(editText3 !=null)
			  editText3.setText("");
		 if(editText4 !=null)
			  editText4.setText("");
		 if(editText5 !=null)
			  editText5.setText("");
		 if(editText6 !=null)
			  editText6.setText("");
		 if(editText7 !=null)
			  editText7.setText("");
		 
	 }
	 
	 /**
	  * Creates a new, unparented EditText and stores it in the field as well as returning it, so
	  * callers' own assignments point to the same object.
	  */
	 private EditText getEditText1() {
		 editText1 = new EditText(contfrgmoney);
		 editText1.setMaxLines(1);
		 editText1.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		 editText1.setTextColor(Color.BLACK);
		 return editText1;
	 }
	 
	 private EditText getEditText2() {
		 editText2 = new EditText(contfrgmoney);
		 editText2.setMaxLines(1);
		 editText2.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		 editText2.setTextColor(Color.BLACK);
		 return editText2;
	 }
	 
	 private EditText getEditText3() {
		 editText3 = new EditText(contfrgmoney);
		 editText3.setMaxLines(1);
		 editText3.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		 editText3.setTextColor(Color.BLACK);
		 return editText3;
	 }
	 
	 private EditText getEditText4() {
		 editText4 = new EditText(contfrgmoney);
		 editText4.setMaxLines(1);
		 editText4.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		 editText4.setTextColor(Color.BLACK);
		 return editText4;
	 }
	 
	 private EditText getEditText5() {
		 editText5 = new EditText(contfrgmoney);
		 editText5.setMaxLines(1);
		 editText5.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		 editText5.setTextColor(Color.BLACK);
		 return editText5;
	 }
	 
	 private EditText getEditText6() {
		 editText6 = new EditText(contfrgmoney);
		 editText6.setMaxLines(1);
		 editText6.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		 editText6.setTextColor(Color.BLACK);
		 return editText6;
	 }
	 
	 private EditText getEditText7() {
		 editText7 = new EditText(contfrgmoney);
		 editText7.setMaxLines(1);
		 editText7.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		 editText7.setTextColor(Color.BLACK);
		 return editText7;
	 }
	
	 /**
	  * The icon sits at the left of the text; a new button per call, since each one is added to a
	  * different row.
	  */
	 private Button getImgView() {
			 imgView = new Button(contfrgmoney);
			 imgView.setText("Phone Book");
			 imgView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phbook, 0, 0, 0);
			 
			 return imgView;
			 
		 }
	 
		
	 /**
	  * Opens a full-screen picker over every phone number in the contacts provider and, when a row
	  * is tapped, writes up to the last 10 digits into edt. The return value is read right away,
	  * before any pick, so it is whatever an earlier pick left in cnumberc.
	  */
	 public String FetchFromContact(final EditText edt)
		  {
		    final Dialog viewDialog1123 = new Dialog(contfrgmoney);
		    viewDialog1123.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		    viewDialog1123.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    View dialogView1123 = ((LayoutInflater)contfrgmoney.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.contactsearch, null);
		    viewDialog1123.setContentView(dialogView1123);
		    viewDialog1123.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		    viewDialog1123.show();
		    ListView listView = (ListView)dialogView1123.findViewById(R.id.ListView01);
		    // Clearing first keeps repeated opens from duplicating rows.
		    this.listc.clear();
		    this.nameListc.clear();
		    // Queries phone rows rather than contacts, so a contact with two numbers appears
		    // twice.
		    Cursor cursor = this.contfrgmoney.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
		    while (cursor.moveToNext())
		    {
		      String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
		      String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		      ContactBean contact = new ContactBean();
		      contact.setName(name);
		      contact.setPhoneNo(number);
		      this.listc.add(contact);
		      this.nameListc.add(name + "\n" + number );
		    }
		    cursor.close();
		    // ArrayAdapter keeps nameListc itself, so the later sort reorders the shown rows;
		    // listc stays in query order, which is why the click handler reads the row text
		    // instead of indexing listc.
		    this.adapterc = new ArrayAdapter<String>(this.contfrgmoney, R.layout.contactrow, this.nameListc);
		    listView.setAdapter(this.adapterc);
		    listView.setTextFilterEnabled(true);
		    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		    {
		      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		      {
		    	// Relies on each contactrow view being a TextView holding "name\nnumber".
		    	cnumberc	= ((TextView)view).getText().toString();
		    	// keep only the number part after the name line
		    	cnumberc	= cnumberc.substring(cnumberc.indexOf("\n"));
		        
		        fetchednumberc = cnumberc.trim();
		        // Example: "+12 3456-789012" becomes "123456789012", which is longer than 10, so
		        // "3456789012" is written.
		        fetchednumberc = SplRemoverInt(fetchednumberc);
		        
		        viewDialog1123.dismiss();
		        if(fetchednumberc.length() > 10) 
		        	fetchednumberc = fetchednumberc.substring(fetchednumberc.length()-10);
		        edt.setText(fetchednumberc, TextView.BufferType.EDITABLE);
		        fetchednumberc = "";
		      }
		    });
		    EditText inputSearch = (EditText)dialogView1123.findViewById(R.id.EditText01);
		    inputSearch.addTextChangedListener(new TextWatcher()
		    {
		      public void afterTextChanged(Editable s)
		      {
		      }
		      
		      public void beforeTextChanged(CharSequence s, int start, int count, int after)
		      {
		      }
		      
		      public void onTextChanged(CharSequence s, int start, int before, int count)
		      {
		        adapterc.getFilter().filter(s);
		      }
		    });
		    // Sorting the "name\nnumber" strings orders the rows by name; it is skipped when no
		    // contacts were found.
		    if ((this.listc != null) && (this.listc.size() != 0)) {
		    Collections.sort(nameListc);
		    adapterc.notifyDataSetChanged();
		    }
		    return cnumberc;
		  }
		  
		  /**
		   * Removes every character that is not a digit; an empty or all-symbol input returns "".
		   */
		  public String SplRemoverInt(String text)
		  {
		    return text.replaceAll("[^\\d]", ""); //remove all non-numeric chars
		  }
		
	
}
