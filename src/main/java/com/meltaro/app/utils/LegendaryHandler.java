/*
 * Main-looper handler that forwards each message to the activity it was built for, as long as that
 * activity still exists.
 */
package com.meltaro.app.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meltaro.app.framework.LegendaryActivity;

import java.lang.ref.WeakReference;

/**
 * 主线程Handler，把消息交给LegendaryActivity.handlerLegendaryMessage；只弱引用Activity。
 */
public class LegendaryHandler extends Handler {

	private final WeakReference<Activity> mActivity;

	public LegendaryHandler(Activity activity) {
		super(Looper.getMainLooper());
		mActivity = new WeakReference<Activity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		Activity activity = mActivity.get();
		// Drops the message when the activity was collected or is not a LegendaryActivity.
		if (activity instanceof LegendaryActivity) {
			((LegendaryActivity) activity).handlerLegendaryMessage(msg);
		}
	}
}
