/*
 * Fetches a NewsArticleList, with the caller's query string appended to the URL; the UI hooks are
 * empty.
 */
package com.meltaro.app.task;

import android.content.Context;

import com.meltaro.app.bean.NewsArticleList;

public class GetArticleListTask extends BaseTask<NewsArticleList> {

	private static final String TAG = "GetArticleListTask";
	/**
	 * Raw query text placed after '?'; set it before sendRequest, which reads the URL only once.
	 */
	private String urlParam;

	public GetArticleListTask(Context context) {
		super(context);
	}

	@Override
	public void updateUI(NewsArticleList result) {
	}

	@Override
	public void upadteErroUI(String message) {
	}

	@Override
	public String getRequestUrl() {
		return "http://www.news-app.example/api/Article/GetArticleList/?" + urlParam;
	}

	@Override
	public String getGroup() {
		return TAG;
	}

	public String getUrlParam() {
		return urlParam;
	}

	public void setUrlParam(String urlParam) {
		this.urlParam = urlParam;
	}

}
