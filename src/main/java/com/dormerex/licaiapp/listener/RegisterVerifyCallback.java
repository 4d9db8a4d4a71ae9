package com.dormerex.licaiapp.listener;

/**
 * Result of checking an SMS code (checkverify): the raw response body on success, an error text on failure; called on the
 * main thread.
 */
public interface RegisterVerifyCallback {
	void onRegisterVerifySuccess(String success);

	/**
	 * Called on the main thread, so views may be updated here directly.
	 */
	void onRegisterVerifyFail(String fail);
}
