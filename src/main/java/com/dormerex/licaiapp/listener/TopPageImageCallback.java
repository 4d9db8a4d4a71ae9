package com.dormerex.licaiapp.listener;

/**
 * Result of the home-page banner (get_carousels): the raw response body on success, an error text on failure; called on the
 * main thread.
 */
public interface TopPageImageCallback {
	void onTopPageImageSuccess(String success);

	/**
	 * Called on the main thread, so views may be updated here directly.
	 */
	void onTopPageImageFail(String fail);
}
