/*
 * OkHttp interceptor that retries a request once with a new bearer token when the server answers
 * 401. On 401 it calls getNewToken, which posts a refresh through HttpUtil when a token is stored
 * and hands any reply containing access_token to ParseJSON.parseToken. getNewToken returns "" on
 * every path, so intercept then waits one second and reads the stored "token" bean to build the
 * Authorization header.
 */
package com.valrevia.PMTAndroid.util;

import android.util.Log;

import com.valrevia.PMTAndroid.basic.MyActivityManager;
import com.valrevia.PMTAndroid.entity.Token;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenInterceptor implements Interceptor {
    private static final String TAG = "TokenInterceptor";
    private static int count = 0;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Response originalResponse = chain.proceed(originalRequest); //先执行一次请求，判断token是否过期
        Log.d(TAG, "response.code="+originalResponse.code());
        if (isTokenExpired(originalResponse)) {
            Log.d(TAG, "自动刷新Token,然后重新请求数据");
            String newToken = getNewToken();
            Log.d("info","拦截器获得token："+newToken);
            if (newToken.equals("")){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Token token = (Token)SharePreferencesSave.getBean(MyActivityManager.getInstance().getCurrentActivity(),"token");
                // With no stored token or access token, newToken stays "" and the header holds
                // only "Bearer ".
                if (token != null && token.getAccess_token() != null){
                    newToken = token.getAccess_token();
                }
            }
            Request newRequest = chain.request().newBuilder()
                    .header("Authorization", "Bearer "+newToken)   //添加新的token
                    .build();
            originalResponse.close();//关闭401的响应，才能重新请求
            // The retry's response is returned as is, so a second 401 reaches the caller without
            // another refresh.
            return chain.proceed(newRequest);//重新请求
        } else {
            return originalResponse;

        }

    }


    private boolean isTokenExpired(Response response) {
        // Only status 401 triggers a refresh; every other code passes through unchanged.
        if (response.code() == 401) {
            return true;
        }
        return false;
    }

    /**
     * 更新token的同步请求
     */
    public static String getNewToken() {

        Token token = (Token) SharePreferencesSave.getBean(MyActivityManager.getInstance().getCurrentActivity(), "token");
        Log.d("test", "获取存储的token" + token);
        // No refresh is sent when no token bean is stored.
        if (token != null) {
            String reply = null;
            try {
                reply = HttpUtil.refreshPost(HttpUtil.REFRESH, MyActivityManager.getInstance().getCurrentActivity());
                if (reply != null) {
                    JSONObject replyJson = new JSONObject(reply);
                    if (replyJson.has("access_token")) {
                        ParseJSON.parseToken(reply, MyActivityManager.getInstance().getCurrentActivity());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";

    }

}
