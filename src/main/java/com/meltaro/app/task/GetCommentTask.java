/*
 * Fetches a CommentEntity for a caller-supplied query; the UI hooks are empty.
 */
package com.meltaro.app.task;

import android.content.Context;

import com.meltaro.app.bean.CommentEntity;

public class GetCommentTask extends BaseTask<CommentEntity> {

	/**
	 * Public, so other code can cancel this group's requests by this tag.
	 */
	public static final String TAG = "GetCommentTask";
	/**
	 * Query text placed after '?'; set it before sendRequest.
	 */
	private String urlParam;

	public GetCommentTask(Context context) {
		super(context);
	}

	@Override
	public void updateUI(CommentEntity result) {
	}

	@Override
	public void upadteErroUI(String message) {
	}

	@Override
	public String getRequestUrl() {
		return "http://www.news-app.example/api/Article/GetArticleComment/?" + urlParam;
	}

	@Override
	public String getGroup() {
		return TAG;
	}

	public void setUrlParam(String urlParam) {
		this.urlParam = urlParam;
	}

}
