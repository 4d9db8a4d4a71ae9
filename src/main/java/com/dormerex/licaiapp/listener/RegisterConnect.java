/*
 * Sends the two registration requests: first an SMS code to the phone, then the account with that
 * code. Each response body or error text goes unchanged to the caller's callback.
 */
package com.dormerex.licaiapp.listener;

import com.dormerex.licaiapp.app.Const;

/**
 * Requests of the two-step registration.
 */
public class RegisterConnect {

	/** Sends a registration SMS code to phone (verify, type 1). */
	public void getMessage(String phone, final RegisterByMessgeCallback callback) {
		// Unlike the other fields here, type is given to HttpConnect.json as an int.
		HttpConnect.post("verify", HttpConnect.json("phone", phone, "type", 1), new HttpConnect.Result() {
			@Override
			public void onSuccess(String body) {
				callback.onRegisterByMessageSuccess(body);
			}

			@Override
			public void onFail(String error) {
				callback.onRegisterByMessageFail(error);
			}
		});
	}

	/** Registers the account; captcha is the SMS code. */
	public void register(String phone, String nickname, String password, String captcha, final RegisterInfoCallback callback) {
		String jsonstr = HttpConnect.json("phone", phone, "nickname", nickname, "password", password, "captcha", captcha);
		// Unlike the other requests, register goes through postTo with a full https URL built from
		// the host and the interface prefix.
		HttpConnect.postTo("https://" + Const.FD_HOST + "/" + Const.INTERFACE + "register", jsonstr, new HttpConnect.Result() {
			@Override
			public void onSuccess(String body) {
				callback.onRegisterInfoSuccess(body);
			}

			@Override
			public void onFail(String error) {
				callback.onRegisterInfoFail(error);
			}
		});
	}
}
