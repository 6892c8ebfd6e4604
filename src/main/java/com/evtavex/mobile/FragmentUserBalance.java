/*
 * Presents a balance screen with four tabs (child balance, main balance, child list and search by
 * mobile number) and sends the matching text commands. onCreateView reads the stored mode and
 * credentials into the static Apputils mobile and PIN fields, which every later request reads, so
 * it must run before any tab acts. Each tab method swaps the visible panel and rebinds its
 * buttons. The balance and search tabs build a command, confirmCommand shows it with the PIN
 * masked, and doRequest sends it by SMS (mode 1), HTTP POST (mode 2) or a Smack chat packet (mode
 * 3). Network work runs on a background thread, and a Handler posts the result back to the UI
 * thread.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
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

public class FragmentUserBalance  extends SherlockFragment
{
	/**
	 * Taken from the container in onCreateView and used for preferences, dialogs, adapters and the
	 * contacts query, so every other method depends on onCreateView having run first.
	 */
	private Context contfrgusrbal;
	/**
	 * The txtline views are underline markers, and only the active tab's marker is set VISIBLE.
	 * textnews is a marquee that is shown only in modes other than 1 and 3.
	 */
	private TextView txtlinechbl,txtlinechlst,txtlinemnbl,txtlinesrch,textnews;
	/**
	 * linlaychbl is shared by the child-balance and search tabs, which reuse the same EditText and
	 * buttons and differ only in the command that their proceed listener builds.
	 */
	private LinearLayout linlaychbl,linlaychlst,linlaymnbl;
	private View rootView=null;
	private ArrayAdapter<String> adapterc;
	/**
	 * Both lists are cleared and refilled each time FetchFromContact opens. nameListc holds the
	 * "name\nnumber" strings that the contact dialog shows.
	 */
	private List<ContactBean> listc = new ArrayList<ContactBean>();
	private List<String> nameListc = new ArrayList<String>();
	/**
	 * cnumberc keeps the last picked row text, and FetchFromContact returns it. fetchednumberc is
	 * scratch space that is reset after each pick.
	 */
	private String fetchednumberc="";
	private String cnumberc="";
	private ListView ListView01;
	/**
	 * Both TansAdapter2 instances are given this same list, so clearing or refilling it changes
	 * what the child list shows.
	 */
	private List<ChildNameBean> chldlist=new ArrayList<ChildNameBean>();

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
	{
        rootView = inflater.inflate(R.layout.fragment_user_balance, container, false);
		contfrgusrbal=container.getContext();
		Apputils.pagepos=15;
		// Relaxes the thread policy on every API level above 9, so disk and network calls on the
		// UI thread are not flagged.
		if (Build.VERSION.SDK_INT > 9)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		LinearLayout linlayhrzchbl=(LinearLayout)rootView.findViewById(R.id.linlayhrzchbl);
		LinearLayout linlayhrzmnbl=(LinearLayout)rootView.findViewById(R.id.linlayhrzmnbl);
		LinearLayout linlayhrzchlst=(LinearLayout)rootView.findViewById(R.id.linlayhrzchlst);
		LinearLayout linlayhrzsrch=(LinearLayout)rootView.findViewById(R.id.linlayhrzsrch);
		
		txtlinechbl=(TextView)rootView.findViewById(R.id.txtlinechbl);
		txtlinemnbl=(TextView)rootView.findViewById(R.id.txtlinemnbl);
		txtlinechlst=(TextView)rootView.findViewById(R.id.txtlinechlst);
		txtlinesrch=(TextView)rootView.findViewById(R.id.txtlinesrch);
		
		linlaychbl=(LinearLayout)rootView.findViewById(R.id.linlaychbl);
		linlaymnbl=(LinearLayout)rootView.findViewById(R.id.linlaymnbl);
		linlaychlst=(LinearLayout)rootView.findViewById(R.id.linlaychlst);
		textnews=(TextView)rootView.findViewById(R.id.textnews);
		SharedPreferences sharedPrefsdd = PreferenceManager.getDefaultSharedPreferences(contfrgusrbal);
		// A missing mode is treated as 1, and mode 1 requests go out as SMS in doRequest.
		int modecomdd = sharedPrefsdd.getInt("modevalue", 1);
		if(modecomdd==1)
		{
			linlayhrzchlst.setVisibility(View.GONE);
			txtlinechlst.setVisibility(View.GONE);
			Apputils.RECHARGE_REQUEST_PIN=sharedPrefsdd.getString("password", "");

			// all_gatewaynumbers is a comma-separated list. An empty or missing value leaves items
			// empty, and the fallback number is then used.
			String val=sharedPrefsdd.getString("all_gatewaynumbers", "");
			System.out.println("val gtwy nolist pref="+val);
			String[] items=new String[] {};
			if(val!=null && !(val.equals("")))
			{
				items=val.split(",");
			}
			if(items.length<=0)
			{
				Apputils.RECHARGE_REQUEST_MOBILENO="9000000000";
			}
			else
			{
				List<String> itemsList = new ArrayList<String>(Arrays.asList(items));
				String num=sharedPrefsdd.getString("gatewaynumber", "1111");
				// The stored gatewaynumber is used only if it appears in the list. For example,
				// with list "111,222" a stored "222" is used, while a stored "333" or a missing
				// value (default "1111") falls back.
				if(itemsList.contains(num))
				{
					Apputils.RECHARGE_REQUEST_MOBILENO=sharedPrefsdd.getString("gatewaynumber", "9000000000");
				}
				else
				{
					Apputils.RECHARGE_REQUEST_MOBILENO="9000000000";
				}

			}
			textnews.setVisibility(View.GONE);
		}
		else if(modecomdd==3)
		{
			// In mode 3 the user id takes the place of the gateway number, and the child-list tab
			// and news line are hidden.
			Apputils.RECHARGE_REQUEST_MOBILENO=sharedPrefsdd.getString("userid", "");
			Apputils.RECHARGE_REQUEST_PIN=sharedPrefsdd.getString("password", "");
			linlayhrzchlst.setVisibility(View.GONE);
			txtlinechlst.setVisibility(View.GONE);
			textnews.setVisibility(View.GONE);
		}
		else
		{
			// Any mode other than 1 or 3 lands here, and it is the only branch that exposes the
			// child-list tab and the news marquee.
			Apputils.RECHARGE_REQUEST_MOBILENO=sharedPrefsdd.getString("userid", "");
			Apputils.RECHARGE_REQUEST_PIN=sharedPrefsdd.getString("password", "");
			linlayhrzchlst.setVisibility(View.VISIBLE);
			txtlinechlst.setVisibility(View.VISIBLE);
			
			textnews.setVisibility(View.VISIBLE);
			// A TextView marquee scrolls only while it is selected. A repeat limit of -1 keeps it
			// scrolling without end.
			textnews.setSelected(true);
			textnews.setSingleLine(true);
			textnews.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			textnews.setMarqueeRepeatLimit(-1);
			textnews.setHorizontallyScrolling(true);
			textnews.setFocusableInTouchMode(true);
			String news=sharedPrefsdd.getString("newsmsg", "");
			
			// newsmsg is stored as HTML and rendered through Html.fromHtml, so its tags are shown
			// as formatting.
			textnews.setText(Html.fromHtml(news));

		}
		
		// Opens on the child-balance tab, which also binds the shared input panel's buttons before
		// any tab is tapped.
		methodChildBal();
        
		// Each header tap reruns its tab method, which reassigns listeners. The proceed button's
		// behaviour therefore always follows the last tab chosen.
		linlayhrzchbl.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				methodChildBal();
			}	
		});

		linlayhrzsrch.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				methodSearchMob();
			}
		});
		
		linlayhrzmnbl.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				methodMainBal();
			}
		});
		
		linlayhrzchlst.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				methodChildList();
			}	
		});

        return rootView;
    }
	
	
	protected void methodSearchMob() 
	{
		txtlinechlst.setVisibility(View.INVISIBLE);
		txtlinechbl.setVisibility(View.INVISIBLE);
		txtlinemnbl.setVisibility(View.INVISIBLE);
		txtlinesrch.setVisibility(View.VISIBLE);
		linlaymnbl.setVisibility(View.GONE);
		linlaychlst.setVisibility(View.GONE);
		linlaychbl.setVisibility(View.VISIBLE);
		
		final EditText usredtmobile=(EditText)rootView.findViewById(R.id.usredtmobile);
		Button usrbtnphbook=(Button)rootView.findViewById(R.id.usrbtnphbook);
		Button usrbtnproceed=(Button)rootView.findViewById(R.id.usrbtnproceed);
		// The filter class is given a range of 0 to 10. The proceed handler below separately
		// rejects any trimmed input that is not exactly 10 characters long.
		usredtmobile.setFilters(new InputFilter[]{new InputFilterMinMaxLength(0, 10)});
		usrbtnphbook.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				FetchFromContact(usredtmobile);
			}
		});

		usrbtnproceed.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Trimming happens before the length check, so "  9876543210 " passes while
				// "987654321" is rejected with a field error.
				String crtmob=usredtmobile.getText().toString().trim();
				if(crtmob.length()!=10)
				{
					usredtmobile.setError("Invalid Mobile No.");
				}
				else
				{
					String recusnm;
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrgusrbal);
					int mode = sharedPrefs.getInt("modevalue", 1);
					// In mode 3 a chat recipient of 10 characters or fewer stops the request
					// before the confirm dialog opens. The default recipient is longer, so it
					// passes.
					if(mode==3)
					{
						recusnm=sharedPrefs.getString("gtalkrecipient", "chatdesk@example.com");
						 System.out.println("rec="+recusnm);
						if(recusnm.length()>10)
						{

						}
						else
						{
							getInfoDialog("Recipient UserId is not valid.");
							return;
						}
					}
					// Produces, for example, "srcmob 9876543210 1234". Request type 3 makes
					// doRequest parse the reply as a list of transactions.
					String comm="srcmob "+crtmob+" "+Apputils.RECHARGE_REQUEST_PIN;
					confirmCommand(comm,3);
					// The field is cleared as soon as the confirm dialog opens, whether the user
					// then confirms or cancels.
					usredtmobile.setText("");
				}
			}
		});
	}

	protected void methodChildBal() 
	{
		txtlinechlst.setVisibility(View.INVISIBLE);
		txtlinechbl.setVisibility(View.VISIBLE);
		txtlinemnbl.setVisibility(View.INVISIBLE);
		txtlinesrch.setVisibility(View.INVISIBLE);
		linlaymnbl.setVisibility(View.GONE);
		linlaychlst.setVisibility(View.GONE);
		linlaychbl.setVisibility(View.VISIBLE);
		
		final EditText usredtmobile=(EditText)rootView.findViewById(R.id.usredtmobile);
		Button usrbtnphbook=(Button)rootView.findViewById(R.id.usrbtnphbook);
		Button usrbtnproceed=(Button)rootView.findViewById(R.id.usrbtnproceed);
		usredtmobile.setFilters(new InputFilter[]{new InputFilterMinMaxLength(0, 10)});
		usrbtnphbook.setOnClickListener(new OnClickListener() 
		{
		    @SuppressWarnings("deprecation")
			public void onClick(View v) 
		    {
		    	FetchFromContact(usredtmobile);
		    }
		});

		// Replaces whatever proceed listener the search tab may have set on the same button.
		usrbtnproceed.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				String crtmob=usredtmobile.getText().toString().trim();
				if(crtmob.length()!=10)
				{
					usredtmobile.setError("Invalid Mobile No.");
				}
				else
				{
					String recusnm;
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrgusrbal);
					int mode = sharedPrefs.getInt("modevalue", 1);
					if(mode==3)
					{
						recusnm=sharedPrefs.getString("gtalkrecipient", "chatdesk@example.com");

						System.out.println("rec="+recusnm);
						if(recusnm.length()>10)
						{

						}
						else
						{
							getInfoDialog("Recipient UserId is not valid.");
							return;
						}
					}


					// Produces, for example, "chkbal 9876543210 1234". Request type 1 shows the
					// reply as plain text.
					String comm="chkbal "+crtmob+" "+Apputils.RECHARGE_REQUEST_PIN;
					confirmCommand(comm,1);
				
					usredtmobile.setText("");
				}
			}
		});
	}

	/**
	 * Shows a separate panel with its own button. The main-balance command carries no target
	 * number, only the PIN.
	 */
	protected void methodMainBal() 
	{
		txtlinechlst.setVisibility(View.INVISIBLE);
		txtlinechbl.setVisibility(View.INVISIBLE);
		txtlinesrch.setVisibility(View.INVISIBLE);
		txtlinemnbl.setVisibility(View.VISIBLE);
		linlaymnbl.setVisibility(View.VISIBLE);
		linlaychlst.setVisibility(View.GONE);
		linlaychbl.setVisibility(View.GONE);
		
		Button usrbtmainbalance=(Button)rootView.findViewById(R.id.usrbtmainbalance);
		usrbtmainbalance.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v)
			{
				String recusnm;
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrgusrbal);
				int mode = sharedPrefs.getInt("modevalue", 1);
				if(mode==3)
				{
					recusnm=sharedPrefs.getString("gtalkrecipient", "chatdesk@example.com");

					 System.out.println("rec="+recusnm);
					if(recusnm.length()>10)
					{

					}
					else
					{
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}

				// Produces "bal <pin>". Request type 2 shows the reply as plain text, like type 1.
				String comm="bal "+Apputils.RECHARGE_REQUEST_PIN;
				confirmCommand(comm,2);
			}
		});
	}

	/**
	 * Fetches the sub-accounts through a direct HTTP call that bypasses confirmCommand. It always
	 * uses HTTP, whatever the mode.
	 */
	protected void methodChildList()
	{
		txtlinechlst.setVisibility(View.VISIBLE);
		txtlinechbl.setVisibility(View.INVISIBLE);
		txtlinemnbl.setVisibility(View.INVISIBLE);
		txtlinesrch.setVisibility(View.INVISIBLE);
		linlaymnbl.setVisibility(View.GONE);
		linlaychlst.setVisibility(View.VISIBLE);
		linlaychbl.setVisibility(View.GONE);
		
		ListView01=(ListView)rootView.findViewById(R.id.ListView01);
		
		String URL33 = new String("https://api-host.example/ReCharge/APIAndroid.aspx");
		String parameter33 = new String("?Mob=<mobile_number>&pin=<message>&Cmd=GETCHILD&source=ANDROID");
		// The PIN is URL-encoded before insertion, while the mobile number goes in as stored.
		// replaceAll treats the placeholder as a regex, and the angle-bracket text matches
		// literally.
		parameter33=parameter33.replaceAll("<message>",URLEncoder.encode(Apputils.RECHARGE_REQUEST_PIN));
		parameter33=parameter33.replaceAll("<mobile_number>",Apputils.RECHARGE_REQUEST_MOBILENO);
		System.out.println(URL33);
		// Binds an empty adapter first so rows from an earlier fetch disappear while the new
		// request runs.
		chldlist.clear();
		TansAdapter2 adapter22 = new TansAdapter2(contfrgusrbal, chldlist);
		ListView01.setAdapter(adapter22);
		adapter22.notifyDataSetChanged();
		try 
		{
			// Only thread or dialog setup can throw here. Network failures are handled inside the
			// worker thread.
			doRequestChild(URL33+parameter33);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}	
	}

	/**
	 * Shows a progress dialog, waits about 300 ms off the UI thread, and POSTs the URL. It passes
	 * the reply, or null on failure, to the handler as message 2 under the key "text".
	 */
	private void doRequestChild(final String message) throws Exception
	{
		final ProgressDialog progressDialog=new ProgressDialog(contfrgusrbal);
		progressDialog.setMessage("Please Wait...");
		progressDialog.show();
		// The Handler field below is initialised when this Thread object is constructed on the
		// calling UI thread. handleMessage therefore runs on the main looper and may touch views.
		new Thread()
		{
			public void run()
			{
				// short pause so the progress dialog is shown before the request runs
				int waited = 0;
				// Sleeps in 100 ms steps up to 300 ms. An interrupt ends the wait early, and the
				// request still goes out.
				while(waited < 300)
				{
					try 
					{
						sleep(100);
						waited += 100;
					} 
					catch (InterruptedException e)
					{
						e.printStackTrace();
						break;
					}
				}
				Message grpresp = Message.obtain();
				grpresp.what = 2;
				String grptext="";
				try
				{
					grptext=CustomHttpClient.executeHttpPost(message);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// null, unlike an empty reply, marks a failed request. The handler later uses
					// this to choose between its two error texts.
					grptext=null;
				}
				Bundle b = new Bundle();
				b.putString("text", grptext);
				grpresp.setData(b);
				grpmessageHandler2.sendMessage(grpresp);
			};

			private Handler grpmessageHandler2 = new Handler()
			{
				public void handleMessage(Message grpmsg2) 
				{
					super.handleMessage(grpmsg2);
					switch (grpmsg2.what) 
					{
					case 2:
						chldlist.clear();
						try 
						{
							String res=grpmsg2.getData().getString("text");
							System.out.println("res=="+res);
							if(res!=null && !(res.equals("")))
							{
								// A reply is parsed only if it contains "#" and does not contain
								// "other" in any letter case. Otherwise the list stays empty.
								if(res.contains("#") && !(res.toLowerCase().contains("other")))
								{

									chldlist.clear();
									String[] charr=res.split("#");
									System.out.println("charr.length=="+charr.length);
									// The last "#"-separated piece is never parsed. For example,
									// "Ann,111,50#Bob,222#end" yields Ann with balance 50 and Bob
									// with balance "0", and "end" is skipped.
									for(int i=0;i<charr.length-1;i++)
									{
										String[] charr22=charr[i].split(",");
										// Entries with three fields carry a balance and entries
										// with two get "0". Entries with any other number of
										// fields are dropped.
										if(charr22.length==3)
										{
											String nm=charr22[0].trim();
											String ph=charr22[1].trim();
											String bl=charr22[2].trim();
											System.out.println(nm+"="+ph);
											ChildNameBean chb=new ChildNameBean();
											chb.setName1(nm);
											chb.setPhoneNo1(ph);
											chb.setChbal(bl);
											chldlist.add(chb);
										}
										else if(charr22.length==2)
										{
											String nm=charr22[0].trim();
											String ph=charr22[1].trim();
											System.out.println(nm+"="+ph);
											ChildNameBean chb=new ChildNameBean();
											chb.setName1(nm);
											chb.setPhoneNo1(ph);
											chb.setChbal("0");
											chldlist.add(chb);
										}
									}
								}
							}
							
						} catch (Exception e) 
						{
							e.printStackTrace();
						}
						// The progress dialog is dismissed on this path even when parsing throws,
						// because the catch above swallows the exception.
						progressDialog.dismiss();
						if(chldlist.size()>0)
						{
							TansAdapter2 adapter22 = new TansAdapter2(contfrgusrbal, chldlist);
							ListView01.setAdapter(adapter22);
							adapter22.notifyDataSetChanged();
						}
						else
						{
							// A null reply means the request failed. Any non-null reply that
							// produced no rows, including an empty one, reports that no child is
							// available.
							getInfoDialog(grpmsg2.getData().getString("text")==null ? "Error in sending request." : "Child not available.");
						}
						break;
					}
				}
			};
		}.start();
	}

	/**
	 * i is passed through to doRequest as the request type: 1 child balance, 2 main balance, 3
	 * mobile search. The dialog cannot be dismissed with back, only with its buttons.
	 */
	protected void confirmCommand(final String comm, final int i) 
	{
		final Dialog dialog = new Dialog(contfrgusrbal);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.customdialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView textlet = (TextView) dialog.findViewById(R.id.textViewtitle1);
		textlet.setText("Confirm Details");
		TextView textmsg=(TextView)dialog.findViewById(R.id.textViewmsg1);
		String maskedPw="";
		// Builds one asterisk per PIN character and replaces the PIN only where a space precedes
		// it. For example, with PIN 1234, "chkbal 9876543210 1234" becomes "chkbal 9876543210
		// ****".
		for(int j=0;j<Apputils.RECHARGE_REQUEST_PIN.length();j++)
		{
			maskedPw=maskedPw+"*";
		}
		String msg=comm.replace(" "+Apputils.RECHARGE_REQUEST_PIN, " "+maskedPw);
		
		textmsg.setText(msg);
		dialog.setCancelable(false);
		
		Button buttonOK = (Button) dialog.findViewById(R.id.BTN_OK1);
		buttonOK.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				try 
				{
					// The destination is read from Apputils at tap time, so it reflects whatever
					// onCreateView stored.
					doRequest(comm,i,Apputils.RECHARGE_REQUEST_MOBILENO);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					Toast.makeText(contfrgusrbal, "Error in sending request.", Toast.LENGTH_LONG).show();
				}
				// Dismisses right after doRequest starts its thread. The reply arrives later
				// through doRequest's handler.
				dialog.dismiss();
			}
		});

		Button buttonCancel = (Button) dialog.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * msg is the command, menupos the request type, and mobb the gateway number or user id. The
	 * send itself happens either on the worker thread (HTTP) or in the handler (SMS and chat).
	 */
	private void doRequest(final String msg,final int menupos,final String mobb) throws Exception 
	{
		 final ProgressDialog progressDialog = ProgressDialog.show(contfrgusrbal,"Sending Request!!!", "Please Wait...");
		 new Thread()
		 {
			 public void run()
			 {
				 // short pause so the progress dialog is shown before the request runs
				 int waited = 0;
				 while(waited < 300)
				 {
					 try 
					 {
						 sleep(100);
						 waited += 100;
					 } 
					 catch (InterruptedException e)
					 {
						 e.printStackTrace();
						 break;
					 }
				 }
				 
				 Message grpresp = Message.obtain();
				 grpresp.what = 2;
				 // "done" is a placeholder reply for modes 1 and 3, which do no HTTP call here.
				 String grptext="done";
				 // The mode is read on the worker thread and read again in the handler. A
				 // preference change between the two reads could make them differ.
				 if(PreferenceManager.getDefaultSharedPreferences(contfrgusrbal).getInt("modevalue", 1)==2)
				 {
					 String URL = new String("https://api-host.example/ReCharge/APIs.aspx?"); 
					 String parameter = new String("Mob=<mobile_number>&message=<message>&source=ANDROID"); 
					 // The command, including its spaces and PIN, is URL-encoded into the message
					 // parameter. mobb is inserted unencoded.
					 parameter=parameter.replaceAll("<message>",URLEncoder.encode(msg));
					 parameter=parameter.replaceAll("<mobile_number>",mobb);
					 try 
					 {
						 grptext=CustomHttpClient.executeHttpPost(URL+parameter);
					 } catch (Exception e) 
					 {
						 e.printStackTrace();
						 // On failure the error text itself becomes the reply, so the handler
						 // shows it as an ordinary message.
						 grptext="Error in sending request.";
					 }
				 }
				 Bundle b = new Bundle();
				 b.putString("text", grptext);
				 grpresp.setData(b);
				 grpmessageHandler2.sendMessage(grpresp);
			 };

			 private Handler grpmessageHandler2 = new Handler()
			 {
				 public void handleMessage(Message grpmsg2) 
				 {
					 super.handleMessage(grpmsg2);
					 switch (grpmsg2.what) 
					 {
					 case 2:
							SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrgusrbal);
							int mode = sharedPrefs.getInt("modevalue", 1);
							if(mode==1)
							{
								progressDialog.dismiss();
								// Sends the raw command as one SMS to the gateway number, after
								// the progress dialog is closed.
								sendSMS(mobb,msg);
							}
							else if(mode==2)
							{
								String res=grpmsg2.getData().getString("text");
								System.out.println("res="+res);
								
								// Only search replies are parsed into transactions. Balance
								// replies go straight into the info dialog.
								if(menupos==3)
								{
									List<String> detaillist=new ArrayList<String>();
									List<String> rechidlist=new ArrayList<String>();
									String[] trnxArr;
									
									if(res!=null && res.indexOf("<br>")>=0)
									{
										trnxArr=res.split("<br>");
										// Records are "<br>"-separated, and the last piece is
										// skipped, just as in the child-list parser. Commas are
										// removed from each record before it is split on "*".
										for(int i=0;i<trnxArr.length-1;i++)
										{
											String[] txnItemsArr;
											trnxArr[i]=trnxArr[i].replaceAll("<br>", "");
											trnxArr[i]=trnxArr[i].replaceAll(",", "");
											StringBuilder sb=new StringBuilder();
											sb.append("( "+(i+1)+" )\n");
											txnItemsArr = (trnxArr[i]).split("\\*");
											// A record needs at least nine "*" fields. Field 1 is
											// also collected as the transaction id, and shorter
											// records are left out.
											if(txnItemsArr.length>8)
											{
											   // The status keeps the text after the first colon,
											   // upper-cased. For example, "Status: success"
											   // becomes "SUCCESS". With no colon, indexOf gives
											   // -1, so the whole field is kept.
											   String st=txnItemsArr[0].substring((txnItemsArr[0]).indexOf(":")+1, txnItemsArr[0].length()).toUpperCase().trim();
											   sb.append("Status : "+st);
											   sb.append("\nTxn ID : "+txnItemsArr[1].trim());
											   sb.append("\nMobile : "+txnItemsArr[2].trim());
											   sb.append("\nOperator : "+txnItemsArr[3].trim().toUpperCase());
											   sb.append("\nOpening Bal : "+txnItemsArr[4].trim());
											   sb.append("\nAmount : "+txnItemsArr[5].trim());
											   sb.append("\nClosing Bal : "+txnItemsArr[6].trim());
											   sb.append("\nCommission : "+txnItemsArr[7].trim());
											   sb.append("\nDate-Time:"+txnItemsArr[8].trim());
											   rechidlist.add(txnItemsArr[1]);
											   detaillist.add(sb.toString());
											}
										}
									}
									// Opens even when nothing parsed, which shows an empty list.
									getTransactionInfoDialog(rechidlist,detaillist);
								}
								else
								{
									getInfoDialog(res);
								}
								progressDialog.dismiss();
							}
							else if(mode==3)
							{
								String recusnm;
								SharedPreferences sharedPrefs2 = PreferenceManager.getDefaultSharedPreferences(contfrgusrbal);
								recusnm=sharedPrefs2.getString("gtalkrecipient", "chatdesk@example.com");

								// The recipient is checked again here. Mode 3 sends the command as
								// the body of a chat message through the shared MainActivity
								// connection, which must be logged in.
								if(recusnm.length()>10)
								{
									if(MainActivity.connection!=null)
									{
										org.jivesoftware.smack.packet.Message msg1 = new org.jivesoftware.smack.packet.Message(recusnm,org.jivesoftware.smack.packet.Message.Type.chat);
										msg1.setBody(msg);
										try 
										{
											MainActivity.connection.sendPacket(msg1);
										} catch (Exception e)
										{
											e.printStackTrace();
											getInfoDialog("Please check valid Recipient UserId.\nOr\nPlease check valid UserId and Password in GTalk Setting");
										}
									}
									else
									{
										getInfoDialog("You are not Login in GTalk.");
	
									}
								}
								else
								{
									getInfoDialog("Please enter valid Recipient UserId.");
								}
								progressDialog.dismiss();
							}
							break;
					 }
				 }
			 };
		}.start();
	}
	
	/**
	 * Lists one formatted transaction per row through TansAdapter. Both buttons only close the
	 * dialog, and back does not.
	 */
	private void getTransactionInfoDialog(List<String> rchgid, List<String> detaillist) 
	{
		final Dialog dialog2 = new Dialog(contfrgusrbal);
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog2.setContentView(R.layout.complistdialog);
		dialog2.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView textlet = (TextView) dialog2.findViewById(R.id.textViewtitle1);
		textlet.setText("Info");
		
		ListView listmsg=(ListView)dialog2.findViewById(R.id.lvtransaction123);
		TansAdapter adapter = new TansAdapter(contfrgusrbal, detaillist);
		listmsg.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		dialog2.setCancelable(false);
	
		Button buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK123);
		buttonOK.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				dialog2.dismiss();
			}
		});

		Button buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL123);
		buttonCancel.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				dialog2.dismiss();
			}
		});
		dialog2.show();
	}
	
	/**
	 * Sends one text message through the older gsm SmsManager, with no sent or delivery callbacks,
	 * so failures go unreported.
	 */
	private void sendSMS(String mobileNumber, String message)
	{        
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(mobileNumber, null, message, null, null);        
	}	

	/**
	 * Used for every plain reply and error. The scrolling movement method lets long replies scroll
	 * inside the message view.
	 */
	private void getInfoDialog(String message) 
	{
		final Dialog dialog2 = new Dialog(contfrgusrbal);
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog2.setContentView(R.layout.customdialog);
		dialog2.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView textlet = (TextView) dialog2.findViewById(R.id.textViewtitle1);
		textlet.setText("Info");
		TextView textmsg=(TextView)dialog2.findViewById(R.id.textViewmsg1);
		textmsg.setText(message);
		textmsg.setMovementMethod(new ScrollingMovementMethod());
		dialog2.setCancelable(false);
	
		Button buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK1);
		buttonOK.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dialog2.dismiss();
			}
		});

		Button buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				dialog2.dismiss();
			}
		});
		dialog2.show();
	}
	
	/**
	 * Opens a full-screen picker over every phone row in the contacts provider. A tap fills edt
	 * with up to the last 10 digits of the chosen number. The returned value is whatever cnumberc
	 * held when the dialog opened, because the pick arrives later.
	 */
	public String FetchFromContact(final EditText edt)
	{
		 final Dialog viewDialog1123 = new Dialog(contfrgusrbal);
		 viewDialog1123.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		 viewDialog1123.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 LayoutInflater inflater1123 = (LayoutInflater)contfrgusrbal.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 final View dialogView1123 = inflater1123.inflate(R.layout.contactsearch, null);
		 viewDialog1123.setContentView(dialogView1123);
		 viewDialog1123.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		 viewDialog1123.show();
		 ListView listView = (ListView)dialogView1123.findViewById(R.id.ListView01);
		 listc.clear();
		 nameListc.clear();
		 // Each phone number is its own row, so a contact with two numbers appears twice.
		 Cursor cursor = contfrgusrbal.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
		 while (cursor.moveToNext())
		 {
			 String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			 String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			 ContactBean contact = new ContactBean();
			 contact.setName(name);
			 contact.setPhoneNo(number);
			 listc.add(contact);
			 nameListc.add(name+"\n"+number);
		 }
		 cursor.close();
		 adapterc = new ArrayAdapter<String>(contfrgusrbal, R.layout.contactrow, nameListc);
		 listView.setAdapter(adapterc);
		 listView.setTextFilterEnabled(true);
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		 {
			 public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			 {
				 cnumberc=((TextView)view).getText().toString();
				 // The number is everything after the first newline of the row text
				 // "name\nnumber", so it does not depend on position or on listc order.
				 cnumberc=cnumberc.substring(cnumberc.indexOf("\n"));
				 fetchednumberc=cnumberc;
				 fetchednumberc=fetchednumberc.trim();
				 fetchednumberc=SplRemoverInt(fetchednumberc);

				 viewDialog1123.dismiss();
				 // Keeps the last 10 digits. For example, "+91 98765-43210" becomes "919876543210"
				 // after stripping, then "9876543210".
				 if(fetchednumberc.length()>10)
				 {
					 fetchednumberc=fetchednumberc.substring(fetchednumberc.length()-10);
				 }
				
				 edt.setText(fetchednumberc, TextView.BufferType.EDITABLE);
			
				 fetchednumberc="";
			 }
		 });
	
	     EditText inputSearch = (EditText)dialogView1123.findViewById(R.id.EditText01);
	     inputSearch.addTextChangedListener(new TextWatcher() 
	     {
	         public void afterTextChanged(Editable s) {}
	         public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	         public void onTextChanged(CharSequence s, int start, int before, int count) 
	         {
	             // Uses ArrayAdapter's own filter on the displayed strings, so matching covers
	             // names and numbers alike.
	             adapterc.getFilter().filter(s);
	         }
	     });
	     
	     if((listc != null) && (listc.size() != 0)) {
	       // Sorting happens after the adapter was built on the same list, so the rows display in
	       // sorted order. listc keeps query order, which is harmless because picks read the row
	       // text.
	       Collections.sort(nameListc);
	       adapterc.notifyDataSetChanged();
	     }
         return cnumberc;
	}

	public String SplRemoverInt(String text)
	{
		// Strips every character that is not a digit, including "+", spaces and dashes.
		return text.replaceAll("[^\\d]", "");
	}
	
	
	/**
	 * Binds ChildNameBean rows to childrow views showing name, phone and balance. getItem returns
	 * the position rather than the bean.
	 */
	public class TansAdapter2 extends BaseAdapter 
	{
		private LayoutInflater inflater;
		private Context context;
		private List<ChildNameBean> translst11;
		public class ViewHolder 
		{
			public TextView row11;
			public TextView row22;
			public TextView row33;
			public LinearLayout LinearLayout01;
		}
		ViewHolder holder;

		public TansAdapter2(Context homeScreenActivity, List<ChildNameBean> translst) 
		{
			super();
			context = homeScreenActivity;
			translst11 = translst;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return translst11.size();
		}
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
			View vi = convertView;
			// A new row view is inflated only when no recycled view is offered. Recycled views
			// bring their ViewHolder through the tag, which saves repeated findViewById calls.
			if(convertView == null)
			{
				vi=inflater.inflate(R.layout.childrow, parent,false);

				holder = new ViewHolder();
				holder.LinearLayout01 = (LinearLayout)vi.findViewById(R.id.LinearLayout01);
				holder.row11 = (TextView) vi.findViewById(R.id.textname);
				holder.row22 = (TextView) vi.findViewById(R.id.textphone);
				holder.row33 = (TextView) vi.findViewById(R.id.textbal);

				vi.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)vi.getTag();
			}

			ChildNameBean rm= translst11.get(position);
			// Concatenating with "" turns a null field into the text "null".
			holder.row11.setText(""+rm.getName1());
			holder.row22.setText(""+rm.getPhoneNo1());
			holder.row33.setText(""+rm.getChbal());
			return vi;
		}	
	}
	
	/**
	 * Shows one preformatted transaction string per row in the transaction dialog. It uses the
	 * same holder pattern as TansAdapter2.
	 */
	public class TansAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		private List<String> detaillist2;
		
		public class ViewHolder {
			public TextView row00;
		}
		ViewHolder holder;
		
		public TansAdapter(Context homeScreenActivity, List<String> detaillist1) {
			super();
			context = homeScreenActivity;
			detaillist2 = detaillist1;
			inflater = (LayoutInflater)
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return detaillist2.size();
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if(convertView == null)
			{
				convertView=inflater.inflate(R.layout.crdrrow, parent,false);
				holder = new ViewHolder();
				holder.row00 = (TextView) convertView.findViewById(R.id.spinnerTarget56);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.row00.setText(""+detaillist2.get(position));
			return convertView;
		}
		
	}
}
