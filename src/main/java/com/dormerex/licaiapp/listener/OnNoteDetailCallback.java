package com.dormerex.licaiapp.listener;

/**
 * Result of a thread's detail (get_thread_detail): the raw response body on success, an error text on failure; called on the
 * main thread.
 */
public interface OnNoteDetailCallback {
	void onNoteDetailSuccess(String success);

	/**
	 * Called on the main thread, so views may be updated here directly.
	 */
	void onNoteDetailFail(String fail);
}
