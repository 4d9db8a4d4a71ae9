package com.dormerex.licaiapp.listener;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dormerex.licaiapp.app.App;
import com.dormerex.licaiapp.app.Const;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared by the *Connect classes: posts one backend action through the app's Volley queue with the
 * form field jsonstr, and hands the raw body or an error text to a Result on the main thread.
 */
final class HttpConnect {

	interface Result {
		void onSuccess(String body);

		void onFail(String error);
	}

	private HttpConnect() {
	}

	/** A JSON object text from alternating keys and values. */
	static String json(Object... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		// Key order in the text follows the HashMap, not the argument order.
		return new JSONObject(map).toString();
	}

	/** POSTs to interface.php?action=action; jsonstr null sends no parameters. */
	static void post(String action, final String jsonstr, final Result result) {
		postTo(Const.WEB_URL + action, jsonstr, result);
	}

	/** As post, to a whole URL (https for fields that carry a password). */
	static void postTo(String url, final String jsonstr, final Result result) {
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						result.onSuccess(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Timeouts, HTTP errors and connection failures all arrive as the error's
						// toString text.
						result.onFail(error.toString());
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// A null jsonstr gives an empty form, not an empty jsonstr field.
				if (jsonstr != null) {
					params.put("jsonstr", jsonstr);
				}
				return params;
			}
		};
		// Responses are never cached, so every call reaches the server.
		request.setShouldCache(false);
		// Volley delivers both listeners on the main thread.
		App.requestQueue.add(request);
	}
}
