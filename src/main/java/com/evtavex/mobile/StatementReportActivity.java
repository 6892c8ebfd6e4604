/*
 * Asks for a start date and an end date, then requests a statement for the stored user id and
 * password and lists the returned records. Two date pickers (dialog ids 1 and 2) write yyyy-MM-dd
 * text into the two fields. The submit button reads only that text, not the picker state, and
 * builds the request URL. JSONStatementAsyncTask fetches and parses a JSON array into list_stmt
 * off the UI thread, then wraps the list in a new adapter on the UI thread. A scrolling news line
 * from preferences is shown as well.
 */
package com.evtavex.mobile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatementReportActivity extends Activity {

	private EditText edtStartDT, edtEndDT;
	private Button btnSubmit;
	private RelativeLayout relStatementReport, relDailyStatement,
			relRechargeReport;

	/**
	 * Shared by the background task, which fills it, and the adapter, which displays this same
	 * list object.
	 */
	private LinkedList<ModelClassStatement> list_stmt = new LinkedList<ModelClassStatement>();
	LazyAdapterStatementGridView adapterStatement;
	public Dialog dialogStatementReport, dialogDailyStatement,
			dialogRechargeReport;

	ListView lazyList;
	private TextView textnews;

	Calendar c = Calendar.getInstance();
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	String startDT = df.format(c.getTime());

	Calendar c01 = Calendar.getInstance();
	SimpleDateFormat df01 = new SimpleDateFormat("yyyy-MM-dd");
	String endDT = df01.format(c01.getTime());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statement_report);
		
		 if (android.os.Build.VERSION.SDK_INT > 9) {
		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		      StrictMode.setThreadPolicy(policy);
		    } 

		edtStartDT = (EditText) findViewById(R.id.edtStartDT);
		edtEndDT = (EditText) findViewById(R.id.edtEndDT);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		lazyList = (ListView) findViewById(R.id.lazyList);
		textnews = (TextView) findViewById(R.id.textnews);

		// Both pickers start at today's date in the GMT+5:30 zone; the field text set below uses
		// the device's default zone.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30"));
		pYear = cal.get(Calendar.YEAR);
		pMonth = cal.get(Calendar.MONTH);
		pDay = cal.get(Calendar.DAY_OF_MONTH);
		pYear1 = cal.get(Calendar.YEAR);
		pMonth1 = cal.get(Calendar.MONTH);
		pDay1 = cal.get(Calendar.DAY_OF_MONTH);

		SharedPreferences sharedPrefsdd = PreferenceManager
				.getDefaultSharedPreferences(StatementReportActivity.this);
		// Overwrites the shared credentials with the stored settings, or "" when absent, so the
		// request uses what the settings screen saved.
		Apputils.RECHARGE_REQUEST_MOBILENO = sharedPrefsdd.getString("userid",
				"");
		Apputils.RECHARGE_REQUEST_PIN = sharedPrefsdd.getString("password",
				"");
		textnews.setVisibility(View.VISIBLE);
		textnews.setSelected(true);
		textnews.setSingleLine(true);
		// A marquee only scrolls when the view is selected and single-line; a repeat limit of -1
		// scrolls forever.
		textnews.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		textnews.setMarqueeRepeatLimit(-1);
		textnews.setHorizontallyScrolling(true);
		textnews.setFocusableInTouchMode(true);
		String news = sharedPrefsdd.getString("newsmsg", "");
		// The news text is stored as HTML markup and rendered through Html.fromHtml.
		textnews.setText(Html.fromHtml(news));

		edtStartDT.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Opens the managed dialog with id 1; onCreateDialog builds it once, and the
				// activity reuses it on later calls.
				showDialog(1);

			}
		});

		edtEndDT.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDialog(2);

			}
		});

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		String date = df.format(Calendar.getInstance().getTime());

		System.out.println("start DTTTTT" + date);

		// Both fields start with today, so a submit without picking a date asks for today's
		// records.
		edtStartDT.setText("" + date);
		edtEndDT.setText("" + date);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String startDT = edtStartDT.getText().toString().trim();
				String endDT = edtEndDT.getText().toString().trim();

				// The same fixed time is appended to both dates, giving "yyyy-MM-dd 23:15:30".
				String startdt = startDT + " " + "23:15:30";
				String enddt = endDT + " " + "23:15:30";

				// Each placeholder is replaced with a URL-encoded value; the space before the time
				// becomes '+'. The command literal is inserted without encoding.
				String statement_url = "https://recharge-api.example/ReCharge/APIAndroid.aspx?Mob=<mobileno>&pin=<pinnumber>&StartDate=<startdt>&EndDate=<enddt>&Cmd=<cmd>&source=ANDROID".replace(
						"<mobileno>", URLEncoder.encode(Apputils.RECHARGE_REQUEST_MOBILENO))
						.replace("<pinnumber>", URLEncoder.encode(Apputils.RECHARGE_REQUEST_PIN))
						.replace("<startdt>", URLEncoder.encode(startdt))
						.replace("<enddt>", URLEncoder.encode(enddt))
						.replace("<cmd>", "Statement");

				// The fetch runs on a background thread; the results reach the list in
				// onPostExecute.
				new JSONStatementAsyncTask().execute(new String[] { statement_url });

			}
		});

	}

	// date picker state
	private int pYear, pYear1;
	private int pMonth, pMonth1;
	private int pDay, pDay1;
	/**
	 * Saves the picked start date, then writes it to the start field as yyyy-MM-dd. The month from
	 * the picker is zero-based, so month 2 and day 5 become "-03-05". updateDisplay writes the
	 * same text, so the field is set twice with one value.
	 */
	private DatePickerDialog.OnDateSetListener pDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int pYear, int pMonth, int pDay) {
			StatementReportActivity.this.pYear = pYear;
			StatementReportActivity.this.pMonth = pMonth;
			StatementReportActivity.this.pDay = pDay;
			System.out.println("--------datepicker call--------");
			updateDisplay();
			String mth = "";
			String dth = "";
			if (pMonth + 1 < 10) {
				mth = "0";
			}
			if (pDay < 10) {
				dth = "0";
			}
			StringBuilder movename = new StringBuilder().append(pYear)
					.append("-").append(mth + (pMonth + 1)).append("-")
					.append(dth + pDay);
			edtStartDT.setText(movename.toString());
			System.out.println("Start Date Picker==" + movename.toString());
		}

		private void updateDisplay() {
			String mth = "";
			String dth = "";
			if (pMonth + 1 < 10) {
				mth = "0";
			}
			if (pDay < 10) {
				dth = "0";
			}
			StringBuilder movename = new StringBuilder().append(pYear)
					.append("-").append(mth + (pMonth + 1)).append("-")
					.append(dth + pDay);
			edtStartDT.setText(movename.toString());
			System.out.println("Start Date Picker==Update==="
					+ movename.toString());
		}

	};
	/**
	 * Works the same way as the start-date listener, but stores the end-date fields and writes to
	 * the end field.
	 */
	private DatePickerDialog.OnDateSetListener pDateSetListener1 = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int pYear1, int pMonth1,
				int pDay1) {
			StatementReportActivity.this.pYear1 = pYear1;
			StatementReportActivity.this.pMonth1 = pMonth1;
			StatementReportActivity.this.pDay1 = pDay1;
			System.out.println("--------datepicker call--------");
			updateDisplay1();
			String mth = "";
			String dth = "";
			if (pMonth1 + 1 < 10) {
				mth = "0";
			}
			if (pDay1 < 10) {
				dth = "0";
			}
			StringBuilder movename1 = new StringBuilder().append(pYear1)
					.append("-").append(mth + (pMonth1 + 1)).append("-")
					.append(dth + pDay1);
			edtEndDT.setText(movename1.toString());
			System.out.println("End Date Picker==" + movename1.toString());

		}

		private void updateDisplay1() {
			String mth = "";
			String dth = "";
			if (pMonth1 + 1 < 10) {
				mth = "0";
			}
			if (pDay1 < 10) {
				dth = "0";
			}
			StringBuilder movename1 = new StringBuilder().append(pYear1)
					.append("-").append(mth + (pMonth1 + 1)).append("-")
					.append(dth + pDay1);
			edtEndDT.setText(movename1.toString());
			System.out.println("End Date Picker==Update==="
					+ movename1.toString());
		}

	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than 1 or 2 produces no dialog.
		switch (id) {
		case 1:
			System.out.println("=========case dialog start date-------");
			return new DatePickerDialog(this, pDateSetListener, pYear, pMonth,
					pDay);
		case 2:
			System.out.println("=========case dialog end date-------");
			return new DatePickerDialog(this, pDateSetListener1, pYear1,
					pMonth1, pDay1);

		}
		return null;
	}

	class JSONStatementAsyncTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * The progress dialog is created when the task object is constructed, tied to this
		 * activity.
		 */
		private ProgressDialog progressDialog = new ProgressDialog(
				StatementReportActivity.this);

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Please Wait");
			progressDialog.show();
			// the list shows nothing while the records are fetched into it away from the UI thread
			lazyList.setAdapter(null);
		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				// Cleared first so records from an earlier query never mix with new ones.
				list_stmt.clear();

				// Any network or parse failure returns false and keeps the records parsed before
				// the failure.
				String data = CustomHttpClient.executeHttpPost(params[0]);
				System.out.println("Line===>" + data);
				JSONArray jarray = new JSONArray(data);
				System.out.println("length is: " + jarray.length());
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jo = jarray.getJSONObject(i);
					System.out.println("location at: " + i);

					ModelClassStatement pstMessage = new ModelClassStatement();
					pstMessage.setCreateDate(jo.getString("CreateDate"));
					pstMessage.setRemark(jo.getString("Remark"));
					pstMessage.setPaymentType(jo.getString("PaymentType"));
					// A missing or non-numeric field here, or in the other required fields, aborts
					// the whole fetch; only RechargeId has its own fallback.
					pstMessage.setAmount(jo.getInt("Amount"));
					pstMessage.setUserAmount(jo.getDouble("UserAmount"));
					pstMessage.setPaymentTypeId(jo.getInt("PaymentTypeId"));
					pstMessage.setUserName(jo.getString("UserName"));
					pstMessage.setMobileNo(jo.getString("MobileNo"));
					// RechargeId may be missing or null for non-recharge entries
					try {
						pstMessage.setRechargeId(jo.getInt("RechargeId"));
					}catch(Exception rch){
						pstMessage.setRechargeId(0);
					}
				
					pstMessage.setPayTrfId(jo.getInt("PayTrfId"));
					
					list_stmt.add(pstMessage);

				}
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			// An empty list gives the no-data message even when the fetch failed, so a failure can
			// show both messages.
			if (list_stmt.size() <= 0) {
				Toast.makeText(getApplication(),
						"No Data Found between Selected Dates..!",
						Toast.LENGTH_LONG).show();
			}
			// A fresh adapter over the same list replaces the null adapter set in onPreExecute.
			adapterStatement = new LazyAdapterStatementGridView(
					StatementReportActivity.this, list_stmt);
			lazyList.setAdapter(adapterStatement);
			adapterStatement.notifyDataSetChanged();

			if (!result) {
				Toast.makeText(getApplicationContext(),
						"Unable to fetch data from server", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes this screen and starts MainActivity; returning true stops the default
			// back handling.
			finish();
			Intent inte = new Intent(StatementReportActivity.this,
					MainActivity.class);

			startActivity(inte);
			return true;

		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			// Home sends the whole task to the background instead of finishing the activity.
			moveTaskToBack(true);
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}
}
