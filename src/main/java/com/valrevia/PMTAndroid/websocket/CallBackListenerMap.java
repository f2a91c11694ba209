/*
 * Keeps one callback per tag in a static map shared by the whole app. Screens register under a
 * tag, and the WebSocket handler looks them up; a repeated tag replaces the earlier listener.
 */
package com.valrevia.PMTAndroid.websocket;

import java.util.HashMap;
import java.util.Map;

public class CallBackListenerMap {

    private static Map<String,CallBackListener> map = new HashMap<String, CallBackListener>();

    public static void putListener(String tag, CallBackListener callBack){
        map.put(tag, callBack);
    }

    public static CallBackListener getListener(String tag){
        return map.get(tag);
    }
}
