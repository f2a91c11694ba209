/*
 * Creates a dialog whose only content is an indeterminate ProgressBar and which ignores taps
 * outside it.
 */
package com.valrevia.PMTAndroid.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 网络请求时的加载框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        setCanceledOnTouchOutside(false);
    }

    public static LoadingDialog showDialog(Context context) {
        // Only constructs the dialog; the caller must still call show().
        return new LoadingDialog(context);
    }
}
