package com.dormerex.licaiapp.listener;

/**
 * Result of a news list page (newslist): the raw response body on success, an error text on failure; called on the
 * main thread.
 */
public interface InfoAllCallback {
	void infoAllSuccess(String success);

	/**
	 * fail is an error text, not a response body, so never parse it.
	 */
	void infoAllFail(String fail);
}
