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

// the Statement screen with its own request: Cmd=RechargeReport, listed by LazyAdapterRechargeReportGridView
public class RechargeReportActivity extends StatementReportActivity {

	private LinkedList<ModelClassRechargeReport> list_recharge = new LinkedList<ModelClassRechargeReport>();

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
						.replace("<cmd>", "RechargeReport");

				new JSONRechargeReportAsyncTask().execute(new String[] { statement_url });
			}
		});
	}

	class JSONRechargeReportAsyncTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog progressDialog = new ProgressDialog(RechargeReportActivity.this);

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Please Wait");
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				list_recharge.clear();

				String data = CustomHttpClient.executeHttpGet(params[0]);
				System.out.println("Line===>" + data);
				JSONArray jarray = new JSONArray(data);
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jo = jarray.getJSONObject(i);

					ModelClassRechargeReport model = new ModelClassRechargeReport();
					model.setServiceName(jo.getString("ServiceName"));
					model.setMobileNo(jo.getString("MobileNo"));
					model.setOpeningBal(jo.getString("OpeningBal"));
					model.setAmount(jo.getString("Amount"));
					model.setClosingBal(jo.getString("ClosingBal"));
					model.setCommission(jo.getString("Commission"));
					model.setSurcharge(jo.getString("Surcharge"));
					model.setPSurcharge(jo.getString("PSurcharge"));
					model.setIncentive(jo.getString("Incentive"));
					model.setRechargeType(jo.getString("RechargeType"));
					model.setRequestDate(jo.getString("RequestDate"));
					model.setId(jo.getString("Id"));
					model.setTransactionId(jo.getString("TransactionId"));
					model.setClientTxid(jo.getString("ClientTxid"));
					model.setSource(jo.getString("Source"));
					model.setCircle(jo.getString("Circle"));
					model.setStatus(jo.getString("Status"));
					list_recharge.add(model);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if (list_recharge.size() <= 0) {
				Toast.makeText(getApplication(), "No Data Found between Selected Dates..!", Toast.LENGTH_LONG).show();
			}
			LazyAdapterRechargeReportGridView adapter = new LazyAdapterRechargeReportGridView(RechargeReportActivity.this, list_recharge);
			lazyList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
}
