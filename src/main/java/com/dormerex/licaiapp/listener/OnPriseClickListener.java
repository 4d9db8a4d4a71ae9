package com.dormerex.licaiapp.listener;

/**
 * Praise button of a topic row; tid is an Integer or a String depending on the adapter.
 */
public interface OnPriseClickListener {
	/**
	 * tid may be an Integer or a String, so check its type before casting.
	 */
	void onPriseClick(Object tid, int position);
}
