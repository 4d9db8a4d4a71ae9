package com.dormerex.licaiapp.listener;

/**
 * Result of the home-page quote strip (get_price_list): the raw response body on success, an error text on failure; called on the
 * main thread.
 */
public interface TopPageHangqingCallback {
	void onTopPageHangqingSuccess(String success);

	/**
	 * fail is an error text, not a response body, so don't parse it.
	 */
	void onTopPageHangqingFail(String fail);
}
