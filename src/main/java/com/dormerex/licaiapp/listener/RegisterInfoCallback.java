package com.dormerex.licaiapp.listener;

/**
 * Result of registering (register): the raw response body on success, an error text on failure; called on the
 * main thread.
 */
public interface RegisterInfoCallback {
	void onRegisterInfoSuccess(String success);

	/**
	 * fail is an error text, not a response body, so don't parse it.
	 */
	void onRegisterInfoFail(String fail);
}
