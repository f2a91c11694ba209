/*
 * Delivers one server reply to a screen, as a raw string plus its method code.
 */
package com.valrevia.PMTAndroid.websocket;

public interface CallBackListener {
    public void getResponse(String response,int flag);
}
