/*
 * Builds a navigation-drawer screen whose menu labels, icons and stored request credentials depend
 * on an integer mode read from the default shared preferences, and swaps fragments into one
 * content frame as drawer rows are picked. onCreate fills the title and icon arrays and the
 * Apputils request fields, and selectItem maps a drawer position to a fragment, another activity
 * or a dialog; positions 8 and 9 mean different things per mode. In mode 3 an XMPP connection,
 * held in a static field, is opened on a background thread from onResume or from the chat settings
 * dialog. setConnection then attaches a listener that shows each incoming chat message in a dialog
 * posted through mHandler. Back navigation returns to the first fragment or asks before exiting.
 */
package com.evtavex.mobile;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public class MainActivity extends SherlockFragmentActivity {
	/**
	 * Drawer widgets are looked up in onCreate after setContentView and are used by selectItem,
	 * onBackPressed and onOptionsItemSelected, so none of those may run before onCreate.
	 */
	DrawerLayout mDrawerLayout;
	ListView mDrawerList;
	ActionBarDrawerToggle mDrawerToggle;
	MenuListAdapter mMenuAdapter;
	/**
	 * title and icon are parallel arrays: entry i of each becomes drawer row i and selectItem
	 * position i. Every mode branch in onCreate fills both with 14 entries; a stored mode other
	 * than 1, 2 or 3 leaves both null when they reach MenuListAdapter.
	 */
	String[] title;
	int[] icon;
	/**
	 * Set to the current activity in onCreate; it is the Context for preferences, dialogs, toasts
	 * and the content resolver, including code posted from the XMPP threads.
	 */
	static Context contMain;

	/**
	 * The fragments are static, created once when the class loads, so every activity instance and
	 * every replace call reuses the same objects.
	 */
	static Fragment fragmentrecharge = new FragmentRecharge();
	static Fragment fragmentabout = new FragmentAbout();
	static Fragment fragmentbalcode = new FragmentBalancecode();
	static Fragment fragmentchgpin = new FragmentChangePin();
	static Fragment fragmentcom = new FragmentComStatus();
	static Fragment fragmentcrdr = new FragmentCrDrList();
	static Fragment fragmentcrtuser = new FragmentCrtUser();
	static Fragment fragmentpay = new FragmentPayment();

	static Fragment fragmentinquiry = new FragmentUserBalance();
	static Fragment fragmentdthbooking = new FragmentDTHBook();
	static Fragment fragmentmoney = new FragmentMoneyTfr();

	// gtalk declarations
	static XMPPConnection connection;
	/**
	 * Created on the thread that builds the activity, so the Runnables that the XMPP threads post
	 * here run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Every mode branch in onCreate leaves this empty; setTitle later overwrites it with whatever
	 * title it receives.
	 */
	private CharSequence mTitle = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawer_main);

		// Must be assigned before the preference reads below, which use it as their Context.
		contMain = this;
		// Reset to 0 so that onBackPressed shows the exit dialog until some other code changes the
		// page position.
		Apputils.pagepos = 0;

		// On API levels above 9 the thread policy permits everything, so disk or network work on
		// the main thread is neither reported nor stopped by StrictMode.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		SharedPreferences sharedPrefsrr = PreferenceManager.getDefaultSharedPreferences(contMain);
		// A missing key gives 1, so a first run with no stored mode takes the mode 1 branch.
		int modecomrr = sharedPrefsrr.getInt("modevalue", 1);

		if (modecomrr == 2) {
			mTitle = "";
			title = new String[] { 
					"Recharge", 
					"Enquiry", 
					"Payment",
					"Report",	
					"Complaint", 
					"Create User",
					"Change PIN",
					"Money Transfer",
					"Statement",  
					"DTH Booking",
					"Balance Code", 
					"Change Mode", 
					"About Us", 
					"Exit" };
			icon = new int[] { 
					R.drawable.mainrecharge,
					R.drawable.inbox ,
					R.drawable.paymenttransfer ,
					R.drawable.mainreport, 
					R.drawable.maincomplaint, 
					R.drawable.createuser, 
					R.drawable.resetpin, 
					R.drawable.moneytrfr,
					R.drawable.report,
					R.drawable.dthbook,
					R.drawable.balancecode,
					R.drawable.changecode,
					R.drawable.aboutlo, 
					R.drawable.exit};
			// Mode 2 uses the stored user id as the request number and the stored password as the
			// PIN, each empty when unset.
			Apputils.RECHARGE_REQUEST_MOBILENO = sharedPrefsrr.getString(
					"userid", "");
			Apputils.RECHARGE_REQUEST_PIN = sharedPrefsrr.getString("password",	"");
		} else if (modecomrr == 1) {
			mTitle = "";
			title = new String[] { 
					"Recharge",
					"Enquiry",
					"Payment",
					"Report",	
					"Complaint", 
					"Create User",
					"Change PIN",
					"Money Transfer",
					"Settings", 
					"Server Settings", 
					"Balance Code", 
					"Change Mode", 
					"About Us", 
					"Exit" };
			icon = new int[] { 
					R.drawable.mainrecharge,
					R.drawable.inbox,
					R.drawable.paymenttransfer,
					R.drawable.mainreport, 
					R.drawable.maincomplaint, 
					R.drawable.createuser, 
					R.drawable.resetpin, 
					R.drawable.moneytrfr,
					R.drawable.mainsetting,
					R.drawable.serversetting,
					R.drawable.balancecode,
					R.drawable.changecode,
					R.drawable.aboutlo, 
					R.drawable.exit };

			// Mode 1 takes only the PIN from preferences; the request number comes from the
			// gateway list check below.
			Apputils.RECHARGE_REQUEST_PIN = sharedPrefsrr.getString("password","");
	
			// The list is stored as one comma-separated string, so "111,222" splits into two
			// entries; an empty or missing value keeps lgtwy at length 0 and never reaches split.
			String val = sharedPrefsrr.getString("all_gatewaynumbers", "");
			System.out.println("val gtwy nolist pref=" + val);
			String[] lgtwy = new String[0];
			if (val != null && !val.equals(""))
				lgtwy = val.split(",");

			// With no stored gateway list, the fixed fallback number is used.
			if (lgtwy.length <= 0) {
				Apputils.RECHARGE_REQUEST_MOBILENO = "9000000001";
			} else {
				List<String> listString = new ArrayList<>(Arrays.asList(lgtwy));
				// check exists or not
				String num = sharedPrefsrr.getString("gatewaynumber", "1111");
				// Only a stored gateway number that appears in the list is kept. For example, with
				// the list "111,222" and a stored "222", "222" is used. If the key is missing,
				// "1111" is tested instead, and even a list containing "1111" then yields the
				// fallback, because the getString below has a different default.
				if (listString.contains(num)) {
					// go with same one
					Apputils.RECHARGE_REQUEST_MOBILENO = sharedPrefsrr
							.getString("gatewaynumber", "9000000001");
				} else {
					// fall back to the default number
					Apputils.RECHARGE_REQUEST_MOBILENO = "9000000001";
				}
			}
		} else if (modecomrr == 3) { // gtalk mode
			mTitle = "";
			title = new String[] {
					"Recharge",
					"Enquiry",
					"Payment",
					"Report",
					"Complaint",
					"Create User",
					"Change PIN",
					"Money Transfer",
					"Settings",
					"GTALK Settings",
					"Balance Code",
					"Change Mode",
					"About Us",
					"Exit" };
			icon = new int[] { 
					R.drawable.mainrecharge,
					R.drawable.inbox ,
					R.drawable.paymenttransfer ,
					R.drawable.mainreport, 
					R.drawable.maincomplaint, 
					R.drawable.createuser, 
					R.drawable.resetpin, 
					R.drawable.moneytrfr,
					R.drawable.mainsetting,
					R.drawable.gtalksetting,
					R.drawable.balancecode, 
					R.drawable.changecode, 
					R.drawable.aboutlo, 
					R.drawable.exit };
			// Mode 3 fills the request fields the same way as mode 2.
			Apputils.RECHARGE_REQUEST_MOBILENO = sharedPrefsrr.getString("userid", "");
			Apputils.RECHARGE_REQUEST_PIN = sharedPrefsrr.getString("password",	"");
		}

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.listview_drawer);

		// The shadow is drawn on the start edge, the side the drawer list opens from.
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				Gravity.START);

		mMenuAdapter = new MenuListAdapter(this, title, icon);
		mDrawerList.setAdapter(mMenuAdapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		// Enabling the home button makes the action bar deliver android.R.id.home to
		// onOptionsItemSelected, which toggles the drawer.
		getSupportActionBar().setIcon(R.drawable.smallicon);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#FFC90D")));

		// The toggle links the drawer to the action bar icon; opening the drawer re-renders mTitle
		// in black, and closing it only defers to the base class.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(Html.fromHtml("<font color=#000000>"	+ mTitle + "</font>"));
				super.onDrawerOpened(drawerView);
			}
		};

		// Without this listener the toggle would not hear drawer open and close events and its
		// overrides would never run.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Only a fresh start shows position 0; on recreation the fragment manager restores the
		// frame's earlier fragment.
		if (savedInstanceState == null) {
			selectItem(0);
		}
	}

	@Override
	public void onBackPressed() {
		// On page positions 0 and 1 Back asks whether to exit. On any other position it swaps the
		// recharge fragment back in, checks row 0, re-applies the title and closes the drawer if
		// it is open.
		if (Apputils.pagepos == 0 || Apputils.pagepos == 1) {
			getInfoDialog();
		} else {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.content_frame, fragmentrecharge);
			ft.commit();
			mDrawerList.setItemChecked(0, true);

			setTitle(Html.fromHtml("<font color=#000000>" + mTitle + "</font>"));
			// close drawer
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			}
		}
	}

	private void getInfoDialog() {
		// The dialog cannot be cancelled, so only its Exit and Cancel buttons dismiss it.
		final Dialog dialog2 = new Dialog(contMain);
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.customdialog);
		dialog2.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		TextView texttitle = (TextView) dialog2.findViewById(R.id.textViewtitle1);
		texttitle.setText("Exit!");

		TextView textmsg = (TextView) dialog2.findViewById(R.id.textViewmsg1);
		textmsg.setText("Are you sure want to Exit?");
		textmsg.setMovementMethod(new ScrollingMovementMethod());

		dialog2.setCancelable(false);

		final Button buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK1);
		buttonOK.setText("Exit");
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exit dismisses first, then finishes the activity and moves the task to the
				// background.
				dialog2.dismiss();
				finish();
				moveTaskToBack(true);
			}
		});
		// ***************************cancel
		// button********************************
		final Button buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setText("Cancel");
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});
		dialog2.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item opens a closed drawer or closes an open one; the result still comes from
		// the base class.
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private class DrawerItemClickListener implements
	ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			selectItem(position);
		}
	}

	/**
	 * Each call re-reads the mode from preferences rather than using the value onCreate saw, so
	 * positions 8 and 9 follow the latest stored mode.
	 */
	private void selectItem(int position) {
		SharedPreferences sharedPrefs = PreferenceManager .getDefaultSharedPreferences(contMain);
		int modecomrr = sharedPrefs.getInt("modevalue", 1);

		FragmentManager fragmentManager = getSupportFragmentManager();
		// The transaction is begun before the switch and committed after it, even for cases that
		// only start an activity or open a dialog; those commit with no operations.
		FragmentTransaction ft = fragmentManager.beginTransaction();

		switch (position) {
		case 0:
			ft.replace(R.id.content_frame, fragmentrecharge);
			break;
		case 1:
			ft.replace(R.id.content_frame, fragmentinquiry);
			break;
		case 2:
			ft.replace(R.id.content_frame, fragmentpay);
			break;
		case 3:
			ft.replace(R.id.content_frame, fragmentcrdr);
			break;
		case 4:
			ft.replace(R.id.content_frame, fragmentcom);
			break;
		case 5:
			ft.replace(R.id.content_frame, fragmentcrtuser);
			break;
		case 6:
			ft.replace(R.id.content_frame, fragmentchgpin);
			break;
		case 7:
			ft.replace(R.id.content_frame, fragmentmoney);
			break;
		case 8:
			// Position 8 opens the statement dialog in mode 2 and otherwise finishes this activity
			// and starts SettingsActivity.
			if (modecomrr == 2) {
				statementMethod();
			} else {
				finish();
				Intent inten11 = new Intent(contMain,
						SettingsActivity.class);
				startActivity(inten11);
			}
			break;
		case 9:
			// Position 9 shows the DTH booking fragment in mode 2, opens GatewaySettingsActivity
			// in mode 1, and opens the chat settings dialog in mode 3 or any other mode.
			if (modecomrr == 2) {
				ft.replace(R.id.content_frame, fragmentdthbooking);
			} else if (modecomrr == 1) {
				finish();
				Intent inten11 = new Intent(contMain,
						GatewaySettingsActivity.class);
				startActivity(inten11);
			} else {
				gtalkMethod();
			}
			break;
		case 10:
			ft.replace(R.id.content_frame, fragmentbalcode);
			break;
		case 11:
			SharedPreferences sharedPrefs1 = PreferenceManager .getDefaultSharedPreferences(contMain);
			SharedPreferences.Editor editor1 = sharedPrefs1 .edit();
			// Storing 0 with a synchronous commit before finishing means that, when this activity
			// is next created, the stored mode matches none of the three onCreate branches until
			// something writes a new mode.
			editor1.putInt("modevalue", 0);
			editor1.commit();

			finish();
			Intent inten1 = new Intent(contMain, SelectMode.class);
			startActivity(inten1);
			break;
		case 12:
			ft.replace(R.id.content_frame, fragmentabout);
			break;
		case 13:
			finish();
			moveTaskToBack(true);
			break;
		default:
			break;
		}
		ft.commit();

		// The row check, the title and the drawer close run for every position, including those
		// that have just finished the activity.
		mDrawerList.setItemChecked(position, true);
		setTitle(Html.fromHtml("<font color=#000000>" + mTitle + "</font>"));
		// close drawer
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	protected void gtalkMethod() {
		// Shows a full-screen dialog, prefilled from the stored chat credentials, that cannot be
		// cancelled and is closed only by its buttons or by the background login thread.
		final Dialog viewDialog112 = new Dialog(contMain);
		viewDialog112.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		viewDialog112.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater112 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogView112 = inflater112.inflate(R.layout.gtalk, null);
		viewDialog112.setContentView(dialogView112);
		viewDialog112.setCancelable(false);
		viewDialog112.getWindow().setLayout(
				WindowManager.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		viewDialog112.show();

		final EditText gtalkuserid = (EditText) dialogView112.findViewById(R.id.gtalkuserid);
		final EditText gtalkpassword = (EditText) dialogView112.findViewById(R.id.gtalkpassword);
		final EditText gtalkrecipientuserid = (EditText) dialogView112.findViewById(R.id.gtalkrecipientuserid);

		final Button btngtalksave = (Button) dialogView112.findViewById(R.id.btngtalksave);
		final Button btngtalkcancel = (Button) dialogView112.findViewById(R.id.btngtalkcancel);

		String usernm, passwo, recusnm;
		// The recipient defaults to a fixed address when no value has been stored yet.
		SharedPreferences sharedPrefs = PreferenceManager .getDefaultSharedPreferences(contMain);
		usernm = sharedPrefs.getString("gtalkuser", "");
		passwo = sharedPrefs.getString("gtalkpass", "");
		recusnm = sharedPrefs.getString("gtalkrecipient", "gateway.user@example.com");

		gtalkuserid.setText(usernm);
		gtalkpassword.setText(passwo);
		gtalkrecipientuserid.setText(recusnm);

		btngtalkcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog112.dismiss();
			}
		});

		btngtalksave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any live connection is dropped before validation, so pressing Save ends the
				// current session even if the inputs are then rejected.
				if (connection != null) {
					System.out.println("connection not null");
					if (connection.isConnected()) {
						System.out.println("connection is connected");
						connection.disconnect();
					}
				}

				String host = "talk.google.com", port = "5222", service = "gmail.com";
				String user = gtalkuserid.getText().toString().trim();
				String pass = gtalkpassword.getText().toString().trim();
				String recuser = gtalkrecipientuserid.getText().toString().trim();

				// The user and recipient must be non-empty and contain the checked domain suffix,
				// and the password must be non-empty. The first failing check shows a toast and
				// returns, leaving the dialog open.
				if (user.length() <= 0 || !user.contains("@gmail.com")) {
					Toast.makeText(contMain, "Please enter valid UserId.",Toast.LENGTH_LONG).show();
					return;
				} else {
					if (pass.length() <= 0) {
						Toast.makeText(contMain, "Please enter valid Password.",Toast.LENGTH_LONG).show();
						return;
					} else {
						if (recuser.length() <= 0 || !recuser.contains("@gmail.com")) {
							Toast.makeText(contMain,"Please enter valid Recipient UserId.",Toast.LENGTH_LONG).show();
							return;
						} else {
							// save credentials

							SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contMain);
							// All three values are committed before connecting; the recipient is
							// only stored, and the login below reads just user and pass.
							SharedPreferences.Editor editor = sharedPrefs.edit();
							editor.putString("gtalkuser", user);
							editor.putString("gtalkpass", pass);
							editor.putString("gtalkrecipient", recuser);
							editor.commit();

							// The port string is parsed to the integer 5222 for the configuration.
							final ConnectionConfiguration connConfig = new ConnectionConfiguration(host,Integer.parseInt(port), service);
							// connect and log in away from the UI thread, the toasts and the dismiss shown on it
							new Thread() {
								public void run() {
							// The thread assigns the static field. A failed connect shows a toast
							// and sets it to null through setConnection, which skips the login
							// block.
							connection = new XMPPConnection(connConfig);

							try {
								connection.connect();
								showToast("[SettingsDialog] Connected to "+ connection.getHost());
							} catch (XMPPException ex) {
								showToast("[SettingsDialog] Failed to connect to "+ connection.getHost());
								setConnection(null);
							}

							// skip login when the connect attempt failed
							if (connection != null) {
								try {
									// A successful login sends an available presence and then
									// passes the connection to setConnection to attach the message
									// listener. A failed login disconnects and clears the field.
									connection.login(user, pass);
									showToast("Logged in as "+ connection.getUser());

									Presence presence = new Presence(Presence.Type.available);
									connection.sendPacket(presence);
									setConnection(connection);

								} catch (XMPPException ex) {
									showToast("[SettingsDialog] Failed to log in as "+ user);
									connection.disconnect();
									setConnection(null);
								}
							}
							// The dismiss is posted to the UI thread after either outcome of
							// connect and login.
							mHandler.post(new Runnable() {
								public void run() {
									viewDialog112.dismiss();
								}
							});
								}
							}.start();

						}
					}
				}
			}
		});

	}

	// a toast from the chat thread, shown on the UI thread
	private void showToast(final String text) {
		// The text is captured as a final parameter so the posted Runnable can read it after this
		// method returns.
		mHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(contMain, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Stores the connection in the static field; null only clears it. A non-null connection gets
	 * one chat listener per call, and the flows above call this once for each new connection.
	 */
	public void setConnection(XMPPConnection conn) {
		connection = conn;
		if (connection != null) {
			// Add a packet listener to get messages sent to us
			PacketFilter filter = new MessageTypeFilter(Message.Type.chat);
			// Listener callbacks arrive on the connection's own thread, so all UI work inside is
			// posted through mHandler.
			connection.addPacketListener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					// The cast holds because the filter passes only chat-type messages.
					final Message message = (Message) packet;
					// Messages without a body are ignored, so no dialog opens for them.
					if (message.getBody() != null) {
						// The bare address drops any resource part, so a sender "a@b/res" is shown
						// and stored as "a@b".
						final String fromName = StringUtils.parseBareAddress(message	.getFrom());
						final String messages = message.getBody();
						mHandler.post(new Runnable() {
							public void run() {
								{
									// Each message opens its own dialog, which cannot be
									// cancelled, so several messages stack until each OK is
									// pressed.
									final Dialog dialog12 = new Dialog(contMain);
									dialog12.requestWindowFeature(Window.FEATURE_NO_TITLE);
									dialog12.setContentView(R.layout.gtalkdialog);
									dialog12.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

									TextView texttitle = (TextView) dialog12.findViewById(R.id.textViewtitle1g);
									texttitle.setText("" + fromName);

									final CheckBox checkBox1g = (CheckBox) dialog12.findViewById(R.id.checkBox1g);

									TextView textmsg = (TextView) dialog12.findViewById(R.id.textViewmsg1g);
									textmsg.setText("" + messages);

									dialog12.setCancelable(false);

									final Button buttonOK = (Button) dialog12.findViewById(R.id.BTN_OK1g);
									buttonOK.setText("OK");
									buttonOK.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
                                             // store the message in the SMS inbox when requested
                                             if(checkBox1g.isChecked()){
												ContentValues my_values = new ContentValues();
												my_values.put("address", fromName);
												my_values.put("body", messages);
												contMain.getContentResolver().insert(Uri.parse("content://sms/inbox"), my_values);
                                             }

												dialog12.dismiss();
												
											}
									});

									dialog12.show();
								}
							}
						});
					}
				}
			}, filter);
		}
	}

	/**
	 * Shows a full-screen dialog of three report rows; each row finishes this activity and starts
	 * its own report activity. Unlike the other dialogs here, this one keeps the default
	 * cancelable setting.
	 */
	private void statementMethod() {
		final Dialog dialogReports = new Dialog(contMain);
		dialogReports.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialogReports.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater112 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogView112 = inflater112.inflate(R.layout.activity_reports,	null);
		dialogReports.setContentView(dialogView112);
		dialogReports.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);

		RelativeLayout relDailyStatement = (RelativeLayout) dialogReports.findViewById(R.id.relDailyStatement);
		RelativeLayout relStatementReport = (RelativeLayout) dialogReports.findViewById(R.id.relStatementReport);
		RelativeLayout relRechargeReport = (RelativeLayout) dialogReports.findViewById(R.id.relRechargeReport);

		relDailyStatement.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				Intent DailyStmt = new Intent(contMain, DailyStatementReportsActivity.class);
				startActivity(DailyStmt);
			}
		});
		
		relStatementReport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				Intent DailyStmt = new Intent(contMain, StatementReportActivity.class);
				startActivity(DailyStmt);
			}
		});

		relRechargeReport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				Intent DailyStmt = new Intent(contMain, RechargeReportActivity.class);
				startActivity(DailyStmt);
			}
		});

		dialogReports.show();
		
	}

	/**
	 * Ends a live chat session when the activity is destroyed; a null or already disconnected
	 * connection is left alone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(connection!=null){
			System.out.println("connection not null resume");
			if(connection.isConnected())
			{
				System.out.println("connection is connected resume");
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onResume() {
		// Every resume drops any live session first, so in mode 3 a resume always starts a fresh
		// connection instead of keeping the old one.
		super.onResume();
		if(connection!=null){
			System.out.println("connection not null resume");
			if(connection.isConnected())
			{
				System.out.println("connection is connected resume");
				connection.disconnect();
			}
		}

		String usernm, passwo;
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contMain);
		usernm = sharedPrefs.getString("gtalkuser", "");
		passwo = sharedPrefs.getString("gtalkpass", "");

		int mode = sharedPrefs.getInt("modevalue", 1);
		// Reconnecting needs mode 3, a stored user id longer than 10 characters and a password
		// longer than 2; an 11-character id passes, while a 10-character one skips the reconnect.
		if(mode==3 && usernm.length()>10 && passwo.length()>2 ){
			// connect and log in away from the UI thread
			new Thread() {
				public void run() {
			String host = "talk.google.com", port = "5222", service = "gmail.com";
			// A failed connect sets the field to null, so the login block below is skipped; this
			// path shows no toasts.
			try{ConnectionConfiguration connConfig = new ConnectionConfiguration(host, Integer.parseInt(port), service);
			connection = new XMPPConnection(connConfig);
			connection.connect();
			}catch (XMPPException ex) {
				setConnection(null);
			}
			// skip login when the connect attempt failed
			if (connection != null) {
				try {
					// On success this follows the same presence-then-listener order as the
					// settings dialog; a failed login disconnects and clears the field.
					connection.login(usernm, passwo);
					Presence presence = new Presence(Presence.Type.available);
					connection.sendPacket(presence);
					setConnection(connection);

				} catch (XMPPException ex) {
					connection.disconnect();
					setConnection(null);
				}
			}
				}
			}.start();
			
		}
		
		}

	@Override 
	protected void onPostCreate(Bundle savedInstanceState) { 
		// Syncing after the base call lets the drawer indicator match a drawer state restored from
		// the saved instance.
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred. 
		mDrawerToggle.syncState(); 
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); 
		// Forwarding the change lets the toggle update its indicator for the new configuration.
		mDrawerToggle.onConfigurationChanged(newConfig); 
	}

	@Override
	public void setTitle(CharSequence title) {
		// selectItem passes an already wrapped Spanned; string concatenation keeps only its text,
		// so the title is wrapped in black again rather than nested. With mTitle "" both passes
		// show an empty title.
		mTitle = title;
		getSupportActionBar().setTitle(Html.fromHtml("<font color=#000000>" + mTitle+ "</font>")); 
	}
}
