package com.dormerex.licaiapp.listener;

/**
 * Result of the home-page "牛人" posts (strategy): the raw response body on success, an error text on failure; called on the
 * main thread.
 */
public interface TopPageZixuCallback {
	void onTopPageZixuSuccess(String success);

	/**
	 * fail is an error text, not a response body, so don't parse it.
	 */
	void onTopPageZixuFail(String fail);
}
