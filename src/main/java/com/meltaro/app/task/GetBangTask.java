/*
 * Fetches a BangListEntiy from a fixed URL with no parameters; both UI hooks are empty, so the
 * result is used only where they are overridden.
 */
package com.meltaro.app.task;

import android.content.Context;

import com.meltaro.app.bean.BangListEntiy;

public class GetBangTask extends BaseTask<BangListEntiy> {

	private static final String TAG = "GetBangTask";

	public GetBangTask(Context context) {
		super(context);
	}

	@Override
	public void updateUI(BangListEntiy result) {
	}

	@Override
	public void upadteErroUI(String message) {
	}

	@Override
	public String getRequestUrl() {
		return "http://www.news-app.example/api/weixin/GetPointRankList/";
	}

	@Override
	public String getGroup() {
		return TAG;
	}

}
