/*
 * Fetches a NewsCategoryEntity from a fixed URL with no parameters; both UI hooks are empty, so
 * the result is used only where they are overridden.
 */
package com.meltaro.app.task;

import android.content.Context;

import com.meltaro.app.bean.NewsCategoryEntity;

public class GetCategoryTask extends BaseTask<NewsCategoryEntity> {

	private static final String TAG = "GetCategoryTask";

	public GetCategoryTask(Context context) {
		super(context);
	}

	@Override
	public void updateUI(NewsCategoryEntity result) {
	}

	@Override
	public void upadteErroUI(String message) {
	}

	@Override
	public String getRequestUrl() {
		return "http://www.news-app.example/api/Article/GetCategory/";
	}

	@Override
	public String getGroup() {
		return TAG;
	}

}
