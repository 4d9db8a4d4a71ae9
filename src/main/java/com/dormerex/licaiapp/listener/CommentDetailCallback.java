package com.dormerex.licaiapp.listener;

/**
 * Result of a page of news comments (comments): the raw response body on success, an error text on failure; called on the
 * main thread.
 */
public interface CommentDetailCallback {
	/**
	 * success is the unparsed body of the comment page; fail is the Volley error's text.
	 */
	void onCommentDetailSuccess(String success);

	void onCommentDetailFail(String fail);
}
