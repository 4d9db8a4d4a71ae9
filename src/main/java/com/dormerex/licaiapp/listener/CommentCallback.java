package com.dormerex.licaiapp.listener;

/**
 * Result of posting a news comment (addcomment): the raw response body on success, an error text on failure; called on the
 * main thread.
 */
public interface CommentCallback {
	/**
	 * success is the unparsed body; reading its state is up to the caller. fail is the Volley
	 * error's text.
	 */
	void onCommentSuccess(String success);

	void onCommentFail(String fail);
}
