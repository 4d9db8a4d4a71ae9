package com.dormerex.licaiapp.listener;

/**
 * Asks the host to open a thread: by tid, or from a notification (type, nid, tid, status).
 */
public interface OnIntentClickListener {
	void onIntentStart(String tid);

	/**
	 * All four are Strings, so the compiler cannot catch them in the wrong order.
	 */
	void onIntentStart(String type, String nid, String tid, String status);
}
