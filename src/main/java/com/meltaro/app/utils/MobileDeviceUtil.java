/*
 * Reads pixel size and density from the context's resources; getInstance returns a new object on
 * every call.
 */
package com.meltaro.app.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** 屏幕尺寸(像素)与密度 */
public class MobileDeviceUtil {

	private final DisplayMetrics mMetrics;

	private MobileDeviceUtil(Context context) {
		mMetrics = context.getResources().getDisplayMetrics();
	}

	public static MobileDeviceUtil getInstance(Context context) {
		return new MobileDeviceUtil(context);
	}

	public int getScreenWidth() {
		return mMetrics.widthPixels;
	}

	public int getScreenHeight() {
		return mMetrics.heightPixels;
	}

	public float getScreenDensity() {
		// For example, 2.0 on a 320 dpi screen.
		return mMetrics.density;
	}
}
