package com.dormerex.licaiapp.listener;

/**
 * Result of a user's page or own threads (get_userhome_info / get_user_threads): the raw response body on success, an error text on failure; called on the
 * main thread.
 */
public interface OnHomePageCallback {
	/**
	 * One callback serves both requests, so the caller must know which one it made.
	 */
	void onHomePageSuccess(String success);

	void onHomePageFail(String fail);
}
