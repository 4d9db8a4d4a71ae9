package com.dormerex.licaiapp.listener;

import com.dormerex.licaiapp.app.Const;

/**
 * Requests of a thread: its detail, its replies, praise and favourite.
 */
public class OnNoteDetailConnect {

	/** The thread tid as seen by uid (get_thread_detail). */
	public void getDetailInfo(String uid, String tid, final OnNoteDetailCallback callback) {
		// The detail is asked for as seen by operator_uid, not by tid alone.
		HttpConnect.post(Const.CIRCLE_DETAIL, HttpConnect.json("operator_uid", uid, "tid", tid), new HttpConnect.Result() {
			@Override
			public void onSuccess(String body) {
				callback.onNoteDetailSuccess(body);
			}

			@Override
			public void onFail(String error) {
				callback.onNoteDetailFail(error);
			}
		});
	}

	/** A page (1-based) of the thread's replies (get_posts). */
	public void getMoreDetial(String tid, String pageNo, final OnNoteDetailLoadCallback callback) {
		// This request sends no user id, unlike the detail request above.
		HttpConnect.post(Const.GET_POST, HttpConnect.json("page_no", pageNo, "tid", tid), new HttpConnect.Result() {
			@Override
			public void onSuccess(String body) {
				callback.onDetailLoadSuccess(body);
			}

			@Override
			public void onFail(String error) {
				callback.onDetailLoadFail(error);
			}
		});
	}

	/** Toggles uid's praise of the thread (praise). */
	public void sentZanInfo(String uid, String tid, final OnZanCallback callback) {
		// Each call flips the praise, so a repeated tap undoes the previous one.
		HttpConnect.post("praise", HttpConnect.json("uid", uid, "tid", tid), new HttpConnect.Result() {
			@Override
			public void onSuccess(String body) {
				callback.onZanSuccess(body);
			}

			@Override
			public void onFail(String error) {
				callback.onZanFail(error);
			}
		});
	}

	/** action is addfavoritetopic or cancelfavoritetopic. */
	public void getCollectDetial(String action, String uid, String tid, final OnCollectCallback callback) {
		// action is sent as the endpoint name, so only addfavoritetopic or cancelfavoritetopic may
		// be passed.
		HttpConnect.post(action, HttpConnect.json("uid", uid, "tid", tid), new HttpConnect.Result() {
			@Override
			public void onSuccess(String body) {
				callback.onCollectSuccess(body);
			}

			@Override
			public void onFail(String error) {
				callback.onCollectFail(error);
			}
		});
	}
}
