package com.dormerex.licaiapp.utils;

import android.util.Log;

import com.dormerex.licaiapp.app.App;

/**
 * Checks the connection once when it is made (MainActivity start) and logs when there is none.
 */
public class NetworkDialogUtil {

	public NetworkDialogUtil() {
		// Checked once, when the object is made; later connection changes go unnoticed.
		if (!NetworkHandle.isConnected(App.getContext())) {
			Log.w("NetworkDialogUtil", "no network connection");
		}
	}
}
