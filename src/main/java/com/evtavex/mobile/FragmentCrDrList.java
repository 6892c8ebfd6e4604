/*
 * Shows a user's recent transactions, credit list or debit list, reaching the server through one
 * of three channels picked by the stored "modevalue" preference. onCreateView copies preferences
 * into the shared Apputils.RECHARGE_REQUEST_MOBILENO and RECHARGE_REQUEST_PIN fields, then wires
 * three tab layouts to methodLastlist, methodCreditlist and methodDebitlist. In mode 1 those
 * methods ask for confirmation and send a text message, and in mode 3 they confirm and send an
 * XMPP chat message through MainActivity.connection; in both cases no reply is parsed here. Any
 * other mode sends an HTTP request via doRequest, whose background thread hands the reply to a
 * Handler that parses it into ListViewcrdr rows.
 */
package com.evtavex.mobile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

public class FragmentCrDrList extends SherlockFragment {
	private View rootView;
	/**
	 * Each txtline view marks its tab as selected: the three list methods make exactly one of them
	 * VISIBLE and the other two INVISIBLE, so they keep their space in the layout.
	 */
	private TextView txtlinelast,txtlinecr,txtlinedr,textnews;
	private ListView ListViewcrdr;

	/**
	 * Context of the container the view was inflated into; preferences, dialogs, toasts and
	 * adapters all use it, so the list methods rely on onCreateView having run first.
	 */
	private Context contfrgcrdr;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_crdr_list, container, false);
               
        contfrgcrdr=container.getContext();
        
        Apputils.pagepos=30;
        
		// permitAll turns off StrictMode's thread checks, including network access on the main
		// thread; the block runs only when SDK_INT is above 9.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
        
		LinearLayout linlayhrzlast=(LinearLayout) rootView.findViewById(R.id.linlayhrzlast);
		LinearLayout linlayhrzcr=(LinearLayout) rootView.findViewById(R.id.linlayhrzcr);
		LinearLayout linlayhrzdr=(LinearLayout) rootView.findViewById(R.id.linlayhrzdr);
		
		txtlinelast=(TextView) rootView.findViewById(R.id.txtlinelast);
		txtlinecr=(TextView) rootView.findViewById(R.id.txtlinecr);
		txtlinedr=(TextView) rootView.findViewById(R.id.txtlinedr);
		
		ListViewcrdr=(ListView) rootView.findViewById(R.id.ListViewCrDr);
		textnews=(TextView) rootView.findViewById(R.id.textnews);
		
    	SharedPreferences sharedPrefsdd = PreferenceManager.getDefaultSharedPreferences(contfrgcrdr);
        // Mode defaults to 1 when unset; 1 and 3 are handled explicitly and every other value
        // falls to the website branch.
        int modecomdd=sharedPrefsdd.getInt("modevalue",1);
        
        if(modecomdd==1) //gateway
        {
    		Apputils.RECHARGE_REQUEST_PIN=sharedPrefsdd.getString("password", "");
    		String val=sharedPrefsdd.getString("all_gatewaynumbers", "");
    		System.out.println("val gtwy nolist pref="+val);
    		
    		// Starting from an empty array means a missing or empty preference reaches the
    		// fallback branch below without calling split.
    		String[] arr=new String[0];
			if(val!=null && !val.equals("")){
				 arr = val.split(",");	
			}
    		if(arr.length<=0)
    		{
    			Apputils.RECHARGE_REQUEST_MOBILENO="9000000001";
    		}else{
    			List<String> mylist=new ArrayList<String>(Arrays.asList(arr));
    			// The stored gateway number is used only when it matches one comma-separated entry
    			// exactly, and split does not trim: with the list "111,222" a stored "222" is
    			// chosen and "333" falls back, while a list "111, 222" does not match "222".
    			String num=sharedPrefsdd.getString("gatewaynumber", "1111");
    			if(mylist.contains(num))
    			{
    				Apputils.RECHARGE_REQUEST_MOBILENO=sharedPrefsdd.getString("gatewaynumber", "9000000001");
    			}else{
    				Apputils.RECHARGE_REQUEST_MOBILENO="9000000001";
    			}
    		}
	        
    		// Gateway and chat modes hide the news ticker.
    		textnews.setVisibility(View.GONE);
        }else if(modecomdd==3) // gtalk
        {
        	Apputils.RECHARGE_REQUEST_MOBILENO=sharedPrefsdd.getString("userid", "");
    		Apputils.RECHARGE_REQUEST_PIN=sharedPrefsdd.getString("password", "");
    		textnews.setVisibility(View.GONE);
        } else // website 
        {
        	Apputils.RECHARGE_REQUEST_MOBILENO=sharedPrefsdd.getString("userid", "");
    		Apputils.RECHARGE_REQUEST_PIN=sharedPrefsdd.getString("password", "");
    		
    		
    		// Marquee scrolling runs only while the TextView is selected and single-line; a repeat
    		// limit of -1 keeps it scrolling indefinitely.
    		textnews.setVisibility(View.VISIBLE);
    		textnews.setSelected(true);
    		textnews.setSingleLine(true);
    		textnews.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    		textnews.setMarqueeRepeatLimit(-1);
    		textnews.setHorizontallyScrolling(true);
    		textnews.setFocusableInTouchMode(true);

    		String news=sharedPrefsdd.getString("newsmsg", "");
    		// The news preference holds HTML, so it is rendered with its markup.
    		textnews.setText(Html.fromHtml(news));
    		
    		// Only website mode loads the last-transactions list as soon as the view is created;
    		// the other modes wait for a tab tap, since they would open a confirmation dialog.
    		methodLastlist();
        }
        
		// Every tap sends a fresh request; earlier replies are not cached.
		linlayhrzlast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				methodLastlist();
			}

		});

		linlayhrzcr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				methodCreditlist();
			}

		});

		linlayhrzdr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				methodDebitlist();
			}

		});
		
       
        return rootView;
    }


	/**
	 * Marks the Last tab and requests the last transactions. Modes 1 and 3 go through a
	 * confirmation dialog with listType 1; any other mode builds the HTTP request at once and
	 * passes it to doRequest with menuid 1, which selects the transaction-row parser.
	 */
	private void methodLastlist() {
		txtlinelast.setVisibility(View.VISIBLE);
		txtlinedr.setVisibility(View.INVISIBLE);
		txtlinecr.setVisibility(View.INVISIBLE);
		

    	SharedPreferences sharedPrefsdd = PreferenceManager.getDefaultSharedPreferences(contfrgcrdr);
  	  int modecomdd=sharedPrefsdd.getInt("modevalue",1);
  	  if(modecomdd==3)
  	  {
    		String recusnm=sharedPrefsdd.getString("gtalkrecipient", "chat.recipient@mail.example");
            System.out.println("rec="+recusnm);
      	  if(recusnm.length()<=10)
	  		{
  					getInfoDialog22("Recipient UserId is not valid.");
  				return;
	  		}
  	  }
  	  
        if(modecomdd==1)
        {
        	// open a dialog box
        	getInfoDialog("Are you sure want to check Last Transactions?",1,1);
        	
        }else if(modecomdd==3)
        {
        	getInfoDialog("Are you sure want to check Last Transactions?",1,3);
        	
        }else
        {

    		// The command is the keyword, a space and the PIN: PIN 1234 gives "Last5 1234", which
    		// URLEncoder turns into "Last5+1234" before it replaces the <message> placeholder.
    		String comm="Last5 "+Apputils.RECHARGE_REQUEST_PIN;
    		String mobile=Apputils.RECHARGE_REQUEST_MOBILENO;
    		
    		String URL = new String("https://topup.example/Service/APIs.aspx?");
    		String parameter = new String("Mob=<mobile_number>&message=<message>&source=ANDROID");

    		parameter = parameter.replaceAll("<message>", URLEncoder.encode(comm));
    		// The mobile value is inserted without encoding, after the message placeholder has
    		// already been filled.
    		parameter = parameter.replaceAll("<mobile_number>", mobile);

    		String fnlurl = URL + parameter;

    		// Errors from the HTTP call itself are caught inside doRequest's thread and never
    		// reach this catch; they end in an empty list.
    		try {
    			doRequest(fnlurl,1);
    		} catch (Exception e) {
    			e.printStackTrace();
    			Toast.makeText(contfrgcrdr, "Error in sending request.", Toast.LENGTH_LONG).show();
    		}

        }
		
	}


	/**
	 * Same flow as methodLastlist with the Credit tab marked, the "crlist" command, listType 2 for
	 * the dialog and menuid 2 for doRequest, whose reply is parsed as credit/debit rows.
	 */
	private void methodCreditlist() {
				txtlinedr.setVisibility(View.INVISIBLE);
				txtlinecr.setVisibility(View.VISIBLE);
				txtlinelast.setVisibility(View.INVISIBLE);

		    	SharedPreferences sharedPrefsdd = PreferenceManager.getDefaultSharedPreferences(contfrgcrdr);
		  	  int modecomdd=sharedPrefsdd.getInt("modevalue",1);
		  	  if(modecomdd==3)
		  	  {
		    		String recusnm=sharedPrefsdd.getString("gtalkrecipient", "chat.recipient@mail.example");
		            System.out.println("rec="+recusnm);
		      	  // Same recipient length rule as the Last tab: 10 characters or fewer stops here.
		      	  if(recusnm.length()<=10)
			  		{
		  					getInfoDialog22("Recipient UserId is not valid.");
		  				return;
			  		}
		  	  }
		  	  
		  	  
		        if(modecomdd==1)
		        {
		        	getInfoDialog("Are you sure want to check Credit List?",2,1);
		        }else if(modecomdd==3)
		        {
		        	getInfoDialog("Are you sure want to check Credit List?",2,3);
		        	
		        } else
		        {

		    		String comm="crlist "+Apputils.RECHARGE_REQUEST_PIN;
		    		String mobile=Apputils.RECHARGE_REQUEST_MOBILENO;
		    		
		    		String URL = new String("https://topup.example/Service/APIs.aspx?");
		    		String parameter = new String("Mob=<mobile_number>&message=<message>&source=ANDROID");

		    		parameter = parameter.replaceAll("<message>", URLEncoder.encode(comm));
		    		parameter = parameter.replaceAll("<mobile_number>", mobile);

		    		String fnlurl = URL + parameter;

		    		try {
		    			doRequest(fnlurl,2);
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    			Toast.makeText(contfrgcrdr, "Error in sending request.", Toast.LENGTH_LONG).show();
		    		}

		        }
			
	}


	/**
	 * Same flow as methodCreditlist with the Debit tab marked, the "dblist" command, listType 3
	 * and menuid 3; the reply uses the same credit/debit parser.
	 */
	private void methodDebitlist() {
		txtlinecr.setVisibility(View.INVISIBLE);
		txtlinedr.setVisibility(View.VISIBLE);
		txtlinelast.setVisibility(View.INVISIBLE);
	
    	SharedPreferences sharedPrefsdd = PreferenceManager.getDefaultSharedPreferences(contfrgcrdr);
	  	  int modecomdd=sharedPrefsdd.getInt("modevalue",1);
	  	  if(modecomdd==3)
	  	  {
	    		String recusnm=sharedPrefsdd.getString("gtalkrecipient", "chat.recipient@mail.example");
	            System.out.println("rec="+recusnm);
	      	  if(recusnm.length()<=10)
		  		{
	  					getInfoDialog22("Recipient UserId is not valid.");
	  				return;
		  		}
	  	  }
	  	  
	  	  
	        if(modecomdd==1)
	        {
	        	getInfoDialog("Are you sure want to check Debit List?",3,1);
	        }else if(modecomdd==3)
	        {
	        	getInfoDialog("Are you sure want to check Debit List?",3,3);
	        	
	        } else
	        {

	    		String comm="dblist "+Apputils.RECHARGE_REQUEST_PIN;
	    		String mobile=Apputils.RECHARGE_REQUEST_MOBILENO;
	    		
	    		String URL = new String("https://topup.example/Service/APIs.aspx?");
	    		String parameter = new String("Mob=<mobile_number>&message=<message>&source=ANDROID");

	    		parameter = parameter.replaceAll("<message>", URLEncoder.encode(comm));
	    		parameter = parameter.replaceAll("<mobile_number>", mobile);

	    		String fnlurl = URL + parameter;

	    		try {
	    			doRequest(fnlurl,3);
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    			Toast.makeText(contfrgcrdr, "Error in sending request.", Toast.LENGTH_LONG).show();
	    		}

	        }
		
	}

	/**
	 * Shows a message-only info dialog on the shared customdialog layout; OK and Cancel both just
	 * dismiss it, and setCancelable(false) means back or an outside tap cannot close it.
	 */
	private void getInfoDialog22(String message)
	{
		final Dialog dialog2=new Dialog(contfrgcrdr);
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.customdialog);
		dialog2.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		TextView textTitle=(TextView) dialog2.findViewById(R.id.textViewtitle1);
		textTitle.setText("Info");
		
		TextView textmsg=(TextView) dialog2.findViewById(R.id.textViewmsg1);
		textmsg.setText(message);
		textmsg.setMovementMethod(new ScrollingMovementMethod());
		
		dialog2.setCancelable(false);
		Button buttonOK=(Button) dialog2.findViewById(R.id.BTN_OK1);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});
		
		Button buttonCancel=(Button) dialog2.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});
		dialog2.show();
	}



	/**
	 * Asks for confirmation before sending; Cancel sends nothing. listType picks the keyword (1
	 * Last5, 2 crlist, 3 dblist); mode 3 sends it as a chat message and any other mode by SMS.
	 * Another listType gives an empty chat message in mode 3 and sends nothing in the other modes.
	 */
	private void getInfoDialog(String message,final int listType,final int mode)
	{
		final Dialog dialog2=new Dialog(contfrgcrdr);
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.customdialog);
		dialog2.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		TextView textTitle=(TextView) dialog2.findViewById(R.id.textViewtitle1);
		textTitle.setText("Send Request?");
		
		TextView textmsg=(TextView) dialog2.findViewById(R.id.textViewmsg1);
		textmsg.setText(message);
		textmsg.setMovementMethod(new ScrollingMovementMethod());
		
		dialog2.setCancelable(false);
		Button buttonOK=(Button) dialog2.findViewById(R.id.BTN_OK1);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		          // The dialog is dismissed first, so any info dialog opened below shows on its
		          // own.
		          dialog2.dismiss();
		          
		          if(mode==3)
		          {
		        	  String msg="";
		        	  
		        	  if(listType==1)
		        	  {
		        		  msg="Last5 "+Apputils.RECHARGE_REQUEST_PIN;
		        	  } else
		        	  if(listType==2)
		        	  {
		        		  msg="crlist "+Apputils.RECHARGE_REQUEST_PIN;
		        	  } else 
		        	  if(listType==3)
		        	  {
		        		  msg="dblist "+Apputils.RECHARGE_REQUEST_PIN;
		        	  }
		        	  
		    		// The recipient is read again at confirm time and must again be longer than 10
		    		// characters.
		    		String recusnm=PreferenceManager.getDefaultSharedPreferences(contfrgcrdr).getString("gtalkrecipient", "chat.recipient@mail.example");
			    	if(recusnm.length()>10)
					{
							// A null MainActivity.connection is reported as not being logged in; a
							// send that throws is reported with a hint to check the recipient or
							// the chat credentials.
							if(MainActivity.connection!=null)
							{
								Message msg1 = new Message(recusnm, Message.Type.chat);
								msg1.setBody(msg);
								try {
									MainActivity.connection.sendPacket(msg1);
								}catch (Exception e) {
									e.printStackTrace();
									getInfoDialog22("Please check valid Recipient UserId.\nOr\nPlease check valid UserId and Password in GTalk Setting");
								}
								
							}else
							{
								
								getInfoDialog22("You are not Login in GTalk.");
								
							}
						
					} else
					{
							getInfoDialog22("Please enter valid Recipient UserId.");
							
					}
		          	
		          	
		          }else
		          {
		        	  if(listType==1)
			          {
		        		 // The SMS goes to the number chosen in onCreateView with the same
		        		 // "keyword PIN" text the HTTP path uses; no sent or delivery intents are
		        		 // passed, so no result comes back here.
		        		 sendSMS(Apputils.RECHARGE_REQUEST_MOBILENO,"Last5 "+Apputils.RECHARGE_REQUEST_PIN) ;
			          } else if(listType==2)
			          {
			        	  sendSMS(Apputils.RECHARGE_REQUEST_MOBILENO,"crlist "+Apputils.RECHARGE_REQUEST_PIN) ; 
			          } else if(listType==3)
			          {
			        	  sendSMS(Apputils.RECHARGE_REQUEST_MOBILENO,"dblist "+Apputils.RECHARGE_REQUEST_PIN) ; 
			          }
			          		          	
		          }
			}
		});
		
		Button buttonCancel=(Button) dialog2.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});
		dialog2.show();
	}
	
	/**
	 * Shows a progress dialog, then on a new thread waits about 300 ms and posts fnlurl through
	 * CustomHttpClient.executeHttpPost. The reply, or an empty string if the call throws, goes to
	 * the Handler as message what=2 with the text under "text"; the Handler builds the rows that
	 * match menuid and dismisses the dialog.
	 */
	private void doRequest(final String fnlurl,final int menuid) throws Exception {

		final ProgressDialog progressDialog = ProgressDialog.show(contfrgcrdr,
				"Sending Request!!!", "Please Wait...");
		Thread grpbackgrirnethread = new Thread() {
			public void run() {
				int waited = 0;

				// Waits in three 100 ms steps before the request; an interrupt ends the wait
				// early, but the request is still sent.
				while (waited < 300) {
					try {
						sleep(100);
						waited += 100;
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}

				android.os.Message grpresp = android.os.Message.obtain();
				grpresp.what = 2;

				String grptext = "";
				// On failure grptext stays empty, so the handler finds no "<br>" and shows an
				// empty list.
				try {
					grptext = CustomHttpClient.executeHttpPost(fnlurl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Bundle b = new Bundle();
				b.putString("text", grptext);
				grpresp.setData(b);
				grpmessageHandler2.sendMessage(grpresp);
			}

			// created on the calling (UI) thread, so results are handled there
			private Handler grpmessageHandler2 = new Handler() {
				@Override
				public void handleMessage(android.os.Message grpmsg2) {
					super.handleMessage(grpmsg2);
					switch (grpmsg2.what) {

					case 2:
						String res = grpmsg2.getData().getString("text");
					
						// For menuid 1, each transaction segment holds star-separated fields read
						// by position: status, id, mobile, operator, opening balance, amount,
						// closing balance, commission and date-time, indices 0 to 8.
						if(menuid==1)
						{
							List<String> detaillist=new ArrayList<String>();
							List<String> rechidlist=new ArrayList<String>();
							if(res!=null && res.indexOf("<br>")>=0)
							{
								// String.split drops trailing empty strings and the loop stops
								// before the last element, so "A<br>B<br>tail" yields rows for A
								// and B, while "A<br>B<br>" yields a row for A only.
								String []trnxArr = res.split("<br>");
								
								for (int i = 0; i < trnxArr.length-1; i++) {

									trnxArr[i] = trnxArr[i].replaceAll("<br>", "");
									// Commas are stripped from each segment before its fields are
									// split.
									trnxArr[i] = trnxArr[i].replaceAll(",", "");

		                                StringBuilder sb=new StringBuilder();

										sb.append("( "+(i+1)+" )\n");

										String[] txnItemsArr = trnxArr[i].split("\\*");
										
										if (txnItemsArr.length>0) {
											// Status is the text after the first colon of field 0,
											// upper-cased and trimmed: "st:success" becomes
											// "SUCCESS". With no colon, indexOf gives -1 and the
											// whole field is kept.
											String st=txnItemsArr[0].substring(txnItemsArr[0].indexOf(":")+1,txnItemsArr[0].length()).toString().toUpperCase().trim();
											sb.append("Status : " + st);
											sb.append("\nTxn ID : " + txnItemsArr[1].trim());
											sb.append("\nMobile : " + txnItemsArr[2].trim());
											sb.append("\nOperator : " + txnItemsArr[3].trim().toUpperCase());
											sb.append("\nOpening Bal : " + txnItemsArr[4].trim());
											sb.append("\nAmount : " + txnItemsArr[5].trim());
											sb.append("\nClosing Bal : " + txnItemsArr[6].trim());
											sb.append("\nCommission : " + txnItemsArr[7].trim());
											sb.append("\nDate-Time:" + txnItemsArr[8].trim());

											rechidlist.add(txnItemsArr[1]);

											detaillist.add(sb.toString());
										}
									
								}

							}

							// TansAdapter shows each prebuilt string in a crdrrow view.
							TansAdapter adapter = new TansAdapter(contfrgcrdr, detaillist);
						
							ListViewcrdr.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							
						}else if(menuid==2 || menuid==3)
						{
							List<String> detaillist=new ArrayList<String>();
							
							// Credit and debit replies use the same <br> splitting and
							// last-element skip as above, but commas are kept.
							if(res!=null && res.indexOf("<br>")>=0)
							{
								String []trnxArr = res.split("<br>");
								
								for (int i = 0; i < trnxArr.length-1; i++) {

									
		                                StringBuilder sb=new StringBuilder();

										sb.append("( "+(i+1)+" )\n");

										String[] txnItemsArr = trnxArr[i].split("\\*");
										
										// Seven fields include a remark; any other split prints
										// the first six fields and leaves Remark blank.
										if (txnItemsArr.length==7) 
										{
											sb.append("Amount : " + txnItemsArr[0].trim());
											sb.append("\nCurrent Amt : " + txnItemsArr[1].trim());
											sb.append("\nTxn Type : " + txnItemsArr[2].trim());
											sb.append("\nUserName : " + txnItemsArr[3].trim());
											sb.append("\nPaymentType : " + txnItemsArr[4].trim());
											sb.append("\nDate-Time:" + txnItemsArr[5].trim());
											sb.append("\nRemark : " + txnItemsArr[6].trim());										
											detaillist.add(sb.toString());
											
										}else if (txnItemsArr.length>0) 
										{
											sb.append("Amount : " + txnItemsArr[0].trim());
											sb.append("\nCurrent Amt : " + txnItemsArr[1].trim());
											sb.append("\nTxn Type : " + txnItemsArr[2].trim());
											sb.append("\nUserName : " + txnItemsArr[3].trim());
											sb.append("\nPaymentType : " + txnItemsArr[4].trim());
											sb.append("\nDate-Time:" + txnItemsArr[5].trim());
											sb.append("\nRemark : ");										
											detaillist.add(sb.toString());
										}
									
								}

							}

							  ArrayAdapter<String> adapter = new ArrayAdapter<String>(contfrgcrdr, R.layout.crdrrow, detaillist); 
							  
							  ListViewcrdr.setAdapter(adapter);
							  adapter.notifyDataSetChanged();
							
						}
						
						// The progress dialog is dismissed only after a what=2 message has been
						// handled and the list replaced.
						progressDialog.dismiss();

						break;

					default:
						break;

					}

				}

			};

		};
		grpbackgrirnethread.start();

	}
	
	/**
	 * Adapter over prebuilt row strings, using a view holder so recycled crdrrow views skip
	 * findViewById.
	 */
	public class TansAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		private List<String> detaillist2;
		private ViewHolder holder;

		public TansAdapter(Context homeScreenActivity,
				List<String> detaillist1) {
			this.context = homeScreenActivity;
			this.detaillist2 = detaillist1;

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return detaillist2.size();
		}

		/**
		 * getItem returns the position, not the row string; code that needs the text must read
		 * detaillist2.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A row is inflated only when there is no view to recycle; the holder is stored as the
			// view's tag, so a recycled row reuses its TextView.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.crdrrow, parent, false);
				holder = new ViewHolder();
				
				holder.row00 = (TextView) convertView.findViewById(R.id.spinnerTarget56);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			
			holder.row00.setText(""+detaillist2.get(position));

			return convertView;
		}

		public class ViewHolder {
			public TextView row00;
			
		}

	}

	/**
	 * Sends one text message through the default SmsManager; the message is not split into parts.
	 */
	private void sendSMS(String mobileNumber, String message) {
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(mobileNumber, null, message, null, null);
	}
}
