/*
 * Builds the balance-code screen from its layout and relaxes the thread policy. When the stored
 * "modevalue" preference is 2 it shows the "newsmsg" preference as an endlessly scrolling,
 * HTML-rendered marquee; in any other mode the news line is removed from the layout.
 */
package com.evtavex.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

public class FragmentBalancecode extends SherlockFragment {

	private View rootView;

	private TextView textnews;

	private Context contfrgbalcd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.balancecode, container, false);
		contfrgbalcd = container.getContext();
		
		Apputils.pagepos = 8;
		
		// StrictMode exists from API 9; from API 10 up, permitAll stops StrictMode from flagging
		// disk or network access made on the UI thread.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		textnews = (TextView)rootView.findViewById(R.id.textnews);
	
		SharedPreferences sharedPrefsrr = PreferenceManager.getDefaultSharedPreferences(contfrgbalcd);
		// A missing "modevalue" reads as 1, so a fresh install hides the news line.
		int modecomdd1 = sharedPrefsrr.getInt("modevalue",1);
		if(modecomdd1 == 2){
			textnews.setVisibility(View.VISIBLE);
			// A marquee only animates while the TextView is selected; a repeat limit of -1 keeps
			// it scrolling forever.
			textnews.setSelected(true);
			textnews.setSingleLine(true);
			textnews.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			textnews.setMarqueeRepeatLimit(-1);
			textnews.setHorizontallyScrolling(true);
			textnews.setFocusableInTouchMode(true);

			String news = sharedPrefsrr.getString("newsmsg", "");
			textnews.setText(Html.fromHtml(news));
		}else{
			textnews.setVisibility(View.GONE);
		}
		return rootView;
	}

}
