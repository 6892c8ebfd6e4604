/*
 * Adapter that fills one daily statement row per entry of a caller-supplied list. It turns each
 * entry's created date from a wrapped millisecond string into "yyyy/MM/dd HH:mm:ss" and writes
 * every balance and in/out amount as text. The row count comes from the list size, and getView
 * reads the entry at each requested position.
 */
package com.evtavex.mobile;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

public class LazyAdapterDailyStatementGridView extends BaseAdapter {
    
    private Activity activity;
    private List<ModelClassDailyStatements> items;
    private LayoutInflater inflater = null;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show in the rows built by
     * subsequent getView calls.
     */
    public LazyAdapterDailyStatementGridView(Activity a, LinkedList<ModelClassDailyStatements> items) {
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
        // A recycled row is reused as is, and a new one is inflated only when none is given; the
        // text views are looked up again on every call.
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.activity_lazy_adapter_daily_statements, null);
       
		TextView txtCreatedDate = (TextView) vi.findViewById(R.id.txtCreatedDate);
		TextView txtOpeningBal = (TextView) vi.findViewById(R.id.txtOpeningBal);
		TextView txtCompayIn = (TextView) vi.findViewById(R.id.txtCompayIn);
		TextView txtCompayOut = (TextView) vi.findViewById(R.id.txtCompayOut);
		TextView txtBookingIn = (TextView) vi.findViewById(R.id.txtBookingIn);
		TextView txtSurchargeIn = (TextView) vi.findViewById(R.id.txtSurchargeIn);
		TextView txtSurchargeOut = (TextView) vi.findViewById(R.id.txtSurchargeOut);
		TextView txtPaymentIn = (TextView) vi.findViewById(R.id.txtPaymentIn);
		TextView txtPaymentOut = (TextView) vi.findViewById(R.id.txtPaymentOut);
		TextView txtRevertIn = (TextView) vi.findViewById(R.id.txtRevertIn);
		TextView txtRevertOut = (TextView) vi.findViewById(R.id.txtRevertOut);
		TextView txtRefundIn = (TextView) vi.findViewById(R.id.txtRefundIn);
		TextView txtRefundOut = (TextView) vi.findViewById(R.id.txtRefundOut);
		TextView txtClosingBal = (TextView) vi.findViewById(R.id.txtClosingBal);	
		
		ModelClassDailyStatements vmpMessage = items.get(position);
	   
	    // strip the wrapper around the millisecond value, e.g. "/Date(...+0000)/"
	    String createdDate = vmpMessage.getCreatedDate();
	    // The cut is fixed at six leading and seven trailing characters, so the offset part is
	    // dropped. A string shorter than thirteen characters makes substring throw, and a
	    // non-numeric middle makes Long.valueOf throw NumberFormatException.
	    String datetime = createdDate.substring(6, createdDate.length() - 7);
	    System.out.println("date-time: "+datetime);
	    
	    Long timestamp = Long.valueOf(datetime);
	    Date date = new Date(timestamp);
	    Calendar cal = new GregorianCalendar();
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	    // The formatter uses this Gregorian calendar in the default time zone, so the shown time
	    // follows the device's zone; format sets the calendar from the date it is given.
	    sdf.setCalendar(cal);
	    cal.setTime(date);
	    System.out.println(sdf.format(date));
	    String finaldt=sdf.format(date);
	    
		txtCreatedDate.setText(""+finaldt);
	    // String concatenation prints a null getter result as "null" rather than throwing.
	    txtOpeningBal.setText(""+vmpMessage.getOpeningbal());
	    txtCompayIn.setText(""+vmpMessage.getCompayin());
	    txtCompayOut.setText(""+vmpMessage.getCompayout());
	    txtBookingIn.setText(""+vmpMessage.getBookingin());
	    txtSurchargeIn.setText(""+vmpMessage.getSurchargein());
	    txtSurchargeOut.setText(""+vmpMessage.getSurchargeout());
	    txtPaymentIn.setText(""+vmpMessage.getPaymentin());
	    txtPaymentOut.setText(""+vmpMessage.getPaymentout());
	    txtRevertIn.setText(""+vmpMessage.getRevertin());
	    txtRevertOut.setText(""+vmpMessage.getRevertout());
	    txtRefundIn.setText(""+vmpMessage.getRefundin());
	    txtRefundOut.setText(""+vmpMessage.getRefundout());
	    txtClosingBal.setText(""+vmpMessage.getClosingbal());
	    return vi;
    }
}
