package com.meltaro.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.meltaro.app.widget.LegendaryLoadingDialog;
import com.meltaro.app.widget.LegendaryToast;

/**
 * Static shortcuts for toasts, the loading dialog and hiding the soft keyboard, each passed on to
 * LegendaryToast, LegendaryLoadingDialog or InputMethodManager.
 */
public class CommonUtility {

	public static void showToast(Context context, String content) {
		LegendaryToast.showToast(context, content);
	}

	/**
	 * @param isLong 是否长时间显示
	 */
	public static void showToast(Context context, String content, boolean isLong) {
		// Passes a null view, which showMiddleToast documents as the default style, and places the
		// toast at the bottom.
		LegendaryToast.showToast(context, content, null, Gravity.BOTTOM,
				isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}

	/** 屏幕中间显示，view 为 null 时用默认样式 */
	public static void showMiddleToast(Context context, View view, String content) {
		LegendaryToast.showToast(context, content, view, Gravity.CENTER, Toast.LENGTH_SHORT);
	}

	public static LegendaryLoadingDialog showLoadingDialog(Context context, String message,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		return LegendaryLoadingDialog.show(context, message, cancelable, cancelListener);
	}

	/** 隐藏软键盘并清除view的焦点 */
	public static void hideSoftKeyboard(Activity activity, View view) {
		// The keyboard is hidden first, using the view's window token, and only then is the focus
		// cleared.
		hideSoftKeyboardNotClear(activity, view);
		view.clearFocus();
	}

	/** 隐藏软键盘，view保留焦点 */
	public static void hideSoftKeyboardNotClear(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view must be attached to a window, because its window token tells the input manager
		// which keyboard to hide.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
