package com.dormerex.licaiapp.listener;

import com.dormerex.licaiapp.app.Const;

/**
 * Requests of the news lists.
 */
public class InforConnect {

	/** A page of one news category (newslist); lastdownid is "0" or the aid of the last item. */
	public void getInforALL(String catId, String lastdownid, final InfoAllCallback callback) {
		// The body is built here from the two values. Pass "0" for the first page, then the aid of
		// the last item shown.
		HttpConnect.post("newslist", HttpConnect.json("catid", catId, "lastdownid", lastdownid), new HttpConnect.Result() {
			@Override
			public void onSuccess(String body) {
				callback.infoAllSuccess(body);
			}

			@Override
			public void onFail(String error) {
				callback.infoAllFail(error);
			}
		});
	}

	/** A page of the "速递" list (get_news_list); jsonstr is the finished {pagenum, pagesize}. */
	public void getInforSudi(String jsonstr, final InfoCallback callback) {
		// jsonstr is posted as given and not checked here, so the caller builds the whole body.
		HttpConnect.post(Const.GET_SUDI_LIST, jsonstr, new HttpConnect.Result() {
			@Override
			public void onSuccess(String body) {
				callback.infoCallbackSuccess(body);
			}

			@Override
			public void onFail(String error) {
				callback.infoCallbackFail(error);
			}
		});
	}
}
