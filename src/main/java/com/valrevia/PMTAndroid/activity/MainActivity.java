/*
 * Home screen: builds its entry buttons in code and loads weather for a fixed province and city on
 * a worker thread. When a saved token exists, it also starts MQTT and WebSocket and registers
 * itself for WebSocket callbacks. The public static msg_handler acts on messages by their what
 * code (1 new-message hint, 2 one-time forced logout dialog, 10 reservation reply toast). It
 * reaches the screen through the static mainActivity set in onCreate, so messages must not arrive
 * before this activity exists. Network calls run on plain threads, and results come back through
 * handlers or runOnUiThread.
 */
package com.valrevia.PMTAndroid.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.entity.BatteryNetPoint;
import com.valrevia.PMTAndroid.entity.BatteryPoint;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.utils.BatteryInfos;
import com.valrevia.PMTAndroid.entity.EnableBatteryGroup;
import com.valrevia.PMTAndroid.util.SharePreferencesSave;
import com.valrevia.PMTAndroid.dialog.CustomDialog;
import com.valrevia.PMTAndroid.message.MessageAlert;
import com.valrevia.PMTAndroid.util.MqttUtil;
import com.valrevia.PMTAndroid.util.ParseWeather;
import com.valrevia.PMTAndroid.websocket.CallBackListener;
import com.valrevia.PMTAndroid.websocket.CallBackListenerMap;
import com.valrevia.PMTAndroid.websocket.WebSocketUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面：天气和各功能入口
 */
public class MainActivity extends AppCompatActivity implements CallBackListener {
    /**
     * Set in onCreate. msg_handler uses it as the context for toasts, dialogs, preferences and
     * navigation.
     */
    public static MainActivity mainActivity;
    public static SharedPreferences preference;
    /**
     * Assigned once at class load, so it refers to the same list object Battery_info.enablelist
     * held then, not a copy.
     */
    public static List<EnableBatteryGroup> enablelist = Battery_info.enablelist;
    /**
     * Static so that a later loginDown notice can see that a dialog is already showing.
     */
    private static CustomDialog downDialog;
    private TextView text_weather;
    private TableLayout table_weather, table_tip;

