/*
 * Fetches HomeNewsTopics from a fixed URL with no parameters; both UI hooks are empty, so the
 * result is used only where they are overridden.
 */
package com.meltaro.app.task;

import android.content.Context;

import com.meltaro.app.bean.HomeNewsTopics;

public class GetTopPicArticeTask extends BaseTask<HomeNewsTopics> {

	private static final String TAG = "GetTopPicArticeTask";

	public GetTopPicArticeTask(Context context) {
		super(context);
	}

	@Override
	public void updateUI(HomeNewsTopics result) {

	}

	@Override
	public void upadteErroUI(String message) {

	}

	@Override
	public String getRequestUrl() {
		return "http://www.news-app.example/api/Article/GetTopPicArtice";
	}

	@Override
	public String getGroup() {
		return TAG;
	}

}
