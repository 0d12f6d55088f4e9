/*
 * Creates and starts the single Volley queue, with a disk cache and an HttpURLConnection-based
 * network.
 */
package com.meltaro.app.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/** Volley 请求队列，缓存放在 cachePath 下的 volley 目录 */
public class RequestManager {

	private static RequestQueue mRequestQueue;

	public static void init(String cachePath, Context context) {
		mRequestQueue = new RequestQueue(new DiskBasedCache(new File(cachePath, "volley")),
				new BasicNetwork(new HurlStack()));
		// init must run before HttpUtils adds any request, because the queue is null until then.
		mRequestQueue.start();
	}

	static RequestQueue getRequestQueue() {
		return mRequestQueue;
	}
}
