/*
 * Adapter that shows one recharge report row per entry in a caller-supplied list. Each row holds
 * the service, mobile number, balances, amount, commission and surcharge figures, identifiers,
 * source, circle and status. The request date is converted from a wrapped millisecond string into
 * "dd/MM/yyyy HH:mm:ss". The list size sets the row count, and getView reads the entry at each
 * requested position.
 */
package com.evtavex.mobile;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class LazyAdapterRechargeReportGridView extends BaseAdapter {
   
   private Activity activity;
   private List<ModelClassRechargeReport> items;
   private LayoutInflater inflater = null;

   /**
    * Stores the caller's list without copying it, so the rows always reflect its current contents.
    */
   public LazyAdapterRechargeReportGridView(Activity a, LinkedList<ModelClassRechargeReport> items) {
       activity = a;
       this.items=items;
       inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   }

   public int getCount() {
       return items.size();
   }

   public Object getItem(int position) {
       return null;
   }

   public long getItemId(int position) {
       return 0;
   }
   
   public View getView(int position, View convertView, ViewGroup parent) {
       // A recycled row is reused, and a new one is inflated only when none is passed in; every
       // text view is looked up again on each call.
       View vi=convertView;
       if(convertView==null)
           vi = inflater.inflate(R.layout.activity_lazy_adapter_recharge_report, null);
      
		TextView txtServiceName = (TextView) vi.findViewById(R.id.txtServiceName);
		TextView txtMobileNo = (TextView) vi.findViewById(R.id.txtMobileNo);
		TextView txtOpeningBal = (TextView) vi.findViewById(R.id.txtOpeningBal);
		TextView txtAmount = (TextView) vi.findViewById(R.id.txtAmount);
		TextView txtClosingBal = (TextView) vi.findViewById(R.id.txtClosingBal);
		TextView txtCommission = (TextView) vi.findViewById(R.id.txtCommission);
		TextView txtSurcharge = (TextView) vi.findViewById(R.id.txtSurcharge);
		TextView txtPSurcharge = (TextView) vi.findViewById(R.id.txtPSurcharge);
		TextView txtIncentive = (TextView) vi.findViewById(R.id.txtIncentive);
		TextView txtRechargeType = (TextView) vi.findViewById(R.id.txtRechargeType);
		TextView txtRequestDate = (TextView) vi.findViewById(R.id.txtRequestDate);
		TextView txtId = (TextView) vi.findViewById(R.id.txtId);	
		TextView txtTransactionId = (TextView) vi.findViewById(R.id.txtTransactionId);
		TextView txtClientTxid = (TextView) vi.findViewById(R.id.txtClientTxid);
		TextView txtSource = (TextView) vi.findViewById(R.id.txtSource);
		TextView txtCircle = (TextView) vi.findViewById(R.id.txtCircle);
		TextView txtStatus = (TextView) vi.findViewById(R.id.txtStatus);
		
		ModelClassRechargeReport vmpMessage = items.get(position);
	   
		String requestDate = vmpMessage.getRequestDate();
	   // Takes the digits between a six-character prefix and a seven-character suffix, e.g.
	   // "/Date(1500000000000+0000)/" gives "1500000000000". A shorter string makes substring
	   // throw, and a non-numeric middle makes parseLong throw NumberFormatException.
	   String datetime = requestDate.substring(6, requestDate.length() - 7);
	   long timestamp=Long.parseLong(datetime);
	   // A new formatter is built for each row with the default locale and time zone, so the
	   // offset that was cut off plays no part and the time shown follows the device's zone.
	   String finaldt=new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(timestamp));

		// Concatenating with "" shows a null field as the text "null" instead of throwing.
		txtServiceName.setText(""+vmpMessage.getServiceName());
		txtMobileNo.setText(""+vmpMessage.getMobileNo());
		txtOpeningBal.setText(""+vmpMessage.getOpeningBal());
		txtAmount.setText(""+vmpMessage.getAmount());
		txtClosingBal.setText(""+vmpMessage.getClosingBal());
		txtCommission.setText(""+vmpMessage.getCommission());
		txtSurcharge.setText(""+vmpMessage.getSurcharge());
		txtPSurcharge.setText(""+vmpMessage.getPSurcharge());
		txtIncentive.setText(""+vmpMessage.getIncentive());
		txtRechargeType.setText(""+vmpMessage.getRechargeType());
		txtRequestDate.setText(""+finaldt);
		txtId.setText(""+vmpMessage.getId());
		txtTransactionId.setText(""+vmpMessage.getTransactionId());
		txtClientTxid.setText(""+vmpMessage.getClientTxid());
		txtSource.setText(""+vmpMessage.getSource());
		txtCircle.setText(""+vmpMessage.getCircle());
		txtStatus.setText(""+vmpMessage.getStatus());
        return vi;
   }
}
