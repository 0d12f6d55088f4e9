/*
 * Checks the flag on every call and drops the message whenever it is false.
 */
package com.meltaro.app.utils;

import android.util.Log;

import com.meltaro.app.AppConfig;

/** 只在 AppConfig.ISDEBUG 时输出日志 */
public class AppDebug {

	public static void e(String tag, String msg) {
		if (AppConfig.ISDEBUG) {
			Log.e(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (AppConfig.ISDEBUG) {
			Log.i(tag, msg);
		}
	}
}
