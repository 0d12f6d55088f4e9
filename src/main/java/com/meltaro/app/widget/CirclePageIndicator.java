/*
 * Draws one circle per page in a centred row, filling the current page and outlining the rest. The
 * count comes from setmCount and the current page from onPageSelected, and each triggers a redraw.
 * setRadius also remeasures, because the height depends on the radius.
 */
package com.meltaro.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 顶图页码圆点: 每页一个圆, 当前页实心
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mCount;
	private int mCurrent;
	private float mRadius = 6;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(2);
	}

	/** The pager reports its pages through NewsFragment, so nothing is kept of it. */
	public void setViewPager(ViewPager view) {
		invalidate();
	}

	public void setmCount(int count) {
		mCount = count;
		invalidate();
	}

	public void setRadius(float radius) {
		mRadius = radius;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height fits one circle plus the stroke and padding; for example, radius 6 and stroke
		// 2 give 14 pixels before padding.
		int height = (int) (mRadius * 2 + mPaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float step = mRadius * 3;
		// Circles sit three radii apart, so with radius 6, three pages and a width of 100 the
		// centres fall at 32, 50 and 68.
		float x = (getWidth() - step * (mCount - 1)) / 2f;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < mCount; i++) {
			mPaint.setStyle(i == mCurrent ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(x + step * i, y, mRadius, mPaint);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * position is the real page (the caller passes position % count for its looping pager).
	 */
	@Override
	public void onPageSelected(int position) {
		mCurrent = position;
		invalidate();
	}
}
