/*
 * Volley request that decodes the response body with Gson into the class given at construction,
 * can save the raw JSON to disk, and hands the object to the listener. Volley reads getParams for
 * POST bodies, runs parseNetworkResponse on a worker thread, then calls deliverResponse with the
 * parsed result. The cache flag must be set before the request is queued.
 */
package com.meltaro.app.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.meltaro.app.LegendaryApplication;
import com.meltaro.app.utils.FileUtils;
import com.meltaro.app.utils.MobileMD5;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 用Gson把返回的Json解析成T；POST时以表单发送params。
 */
public class GsonRequest<T> extends Request<T> {

	private final Gson mGson = new Gson();
	private final Map<String, String> mParams;
	private final Class<T> mClazz;
	private final Response.Listener<T> mListener;
	private boolean isCache;

	public GsonRequest(int method, String url, Map<String, String> params, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mParams = params;
		mClazz = clazz;
		mListener = listener;
	}

	/**
	 * 为true时，解析成功的Json写到 LegendaryApplication.jsonPath + MD5(url)
	 */
	public void setCache(boolean isCache) {
		this.isCache = isCache;
	}

	@Override
	protected Map<String, String> getParams() {
		return mParams;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header and falls back to UTF-8 when the
			// header names none.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			T result = mGson.fromJson(json, mClazz);
			// The file is written only after Gson parsed the text, so a malformed body never
			// reaches it; the name is the MD5 of the full URL, so repeated requests overwrite the
			// same file.
			if (isCache) {
				FileUtils.write(LegendaryApplication.jsonPath + MobileMD5.encrypt(getUrl(), "UTF-8"),
						json.getBytes("UTF-8"));
			}
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException | JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}
}
