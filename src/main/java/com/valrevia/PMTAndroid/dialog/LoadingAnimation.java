/*
 * Keeps one non-cancelable loading dialog on screen while any lock is outstanding, counting locks
 * in a static counter shared by all callers. lock() shows the dialog only when the count reaches
 * 1, and unlock() dismisses and clears it at 0, so nested lock/unlock pairs show it once.
 */
package com.valrevia.PMTAndroid.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.valrevia.PMTAndroid.R;

public class LoadingAnimation{
    public static AlertDialog alertDialog;

    private static LoadingAnimation loadingAnimation;

    private static int counts;

    private LoadingAnimation() {
    }

    public static LoadingAnimation newInstance() {
        if (loadingAnimation == null) {
            loadingAnimation = new LoadingAnimation();
        }
        return loadingAnimation;
    }


    public void lock(Context context) {
        Log.d("info", "加载动画--------------");
        addCount();
        // Nested locks only raise the count; for example lock, lock, unlock leaves the count at 1
        // and the dialog still showing.
        if (getCounts() == 1) {
            if (alertDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context,
                        R.style.dialog);
                builder.setCancelable(false);
                alertDialog = builder.create();
                // Neither a touch outside nor back closes it while a lock is outstanding.
                alertDialog.setCanceledOnTouchOutside(false);

                //使用show()方法就相当于创建Dialog对话框并显示
                alertDialog.show();
                alertDialog.getWindow().setContentView(R.layout.lock);
            } else {
                alertDialog.show();
            }


        }
    }

    public void unlock() {
        Log.d("info", "去除动画--------------");
        jianCount();
        if (getCounts() == 0) {
            if (alertDialog == null)
                return;
            alertDialog.dismiss();
            // Cleared so that the next first lock builds a new dialog using that call's context.
            alertDialog = null;
        }
        // Extra unlocks push the count below zero; resetting it to 0 lets the next lock count as
        // the first again.
        if (getCounts() < 0)
            resetCounts();
    }

    public static synchronized void addCount() {
        counts++;
    }

    public static synchronized void jianCount() {
        counts--;
    }

    public static synchronized int getCounts() {
        return counts;
    }

    public static synchronized void resetCounts(){
        counts = 0;
    }
}
