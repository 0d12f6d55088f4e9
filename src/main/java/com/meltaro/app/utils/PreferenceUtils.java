/*
 * Wraps one SharedPreferences file held in a static field.
 */
package com.meltaro.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltaro.app.AppConfig;

/**
 * 配置存储；静态方法使用最近一次 getInstance 传入的 Context 的配置文件。
 */
public class PreferenceUtils {

	private static final PreferenceUtils sInstance = new PreferenceUtils();
	private static SharedPreferences sPrefs;

	public static PreferenceUtils getInstance(Context context) {
		// Each call rebinds the shared field for every caller, so getInstance must have run once
		// before any static method is used.
		sPrefs = context.getSharedPreferences(AppConfig.LEGENDARY_PREFS, Context.MODE_PRIVATE);
		return sInstance;
	}

	public String getString(String key, String defValue) {
		return getStringValue(key, defValue);
	}

	public static String getStringValue(String key, String defValue) {
		return sPrefs.getString(key, defValue);
	}

	public static void setStringValue(String key, String value) {
		// apply writes to disk in the background, while later reads already see the new value.
		sPrefs.edit().putString(key, value).apply();
	}

	public static void removeKeyValue(String key) {
		sPrefs.edit().remove(key).apply();
	}
}
