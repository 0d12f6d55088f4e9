/*
 * Relative layout that reports the keyboard showing or hiding from large height changes and passes
 * taps on blank areas to a close callback.
 */
package com.meltaro.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 监听软键盘弹出/收起(窗口 adjustResize 时高度变化), 点击空白区域回调
 */
public class KeyboardLayout extends RelativeLayout {

	public static final int KEYBOARD_STATE_SHOW = -3;
	public static final int KEYBOARD_STATE_HIDE = -2;

	private onKybdsChangeListener mListener;
	private OnTouchToClose mOnTouchToClose;

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		mListener = listener;
	}

	public void setOnTouchToClose(OnTouchToClose onTouchToClose) {
		mOnTouchToClose = onTouchToClose;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A shrink or growth by more than a quarter of the height is taken as the keyboard.
		if (mListener != null && oldh != 0) {
			// The check above skips the first layout, when oldh is 0; for example, a drop from
			// 1000 to 600 is 400, more than 250, and reports show.
			if (oldh - h > oldh / 4) {
				mListener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
			} else if (h - oldh > h / 4) {
				// Growth is compared with the new height, so going from 600 back to 1000 is 400
				// against 250 and reports hide.
				mListener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
			}
		}
	}

	/**
	 * Reached only by touches that no child consumed, i.e. on the blank area.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && mOnTouchToClose != null) {
			mOnTouchToClose.onTouchToClose();
			// Consuming the down event makes this layout receive the rest of that gesture as well.
			return true;
		}
		return super.onTouchEvent(event);
	}

	public interface onKybdsChangeListener {
		public void onKeyBoardStateChange(int state);
	}

	public interface OnTouchToClose {
		public void onTouchToClose();
	}
}
