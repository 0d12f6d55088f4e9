/*
 * Fetches a PostBarList for a caller-supplied query; the UI hooks are empty.
 */
package com.meltaro.app.task;

import android.content.Context;

import com.meltaro.app.bean.PostBarList;

public class GetBarTopicsListTask extends BaseTask<PostBarList> {

	/**
	 * The group "GetBarTopicsTask" differs from the class name, so cancel by this value.
	 */
	private static final String TAG = "GetBarTopicsTask";
	/**
	 * Query text placed after '?'; set it before sendRequest.
	 */
	private String paramUrl;

	public GetBarTopicsListTask(Context context) {
		super(context);
	}

	@Override
	public void updateUI(PostBarList result) {
	}

	@Override
	public void upadteErroUI(String message) {
	}

	@Override
	public String getRequestUrl() {
		return "http://www.news-app.example/api/Bar/GetBarTopics/?" + paramUrl;
	}

	@Override
	public String getGroup() {
		return TAG;
	}

	public String getParamUrl() {
		return paramUrl;
	}

	public void setParamUrl(String paramUrl) {
		this.paramUrl = paramUrl;
	}

}
