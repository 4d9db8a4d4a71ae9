package com.dormerex.licaiapp.listener;

import com.dormerex.licaiapp.app.Const;

/**
 * Requests of the notification list.
 */
public class NotifyConnect {

	/** A page (1-based) of the user's notifications. */
	public void getNotifyInfo(String uid, String pageNo, final NotifyCallback callback) {
		// The page size is fixed at 20, so callers cannot ask for another size.
		String jsonstr = HttpConnect.json("uid", uid, "page_no", pageNo, "page_size", "20");
		HttpConnect.post(Const.GET_USER_NOTIFY, jsonstr, new HttpConnect.Result() {
			@Override
			public void onSuccess(String body) {
				callback.onNotifySuccess(body);
			}

			@Override
			public void onFail(String error) {
				callback.onNotifyFail(error);
			}
		});
	}

	/** Marks a notification read; type is Notify.type, nid its post's nid. */
	public void changeReadType(String uid, String type, String nid, final ReadCallback callback) {
		String jsonstr = HttpConnect.json("uid", uid, "type", type, "nid", nid);
		// Nothing local changes here. The caller updates the row's read state once this succeeds.
		HttpConnect.post(Const.REFRESH_NOTIFY, jsonstr, new HttpConnect.Result() {
			@Override
			public void onSuccess(String body) {
				callback.onReadSuccess(body);
			}

			@Override
			public void onFail(String error) {
				callback.onReadFail(error);
			}
		});
	}
}
