package com.dormerex.licaiapp.newCode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens the customer service chat in the QQ app.
 */
public class KefuUtil {

	/** QQ number of the customer service. */
	private static final String KEFU_QQ = "YOUR_KEFU_QQ";

	public static void gotoQQ(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + KEFU_QQ + "&version=1"));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "未安装QQ，无法联系客服", Toast.LENGTH_SHORT).show();
		}
	}
}
