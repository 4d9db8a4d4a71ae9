package com.dormerex.licaiapp.utils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers: one shared Gson and a JSONObject parser that never returns null.
 */
public class JsonUtil {

	/**
	 * Gson is thread-safe, so one instance is shared.
	 */
	private static final Gson GSON = new Gson();

	public static Gson getGsonInstence() {
		return GSON;
	}

	/**
	 * Parses the text as a JSON object; null or invalid text gives an empty object.
	 */
	public static JSONObject getJSONObject(String json) {
		if (json != null) {
			try {
				return new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Also reached after a parse error, so callers never get null.
		return new JSONObject();
	}
}
