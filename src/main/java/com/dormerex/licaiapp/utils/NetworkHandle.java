package com.dormerex.licaiapp.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.dormerex.licaiapp.app.App;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Network helpers: connection state checks and a blocking form POST for use off the main thread.
 */
public class NetworkHandle {

	/**
	 * Milliseconds, used for both connect and read.
	 */
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * True when the active network is a connected WiFi network. Uses the application context, so
	 * it only works after App.onCreate.
	 */
	public static boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) App.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** True when any network is connected. */
	static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when any network is connected; otherwise shows a toast and returns false.
	 */
	public static boolean testNetToast(Activity activity) {
		if (isConnected(activity)) {
			return true;
		}
		Toast.makeText(activity, "网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * Posts the pairs as a UTF-8 form to url and returns the response body. Blocks, so it must run
	 * off the main thread. Returns "" when the request fails or the status is not 200.
	 */
	public static String requestBypost(List<NameValuePair> params, String url) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// For example, the pairs (a, 1) and (b, "x y") give a=1&b=x+y, since URLEncoder turns
			// spaces into +.
			for (NameValuePair pair : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				body.append('=');
				// A null value is sent as an empty value instead of failing.
				body.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			byte[] data = body.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The length is known up front, so the body is streamed without buffering; it must
			// equal the bytes written.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			// The body is complete before the response code is read.
			out.close();

			// For error codes getInputStream would throw, so the body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bytes.write(buf, 0, len);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the response declares.
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			Log.e("NetworkHandle", "post " + url + " failed", e);
			return "";
		} finally {
			if (conn != null) {
				// Runs on every path, including the early "" returns.
				conn.disconnect();
			}
		}
	}

	/**
	 * A not yet shown progress dialog with the given message.
	 */
	public static ProgressDialog getProgressDialog(Activity activity, String msg) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(msg);
		// Only a tap outside is ignored; the back key still cancels it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
