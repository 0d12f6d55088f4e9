/*
 * Shows a modal loading message with no title over a dimmed background. The static show method
 * builds, configures and displays the dialog in one call, then returns it so the caller can
 * dismiss it later.
 */
package com.meltaro.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.meltaro.app.R;

/**
 * 自定义加载Dialog
 */
public class LegendaryLoadingDialog extends Dialog {

    protected LegendaryLoadingDialog(Context context, boolean cancelable,
                                     DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected LegendaryLoadingDialog(Context context) {
        super(context);
    }

    protected LegendaryLoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Plain assignment replaces any existing window flags with only the dim flag; a dimAmount
        // of 0.3 darkens the content behind to 30% of full dimming.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.3f;
    }

    public static LegendaryLoadingDialog show(Context context, String message,
                                              boolean cancelable, DialogInterface.OnCancelListener cancelListener) {

        LegendaryLoadingDialog loadingDialog = new LegendaryLoadingDialog(context);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setOnCancelListener(cancelListener);
        // Must come before setContentView, since Android rejects window features once content has
        // been set.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.legendary_loading_dialog_layout);
        ((TextView) loadingDialog.findViewById(R.id.loading_message_textview)).setText(message);

        loadingDialog.show();
        return loadingDialog;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch without calling Dialog's own handler, so touching outside never
        // cancels it; cancelling is left to the back key, governed by setCancelable, or to the
        // caller.
        return true;
    }
}
