/*
 * Shows a grid of recharge providers for one of four categories (mobile, STV, postpaid, DTH),
 * selected by tapping a tab. Tapping a provider opens an entry dialog, then a confirmation dialog,
 * then sends a space-separated command. The "modevalue" preference decides the transport: mode 1
 * sends an SMS to a gateway number, mode 3 sends an XMPP chat message, and any other mode posts
 * over HTTP and also shows a wallet balance and a news ticker. The shown category lives in static
 * arrays that the grid listeners index by position. The open dialog's two EditText fields are
 * shared by validation, command building, contact picking and plan selection. Plan lookup chains
 * two background HTTP calls: one maps a number to operator and circle ids, one fetches plans; a
 * category/plan dialog then fills the amount field.
 */
package com.evtavex.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.devsmart.android.ui.HorizontalListView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the currently open entry dialog and its input fields as instance state, so only
 * one entry dialog's values are read at a time.
 */
public class FragmentRecharge extends SherlockFragment {

	private View rootView;
	private TextView txtlinerecharge, txtlinerechargestv, txtlinerechargepp, txtlinedth;
	
	/**
	 * Static context taken from MainActivity.contMain and used for every preference read, toast,
	 * dialog and inflater in this class. The plan dialog sizing later casts it to Activity, so it
	 * must be an Activity.
	 */
	private static Context contfrggrech;
	private GridView gridView1;
	
	private EditText editText1, editText2;
	
	/**
	 * Together with menuItemsrech, holds the arrays of whichever category was shown last. Each
	 * category method overwrites both before building the grid adapter, so grid position i always
	 * refers to entry i of both.
	 */
	static Integer[] mThumbIdsfinalrech = {};
	/**
	 * The grid click listeners read the provider name from here by position, so it must stay in
	 * step with the adapter currently on gridView1.
	 */
	static String[] menuItemsrech = {};
	private Button imgView, imgViewplan;
	private Dialog myDialog;
	
	private ListView lazyList1;
	
	private TextView tv_categoryshow;
	
	/**
	 * Provider names for mobile recharge, parallel to mobileProviderArrayImages (17 entries each).
	 * getCommandString indexes this array directly by grid position, so order here defines both
	 * what is shown and what is sent.
	 */
	static final String[] mobileProviderArray = new String[] { "VODAFONE", "AIRTEL", "IDEA", "BSNL", "UNINOR", "DOCOMO", "RELIANCE", "RELIANCECDMA", "RelianceJio", "MTS", "MTNL", "VIDEOCON" , "AIRCEL", "LOOP" , "TATAINDICOM" , "VIRGIN" , "VIRGINCDMA" };
	/**
	 * Drawable ids matched by index to mobileProviderArray; the two arrays must keep equal length
	 * and order.
	 */
	static final Integer[] mobileProviderArrayImages = new Integer[] { R.drawable.vodafone, R.drawable.airtel, R.drawable.idea, R.drawable.bsnl, R.drawable.uninor, R.drawable.docomo, R.drawable.reliance, R.drawable.reliancecdma, R.drawable.jiosim, R.drawable.mts, R.drawable.mtnl, R.drawable.videocon, R.drawable.aircel, R.drawable.loop, R.drawable.tataindicom_logo, R.drawable.virgin_logo, R.drawable.virgin_logo };
	
	
	
