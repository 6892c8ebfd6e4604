/*
 * Lets the user change their PIN by sending a "Chgpin <old> <new>" command through one of three
 * channels chosen by the "modevalue" preference: SMS to a gateway number (1), an HTTP POST (2) or
 * a chat message over MainActivity.connection (3). onCreateView loads the sender number and
 * current PIN into the static Apputils fields, and confirmCommand and doRequest later read them,
 * so it must run first. A click validates both fields, confirmCommand shows the command with the
 * old PIN masked, and doRequest sends it. The send runs on a worker thread, and the result comes
 * back to a Handler on the UI thread.
 */
package com.evtavex.mobile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.telephony.gsm.SmsManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentChangePin extends SherlockFragment {

	private View rootView;
	
	private Context contfrgchgpin;
	
	private TextView textnews;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_changepin, container, false);
		contfrgchgpin = container.getContext();
		
		Apputils.pagepos = 25;
		
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		
		textnews = (TextView)rootView.findViewById(R.id.textnews);
				
		SharedPreferences sharedPrefsdd = PreferenceManager.getDefaultSharedPreferences(contfrgchgpin);	
		int modecomdd = sharedPrefsdd.getInt("modevalue",1);
		// In mode 1 the sender is a gateway number rather than the user id, and the news line is
		// hidden.
		if(modecomdd ==1){
			
			Apputils.RECHARGE_REQUEST_PIN = sharedPrefsdd.getString("password", "");
						
			String [] myTokens= new String [0];

			String val=sharedPrefsdd.getString("all_gatewaynumbers", "");
			System.out.println("val gtwy nolist pref="+val);

			// getString can return null only if null was stored, so both null and "" leave zero
			// tokens and select the fixed fallback.
			if(val!=null && !val.equals("")) {
				myTokens= val.split(",");
			}

			if(myTokens.length<=0) {
				Apputils.RECHARGE_REQUEST_MOBILENO="9000000001";
			}else {
				List<String> gatewaylist = new ArrayList<String>(Arrays.asList(myTokens));

				// The stored gatewaynumber is used only when it appears in the comma list. With
				// list "111,222", gatewaynumber "222" is used, while "333" falls back to the fixed
				// number.
				String gtwy=sharedPrefsdd.getString("gatewaynumber", "1111");

				if (gatewaylist.contains(gtwy)) {
					Apputils.RECHARGE_REQUEST_MOBILENO = sharedPrefsdd.getString(
							"gatewaynumber", "9000000001");
				}else {
					Apputils.RECHARGE_REQUEST_MOBILENO="9000000001";
				}
			}
			
			textnews.setVisibility(View.GONE);
		}else if(modecomdd == 3){
			
			Apputils.RECHARGE_REQUEST_MOBILENO = sharedPrefsdd.getString("userid", "");
			Apputils.RECHARGE_REQUEST_PIN = sharedPrefsdd.getString("password", "");
			
			textnews.setVisibility(View.GONE);
		}else{
			
			Apputils.RECHARGE_REQUEST_MOBILENO = sharedPrefsdd.getString("userid", "");
			Apputils.RECHARGE_REQUEST_PIN = sharedPrefsdd.getString("password", "");
			
			textnews.setVisibility(View.VISIBLE);
			textnews.setSelected(true);
			textnews.setSingleLine(true);
			textnews.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			textnews.setMarqueeRepeatLimit(-1);
			textnews.setHorizontallyScrolling(true);
			textnews.setFocusableInTouchMode(true);

			String news = sharedPrefsdd.getString("newsmsg", "");
			textnews.setText(Html.fromHtml(news));
		}
		
		final EditText chgedtoldpin = (EditText)rootView.findViewById(R.id.chgedtoldpin);
		final EditText chgedtnewpin = (EditText)rootView.findViewById(R.id.chgedtnewpin);
		Button chgbtnpin = (Button)rootView.findViewById(R.id.chgbtnpin);
		chgbtnpin.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrgchgpin);
				int mode = sharedPrefs.getInt("modevalue", 1);
				String stroldpin = chgedtoldpin.getText().toString().trim();
				String strnewpin = chgedtnewpin.getText().toString().trim();
				// The old PIN is compared case-insensitively with the PIN loaded in onCreateView,
				// and an empty new PIN is rejected. Clearing the fields afterwards happens before
				// the dialog is answered; the command string already holds the values.
				if(!stroldpin.equalsIgnoreCase(Apputils.RECHARGE_REQUEST_PIN)){
					chgedtoldpin.setError("Please Enter Correct Pin");
				}
				else if(strnewpin.length() <= 0){
					chgedtnewpin.setError("Please Enter Pin");
				}
				else{
					if(mode == 3){
						String recusnm = sharedPrefs.getString("gtalkrecipient", "recipient@mail.example");
						System.out.println("rec="+recusnm);
						// Mode 3 needs a recipient id longer than 10 characters. doRequest checks
						// this again when it sends.
						if(recusnm.length() <= 10){
							getInfoDialog("Recipient UserId is not valid.");
						}
						else{
							String comm = "Chgpin " + stroldpin + " " + strnewpin;    
							
							confirmCommand(comm);
							
							chgedtoldpin.setText("");
							chgedtnewpin.setText("");
						}
					}else{
						String comm = "Chgpin " + stroldpin + " " + strnewpin;    
						
						confirmCommand(comm);
						
						chgedtoldpin.setText("");
						chgedtnewpin.setText("");
					}
				}
			}
		});

		return rootView;
	}

	/**
	 * Shows a non-cancelable confirmation of comm. Only OK sends it, through doRequest with
	 * menupos 1, which turns on the success handling for the PIN change.
	 */
	protected void confirmCommand(final String comm) {
		final Dialog dialog2 = new Dialog(contfrgchgpin);
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);					
		dialog2.setContentView(R.layout.customdialog);	
		dialog2.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);


		TextView textViewdialog = (TextView)dialog2.findViewById(R.id.textViewtitle1);
		textViewdialog.setText("Confirm Details");
		TextView textmsg = (TextView)dialog2.findViewById(R.id.textViewmsg1);
		String maskedPw = "";
		// Builds one '*' per PIN character. With PIN 1234, "Chgpin 1234 5678" is displayed as
		// "Chgpin **** 5678". Every space-prefixed copy of the PIN is masked, so a new PIN equal
		// to the old one is hidden too.
		for (int j= 0; j<Apputils.RECHARGE_REQUEST_PIN.length(); j++) {
			maskedPw += "*";
		}
		final String msg =comm.replace(" "+Apputils.RECHARGE_REQUEST_PIN, " "+ maskedPw);
		textmsg.setText(msg);

		dialog2.setCancelable(false); 

		Button buttonOK = (Button)dialog2.findViewById(R.id.BTN_OK1);

		buttonOK.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {			
					doRequest(comm, 1);
				} catch(Exception e){
					e.printStackTrace();
					Toast.makeText(contfrgchgpin, "Error in sending request.", Toast.LENGTH_LONG).show();
				}
				dialog2.dismiss();
			}
		});	

		Button buttonCancel = (Button)dialog2.findViewById(R.id.BTN_CANCEL1);

		buttonCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog2.dismiss();
			}
		});	

		dialog2.show();
	}

	/**
	 * Shows a progress dialog, then starts a thread that waits about 300 ms and, in mode 2 only,
	 * posts the command over HTTP. The result goes back as message 2, whose "text" holds either
	 * the server reply, an error string or "done". Each branch of the handler dismisses the
	 * progress dialog.
	 */
	private void doRequest(final String msg, final int menupos) throws Exception {
		// Show a progress dialog while the request is being sent.
		final ProgressDialog progressDialog = ProgressDialog.show(contfrgchgpin, "Sending Request!!!", "Please Wait...");

		new Thread() {
			// This field initializer runs while the Thread is constructed inside doRequest, so the
			// Handler binds to the calling thread's looper, and handleMessage runs there rather
			// than on the worker thread.
			private Handler grpmessageHandler2 = new Handler() {

				@Override
				public void handleMessage(Message grpmsg2) {
					super.handleMessage(grpmsg2);
					switch (grpmsg2.what) {
					case 2:
						SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrgchgpin);
						int mode = sharedPrefs.getInt("modevalue", 1);
						// Mode 1 ignores the worker's "text" and sends the command as an SMS to
						// the gateway number.
						if(mode == 1){
							progressDialog.dismiss();
							sendSMS(Apputils.RECHARGE_REQUEST_MOBILENO, msg);			
						}else if(mode == 2){
							String res = grpmsg2.getData().getString("text");
							System.out.println("res="+res);
							if(menupos == 1){
								// Only a server reply containing "change successfully" updates the
								// saved PIN. The new PIN is taken as the last four characters of
								// the command: "Chgpin 1234 5678" reversed begins "8765", and
								// reversing that again gives "5678". The same value is written to
								// preferences and to Apputils so that later checks match.
								if(res != null && res.contains("change successfully")){
									String p = msg.trim();
									String rev = new StringBuffer(p).reverse().toString().trim();
									String fir = rev.substring(0, 4).trim();
									String sec = new StringBuffer(fir).reverse().toString().trim();
									SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(contfrgchgpin).edit();
									editor.putString("password", sec);
									editor.commit();
									Apputils.RECHARGE_REQUEST_PIN = sec;
								}
								getInfoDialog(res);
							}else{
								getInfoDialog(res);
							}
							progressDialog.dismiss();
						}else if(mode == 3){
							String recusnm = PreferenceManager.getDefaultSharedPreferences(contfrgchgpin).getString("gtalkrecipient", "recipient@mail.example");
							if(recusnm.length() > 10){
								// Mode 3 sends the command as a chat message to the recipient id
								// over MainActivity.connection. A send exception or a missing
								// connection is reported in an info dialog.
								if(MainActivity.connection != null){
									org.jivesoftware.smack.packet.Message mess = new org.jivesoftware.smack.packet.Message(recusnm,
											org.jivesoftware.smack.packet.Message.Type.chat);
									mess.setBody(msg);
									try {
										MainActivity.connection.sendPacket(mess);
									} catch (Exception e) {
										e.printStackTrace();
										getInfoDialog("Please check valid Recipient UserId." + "\n" +
												"Or" + "\n" +
												"Please check valid UserId and Password in GTalk Setting");
									}
								}else{
									getInfoDialog("You are not Login in GTalk.");
								}
							}
							else
								getInfoDialog("Please enter valid Recipient UserId.");
							
							progressDialog.dismiss();
						}
						break;

					default:
						break;
					}
				}
			};

			public void run() {
				int grpwaited = 0;
				// The wait loop runs three 100 ms sleeps. An interrupt ends the wait early, but
				// the request still goes out.
				while(grpwaited < 300) {
					try {
						sleep(100);
						grpwaited += 100;
					} 
					catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
				Message grpresp = Message.obtain();
				grpresp.what = 2;
				String grptext = "done";
				// The mode is read again on the worker thread, so the HTTP post happens only if
				// "modevalue" is still 2 at this point.
				if (PreferenceManager.getDefaultSharedPreferences(contfrgchgpin).getInt("modevalue", 1) == 2) {
					String URL = new String("https://service.example/ReCharge/APIs.aspx?");
					String parameter = new String("Mob=<mobile_number>&message=<message>&source=ANDROID");
					// The message is URL-encoded before substitution, so its spaces and other
					// reserved characters cannot break the query string. The mobile number is
					// substituted as is.
					parameter = parameter.replaceAll("<message>", URLEncoder.encode(msg));
					parameter = parameter.replaceAll("<mobile_number>", Apputils.RECHARGE_REQUEST_MOBILENO);
					try {
						grptext = CustomHttpClient.executeHttpPost(URL+parameter);
					} catch (Exception e) {
						e.printStackTrace();
						// A failed post is reported to the user through the same "text" path as a
						// normal reply.
						grptext = "Error in sending request.";
					}
				}
				Bundle b = new Bundle();
				b.putString("text", grptext);
				grpresp.setData(b);
				grpmessageHandler2.sendMessage(grpresp);
			}
		}.start();
	}


	/**
	 * Shows message in a non-cancelable dialog that scrolls when the text is long. Both buttons
	 * only dismiss it.
	 */
	private void getInfoDialog(String message) {
		final Dialog dialog2 = new Dialog(contfrgchgpin);
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);					
		dialog2.setContentView(R.layout.customdialog);	
		dialog2.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

		TextView textViewdialog = (TextView)dialog2.findViewById(R.id.textViewtitle1);
		textViewdialog.setText("Info");
		TextView textmsg = (TextView)dialog2.findViewById(R.id.textViewmsg1);
		textmsg.setText(message);
		textmsg.setMovementMethod(new ScrollingMovementMethod()); 

		dialog2.setCancelable(false); 

		Button buttonOK = (Button)dialog2.findViewById(R.id.BTN_OK1);

		buttonOK.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog2.dismiss();
			}
		});

		Button buttonCancel = (Button)dialog2.findViewById(R.id.BTN_CANCEL1);

		buttonCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog2.dismiss();
			}
		});

		dialog2.show();
	}

	private void sendSMS(String mobileNumber, String message) {        
		// The deprecated android.telephony.gsm SmsManager sends a single-part text, with no
		// pending intents for sent or delivery status.
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(mobileNumber, null, message, null, null);        
	}
}
