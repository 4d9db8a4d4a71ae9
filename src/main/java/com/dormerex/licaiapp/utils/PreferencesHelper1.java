package com.dormerex.licaiapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared辅助类，轻量级存储
 */
public class PreferencesHelper1 {

	/**
	 * 设置值
	 * @param mContext
	 * @param SH_KEY
	 * 存储文件名
	 * @param KEY
	 * 内容识别码
	 * @param values
	 */
	public static void setSharedValue(Context mContext,String SH_KEY,String KEY,String values) {

		// SH_KEY names the preferences file, and each distinct value gets its own file. apply()
		// writes to disk later, but reads in this process see the value at once.
		final SharedPreferences shared = mContext.getSharedPreferences(SH_KEY, Context.MODE_PRIVATE);
		shared.edit().putString(KEY, values).apply();
	}

	/**
	 * 获取值
	 * @param mContext
	 * @param SH_KEY
	 *            存储文件名
	 * @param KEY
	 *            内容识别码
	 */
	public static String getSharedValue(Context mContext,String SH_KEY,String KEY) {
		SharedPreferences shared = mContext.getSharedPreferences(SH_KEY, Context.MODE_PRIVATE);
		// "0000" comes back for a key that was never set, which cannot be told apart from a stored
		// "0000".
		String shinfo = shared.getString(KEY, "0000");	//给一个默认值
		
		return shinfo;
	}

}
