/*
 * Comment submission task that gives BaseTask the article comment endpoint and returns its TAG as
 * the group, and does nothing with the result or the error message.
 */
package com.meltaro.app.task;

import android.content.Context;

import com.meltaro.app.bean.BaseEntity;

public class SubmitCommentTask extends BaseTask<BaseEntity> {

	private static final String TAG = "SubmitCommentTask";

	public SubmitCommentTask(Context context) {
		super(context);
	}

	@Override
	public void updateUI(BaseEntity result) {
	}

	@Override
	public void upadteErroUI(String message) {
	}

	@Override
	public String getRequestUrl() {
		return "http://www.news-app.example/api/Article/SubmitComment/";
	}

	@Override
	public String getGroup() {
		return TAG;
	}

}
