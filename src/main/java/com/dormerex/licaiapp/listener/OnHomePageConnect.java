package com.dormerex.licaiapp.listener;

import com.dormerex.licaiapp.app.Const;

/**
 * Requests of a user's page and of the own-threads list; pages are 1-based.
 */
public class OnHomePageConnect {

	/** The user info and a page of threads of targetUid (get_userhome_info). */
	public void getHomePageInfo(String uid, int targetUid, int pageNo, OnHomePageCallback callback) {
		post(Const.GET_USERHOME_INFO, uid, targetUid, pageNo, callback);
	}

	/** A page of threads of targetUid (get_user_threads). */
	public void getPostPageInfo(String uid, int targetUid, int pageNo, OnHomePageCallback callback) {
		post(Const.GET_USER_THREADS, uid, targetUid, pageNo, callback);
	}

	/**
	 * Both requests send the same body and differ only in the action.
	 */
	private void post(String action, String uid, int targetUid, int pageNo, final OnHomePageCallback callback) {
		// Both ints are sent as strings. The page key is tpage_no, not page_no as in other
		// requests.
		String jsonstr = HttpConnect.json("operator_uid", uid, "target_uid", "" + targetUid, "tpage_no", "" + pageNo);
		HttpConnect.post(action, jsonstr, new HttpConnect.Result() {
			@Override
			public void onSuccess(String body) {
				callback.onHomePageSuccess(body);
			}

			@Override
			public void onFail(String error) {
				callback.onHomePageFail(error);
			}
		});
	}
}
