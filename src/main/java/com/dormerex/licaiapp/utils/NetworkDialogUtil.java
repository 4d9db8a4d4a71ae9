package com.dormerex.licaiapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dormerex.licaiapp.app.App;

/**
 * Checks the connection once when it is made (MainActivity start) and logs when there is none.
 */
public class NetworkDialogUtil {

	public NetworkDialogUtil() {
		ConnectivityManager cm = (ConnectivityManager) App.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			Log.w("NetworkDialogUtil", "no network connection");
		}
	}
}
