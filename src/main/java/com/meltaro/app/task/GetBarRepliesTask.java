/*
 * Fetches a ReplyBarListEntity whose query string comes from setUrlParam; the UI hooks are empty.
 */
package com.meltaro.app.task;

import android.content.Context;

import com.meltaro.app.bean.ReplyBarListEntity;

public class GetBarRepliesTask extends BaseTask<ReplyBarListEntity> {

	private static final String TAG = "GetBarRepliesTask";
	/**
	 * Appended after '?' as is; it must be set before sendRequest builds the request.
	 */
	private String urlParam;

	public GetBarRepliesTask(Context context) {
		super(context);
	}

	@Override
	public void updateUI(ReplyBarListEntity result) {
	}

	@Override
	public void upadteErroUI(String message) {
	}

	@Override
	public String getRequestUrl() {
		return "http://www.news-app.example/api/Bar/GetBarReplies/?" + urlParam;
	}

	@Override
	public String getGroup() {
		return TAG;
	}

	public void setUrlParam(String urlParam) {
		this.urlParam = urlParam;
	}

}
