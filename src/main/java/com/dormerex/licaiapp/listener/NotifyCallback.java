package com.dormerex.licaiapp.listener;

/**
 * Result of a notification page (get_user_notifications): the raw response body on success, an error text on failure; called on the
 * main thread.
 */
public interface NotifyCallback {
	void onNotifySuccess(String success);

	/**
	 * fail is an error text, not a response body, so don't parse it.
	 */
	void onNotifyFail(String fail);
}
