/*
 * Shows the signed-in user's message list and raises a system notification with vibration and
 * sound when new messages arrive. queryMessage fetches the list on a worker thread and passes the
 * response to the main-thread handler, which rebuilds the table with one row per message through
 * parseMyInfo. Tapping a row opens MessageDetail, and a long press deletes the message on the
 * server and then reloads the list. The static handlers, hint and startAlarm depend on the static
 * messageCenter and notificationManager, which are set only once an instance has run onCreate.
 * Loading-dialog requests come in through CallDialog and are posted to the handler so the dialog
 * is only touched on the main thread.
 */
package com.valrevia.PMTAndroid.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.CallDialog;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.entity.MessageRelation;
import com.valrevia.PMTAndroid.message.VibratorUtil;
import com.valrevia.PMTAndroid.util.AutoInto;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.utils.MenuStyle;
import com.valrevia.PMTAndroid.utils.XmlToBitmap;
import com.valrevia.PMTAndroid.websocket.CallBackListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心
 */
public class MessageCenter extends AppCompatActivity implements View.OnClickListener , CallBackListener, CallDialog {
    /**
     * Rebuilt from scratch on each list response; each row wraps one inflated message_teblelayout
     * view.
     */
    private TableLayout tablelayout_message;
    /**
     * text_time and text_message are overwritten for every row parseMyInfo builds, so they only
     * ever point at the views of the last row added.
     */
    private TextView text_time, text_message,text_top;
    private ImageView img_back,info_image;
    private static final int QUERY_INFO = 1;
    private static final int DELETE_INFO = 2;
    /**
     * Set in onCreate and used by the static hint() as its Context; hint() cannot run before an
     * instance exists.
     */
    private static MessageCenter messageCenter;
    private LinearLayout linear_null,linear_message;
    /**
     * Static so that hint() can post notifications; it is assigned in initview.
     */
    static  NotificationManager notificationManager;
    /**
     * sdialog and hdialog share the what-space of handler with QUERY_INFO (1) and DELETE_INFO (2),
     * so the four values must stay distinct.
     */
    private  static  final  int sdialog=3;
    private  static  final  int hdialog=4;
    /**
     * Static and created lazily by ssDialog; onDestroy drops the reference so the next instance
     * builds a dialog bound to itself.
     */
    private  static LoadingDialog mLoadingDialog;

