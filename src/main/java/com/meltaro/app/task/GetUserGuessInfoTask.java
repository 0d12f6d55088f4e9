/*
 * Fetches a WorldCupUserInfo for the token given through setUrlParam; the UI hooks are empty.
 */
package com.meltaro.app.task;

import android.content.Context;

import com.meltaro.app.bean.WorldCupUserInfo;

public class GetUserGuessInfoTask extends BaseTask<WorldCupUserInfo> {

	private static final String TAG = "GetUserGuessInfoTask";
	/**
	 * Starts as "", so until it is set the URL ends in "token=" with no value; BaseTask's log
	 * drops the query, so the token is not logged.
	 */
	private String urlParam = "";

	public GetUserGuessInfoTask(Context context) {
		super(context);
	}

	@Override
	public void updateUI(WorldCupUserInfo result) {
	}

	@Override
	public void upadteErroUI(String message) {
	}

	@Override
	public String getRequestUrl() {
		return "http://www.news-app.example/api/weixin/GetUserGuessInfo/?token="+urlParam;
	}

	@Override
	public String getGroup() {
		return TAG;
	}

	public void setUrlParam(String urlParam) {
		this.urlParam = urlParam;
	}

}
