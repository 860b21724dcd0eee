/*
 * Blocking HTTP helpers built on HttpURLConnection, plus a connectivity check. Both request
 * methods form-encode their pairs with encode, open a connection with 15-second connect and read
 * timeouts, and pass it to read. read accepts only status 200, returns the body as UTF-8 text and
 * always disconnects. POST writes the pairs as the body, while GET appends them to the URL. init
 * must run before isConnnected, which reads the stored context.
 */
package com.jalmebex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

/**
 * 网络工具：连接状态，POST（表单）与GET（查询串）请求
 */
public class NetUtil {
	private static final int TIMEOUT = 15000;
	private static Context sContext;

	public static void init(Context context) {
		// Stores the application context rather than the caller's, so this static field does not
		// hold on to an Activity.
		sContext = context.getApplicationContext();
	}

	/** 当前是否有可用的网络连接 */
	public static boolean isConnnected() {
		ConnectivityManager cm = (ConnectivityManager) sContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 以表单方式POST参数，返回响应体 */
	public static String getResponseForPost(String url, List<BasicNameValuePair> params)
			throws IOException, URISyntaxException {
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(encode(params).getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	/** 参数拼在查询串上GET，返回响应体 */
	public static String getResponseForGet(String url, List<BasicNameValuePair> params)
			throws IOException, URISyntaxException {
		String query = encode(params);
		if (query.length() > 0) {
			// Keeps any existing query: "list?page=1" plus "k=v" becomes "list?page=1&k=v". With
			// no pairs, the URL is left untouched.
			url += (url.contains("?") ? "&" : "?") + query;
		}
		return read(open(url));
	}

	private static HttpURLConnection open(String url) throws IOException, URISyntaxException {
		// new URI rejects illegal characters such as a raw space with URISyntaxException, before
		// any connection is made.
		HttpURLConnection conn = (HttpURLConnection) new URI(url).toURL().openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		try {
			int code = conn.getResponseCode();
			// Any other status, even 204, ends in ClientProtocolException, which is an
			// IOException, so callers handle one failure type.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new ClientProtocolException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static String encode(List<BasicNameValuePair> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (BasicNameValuePair p : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Names and values are URL-encoded and joined with &, and a null value is sent
				// empty: [("q","a b"),("n",null)] gives "q=a+b&n=". A null list gives "".
				String value = p.getValue() == null ? "" : p.getValue();
				sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		return sb.toString();
	}
}
