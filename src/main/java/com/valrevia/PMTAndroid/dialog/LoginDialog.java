/*
 * Shows a two-button prompt asking the user to log in first: confirming dismisses it and starts
 * the entry activity from the given activity, while cancelling only dismisses it.
 */
package com.valrevia.PMTAndroid.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.valrevia.PMTAndroid.activity.entry;

public class LoginDialog {
    public static void showDialog(final Activity activity) {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                activity);
        customBuilder.setTitle("系统提示").setMessage("请先登录")
                .setPositionButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Uses the activity passed to showDialog, captured as final by this
                        // listener, to launch entry.
                        Intent intent = new Intent(activity, entry.class);
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })

                .create().show();
    }

}
