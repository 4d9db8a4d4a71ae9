package com.dormerex.licaiapp.listener;

/**
 * Result of adding or removing a favourite thread: the raw response body on success, an error text on failure; called on the
 * main thread.
 */
public interface OnCollectCallback {
	/**
	 * One callback serves both adding and removing, so the caller must remember which it asked
	 * for.
	 */
	void onCollectSuccess(String success);

	void onCollectFail(String fail);
}
