package com.dormerex.licaiapp.listener;

/**
 * Result of marking a notification read (update_notification_status): the raw response body on success, an error text on failure; called on the
 * main thread.
 */
public interface ReadCallback {
	void onReadSuccess(String success);

	/**
	 * fail is an error text, not a response body, so don't parse it.
	 */
	void onReadFail(String fail);
}
