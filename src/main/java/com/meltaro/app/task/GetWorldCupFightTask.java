/*
 * Fetches a WorldCupClashListEntity whose query string comes from setUrlParam; the UI hooks are
 * empty.
 */
package com.meltaro.app.task;

import android.content.Context;

import com.meltaro.app.bean.WorldCupClashListEntity;

public class GetWorldCupFightTask extends BaseTask<WorldCupClashListEntity> {

	private static final String TAG = "GetWorldCupFightTask";

	/**
	 * Query text placed after '?'; set it before sendRequest.
	 */
	private String urlParam;

	public GetWorldCupFightTask(Context context) {
		super(context);
	}

	@Override
	public void updateUI(WorldCupClashListEntity result) {
	}

	@Override
	public void upadteErroUI(String message) {
	}

	@Override
	public String getRequestUrl() {
		return "http://www.news-app.example/api/weixin/GetGuessList/?"+urlParam;
	}

	@Override
	public String getGroup() {
		return TAG;
	}

	public void setUrlParam(String urlParam) {
		this.urlParam = urlParam;
	}

}
