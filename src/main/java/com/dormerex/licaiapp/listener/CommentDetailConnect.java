package com.dormerex.licaiapp.listener;

/**
 * Requests of the news comment screen.
 */
public class CommentDetailConnect {

	/** A page of comments of article aid; cid is "0" or the cid of the last comment shown. */
	public void getCommentDetail(String aid, String cid, final CommentDetailCallback callback) {
		// Both ids travel as string fields aid and cid inside jsonstr.
		HttpConnect.post("comments", HttpConnect.json("aid", aid, "cid", cid), new HttpConnect.Result() {
			@Override
			public void onSuccess(String body) {
				// Passed on unparsed.
				callback.onCommentDetailSuccess(body);
			}

			@Override
			public void onFail(String error) {
				callback.onCommentDetailFail(error);
			}
		});
	}

	/** Posts a comment on article aid (addcomment). */
	public void postComment(String aid, String uid, String username, String message, final CommentCallback callback) {
		// All four fields go as strings in one JSON object under jsonstr.
		String jsonstr = HttpConnect.json("aid", aid, "uid", uid, "username", username, "message", message);
		HttpConnect.post("addcomment", jsonstr, new HttpConnect.Result() {
			@Override
			public void onSuccess(String body) {
				callback.onCommentSuccess(body);
			}

			@Override
			public void onFail(String error) {
				callback.onCommentFail(error);
			}
		});
	}
}
