/*
 * Keeps one process-wide MQTT session for the logged-in customer. Building the singleton creates
 * the client and its options from the stored user id, then connects at once. On connect it
 * subscribes to the customer's topic tree and the shared new-message topic. Incoming messages are
 * routed by topic suffix to static Handlers of several screens or shown as a Toast. A failed
 * connect schedules another try 30 s later, and a connection lost with a cause reconnects at once.
 * The static publish methods send to "custom_data/customer/<user_id>" only while connected.
 */
package com.valrevia.PMTAndroid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.valrevia.PMTAndroid.activity.Battery_info;
import com.valrevia.PMTAndroid.activity.MainActivity;
import com.valrevia.PMTAndroid.activity.OnlineCustomer;
import com.valrevia.PMTAndroid.entity.Token;
import com.valrevia.PMTAndroid.newBluetooth.BlueViewConnect;
import com.valrevia.PMTAndroid.wxapi.WXPayEntryActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

public class MqttUtil {
    /**
     * Static so that publish and disconnect can reach it without an instance; each new instance
     * replaces it with a fresh client.
     */
    public static MqttAndroidClient mqttAndroidClient = null;
    private MqttConnectOptions mMqttConnectOptions = null;

    public static boolean isConnectionLost=true;
    //客户端信息
    private final String TAG = "------------->mqtt";
    private String CLIENTID = "";
    /**
     * Read from the JVM system property "pmt.mqttHost"; the wss default applies when the property
     * is unset.
     */
    public String HOST = System.getProperty("pmt.mqttHost", "wss://broker.example/mqtt");
    public String USERNAME = "YOUR_MQTT_USERNAME";
    public String PASSWORD = "YOUR_MQTT_PASSWORD";
    public static SharedPreferences preference=null;
    /**
     * Prefixes that get the stored user id appended: for id "42", publishing goes to
     * "custom_data/customer/42" and the subscription is "customer/42/#".
     */
    public static String PUBLISH_TOPIC = "custom_data/customer/";
    public static String RESPONSE_TOPIC = "customer/";
    public static String RESPONSE_NEWMSG = "customer/newMsg";
    /**
     * Shared by task() and onSuccess: task schedules retries on them, and a successful connect
     * cancels and nulls them.
     */
    Timer timer;
    TimerTask timerTask;

    private Context context = null;
    private final int HAND_RECONNECT = 1;
    private final int RECONNECT_TIME_CONFIG = 10 * 1000; //重连时间
    /**
     * QoS 0 means at-most-once delivery, with no broker acknowledgement or redelivery; it is used
     * for subscribe, publish and the will.
     */
    private static final int QUALITY_OF_SERVICE = 0;
    private static MqttUtil mqttUtil;
    /**
     * Connecting starts inside the constructor, so getInstance returns before the connect result
     * arrives through iMqttActionListener.
     */
    private MqttUtil(Context context) {
        this.context = context;
        initMqtt();
    }

    /**
     * Lazy and unsynchronized; the first caller's context is kept, and later contexts are ignored
     * until disconnect() or clear() nulls the singleton.
     */
    public static MqttUtil getInstance(Context context){
        if (mqttUtil == null) {
            mqttUtil = new MqttUtil(context);
        }
        return mqttUtil;
    }

    //    重连机制
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HAND_RECONNECT) {
                // Guards on the flag set by the connect listener, so no connect is issued once a
                // success has been recorded.
                if (!isConnectSuccess) {
                    doClientConnection();
                }
            }
        }
    };
