/*
 * Receives the response body text of a successful HttpUtil request.
 */
package com.dormerex.licaiapp.utils;

public interface HttpInterface {
	public void postResult(String result);
}
