/*
 * Shows the fixed about layout and sets Apputils.pagepos to 12, so Back on this page returns to
 * Recharge instead of asking to exit.
 */
package com.evtavex.mobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

public class FragmentAbout extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Apputils.pagepos = 12;
		return inflater.inflate(R.layout.fragment_about, container, false);
	}
}
