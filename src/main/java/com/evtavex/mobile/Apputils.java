package com.evtavex.mobile;

public class Apputils {

	// the drawer page on screen: 0 and 1 (Recharge) ask to exit on Back, the others return to Recharge
	public static int pagepos = 0;

	// who the commands go to (SMS: the gateway number; internet, GTalk: the user's mobile) and the PIN they carry
	public static String RECHARGE_REQUEST_MOBILENO = "";
	public static String RECHARGE_REQUEST_PIN = "";

	// the gateway numbers a new installation starts with
	public static String SERVER_NO = "9000000001";

	// set once the gateway number list has been stored in the preferences
	public static String GATEWAY_Status_PREFERENCE = "gateway_status";

	public static String arrayToString(String[] items) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (i > 0)
				sb.append(",");
			sb.append(items[i]);
		}
		return sb.toString();
	}
}
