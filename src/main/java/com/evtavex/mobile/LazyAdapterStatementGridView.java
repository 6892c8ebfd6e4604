/*
 * Binds each ModelClassStatement of the list to one grid row. Its wrapped millisecond date becomes
 * dd/MM/yyyy HH:mm:ss text, and every other field becomes a string. Rows are recycled through
 * convertView, and their views are looked up by id and filled again on each call.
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

public class LazyAdapterStatementGridView extends BaseAdapter {

	private Activity activity;
	private List<ModelClassStatement> items;
	/**
	 * This field is static, so one inflater is shared by all instances, and each new adapter
	 * replaces it.
	 */
	private static LayoutInflater inflater = null;

	public LazyAdapterStatementGridView(Activity a, LinkedList<ModelClassStatement> items) {
		activity = a;
		this.items = items;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.activity_lazy_adapter_statement, null);

		ModelClassStatement vmpMessage = items.get(position);

		// strip the wrapper around the millisecond value, "/Date(...+0530)/"
		String createDate = vmpMessage.getCreateDate();
		// Removes the 6-character head and the 7-character tail, so "/Date(1400000000000+0530)/"
		// gives "1400000000000"; a shorter or differently shaped string throws here or in
		// parseLong.
		String datetime = createDate.substring(6, createDate.length() - 7);
		// The offset in the string is not applied; the time is formatted in the device's default
		// time zone. The null string fields set below show as the text "null".
		String finaldt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(Long.parseLong(datetime)));

		((TextView) vi.findViewById(R.id.txtCreateDate)).setText(finaldt);
		((TextView) vi.findViewById(R.id.txtRemark)).setText("" + vmpMessage.getRemark());
		((TextView) vi.findViewById(R.id.txtPaymentType)).setText("" + vmpMessage.getPaymentType());
		((TextView) vi.findViewById(R.id.txtAmount)).setText("" + vmpMessage.getAmount());
		((TextView) vi.findViewById(R.id.txtUserAmount)).setText("" + vmpMessage.getUserAmount());
		((TextView) vi.findViewById(R.id.txtPaymentTypeId)).setText("" + vmpMessage.getPaymentTypeId());
		((TextView) vi.findViewById(R.id.txtUserName)).setText("" + vmpMessage.getUserName());
		((TextView) vi.findViewById(R.id.txtMobileNo)).setText("" + vmpMessage.getMobileNo());
		((TextView) vi.findViewById(R.id.txtRechargeId)).setText("" + vmpMessage.getRechargeId());
		((TextView) vi.findViewById(R.id.txtPayTrfId)).setText("" + vmpMessage.getPayTrfId());
		return vi;
	}
}
