package com.dormerex.licaiapp.listener;

/**
 * Result of a page of a thread's replies (get_posts): the raw response body on success, an error text on failure; called on the
 * main thread.
 */
public interface OnNoteDetailLoadCallback {
	/**
	 * fail is an error text, not a response body, so don't parse it.
	 */
	void onDetailLoadSuccess(String success);

	void onDetailLoadFail(String fail);
}
