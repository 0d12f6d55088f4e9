/*
 * Base for one-shot HTTP tasks that parse a JSON reply into T. sendRequest optionally shows a
 * loading dialog, builds a GsonRequest from the subclass's URL tagged with its group, and hands it
 * to HttpUtils. On success it logs the result, closes the dialog and calls updateUI; on failure it
 * logs, closes the dialog and calls upadteErroUI with the error text. Subclasses supply the URL,
 * the group used as both request tag and log tag, and the two UI hooks.
 */
package com.meltaro.app.task;

import android.content.Context;
import android.content.DialogInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltaro.app.R;
import com.meltaro.app.http.GsonRequest;
import com.meltaro.app.utils.AppDebug;
import com.meltaro.app.utils.CommonUtility;
import com.meltaro.app.utils.HttpUtils;
import com.meltaro.app.widget.LegendaryLoadingDialog;

import java.util.Map;

public abstract class BaseTask<T> {

	private Context mContext;
	private LegendaryLoadingDialog progressDialog;
	// 是否显示Progress
	private boolean isShowProgress = false;

	public BaseTask(Context context) {
		this.mContext = context;
	}

	/**
	 * Cancelling the dialog cancels every request in this task's group, not only this one.
	 */
	protected void onPreExecute() {
		if (isShowProgress) {
			progressDialog = CommonUtility.showLoadingDialog(mContext,
					mContext.getString(R.string.loading), true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							HttpUtils.cancelAllRequest(getGroup());
						}
					});
		}
	}

	public void onResponseError(VolleyError error) {
		// The URL is logged without its query string.
		AppDebug.e(getGroup(), error + "&&&&&" + getLoggableUrl());
		dissmiss();
		upadteErroUI(error.toString());
	}

	// Query strings may carry tokens, so they are left out of the log.
	private String getLoggableUrl() {
		String url = getRequestUrl();
		// Example: "a/b?x=1" has '?' at index 3 and yields "a/b"; a URL without '?', or null, is
		// returned unchanged.
		int query = url == null ? -1 : url.indexOf('?');
		return query < 0 ? url : url.substring(0, query);
	}

	/**
	 * 当出现错误时调用
	 * 
	 * @param message
	 */
	public abstract void upadteErroUI(String message);

	/**
	 * Does nothing when no dialog was shown.
	 */
	private void dissmiss() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 数据请求成功时调用。
	 * 
	 * @param result
	 */
	public abstract void updateUI(T result);

	/**
	 * Request Url
	 * 
	 * @return
	 */
	public abstract String getRequestUrl();

	/**
	 * TAG
	 * 
	 * @return
	 */
	public abstract String getGroup();

	/**
	 * 是否显示Progress
	 * 
	 * @return
	 */
	public boolean isShowProgress() {
		return isShowProgress;
	}

	/**
	 * 设置请求的时候是否显示Progress
	 * 
	 * @param isShowProgress
	 */
	public void setShowProgress(boolean isShowProgress) {
		this.isShowProgress = isShowProgress;
	}

	public void cancelRequest(String tag) {
		HttpUtils.cancelAllRequest(tag);
	}

	/**
	 * Without parameters, the full overload receives a null map.
	 */
	public void sendRequest(int method, Class<T> clazz) {
		sendRequest(method, clazz, false);
	}

	public void sendRequest(int method, Class<T> clazz, boolean isCache) {
		sendRequest(method, null, clazz, isCache);
	}
	
	public void sendRequest(Map<String, String> param, Class<T> clazz) {
		sendRequest(param, clazz, false);
	}
	
	/**
	 * Passing a parameter map always sends a POST.
	 */
	public void sendRequest(Map<String, String> param, Class<T> clazz, boolean isCache) {
		sendRequest(Request.Method.POST, param, clazz, isCache);
	}

	/**
	 * getRequestUrl is read once here, so URL parameters must be set on the subclass before this
	 * call.
	 */
	public void sendRequest(int method, Map<String, String> param,
			Class<T> clazz, boolean isCache) {
		onPreExecute();
		GsonRequest<T> gsonRequest = new GsonRequest<T>(method,
				getRequestUrl(),param, clazz, new Response.Listener<T>() {

					@Override
					public void onResponse(T result) {
						AppDebug.e(getGroup(), getLoggableUrl() + "*****"
								+ result.toString());
						dissmiss();
						updateUI(result);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						onResponseError(error);
					}
				});
		gsonRequest.setCache(isCache);
		// With the group as tag, cancelRequest(getGroup()) or cancelling the dialog removes this
		// request.
		gsonRequest.setTag(getGroup());
		HttpUtils.addRequest(gsonRequest);
	}

}
