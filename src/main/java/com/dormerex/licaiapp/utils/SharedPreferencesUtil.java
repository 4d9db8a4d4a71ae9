/*
 * Wraps one private preferences file named licaiApp that holds login flags and user profile
 * strings. The constructor opens the file and keeps a single Editor. Every setter writes one key
 * through that Editor and calls commit, which writes synchronously, so the value is stored before
 * the setter returns. Getters read straight from the SharedPreferences object and fall back to
 * fixed defaults.
 */
package com.dormerex.licaiapp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类
 */
@SuppressLint("all")
public class SharedPreferencesUtil {
	private SharedPreferences userInfoSp;
	/**
	 * This Editor is created once and reused by every setter, and each put is committed
	 * immediately.
	 */
	private SharedPreferences.Editor userInfoEditor;

	public SharedPreferencesUtil(Context context) {
		userInfoSp = context.getSharedPreferences("licaiApp",
				Context.MODE_PRIVATE);
		userInfoEditor = userInfoSp.edit();
	}

	public void setIsFirstLogin(Boolean isFirstLogin) {
		userInfoEditor.putBoolean("isfirstlogin", isFirstLogin).commit();
	}

	public boolean getIsFirstLogin() {
		// Returns true until setIsFirstLogin(false) has been stored.
		return userInfoSp.getBoolean("isfirstlogin", true);
	}

	public void setIsRefreshInNoWIFI(Boolean isRefreshInNoWIFI) {
		userInfoEditor.putBoolean("iswifirefresh", isRefreshInNoWIFI).commit();
	}

	public boolean getIsRefreshInNoWIFI() {
		// Defaults to true, so refreshing without Wi-Fi counts as on until it is turned off.
		return userInfoSp.getBoolean("iswifirefresh", true);
	}

	public void setLoginType(String type) {
		userInfoEditor.putString("logintype", type).commit();
	}

	public String getLoginType() {
		// String getters like this one return an empty string, never null, when the key has never
		// been written.
		return userInfoSp.getString("logintype", "");
	}

	public void setPassWord(String password) {
		userInfoEditor.putString("password", password).commit();
	}

	public String getPassWord() {
		return userInfoSp.getString("password", "");
	}

	public void setRegDate(String date) {
		userInfoEditor.putString("regdate", date).commit();
	}

	public String getRegDate() {
		return userInfoSp.getString("regdate", "");
	}

	public void setUid(String uid) {
		userInfoEditor.putString("uid", uid).commit();
	}

	public String getUid() {
		return userInfoSp.getString("uid", "");
	}

	public void setUsername(String username) {
		userInfoEditor.putString("username", username).commit();
	}

	public String getUsername() {
		return userInfoSp.getString("username", "");
	}

	public void setNickname(String nickname) {
		userInfoEditor.putString("nickname", nickname).commit();
	}

	public String getNickname() {
		return userInfoSp.getString("nickname", "");
	}

	public void setAvatar(String avatar) {
		userInfoEditor.putString("avatar", avatar).commit();
	}

	public String getAvatar() {
		return userInfoSp.getString("avatar", "");
	}

	public void setIsLogin(boolean isLogin) {
		userInfoEditor.putBoolean("login", isLogin).commit();
	}

	public boolean getIsLogin() {
		// Defaults to false, so a fresh install counts as logged out.
		return userInfoSp.getBoolean("login", false);
	}

	public void setIsFirstIn(boolean isFirstIn) {
		userInfoEditor.putBoolean("isfirstin", isFirstIn).commit();
	}

	public boolean getIsFirstIn() {
		// Returns true until setIsFirstIn(false) has been stored.
		return userInfoSp.getBoolean("isfirstin", true);
	}
	

}
