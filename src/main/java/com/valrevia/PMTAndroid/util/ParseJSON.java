/*
 * Parses a login or token response and stores the result for later use. An error tag shows a Toast
 * on the UI thread. With a "data" key, user fields go to the ClientUser singleton and storage, and
 * the token is stored with an absolute expiry. Without "data", the whole object is mapped onto a
 * Token by AutoInto and stored only if it has an access token.
 */
package com.valrevia.PMTAndroid.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.valrevia.PMTAndroid.basic.MyActivityManager;
import com.valrevia.PMTAndroid.entity.ClientUser;
import com.valrevia.PMTAndroid.entity.Token;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseJSON {
    private static SharedPreferences sharedPreferences;

    public static void parseToken(String data,final Activity activity){
        // Null data does nothing. Malformed JSON is logged and dropped, and anything stored before
        // the exception stays stored.
        if (data!=null){
            try {
                JSONObject jsonObject = new JSONObject(data);
                Log.d("info", "token数据："+jsonObject);
                Token token = new Token();
//                判别，是否是错误信息
                if (jsonObject.has("tag") && jsonObject.getString("tag").equals("error")){
                    // The Toast is shown on the main thread, from whichever thread parses; the
                    // parse goes on.
                    final String info = jsonObject.getString("info");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                if (jsonObject.has("data")){
                    // The value is read with getString and parsed again, which works whether
                    // "data" holds a nested object or that object as a JSON string.
                    JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                    // Preferences come from the activity that MyActivityManager tracks as current,
                    // not from the activity passed in.
                    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyActivityManager.getInstance().getCurrentActivity());
                    SharedPreferences.Editor editor = sharedPreferences.edit();
//                  解析user
                    if (dataObject.has("user")){
                        ClientUser clientUser = ClientUser.getInstance();
                        JSONObject user = new JSONObject(dataObject.getString("user"));
                        if (user.has("id")){
                            clientUser.setId(user.getInt("id"));
                            Log.d("info", "登陆成功userid=================="+user.getInt("id"));
                            // The id is kept as an int on ClientUser and as a string under
                            // "user_id", which MqttUtil reads for its topics and client id; id 42
                            // is stored as "42".
                            SharePreferencesSave.putBean(activity,"user_id",user.getString("id"));
                        }
                        if (user.has("username")){
                            clientUser.setUsername(user.getString("username"));
                            editor.putString("account", user.getString("username"));
                            // apply() writes asynchronously, so the account may not be on disk yet
                            // when this method returns.
                            editor.apply();
                        }
                        if (user.has("b_id")){
                            clientUser.setB_id(user.getInt("b_id"));
                        }
                        // Saved whenever "user" exists, even if none of its fields were present.
                        SharePreferencesSave.putBean(activity,"clientUser",clientUser);
                    }

                    if (dataObject.has("token")){
                        JSONObject tokenObject = new JSONObject(dataObject.getString("token"));
                        if (tokenObject.has("access_token")){
                            token.setAccess_token(tokenObject.getString("access_token"));
                        }
                        if (tokenObject.has("token_type")) {
                            token.setToken_type(tokenObject.getString("token_type"));
                        }
                        if (tokenObject.has("refresh_token"))
                            token.setRefresh_token(tokenObject.getString("refresh_token"));
                        if (tokenObject.has("scope")) {
                            token.setScope(tokenObject.getString("scope"));
                        }
                        if (tokenObject.has("expires_in")) {
//                        替换字段为具体时间
                            token.setExpires_in(System.currentTimeMillis()+tokenObject.getLong("expires_in")*1000);
                        }
                        // Overwrites any token stored earlier, even if some of the fields were
                        // absent.
                        SharePreferencesSave.putBean(activity,"token",token);
                        Log.d("test", "存储的token" + token);
                    }
                }else {
                    Log.d("info", "parseJSON 解析并存储token"+jsonObject);
                    // This branch also handles error replies without "data"; the access token
                    // check below keeps such a reply from overwriting the stored token when the
                    // mapping leaves it null.
                    Token token_app = (Token) AutoInto.getOneInstanceEntity(jsonObject, Token.class);
                    if (token_app.getAccess_token()!=null){
                        SharePreferencesSave.putBean(activity,"token",token_app);
                        Log.d("test", "存储token2====="+token_app.toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
