/*
 * Base activity that gives its subclasses a main-thread handler wired back to themselves.
 */
package com.meltaro.app.framework;

import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.meltaro.app.utils.LegendaryHandler;

/**
 * Activity 基类：mHandler 在主线程收到的每条消息都交给 handlerLegendaryMessage。
 */
public class LegendaryActivity extends FragmentActivity {

	/**
	 * The handler is built with this activity but holds it only weakly, so messages still queued
	 * after the activity is collected are dropped.
	 */
	protected LegendaryHandler mHandler = new LegendaryHandler(this);

	/** 子类按 msg.what 处理消息 */
	public void handlerLegendaryMessage(Message msg) {
	}
}
