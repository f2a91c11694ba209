/*
 * Static helpers that show alert dialogs. showDialog parses a JSON string and shows its "info"
 * text. back_battery shows a message, and its confirm button sends a "returnBattery" message
 * through WebSocketUtil, with type as obj_type and order_id as obj_id.
 */
package com.valrevia.PMTAndroid.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.WindowManager;

import com.valrevia.PMTAndroid.websocket.WebSocketUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义样式
 */
public class DialogStyle extends Dialog {
	public DialogStyle(Context context) {
		super(context);
	}

	/**
	 * Shows nothing if the text is null, is not a JSON object or has no "info" key; a parse error
	 * is only printed.
	 */
	public static void showDialog(String showInfo, Context mContext) {
		String info = "";
		if (showInfo != null) {
			JSONObject jb = null;
			try {
				jb = new JSONObject(showInfo);
				if (jb.has("info")) {
					info = jb.getString("info");
					AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("系统提示").setMessage(info)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								// An empty listener is enough because the positive button
								// dismisses the dialog after calling it.
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).create();
					// 以系统提示窗口类型显示
					// The system alert window type requires the overlay permission on the device.
					// Android 8.0 refuses it to apps, so there the dialog shows in the caller's
					// activity window.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
						dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					dialog.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}


		}
	}

	/**
	 * 归还电池提示框
	 */
	public static void back_battery(String show_msg, Context context, final Integer order_id, final Integer type) {
		// There is no cancel button; closing the dialog any other way sends nothing.
		AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle("系统提示").setMessage(show_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							JSONObject json_return_battery = new JSONObject();

							// JSONObject.put with a null value removes the key, so a null type or
							// order_id is left out of the message instead of being sent as null.
							json_return_battery.put("obj_type", type);
							json_return_battery.put("obj_id", order_id);
							WebSocketUtil.sendMessage("returnBattery", json_return_battery);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).create();
		alertDialog.show();
	}

}
