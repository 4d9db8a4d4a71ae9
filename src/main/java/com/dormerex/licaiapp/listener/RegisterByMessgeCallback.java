package com.dormerex.licaiapp.listener;

/**
 * Result of sending the registration SMS code (verify): the raw response body on success, an error text on failure; called on the
 * main thread.
 */
public interface RegisterByMessgeCallback {
	void onRegisterByMessageSuccess(String success);

	/**
	 * Called on the main thread, so views may be updated here directly.
	 */
	void onRegisterByMessageFail(String fail);
}
