/*
 * Keeps one shared WebSocket client to the server and routes its traffic. start reads the stored
 * cookie, connects, starts a 30-second heartbeat when the socket opens, and schedules a watchdog
 * that reconnects a closed socket. Both sendMessage overloads wrap a method name and payload as
 * JSON and send it on a new thread. While the socket is closed, they store the request and
 * reconnect instead, and parse sends the stored request when the next heartbeat or "closed" error
 * reply arrives. Other replies are mapped from their method name to a numeric code, posted to a
 * Handler, and delivered to the CallBackListener registered under that code's tag.
 */
package com.valrevia.PMTAndroid.websocket;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.valrevia.PMTAndroid.activity.MainActivity;
import com.valrevia.PMTAndroid.activity.entry;
import com.valrevia.PMTAndroid.basic.MyApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketUtil {
    /**
     * Values of Message.what: NEW_MESS carries a reply to route to a listener, and NET_ERROR shows
     * a connection toast.
     */
    private static final int NEW_MESS=1;
    private static final int NET_ERROR=2;
    private static final int XINTIAO=3;
    /**
     * The single client that every send and reconnect uses. It is null until start has run, and
     * each later call to start replaces it.
     */
    private static WebSocketClient mWs;
    /**
     * Single thread that runs the reconnect watchdog, so a long blocking reconnect there also
     * delays the next check.
     */
    public static ScheduledExecutorService timedexec = Executors.newSingleThreadScheduledExecutor();
    /**
     * Set when a reconnect begins or a "closed" error arrives, and cleared by parse on the next
     * heartbeat or error reply. It is volatile because sender threads, the watchdog and the socket
     * thread all read and write it.
     */
    private static volatile boolean isReconnect = false;
    /**
     * Request held back while the socket was closed. parse sends it and then sets it back to null.
     */
    private static volatile JSONObject reconnectJson;
    /**
     * While this is true, the watchdog skips reconnecting. onOpen resets it to false.
     */
    private static boolean isErrorlogin=false;
    /**
     * If this is true when the socket opens, the heartbeat timer is cancelled instead of started.
     */
    public static boolean isloginout=false;
    private static SharedPreferences sharedPreferences;
    /**
     * Tags chosen at runtime by screens. The handler looks up codes 6, 27 and 18 under whatever
     * these hold at dispatch time.
     */
    public static String MyInfo_ACTIVITY="";
    public static String QUERYADDRESS_ACTIVITY="";
    public static String QUERYMONEY_PACKAGE="";
    /**
     * start is 1-based: start=1, len=4 reads b[0..3]. ISO-8859-1 maps each byte to one char, so
     * getBytes gives back the same bytes, which are then decoded as GBK and trimmed. Any failure
     * returns null, including start=0, which gives offset -1 and makes wrap throw.
     */
    public static String decode(byte[] b,int start,int len) {
        Charset charset = Charset.forName("ISO-8859-1");
        CharsetDecoder decoder = charset.newDecoder();
        CharBuffer charBuffer = null;
        try {
            charBuffer = decoder.decode(ByteBuffer.wrap(b, start-1, len));
            String result = charBuffer.toString();
            result = new String(result.getBytes("ISO-8859-1"), "GBK");
            return result.trim();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * loads this class. parse posts to it from the socket thread, so listeners run on that
     * Looper's thread and not the socket thread.
     */
    @SuppressLint("HandlerLeak")
    private static Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String response = "";
            switch (msg.what){

                // arg1 is the code set by parse. Codes 5, 9–11, 13–16, 19, 20, 24 and 25 all go to
                // "main". Codes with no branch here, such as 12 or the 0 of an unknown method,
                // leave listener null.
                case NEW_MESS:
                    response=(String)msg.obj;
                    CallBackListener listener = null;
                    if(msg.arg1==1){
                        listener=CallBackListenerMap.getListener("login");//注册
                    }else if(msg.arg1==2){
                        listener=CallBackListenerMap.getListener("entry");//登陆
                    }else if(msg.arg1==3){
                        listener=CallBackListenerMap.getListener("yajin");//余额提现储蓄卡
                    }else if(msg.arg1==4){
                            listener=CallBackListenerMap.getListener("queryorder");//查询账单订单
                         }else if(msg.arg1==5||msg.arg1==24){
                        listener=CallBackListenerMap.getListener("main");//下线
                    }else if(msg.arg1==6){
                        listener=CallBackListenerMap.getListener(MyInfo_ACTIVITY);//我的信息绑定用户
                    }else if(msg.arg1==7){
                        listener=CallBackListenerMap.getListener("messagedetail");//阅读消息
                    }else if(msg.arg1==8){
                        listener=CallBackListenerMap.getListener("messagecenter");//删除阅读的信息
                    }else if(msg.arg1==9||msg.arg1==10||msg.arg1==11||msg.arg1==13||msg.arg1==14||msg.arg1==15||msg.arg1==16){
                        listener=CallBackListenerMap.getListener("main");//预定电池,查询电池空闲状态，使用电池,归还，查询用户套餐信息,心跳,查询当前使用电池
                    }else if(msg.arg1==18){
                        listener=CallBackListenerMap.getListener(QUERYMONEY_PACKAGE);//查询用户余额
                    }else if(msg.arg1==19||msg.arg1==20){
                        listener=CallBackListenerMap.getListener("main");//查询优惠券,查询包月套餐规则及抵押金
                    }else if(msg.arg1==21){
                        listener=CallBackListenerMap.getListener("taocan");//查询用户拥有的包月套餐
                    }else if(msg.arg1==22){
                        listener=CallBackListenerMap.getListener("powercard");//查询购买包月套餐信息
                    }else if(msg.arg1==23){
                        listener=CallBackListenerMap.getListener("detain_balance");//预支付
                    }else if(msg.arg1==25){
                        listener=CallBackListenerMap.getListener("main");//查询所有商品
                    }else if(msg.arg1==26){
                        listener=CallBackListenerMap.getListener("shop_details");//查询某一商品详细信息
                    }else if(msg.arg1==27){
                        listener=CallBackListenerMap.getListener(QUERYADDRESS_ACTIVITY);//查询用户收货地址
                    }else if(msg.arg1==28){
                        listener=CallBackListenerMap.getListener("address_list");//设置默认地址
                    }else if(msg.arg1==29||msg.arg1==30){
                        listener=CallBackListenerMap.getListener("address_details");//删除设置收货地址
                    }
                    // If no listener is registered under the tag, or the code had no branch, the
                    // reply is dropped without notice.
                    if(listener!=null){
                        listener.getResponse(response, msg.arg1);
                    }
                    break;
                case NET_ERROR:
                    Toast.makeText(MyApplication.getContext(), "网络未连接，请确认网络状态", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };
    /**
     * Each call builds a new client and schedules one more watchdog; any exception, such as
     * MainActivity.preference still being null, is only printed.
     */
    public static void start(){
        try {
            String serviceurl = System.getProperty("pmt.websocket", "wss://websocket.example/pmt/websocket?type=HDUser");
            URI uri = new URI(serviceurl);
            sharedPreferences=MainActivity.preference;
            Log.d("info","sharedPreferences:"+sharedPreferences);
            // The cookie header is sent only if one was stored.
            String cookie=sharedPreferences.getString("Cookie",null);
            Log.d("info","cookie:"+(cookie!=null));
            Map<String,String> header=new HashMap<>();
            if(cookie!=null){
                Log.d("info","cookie不为空，发送cookie");
                header.put("Cookie", cookie);
            }
            mWs=new WebSocketClient(uri,header) {
                @Override
                public void onOpen(ServerHandshake serverHandshake) {
                    Log.d("test","open");
                    isErrorlogin=false;
                    if(isloginout){
                        Log.d("info","isloginout:"+isloginout);
                        // Cancelling a Timer is final: any later schedule on it throws, so later
                        // opens fall into the catch below and send a single heartbeat.
                        timer.cancel();
                        timer.purge();
                    }else{
                        // Heartbeat starts at once, then repeats every 30 s. On a reconnect the
                        // task is already scheduled and schedule throws, which would keep
                        // reconnectBlocking waiting for this open; one heartbeat is sent now instead.
                        try {
                            timer.schedule(timerTask, 0, 30*1000);
                        } catch (IllegalStateException e) {
                            timerTask.run();
                        }
                    }

                }
                @Override
                public void onMessage(String message) {
                    Log.d("text","s:"+message);
                    parse(message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    // The socket stays closed here; the watchdog, or the next send, reconnects it.
                    mWs.close();
                    Log.d("photo","isclosed");
                }

                @Override
                public void onError(Exception e) {
                    Log.e("test","exception",e);
                }
            };
            // connect returns at once. The handshake runs on the library's thread, and onOpen
            // fires when it succeeds.
            mWs.connect();

            // Watchdog: first check after 30 s, then 30 s after each check ends. reconnectBlocking
            // blocks this executor thread until the connection attempt finishes. Reconnects hold
            // the class lock, so only one runs at a time and the others then find the socket open.
            timedexec.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    synchronized (WebSocketUtil.class) {
                        if (mWs.isClosed()) {
                            if(!isErrorlogin){
                                try {
                                    isReconnect=true;
                                    Log.d("photo", "重连");
                                    // After this returns, onOpen sends a heartbeat, and parse uses
                                    // its reply to clear isReconnect. An interrupt is ignored, and
                                    // the next check tries again.
                                    mWs.reconnectBlocking();
                                } catch (InterruptedException e) {
                                }
                            }
                        }
                    }
                }
            }, 30, 30, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Each call sends on its own new thread, so the order in which the server gets concurrent
     * calls is not fixed. A null response leaves the "response" key out.
     */
    public static void sendMessage(String method, JSONObject response) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("method", method);
        Log.d("info","执行接口:"+method);
        if(response!=null){
            // The payload is sent as a JSON string value, not a nested object; this differs from
            // the Object overload.
            jsonObject.put("response",response.toString());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // start() has not run yet. The login prompt is shown on the main thread, so this
                // thread ends.
                if(mWs==null){
                    // Needs MainActivity.mainActivity to be set, since the dialog is built on that
                    // activity.
                    MainActivity.mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog dialog ;
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);
                            builder.setMessage("请先登录");
                            //添加按钮
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming the prompt opens the entry screen.
                                    Intent intent = new Intent(MainActivity.mainActivity, entry.class);
                                    MainActivity.mainActivity.startActivity(intent);
                                }
                            });
                            dialog = builder.create();//创建Dialog
                            dialog.show();//显示Dialog
                        }
                    });
                }else{
                    // While closed, nothing is sent now. The request is kept in reconnectJson and
                    // sent by parse when the first heartbeat reply arrives after reconnecting. Only
                    // the latest pending request is kept.
                    synchronized (WebSocketUtil.class) {
                        if (mWs.isClosed()) {
                            try {
                                isReconnect=true;
                                reconnectJson=jsonObject;
                                mWs.reconnectBlocking();

                            } catch (InterruptedException e) {

                            }
                        }else{
                            Log.d("text","mWS:"+mWs);
                            Log.d("login","isErrorlogin:"+isErrorlogin);
                            mWs.send(jsonObject.toString());
                        }
                    }
                }
            }
        }).start();
    }
    /**
     * Unlike the other overload, obj is stored as-is, so a JSONObject is nested, not turned into a
     * string. obj must be non-null because of the log line below, and start must have run, since
     * mWs is not checked for null here.
     */
    public static void sendMessage(String method, final Object obj) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("method", method);
        jsonObject.put("response",obj);
        Log.d("photo",mWs+"");
        Log.d("room", "sendMessage  obj=="+obj.toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (WebSocketUtil.class) {
                    if (mWs.isClosed()) {
                        try {
                            isReconnect=true;
                            reconnectJson = jsonObject;
                            mWs.reconnectBlocking();

                        } catch (Exception e) {
                            // Unlike the other overload, this one catches and logs every exception
                            // from the reconnect.
                            Log.e("photo",e+"",e);
                        }
                    }else{
                        Log.d("text","jsonObject=="+jsonObject.toString());
                        mWs.send(jsonObject.toString());
                    }
                }
            }
        }).start();
    }
    /**
     * Runs on the socket thread for every text frame. Every frame must be a JSON object with both
     * "method" and "response" keys. If either is missing, getString throws, and the frame is
     * dropped with only a stack trace.
     */
    private static void parse(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            String method = "";
            String response = "";
            if(jsonObject.getString("method")!=null){
                method = jsonObject.getString("method");
            }
            if(jsonObject.getString("response")!=null){
                response = jsonObject.getString("response");
            }
            Log.d("photo","method=="+method);
            // arg1 starts at 0. Each method name maps to a distinct code, so at most one of these
            // checks matches, and an unknown method keeps 0.
            Message msg = new Message();
            if("registerUser".equals(method)){
                msg.arg1=1;
            }
            if("loginHDWx".equals(method)){
                msg.arg1=2;
            }
            if("queryDeposit".equals(method)){
                msg.arg1=3;
            }
            if("queryBOrder".equals(method)){
                msg.arg1=4;
            }
            if("loginDown".equals(method)){
                msg.arg1=5;
            }
            if("queryMessage".equals(method)){
                msg.arg1=6;
            }
            if("messageIsRead".equals(method)){
                msg.arg1=7;
            }
            if("messageIsDelete".equals(method)){
                msg.arg1=8;
            }
            if("reserveBattery".equals(method)){
                msg.arg1=9;
            }
            if("queryBatteryUseState".equals(method)){
                msg.arg1=10;
            }
            if("useBattery".equals(method)){
                msg.arg1=11;
            }
            if("unpaidUser".equals(method)){
                msg.arg1=12;
            }
            if("returnBattery".equals(method)){
                msg.arg1=13;
            }
            if("queryUserDetail".equals(method)){
                Log.d("info","查询用户信息");
                msg.arg1=14;
            }
            if("heart".equals(method)){
                msg.arg1=15;
            }
            if("queryBatteryCurrent".equals(method)){
                msg.arg1=16;
            }
            if("queryUserBalance".equals(method)){
                msg.arg1=18;
            }
            if("queryCoupon".equals(method)){
                msg.arg1=19;
            }
            if("queryHDCardDays".equals(method)){
                msg.arg1=20;
            }
            if("queryMyHDCard".equals(method)){
                msg.arg1=21;
            }
            if("queryHDCard".equals(method)){
                msg.arg1=22;
            }
            if("queryPayAction".equals(method)){
                msg.arg1=23;
            }
            if("queryGoodsType".equals(method)){
                msg.arg1=24;
            }
            if("queryGoods".equals(method)){
                msg.arg1=25;
            }
            if("queryGoodsSpecs".equals(method)){
                msg.arg1=26;
            }
            if("queryGoodsAddress".equals(method)){
                msg.arg1=27;
            }
            if("modifyGoodsAddress".equals(method)){
                msg.arg1=28;
            }
            if("deleteGoodsAddress".equals(method)){
                msg.arg1=29;
            }
            if("addGoodsAddress".equals(method)){
                msg.arg1=30;
            }
            //错误处理
            if("error".equals(method)&&response.equals("closed")){
                isReconnect=true;
            }
                // While isReconnect is set, a heartbeat reply or the "closed" error is not passed
                // on. It only clears the flag and resends the pending request, if there is one.
                // Other replies are passed on as usual.
                if(!isReconnect || !("heart".equals(method) || "error".equals(method))){
                    msg.obj=response;
                    msg.what=NEW_MESS;
                    handler.sendMessage(msg);
                }else{
                    isReconnect=false;
                    if(reconnectJson!=null){
                        // Sent directly from the socket thread, without taking the class lock.
                        mWs.send(reconnectJson.toString());
                    }
                    reconnectJson=null;
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * One Timer for the whole app; its single thread runs the heartbeat task.
     */
    static final Timer timer = new Timer();
    /**
     * A TimerTask can be scheduled only once; this is why onOpen falls back to calling run
     * directly on a reconnect.
     */
    static final TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            try {
                // Both overloads accept null here; the JSONObject one is more specific, so it is
                // chosen, and the heartbeat goes out with no "response" key.
                sendMessage("heart",null);
                Log.d("info","发送心跳");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Creates the folder path if needed and writes data to the file named fileName, replacing its
     * contents. Errors are logged and ignored.
     */
    public static void writeFile(byte[] data, String path, String fileName)
    {
        Log.d("info", "进入writeFile方法");
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            Log.d("info", "1");
            File dir = new File(path);
            if (!dir.exists()) {
                // The result of mkdirs is not checked. If the folder is still missing, the
                // FileOutputStream below throws and the error is only printed.
                dir.mkdirs();
            }
            File file = new File(path, fileName);

            if (!file.exists()) {

                file.createNewFile();
            }
            // Opened without append, so any existing content is replaced.
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(data);
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            if (bos != null) {
                try {
                    // Closing bos also closes fos, so the second close does nothing more.
                    bos.close();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
