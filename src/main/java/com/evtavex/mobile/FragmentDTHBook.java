/*
 * Shows a DTH booking form: a news marquee, a spinner of DTH operators, and fields for the
 * customer's name, mobile and address. On creation it copies the stored mobile number and PIN into
 * Apputils. A background thread then fetches the operator list and fills the spinner on the UI
 * thread. The Book click checks the fields and posts a DTHBook request with the chosen operator's
 * id on another thread. A Handler made on the UI thread shows the reply in an Info dialog and
 * clears the form. listdp links the fetch and the click, which reads ids from it by spinner
 * position.
 */
package com.evtavex.mobile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FragmentDTHBook extends SherlockFragment {

	private View rootView;
	private Context contfrgdth;
	private TextView textnews;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_dthbook, container, false);
		contfrgdth = container.getContext();
		// 9 marks this page, so Back returns to the Recharge page instead of asking to exit.
		Apputils.pagepos = 9;

		if (android.os.Build.VERSION.SDK_INT > 9) {
			// permitAll lifts StrictMode's thread checks for this thread, so a network call made
			// on it would not be refused.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		SharedPreferences sharedPrefsdd = PreferenceManager.getDefaultSharedPreferences(contfrgdth);
		Apputils.RECHARGE_REQUEST_MOBILENO = sharedPrefsdd.getString("userid", "");
		// Both default to empty when nothing is stored; every request below reads these statics.
		Apputils.RECHARGE_REQUEST_PIN = sharedPrefsdd.getString("password", "");

		textnews = (TextView) rootView.findViewById(R.id.textnews);
		textnews.setSelected(true);
		textnews.setSingleLine(true);
		textnews.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		textnews.setMarqueeRepeatLimit(-1);
		textnews.setHorizontallyScrolling(true);
		textnews.setFocusableInTouchMode(true);
		textnews.setText(Html.fromHtml(sharedPrefsdd.getString("newsmsg", "")));

		final Spinner spindthop = (Spinner) rootView.findViewById(R.id.spindthop);
		final EditText edtdthname = (EditText) rootView.findViewById(R.id.edtdthname);
		final EditText edtdthmobile = (EditText) rootView.findViewById(R.id.edtdthmobile);
		final EditText edtdthaddress = (EditText) rootView.findViewById(R.id.edtdthaddress);
		Button btndthbook = (Button) rootView.findViewById(R.id.btndthbook);

		// the DTH operators, "id,name#" each, asked for away from the UI thread and listed on it
		final List<DthPayBean> listdp = new ArrayList<DthPayBean>();
		new Thread() {
			public void run() {
				try {
					String parameter = "?Mob=<mobileno>&pin=<pinnumber>&Cmd=DTHNM&source=ANDROID";
					// The PIN is URL-encoded before it goes in, so the replaceAll replacement
					// carries no '$'; the mobile number goes in as stored.
					parameter = parameter.replaceAll("<pinnumber>", URLEncoder.encode(Apputils.RECHARGE_REQUEST_PIN));
					parameter = parameter.replaceAll("<mobileno>", Apputils.RECHARGE_REQUEST_MOBILENO);
					String dthnm = CustomHttpClient.executeHttpPost("https://payments.example/ReCharge/APIAndroid.aspx" + parameter);
					System.out.println("dth==" + dthnm);

					String arr[] = dthnm.split("#");
					// The piece after the last '#' is never read; e.g. "12,A#15,B#x" gives
					// operators 12 and 15. A piece without a comma makes substring throw, and the
					// catch then empties the list.
					for (int i = 0; i < arr.length - 1; i++) {
						DthPayBean dpb = new DthPayBean();
						dpb.setDpid(arr[i].substring(0, arr[i].indexOf(",")).trim());
						dpb.setDpname(arr[i].substring(arr[i].indexOf(",") + 1).trim());
						listdp.add(dpb);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					listdp.clear();
				}
				// Posted to the root view so the adapter is set on the UI thread, whether or not
				// the fetch worked.
				rootView.post(new Runnable() {
					public void run() {
						DthPayAdapter adapter = new DthPayAdapter(contfrgdth, R.layout.spinner, listdp);
						spindthop.setAdapter(adapter);
					}
				});
			}
		}.start();

		btndthbook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String name = edtdthname.getText().toString().trim();
				final String mob = edtdthmobile.getText().toString().trim();
				final String address = edtdthaddress.getText().toString().trim();

				if (name.length() <= 1) {
					Toast.makeText(contfrgdth, "Please enter valid Customer Name.", Toast.LENGTH_LONG).show();
				} else if (mob.length() != 10) {
					Toast.makeText(contfrgdth, "Please enter valid Mobile No.", Toast.LENGTH_LONG).show();
				} else if (address.length() <= 1) {
					Toast.makeText(contfrgdth, "Please enter valid Address.", Toast.LENGTH_LONG).show();
				} else if (listdp.size() <= 0) {
					// Reached while listdp is empty: the fetch failed or has not finished yet.
					Toast.makeText(contfrgdth, "DTH Operator not available. Please check Internet connection or contact to your admin.", Toast.LENGTH_LONG).show();
				} else {
					// Spinner positions follow listdp's order, since the adapter was built over
					// that list.
					final String opid = listdp.get(spindthop.getSelectedItemPosition()).getDpid();
					final ProgressDialog progressDialog = ProgressDialog.show(contfrgdth, "Sending Request!!!", "Please Wait...");

					// Made inside onClick, so it is bound to the UI thread's looper and
					// handleMessage may touch the views.
					final Handler grpmessageHandler2 = new Handler() {
						public void handleMessage(Message grpmsg2) {
							super.handleMessage(grpmsg2);
							getInfoDialog(grpmsg2.getData().getString("text").trim());
							edtdthname.setText("");
							edtdthmobile.setText("");
							edtdthaddress.setText("");
							progressDialog.dismiss();
						}
					};

					new Thread() {
						public void run() {
							Message grpresp = Message.obtain();
							grpresp.what = 2;
							// Stays "Error" when the post throws, so the Info dialog still opens
							// and the progress dialog is still dismissed.
							String grptext = "Error";
							try {
								ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
								nameValuePairs.add(new BasicNameValuePair("Mob", Apputils.RECHARGE_REQUEST_MOBILENO));
								nameValuePairs.add(new BasicNameValuePair("pin", Apputils.RECHARGE_REQUEST_PIN));
								nameValuePairs.add(new BasicNameValuePair("Cmd", "DTHBook"));
								nameValuePairs.add(new BasicNameValuePair("OpId", opid));
								nameValuePairs.add(new BasicNameValuePair("CustName", name));
								nameValuePairs.add(new BasicNameValuePair("CustMob", mob));
								nameValuePairs.add(new BasicNameValuePair("Address", address));
								nameValuePairs.add(new BasicNameValuePair("source", "ANDROID"));
								grptext = CustomHttpClient.executeHttpPost("https://payments.example/ReCharge/APIAndroid.aspx", nameValuePairs);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							Bundle b = new Bundle();
							b.putString("text", grptext);
							grpresp.setData(b);
							grpmessageHandler2.sendMessage(grpresp);
						}
					}.start();
				}
			}
		});
		return rootView;
	}

	private void getInfoDialog(String message) {
		final Dialog dialog2 = new Dialog(contfrgdth);
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.customdialog);
		dialog2.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		((TextView) dialog2.findViewById(R.id.textViewtitle1)).setText("Info");
		TextView textmsg = (TextView) dialog2.findViewById(R.id.textViewmsg1);
		textmsg.setText(message);
		textmsg.setMovementMethod(new ScrollingMovementMethod());
		// Not cancelable, so only OK or Cancel close it, and both only dismiss.
		dialog2.setCancelable(false);
		View.OnClickListener dismiss = new View.OnClickListener() {
			public void onClick(View v) {
				dialog2.dismiss();
			}
		};
		dialog2.findViewById(R.id.BTN_OK1).setOnClickListener(dismiss);
		dialog2.findViewById(R.id.BTN_CANCEL1).setOnClickListener(dismiss);
		dialog2.show();
	}
}
