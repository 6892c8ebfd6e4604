/*
 * Asks the gateway for a statement between two dates the user types, and lists the records it
 * returns. The Submit click builds the request URL, and a JSONReportAsyncTask posts it away from
 * the UI thread and parses the JSON array into records through addRecord. Back on the UI thread,
 * it hands the list to a fresh adapter. command, records, addRecord and adapter fix which command
 * is sent, where the records are kept and how they are shown.
 */
package com.evtavex.mobile;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// the Statement screen with its own request: Cmd=DailyStatement, listed by LazyAdapterDailyStatementGridView;
// RechargeReportActivity goes the same way with its own command, records and adapter
public class DailyStatementReportsActivity extends StatementReportActivity {

	private LinkedList<ModelClassDailyStatements> list_daily = new LinkedList<ModelClassDailyStatements>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final EditText edtStartDT = (EditText) findViewById(R.id.edtStartDT);
		final EditText edtEndDT = (EditText) findViewById(R.id.edtEndDT);

		findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Both dates get the same fixed time appended after a space; the typed text is
				// passed on unchecked, so an empty field still sends a request.
				String startdt = edtStartDT.getText().toString().trim() + " " + "23:15:30";
				String enddt = edtEndDT.getText().toString().trim() + " " + "23:15:30";

				// Each value is URL-encoded before it replaces its placeholder; the query as a
				// whole then travels in the POST body, not in the URL.
				String statement_url = "https://recharge-api.example/ReCharge/APIAndroid.aspx?Mob=<mobileno>&pin=<pinnumber>&StartDate=<startdt>&EndDate=<enddt>&Cmd=<cmd>&source=ANDROID".replace(
						"<mobileno>", URLEncoder.encode(Apputils.RECHARGE_REQUEST_MOBILENO))
						.replace("<pinnumber>", URLEncoder.encode(Apputils.RECHARGE_REQUEST_PIN))
						.replace("<startdt>", URLEncoder.encode(startdt))
						.replace("<enddt>", URLEncoder.encode(enddt))
						.replace("<cmd>", command());

				new JSONReportAsyncTask().execute(new String[] { statement_url });
			}
		});
	}

	class JSONReportAsyncTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog progressDialog = new ProgressDialog(DailyStatementReportsActivity.this);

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
				// Cleared first, so a second Submit doesn't add to the first result.
				records().clear();

				String data = CustomHttpClient.executeHttpPost(params[0]);
				System.out.println("Line===>" + data);
				JSONArray jarray = new JSONArray(data);
				// A missing key makes getString throw: the task then reports failure, keeping the
				// records added before it.
				for (int i = 0; i < jarray.length(); i++)
					addRecord(jarray.getJSONObject(i));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			// An empty list gets its own toast even on success; e.g. a reply of [] gives zero
			// records and true. On failure, both toasts can show.
			if (records().size() <= 0) {
				Toast.makeText(getApplication(), "No Data Found between Selected Dates..!", Toast.LENGTH_LONG).show();
			}
			BaseAdapter adapter = adapter();
			// A new adapter is built each time over the same list_daily.
			lazyList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			if (!result)
				Toast.makeText(getApplicationContext(), "Unable to fetch data from server", Toast.LENGTH_LONG).show();
		}
	}

	protected String command() {
		return "DailyStatement";
	}

	protected LinkedList<?> records() {
		return list_daily;
	}

	// one record of the gateway's reply, kept for the list
	protected void addRecord(JSONObject jo) throws JSONException {
		ModelClassDailyStatements model = new ModelClassDailyStatements();
		model.setCreatedDate(jo.getString("CreatedDate"));
		model.setOpeningbal(jo.getString("OpeningBal"));
		model.setCompayin(jo.getString("CompayIn"));
		model.setCompayout(jo.getString("CompayOut"));
		model.setBookingin(jo.getString("BookingIn"));
		model.setSurchargein(jo.getString("SurchargeIn"));
		model.setSurchargeout(jo.getString("SurchargeOut"));
		model.setPaymentin(jo.getString("PaymentIn"));
		model.setPaymentout(jo.getString("PaymentOut"));
		model.setRevertin(jo.getString("RevertIn"));
		model.setRevertout(jo.getString("RevertOut"));
		model.setRefundin(jo.getString("RefundIn"));
		model.setRefundout(jo.getString("RefundOut"));
		model.setClosingbal(jo.getString("ClosingBal"));
		list_daily.add(model);
	}

	protected BaseAdapter adapter() {
		return new LazyAdapterDailyStatementGridView(this, list_daily);
	}
}
