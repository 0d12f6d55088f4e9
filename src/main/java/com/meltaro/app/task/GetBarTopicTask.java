/*
 * Fetches a PostBarEntity; the UI hooks are empty.
 */
package com.meltaro.app.task;

import android.content.Context;

import com.meltaro.app.bean.PostBarEntity;

public class GetBarTopicTask extends BaseTask<PostBarEntity>{

	private static final String TAG = "GetBarTopicTask";
	/**
	 * Appended straight to the path with no '?', so it acts as a path segment, not a query; set it
	 * before sendRequest.
	 */
	private String urlParam;

	public GetBarTopicTask(Context context) {
		super(context);
	}

	@Override
	public void updateUI(PostBarEntity result) {
	}

	@Override
	public void upadteErroUI(String message) {
	}

	@Override
	public String getRequestUrl() {
		return "http://www.news-app.example/api/Bar/GetBarTopic/" + urlParam;
	}

	@Override
	public String getGroup() {
		return TAG;
	}
	
	public void setUrlParam(String urlParam) {
		this.urlParam = urlParam;
	}

}