    /**
     * Every branch reads msg.obj as a JSON string, and a parse failure only prints the stack
     * trace.
     */
    public static Handler msg_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {//新消息提示（MQTT newMsg），只提示发给自己的
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    // A message without u_id is shown to everyone. With u_id, it is shown only
                    // when it equals the saved user_id.
                    if (!object.has("u_id") || object.getString("u_id").equals(SharePreferencesSave.getBean(mainActivity, "user_id"))) {
                        MessageAlert.hint(object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (msg.what == 2) {//异地登录（MQTT或WebSocket的loginDown），提示后回到登录页
                // Drops the notice when the screen is finishing or the earlier dialog is still up.
                if (mainActivity.isFinishing() || (downDialog != null && downDialog.isShowing())) {
                    return;//MQTT和WebSocket都会通知，只提示一次
                }
                // Default text, kept when obj has no info field or fails to parse.
                String info = "您的账号已在其他设备登录";
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    if (object.has("info")) {
                        info = object.getString("info");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                downDialog = new CustomDialog.Builder(mainActivity)
                        .setTitle("提示")
                        .setMessage(info)
                        .setPositionButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Once the token is gone, a later MainActivity.onCreate shows the
                                // login entry and skips MQTT and WebSocket.
                                SharePreferencesSave.removeBean(mainActivity, "token");
                                MqttUtil.disconnect();
                                mainActivity.startActivity(new Intent(mainActivity, entry.class));
                                mainActivity.finish();
                            }
                        })
                        .create();
                // Not cancelable, so the only way out is the confirm button, which logs out.
                downDialog.setCancelable(false);
                downDialog.show();
            }
            if (msg.what == 10) {//预约电池返回（电池信息页列表的预约按钮）
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    if (object.has("info")) {
                        Toast.makeText(mainActivity, object.getString("info"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        preference = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_main);
        LinearLayout entries = (LinearLayout) findViewById(R.id.linear_entries);
        // The login entry is added only without a token. With one, the push connections start and
        // this screen registers under key main so that getResponse receives pushes.
        if (SharePreferencesSave.getBean(this, "token") == null) {
            addEntry(entries, "登录", entry.class);
        } else {
            //已登录：连接MQTT和WebSocket
            MqttUtil.getInstance(this);
            WebSocketUtil.start();
            CallBackListenerMap.putListener("main", this);
        }
        text_weather = (TextView) findViewById(R.id.text_weather);
        table_weather = (TableLayout) findViewById(R.id.table_weather);
        table_tip = (TableLayout) findViewById(R.id.table_tip);
        // Runs after the three weather views are found, because weather_handler writes into them.
        queryWeather();
        // Entries appear in the order they are added, so the battery entry always comes right
        // after the optional login entry.
        addBatteryEntry(entries);
        addEntry(entries, "附近设备", NearbyDevice.class);
        addEntry(entries, "电池订单", QueryOrder.class);
        addEntry(entries, "商城", MyshopActivity.class);
        addEntry(entries, "我的钱包", money_package.class);
        addEntry(entries, "蓝牙调试", BLEActivity.class);
        addEntry(entries, "消息", MessageCenter.class);
        addEntry(entries, "邀请好友", RecommendFriend.class);
        addEntry(entries, "故障上报", GZsubmit.class);
        addEntry(entries, "我的客服", MyCustomer.class);
        addEntry(entries, "使用攻略", strategy.class);
        addEntry(entries, "设置", SystemSetup.class);
    }

    /**
     * 电量：电池信息页要带上电柜和门店列表（batterlist、batterNetlist），先查这两张表再打开
     */
    private void addBatteryEntry(LinearLayout entries) {
        Button button = new Button(this);
        button.setText("电量");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Either list stays empty or partly filled if a request returns null or
                        // parsing throws. The battery screen still opens with whatever was read.
                        final ArrayList<BatteryPoint> batterlist = new ArrayList<>();
                        final ArrayList<BatteryNetPoint> batterNetlist = new ArrayList<>();
                        try {
                            String s = HttpUtil.doGet(HttpUtil.QUERY_BATTERY);
                            // A null response is parsed as [], so nothing is added.
                            JSONArray array = new JSONArray(s != null ? s : "[]");
                            for (int i = 0; i < array.length(); i++) {
                                batterlist.add(BatteryInfos.initbattery(array.getJSONObject(i)));
                            }
                            s = HttpUtil.doGet(HttpUtil.QUERY_NETPOINT);
                            array = new JSONArray(s != null ? s : "[]");
                            for (int i = 0; i < array.length(); i++) {
                                batterNetlist.add(BatteryInfos.initbatteryNet(array.getJSONObject(i)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The screen is started back on the UI thread. The ArrayLists go through
                        // the Serializable putExtra overload, so their elements must be
                        // serializable.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(MainActivity.this, Battery_info.class);
                                intent.putExtra("batterlist", batterlist);
                                intent.putExtra("batterNetlist", batterNetlist);
                                startActivity(intent);
                            }
                        });
                    }
                }).start();
            }
        });
        entries.addView(button);
    }

    //WebSocket推送
    @Override
    public void getResponse(String response, int flag) {
        // Only flag 5 is acted on. It becomes what 2, so WebSocket and MQTT logouts share one
        // dialog path and its duplicate check.
        if (flag == 5) {//异地登录
            Message message = Message.obtain();
            message.what = 2;
            message.obj = response;
            msg_handler.sendMessage(message);
        }
    }

    //天气：实况、空气、24小时预报和指数
    private void queryWeather() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // LinkedHashMap keeps the query parameters in insertion order.
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("source", "pc");
                // Asks for several sections at once, joined by |.
                params.put("weather_type", "observe|forecast_24h|air|index");
                params.put("province", "湖南省");
                params.put("city", "长沙市");
                String result = HttpUtil.doGet(HttpUtil.attachHttpGetParams(HttpUtil.TENGXUN_WEATHER, params));
                // A failed request sends nothing, and the weather views stay unfilled.
                if (result != null) {
                    Message message = Message.obtain();
                    message.obj = result;
                    weather_handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Only the reply's data field is handed to ParseWeather, which fills the text view and both
     * tables.
     */
    private Handler weather_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONObject object = new JSONObject((String) msg.obj);
                if (object.has("data")) {
                    ParseWeather.getWeather(object.getString("data"), text_weather, table_weather, table_tip);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Each label gets a plain Button appended to the layout, which opens screen on click.
     */
    private void addEntry(LinearLayout entries, String label, final Class<?> screen) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
        entries.addView(button);
    }
}
