/*
 * Sends WebSocket requests off the calling thread. Each method starts a new Thread that builds a
 * JSON body and hands it with a method name to WebSocketUtil.sendMessage; nothing is returned to
 * the caller.
 */
package com.valrevia.PMTAndroid.util;

import com.valrevia.PMTAndroid.websocket.WebSocketUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkRequest {
    public static void sendQuestRequest(){
    }
//    根据b_id查询实时数据
    public static void queryCurrentBattery(final Integer b_id){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject dataObject = new JSONObject();
                    dataObject.put("b_id", b_id);
                    WebSocketUtil.sendMessage("queryBatteryCurrent",dataObject);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void queryMoneyPage(final String method) {
        new Thread(new Runnable() {
            @Override
            public void run() {
//                获取现有余额
                try {
                    // The caller's method name is passed through with an empty {} body.
                    WebSocketUtil.sendMessage(method,new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


}
