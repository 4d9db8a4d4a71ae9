/*
 * Rate-limits clicks with one static timestamp shared by all callers.
 */
package com.dormerex.licaiapp.utils;

import android.util.Log;

import java.util.Calendar;

public class CheckDoubleClick {
	private static long lastClickTime = 0; // 上次点击时间
	public static final int MIN_CLICK_DELAY_TIME = 700; // 最短按双击间隔时间

	public static boolean noDoubleClick() {
		boolean flag = false;
		final long currentTime = Calendar.getInstance().getTimeInMillis();
		Log.e("currentTime", "c" + currentTime + "/l" + lastClickTime);
		// A click 500 ms after the last accepted one fails the 700 ms check and leaves
		// lastClickTime unchanged, so only accepted clicks restart the window.
		if (currentTime - CheckDoubleClick.lastClickTime > CheckDoubleClick.MIN_CLICK_DELAY_TIME) {
			flag = true;
			CheckDoubleClick.lastClickTime = currentTime;
		}
		return flag;
	}
}
