/*
 * Feeds a list or grid from two parallel arrays, titles and icon resource ids, inflating layoutId
 * for each position and setting its icon and title. The public constructor uses the drawer row
 * layout; subclasses pass their own layout through the protected one.
 */
package com.evtavex.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

// the drawer's rows: an icon and a title each (MenuArrayAdapterRecharge lays them out as grid cells)
public class MenuListAdapter extends BaseAdapter {

	private String[] mTitle;
	private int[] mIcon;
	private int layoutId;
	private LayoutInflater inflater;

	public MenuListAdapter(Context context, String[] title, int[] icon) {
		this(context, title, icon, R.layout.drawer_list_item);
	}

	protected MenuListAdapter(Context context, String[] title, int[] icon, int layoutId) {
		mTitle = title;
		mIcon = icon;
		this.layoutId = layoutId;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The count comes from the titles alone, so the icon array needs at least as many entries,
		// or getView fails at the last positions.
		return mTitle.length;
	}

	@Override
	public Object getItem(int position) {
		return mTitle[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null)
			vi = inflater.inflate(layoutId, parent, false);
		((ImageView) vi.findViewById(R.id.icon)).setImageResource(mIcon[position]);
		((TextView) vi.findViewById(R.id.title)).setText(mTitle[position]);
		return vi;
	}
}
