/*
 * Fetches a GuessDetailEntity whose query string comes from setUrlParam; the UI hooks are empty.
 */
package com.meltaro.app.task;

import android.content.Context;

import com.meltaro.app.bean.GuessDetailEntity;

public class GetGuessDetailTask extends BaseTask<GuessDetailEntity> {

	private static final String TAG = "GetGuessDetailTask";
	/**
	 * Appended after '?' as is; it must be set before sendRequest builds the request.
	 */
	private String urlParam;

	public GetGuessDetailTask(Context context) {
		super(context);
	}

	@Override
	public void updateUI(GuessDetailEntity result) {
	}

	@Override
	public void upadteErroUI(String message) {
	}

	@Override
	public String getRequestUrl() {
		return "http://www.news-app.example/api/weixin/GetGuessDetail/?" + urlParam;
	}

	@Override
	public String getGroup() {
		return TAG;
	}

	public void setUrlParam(String urlParam) {
		this.urlParam = urlParam;
	}

}
