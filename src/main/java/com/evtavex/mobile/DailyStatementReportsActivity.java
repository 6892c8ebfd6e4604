package com.evtavex.mobile;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

// the Statement screen with its own request: Cmd=DailyStatement, listed by LazyAdapterDailyStatementGridView
public class DailyStatementReportsActivity extends StatementReportActivity {

	private LinkedList<ModelClassDailyStatements> list_daily = new LinkedList<ModelClassDailyStatements>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final EditText edtStartDT = (EditText) findViewById(R.id.edtStartDT);
		final EditText edtEndDT = (EditText) findViewById(R.id.edtEndDT);

		findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String startdt = edtStartDT.getText().toString().trim() + " " + "23:15:30";
				String enddt = edtEndDT.getText().toString().trim() + " " + "23:15:30";

				String statement_url = "http://recharge-api.example/ReCharge/APIAndroid.aspx?Mob=<mobileno>&pin=<pinnumber>&StartDate=<startdt>&EndDate=<enddt>&Cmd=<cmd>&source=ANDROID".replace(
						"<mobileno>", URLEncoder.encode(Apputils.RECHARGE_REQUEST_MOBILENO))
						.replace("<pinnumber>", URLEncoder.encode(Apputils.RECHARGE_REQUEST_PIN))
						.replace("<startdt>", URLEncoder.encode(startdt))
						.replace("<enddt>", URLEncoder.encode(enddt))
						.replace("<cmd>", "DailyStatement");

				new JSONDailyStmtAsyncTask().execute(new String[] { statement_url });
			}
		});
	}

	class JSONDailyStmtAsyncTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog progressDialog = new ProgressDialog(DailyStatementReportsActivity.this);

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Please Wait");
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				list_daily.clear();

				String data = CustomHttpClient.executeHttpGet(params[0]);
				System.out.println("Line===>" + data);
				JSONArray jarray = new JSONArray(data);
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jo = jarray.getJSONObject(i);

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
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if (list_daily.size() <= 0) {
				Toast.makeText(getApplication(), "No Data Found between Selected Dates..!", Toast.LENGTH_LONG).show();
			}
			LazyAdapterDailyStatementGridView adapter = new LazyAdapterDailyStatementGridView(DailyStatementReportsActivity.this, list_daily);
			lazyList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
}
