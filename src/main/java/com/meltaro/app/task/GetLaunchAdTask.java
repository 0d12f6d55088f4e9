/*
 * Fetches a LaunchImageDataEntity from a fixed URL with no parameters; both UI hooks are empty, so
 * the result is used only where they are overridden.
 */
package com.meltaro.app.task;

import android.content.Context;

import com.meltaro.app.bean.LaunchImageDataEntity;

public class GetLaunchAdTask extends BaseTask<LaunchImageDataEntity> {

	private static final String TAG = "GetLaunchAdTask";

	public GetLaunchAdTask(Context context) {
		super(context);
	}

	@Override
	public void updateUI(LaunchImageDataEntity result) {
	}

	@Override
	public void upadteErroUI(String message) {
	}

	@Override
	public String getRequestUrl() {
		return "http://www.news-app.example/Api/Ad/GetIndexAd/";
	}

	@Override
	public String getGroup() {
		return TAG;
	}

}
