package com.meltaro.app.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

/**
 * 消息提示框
 */
public class LegendaryToast {


    /**自定义样式提示框
     * @param context
     * @param content 提示内容
     * @param layoutId 布局ID
     */
    public static void showToast(Context context, String content, int layoutId) {
        // Inflated with no parent, so the root's layout params in the layout file are not applied.
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        showToast(context, content, view);
    }

    /**自定义样式提示框
     * @param context
     * @param content 提示内容
     * @param view 布局
     */
    public static void showToast(Context context, String content, View view) {
        showToast(context, content, view, Gravity.BOTTOM, Toast.LENGTH_SHORT);
    }


    /**默认样式提示框,显示在屏幕下方
     * @param context 上下文
     * @param content 提示内容
     */
    public static void showToast(Context context, String content) {
        showToast(context, content, null, Gravity.BOTTOM, Toast.LENGTH_SHORT);
    }


    /**
     * @param context 上下文
     * @param content 提示内容
     * @param view 布局,为null时使用默认样式
     * @param position 位置
     * @param duration 显示时长
     */
    public static void showToast(Context context, String content,
                                 View view, int position, int duration) {
        // A custom view needs a bare Toast, because makeText supplies its own default view; a null
        // view keeps that default style.
        Toast toast = view != null ? new Toast(context) : Toast.makeText(context, content, duration);
        if (view != null)
            toast.setView(view);
        // setText needs the platform's message text view, which a custom view may not have.
        if (view == null || view.findViewById(android.R.id.message) != null)
            toast.setText(content);
        // Offsets are always 0; position is a Gravity constant.
        toast.setGravity(position, 0, 0);
        toast.setDuration(duration);
        toast.show();
    }
}