//    连接结果回调
    public static boolean isConnectSuccess = false;
    /**
     * Passed to every connect() call; its callbacks drive subscription and the retry timer.
     */
    private IMqttActionListener iMqttActionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            Log.i(TAG, "连接成功 ");
            isConnectSuccess = true;
            if(timer!=null) {
                Log.i(TAG, "关闭timer ");
                // A cancelled Timer cannot schedule again, so it is also nulled; this lets the
                // next task() create a new one.
                timer.cancel();
                timer = null;
            }
            if(timerTask!=null) {
                Log.i(TAG, "关闭timettask ");
                timerTask.cancel();
                timerTask = null;
            }
            try {
                // The "/#" wildcard covers the user's topic and every level below it, so
                // "customer/42/cmdResp" and "customer/42/loginDown" both arrive here.
                String topic = RESPONSE_TOPIC + (String) SharePreferencesSave.getBean(MainActivity.mainActivity,"user_id") +"/#";
                // Subscriptions are redone after every connect because the clean session keeps
                // none on the broker.
                mqttAndroidClient.subscribe(topic, QUALITY_OF_SERVICE);
                mqttAndroidClient.subscribe(RESPONSE_NEWMSG, QUALITY_OF_SERVICE);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            exception.printStackTrace();
            Log.i(TAG, "onFailure 连接失败:" + exception.getMessage());
            isConnectSuccess = false;
            // Schedules one more connect 30 s later; if that one fails too, this path runs again.
            task();
        }
    };
    //mqtt 触发动作回调
    private MqttCallback mqttCallback = new MqttCallback() {
        @Override
        public void connectionLost(Throwable cause) {
            Log.i(TAG, "连接断开");
            // Reconnects at once. If that attempt fails, onFailure starts the 30 s retry chain.
            // The client also reports its own disconnect() here, with no cause: that one stays closed.
            if (cause != null)
                doClientConnection();
        }
        @Override
        public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
            Log.i(TAG, "收到消息： " + new String(mqttMessage.getPayload())+"\tToString:"+mqttMessage.toString()+"\ttopic:"+topic);

            // Battery replies go to Battery_info's static handler as what 1, so that handler must
            // exist before such a message arrives.
            if (topic.endsWith("cmdResp")) {
                Message message = new Message();
                message.obj = mqttMessage.toString();
                message.what = 1;
                Battery_info.handlers.sendMessage(message);
            }
            // Matches both the shared "customer/newMsg" topic and a user topic ending in newMsg,
            // and posts what 1 to MainActivity.
            if (topic.endsWith("newMsg")) {
                Message msg = new Message();
                msg.obj = mqttMessage.toString();
                msg.what = 1;
                MainActivity.msg_handler.sendMessage(msg);
            }
            if (topic.endsWith("newChatMsg")) {
                Message msg = new Message();
                msg.obj = mqttMessage.toString();
                // OnlineCustomer's handler is expected to recognise its own RECEIVE_INFO code.
                msg.what = OnlineCustomer.RECEIVE_INFO;
                OnlineCustomer.handlers.sendMessage(msg);
            }
            if (topic.endsWith("refundNotify"))
            {
                if (mqttMessage!=null){
                    // A payload that is not a JSON object throws JSONException out of
                    // messageArrived, and Paho treats that as a failure of the connection.
                    JSONObject jsonObject = new JSONObject(mqttMessage.toString());
                    if (jsonObject.has("info")){
                        // The Toast uses the static WXPayEntryActivity instance as its context and
                        // is shown only when the JSON has an "info" key.
                        Toast.makeText(WXPayEntryActivity.wxPayEntryActivity,jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
//            当异地登录时，会收到loginDown的通知
            if (topic.endsWith("loginDown"))
            {
                Log.d("info", "mmmmmmmmmmmmm"+mqttMessage);
                if (mqttMessage!=null){
                    Message message= Message.obtain();
                    // Uses what 2 so MainActivity can tell a login-elsewhere notice apart from
                    // newMsg's what 1 on the same handler.
                    message.what= 2;
                    message.obj=mqttMessage.toString();
                    MainActivity.msg_handler.sendMessage(message);
                }
            }
            if (topic.endsWith("custom_data"))
            {
                if (mqttMessage!=null){
                    // Only payloads whose text starts with this prefix are written to the
                    // Bluetooth device; others are dropped silently.
                    if (mqttMessage.toString().startsWith("232381"))
                        BlueViewConnect.writeData(mqttMessage.toString());

                }
            }

        }
        @Override
        public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
            // Only logs; with QoS 0 this fires as soon as the message is handed off.
            Log.i(TAG, "deliveryComplete");
        }
    };

//    初始化mqtt
    private void initMqtt() {
        // The client id names the user and this client, never a token: user_id "42" gives
        // "customer@42@paho<nanoTime>". With no token stored, the id stays empty.
        Token token = (Token) SharePreferencesSave.getBean(MainActivity.mainActivity,"token");
        if (token!=null)
            CLIENTID = "customer@" + SharePreferencesSave.getBean(MainActivity.mainActivity,"user_id") + "@" + MqttClient.generateClientId();
//        创建mqtt客户端
        mqttAndroidClient = new MqttAndroidClient(context, HOST, CLIENTID);
        // The callback is set before any connect, so no message or connection loss is missed.
        mqttAndroidClient.setCallback(mqttCallback);
//        初始化mqtt连接选项
        mMqttConnectOptions = new MqttConnectOptions();
        // With a clean session the broker keeps no subscriptions or queued messages across
        // connects.
        mMqttConnectOptions.setCleanSession(true);
        mMqttConnectOptions.setConnectionTimeout(10);
        // Under MQTT keep-alive rules, the broker treats the client as gone after about 1.5 × 20 s
        // = 30 s of silence and then publishes the will.
        mMqttConnectOptions.setKeepAliveInterval(20);
        mMqttConnectOptions.setUserName(USERNAME);
        mMqttConnectOptions.setPassword(PASSWORD.toCharArray());

//        添加遗嘱
        String willJson = "{\"terminal_uid\":\"" + CLIENTID + "\"}";
        String willTopic = PUBLISH_TOPIC + (String) SharePreferencesSave.getBean(MainActivity.mainActivity,"user_id");
        boolean check = true;
        // willJson always holds at least its braces, so this block always runs.
        if (!willJson.equals("") || !willTopic.equals("")) {
            try {
                // The will is sent to the topic "login" and is not retained.
                mMqttConnectOptions.setWill("login", willJson.getBytes(), QUALITY_OF_SERVICE, false);
            } catch (Exception e) {
                Log.i(TAG, "setWill Exception Occured:" + e.getMessage(), e);
                check = false;
                // A rejected will skips the immediate connect; onFailure then schedules a connect
                // 30 s later.
                iMqttActionListener.onFailure(null, e);
            }
        }
        if (check)
            doClientConnection();

    }

//    连接mqtt
    private void doClientConnection() {
        // Only the connected state is checked; a connect that is still in flight passes this test.
        if (!mqttAndroidClient.isConnected()) {
            Log.d("info", "mqtt连接。。。");
            try {
                // Asynchronous: the outcome arrives later at iMqttActionListener. A thrown
                // MqttException here is only logged, and no retry is scheduled on this path.
                mqttAndroidClient.connect(mMqttConnectOptions, null, iMqttActionListener);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

//    发送数据到服务端
    public static void publish(String message) {
        String topic = PUBLISH_TOPIC + (String) SharePreferencesSave.getBean(MainActivity.mainActivity,"user_id");
        Log.d("info", "mqtt发布消息："+topic);
        try {
            // When there is no client, or it is not connected, the message is dropped without
            // queueing or an error.
            if (mqttAndroidClient!=null && mqttAndroidClient.isConnected())
                mqttAndroidClient.publish(topic, message.getBytes(), QUALITY_OF_SERVICE, false);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
//    发送数据到服务端
    public static void publish(byte[] payload) {
        // Same topic and rules as the String overload, but the bytes are sent as given.
        String topic = PUBLISH_TOPIC + (String) SharePreferencesSave.getBean(MainActivity.mainActivity,"user_id");
        try {
            if (mqttAndroidClient!=null && mqttAndroidClient.isConnected())
                mqttAndroidClient.publish(topic, payload, QUALITY_OF_SERVICE, false);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

//    接收数据
    public void response(String message) {
        Log.d(TAG, "接收"+message);
        // A wildcard may only be subscribed to, so this publishes to "customer/<user_id>" itself.
        String topic = RESPONSE_TOPIC + (String) SharePreferencesSave.getBean(MainActivity.mainActivity,"user_id");
        Log.d("info", "mqtt接收消息："+topic);
        try {
            // The client receives this back through its "/#" subscription. For a numeric user id
            // the topic matches no routed suffix, so the echo is only logged.
            mqttAndroidClient.publish(topic, message.getBytes(), QUALITY_OF_SERVICE, false);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

//     关闭连接
    public static void disconnect() {
        try {
            if (mqttAndroidClient != null) {
                mqttAndroidClient.disconnect();
                // The singleton is dropped only after disconnect() returns without throwing. The
                // static client reference stays, but publish then sees it as not connected.
                mqttUtil = null;
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
//    清除单例引用
    public void clear() {
        // Forgets the singleton without closing its client; the next getInstance builds and
        // connects a new client and replaces the static reference.
        mqttUtil = null;
    }
    public void task(){
        // Only the Timer creation is conditional; a new one-shot TimerTask is built on every call.
        if(timer==null)
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Log.d("info", "定时操作");
                    // Runs on the Timer's background thread, and connects only if still
                    // disconnected when it fires.
                    if (!mqttAndroidClient.isConnected())
                    {
                        doClientConnection();
                    }
                }
            };
        // Scheduled once with a 30 000 ms delay and no repeat; further tries come from onFailure
        // calling task() again.
        timer.schedule(timerTask,30000);
    }

}
