/*
 * Shows a confirm dialog from a worker thread and, on confirm, posts a form on a new thread and
 * reports the server's reply in message dialogs on the UI thread. showDialog appends the entries
 * to the message, prepares a looper on the calling thread and blocks in Looper.loop() until
 * dismissing the dialog quits that looper. In the reply, an "info" text and a "tag" of "success"
 * each open a separate showwindows dialog, so both can appear. The calling thread must not already
 * have a looper, since Looper.prepare() throws if it does.
 */
package com.valrevia.PMTAndroid.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import com.valrevia.PMTAndroid.dialog.CustomDialog;
import com.valrevia.PMTAndroid.util.HttpUtil;

import java.util.HashMap;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAlertDialog {

    /**
     * Entries are appended in HashMap iteration order, not insertion order; e.g. message "Hi" with
     * {a=1} gives "Hi\n\na:1", while an empty message gives just "a:1".
     */
    public static void showDialog(String title, String message, HashMap<String,String> entries, String path, FormBody.Builder builder, Activity activity){
        if (!entries.isEmpty()) {
            for (String key:entries.keySet()) {
                // Starting from an empty message avoids leading blank lines.
                if (message.equals("")) {
                    message=key+":"+entries.get(key);
                }else{
                    message=message+"\n\n"+key+":"+entries.get(key);
                }
            }
        }
        // Called from a worker thread; a looper is needed to show the dialog there
        Looper.prepare();

        CustomDialog.Builder dialogBuilder=new CustomDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositionButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing first triggers the dismiss listener, which quits the looper,
                        // so the calling thread returns while the post runs on its own thread.
                        dialog.dismiss();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // A null response shows nothing to the user.
                                String response=HttpUtil.okhttpPost(path,builder,activity);

                                if (response!=null) {
                                    try {

                                        JSONObject jsonObject = new JSONObject(response);
                                        // The windows are shown on the main thread, so this
                                        // thread ends after the reply.
                                        if (jsonObject.has("info")) {
                                            final String info = jsonObject.getString("info");
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showwindows(info,activity);
                                                }
                                            });
                                        }
                                        // Any tag other than "success" shows nothing.
                                        if (jsonObject.has("tag")) {
                                            if (jsonObject.getString("tag").equals("success")) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showwindows("租赁成功！",activity);
                                                    }
                                                });
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // Malformed JSON is only logged; no dialog appears.
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }).start();


                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel also quits the looper through the dismiss listener, and no
                        // request is sent.
                        dialog.dismiss();
                    }
                });

        CustomDialog customDialog = dialogBuilder.create();
        // loop() does not return until this looper quits, so the calling thread stays here while
        // the dialog is in use; closing the dialog quits it.
        customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The dialog was created on the prepared thread, so this callback runs there and
                // myLooper() is the one prepared above; quitSafely lets already queued messages
                // finish.
                Looper.myLooper().quitSafely();
            }
        });
        customDialog.show();
        Looper.loop();
    }
    /**
     * Must be called on a thread with a looper; the callers above use runOnUiThread. Its single
     * button only dismisses.
     */
    public static void showwindows(String text, Activity activity){
        CustomDialog.Builder dialogBuilder=new CustomDialog.Builder(activity).setMessage(text)
                .setPositionButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }});

        dialogBuilder.create().show();

    }
}