    /**
     * Static entry point for other code: sending it a QUERY_INFO message only raises the
     * notification through hint() and does not reload the list.
     */
    public  static Handler handlers=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==QUERY_INFO){
                hint();
            }
        }
    };

    /**
     * Created on the thread that builds the activity, so worker threads use it to get their
     * results back onto the main thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUERY_INFO:
                    String inform = (String) msg.obj;
                    // Responses that begin with a "timestamp" JSON object are ignored, and the
                    // table keeps its current rows.
                    if (!inform.startsWith("{\"timestamp")) {
                        // AutoInto maps the JSON text to MessageRelation instances, and each one
                        // is cast back below.
                        List<Object> listentity = AutoInto.getInstanceEntity(inform, MessageRelation.class);
                        // The table is cleared on every list; the empty hint shows only when the list
                        // is empty.
                        linear_null.setVisibility(listentity.size() > 0 ? View.GONE : View.VISIBLE);
                        if (tablelayout_message != null) {
                            tablelayout_message.removeAllViews();
                        }
                        // Rows are added in list order, so the on-screen order matches the
                        // server's order.
                        for (int i = 0; i < listentity.size(); i++) {
                            MessageRelation messageRelation = (MessageRelation) listentity.get(i);
                            parseMyInfo(messageRelation);
                        }
                    }
                    break;
                case DELETE_INFO:
                    //删除消息
                    String mesg = (String) msg.obj;
                    try {
                        JSONObject jsonObject =new JSONObject(mesg);
                        if (jsonObject.has("tag") && jsonObject.getString("tag").equals("success")){
                            Toast.makeText(MessageCenter.this,"删除成功",Toast.LENGTH_SHORT).show();
                            // A successful delete reloads the whole list from the server rather
                            // than removing the single row.
                            queryMessage();
                        }else {
                            Toast.makeText(MessageCenter.this,"删除失败",Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("info","删除："+mesg);
                    break;
                case  sdialog:
                    ssDialog();
                    break;
                case  hdialog:
                    hDialog();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //隐藏标题
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_center);
        messageCenter=this;
        //初始化控件
        initview();

    }
    private void initview(){
        //状态跟随父布局
        MenuStyle.setBar(this);
        tablelayout_message=(TableLayout) findViewById(R.id.tablelayout_message);
        img_back=(ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        text_top=(TextView)findViewById(R.id.topback_text);
        text_top.setText("消息");
        linear_null=(LinearLayout) findViewById(R.id.linear_null);
        notificationManager= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //查询通知
        queryMessage();
    }

    /**
     * Builds one table row for a message and wires tap-to-open and long-press-to-delete on the
     * row's inflated view.
     */
    private void parseMyInfo(final MessageRelation messageRelation){
        TableRow tableRow=new TableRow(this);
        View note = View.inflate(this, R.layout.message_teblelayout, null);
        text_time=(TextView)note.findViewById(R.id.text_time);
        text_message=(TextView)note.findViewById(R.id.text_message);
        info_image=(ImageView)note.findViewById(R.id.info_image);
       //状态
        int type=messageRelation.getM_type();
        int state=messageRelation.getState();
        // Type 1 switches to the gray icon only when state is non-zero and keeps the layout's
        // default otherwise; type 2 picks award or award_gray; any other type keeps the default
        // icon.
        if (type==1){
            if (state!=0){
                info_image.setImageDrawable(getResources().getDrawable(R.drawable.message_info_gray));
            }
        }else if (type==2){
            if (state!=0){
                info_image.setImageDrawable(getResources().getDrawable(R.drawable.award_gray));
            }else {
                info_image.setImageDrawable(getResources().getDrawable(R.drawable.award));
            }
        }
        String time= messageRelation.getPost_time();
        if (time==null){
            time="";
        }else {
            // Keeps the first 19 characters of the post time, so the server value must be at least
            // that long.
            time=time.substring(0,19);
        }
        text_time.setText(time);
        String message=messageRelation.getMessage();
        // A message longer than 20 characters is cut to 17 plus "...", so a 25-character message
        // shows as 20 characters; one of exactly 20 stays whole.
        if (message.length()>20){
            message=message.substring(0,17)+"...";
        }
        text_message.setText(message);
        tableRow.addView(note);
        tablelayout_message.addView(tableRow);
        //点击查看消息详情
        note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(MessageCenter.this,MessageDetail.class);
                // Passes the whole MessageRelation as a Serializable extra, which MessageDetail
                // reads back under the same "info" key.
                intent.putExtra("info",messageRelation);
                startActivity(intent);
            }
        });
        //长按删除
        note.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The delete runs only after the user confirms; the negative button just closes
                // the dialog.
                new AlertDialog.Builder(MessageCenter.this)
                        .setMessage("确定要删除吗？")
                        .setTitle("警告")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The network call runs on its own thread and uses the
                                        // message's id as a query parameter.
                                        String delInfo = HttpUtil.okhttpDelete(HttpUtil.DELETE_MESSAGE +"?id="+messageRelation.getId(),MessageCenter.this);
                                        if (delInfo!=null){
                                            Message message=new Message();
                                            // The handler shows the result and reloads the list
                                            // on success.
                                            message.what=DELETE_INFO;
                                            message.obj=delInfo;
                                            handler.sendMessage(message);
                                        }else {
                                            //Toast 需在主线程显示
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(MessageCenter.this,"删除失败",Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                return;
                            }
                        }).create().show();
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.img_back:
                finish();//返回上一个目录
                break;
            default:
                break;
        }
    }

    @Override
    public void getResponse(String response, int type) {
        // Type 6 carries a list response: the table is cleared right away and rebuilt when the
        // handler processes the message.
        if(type==6&&response!=null) {
            //清空
            tablelayout_message.removeAllViews();
            Message msg = new Message();
            msg.what = QUERY_INFO;
            msg.obj = response;
            handler.sendMessage(msg);
        }
        // Type 8 carries a delete response, handled the same way as the long-press delete path.
        if (type==8){
            if (response!=null){
                Message message=new Message();
                message.what=DELETE_INFO;
                message.obj=response;
                handler.sendMessage(message);
            }else {
                Toast.makeText(this,"删除失败",Toast.LENGTH_SHORT).show();
            }
        }
    }

    //查询通知
    private void queryMessage(){
        // Runs the GET on a new thread; a null response posts nothing, so the table keeps its old
        // rows.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String inform = HttpUtil.okhttpGet(HttpUtil.QUERY_MESSAGE,MessageCenter.this);
                if (inform!=null){
                    Message msg = new Message();
                    msg.what = QUERY_INFO;
                    msg.obj = inform;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // MessageDetail's back button sends state 1 to request a reload; any other value, or no
        // extra, leaves the list as it is.
        int state=intent.getIntExtra("state",0);
        if (state==1){
            queryMessage();
        }
    }

    //开通知栏
    public  static  void hint(){
        // Builds the notification from the static messageCenter and notificationManager, then
        // vibrates and plays the default notification sound.
        Log.d("info","进入消息提醒");

        // Used as both the channel id and the channel name on Android 8.0 and later.
        String Channel_ID = "myChannel";
        //点击将要跳转的地址
        Intent intent = new Intent(messageCenter,MessageCenter.class );

        //用于返回跳转之前活动的页面的类
        PendingIntent contentIntent;
        Log.d("info","壹");
        Log.d("info","贰");
        Log.d("info","叁");
        // FLAG_UPDATE_CURRENT with request code 0 makes each call reuse the same PendingIntent,
        // which reopens MessageCenter when the notification is tapped.
        contentIntent = PendingIntent.getActivity(messageCenter, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Log.d("info","肆");
        //判断Android8.0.0
        NotificationChannel notificationChannel = null;
        Log.d("info","伍");
        // Channels exist only from Android 8.0 (API 26), so the channel is built and registered
        // only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("info","android8.0以上");
            //设置notificationchannel
            notificationChannel = new NotificationChannel(Channel_ID, Channel_ID,
                    NotificationManager.IMPORTANCE_DEFAULT);

            // Android reads the vibration pattern as alternating wait and vibrate durations in
            // milliseconds.
            notificationChannel.setDescription("您有一条重要消息");
            //设置闪光灯
            notificationChannel.enableLights(true);
            //设置闪光颜色
            notificationChannel.setLightColor(Color.RED);
            //设置可以震动
            notificationChannel.enableVibration(true);

            //设置震动频率
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        }

        // The two branches use different titles and texts; below 8.0 the compat builder also sets
        // default sound, vibration and lights.
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("info","android8.0以上设置notfication");
            notification=new Notification.Builder(messageCenter,Channel_ID)
                    .setContentTitle("通知栏标题")
                    .setContentText("这是消息通过通知栏的内容")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_tongzhi_logo)
                    .setColor(Color.parseColor("#FEDA26"))
                    .setLargeIcon(XmlToBitmap.getBitmapFromVectorDrawable(messageCenter,R.drawable.ic_tongzhi_logo))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .build();
        }
        else{
            Log.d("info","android8.0以下");
            notification = new NotificationCompat.Builder(messageCenter)
                    .setContentTitle("您有新的消息")
                    .setContentText("您有新的消息，请注意查收")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_tongzhi_logo)
                    .setLargeIcon(XmlToBitmap.getBitmapFromVectorDrawable(messageCenter,R.drawable.ic_tongzhi_logo))
                    .setContentIntent(contentIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setLights(Color.GREEN,1000,2000)
                    .setAutoCancel(true)
                    .build();
        }

        // The channel must be registered before notify() so the notification can be delivered on
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(notificationChannel);
            Log.d("info","android8.0以上加入通道");
        }
        // A fixed id of 1 means each new notification replaces the one already shown instead of
        // stacking.
        notificationManager.notify(1,  notification);
        //调用震动
        VibratorUtil.Vibrate(messageCenter, 1000L);
        //设置播放默认提示音
        startAlarm(messageCenter);
    }

    /**
     * Plays the system's default notification ringtone once and returns quietly if no default is
     * set.
     */
    private static void startAlarm(Context context) {
        Log.d("info","提示音");
        //获取到默认的系统的通知铃声的uri
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (uri == null) {
            return;
        }
        Ringtone rt = RingtoneManager.getRingtone(context, uri);
        rt.play();
    }

    /**
     * Posts to the handler so the dialog is created and shown on the main thread, whichever thread
     * calls this.
     */
    @Override
    public void showDialog() {
        Message message=Message.obtain();
        message.what=sdialog;
        handler.sendMessage(message);
    }

    @Override
    public void destroyDialog() {
        Message message=Message.obtain();
        message.what=hdialog;
        handler.sendMessage(message);
    }

    /**
     * Reuses the static dialog if one exists; skips show() while the activity is finishing.
     */
    public void ssDialog(){
        if(mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.showDialog(this);
        }
        if (!this.isFinishing()) {
            mLoadingDialog.show();
        }
    }
    public   void hDialog(){
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the reference is cleared; the dialog is not dismissed here.
        if (null != mLoadingDialog) {
            mLoadingDialog = null;
        }
    }
}
