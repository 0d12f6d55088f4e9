/*
 * Fetches an UpdateEntity from a fixed URL with no parameters; both UI hooks are empty, so the
 * result is used only where they are overridden.
 */
package com.meltaro.app.task;

import android.content.Context;

import com.meltaro.app.bean.UpdateEntity;

public class CheckUpdateTask extends BaseTask<UpdateEntity> {

	private static final String TAG = "CheckUpdateTask";

	public CheckUpdateTask(Context context) {
		super(context);
	}

	@Override
	public void updateUI(UpdateEntity result) {
	}

	@Override
	public void upadteErroUI(String message) {
	}

	@Override
	public String getRequestUrl() {
		return "http://www.news-app.example/api/Update/Check/";
	}

	@Override
	public String getGroup() {
		return TAG;
	}

}
