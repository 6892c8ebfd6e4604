package com.evtavex.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

// the operator grid of the Recharge screen: a logo and a name each
public class MenuArrayAdapterRecharge extends BaseAdapter {

	private String[] names;
	private Integer[] images;
	private LayoutInflater inflater;

	public MenuArrayAdapterRecharge(Context context, String[] names, Integer[] images) {
		this.names = names;
		this.images = images;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null)
			vi = inflater.inflate(R.layout.menu_grid_item, parent, false);
		((ImageView) vi.findViewById(R.id.imageop)).setImageResource(images[position]);
		((TextView) vi.findViewById(R.id.textop)).setText(names[position]);
		return vi;
	}
}
