/*
 * Adds requests to or cancels them on the shared Volley queue, so RequestManager.init must have
 * run first.
 */
package com.meltaro.app.utils;

import com.android.volley.Request;

public class HttpUtils {

	public static void addRequest(Request<?> request) {
		RequestManager.getRequestQueue().add(request);
	}

	public static void cancelAllRequest(String tag) {
		RequestManager.getRequestQueue().cancelAll(tag);
	}
}
