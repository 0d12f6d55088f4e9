/*
 * Shows a caller-supplied view as a full-width, content-height popup at the bottom of the parent's
 * window, with the soft keyboard forced open and the window resized around it.
 */
package com.meltaro.app.widget;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 在屏幕底部显示弹出窗口
 */
public class LegendaryPopupWindow {
    /**
     * Overwritten on every call, so it refers only to the most recently shown popup.
     */
    private static PopupWindow popupWindow;

    public static PopupWindow setView(View view, View parent) {
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // An empty background drawable lets the popup receive touches outside it and be dismissed
        // by them.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        return popupWindow;
    }
}
