package com.evtavex.mobile;

import android.content.Context;

// the operator grid of the Recharge screen: a logo and a name each
public class MenuArrayAdapterRecharge extends MenuListAdapter {

	public MenuArrayAdapterRecharge(Context context, String[] names, Integer[] images) {
		super(context, names, unbox(images), R.layout.menu_grid_item);
	}

	private static int[] unbox(Integer[] images) {
		int[] ids = new int[images.length];
		for (int i = 0; i < images.length; i++)
			ids[i] = images[i];
		return ids;
	}
}
