/*
 * Fetches a UserProfile whose query string comes from setUrlParam; the UI hooks are empty.
 */
package com.meltaro.app.task;

import android.content.Context;

import com.meltaro.app.bean.UserProfile;

public class GetUserProfileTask extends BaseTask<UserProfile> {

	private static final String TAG = "GetUserProfileTask";


	/**
	 * Query text placed after '?'; set it before sendRequest.
	 */
	private String urlParam;

	public GetUserProfileTask(Context context) {
		super(context);
	}

	@Override
	public void updateUI(UserProfile result) {
	}

	@Override
	public void upadteErroUI(String message) {
	}

	@Override
	public String getRequestUrl() {
		return "http://www.news-app.example/api/User/getuser/?" + urlParam;
	}

	@Override
	public String getGroup() {
		return TAG;
	}

	public void setUrlParam(String urlParam) {
		this.urlParam = urlParam;
	}

}
