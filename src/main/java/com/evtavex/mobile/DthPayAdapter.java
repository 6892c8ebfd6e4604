/*
 * Shows each DthPayBean of the list by its getDpname text, using the same one-TextView layout for
 * the closed spinner and for its dropdown rows.
 */
package com.evtavex.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

// a spinner of DthPayBean names, closed and dropped down
public class DthPayAdapter extends ArrayAdapter<DthPayBean> {

	private int layoutId;
	private LayoutInflater inflater;

	public DthPayAdapter(Context context, int layoutId, List<DthPayBean> items) {
		super(context, layoutId, items);
		this.layoutId = layoutId;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout's root must be a TextView, because the recycled or newly inflated view is
		// cast to one directly; a recycled view only gets its text replaced.
		TextView tv = (TextView) (convertView != null ? convertView : inflater.inflate(layoutId, parent, false));
		tv.setText(getItem(position).getDpname());
		return tv;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
}
