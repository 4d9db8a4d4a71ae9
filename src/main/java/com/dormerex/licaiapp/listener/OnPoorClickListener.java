package com.dormerex.licaiapp.listener;

/**
 * "Against" button of a topic row; tid is an Integer or a String depending on the adapter.
 */
public interface OnPoorClickListener {
	/**
	 * tid may be an Integer or a String, so check its type before casting.
	 */
	void onPoorClick(Object tid, int position);
}
