/*
 * Lets the user file a complaint against a recharge ID or ask for a complaint's status, and sends
 * that request as a text command. On create it reads the "modevalue" preference to fill the shared
 * Apputils.RECHARGE_REQUEST_MOBILENO and RECHARGE_REQUEST_PIN fields. Each form builds a command
 * string and hands it to confirmCommand, whose OK button calls doRequest. doRequest waits briefly
 * on a worker thread, does the HTTP call there in mode 2, then passes a message to a Handler on
 * the UI thread. That Handler sends an SMS (mode 1), shows the HTTP reply (mode 2) or sends a
 * Smack chat message over MainActivity.connection (mode 3).
 */
package com.evtavex.mobile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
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
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentComStatus extends SherlockFragment{
	private LinearLayout linlaycom,linlaycomst;
	private TextView txtlinecom,txtlinecomst,textnews;
 private Context contfrgcom;
 private View rootView;
	   @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) 
	   {
		  rootView = inflater.inflate(
	                R.layout.fragment_com_status, container, false);
		  contfrgcom=container.getContext();
		  // StrictMode is only called on SDK levels above 9; permitAll stops the thread policy
		  // from flagging disk or network calls made on this thread.
		  if (Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
		  Apputils.pagepos=3;
		  LinearLayout linlayhrzcom = (LinearLayout)  rootView.findViewById(R.id.linlayhrzcom);
		  LinearLayout linlayhrzcomst = (LinearLayout)  rootView.findViewById(R.id.linlayhrzcomst);
		  txtlinecom= (TextView) rootView.findViewById(R.id.txtlinecom);
		  txtlinecomst= (TextView) rootView.findViewById(R.id.txtlinecomst);
			 linlaycom = (LinearLayout)  rootView.findViewById(R.id.linlaycom);
			 linlaycomst = (LinearLayout)  rootView.findViewById(R.id.linlaycomst);
			 textnews = (TextView)  rootView.findViewById(R.id.textnews);
			 SharedPreferences sharedPrefsdd = PreferenceManager.getDefaultSharedPreferences(contfrgcom);
				// A missing "modevalue" counts as mode 1, as in every other read of this
				// preference in this class.
				int modecomdd=sharedPrefsdd.getInt("modevalue", 1);
				if(modecomdd==1)
				{
					Apputils.RECHARGE_REQUEST_PIN=sharedPrefsdd.getString("password", "");
					String val=sharedPrefsdd.getString("all_gatewaynumbers", "");
					System.out.println("val gtwy nolist pref="+val);
					String[] items = new String[] {};
					// An empty "all_gatewaynumbers" leaves items empty, so the fallback number
					// below is used.
					if(val!=null && !val.equals(""))
					    items = val.split(",");

					if(items.length <=0)
						Apputils.RECHARGE_REQUEST_MOBILENO="9000000000";
					else
					{
						// The stored "gatewaynumber" is used only when it is in the
						// comma-separated list: list "111,222" with gatewaynumber "222" gives
						// "222", while "333" gives the fallback.
						List<String> list = new ArrayList<String>(Arrays.asList(items));
						String num = sharedPrefsdd.getString("gatewaynumber", "1111");
						if(list.contains(num))
						{
							Apputils.RECHARGE_REQUEST_MOBILENO=sharedPrefsdd.getString("gatewaynumber", "9000000000");
						}
						else
							Apputils.RECHARGE_REQUEST_MOBILENO="9000000000";
					}
					textnews.setVisibility(View.GONE);
				}
				else if(modecomdd==3)
				{
					// In mode 3 the stored user id takes the place of the request number.
					Apputils.RECHARGE_REQUEST_MOBILENO=sharedPrefsdd.getString("userid", "");
					Apputils.RECHARGE_REQUEST_PIN=sharedPrefsdd.getString("password", "");
					textnews.setVisibility(View.GONE);
				}
				else
				{
					// Covers every mode other than 1 and 3, including mode 2, and is the only
					// branch that shows the news ticker.
					Apputils.RECHARGE_REQUEST_MOBILENO=sharedPrefsdd.getString("userid", "");
					Apputils.RECHARGE_REQUEST_PIN=sharedPrefsdd.getString("password", "");
					textnews.setVisibility(View.VISIBLE);
					// A marquee scrolls only while the view is selected; a repeat limit of -1
					// makes it scroll without end.
					textnews.setSelected(true);
					textnews.setSingleLine(true);
					 textnews.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					textnews.setMarqueeRepeatLimit(-1); 
					textnews.setHorizontallyScrolling(true);
					textnews.setFocusableInTouchMode(true);
					String news=sharedPrefsdd.getString("newsmsg", "");
					// The stored news text is parsed as HTML, so its markup is rendered, not shown
					// as raw tags.
					textnews.setText(Html.fromHtml(news));
				}
				
			 // Opens on the complaint form so that one of the two panels is always visible at
			 // start.
			 methodComplaint();
			
			  linlayhrzcom.setOnClickListener(new View.OnClickListener() {
				     
	 			   @Override
	 			    public void onClick(View v) {
	 			    	methodComplaint();
	 			   }
	 		  });
			  
			  linlayhrzcomst.setOnClickListener(new View.OnClickListener() {
				     
	 			   @Override
	 			    public void onClick(View v) {
	 			    	methodComStatus();
	 			   }
	 		  });
		    return rootView;
	   }
	   /**
	    * Shows the complaint panel and hides the status panel. Its views are looked up again on
	    * each call. setOnClickListener replaces the old listener, so switching panels again and
	    * again does not pile up handlers.
	    */
	   protected void methodComplaint() {
		  txtlinecomst.setVisibility(View.INVISIBLE);
		  txtlinecom.setVisibility(View.VISIBLE);
			 linlaycom.setVisibility(View.VISIBLE);
			 linlaycomst.setVisibility(View.GONE);
			final  EditText comedtrechid= (EditText) rootView.findViewById(R.id.comedtrechid);
			final  EditText comedtremark = (EditText) rootView.findViewById(R.id.comedtremark);
			    Button combtnproceed = (Button) rootView.findViewById(R.id.combtnproceed);
			    combtnproceed.setOnClickListener(new View.OnClickListener() {
				     
		 			   @Override
		 			    public void onClick(View v) {
		 				  String rechid=comedtrechid.getText().toString().trim();
		 				  String remk=comedtremark.getText().toString().trim();
		 				  if(rechid.length()<=0){
		 					  comedtrechid.setError("Invalid Recharge ID.");
		 				  }
		 				  else
		 				  {
		 					  // An empty remark becomes "NA", so the command always has four
		 					  // space-separated parts, e.g. ID "R12", PIN "4567" gives "com R12
		 					  // 4567 NA".
		 					  if(remk.length()<=0)
		 					  {
		 						  remk="NA";
		 					  }
		 					 SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrgcom);
		 					int mode=sharedPrefs.getInt("modevalue", 1);
							if(mode==3)
							{
								String recusnm=sharedPrefs.getString("gtalkrecipient", "gtalkuser@mail.example");
								System.out.println("rec="+recusnm);
								// In mode 3 a recipient of 10 characters or fewer stops the
								// request before any dialog opens. A missing preference falls back
								// to a default longer than 10 characters, so it passes.
								if(recusnm.length()<=10)
								{
									getInfoDialog("Recipient UserId is not valid.");
									return;
								}
							}
		 					  String comm="com "+rechid+" "+Apputils.RECHARGE_REQUEST_PIN+" "+remk;
								confirmCommand(comm);
								// The fields are cleared as soon as the confirm dialog opens,
								// before the user confirms. The command was already captured in
								// comm.
								comedtrechid.setText("");
								comedtremark.setText("");
		 				  }
		 			   }
		 		  });
	   }
	   /**
	    * The status form works like the complaint form but sends "comstatus <id> <pin>" with no
	    * remark.
	    */
	   protected void methodComStatus() {
		   txtlinecom.setVisibility(View.INVISIBLE);
		   txtlinecomst.setVisibility(View.VISIBLE);
		   linlaycomst.setVisibility(View.VISIBLE);
		   linlaycom.setVisibility(View.GONE);
			final  EditText comstedtrechid= (EditText) rootView.findViewById(R.id.comstedtrechid);
			    Button comstbtnproceed = (Button) rootView.findViewById(R.id.comstbtnproceed);
			    comstbtnproceed.setOnClickListener(new View.OnClickListener() {
				     
		 			   @Override
		 			    public void onClick(View v) {
		 				  String rechcompid=comstedtrechid.getText().toString().trim();
		 				 if(rechcompid.length()<=0){
		 					comstedtrechid.setError("Invalid Comp ID.");
		 				  }
		 				  else
		 				  {
		 					 SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrgcom);
		 					int mode=sharedPrefs.getInt("modevalue", 1);
							if(mode==3)
							{
								String recusnm=sharedPrefs.getString("gtalkrecipient", "gtalkuser@mail.example");
								System.out.println("rec="+recusnm);
								if(recusnm.length()<=10)
								{
									getInfoDialog("Recipient UserId is not valid.");
									return;
								}
							}
		 					  String comm="comstatus "+rechcompid+" "+Apputils.RECHARGE_REQUEST_PIN;
		 						confirmCommand(comm);
		 						comstedtrechid.setText("");
		 				  }
		 			   }
		 		  });
	   }

	   /**
	    * Shows the command for confirmation with the PIN hidden. Only OK sends it; Cancel just
	    * closes the dialog. The dialog cannot be dismissed with Back.
	    */
	   protected void confirmCommand(final String comm) {
				final Dialog dialog2 = new Dialog(contfrgcom);
				  Window window = dialog2.getWindow();
				  dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
			        dialog2.setContentView(R.layout.customdialog);
			         window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			       TextView txttitle=(TextView) dialog2.findViewById(R.id.textViewtitle1);
			       txttitle.setText("Confirm Details");
			        TextView textmsg=(TextView) dialog2.findViewById(R.id.textViewmsg1);
			        String maskedPw="";
			        for (int j=0;j<Apputils.RECHARGE_REQUEST_PIN.length();j++)
				    {
			        	maskedPw+="*";
				    }
			        // Each PIN character becomes "*", and only occurrences that follow a space are
			        // replaced: "com R12 4567 NA" with PIN "4567" shows "com R12 **** NA".
			        String msg = comm.replace(" "+Apputils.RECHARGE_REQUEST_PIN, " "+maskedPw);
			      textmsg.setText(msg);
			        dialog2.setCancelable(false);
			        Button  buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK1);
			        buttonOK.setOnClickListener(new View.OnClickListener() {
			         @Override
			         public void onClick(View v) {
			         
			        	 // A failure while starting the request shows a toast. The dialog is
			        	 // closed in every case.
			        	 try {
								doRequest(Apputils.RECHARGE_REQUEST_MOBILENO, comm);
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(contfrgcom, "Error in sending request." , Toast.LENGTH_LONG).show();
							}	        	 
			        	 dialog2.dismiss();
			         }
			        });
			        Button  buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL1);
			        buttonCancel.setOnClickListener(new View.OnClickListener() {
			         @Override
			         public void onClick(View v) {
			          dialog2.dismiss();
			          
			         }
			        });
			        
			        dialog2.show();
	
			}
	 
		 /**
		  * The progress dialog stays up until the Handler below closes it for modes 1 to 3. The
		  * worker thread only produces the text; every UI step runs in the Handler.
		  */
		 private void doRequest(final String mob, final String msg) throws Exception{
				final ProgressDialog progressDialog = ProgressDialog.show(contfrgcom,"Sending Request!!!", "Please Wait...");
				Thread thread = new Thread()
				{
					@Override
					public void run() {
					    // short delay, then the request is sent from this thread
					    try {
					        // Three 100 ms sleeps give a delay of about 300 ms before the message
					        // is built.
					        int waited = 0;
					            while(waited < 300) {
					                sleep(100);
					                waited += 100;
					            }
					    } catch (InterruptedException e) {
					        e.printStackTrace();
					    } finally {
					    	  // Because this runs in finally, the message is sent even if the
					    	  // sleep is interrupted.
					    	  Message grpresp = Message.obtain();
								grpresp.what = 2;
								String grptext = "done";
								// Only mode 2 does network work on the worker thread. Other modes
								// pass the text "done", which the Handler does not read.
								if (PreferenceManager.getDefaultSharedPreferences(contfrgcom).getInt("modevalue", 1) == 2) {
									String URL = new String("https://gateway.example/ReCharge/APIs.aspx?");
									String parameter = new String("Mob=<mobile_number>&message=<message>&source=ANDROID");
									// The command is URL-encoded, so spaces and symbols fit in the
									// query string. The mobile number is inserted without
									// encoding.
									parameter = parameter.replaceAll("<message>", URLEncoder.encode(msg));
									parameter = parameter.replaceAll("<mobile_number>", mob);
									try {
										grptext = CustomHttpClient.executeHttpPost(URL + parameter);
									} catch (Exception e) {
										e.printStackTrace();
										grptext = "Error in sending request.";
									}
								}
								Bundle b = new Bundle();
								b.putString("text", grptext);
								grpresp.setData(b);
								grpmessageHandler2.sendMessage(grpresp);
					    }
					}
					// The no-argument Handler binds to the Looper of the thread that builds it.
					// This field is set while doRequest constructs the Thread on the UI thread, so
					// handleMessage runs there.
					private Handler grpmessageHandler2 = new Handler(){
						@Override
						public void handleMessage(Message grpmsg2) {
							super.handleMessage(grpmsg2);
							switch (grpmsg2.what) {
							case 2:
								  SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrgcom);
								  int mode=sharedPrefs.getInt("modevalue", 1);
								  if(mode==1)
								  {
									progressDialog.dismiss();  
									 // The SMS goes to the number chosen in onCreateView: the
									 // listed gateway number or the fallback.
									 sendSMS(mob, msg);
								  }
								  else if(mode==2){
									 String res2=grpmsg2.getData().getString("text");
									 System.out.println("res="+res2);				 
								      progressDialog.dismiss();
									  String spli = "\n------------------------\n";
									  // Each "</br>" in the server reply becomes a dashed divider
									  // line, so multi-part replies read as separate blocks.
									  res2 = res2.replace("</br>", spli);
									  getInfoDialog(res2);
								  }
								  else if(mode==3)
								  {
									    String recusnm=sharedPrefs.getString("gtalkrecipient", "gtalkuser@mail.example");
										// The recipient length is checked again here, because the
										// preference may have changed since the form check.
										if(recusnm.length()>10)
										{
										// A null static connection is treated as not logged in,
										// and no message is sent.
										if(MainActivity.connection!=null)
										{
									     org.jivesoftware.smack.packet.Message msg2 = new org.jivesoftware.smack.packet.Message(recusnm, org.jivesoftware.smack.packet.Message.Type.chat);
									     msg2.setBody(msg);
										  try { MainActivity.connection.sendPacket(msg2);
										}catch (Exception e) {
											e.printStackTrace();
											getInfoDialog("Please check valid Recipient UserId.\nOr\nPlease check valid UserId and Password in GTalk Setting");
										} 
										}
										else
										{
											getInfoDialog("You are not Login in GTalk.");
										}
									} else
										getInfoDialog("Please enter valid Recipient UserId.");
									// This runs after every mode-3 branch, including the error
									// dialogs, so the progress dialog is always closed.
									progressDialog.dismiss();
								  }
								break;
							
							}
						}
					};
				};
						
				thread.start();
					
			}
		    private void sendSMS(String mobileNumber, String message)
		    {
		        // Sends one text message with no sent or delivery intents, so the app gets no
		        // report on the outcome.
		        SmsManager sms = SmsManager.getDefault();
		        sms.sendTextMessage(mobileNumber, null, message, null, null);       
		    }
		    /**
		     * Shows a message in the same custom dialog layout with the title "Info". Both buttons
		     * only close it, and its text scrolls so long server replies fit.
		     */
		    private void getInfoDialog(String message) {
		      	 final Dialog dialog2 = new Dialog(contfrgcom);
		   	  Window window = dialog2.getWindow();
		   	  dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		         dialog2.setContentView(R.layout.customdialog);
		          window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		        TextView txttitle=(TextView) dialog2.findViewById(R.id.textViewtitle1);
		        txttitle.setText("Info");
		         TextView textmsg=(TextView) dialog2.findViewById(R.id.textViewmsg1);
		         textmsg.setText(message);
		         textmsg.setMovementMethod(new ScrollingMovementMethod());
		         dialog2.setCancelable(false);
		         Button  buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK1);
		         buttonOK.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		            dialog2.dismiss();
		           
		          }
		         });
		         Button  buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL1);
		         buttonCancel.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		           dialog2.dismiss();
		           
		          }
		         });
		         
		         dialog2.show();
		 }
}
