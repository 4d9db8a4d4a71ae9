package com.dormerex.licaiapp.listener;

/**
 * Result of a "速递" list page (get_news_list): the raw response body on success, an error text on failure; called on the
 * main thread.
 */
public interface InfoCallback {
	void infoCallbackSuccess(String success);

	/**
	 * Called on the main thread, so views may be updated here directly.
	 */
	void infoCallbackFail(String fail);
}
