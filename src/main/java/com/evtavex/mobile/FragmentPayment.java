/*
 * Presents three panels on one screen: transfer, revert and payment request, switched by tapping
 * header rows. Each panel method shows its indicator line and content layout, hides the others,
 * and binds that panel's buttons again. On creation the stored mode from default SharedPreferences
 * decides which number and PIN go into the static Apputils request fields, and the requests below
 * read those fields. Transfer and revert build a command string, show it with the PIN masked, and
 * doRequest delivers it by SMS, HTTP or a Smack chat packet according to the mode. Bank and child
 * lists are fetched on worker threads and handed back to the UI thread through a Handler or
 * View.post.
 */
package com.evtavex.mobile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FragmentPayment extends SherlockFragment {
	
	/**
	 * rootView is the inflated layout that every panel method searches with findViewById;
	 * contfrgpay is the container's context, used for preferences, dialogs and toasts.
	 */
	private View rootView;
	private Context contfrgpay;
	
	
	/**
	 * Indicator lines under the three headers; each panel method makes its own one VISIBLE and the
	 * other two INVISIBLE, so the header row keeps its height.
	 */
	private TextView txtlinetr;
	private TextView txtlinert;
	private TextView txtlinereq;
	
	/**
	 * Content panels for transfer, revert and payment request; the active one is VISIBLE and the
	 * other two are GONE, so the active one takes all the space.
	 */
	private LinearLayout linlaytr;
	private LinearLayout linlayrt;
	private LinearLayout linlayreq;
	
	/**
	 * Scrolling news line, shown only in the branch that handles modes other than 1 and 3.
	 */
	private TextView textnews;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			    // Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_payment, container, false);
		// Takes the context from the parent view group, so this depends on onCreateView receiving
		// a non-null container.
		contfrgpay = container.getContext();
		Apputils.pagepos=10;
		
		
		  		
				    		// On API levels above 9 the thread policy is replaced with one that
				    		// permits everything, so StrictMode flags no disk or network access
				    		// made on this thread.
				    		if (android.os.Build.VERSION.SDK_INT > 9) {
				    			 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				    					 StrictMode.setThreadPolicy(policy);
				    	    		   }
		
		LinearLayout linlayhrztr = (LinearLayout) rootView.findViewById(R.id.linlayhrztr);
		LinearLayout linlayhrzrt = (LinearLayout)rootView.findViewById(R.id.linlayhrzrt);
		 LinearLayout linlayhrzreeq = (LinearLayout)rootView.findViewById(R.id.linlayhrzreeq);
		 
		 txtlinetr = (TextView) rootView.findViewById(R.id.txtlinetr);
		 txtlinert = (TextView) rootView.findViewById(R.id.txtlinert);
		 txtlinereq = (TextView) rootView.findViewById(R.id.txtlinereq);
		 
		 linlaytr = (LinearLayout) rootView.findViewById(R.id.linlaytr);
		 linlayrt = (LinearLayout) rootView.findViewById(R.id.linlayrt);
		 linlayreq = (LinearLayout) rootView.findViewById(R.id.linlayreq);
		 
		 textnews = (TextView) rootView.findViewById(R.id.textnews);
		 
        
        // The mode defaults to 1 when "modevalue" has never been stored, so a fresh install takes
        // the first branch.
        SharedPreferences sharedPrefsdd = PreferenceManager.getDefaultSharedPreferences(contfrgpay);
        int modecomdd = sharedPrefsdd.getInt("modevalue", 1);
        
        // Mode 1 hides the payment-request header and its indicator, so that panel cannot be
        // opened, and picks the request number from a stored gateway list.
        if(modecomdd==1)
        {
        	linlayhrzreeq.setVisibility(View.GONE);
        	txtlinereq.setVisibility(View.GONE);
        	Apputils.RECHARGE_REQUEST_PIN = sharedPrefsdd.getString("password", "");
        	
        	
        	
        	// The gateway list is stored as one comma-separated string; an empty or missing value
        	// leaves destA as the empty array, which selects the fallback number below.
        	String val = sharedPrefsdd.getString("all_gatewaynumbers", "");
        	System.out.println("val gtwy nolist pref="+val);
        	
        	
        	String destA[] = {};
        	 if(val!=null&&!val.equals(""))
        	  destA = val.split(",");
        	
        	
        	 // Example: with a list of "111,222" and a stored gatewaynumber of "222", the request
        	 // number becomes "222". If the stored number is not in the list, or the list is
        	 // empty, the fixed fallback constant is used.
        	 if(destA.length<=0)
    		   {
    			   Apputils.RECHARGE_REQUEST_MOBILENO="9999900000";
    		   }
    		   else
    		   {
    		   List<String> sendnum = new ArrayList<String>(Arrays.asList(destA));
    		   
    		   
    		   String num = sharedPrefsdd.getString("gatewaynumber", "1111");
    		   if(sendnum.contains(num))
    		   {
    		   
    		   Apputils.RECHARGE_REQUEST_MOBILENO =sharedPrefsdd.getString("gatewaynumber", "9999900000");
    		   }
    		   else
    		   {
    			   Apputils.RECHARGE_REQUEST_MOBILENO="9999900000";
    		   }
    		   }
        	
        	
        	textnews.setVisibility(View.GONE);
        	
        }
        else if(modecomdd==3)
         {
        	
        	// Mode 3 uses the stored user id as the request number and hides the payment-request
        	// header and the news line.
        	Apputils.RECHARGE_REQUEST_MOBILENO = sharedPrefsdd.getString("userid", "");
        	Apputils.RECHARGE_REQUEST_PIN = sharedPrefsdd.getString("password", "");
        	linlayhrzreeq.setVisibility(View.GONE);
        	txtlinereq.setVisibility(View.GONE);
        	textnews.setVisibility(View.GONE);
        	
         }
        else
        {
        	// Any mode other than 1 and 3 lands here. The payment-request header and the news line
        	// are shown, and the user id becomes the request number.
        	Apputils.RECHARGE_REQUEST_MOBILENO = sharedPrefsdd.getString("userid", "");
        	Apputils.RECHARGE_REQUEST_PIN = sharedPrefsdd.getString("password", "");
        	linlayhrzreeq.setVisibility(View.VISIBLE);
        	txtlinereq.setVisibility(View.VISIBLE);
        	textnews.setVisibility(View.VISIBLE);
        	
        	// A marquee moves only while the TextView is selected. A repeat limit of -1 makes it
        	// scroll without end on a single line.
        	textnews.setSelected(true);
    		// Scroller setup
        	
        	textnews.setSingleLine(true);
        	textnews.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        	textnews.setMarqueeRepeatLimit(-1);
        	
        	textnews.setHorizontallyScrolling(true);
        	textnews.setFocusableInTouchMode(true);

    		// Text
    		String news =sharedPrefsdd.getString("newsmsg", "");
    		// The news text is stored as HTML and rendered through Html.fromHtml, so tags in the
    		// stored string format the line rather than appearing as text.
    		textnews.setText(Html.fromHtml(news));
        	
        }
        
    			
		// The transfer panel is the one shown when the screen opens, and this call also binds its
		// buttons.
		methodTransfer();
		
		
		 // Each header calls its panel method again. setOnClickListener replaces the previous
		 // listener, so repeated taps do not stack click handlers on the panel buttons.
		 linlayhrztr.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					methodTransfer();
				}
			});
		
		 linlayhrzrt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					methodRevert();
				}
			});
		 
		 linlayhrzreeq.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					methodPaymentRequest();
				}
			});
		 
		return rootView;
	}
	
	
	
	/**
	 * Each call starts a fresh bank-list download on a new thread and binds the submit button
	 * again; the submit handler reads the list that this call fills.
	 */
	private void methodPaymentRequest() {
		
		txtlinert.setVisibility(View.INVISIBLE);
		txtlinereq.setVisibility(View.VISIBLE);
		txtlinetr.setVisibility(View.INVISIBLE);
		
		linlaytr.setVisibility(View.GONE);
		linlayrt.setVisibility(View.GONE);
		linlayreq.setVisibility(View.VISIBLE);
		
		Spinner spinbanknam = (Spinner) rootView.findViewById(R.id.spinbanknam);
		EditText  edtprbank = (EditText) rootView.findViewById(R.id.edtprbank);
		EditText  edtpraccno = (EditText) rootView.findViewById(R.id.edtpraccno);
		EditText  edtprutrref = (EditText) rootView.findViewById(R.id.edtprutrref);
		Spinner spinprpaytype = (Spinner) rootView.findViewById(R.id.spinprpaytype);
		EditText  edtpramnt = (EditText) rootView.findViewById(R.id.edtpramnt);
		EditText  edtprremark = (EditText) rootView.findViewById(R.id.edtprremark);
		Button BTN_OK111 = (Button) rootView.findViewById(R.id.BTN_OK111);
		
		
		
		
		
		// Filled by the worker thread and read by the submit handler and the spinner adapter;
		// spinner positions index straight into this list.
		final List<DthPayBean> listdp = new ArrayList<DthPayBean>();
		
		// the banks are asked for away from the UI thread, and listed on it
		new Thread() {
			public void run() {
		try
		{			   
			    
			// The query string is built by swapping placeholders. The PIN is URL-encoded, and the
			// mobile number is inserted as it is.
			String URL = new String("https://payments.example/ReCharge/APIAndroid.aspx");
			String parameter = new String("?Mob=<mobileno>&pin=<pinnumber>&Cmd=<comm>&source=ANDROID");
			parameter = parameter.replaceAll("<pinnumber>", URLEncoder.encode(Apputils.RECHARGE_REQUEST_PIN));
			parameter = parameter.replaceAll("<mobileno>", Apputils.RECHARGE_REQUEST_MOBILENO);
			parameter = parameter.replaceAll("<comm>", "BNM");
			System.out.println("url=="+URL);
			String dthnm = CustomHttpClient.executeHttpPost(URL + parameter);
			
			System.out.println("dth=="+dthnm);
			
			// The response is read as records separated by "#", each "id,name". The loop skips the
			// last element of the split, so "1,BankA#2,BankB#x" yields two banks and "x" is
			// ignored.
			String arr[] = dthnm.split("#");
			
			for(int i=0;i<arr.length-1;i++)
			{
				// The id is the text before the first comma and the name is everything after it. A
				// segment without a comma makes indexOf return -1, and substring throws, which the
				// catch below handles.
				String idd = arr[i].substring(0, arr[i].indexOf(",")).trim();
				String nmm = arr[i].substring(arr[i].indexOf(",")+1,arr[i].length()).trim();
				
				DthPayBean dpb = new DthPayBean();
				dpb.setDpid(idd);
				dpb.setDpname(nmm);
				
				listdp.add(dpb);
				
			}
		    
		  
	  		   }
		
                catch(Exception e1) { 
	  		       e1.printStackTrace();
	  		     // After any failure the list is emptied, so a partial list is never shown and the
	  		     // submit button reports that no bank is available.
	  		     listdp.clear();
			  		}
		 
		 
		 // Views may be touched only on the UI thread, so the adapter is attached through post
		 // after the worker thread has finished filling listdp.
		 rootView.post(new Runnable() {
			public void run() {
		 DthPayAdapter adapter = new DthPayAdapter(contfrgpay,R.layout.spinner,listdp);
		 
         spinbanknam.setAdapter(adapter);
         adapter.notifyDataSetChanged();
			}
		 });
			}
		}.start();
		
        
        // The typed bank, account, reference, amount and remark are read when the button is
        // clicked, not when the panel is bound.
        BTN_OK111.setOnClickListener(new View.OnClickListener() {

          @Override
            public void onClick(final View v) {
        	  
        	  
          	
          	
        	  				// This typed bank name is sent as CBank; the bank chosen in the
        	  				// spinner is sent separately as PBank.
        	  				String bnk = edtprbank.getText().toString().trim(); // bank name
        	  
                            String acno = edtpraccno.getText().toString().trim();
                            String ref = edtprutrref.getText().toString().trim();
                            String amnt = edtpramnt.getText().toString().trim();
                            String rem = edtprremark.getText().toString().trim();
                            
                            // payment type
                            String ptyp = spinprpaytype.getSelectedItem().toString().trim();
                            
                            // validation
                            
                            
                            if (amnt.length() <= 0) {
							  // Checks run in order and the first failure is the one shown: empty
							  // amount, amount of 0 or less, then bank name, reference and account
							  // number, each of which needs at least two characters.
							  Toast.makeText(contfrgpay, "Please enter valid Amount.",
										Toast.LENGTH_LONG).show();
							}
                            else if(Double.parseDouble(amnt)<=0.0)
                            {
  							  Toast.makeText(contfrgpay, "Amount should not be less then 0.",
  										Toast.LENGTH_LONG).show();
                            }
							
							else if(bnk.length() <= 1) {
								  Toast.makeText(contfrgpay, "Please enter valid Bank Name.",
											Toast.LENGTH_LONG).show();
							}
						
								else if(ref.length() <= 1) {
									  Toast.makeText(contfrgpay, "Please enter valid UTF/REF No.",
												Toast.LENGTH_LONG).show();
								}
								
								else if(acno.length() <= 1) {
									  Toast.makeText(contfrgpay, "Please enter valid Account No.",
												Toast.LENGTH_LONG).show();
								}
					
							else {
							
							final String remak;
							    // An empty remark is sent as "NA" rather than as an empty
							    // parameter.
							    if(rem.length()>0)
							    {
							    	remak = rem;
							    }
							    else
							    {
							    	remak = "NA";
							    }
							    
							    
							    
							    // Sending is blocked while the bank list is empty, which happens
							    // when the fetch failed, returned no records or has not finished
							    // yet.
							    if(listdp.size()<=0)
							    {
							    	 Toast.makeText(contfrgpay, "Bank Name not available. Please check Internet connection or contact to your admin.",
											Toast.LENGTH_LONG).show();
							    }
							    
							    else
							    {
							    	
							    	// The spinner's adapter was built from listdp, so its selected
							    	// position maps to the same index here.
							    	int poss = spinbanknam.getSelectedItemPosition();
		              				String pbnm = listdp.get(poss).getDpname().trim();
							    	
							    
							    
							    final ProgressDialog progressDialog =  ProgressDialog.show(contfrgpay, "Sending Request!!!", "Please Wait...");
						        
						        
								        // Created on the UI thread, so handleMessage runs there.
								        // It shows the server text, then clears the form and
								        // dismisses the progress dialog whatever the answer was.
								        final Handler grpmessageHandler2 = new Handler() {
										    public void handleMessage(Message grpmsg2) {
										     super.handleMessage(grpmsg2);
										     switch (grpmsg2.what) {
										     case 2:
									                String val22 = grpmsg2.getData().getString("text").trim();
									                getInfoDialog(val22);
									                
										     }
										    edtprbank.setText("");
							  				  edtpraccno.setText("");
							  			    	  edtprutrref.setText("");
							  			    	  edtpramnt.setText("");
									  			  edtprremark.setText("");
										     progressDialog.dismiss();
										    }
										   };
								
										   Thread t2 = new Thread(){
										    public void run(){
										    Message grpresp = Message.obtain();
										    grpresp.what = 2;
										    // Starts as "Error" so that a failed request still
										    // sends a message with text and the progress dialog is
										    // closed.
										    String grptext = "Error";        
										    try {             
										     
										     // The capacity of 1 is only a starting size; the list
										     // grows to hold the eleven pairs added below.
										     ArrayList <NameValuePair> nameValuePairs = new ArrayList <NameValuePair> (1);
										     
										     nameValuePairs.add(new BasicNameValuePair("Mob", Apputils.RECHARGE_REQUEST_MOBILENO));
										     nameValuePairs.add(new BasicNameValuePair("pin", Apputils.RECHARGE_REQUEST_PIN));
										     nameValuePairs.add(new BasicNameValuePair("Cmd", "PayReq"));
										     nameValuePairs.add(new BasicNameValuePair("Amount", amnt));
										     nameValuePairs.add(new BasicNameValuePair("PBank", pbnm));
										     nameValuePairs.add(new BasicNameValuePair("CBank", bnk));
										     nameValuePairs.add(new BasicNameValuePair("CAC", acno));
										     nameValuePairs.add(new BasicNameValuePair("TID", ref));
										     nameValuePairs.add(new BasicNameValuePair("PType", ptyp));
										     nameValuePairs.add(new BasicNameValuePair("Remark", remak));
										     nameValuePairs.add(new BasicNameValuePair("source", "ANDROID"));
										     
										     String url = "https://payments.example/ReCharge/APIAndroid.aspx";
										     grptext = CustomHttpClient.executeHttpPost(url, nameValuePairs);
										    
										     Bundle b = new Bundle();
										     b.putString("text", grptext);
										     grpresp.setData(b);
										    } 
										    catch(Exception ex) {    
										     ex.printStackTrace();
										     grptext = "Error";  
										     Bundle b = new Bundle();
										     b.putString("text", grptext);
										     grpresp.setData(b);
										    }
										    // Sent after both success and failure, since the
										    // handler is the only place where the progress dialog
										    // is dismissed.
										    grpmessageHandler2.sendMessage(grpresp);
										    }
										   }; t2.start();
							    }
										}
									    }
        });
        
	}

	/**
	 * Shows the transfer panel and binds its three buttons again; the contact and child buttons
	 * fill the mobile field that the proceed button reads.
	 */
	private void methodTransfer() {
		
		txtlinert.setVisibility(View.INVISIBLE);
		txtlinereq.setVisibility(View.INVISIBLE);
		txtlinetr.setVisibility(View.VISIBLE);
		
		linlaytr.setVisibility(View.VISIBLE);
		linlayrt.setVisibility(View.GONE);
		linlayreq.setVisibility(View.GONE);
		
		final EditText  tredtmobile = (EditText) rootView.findViewById(R.id.tredtmobile);
		final EditText  tredtamount = (EditText) rootView.findViewById(R.id.tredtamount);
		final Button  trbtnphbook = (Button) rootView.findViewById(R.id.trbtnphbook);
		final Button  trbtnphbookchild = (Button) rootView.findViewById(R.id.trbtnphbookchild);
		final Button  trbtnproceed = (Button) rootView.findViewById(R.id.trbtnproceed);
		
		tredtmobile.setFilters( new InputFilter[]{ new InputFilterMinMaxLength(0, 10)}); 
		
		
		trbtnphbook.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FetchFromContact(tredtmobile);
			}
		});
		
		trbtnphbookchild.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showChildList(tredtmobile);
			}
		});
		
		trbtnproceed.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				String trretid = tredtmobile.getText().toString().trim();
				String tramnt = tredtamount.getText().toString().trim();
				
				// The mobile number must be exactly 10 characters; the amount is checked only
				// after that passes.
				if(trretid.length()!=10)
				{
					tredtmobile.setError("Invalid Mobile No.");
				}
				else if(tramnt.length()<=0)
				{
					tredtamount.setError("Invalid Amount.");
				}
				else
					
				{
					
					// The amount is parsed as an integer, and zero or negative values set an error
					// on the field instead of sending.
					int inttramnt = Integer.parseInt(tramnt);
					if(inttramnt<=0)
					{
						tredtamount.setError("Invalid Amount.");
					}
					else
					{
						
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrgpay);
					int modecom = sharedPrefs.getInt("modevalue", 1);
					
					// In mode 3 the stored recipient id is checked before any dialog opens; an id
					// of 10 characters or fewer stops the transfer with an info dialog.
					if(modecom==3){
						String recusnm = sharedPrefs.getString("gtalkrecipient", "recipient@mail.example");
						System.out.println("rec="+recusnm);
						if(recusnm.length()<=10){getInfoDialog("Recipient UserId is not valid.");return;}
					}
					
					
					
					// Example: mobile "0123456789", amount "500" and PIN "1234" give "TFR
					// 0123456789 500 1234". The PIN must stay the last word, because
					// confirmCommand masks it by matching " " plus the PIN.
					String comm = "TFR "+ trretid+" "+tramnt+" "+Apputils.RECHARGE_REQUEST_PIN;
					
					confirmCommand(comm);
					
					// The fields are cleared as soon as the confirm dialog opens. The command
					// string was already built, so cancelling the dialog still leaves empty
					// fields.
					tredtmobile.setText("");
					tredtamount.setText("");
					
					}
					
				}
				
				
			}
		});
		
	}
	
	/**
	 * Mirrors the transfer panel with "RET" as the command word and its own field and button ids.
	 */
	private void methodRevert() {
		
		txtlinetr.setVisibility(View.INVISIBLE);
		txtlinert.setVisibility(View.VISIBLE);
		txtlinereq.setVisibility(View.INVISIBLE);
		
		linlayrt.setVisibility(View.VISIBLE);
		linlaytr.setVisibility(View.GONE);
		linlayreq.setVisibility(View.GONE);
		
		
		final EditText  rtedtmobile = (EditText) rootView.findViewById(R.id.rtedtmobile);
		final EditText  rtedtamount = (EditText) rootView.findViewById(R.id.rtedtamount);
		final Button  rtbtnphbook = (Button) rootView.findViewById(R.id.rtbtnphbook);
		
		final Button  rtbtnphbookchild = (Button) rootView.findViewById(R.id.rtbtnphbookchild);
		
		final Button  rtbtnproceed = (Button) rootView.findViewById(R.id.rtbtnproceed);
		
		rtedtmobile.setFilters( new InputFilter[]{ new InputFilterMinMaxLength(0, 10)}); 
		
		
		rtbtnphbook.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FetchFromContact(rtedtmobile);
			}
		});
		
		rtbtnphbookchild.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showChildList(rtedtmobile);
			}
		});
		
		rtbtnproceed.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				String rtretid = rtedtmobile.getText().toString().trim();
				String rtamnt = rtedtamount.getText().toString().trim();
				
				if(rtretid.length()!=10)
				{
					rtedtmobile.setError("Invalid Mobile No.");
				}
				else if(rtamnt.length()<=0)
				{
					rtedtamount.setError("Invalid Amount.");
				}
				else
					
				{
					
					int intrtamnt = Integer.parseInt(rtamnt);
					if(intrtamnt<=0)
					{
						rtedtamount.setError("Invalid Amount.");
					}
					else
					{
					
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrgpay);
					int modecom = sharedPrefs.getInt("modevalue", 1);
					
					if(modecom==3){
						String recusnm = sharedPrefs.getString("gtalkrecipient", "recipient@mail.example");
						System.out.println("rec="+recusnm);
						if(recusnm.length()<=10){getInfoDialog("Recipient UserId is not valid.");return;}
					}
					
					
					
					// Example: mobile "0123456789", amount "200" and PIN "1234" give "RET
					// 0123456789 200 1234".
					String comm = "RET "+ rtretid+" "+rtamnt+" "+Apputils.RECHARGE_REQUEST_PIN;
					
					confirmCommand(comm);
					
					rtedtmobile.setText("");
					rtedtamount.setText("");
					
					}

				}
				
				
			}
		});
		
}
	

    /**
     * Shows the command with the PIN hidden, and sends the unmasked command only when OK is
     * pressed.
     */
    protected void confirmCommand(final String comm) {
    	
    	final Dialog dialog2 = new Dialog(contfrgpay);
    	dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog2.setContentView(R.layout.customdialog);
        
    	dialog2.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        
    	TextView textviewtitle = (TextView) dialog2.findViewById(R.id.textViewtitle1);
    		textviewtitle.setText("Confirm Details");
    		
    		TextView textmsg = (TextView) dialog2.findViewById(R.id.textViewmsg1);
    		String maskedPw = "";
    		// Builds one "*" per PIN character, so a four-character PIN becomes "****".
    		for (int j = 0; j < Apputils.RECHARGE_REQUEST_PIN.length(); j++) {
    			maskedPw = maskedPw + "*";
    		}
    		// Replaces every occurrence of a space followed by the PIN. With PIN "1234", "TFR
    		// 0123456789 500 1234" becomes "TFR 0123456789 500 ****", and an amount equal to the
    		// PIN would be masked as well.
    		final String msg = comm.replace(" "+Apputils.RECHARGE_REQUEST_PIN, " " + maskedPw);
    		
    		textmsg.setText(msg);
    		
        // Not cancelable, so the dialog closes only through its two buttons.
        dialog2.setCancelable(false);
        
        Button buttonOK = (Button)dialog2.findViewById(R.id.BTN_OK1);
        buttonOK.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {

         	try {
             	
             	
             	// Any exception thrown while setting up the request shows a toast, and the dialog
             	// is dismissed in both cases.
             	doRequest(Apputils.RECHARGE_REQUEST_MOBILENO,comm);
             
  			} catch (Exception e) {
  				e.printStackTrace();
  				Toast.makeText(contfrgpay,
  						"Error in sending request."
  						,
  						Toast.LENGTH_LONG).show();
  			}
         	
             dialog2.dismiss();
             
         }
         });
        Button buttonCancel = (Button)dialog2.findViewById(R.id.BTN_CANCEL1);
        buttonCancel.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
             dialog2.dismiss();
             
         }
         });
        dialog2.show();
		
	}

	/**
	 * Shows a progress dialog, waits briefly on a worker thread, makes the HTTP call in mode 2,
	 * then lets the UI-thread handler deliver or display the result according to the mode.
	 */
	private void doRequest(String mob,String msg)throws Exception {
        
        final ProgressDialog progressDialog =  ProgressDialog.show(contfrgpay, "Sending Request!!!", "Please Wait...");
        
        
        // The mode is read again here when the message arrives. Mode 1 sends an SMS, mode 3 sends
        // a chat packet, and mode 2 shows the HTTP answer.
        final Handler grpmessageHandler2 = new Handler() {
		    public void handleMessage(Message grpmsg2) {
		     super.handleMessage(grpmsg2);
		     switch (grpmsg2.what) {
		     case 2:
		    	 SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrgpay);
			      int mode = sharedPrefs.getInt("modevalue", 1);
		    	
			      
		    	 if(mode==1)
		    	 {
		    	 
		    		 progressDialog.dismiss();
		    		 // The progress dialog is closed before the SMS is handed to SmsManager, and
		    		 // no result of the send is reported back.
		    		 sendSMS(mob, msg);
		    	 
		    	 }
		    	 else if(mode==3)
			      {
			    	 // The recipient length check from the panel is repeated here, so an id of 10
			    	 // characters or fewer shows an info dialog instead of sending.
			    	 String recusnm = sharedPrefs.getString("gtalkrecipient", "recipient@mail.example");
							if(recusnm.length()>10){
								
								
								// Depends on the shared static connection in MainActivity; when it
								// is null, the user is told they are not logged in and nothing is
								// sent.
								if(MainActivity.connection!=null)
								{
									   
									   // Builds a chat-type Smack message addressed to the stored
									   // recipient, with the command string as its body.
									   org.jivesoftware.smack.packet.Message msg1 = new org.jivesoftware.smack.packet.Message(recusnm, org.jivesoftware.smack.packet.Message.Type.chat);
									    msg1.setBody(msg);
									  
									  try {
										  MainActivity.connection.sendPacket(msg1);
										  
										 
									} catch (Exception e) {
										e.printStackTrace();
										getInfoDialog(
												   "Please check valid Recipient UserId.\n"+
												   "Or\n"+ "Please check valid UserId and Password in GTalk Setting"
												   );
									}
								}
								else
								{
									getInfoDialog("You are not Login in GTalk.");
								}
								
								
							}
							
							else{
								
							getInfoDialog("Please enter valid Recipient UserId.");
							
							}
							
							// Reached after success and after every failure branch in mode 3, so
							// the progress dialog closes in each case.
							progressDialog.dismiss();
			    	  
			    	 }
		    	 else if(mode==2)
		   	      {
				       
					   String res = grpmsg2.getData().getString("text");
				  		   
			            System.out.println("res="+res);
			            progressDialog.dismiss();
			            String spli="\n------------------------\n";
			            // The server separates entries with "</br>"; "A</br>B" is shown as "A", a
			            // dashed line and "B" on separate lines.
			            res=res.replace("</br>", spli);
			            getInfoDialog(res);
		   	    	 
		   	    	 
		   	      }
		     }
		    }
		   };

		   Thread t2 = new Thread(){
		    public void run(){
		    	
		    	
		    	
				// Sleeps three times for 100 ms, about 300 ms in total, before sending; an
				// interrupt ends the wait early and the request still goes out.
				int setTime = 300;
				int timeout = 100;
				int time = 0;
				// short pause, then the request is sent from this thread
				while (time < setTime) {
					try {
						
						sleep(timeout);
						time = time + timeout;
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
				
		    	
		    Message grpresp = Message.obtain();
		    grpresp.what = 2;
		    // "done" is the text for modes 1 and 3, whose handler branches do not read it.
		    String grptext = "done";        
		    if (PreferenceManager.getDefaultSharedPreferences(contfrgpay).getInt("modevalue", 1) == 2) {
		    	String URL = new String("https://payments.example/ReCharge/APIs.aspx?");
		    	String parameter = new String("Mob=<mobile_number>&message=<message>&source=ANDROID");
		    	// The whole command is URL-encoded, so its spaces travel as "+", while the mobile
		    	// number goes into the query as it is.
		    	parameter = parameter.replaceAll("<message>", URLEncoder.encode(msg));
		    	parameter = parameter.replaceAll("<mobile_number>", mob);
		    	try {
		    		grptext = CustomHttpClient.executeHttpPost(URL + parameter);
		    	}
		    	catch(Exception e1) {
		    		e1.printStackTrace();
		    		grptext = "Error in sending request.";
		    	}
		    }
		    
		     Bundle b = new Bundle();
		     b.putString("text", grptext);
		     grpresp.setData(b);
		    // The handler was created on the UI thread, so this hands the result back to that
		    // thread for the dialogs and the SMS send.
		    grpmessageHandler2.sendMessage(grpresp);
		    }
		   }; t2.start();
	}
		    
		
	
	
	//---sends an SMS message to another device---
    private void sendSMS(String mobileNumber, String message)
    {        
    	// Sends a single text with no sent or delivery intents, so success or failure is not
    	// reported to this screen.
    	SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(mobileNumber, null, message, null, null);
    }
    
    
    /**
     * Shows a message in the shared custom dialog layout. Both buttons simply dismiss it, and the
     * text scrolls when it is long.
     */
    private void getInfoDialog(String message) {
    	
    	final Dialog dialog2 = new Dialog(contfrgpay);
    	dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog2.setContentView(R.layout.customdialog);
        
    	dialog2.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        
    	TextView textviewtitle = (TextView) dialog2.findViewById(R.id.textViewtitle1);
    		textviewtitle.setText("Info");
    		
    		TextView textmsg = (TextView) dialog2.findViewById(R.id.textViewmsg1);
    		
    		textmsg.setText(message);
    		
    		// The scrolling movement method lets long server responses scroll inside the
    		// fixed-height message view.
    		textmsg.setMovementMethod(new ScrollingMovementMethod());
        dialog2.setCancelable(false);
        
        Button buttonOK = (Button)dialog2.findViewById(R.id.BTN_OK1);
        buttonOK.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {

             dialog2.dismiss();
             
         }
         });
        Button buttonCancel = (Button)dialog2.findViewById(R.id.BTN_CANCEL1);
        buttonCancel.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
             dialog2.dismiss();
             
         }
         });
        dialog2.show();
		
	}
    

    /**
     * State for the contact picker, kept across openings. listc and nameListc are refilled on each
     * call, and cnumberc keeps the last picked row text.
     */
    private ArrayAdapter<String> adapterc;
	private List<ContactBean> listc = new ArrayList<ContactBean>();
	private List<String> nameListc = new ArrayList<String>();
	private String fetchednumberc="";
	private String cnumberc = "";

	/**
	 * Opens a full-screen searchable list of every phone entry in the contacts provider. Picking a
	 * row writes its number into edt. The returned cnumberc holds the previous pick or "", because
	 * the new pick happens later in the click listener, and the callers here ignore it.
	 */
	public String FetchFromContact(final EditText edt) {
			
			final Dialog viewDialog1123 = new Dialog(contfrgpay);

			viewDialog1123.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND,
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			viewDialog1123.requestWindowFeature(Window.FEATURE_NO_TITLE);

			
			LayoutInflater inflater = (LayoutInflater) contfrgpay
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View dialogView1123 = inflater.inflate(R.layout.contactsearch, null);

			viewDialog1123.setContentView(dialogView1123);
			
			viewDialog1123.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, 
			
			WindowManager.LayoutParams.FILL_PARENT);
			
			viewDialog1123.show();
			ListView lstView = (ListView) dialogView1123.findViewById(R.id.ListView01);
			
			// Both lists are cleared first, so opening the picker again does not duplicate rows.
			listc.clear();
			nameListc.clear();
			
			Cursor mCursor = contfrgpay.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					null, null, null);
			while (mCursor.moveToNext()) {

				String name = mCursor.getString(mCursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String phone = mCursor.getString(mCursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				ContactBean contact = new ContactBean();
				contact.setName(name);
				contact.setPhoneNo(phone);
				listc.add(contact);
				// Each row shows the name and the number on two lines; the click handler relies on
				// this newline to split them.
				nameListc.add(name + "\n" + phone);
			}

			mCursor.close();

			// The adapter wraps nameListc itself, so sorting that list below and calling
			// notifyDataSetChanged reorders the rows shown.
			adapterc = new ArrayAdapter<String>(contfrgpay, R.layout.contactrow, nameListc);
			lstView.setAdapter(adapterc);
			lstView.setTextFilterEnabled(true);

			lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// the row text is "name\nphone"; keep only the digits of the phone part
					cnumberc = ((TextView) view).getText().toString();
					// Keeps the text from the newline on. Example: "Ann\n+91 98765-43210" becomes
					// "\n+91 98765-43210", then the digits "919876543210", and the last ten digits
					// "9876543210".
					cnumberc = cnumberc.substring(cnumberc.indexOf("\n"));

					fetchednumberc = cnumberc;
					fetchednumberc = fetchednumberc.trim();
					fetchednumberc = SplRemoverInt(fetchednumberc);

					viewDialog1123.dismiss();
					// Numbers longer than 10 digits keep only their last 10; shorter ones are
					// written as they are.
					if(fetchednumberc.length()>10)
					{
					
						fetchednumberc = fetchednumberc.substring(fetchednumberc.length()-10);
						
					}

					edt.setText(fetchednumberc, BufferType.EDITABLE);
					fetchednumberc = "";

				}
			});

			EditText inputSearch = (EditText) dialogView1123.findViewById(R.id.EditText01);
			inputSearch.addTextChangedListener(new TextWatcher() {

				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Filters the adapter's rows by the typed text on each change; the click
					// handler reads the clicked view's text, so filtering does not shift the
					// numbers picked.
					FragmentPayment.this.adapterc.getFilter().filter(s);

				}
			});

			// Only nameListc is sorted, so listc keeps the provider order; nothing here reads
			// listc by position, so the mismatch does not affect picking.
			if (listc != null && listc.size() != 0) {
				Collections.sort(nameListc);
				adapterc.notifyDataSetChanged();

			}
			
			
			return cnumberc;
		
		}
    
    
    /**
     * Removes every character that is not a digit, so "+1 (234) 5" becomes "12345" and a string
     * without digits becomes "".
     */
    public String SplRemoverInt(String text) {
		return text.replaceAll("[^\\d]", "");
	}

    
    /**
     * Lists children as name, phone and balance rows. Tapping a row closes the owning dialog and
     * writes the phone number into the given EditText. getItem returns the position rather than
     * the bean.
     */
    public class TansAdapter2 extends BaseAdapter {
		private List<ChildNameBean> translst11;
		private Context context;
		private LayoutInflater inflater;
		private Dialog childDialog;
		private EditText tredtmobile33;

		public TansAdapter2(Context homeScreenActivity,
				List<ChildNameBean> translst, Dialog dialog2,
				EditText tredtmobile22) {
			this.context = homeScreenActivity;
			this.translst11 = translst;
			this.childDialog = dialog2;
			this.tredtmobile33 = tredtmobile22;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return translst11.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;
			
			// A row view is inflated only when no recycled view is given; its holder is stored in
			// the tag, so recycled rows skip the findViewById lookups.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.childrow, parent,
						false);
				holder = new ViewHolder();
				
				holder.LinearLayout01 = (LinearLayout) vi.findViewById(R.id.LinearLayout01);
				

				holder.row11 = (TextView) vi.findViewById(R.id.textname);
				holder.row22 = (TextView) vi.findViewById(R.id.textphone);
				holder.row33 = (TextView) vi.findViewById(R.id.textbal);

				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			final ChildNameBean rm = translst11.get(position);

			// Concatenating with "" turns a null field into the text "null" instead of throwing.
			holder.row11.setText("" + rm.getName1());
			holder.row22.setText(""+rm.getPhoneNo1());
			holder.row33.setText(""+rm.getChbal());
			
			// The listener is set again on each getView call, so a recycled row always acts on the
			// bean it currently shows.
			holder.LinearLayout01.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String mobn = rm.getPhoneNo1().trim();
					
					// The phone is only trimmed, not stripped of symbols, and then cut to its last
					// 10 characters; "919876543210" becomes "9876543210".
					if(mobn.length()>10)
    				{
    					
    					mobn = mobn.substring(mobn.length()-10);
    					
    				}
					
					final String fnlmob = mobn; 
					
					childDialog.dismiss();
					
					tredtmobile33.setText(""+fnlmob);
					
				}
			});
			
			return vi;
		}

		public class ViewHolder {

			public LinearLayout LinearLayout01;

			public TextView row11, row22, row33;
		}

	}  
    
    /**
     * Shared with the handler and the adapter. It is cleared before each request and again when
     * the answer arrives, so the list holds only the latest response.
     */
    private List<ChildNameBean> chldlist = new ArrayList<ChildNameBean>();
    /**
     * Builds the child-list query from the static request number and the URL-encoded PIN;
     * exceptions from starting the request are printed and otherwise ignored.
     */
    private void showChildList(final EditText tredtmobile) {
         		 
            	
            	    String URL33 = new String ("https://payments.example/ReCharge/APIAndroid.aspx");
    				String parameter33 = new String("?Mob=<mobile_number>&pin=<message>&Cmd=GETCHILD&source=ANDROID");
    				parameter33 = parameter33.replaceAll("<message>", URLEncoder.encode(Apputils.RECHARGE_REQUEST_PIN));
    				parameter33 = parameter33.replaceAll("<mobile_number>", Apputils.RECHARGE_REQUEST_MOBILENO);
    				
    				System.out.println(URL33);
    				
    				chldlist.clear();
    				
    				
    				try {
						doRequestChild(URL33+parameter33,tredtmobile);
					} catch (Exception e) {
						e.printStackTrace();
					}
		
	}
    
    
  
       
        
        /**
         * Shows a progress dialog, fetches the URL on a worker thread after a short wait, then
         * parses the answer on the UI thread and opens the child picker or an info dialog.
         */
        private void doRequestChild(final String message,final EditText tredtmobile) throws Exception {
        	
        	
        	final ProgressDialog progressDialog = new ProgressDialog(contfrgpay);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();

                
                final Handler grpmessageHandler2 = new Handler() {
    				public void handleMessage(Message grpmsg2) {
        		     super.handleMessage(grpmsg2);
        		     switch (grpmsg2.what) {
        		     case 2:
        		    	 
        		    	 
        		    	 
        		    	chldlist.clear();
        		    	 
        		    	 
        		    	 try
        		    	 {
        		    	 String res = grpmsg2.getData().getString("text");
        		    	 System.out.println("res=="+res);
        		    	 // Parsing runs only for a non-empty answer that contains "#" and has no
        		    	 // "other" in any letter case; any other answer leaves the list empty.
        		    	 if(res!=null&&!res.equals("")&&res.contains("#")&&!res.toLowerCase().contains("other"))
        		    	 {
        		    		 chldlist.clear();
        		    		 String charr[] = res.split("#");
           		    		 System.out.println("charr.length=="+charr.length);
           		    		 
           		    		 // Records are separated by "#" and the last element of the split is
           		    		 // skipped. "A,0123456789,50#B,0123456788#x" gives A with balance "50"
           		    		 // and B with balance "0"; records with other field counts are
           		    		 // dropped.
           		    		 for(int i=0;i<charr.length-1;i++)
           		    		 
           		    		 {
           		    		     
           		    			 String[] charr22 =charr[i].split(",");
           		    			 if(charr22.length==3)
           		    			 {
           		    				 
           		    			 String nm =charr22[0].trim();
           		    			 String ph =charr22[1].trim();
           		    			String bl =charr22[2].trim();
           		    			 System.out.println(nm+"="+ph);
           		    			 ChildNameBean chb = new ChildNameBean();
           		    			 chb.setName1(nm);
           		    			 chb.setPhoneNo1(ph);
           		    			 chb.setChbal(bl);
           		    			 chldlist.add(chb);
           		    			 }
           		    			 else if(charr22.length==2)
        		    			 {
           		    				
           		    			 String nm =charr22[0].trim();
           		    			 String ph =charr22[1].trim();
           		    			 System.out.println(nm+"="+ph);
           		    			 ChildNameBean chb = new ChildNameBean();
           		    			 chb.setName1(nm);
           		    			 chb.setPhoneNo1(ph);
           		    			 chb.setChbal("0");
           		    			 chldlist.add(chb);
           		    			 }
           		    			 
           		    			
           		    		 }
        		    	   }
        		    	 
        		    	 
        		    	 }catch(Exception e){e.printStackTrace();}
        		    	 
        		    	 
        		    	 // Dismissed after parsing and before any dialog opens, including when
        		    	 // parsing threw.
        		    	 progressDialog.dismiss();
        		    	 
        		    	 if(chldlist.size()>0)
        		    	 {
	        		    	 final Dialog dialog2 = new Dialog(contfrgpay);
	        		    	    	dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        		    	    	dialog2.setContentView(R.layout.contactsearch);
	        		    	        
	        		    	    	dialog2.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
	        		    	        ListView ListView01 = (ListView) dialog2.findViewById(R.id.ListView01);
	        		    	      EditText EditText01 = (EditText) dialog2.findViewById(R.id.EditText01);
	          		    	         
	        		    	         // The search box of the shared layout is hidden here, since
	        		    	         // the child list is shown without a filter.
	        		    	         EditText01.setVisibility(View.GONE);
	        		    	         
	        		    	         
	        		    	         TansAdapter2 adapter22 = new TansAdapter2(contfrgpay, chldlist, dialog2, tredtmobile);
	                                 ListView01.setAdapter(adapter22);
	                                 adapter22.notifyDataSetChanged();
	                                 
	                                 dialog2.show();
        		    	 }
        		    	 else
        		    	 {
        		    		 
        		    		 // A null text means the request threw (see below), and an answer with
        		    		 // no usable records gives "Child not available.".
        		    		 getInfoDialog(grpmsg2.getData().getString("text") == null ? "Error in sending request." : "Child not available.");
        		    	 }
        		    	 
        		    	 
        		     }
        		    }
        		   };
        		   
        		   

        		   Thread t2 = new Thread(){
        		    public void run(){
        		    	
        		    	
        		    	// Same wait as in doRequest: three 100 ms sleeps before the request, and
        		    	// an interrupt ends the wait early.
        		    	int setTime = 300;
        				int timeout = 100;
        				int time = 0;
        				// short pause, then the request is sent from this thread
        				while (time < setTime) {
        							try {
        								
        								sleep(timeout);
        								time = time + timeout;
        							} catch (InterruptedException e) {
        								e.printStackTrace();
        								break;
        							}
        				}
        		    	
        		    	
        		    	
        		    	
        		    Message grpresp = Message.obtain();
        		    grpresp.what = 2;
        		    String grptext = "";
        		    try {
        		    	grptext = CustomHttpClient.executeHttpPost(message);
        		    } catch (Exception e) {
        		    	e.printStackTrace();
        		    	// Null marks a failed request, so the handler can tell it apart from an
        		    	// answer that held no children.
        		    	grptext = null;
        		    }
        		    
        		     Bundle b = new Bundle();
        		     b.putString("text", grptext);
        		     grpresp.setData(b);
        		    grpmessageHandler2.sendMessage(grpresp);
        		    }
        		   }; t2.start();
            
    	}

}
