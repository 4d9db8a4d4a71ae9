package com.dormerex.licaiapp.listener;

/**
 * Scroll position changes of an ObservableScrollView.
 */
public interface ScrollViewListener {
	/**
	 * Called on every position change, so keep it cheap. oldx and oldy give the previous position.
	 */
	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