	/**
	 * DTH provider names, six entries, parallel to dthProvidersImages and indexed by
	 * getCommandString for menuid 2.
	 */
	static final String[] dthProviders = new String[] { "AirtelDTH", "RelianceBigTv", "DishTV", "TataSky", "VideoconD2H", "SunDirect" };
	static final Integer[] dthProvidersImages = new Integer[] { R.drawable.airteldth, R.drawable.bigdth, R.drawable.dishdth, R.drawable.tataskydth, R.drawable.videocondth, R.drawable.sundth };
	
	
	/**
	 * Inflates the layout and configures the screen from preferences. It picks the gateway number
	 * and PIN that every later request uses, wires the four category tabs, and shows the mobile
	 * category first.
	 */
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragmenthome, container, false);
		contfrggrech = MainActivity.contMain;
		
		Apputils.pagepos = 1;
		
		// Lifts the thread policy on API levels above 9 so blocking work run on the UI thread is
		// not flagged; the contact query in FetchFromContact runs on that thread.
		if (android.os.Build.VERSION.SDK_INT > 9) {
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}
		
		
		LinearLayout linlayhrzrecharge = (LinearLayout)rootView.findViewById(R.id.linlayhrzrecharge);
		LinearLayout linlayhrzrechargestv = (LinearLayout)rootView.findViewById(R.id.linlayhrzrechargestv);
		LinearLayout linlayhrzrechargepp = (LinearLayout)rootView.findViewById(R.id.linlayhrzrechargepp);
		LinearLayout linlayhrzdth = (LinearLayout)rootView.findViewById(R.id.linlayhrzdth);
		
		
		txtlinerecharge = (TextView)rootView.findViewById(R.id.txtlinerecharge);
		txtlinerechargestv = (TextView)rootView.findViewById(R.id.txtlinerechargestv);
		txtlinerechargepp = (TextView)rootView.findViewById(R.id.txtlinerechargepp);
		txtlinedth = (TextView)rootView.findViewById(R.id.txtlinedth);
		
		
		gridView1 = (GridView)rootView.findViewById(R.id.gridView1);
		textnews = (TextView)rootView.findViewById(R.id.textnews);
		tableRowbottom = (TableRow)rootView.findViewById(R.id.tableRowbottom);
		textusrtyp = (TextView)rootView.findViewById(R.id.textusrtyp);
		texttype = (TextView)rootView.findViewById(R.id.texttype);
		
		btnbalrefresh =  (Button)rootView.findViewById(R.id.btnbalrefresh);
		
		
		textwallet = (TextView)rootView.findViewById(R.id.textwallet);
		
		// The app name, used as the fallback text of the news ticker when the news request returns
		// nothing or fails.
		mess = getResources().getString(R.string.app_name);
		
		final SharedPreferences sharedPrefsdd = PreferenceManager.getDefaultSharedPreferences(contfrggrech);
		
		// A missing preference counts as mode 1, the SMS mode.
		int modecomdd = sharedPrefsdd.getInt("modevalue", 1);
		// SMS mode hides the balance row and ticker, since neither is fetched here, and chooses
		// which number the SMS commands go to.
		if(modecomdd==1)
		{
			tableRowbottom.setVisibility(View.GONE);
			textnews.setVisibility(View.GONE);
			Apputils.RECHARGE_REQUEST_PIN = sharedPrefsdd.getString("password", "");
			
			// The gateway list is a comma-separated string; an empty or missing value leaves
			// entries empty and forces the fixed fallback number.
			String val = sharedPrefsdd.getString("all_gatewaynumbers", "");
			System.out.println("val gtwy nolist pref="+val);
			
			String[] entries = new String[0];
			if(val!=null && !val.equals(""))
			{
				entries = val.split(",");
			}
			
			if(entries.length<=0)
			{
				Apputils.RECHARGE_REQUEST_MOBILENO = "9000012345";
			}
			else
			{
				// The saved "gatewaynumber" is used only if it appears in the allowed list;
				// otherwise the fallback number is used, so a number later dropped from the list
				// stops being used.
				List<String> stringList = new ArrayList<String>(Arrays.asList(entries));
				
				String num = sharedPrefsdd.getString("gatewaynumber", "1111");
				
				if(stringList.contains(num))
				{
					Apputils.RECHARGE_REQUEST_MOBILENO = sharedPrefsdd.getString("gatewaynumber", "9000012345");
				}
				else
				{
					Apputils.RECHARGE_REQUEST_MOBILENO = "9000012345";
				}
				
			}
		}
		else if(modecomdd==3)
		{
			tableRowbottom.setVisibility(View.GONE);
			Apputils.RECHARGE_REQUEST_MOBILENO = sharedPrefsdd.getString("userid", "");
			Apputils.RECHARGE_REQUEST_PIN = sharedPrefsdd.getString("password", "");
			
			textnews.setVisibility(View.GONE);
		}
		else
		{
			Apputils.RECHARGE_REQUEST_MOBILENO = sharedPrefsdd.getString("userid", "");
			Apputils.RECHARGE_REQUEST_PIN = sharedPrefsdd.getString("password", "");
			
			tableRowbottom.setVisibility(View.VISIBLE);
			
			String utyp = sharedPrefsdd.getString("ut_type", "");
			String usrnm = sharedPrefsdd.getString("un_name", "");
			
			textusrtyp.setText(""+utyp);
			texttype.setText(""+usrnm);
			
			textnews.setVisibility(View.VISIBLE);
			// The marquee only scrolls while the TextView is selected; a repeat limit of -1 makes
			// it repeat indefinitely.
			textnews.setSelected(true);
			textnews.setSingleLine(true);
			textnews.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			textnews.setMarqueeRepeatLimit(-1);
			textnews.setHorizontallyScrolling(true);
	        textnews.setFocusableInTouchMode(true);
			
	        updatenews();
	        updateBalance();
			
		}
		
		// The refresh button re-requests the balance. In modes 1 and 3 its row is hidden, so it is
		// only reachable in HTTP mode.
		btnbalrefresh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateBalance();
			}
		});
		
		
		// The mobile category is shown by default, before any tab is tapped.
		methodRecharge();
		
		linlayhrzrecharge.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				methodRecharge();
			}
		});
		
		linlayhrzrechargestv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				methodRechargeSTV();
			}
		});
		
		linlayhrzrechargepp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				methodRechargePP();
			}
		});
		
		linlayhrzdth.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				methodDth();
			}
		});
		
		return rootView;
	}

	
	/**
	 * Builds the balance query as message "bal <PIN>" for the current request number and hands it
	 * to DownloadBalance, which updates textwallet on the UI thread. Example: PIN 1234 gives
	 * message "bal 1234", which URLEncoder turns into "bal+1234" before it is placed in the query
	 * string.
	 */
	private void updateBalance() {
        String message = "bal "+Apputils.RECHARGE_REQUEST_PIN;
        String URL44 = new String("https://gateway.example/ReCharge/APIs.aspx?");
        String parameter44 = new String("Mob=<mobile_number>&message=<message>&source=ANDROID");
		// The message is encoded before substitution, so spaces and symbols in it cannot break the
		// query string.
		parameter44 = parameter44.replaceAll("<message>", URLEncoder.encode(message));
        parameter44 = parameter44.replaceAll("<mobile_number>" , Apputils.RECHARGE_REQUEST_MOBILENO);
		String fnlurl = URL44+parameter44;
        DownloadBalance taskbal = new DownloadBalance();
		taskbal.execute(fnlurl);
		
	}
	
	/**
	 * Same request shape as updateBalance but with the "news" keyword; DownloadNews writes the
	 * reply into the ticker and the "newsmsg" preference.
	 */
	private void updatenews() {
        String message = "news "+Apputils.RECHARGE_REQUEST_PIN;
        String URL44 = new String("https://gateway.example/ReCharge/APIs.aspx?");
        String parameter44 = new String("Mob=<mobile_number>&message=<message>&source=ANDROID");
		parameter44 = parameter44.replaceAll("<message>", URLEncoder.encode(message));
        parameter44 = parameter44.replaceAll("<mobile_number>" , Apputils.RECHARGE_REQUEST_MOBILENO);
		String fnlurl = URL44+parameter44;
        DownloadNews tasknews = new DownloadNews();
    	tasknews.execute(fnlurl);
	}

	
	/**
	 * Shows the mobile category: it moves the underline to its tab, swaps the shared arrays, and
	 * replaces the grid adapter and click listener. The listener passes menuid 1 to the entry
	 * dialog.
	 */
	private void methodRecharge()
	{
		txtlinerecharge.setVisibility(View.VISIBLE);
		txtlinerechargestv.setVisibility(View.INVISIBLE);
		txtlinerechargepp.setVisibility(View.INVISIBLE);
		txtlinedth.setVisibility(View.INVISIBLE);
		
		menuItemsrech = mobileProviderArray;
		mThumbIdsfinalrech = mobileProviderArrayImages;
		
		// The names are rebuilt through Apputils.arrayToString and split on commas. The resulting
		// menuItemsrech is what the listener below reads by position.
		menuItemsrech = Apputils.arrayToString(menuItemsrech).split(",");
		MenuArrayAdapterRecharge maarech = new MenuArrayAdapterRecharge(contfrggrech, menuItemsrech, mThumbIdsfinalrech);
		
		gridView1.setAdapter(maarech);
		
		maarech.notifyDataSetChanged();
		
		// Setting a new listener each time replaces the previous category's listener, so a tap
		// always uses the menuid of the visible category.
		gridView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrggrech);
				int mode = sharedPrefs.getInt("modevalue", 1);
				// In mode 3 a recipient id of 10 characters or fewer is rejected before any dialog
				// opens. The same length rule is checked again in doRequest when sending.
				if(mode==3)
				{
					String recusnm = sharedPrefs.getString("gtalkrecipient", "recipient@mail.example");
					System.out.println("rec="+recusnm);
					if(recusnm.length()<=10)
					{
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}
				String selectedoperatorname = menuItemsrech[+position];
				// Menuid 1 selects the "Mobile Recharge" title, the 10-digit number check and the
				// "Rr" command keyword.
				getMobileDialog(selectedoperatorname, 1, position);
			}
		});
	}
	/**
	 * STV category: same flow as methodRecharge, but with the STV arrays and menuid 3, which leads
	 * to the "STV" keyword.
	 */
	private void methodRechargeSTV()
	{
		txtlinerecharge.setVisibility(View.INVISIBLE);
		txtlinerechargestv.setVisibility(View.VISIBLE);
		txtlinerechargepp.setVisibility(View.INVISIBLE);
		txtlinedth.setVisibility(View.INVISIBLE);

		
		menuItemsrech = stvProviders;
		mThumbIdsfinalrech = stvProvidersImages;
		
		menuItemsrech = Apputils.arrayToString(menuItemsrech).split(",");
		MenuArrayAdapterRecharge maarech = new MenuArrayAdapterRecharge(contfrggrech, menuItemsrech, mThumbIdsfinalrech);
		
		gridView1.setAdapter(maarech);
		
		maarech.notifyDataSetChanged();
		
		gridView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrggrech);
				int mode = sharedPrefs.getInt("modevalue", 1);
				if(mode==3)
				{
					String recusnm = sharedPrefs.getString("gtalkrecipient", "recipient@mail.example");
					System.out.println("rec="+recusnm);
					if(recusnm.length()<=10)
					{
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}
				String selectedoperatorname = menuItemsrech[+position];
				getMobileDialog(selectedoperatorname, 3, position);
			}
		});
		
	}
	/**
	 * Postpaid category: same flow with the postpaid arrays and menuid 4, which leads to the "PP"
	 * keyword.
	 */
	private void methodRechargePP()
	{
		txtlinerecharge.setVisibility(View.INVISIBLE);
		txtlinerechargestv.setVisibility(View.INVISIBLE);
		txtlinerechargepp.setVisibility(View.VISIBLE);
		txtlinedth.setVisibility(View.INVISIBLE);

		
		menuItemsrech = postpaidProviderArray;
		mThumbIdsfinalrech = postpaidProviderArrayImages;
		
		menuItemsrech = Apputils.arrayToString(menuItemsrech).split(",");
		MenuArrayAdapterRecharge maarech = new MenuArrayAdapterRecharge(contfrggrech, menuItemsrech, mThumbIdsfinalrech);
		
		gridView1.setAdapter(maarech);
		
		maarech.notifyDataSetChanged();
		
		gridView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrggrech);
				int mode = sharedPrefs.getInt("modevalue", 1);
				if(mode==3)
				{
					String recusnm = sharedPrefs.getString("gtalkrecipient", "recipient@mail.example");
					System.out.println("rec="+recusnm);
					if(recusnm.length()<=10)
					{
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}
				String selectedoperatorname = menuItemsrech[+position];
				getMobileDialog(selectedoperatorname, 4, position);
			}
		});
		
	}
	/**
	 * DTH category: uses the DTH arrays and opens the account-number dialog with menuid 2, which
	 * leads to the "DTH" keyword.
	 */
	protected void methodDth() {
		
		txtlinerecharge.setVisibility(View.INVISIBLE);
		txtlinerechargestv.setVisibility(View.INVISIBLE);
		txtlinerechargepp.setVisibility(View.INVISIBLE);
		txtlinedth.setVisibility(View.VISIBLE);
		
		menuItemsrech = dthProviders;
		mThumbIdsfinalrech = dthProvidersImages;
		
		menuItemsrech = Apputils.arrayToString(menuItemsrech).split(",");
		MenuArrayAdapterRecharge maarech = new MenuArrayAdapterRecharge(contfrggrech, menuItemsrech, mThumbIdsfinalrech);
		
		gridView1.setAdapter(maarech);
		
		maarech.notifyDataSetChanged();
		
		gridView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrggrech);
				int mode = sharedPrefs.getInt("modevalue", 1);
				if(mode==3)
				{
					String recusnm = sharedPrefs.getString("gtalkrecipient", "recipient@mail.example");
					System.out.println("rec="+recusnm);
					if(recusnm.length()<=10)
					{
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}
				String selectedoperatorname = menuItemsrech[+position];
				getDTHDialog(selectedoperatorname, 2, position);
			}
		});
		
	}

	
	/**
	 * Builds the entry dialog for menuids 1, 3 and 4. It adds a provider label, a number field
	 * with a phone-book button, and an amount field with a plans button into the rows of the
	 * shared dialog layout. The fields land in editText1 and editText2, which the OK handler and
	 * getCommandString read later.
	 */
	protected void getMobileDialog(String selectedoperatorname, int i, int position) {
		myDialog = getMyDialog(i, position);
		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1);
		tableRow1.addView(getTextView(selectedoperatorname));
		
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The number field gets InputFilterMinMaxLength(0, 10) and the amount field gets (0, 8).
		// Eight digits stay below the int limit (99,999,999 is less than 2,147,483,647), so
		// Integer.parseInt in the OK handler cannot overflow.
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0, 10) });
		editText1.setHint("Mobile No");
		editText1.setHintTextColor(Color.RED);
		
		// getImgView also stores the button in the imgView field, so the listener below is
		// attached to the button just added to the row.
		imgView = getImgView();
		
		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2);
		tableRow2.addView(editText1);
		tableRow2.addView(imgView);
		
		imgView.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				// Opens the contact picker; the chosen number arrives later through the picker's
				// item listener, which writes into editText1.
				FetchFromContact();
			}
		});
		
		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0, 8) });
		editText2.setHint("Amount");
		editText2.setHintTextColor(Color.RED);
		
		
		imgViewplan = getImgViewplan();
		
		TableRow tableRow3 = (TableRow) myDialog.findViewById(R.id.tableRow3);
		tableRow3.addView(editText2);
		tableRow3.addView(imgViewplan);
		
		imgViewplan.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				// Plan lookup needs exactly 10 characters after trimming. Shorter or longer input
				// only shows a toast and makes no network call.
				String mob22 = editText1.getText().toString().trim();
				if(mob22.length()!=10)
				{
					Toast.makeText(contfrggrech, "Invalid Mobile Number.",Toast.LENGTH_LONG).show();
				}
				else
				{
					SearchPlan(mob22);
				}
			}
		});
		
		myDialog.show();
		
	}

	
	/**
	 * DTH variant of the entry dialog: one account field of up to 16 characters plus the amount
	 * field, with no phone-book or plans button. myDialog is reassigned so the OK and Cancel
	 * handlers dismiss this dialog.
	 */
	protected void getDTHDialog(String selectedoperatorname, int i, int position) {
		myDialog = getMyDialog(i, position);
		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1);
		tableRow1.addView(getTextView(selectedoperatorname));
		
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0, 16) });
		editText1.setHint("Account No");
		editText1.setHintTextColor(Color.RED);
		
		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2);
		tableRow2.addView(editText1);
		
		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0, 8) });
		editText2.setHint("Amount");
		editText2.setHintTextColor(Color.RED);
		
		TableRow tableRow3 = (TableRow) myDialog.findViewById(R.id.tableRow3);
		tableRow3.addView(editText2);
		
		myDialog.show();
	}


	private TextView texttype;



	private TextView textnews;



	private Button btnbalrefresh;



	private TableRow tableRowbottom;



	private TextView textusrtyp;



	/**
	 * Shows the balance figure parsed by DownloadBalance; it is cleared when the reply does not
	 * mention a balance.
	 */
	private TextView textwallet;
	
	private String mess = "";



	/**
	 * Shows a message in the custom dialog layout with both buttons only dismissing it.
	 * setCancelable(false) means the back key does not close it, and the scrolling movement lets
	 * long server replies be read.
	 */
	private void getInfoDialog(String string) {
		final Dialog dialog = new Dialog(contfrggrech);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customdialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		TextView textViewtitle1 = (TextView) dialog.findViewById(R.id.textViewtitle1);
		textViewtitle1.setText("Info");
		
		TextView textViewmsg1 = (TextView) dialog.findViewById(R.id.textViewmsg1);
		textViewmsg1.setText(string);
		
		textViewmsg1.setMovementMethod(new ScrollingMovementMethod());
		
		dialog.setCancelable(false);

		Button BTN_OK1 = (Button) dialog.findViewById(R.id.BTN_OK1);
		BTN_OK1.setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button BTN_CANCEL1 = (Button) dialog.findViewById(R.id.BTN_CANCEL1);
		BTN_CANCEL1.setOnClickListener(new OnClickListener() {
	
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	
	/**
	 * Builds the command "<keyword> <provider> <number> <amount> <PIN>", choosing keyword and
	 * provider array by menuid. Example: menuid 1, position 0, number 0123456789, amount 50, PIN
	 * 1234 gives "Rr " + mobileProviderArray[0] + " 0123456789 50 1234". An unknown menuid returns
	 * an empty string.
	 */
	private String getCommandString(int menuid, int position) {
		String command = "";
		String value1 = "";
		String value2 = "";
		// Null checks cover a call before any entry dialog has created the fields; the value is
		// then empty.
		if(editText1 != null)
			value1 = editText1.getText().toString();
		if(editText2 != null)
			value2 = editText2.getText().toString();
		
		if(menuid == 1) {
			command = "Rr "+mobileProviderArray[position]+" "+value1+" "+value2+" "+Apputils.RECHARGE_REQUEST_PIN;
		}
		else if(menuid == 2) {
			command = "DTH "+dthProviders[position]+" "+value1+" "+value2+" "+Apputils.RECHARGE_REQUEST_PIN;
		}
		else if(menuid == 3) {
			command = "STV "+stvProviders[position]+" "+value1+" "+value2+" "+Apputils.RECHARGE_REQUEST_PIN;
		}
		else if(menuid == 4) {
			command = "PP "+postpaidProviderArray[position]+" "+value1+" "+value2+" "+Apputils.RECHARGE_REQUEST_PIN;
		}
		// The fields are cleared only after their text has been copied into the command, so the
		// command keeps the entered values.
		reset();
		return command;
	}
	
	/**
	 * Empties both entry fields so a reopened or reused dialog starts blank.
	 */
	private void reset() {
		if(editText1 != null)
			editText1.setText("");
		if(editText2 != null)
			editText2.setText("");
	}
	/**
	 * Shows the command for confirmation with the PIN replaced by asterisks of equal length. On OK
	 * it sends the unmasked message to the current request number through doRequest. Example: PIN
	 * 1234 turns "... 50 1234" into "... 50 ****".
	 */
	private void createConfirmDialog(final String message) {
		final Dialog dialog = new Dialog(contfrggrech);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customdialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView textViewtitle1 = (TextView) dialog.findViewById(R.id.textViewtitle1);
		textViewtitle1.setText("Confirm Details");
		
		String maskedPw = "";
		for(int j=0; j<Apputils.RECHARGE_REQUEST_PIN.length(); j++)
		{
			maskedPw += "*";
		}
		// String.replace substitutes every occurrence of a space followed by the PIN, so any other
		// field starting with the same digits is masked in the display too; the sent text is
		// unaffected.
		String msg = message.replace(" "+Apputils.RECHARGE_REQUEST_PIN, " "+maskedPw);
		
		TextView textViewmsg1 = (TextView) dialog.findViewById(R.id.textViewmsg1);
		textViewmsg1.setText(msg);
		
		
		dialog.setCancelable(false);
		Button BTN_OK1 = (Button) dialog.findViewById(R.id.BTN_OK1);
		BTN_OK1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any exception from doRequest, such as an SMS send failure, becomes a toast. The
				// dialog is dismissed whether or not sending succeeded.
				try {
					doRequest(Apputils.RECHARGE_REQUEST_MOBILENO, message);
				}
				catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(contfrggrech, "Error in sending request.", Toast.LENGTH_LONG).show();
				}
				dialog.dismiss();
			}
		});
		Button BTN_CANCEL1 = (Button) dialog.findViewById(R.id.BTN_CANCEL1);
		BTN_CANCEL1.setOnClickListener(new OnClickListener() {
	
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Sends the command by the transport the current mode selects. Mode 1 sends an SMS, mode 3
	 * sends an XMPP chat message on MainActivity.connection, and other modes run an HTTP post on a
	 * worker thread and show the reply in an info dialog.
	 */
	private void doRequest(final String mobileNumber, final String message) throws Exception {
		int modecomrr = PreferenceManager.getDefaultSharedPreferences(contfrggrech).getInt("modevalue", 1);
		
		if(modecomrr==1)
		{
			sendSMS(mobileNumber, message);
		}
		else if(modecomrr==3)
		{
			// The recipient must be longer than 10 characters; otherwise an info dialog asks for a
			// valid id and nothing is sent.
			String recusnm = PreferenceManager.getDefaultSharedPreferences(contfrggrech).getString("gtalkrecipient", "recipient@mail.example");
			if(recusnm.length()>10)
			{
				// A null connection means there is no XMPP session, so the user is told to log in
				// instead of sending.
				if(MainActivity.connection!=null)
				{
					org.jivesoftware.smack.packet.Message msg1 = new org.jivesoftware.smack.packet.Message(recusnm, org.jivesoftware.smack.packet.Message.Type.chat);
					msg1.setBody(message);
					try {
						MainActivity.connection.sendPacket(msg1);
					} catch (Exception e) {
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
		}
		else
		{
			// HTTP mode shows a progress dialog that the handler below dismisses once the reply
			// has been displayed.
			final ProgressDialog progressDialog = new ProgressDialog(contfrggrech, R.style.MyTheme);
			progressDialog.setMessage("Please Wait...");
			progressDialog.show();
			
			new Thread() {
				public void run() {
					String grptext="";
					try {
						String URL = new String("https://gateway.example/ReCharge/APIs.aspx?");
				        String parameter = new String("Mob=<mobile_number>&message=<message>&source=ANDROID");
						parameter = parameter.replaceAll("<message>", URLEncoder.encode(message));
				        parameter = parameter.replaceAll("<mobile_number>" , mobileNumber);
						grptext =  CustomHttpClient.executeHttpPost(URL+parameter);
					} 
					catch (InterruptedException e) {
						// An interrupted request shows an empty reply; any other failure shows a
						// fixed error text instead of the server reply.
						grptext = "";
						e.printStackTrace();
					}
					catch (Exception e) {
						grptext = "Error in sending request.";
						e.printStackTrace();
					}
					final android.os.Message grpresp=android.os.Message.obtain();
					grpresp.what=2;
					Bundle b = new Bundle();
					b.putString("text",grptext);
					grpresp.setData(b);
					grpmessageHandler2.sendMessage(grpresp);
				}

				// This handler is a field of the anonymous Thread, so it is created on the thread
				// that builds the Thread (the UI thread here) and binds to that looper.
				// handleMessage therefore runs on the UI thread, where dialogs may be shown.
				private Handler grpmessageHandler2=new Handler(){
					public void handleMessage(android.os.Message grpmsg2) {
						super.handleMessage(grpmsg2);
						switch(grpmsg2.what)
						{
							case 2:
							{
								try {
									String grpsms = grpmsg2.getData().getString("text");
									// If the reply text is null, trim throws and the catch shows
									// the exception message as a toast instead of the info dialog.
									grpsms = grpsms.trim();
									getInfoDialog(""+grpsms);
								} catch (Exception e) {
									Toast.makeText(contfrggrech, ""+e.getMessage(), Toast.LENGTH_LONG).show();
								}
								// The progress dialog is dismissed after either the info dialog or
								// the toast has been shown.
								progressDialog.dismiss();
							}
							break;
						}
					}
				};

			}.start();
		}
		
		
	}
	
	private void sendSMS(String mobileNumber, String message) {
		SmsManager sms = SmsManager.getDefault();
		// No sent or delivery intents are passed, so the app gets no report of whether the SMS
		// went out.
		sms.sendTextMessage(mobileNumber, null, message, null, null);
	}
	
	
	
	

	
	/**
	 * One ContactBean per phone row from the last contact query; rebuilt each time the picker
	 * opens.
	 */
	private List<ContactBean> listc= new ArrayList<ContactBean>();
	/**
	 * Display strings "name\nnumber" backing the picker list; the item listener relies on the
	 * newline to split off the number.
	 */
	private List<String> nameListc= new ArrayList<String>();
	
	
	String fetchednumberc="";
	String cnumberc="";
	ArrayAdapter<String> adapterc;
	
	/**
	 * Opens a full-screen searchable list of phone contacts, queried synchronously from the
	 * contacts provider. Picking a row writes its last 10 digits into editText1. The return value
	 * is whatever cnumberc held when the dialog opened, because the pick happens later in the
	 * listener.
	 */
	public String FetchFromContact()
	{
		final Dialog viewDialog1123= new Dialog(contfrggrech);
		viewDialog1123.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		viewDialog1123.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater1123 = (LayoutInflater) contfrggrech.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView1123 = inflater1123.inflate(R.layout.contactsearch, null);
		viewDialog1123.setContentView(dialogView1123);
		viewDialog1123.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewDialog1123.show();
 
		final ListView listView = (ListView) dialogView1123.findViewById(R.id.ListView01);
		// Both lists are cleared so a second opening does not append duplicates of the previous
		// query.
		listc.clear();
		nameListc.clear();
		// Each row of the phone table is one number, so a contact with several numbers appears
		// once per number. The query needs the contacts read permission.
		Cursor cursor = contfrggrech.getContentResolver().query(Phone.CONTENT_URI, null, null, null, null);
		while (cursor.moveToNext()) 
		{
			String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
			String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
			ContactBean contact = new ContactBean();
			contact.setName(name);
			contact.setPhoneNo(number);
			listc.add(contact);
			nameListc.add("" + name+"\n"+number);
 
		}
		// The cursor is closed as soon as both lists are filled; the adapter works from the
		// strings, not the cursor.
		cursor.close();
		adapterc = new ArrayAdapter<String>(contfrggrech, R.layout.contactrow, nameListc);
		listView.setAdapter(adapterc);
		listView.setTextFilterEnabled(true);
 
		listView.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				
 
				// The row layout must be a bare TextView, as ArrayAdapter with a resource id
				// requires, for this cast to hold. substring from the newline keeps "\nnumber",
				// which the trim below turns into the number.
				cnumberc=((TextView) view).getText().toString();
				cnumberc=cnumberc.substring(cnumberc.indexOf("\n"));
				
				fetchednumberc=cnumberc;
 
				fetchednumberc=fetchednumberc.trim();
				// Example: "+00 98765-43210" becomes "009876543210" after digit stripping (12
				// digits), and the last-10 rule below keeps "9876543210".
				fetchednumberc=SplRemoverInt(fetchednumberc);
 
				viewDialog1123.dismiss();
 
				// Numbers longer than 10 digits keep only their last 10, which drops leading
				// country or trunk digits; shorter numbers are left as they are.
				if(fetchednumberc.length()>10)
				{
					fetchednumberc=fetchednumberc.substring((fetchednumberc.length()-10));
				}
				editText1.setText(fetchednumberc, BufferType.EDITABLE);
				// Reset so the next pick starts from an empty value.
				fetchednumberc="";
			}
		});
 
		EditText inputSearch = (EditText) dialogView1123.findViewById(R.id.EditText01);
		inputSearch.addTextChangedListener(new TextWatcher() {
			
			public void afterTextChanged(Editable s) {
				
			}
 
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
 
			}
 
			
			// Each keystroke re-filters the adapter's entries with the typed text.
			public void onTextChanged(CharSequence s, int start, int before,int count) {
 
				adapterc.getFilter().filter(s);
 
			}
		});
 
 
		// Sorting after the adapter is set reorders the visible entries alphabetically by
		// "name\nnumber"; notifyDataSetChanged makes the list redraw in the new order.
		if (listc != null && listc.size() != 0) {
			java.util.Collections.sort(nameListc);
			adapterc.notifyDataSetChanged();
		}
		
		return cnumberc;
	}

	
	   /**
	    * Example: "(012) 345-6789" becomes "0123456789".
	    */
	   public String SplRemoverInt(String text)
	   {
	     // keeps digits only
	     return text.replaceAll("[^\\d]", "");
	   }
	

	
	
	/**
	 * Creates a fresh number field and stores it in editText1, replacing any field from an earlier
	 * dialog; callers add it to the new dialog's rows.
	 */
	private EditText getEditText1() {
		editText1 = new EditText(contfrggrech);
		editText1.setMaxLines(1);
		editText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		editText1.setTextColor(Color.BLACK);
		return editText1;
	}

	/**
	 * Creates a fresh amount field and stores it in editText2, which the plan picker later fills
	 * with a chosen plan amount.
	 */
	private EditText getEditText2() {
		editText2 = new EditText(contfrggrech);
		editText2.setMaxLines(1);
		editText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		editText2.setTextColor(Color.BLACK);
		return editText2;
	}

	private TextView getTextView(String label) {
		TextView textView = new TextView(contfrggrech);
		textView.setText(label);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setTextColor(Color.BLACK);
		return textView;
	}
	/**
	 * Creates the phone-book button with its icon at the left and stores it in the imgView field.
	 */
	private Button getImgView() {
		imgView = new Button(contfrggrech);
		imgView.setText("Phone Book");
		imgView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phbook, 0, 0, 0);
		return imgView;
	}

	/**
	 * Creates the plans button with its icon at the left and stores it in the imgViewplan field.
	 */
	private Button getImgViewplan() {
		imgViewplan = new Button(contfrggrech);
		imgViewplan.setText("Plans");
		imgViewplan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vdsearch, 0, 0, 0);
		return imgViewplan;
	}
	
	/**
	 * Builds the non-cancelable entry dialog and titles it by menuid. Its OK handler validates the
	 * fields, then builds the command and opens the confirmation dialog. Both buttons dismiss
	 * myDialog rather than the local dialog, which works because the callers assign the returned
	 * dialog to myDialog before showing it.
	 */
	private Dialog getMyDialog(final int menuid, final int position) {

		final Dialog dialog = new Dialog(contfrggrech);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.mydialog);

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

		TextView text = (TextView) dialog.findViewById(R.id.textViewtitle);
		if(menuid==1)
			text.setText("Mobile Recharge");
		else if(menuid==2)
			text.setText("DTH Recharge");
		else if(menuid==3)
			text.setText("STV Recharge");
		else if(menuid==4)
			text.setText("Postpaid Recharge");

		dialog.setCancelable(false);

		Button buttonOK = (Button) dialog.findViewById(R.id.BTN_OK);
		buttonOK.setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// Number-based menus need exactly 10 characters and a positive amount. Example:
				// "0123456789" with "0" fails on the amount, and with "25" passes. Each failure
				// marks the field with setError and keeps the dialog open.
				if((menuid==1) || (menuid==3) || (menuid==4))
				{
					String mobn = editText1.getText().toString().trim();
					String amtn = editText2.getText().toString().trim();
					if(mobn.length()!=10)
					{
						editText1.setError("Invalid Mobile No.");
						return;
					}
					else if(amtn.length()<=0)
					{
						editText2.setError("Invalid Amount.");
						return;
					}
					else
					{
						int am = Integer.parseInt(amtn);
						if(am<=0)
						{
							editText2.setError("Invalid Amount.");
							return;
						}
					}
				}
				else if(menuid==2)
				{
					String mobn = editText1.getText().toString().trim();
					String amtn = editText2.getText().toString().trim();
					// DTH accepts any account number longer than 4 characters: "12345" passes and
					// "1234" is rejected.
					if(mobn.length()<=4)
					{
						editText1.setError("Invalid Account No.");
						return;
					}
					else if(amtn.length()<=0)
					{
						editText2.setError("Invalid Amount.");
						return;
					}
					else
					{
						int am = Integer.parseInt(amtn);
						if(am<=0)
						{
							editText2.setError("Invalid Amount.");
							return;
						}
					}
				}
				
				// getCommandString reads and then clears the fields, so it must run before
				// anything else touches them. The entry dialog closes only after the confirmation
				// dialog has been created.
				createConfirmDialog(getCommandString(menuid, position));
				myDialog.dismiss();

			}
		});

		Button buttonCancel = (Button) dialog.findViewById(R.id.BTN_CANCEL);
		buttonCancel.setOnClickListener(new OnClickListener() {
	
			public void onClick(View v) {
				myDialog.dismiss();
				
			}
		});
	
		return dialog;
	}








	/**
	 * Checks for an active network that is connected or connecting before the plan lookup; without
	 * one it only shows a toast.
	 */
	protected void SearchPlan(String mobb) {
		ConnectivityManager cm = (ConnectivityManager)contfrggrech.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) 
		{
			getOperatorPlan(mobb);
		} 
		else 
		{
			Toast.makeText(contfrggrech, "Error!\nIntenet connection is not available.", Toast.LENGTH_LONG).show();
		}
	}








	/**
	 * Runs the first step of plan lookup on a worker thread. It fetches the operator mapping for
	 * the 10-digit number and extracts operatorId and circleId from its "prepaid" object. On the
	 * UI thread it then either starts methodShowplan with both ids or shows a no-plans toast.
	 */
	private void getOperatorPlan(final String mobb) {
		final ProgressDialog progressDialog = new ProgressDialog(contfrggrech);
		progressDialog.setMessage("Please Wait...");
		progressDialog.show();
		
		new Thread() {
			String operatorid="";
			String circleid="";
			
			// The message is obtained when the thread object is built, and its "what" is set to 2
			// inside run; the handler acts only on what == 2.
			android.os.Message grpresp=android.os.Message.obtain();
			public void run() {
				try {
					String urloperator = "https://www.freecharge.in/rest/operators/mapping/v3/<mobno>".replaceAll("<mobno>", mobb);
					System.out.println(urloperator);
					grpresp.what=2;
					String resp = "";
					
					resp = CustomHttpClient.executeHttpGet(urloperator);
					
					System.out.println(resp);
					
					// Wrapping the reply in brackets lets a single JSON object be parsed as a
					// one-element array; the same trick is used for the "prepaid" value.
					resp = "["+resp+"]";
					JSONArray ja = new JSONArray(resp);
					
					for (int i = 0; i < ja.length(); i++)
					{
						JSONObject jsonObject = ja.getJSONObject(i);
						// A missing or malformed "prepaid" entry is skipped for that element only.
						// If several entries exist, the last one read supplies both ids.
						try {
							String prep = jsonObject.getString("prepaid");
							prep = "["+prep+"]";
							JSONArray prepArray = new JSONArray(prep);
							
							for(int p=0; p<prepArray.length(); p++)
							{
								JSONObject prepObject = prepArray.getJSONObject(p);
								operatorid = prepObject.getString("operatorId");
								circleid = prepObject.getString("circleId");								
							}
							
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					Bundle b = new Bundle();
					b.putString("text",operatorid);
					grpresp.setData(b);
					
				}
				catch (MalformedURLException e) {
					operatorid="";
					circleid="";
					Bundle b = new Bundle();
					b.putString("text",operatorid);
					grpresp.setData(b);
					e.printStackTrace();
				} catch (IOException e) {
					operatorid="";
					circleid="";
					Bundle b = new Bundle();
					b.putString("text",operatorid);
					grpresp.setData(b);
					e.printStackTrace();
				} catch (JSONException e) {
					operatorid="";
					circleid="";
					Bundle b = new Bundle();
					b.putString("text",operatorid);
					grpresp.setData(b);
					e.printStackTrace();
				}
				catch (Exception e1) {
					operatorid="";
					circleid="";
					Bundle b = new Bundle();
					b.putString("text",operatorid);
					grpresp.setData(b);
					e1.printStackTrace();
				}
				System.out.println("opid="+operatorid+", cirid="+circleid);
				grpmessageHandler21.sendMessage(grpresp);
			}

			// Created while the Thread is constructed on the UI thread, so it runs there. It reads
			// the thread's operatorid and circleid fields directly; the bundle carries only the
			// operator id.
			private Handler grpmessageHandler21=new Handler(){
			public void handleMessage(android.os.Message grpmsg2) {
					super.handleMessage(grpmsg2);
					switch(grpmsg2.what)
					{
						case 2:
						{
							
							progressDialog.dismiss();
							{
								// Both ids must be non-empty before the plan request is made;
								// either one missing ends the lookup with the toast.
								if((operatorid.length()>0) && (circleid.length()>0))
								{
									methodShowplan(operatorid, circleid, mobb);
								}
								else
								{
									Toast.makeText(contfrggrech, "Sorry!!!\nTariff Plans not available for this Operator.",Toast.LENGTH_LONG).show();
								}
							}
							break;
						}
					}
				}
			};

		}.start();

	}
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Second step of plan lookup: fetches the plan list for the operator, circle and number on a
	 * worker thread. The handler on the UI thread parses it into mpmlist as categories of plans
	 * and opens the plan dialog if any category was parsed.
	 */
	private void methodShowplan(final String operatorid, final String circleid, final String mobb) {
		final ProgressDialog progressDialog = new ProgressDialog(contfrggrech);
		progressDialog.setMessage("Please Wait...");
		progressDialog.show();
		
		new Thread() {
			android.os.Message grpresp=android.os.Message.obtain();
			String resp = "";
			public void run() {
				try {
					String urlplan = "https://www.freecharge.in/rds/plans/<opr>/<cir>/Mobile/<mobno>".replaceAll("<opr>", operatorid).replaceAll("<cir>", circleid).replaceAll("<mobno>", mobb);
					System.out.println("planurl====" + urlplan);
					grpresp.what=2;

					resp = CustomHttpClient.executeHttpGet(urlplan);

					System.out.println("resp==" + resp);
					
					Bundle b = new Bundle();
					b.putString("text", resp);
					grpresp.setData(b);
					
					
				}
				catch (Exception e1) {
					// A failed request leaves resp empty, so JSON parsing in the handler throws
					// and mpmlist stays empty.
					resp = "";
					Bundle b = new Bundle();
					b.putString("text", resp);
					grpresp.setData(b);
					
					e1.printStackTrace();
				}
				
				System.out.println("resp==" + resp);
				
				grpmessageHandler2.sendMessage(grpresp);
			}

			private Handler grpmessageHandler2=new Handler(){
				public void handleMessage(android.os.Message grpmsg2) {
					super.handleMessage(grpmsg2);
					switch(grpmsg2.what)
					{
						case 2:
						{
							try 
							{
								// mpmlist is cleared first, so results from an earlier number
								// never mix with this one.
								mpmlist.clear();
								JSONObject jo1 = new JSONObject(resp);
								String rechargePlans = jo1.getString("rechargePlans");
								String plansDetails = jo1.getString("plansDetails");
								// "rechargePlans" is an array of {category, planIds}.
								// "plansDetails" is one object keyed by plan id, wrapped in
								// brackets so it can be walked as an array.
								plansDetails = "["+plansDetails+"]";
								JSONArray ja = new JSONArray(rechargePlans);
								JSONArray japp = new JSONArray(plansDetails);
								
								for (int i = 0; i < ja.length(); i++)
								{
									JSONObject joo = ja.getJSONObject(i);
									ModelPlanMain mpm = new ModelPlanMain();
									String category = joo.getString("category");
									String planIds = joo.getString("planIds");
									// The id list arrives as text such as "[101,102]"; stripping
									// the brackets and splitting on commas gives "101" and "102".
									// An empty list "[]" strips to "" and yields a category with
									// no plans.
									planIds = planIds.replace("[", "");
									planIds = planIds.replace("]", "");
									mpm.setCategory(category);
									List<ModelPlanSub> plnlist = new ArrayList<ModelPlanSub>();
									if(planIds.length()>1)
									{
										String[] pl = planIds.split(",");
										for(int j=0; j<pl.length; j++)
										{
											ModelPlanSub mps = new ModelPlanSub();
											String pl22 = pl[j];
											for(int k=0; k<japp.length(); k++)
											{
												JSONObject jopp = japp.getJSONObject(k);
												// getString throws when a listed id has no details
												// entry. The outer catch then stops parsing, and
												// mpmlist keeps only the categories completed before
												// that point.
												String singleplanid = jopp.getString(pl22);
												singleplanid = "["+singleplanid+"]";
												JSONArray singlePlanArray = new JSONArray(singleplanid);
												
												for(int m=0; m<singlePlanArray.length(); m++)
												{
													JSONObject planObject = singlePlanArray.getJSONObject(m);
													String description = planObject.getString("description");
													String amount = planObject.getString("amount");
													String talktime = planObject.getString("talktime");
													String validity = planObject.getString("validity");
													//{"description":"3GB + Unlimited Local/STD on Airtel.","amount":"347","talktime":"No Talk Time","validity":"2 days"}
													mps.setDescription(description);
													mps.setAmount(amount);
													mps.setTalktime(talktime);
													mps.setValidity(validity);
												}
											}
											plnlist.add(mps);
										}
									}
									mpm.setPlandetails(plnlist);
									mpmlist.add(mpm);
								}
							}
							
							catch (Exception e) {
								System.out.println("error to get rechargePlans==");
								e.printStackTrace();
							}
						
							// The progress dialog is dismissed whether parsing succeeded or not,
							// before the result is shown.
							progressDialog.dismiss();
							if(mpmlist.size()>0)
							{
								showLayoutPlan(operatorid, circleid);
							}
							else
							{
								Toast.makeText(contfrggrech, "Sorry!!!\nTariff Plans not available for this Operator.",Toast.LENGTH_LONG).show();
							}
							break;
						}
					}
				}
			};

		}.start();

		
	
	}
	
	
	/**
	 * Categories from the last plan fetch. methodShowplan rebuilds it and HAdapter displays this
	 * same list object.
	 */
	private List<ModelPlanMain> mpmlist = new ArrayList<ModelPlanMain>();
	
	/**
	 * Adapter for the horizontal category strip. Tapping a category sets the heading and replaces
	 * lazyList1's adapter with that category's plans; both views are fragment fields set by
	 * showLayoutPlan.
	 */
	private class HAdapter extends BaseAdapter
	{
		private List<ModelPlanMain> mpmlist00;
		private Dialog viewDialog112tt;
		
		public HAdapter(Context context11, List<ModelPlanMain> mpmlist11, Dialog viewDialog112) {
			// The inflater field is declared further down in the class but is assigned here before
			// any getView call uses it.
			inflater = (LayoutInflater) context11.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mpmlist00 = mpmlist11;
			viewDialog112tt = viewDialog112;
		}
		
		@Override
		public int getCount() {
			return mpmlist00.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class HViewHolder 
		{
			TextView tv_category;
		}
		
		private LayoutInflater inflater;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			HViewHolder holder;
			// Rows are inflated once and then reused through the holder stored in the view's tag.
			if (convertView == null) 
			{
				convertView = inflater.inflate(R.layout.plancategoryrow, null);
				holder = new HViewHolder();
				holder.tv_category = (TextView) convertView.findViewById(R.id.tv_category); // title
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (HViewHolder) convertView.getTag();
			}

			final ModelPlanMain mpm = mpmlist00.get(position);
			
			holder.tv_category.setText(mpm.getCategory().trim());
			// The listener is reattached on every getView so a reused row acts on the category now
			// at its position.
			holder.tv_category.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					try {
						// Null checks cover a tap arriving before showLayoutPlan has assigned
						// these views; failures inside are ignored.
						if(tv_categoryshow!=null)
						{
							tv_categoryshow.setText(mpm.getCategory().trim());
						}
						if(lazyList1!=null)
						{
							List<ModelPlanSub> plansub = mpm.getPlandetails();
							PlanAdapter adapterplan = new PlanAdapter(contfrggrech, plansub, viewDialog112tt);
							lazyList1.setAdapter(adapterplan);
							adapterplan.notifyDataSetChanged();
						}
					} 
					catch (Exception e) {
						
					}
				}
			});
			
			return convertView;
		}
	}
	
	
	/**
	 * Adapter for the plans of one category. Each row shows validity, amount and description, and
	 * tapping the amount copies it into the entry dialog's amount field and closes the plan
	 * dialog.
	 */
	public class PlanAdapter extends BaseAdapter
	{
		private Context activity;
		private List<ModelPlanSub> plansub;
		
		private LayoutInflater inflater;

		private Dialog viewDialog112ttff;

		public PlanAdapter(Context contmain, List<ModelPlanSub> plansub22, Dialog viewDialog112tt) {
			activity = contmain;
			plansub = plansub22;
			viewDialog112ttff = viewDialog112tt;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return plansub.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class DataHolder
		{
			TextView tvalidity;
			TextView tvalue;
			TextView tdiscription;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi=convertView;
			final DataHolder holder;
			if (convertView == null) 
			{
				vi = inflater.inflate(R.layout.planlistrow, null);
				holder = new DataHolder();
				holder.tvalidity = (TextView) vi.findViewById(R.id.tvalidity);
				holder.tvalue = (TextView) vi.findViewById(R.id.tvalue); 
				holder.tdiscription = (TextView) vi.findViewById(R.id.tdiscription); 
				vi.setTag(holder);
			} 
			else 
			{
				holder = (DataHolder) vi.getTag();
			}

			final ModelPlanSub mps = plansub.get(position);
			
			holder.tvalidity.setText("Validity: "+mps.getValidity());
			holder.tvalue.setText(""+mps.getAmount());
			holder.tdiscription.setText(""+mps.getDescription());
			
			holder.tvalue.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// Spaces are removed from the amount before it goes into the field.
						// Example: " 1 99 " becomes "199".
						String amtt = mps.getAmount().trim().replace(" ", "");
						editText2.setText(amtt);
						viewDialog112ttff.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return vi;
		}
	}



	/**
	 * Opens the plan browser dialog sized to 95% of the window width and 93% of its height.
	 * Example: a 1080 by 1920 decor view gives 1026 by 1785 after truncation. It sets the fragment
	 * fields the category adapter writes to, and labels the dialog with the operator and circle
	 * names for the two ids.
	 */
	private void showLayoutPlan(String operatorid, String circleid) {
		final Dialog viewDialog112 = new Dialog(contfrggrech);
		viewDialog112.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		viewDialog112.requestWindowFeature(Window.FEATURE_NO_TITLE);
		viewDialog112.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		LayoutInflater inflater112 = (LayoutInflater) contfrggrech.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView112 = inflater112.inflate(R.layout.planlist_main, null);
		viewDialog112.setContentView(dialogView112);
		// The cast requires contfrggrech to be an Activity. The decor view's size is read after
		// show(), so the dialog is resized once it is already visible.
		viewDialog112.getWindow().setLayout( (int)(((Activity) contfrggrech).getWindow().peekDecorView().getWidth() *.95), (int)(((Activity) contfrggrech).getWindow().peekDecorView().getHeight() *0.93));
		viewDialog112.show();
		
		HorizontalListView hListView = (HorizontalListView) dialogView112.findViewById(R.id.hlistview);
		TextView tv_opcir = (TextView) dialogView112.findViewById(R.id.tv_opcir);
		tv_categoryshow = (TextView) dialogView112.findViewById(R.id.tv_categoryshow);
		
		lazyList1 = (ListView) dialogView112.findViewById(R.id.lazyList1);
		
		tv_categoryshow.setText("Click on Category To View Plan.");
		
		try {
			String opnm="";
			String cirnm="";
			
			// Linear scans over the parallel id and name arrays, compared without regard to case.
			// A later match overwrites an earlier one, and an unknown id leaves its name empty, so
			// the label reads " - " plus the other name.
			for(int i=0; i<freechargeidArray.length; i++)
			{
				String opid = freechargeidArray[i].trim();
				if(opid.equalsIgnoreCase(operatorid))
				{
					opnm = freechargeArray[i].trim();
				}
			}
			for(int i=0; i<circleidarry.length; i++)
			{
				String cirid = circleidarry[i].trim();
				if(cirid.equalsIgnoreCase(circleid))
				{
					cirnm = circlename[i].trim();
				}
			}
			
			tv_opcir.setText(opnm+" - "+cirnm);
		} 
		catch (Exception e) {
			tv_opcir.setText("");
		}

		hListView.setAdapter(new HAdapter(contfrggrech, mpmlist, viewDialog112));
		
	}
	
	/**
	 * Circle names matched by index to circleidarry (25 entries each); showLayoutPlan looks up a
	 * name by the circle id returned from the mapping call.
	 */
	private final String[] circlename = new String[] { "Andhra Pradesh", "Assam", "Bihar", "Chennai", "Delhi", "Gujarat", "Haryana", "Himachal Pradesh", "Karnataka", "Kerala", "Kolkata", "Madhya Pradesh", "Maharashtra", "Mumbai", "North East", "Orissa", "Punjab", "Rajasthan", "Tamil Nadu", "Uttar Pradesh (E)", "Uttar Pradesh (W)", "West Bengal", "ALL", "JK", "UTTARANCHAL"	};
	private final String[] circleidarry = new String[] { "1", "2", "3", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "33", "34", "35" };
	/**
	 * Operator names matched by index to freechargeidArray (31 entries each). Several ids map to
	 * the same name, so the label can show the same name for different ids.
	 */
	private final String[] freechargeArray = new String[] { "Aircel", "Airtel", "BSNL", "Docomo", "Tata Docomo", "Idea", "MTNL", "MTS", "Reliance", "Uninor", "Vodafone", "Virgin", "VirginCDMA", "T24", "MTNL", "RelianceJio", "Airtel", "BSNL", "Docomo", "Idea", "Docomo", "Vodafone", "Reliance", "Aircel", "MTS", "AirtelDTH", "DishTV", "RelianceBigTv", "SunDirect", "TataSky", "VideoconD2H" };
	private final String[] freechargeidArray = new String[] {"1", "2", "3", "5", "42", "6", "9", "22", "11", "13", "14", "30", "31", "43", "54", "90", "56", "58", "59", "60", "61", "62", "64", "65", "66", "17", "4", "16", "18", "19", "20" };

	/**
	 * STV provider names, parallel to stvProvidersImages (4 each) and indexed by getCommandString
	 * for menuid 3.
	 */
	private final String[] stvProviders = new String[] { "BSNL", "DOCOMO", "UNINOR", "RelianceJio" };
	private final Integer[] stvProvidersImages = new Integer[] { R.drawable.bsnl, R.drawable.docomo, R.drawable.uninor, R.drawable.jiosim };
	

	/**
	 * Postpaid provider names, parallel to postpaidProviderArrayImages (10 each) and indexed by
	 * getCommandString for menuid 4.
	 */
	private final String[] postpaidProviderArray = new String[] { "VODAFONE", "AIRTEL", "IDEA", "BSNL", "DOCOMO", "RELIANCE", "RELIANCECDMA", "RelianceJio", "AIRCEL", "LOOP" };
	private final Integer[] postpaidProviderArrayImages = new Integer[] { R.drawable.vodafone, R.drawable.airtel, R.drawable.idea, R.drawable.bsnl, R.drawable.docomo, R.drawable.reliance, R.drawable.reliancecdma, R.drawable.jiosim, R.drawable.aircel, R.drawable.loop };

	
	/**
	 * Fetches the news text in the background and shows it in the ticker. doInBackground posts
	 * each URL and keeps only the last response, turning any failure into "".
	 */
	public class DownloadNews extends AsyncTask<String, Void, String>
	{
		@Override
	    protected String doInBackground(String... urls) 
		{
			String response="";
	         for (String url : urls) 
	         {
                 try 
                 {
                     response = CustomHttpClient.executeHttpPost(url);
                 } 
                 catch (Exception e) 
                 {
                 	response="";
                     e.printStackTrace();
                 }
	         }
	         return response;
		}
		
		@Override
	    protected void onPostExecute(String result) 
		{
	    	try {
				// A non-empty reply is repeated three times with runs of spaces between copies,
				// saved under "newsmsg" and rendered as HTML in the ticker.
				if(result!=null && !result.equals(""))
				{
					final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrggrech);
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putString("newsmsg", result.trim()+"                           "+result.trim()+"                                  "+result.trim());
					editor.commit();
					
					textnews.setText(Html.fromHtml(result.trim()+"                           "+result.trim()+"                                  "+result.trim()));
				}
				else
				{
					final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrggrech);
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putString("newsmsg", "Welcome To "+mess+"                           Welcome To "+mess+"                                  Welcome To "+mess+"                                  ");
					editor.commit();
					
					textnews.setText("Welcome To "+mess+"                           Welcome To "+mess+"                                  Welcome To "+mess+"                                  ");
				}
			} 
	    	catch (Exception e) {
				e.printStackTrace();
				
				final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrggrech);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString("newsmsg", "Welcome To "+mess+"                           Welcome To "+mess+"                                  Welcome To "+mess+"                                  ");
				editor.commit();
				
				textnews.setText("Welcome To "+mess+"                           Welcome To "+mess+"                                  Welcome To "+mess+"                                  ");
			}
	    }
	}
	
	/**
	 * Fetches the wallet balance in the background and writes the figure into textwallet. Like
	 * DownloadNews, it keeps the last response and turns failures into "".
	 */
	public class DownloadBalance extends AsyncTask<String, Void, String>
	{
		@Override
	    protected String doInBackground(String... urls) 
		{
			String response="";
	         for (String url : urls) 
	         {
                 try 
                 {
                     response = CustomHttpClient.executeHttpPost(url);
                 } 
                 catch (Exception e) 
                 {
                 	response="";
                     e.printStackTrace();
                 }
	         }
	         return response;
		}
		
		@Override
	    protected void onPostExecute(String result) 
		{
	    	try {
				// Only a reply containing "balance" in any case is parsed; anything else clears
				// the field. A null result throws here and is caught, which also clears it.
				if(result.toLowerCase().contains("balance"))
				{
					// Takes the text after the last "is", then trims it and removes every "Rs".
					// Example: "Your Balance is Rs 150.50" gives " Rs 150.50", then "Rs 150.50",
					// then "150.50".
					String bal2 = result.substring(result.lastIndexOf("is")+2, result.length());
					 bal2 = bal2.trim();
					bal2 = bal2.replace("Rs", "").trim();
					
					textwallet.setText(""+bal2);
				}
				else
				{
					textwallet.setText("");
				}
				
			} 
	    	catch (Exception e) {
				e.printStackTrace();
				textwallet.setText("");
			}
	    }
	}
}
