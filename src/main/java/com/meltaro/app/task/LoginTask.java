/*
 * Login request task that gives BaseTask the login endpoint and returns its TAG as the group, and
 * does nothing with the result or the error message.
 */
package com.meltaro.app.task;

import android.content.Context;

import com.meltaro.app.bean.UserEntity;

public class LoginTask extends BaseTask<UserEntity> {

	private static final String TAG = "LoginTask";

	public LoginTask(Context context) {
		super(context);
	}

	@Override
	public void updateUI(UserEntity result) {
	}

	@Override
	public void upadteErroUI(String message) {
	}

	@Override
	public String getRequestUrl() {
		return "http://www.news-app.example/api/User/Login/";
	}

	@Override
	public String getGroup() {
		return TAG;
	}

}
