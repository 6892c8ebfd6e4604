/*
 * Turns each JSON record of the RechargeReport command into a ModelClassRechargeReport and keeps
 * them all in one list. records() returns that list and adapter() wraps it, so every override
 * works on the same records.
 */
package com.evtavex.mobile;

import android.widget.BaseAdapter;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

// the Statement screen with its own request: Cmd=RechargeReport, listed by LazyAdapterRechargeReportGridView
public class RechargeReportActivity extends DailyStatementReportsActivity {

	/**
	 * Shared by records, addRecord and adapter; records build up across calls, since nothing here
	 * clears the list.
	 */
	private LinkedList<ModelClassRechargeReport> list_recharge = new LinkedList<ModelClassRechargeReport>();

	@Override
	protected String command() {
		return "RechargeReport";
	}

	@Override
	protected LinkedList<?> records() {
		return list_recharge;
	}

	@Override
	protected void addRecord(JSONObject jo) throws JSONException {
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

	@Override
	protected BaseAdapter adapter() {
		return new LazyAdapterRechargeReportGridView(this, list_recharge);
	}
}
