package com.dormerex.licaiapp.listener;

import com.dormerex.licaiapp.app.Const;

/**
 * Requests of the home page: the quote strip, the banner and the "牛人" (strategy) posts.
 */
public class TopPageConnect {

	/** Prices of the default category (get_price_list). */
	public void getTopHangqing(final TopPageHangqingCallback callback) {
		// Only the default category is asked for. Other categories need their own request.
		HttpConnect.post(Const.GET_PRICE, HttpConnect.json("category", "default"), new HttpConnect.Result() {
			@Override
			public void onSuccess(String body) {
				callback.onTopPageHangqingSuccess(body);
			}

			@Override
			public void onFail(String error) {
				callback.onTopPageHangqingFail(error);
			}
		});
	}

	/** Banner images (get_carousels, no parameters). */
	public void getTopImage(final TopPageImageCallback callback) {
		// A null body is posted because this request takes no parameters.
		HttpConnect.post(Const.GET_LAST_IMG, null, new HttpConnect.Result() {
			@Override
			public void onSuccess(String body) {
				callback.onTopPageImageSuccess(body);
			}

			@Override
			public void onFail(String error) {
				callback.onTopPageImageFail(error);
			}
		});
	}

	/** First page of the community's strategy posts. */
	public void getTopZhixun(String uid, final TopPageZixuCallback callback) {
		// Both kind and tid are Const.ZERO here, which asks for the first page of posts.
		String jsonstr = HttpConnect.json(Const.UID, uid, Const.FID, Const.FID_NO, Const.KIND, Const.ZERO, Const.TID, Const.ZERO);
		HttpConnect.post(Const.STRATEGY, jsonstr, new HttpConnect.Result() {
			@Override
			public void onSuccess(String body) {
				callback.onTopPageZixuSuccess(body);
			}

			@Override
			public void onFail(String error) {
				callback.onTopPageZixuFail(error);
			}
		});
	}
}
