/*
 * Sends HTTP requests and gives back the response body read as UTF-8 text. Both POST forms build
 * an application/x-www-form-urlencoded body and share post, and every request ends in readBody,
 * which reads the whole reply and then disconnects.
 */
package com.evtavex.mobile;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class CustomHttpClient {

	public static String executeHttpGet(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		return readBody(conn);
	}

	public static String executeHttpPost(String url, ArrayList<NameValuePair> params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : params) {
			if (form.length() > 0)
				form.append("&");
			// Names and values are each URL-encoded as UTF-8, so a value holding '&' or '=' can't
			// split a field; e.g. Mob=98 and pin=a&b give Mob=98&pin=a%26b.
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append("=").append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		return post(url, form.toString());
	}

	// a request written with its parameters in the URL's query: they go in the POST body, so the PIN stays out of the URL
	public static String executeHttpPost(String url) throws Exception {
		// The URL must hold a '?': with none, indexOf gives -1 and substring throws.
		int query = url.indexOf('?');
		return post(url.substring(0, query), url.substring(query + 1));
	}

	private static String post(String url, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		return readBody(conn);
	}

	private static String readBody(HttpURLConnection conn) throws Exception {
		// getInputStream throws on an HTTP error status, and disconnect still runs in the finally.
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
