/*
 * Builds one JSON request object in shared static state and posts it as a single form field named
 * jsonstr through the xUtils HttpUtils client, handing the response text to an HttpInterface.
 * Callers call clear, then setRequestparams for each field, then one of the two send methods. The
 * object is not reset after sending, so fields carry over to the next request until clear runs
 * again. The send methods differ only in the dialog flag given to the callback and in what they
 * log.
 */
package com.dormerex.licaiapp.utils;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:负责网络请求
 * 
 */

public class HttpUtil {
	private static final String TAG = "HttpUtil";

	/**
	 * Shared by every caller; it stays null until clear or setRequestparams runs, and the send
	 * methods dereference it directly.
	 */
	private static JSONObject object = null;

	/**
	 * 初始化
	 *
	 */
	public static void clear() {
		if (HttpUtil.object != null)
			HttpUtil.object = null;
		HttpUtil.object = new JSONObject();
	}

	/**
	 * 设置请求参数
	 *
	 * @param key
	 * @param value
	 */
	public static void setRequestparams(final String key, final Object value) {
		if (HttpUtil.object == null)
			HttpUtil.object = new JSONObject();
		try {
			// put replaces an earlier value under the same key, and a null value removes the key.
			HttpUtil.object.put(key, value);
		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 去网络取数据
	 *
	 */
	public static void httpConnectFromNet(final Context context,
			final String url, final HttpInterface httpInterface) {
		final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The object is serialized at send time, so later setRequestparams calls cannot change a
		// request already sent.
		final BasicNameValuePair nameValuePair = new BasicNameValuePair(
				"jsonstr", HttpUtil.object.toString());
		nameValuePairs.add(nameValuePair);
		final RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		Log.e(HttpUtil.TAG, "参数:" + nameValuePairs.toString() + "url" + url);
		final HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,
				new HttpRequestCallBack(httpInterface, context, true));
	}

	public static void httpConnectFromNetNoDialog(final Context context,
			final String url, final HttpInterface httpInterface) {
		final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		final BasicNameValuePair nameValuePair = new BasicNameValuePair(
				"jsonstr", HttpUtil.object.toString());
		nameValuePairs.add(nameValuePair);
		final RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		Log.e(HttpUtil.TAG, "参数:" + nameValuePairs.toString());
		final HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,
				new HttpRequestCallBack(httpInterface, context, false));
	}

	static class HttpRequestCallBack extends RequestCallBack<String> {

		HttpInterface httpInterface;
		boolean showDialog = true;

		public HttpRequestCallBack(final HttpInterface httpInterface, final Context context, final boolean showDialog) {
			this.httpInterface = httpInterface;
			this.showDialog = showDialog;
		}

		@Override
		public void onStart() {
			super.onStart();
			if (showDialog) {
			}
		}

		@Override
		public void onSuccess(final ResponseInfo<String> responseInfo) {
			// The response body is passed on as the raw string, without parsing.
			httpInterface.postResult(responseInfo.result);
		}

		/**
		 * On failure the HttpInterface is never called, so the caller receives no result.
		 */
		@Override
		public void onFailure(final HttpException error, final String msg) {

		}

	}

}
