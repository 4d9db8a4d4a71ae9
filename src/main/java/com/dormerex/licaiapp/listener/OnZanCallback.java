package com.dormerex.licaiapp.listener;

/**
 * Result of praising a thread (praise): the raw response body on success, an error text on failure; called on the
 * main thread.
 */
public interface OnZanCallback {
	void onZanSuccess(String success);

	/**
	 * Called on the main thread, so views may be updated here directly.
	 */
	void onZanFail(String fail);
}
