/*
 * Collects a new user's name and ten-digit mobile number, builds a "RegAc" command from them plus
 * the stored PIN, shows it for confirmation with the PIN masked, and sends it by SMS, HTTP POST or
 * chat message depending on the "modevalue" preference. onCreateView reads preferences once and
 * writes the target number and PIN into static Apputils fields, which confirmCommand and doRequest
 * read later, so those fields must be set before the proceed button is used. doRequest waits on a
 * worker thread, performs the HTTP call there in mode 2, then hands the result to a Handler on the
 * calling thread, which sends the SMS, posts the chat message or shows the reply. A phone-book
 * picker fills the mobile field with the last ten digits of a chosen contact's number.
 */
package com.evtavex.mobile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FragmentCrtUser extends SherlockFragment  {
	private View rootView;
	private LinearLayout linlayemail,linlaycity;
	private TextView textnews;
	/**
	 * Parallel lists rebuilt each time the picker opens: listc holds the contacts, nameListc the
	 * "name\nphone" strings shown as rows.
	 */
	private List<ContactBean> listc = new ArrayList<ContactBean>();
    private List<String> nameListc = new ArrayList<String>();
    /**
     * Scratch values used while a picked row is turned into a digit-only number; fetchednumberc is
     * reset to empty after each use.
     */
    private String fetchednumberc="";
    private String cnumberc="";
    private ArrayAdapter<String> adapterc;
	/**
	 * Context of the container, used for every preference read, dialog, toast and contact query in
	 * this fragment.
	 */
	private Context contfrgcrt;
      
    	@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                             Bundle savedInstanceState) {
	        rootView = inflater.inflate(R.layout.fragment_crtuser, container, false);
	        contfrgcrt=container.getContext();
	        Apputils.pagepos=15;
	        
	        // Lets this thread make disk and network calls without StrictMode reacting to them.
	        if (Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
	        linlayemail=(LinearLayout) rootView.findViewById(R.id.linlayemail);
			linlaycity=(LinearLayout) rootView.findViewById(R.id.linlaycity);
			
			textnews=(TextView) rootView.findViewById(R.id.textnews);
			SharedPreferences sharedPrefsdd = PreferenceManager.getDefaultSharedPreferences(contfrgcrt);
			// Mode 1 is the default when the preference is absent; modes 1 and 3 hide the news
			// ticker, any other value shows it.
			int modecomdd = sharedPrefsdd.getInt("modevalue", 1);
		        
			if(modecomdd==1){
				linlayemail.setVisibility(View.GONE);
				linlaycity.setVisibility(View.GONE);
		        // Mode 1 sends SMS, so the target is a gateway number rather than the user id.
		        Apputils.RECHARGE_REQUEST_PIN = sharedPrefsdd.getString("password", "");
		        String val=sharedPrefsdd.getString("all_gatewaynumbers", "");
		    	System.out.println("val gtwy nolist pref="+val);
		    	String[] vals = {};
		    	// Splitting an empty string would give one empty element, so the array stays empty
		    	// and the fallback below is chosen.
		    	if (val != null && !val.equals("")) {//split only if gateway number list is not null or empty
		    		vals = val.split(",");
		    	}
		    	if(vals.length<=0){
		    		Apputils.RECHARGE_REQUEST_MOBILENO="9000000000";
		    	}else{
		    		List<String> tmpphList = new ArrayList<String>(Arrays.asList(vals));
		    		String num=sharedPrefsdd.getString("gatewaynumber", "1111");
		    		// The saved gateway number is used only if it appears in the comma-separated
		    		// list, e.g. list "A,B" with saved "B" gives "B"; a saved value missing from
		    		// the list, or no list, gives the fixed default.
		    		if(tmpphList.contains(num)){
		    			 Apputils.RECHARGE_REQUEST_MOBILENO = sharedPrefsdd.getString("gatewaynumber", "9000000000");
		    		}else{
		    			Apputils.RECHARGE_REQUEST_MOBILENO="9000000000";
		    		}
		    	}
				textnews.setVisibility(View.GONE);
			}else if(modecomdd==3){
				Apputils.RECHARGE_REQUEST_MOBILENO = sharedPrefsdd.getString("userid", "");
				Apputils.RECHARGE_REQUEST_PIN = sharedPrefsdd.getString("password", "");
				
				linlayemail.setVisibility(View.GONE);
				linlaycity.setVisibility(View.GONE);
				textnews.setVisibility(View.GONE);
				
			}else{
				Apputils.RECHARGE_REQUEST_MOBILENO = sharedPrefsdd.getString("userid", "");
				Apputils.RECHARGE_REQUEST_PIN = sharedPrefsdd.getString("password", "");
				
				linlayemail.setVisibility(View.GONE);
				linlaycity.setVisibility(View.GONE);
				
				textnews.setVisibility(View.VISIBLE);
				// A marquee only scrolls while the view is selected; a repeat limit of -1 keeps it
				// scrolling without end.
				textnews.setSelected(true); 
				textnews.setSingleLine(true);
				textnews.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				textnews.setMarqueeRepeatLimit(-1);
				textnews.setHorizontallyScrolling(true);
				textnews.setFocusableInTouchMode(true);
				
				String news = sharedPrefsdd.getString("newsmsg", "");
				// The news text is stored as HTML and rendered with its markup applied.
				textnews.setText(Html.fromHtml(news));
			}
	        
	        final EditText crtedtname = (EditText) rootView.findViewById(R.id.crtedtname);
	        final EditText crtedtmobile = (EditText) rootView.findViewById(R.id.crtedtmobile);
			final EditText crtedtemail = (EditText) rootView.findViewById(R.id.crtedtemail);
			final EditText crtedtcity = (EditText) rootView.findViewById(R.id.crtedtcity);
			
	        Button crtbtnphbook = (Button) rootView.findViewById(R.id.crtbtnphbook);
			Button crtbtnproceed = (Button) rootView.findViewById(R.id.crtbtnproceed);
			
			crtedtmobile.setFilters(new InputFilter[]{new InputFilterMinMaxLength(0, 10)});
			
			//Fetch contact from phone book
			crtbtnphbook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FetchFromContact(crtedtmobile);
				}
			});
			
			crtbtnproceed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String comm;
					final String crtname=crtedtname.getText().toString().trim();
					final String crtmob=crtedtmobile.getText().toString().trim();
					final String crtemail=crtedtemail.getText().toString().trim();
					final String crtcity=crtedtcity.getText().toString().trim();
					
					// The mobile number is checked before the name, so only one error is shown per
					// click.
					if(crtmob.length()!=10){
						crtedtmobile.setError("Invalid Mobile No.");
					}else {
						if(crtname.length()<=0){
							crtedtname.setError("Invalid User Name.");
						}else {
							if(crtemail.length()>0){
							}
							if(crtcity.length()>0){
							}
							
							SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrgcrt);
				        	int mode = sharedPrefs.getInt("modevalue", 1);  
							
							// A recipient id of ten characters or fewer stops the request before
							// any dialog; the default address is long enough to pass.
							if(mode==3){
								String recusnm=sharedPrefs.getString("gtalkrecipient", "support.desk@example.com");
								System.out.println("rec="+recusnm);
								if(recusnm.length()<=10){
									getInfoDialog("Recipient UserId is not valid.");
									return;
								}
							}
							
							if(mode==3){
								String recusnm=sharedPrefs.getString("gtalkrecipient", "support.desk@example.com");
								System.out.println("rec="+recusnm);
								if(recusnm.length()<=10){
									getInfoDialog("Recipient UserId is not valid.");
									return;
								}
							}
							
							// Spaces in the name become underscores so the command stays
							// space-delimited, e.g. name "New Shop", mobile 9876543210, PIN 1234
							// gives "RegAc New_Shop 9876543210 1234".
							comm = "RegAc"+" "+ crtname.replace(" ", "_")+" "+crtmob+" "+Apputils.RECHARGE_REQUEST_PIN;
							
							confirmCommand(comm);
							
							// The command string has already been passed to confirmCommand, so
							// clearing the fields here does not change what is sent.
							crtedtname.setText("");
					        crtedtmobile.setText("");
							crtedtemail.setText("");
							crtedtcity.setText("");
						}
					}
				}
			});
			
		return rootView;
     }
    	
    	//CONFIRM COMMAND DIALOG
	    protected void confirmCommand(final String comm) {
			final Dialog dialog2 = new Dialog(contfrgcrt);
			dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog2.setContentView(R.layout.customdialog);
			dialog2.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Set dialog title
			((TextView) dialog2.findViewById(R.id.textViewtitle1)).setText("Confirm Details");
			// Show the command with the PIN masked
			TextView textmsg=(TextView) dialog2.findViewById(R.id.textViewmsg1);
			String maskedPw="";
			// Builds one asterisk per PIN character, e.g. PIN "1234" gives "****".
			for(int j=0;j<Apputils.RECHARGE_REQUEST_PIN.length();j++){
				maskedPw=maskedPw+"*";
			}
			// The leading space limits the replacement to the PIN as a separate token, so "RegAc
			// New_Shop 9876543210 1234" is shown as "RegAc New_Shop 9876543210 ****".
			String msg=comm.replace(" "+Apputils.RECHARGE_REQUEST_PIN, " "+maskedPw);
			textmsg.setText(msg);
			// Not cancelable, so the user must choose OK or Cancel.
			dialog2.setCancelable(false); 
			 Button buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK1);
			 buttonOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only exceptions thrown while starting the request land here; failures on the
					// worker thread are handled there and in the Handler.
					try {
						doRequest(comm);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(contfrgcrt, "Error in sending request.", Toast.LENGTH_LONG).show();
					}
					dialog2.dismiss();
				}
			});
			 Button buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL1);
			 buttonCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog2.dismiss();
					}
			});
			dialog2.show();
	    }
	      
        //Send the request by SMS, API or GTalk depending on the mode
    	private void doRequest(final String msg) throws Exception {
    		// The progress dialog is dismissed inside the Handler branch for modes 1, 2 and 3.
    		final ProgressDialog progressDialog = ProgressDialog.show(contfrgcrt, "Sending Request!!!", "Please Wait...");
    		// Create the Handler object (on the calling thread)
    		Thread triggerService = new Thread() 
    		{ 
    			// Created in the anonymous thread's field initializer, which runs when the thread
    			// object is constructed, so the Handler is bound to the caller's thread and its
    			// callbacks can touch views.
    			private Handler handler = new Handler() {
    				@Override
    				public void handleMessage(Message response) {
    					super.handleMessage(response);

    					switch (response.what) {
    					// Every reply from run uses what = 2; other codes are ignored.
    					case 2:
    						SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrgcrt);
    				        int mode=sharedPrefs.getInt("modevalue", 1);  
    						// In mode 1 the text "done" from the worker is not used; the SMS
    						// carries the original command.
    						if(mode==1){
    							progressDialog.dismiss();
    							//SEND SMS
    						    sendSMS(Apputils.RECHARGE_REQUEST_MOBILENO, msg);
    						}else if(mode==2){
    							//API
    						    String res=response.getData().getString("text");
    							System.out.println("res="+res);
    							progressDialog.dismiss();
    							getInfoDialog(res);
    						}else if(mode==3){
    							//GTALK	
    							String recusnm=PreferenceManager.getDefaultSharedPreferences(contfrgcrt).getString("gtalkrecipient", "support.desk@example.com");
    							// The recipient is read again here rather than trusting the
    							// earlier check made when the command was built.
    							if(recusnm.length()>10){
    								if(MainActivity.connection!=null){
    									org.jivesoftware.smack.packet.Message msg1 = new org.jivesoftware.smack.packet.Message(recusnm,
    											org.jivesoftware.smack.packet.Message.Type.chat);
    									msg1.setBody(msg);
    									try {
    										MainActivity.connection.sendPacket(msg1);
    									}catch (Exception e) {
    										e.printStackTrace();
    										// A send failure is reported as a dialog and the
    										// progress dialog is still dismissed below.
    										getInfoDialog("Please check valid Recipient UserId.\nOr\nPlease check valid UserId and Password in GTalk Setting");
    									}
    								}else {
    									getInfoDialog("You are not Login in GTalk.");
    								}
    							}else {
    								getInfoDialog("Please enter valid Recipient UserId.");
    							}
    							progressDialog.dismiss();
    						}
    						break;
    					default:
    						break;
    					}
    				}
    			};
    			public void run() 
    			{
    				int waited = 0;
    				// Three 100 ms sleeps bring waited to 300 and end the loop; an interrupt ends
    				// the wait early.
    				while(waited < 300) {
    					try {
    						sleep(100); 
    						waited += 100;
    					} catch (InterruptedException e) {
    						e.printStackTrace(); 
    						break;//Cant wait then exit loop. 
    					}
    				}
    				// Done waiting, send a message to the Handler
    				Message reply = Message.obtain();
    				reply.what = 2;
    				// Now set some text in there also
    				String text = "done";
    				// Only mode 2 performs network work on this thread; other modes just forward
    				// "done".
    				if (PreferenceManager.getDefaultSharedPreferences(contfrgcrt).getInt("modevalue", 1) == 2) {
    					//API
    					String URL = new String("https://gateway.example/ReCharge/APIs.aspx?");
    					String parameter = new String("Mob=<mobile_number>&message=<message>&source=ANDROID");
    					// The command is URL-encoded before insertion, e.g. "RegAc New_Shop
    					// 9876543210 1234" becomes "RegAc+New_Shop+9876543210+1234".
    					parameter=parameter.replaceAll("<message>", URLEncoder.encode(msg));
    					parameter=parameter.replaceAll("<mobile_number>", Apputils.RECHARGE_REQUEST_MOBILENO);
    					try {
    						//SEND API
    						text = CustomHttpClient.executeHttpPost(URL + parameter);
    					} catch (Exception e) {
    						e.printStackTrace();
    						// On failure the error text replaces the server reply, so the Handler
    						// shows it in the same info dialog.
    						text = "Error in sending request.";
    					}
    				}
    				Bundle b = new Bundle();
    				b.putString("text", text);
    				reply.setData(b);
    				// Send the message
    				handler.sendMessage(reply);
    			}
    		};
    		// Start things rolling
    		triggerService.start();
        }
      
        //This function will send SMS to the number
  	    private void sendSMS(String mobileNumber, String message) { 
  			SmsManager sms = SmsManager.getDefault();
  			// Null sent and delivery intents mean no callback reports whether the SMS left or
  			// arrived.
  			sms.sendTextMessage(mobileNumber, null, message, null, null);
  	    }

	    /**
	     * Shows a message in the shared custom dialog layout; both buttons only dismiss it, and it
	     * scrolls so long server replies stay readable.
	     */
	    private void getInfoDialog(final String message) {
			final Dialog dialog2 = new Dialog(contfrgcrt);
			dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog2.setContentView(R.layout.customdialog);
			dialog2.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Set dialog title
			((TextView) dialog2.findViewById(R.id.textViewtitle1)).setText("Info");
			TextView textmsg=(TextView) dialog2.findViewById(R.id.textViewmsg1);
			textmsg.setText(message);
			textmsg.setMovementMethod(new ScrollingMovementMethod());
			dialog2.setCancelable(false); 
			 Button buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK1);
			 buttonOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog2.dismiss();
				}
			});
			 Button buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL1);
			 buttonCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog2.dismiss();
					}
			});
			dialog2.show();
	    }
	    
	  //Fetch contact from phone book and remove special characters
		public String FetchFromContact(final EditText edt) {
			final Dialog viewDialog1123 = new Dialog(contfrgcrt);
	        viewDialog1123.getWindow().setFlags(LayoutParams.FLAG_DIM_BEHIND, LayoutParams.FLAG_DIM_BEHIND);
	        viewDialog1123.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        LayoutInflater inflater1123 = (LayoutInflater) contfrgcrt
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        final View dialogView1123 = inflater1123.inflate(R.layout.contactsearch, null);
	        viewDialog1123.setContentView(dialogView1123);
	        viewDialog1123.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);         
			viewDialog1123.show();
			
			     ListView listView = (ListView) dialogView1123.findViewById(R.id.ListView01);
			     // Both lists are cleared so reopening the picker does not duplicate rows.
			     listc.clear();
			     nameListc.clear();
			     //contentResolver to get an access to all of the contacts
			     Cursor cursor = contfrgcrt.getContentResolver().query(
			     ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
			     //To get each contact from the cursor
			     while (cursor.moveToNext()) {
			     //To get the contact's name
			     String name = cursor.getString(cursor
			     .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			     //To get the contact's number
			     String phone = cursor.getString(cursor
			     .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

			     ContactBean contact = new ContactBean();
			     contact.setName(name);
			     contact.setPhoneNo(phone);
			     listc.add(contact);
			     // The row text carries the number after a newline, which the click handler later
			     // splits on.
			     nameListc.add(name + "\n" + phone);
			     }
			     //Close the cursor
			     cursor.close();
				 
			     // The adapter is built over nameListc itself, so sorting that list below reorders
			     // the rows once notifyDataSetChanged is called.
			     adapterc = new ArrayAdapter<String>(contfrgcrt,R.layout.contactrow,nameListc) ;
	             listView.setAdapter(adapterc);
	             listView.setTextFilterEnabled(true);
	             listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                     @Override
	                     public void onItemClick(AdapterView<?> parent, View view,
	                   int position, long id) {
	                             // The number is taken from the clicked row's text, not from
	                             // listc, so it matches the row order after sorting or filtering.
	                             cnumberc = ((TextView) view).getText().toString();
	                             // Keeps the text from the newline on, e.g. "name\n+91
	                             // 98765-43210" gives "\n+91 98765-43210", which trim then cleans.
	                             cnumberc = cnumberc.substring(cnumberc.indexOf("\n"));
	                             fetchednumberc=cnumberc;
	                             fetchednumberc=fetchednumberc.trim();
	                             fetchednumberc=SplRemoverInt(fetchednumberc);
	                             viewDialog1123.dismiss();
	                             // Numbers longer than ten digits keep their last ten, e.g.
	                             // "919876543210" becomes "9876543210"; shorter ones are used as
	                             // they are.
	                             if(fetchednumberc.length()>10){
	                     	 	        fetchednumberc=fetchednumberc.substring(fetchednumberc.length()-10);
	                     		 }
	                         		edt.setText(fetchednumberc,TextView.BufferType.EDITABLE);
	                            	fetchednumberc="";
	                     	}
	             });
	             
	             EditText inputSearch = (EditText)  dialogView1123.findViewById(R.id.EditText01);
	             inputSearch.addTextChangedListener(new TextWatcher() {
	             
	             @Override
	             public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
	                     // When user changed the Text
	                     adapterc.getFilter().filter(cs);            
	             }
	             
	             @Override
	             public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
	                     int arg3) {
	             }
	             
	             @Override
	             public void afterTextChanged(Editable arg0) {
	             }
	             });
	             
	             // Sorting orders the rows alphabetically by display name, since each row string
	             // starts with the name.
	             if(listc != null &&  listc.size() != 0){
	                     Collections.sort(nameListc);
	                     adapterc.notifyDataSetChanged();
	             }               
	     return cnumberc;
		}
		
		//Remove all unwanted chars, keeping only the digits of the passed string
		 public String SplRemoverInt(String value){
	         // Removes every character that is not a digit, e.g. "+91 (98)" gives "9198".
	         return value.replaceAll("[^\\d]","");
		 }
	   
}
