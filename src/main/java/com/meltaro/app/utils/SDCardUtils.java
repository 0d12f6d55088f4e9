/*
 * Picks the app's external or internal cache directory.
 */
package com.meltaro.app.utils;

import android.content.Context;

import java.io.File;

public class SDCardUtils {

	/**
	 * 应用缓存目录，以 "/" 结尾
	 * @param external 是否优先用SD卡上的缓存目录（不可用时用内部的）
	 */
	public static String getAppCachePath(Context context, boolean external) {
		File dir = external ? context.getExternalCacheDir() : null;
		// getExternalCacheDir gives null when shared storage is unavailable, which sends this to
		// the internal cache.
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir.getAbsolutePath() + "/";
	}
}
