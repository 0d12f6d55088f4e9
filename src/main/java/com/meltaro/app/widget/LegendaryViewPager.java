/*
 * Gives ViewPager an optional listener that is told about touches after the normal paging handling
 * runs.
 */
package com.meltaro.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager触摸触发接口
 */
public class LegendaryViewPager extends ViewPager {
	public LegendaryViewPager(Context context) {
		super(context);
	}

	public LegendaryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private LegendaryTouchedListener mLegendaryTouchedListener;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The listener runs after paging for every event that reaches this method, whether down,
		// move or up, and does not change the returned result; events consumed by child views
		// never arrive here.
		boolean handled = super.onTouchEvent(ev);
		if (mLegendaryTouchedListener != null) {
			mLegendaryTouchedListener.onTouched();
		}
		return handled;
	}

	public LegendaryTouchedListener getmLegendaryTouchedListener() {
		return mLegendaryTouchedListener;
	}

	public void setLegendaryTouchedListener(
			LegendaryTouchedListener mLegendaryTouchedListener) {
		this.mLegendaryTouchedListener = mLegendaryTouchedListener;
	}

	public interface LegendaryTouchedListener {
		public void onTouched();
	}
}
