/*
 * Stand-in for com.devsmart.android.ui.HorizontalListView (DevSmart's horizontal list view, an outside
 * library that no registry serves). The app only lays it out and calls setAdapter: this replacement
 * shows the adapter's views side by side in a horizontally scrolling row.
 */
package com.devsmart.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HorizontalListView extends HorizontalScrollView {

	private LinearLayout row;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		addView(row);
	}

	public void setAdapter(ListAdapter adapter) {
		row.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++)
			row.addView(adapter.getView(i, null, row));
	}
}
