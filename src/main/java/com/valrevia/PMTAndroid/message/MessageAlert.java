/*
 * Posts a new-message notification that opens MessageCenter when tapped, then vibrates and plays
 * the default notification sound. On Android 8.0 and later it builds and registers the channel
 * "myChannel" before posting. Below that, NotificationCompat supplies the default sound, light and
 * vibration. Every context hint uses comes from MyActivityManager's current activity, so a current
 * activity must be registered before it is called. The class also offers a screen wake-and-unlock
 * helper and a check for whether the app's own process is in the foreground.
 */
package com.valrevia.PMTAndroid.message;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.activity.MainActivity;
import com.valrevia.PMTAndroid.activity.MessageCenter;
import com.valrevia.PMTAndroid.basic.MyActivityManager;
import com.valrevia.PMTAndroid.basic.MyApplication;

import java.util.List;

/**
 * 收到新消息提示页
 */

public class MessageAlert {
    private static Context context;
    /**
     * Used as the wake lock tag in wakeUpAndUnlock.
     */
    private static String TAG="bright";
    //notification的提示
    public static void hint(String text){
        Log.d("info","进入消息提醒");
        // The manager, intent, builders and resources all take the current activity as their
        // context, so hint can only run while one is registered.
        NotificationManager manager=(NotificationManager)MyActivityManager.getInstance().getCurrentActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping opens MessageCenter. Request code 0 with FLAG_UPDATE_CURRENT means every call
        // reuses one PendingIntent and replaces its extras.
        Intent intent=new Intent(MyActivityManager.getInstance().getCurrentActivity(), MessageCenter.class);
        //FLAG_UPDATE_CURRENT表示更改现有的PendingIntent中的额外数据
        PendingIntent pi=PendingIntent.getActivity(MyActivityManager.getInstance().getCurrentActivity(),0,
                intent,PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification;
        NotificationChannel channel = null;
        Log.d("info","伍");
        // The channel id "myChannel" must match the id passed to Notification.Builder below. A
        // notification posted to a channel that does not exist is not shown on these versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("info","android8.0以上");//android 8.0以上
            channel = new NotificationChannel(
                    "myChannel", "myChannel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("您有一条重要消息");//应用的描述
            channel.enableLights(true);//打开指示灯，如果设备有的话。
            channel.setLightColor(Color.RED);//设置指示灯颜色
            channel.enableVibration(true);//设置系统震动
            // The array alternates durations in milliseconds, starting with a 100 ms wait before
            // the first 200 ms vibration.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});//振动规律
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("info","android8.0以上设置notfication");
            notification = new Notification.Builder(MyActivityManager.getInstance().getCurrentActivity(), "myChannel")
                    .setContentTitle("您有一条新的消息")
                    .setContentText(text)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.pmt_logo)
                    .setColor(Color.parseColor("#FEDA26"))
                    .setLargeIcon(BitmapFactory.decodeResource(MyActivityManager.getInstance().getCurrentActivity().getResources(), R.drawable.pmt_logo))
                    .setContentIntent(pi)
                    .setAutoCancel(true)
                    .build();
        } else {
            // No channel exists below 8.0, so the builder itself sets the sound, lights and
            // vibration. setLights asks for green, on for 1000 ms and off for 2000 ms.
            Log.d("info","android8.0以下");
            //创建通知对象
            NotificationCompat.Builder builder=new NotificationCompat.Builder(MyActivityManager.getInstance().getCurrentActivity())
                    .setContentTitle("您有新的消息")                                  //设置通行栏标题
                    .setContentText(text)                                            //设置通行栏内容
                    .setWhen(System.currentTimeMillis())                             //设置通知时间
                    .setSmallIcon(R.drawable.pmt_logo)          //设置通行栏小图标
                    .setLargeIcon(BitmapFactory.decodeResource(MyActivityManager.getInstance().getCurrentActivity().getResources(),R.drawable.pmt_logo))     //设置通知大图标
                    .setContentIntent(pi) //设置点击图标触发意图
                    .setDefaults(Notification.DEFAULT_ALL)  //设置声音，灯光，默认效果
                    .setLights(Color.GREEN, 1000, 2000)
                    .setAutoCancel(true); //点击后取消
            notification = builder.build();
        }
        // The channel is registered before notify. Re-creating it with an existing id on later
        // calls keeps the lights and vibration settings it was first created with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(channel);
            Log.d("info","android8.0以上加入通道");
        }

        // The fixed id 1 makes each new message replace the previous notification instead of
        // adding another.
        manager.notify(1,notification);

        // This vibration and the sound from startAlarm come on top of whatever the notification or
        // its channel triggers.
        VibratorUtil.Vibrate(MyActivityManager.getInstance().getCurrentActivity(),1000);
        startAlarm(MyActivityManager.getInstance().getCurrentActivity());

    }

    /**
     * Plays the user's default notification sound once, through the context passed in.
     */
    private static void startAlarm(Context context)
    {
        Log.d("info","提示音");
        //得到铃声的资源
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // No default notification sound is set, so nothing is played.
        if (uri == null)
        {
            return;
        }
        //用RingtoneManager的方法得到Ringtone对象
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        //播放铃声
        ringtone.play();
    }

    //该方法是为了解锁屏幕、唤起界面的
    public static void wakeUpAndUnlock() {

        // The power manager comes from the application context, but the keyguard manager below
        // comes from MainActivity.mainActivity, so that static field must already be set.
        PowerManager pm = (PowerManager) MyApplication.getContext().getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();//如果为true，则表示屏幕“亮”了，否则屏幕“暗”了。
        if (!isScreenOn) {
            // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire. The lock is then released at
            // once, and acquire(10000) would otherwise let it lapse on its own after 10 seconds.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
            wl.acquire(10000); //点亮屏幕
            wl.release(); //任务结束后释放
        }
        //解锁

        KeyguardManager km = (KeyguardManager) MainActivity.mainActivity.getSystemService(Context.KEYGUARD_SERVICE);
        // A new KeyguardLock tagged "unLock" is made on every call.
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        kl.reenableKeyguard();
        kl.disableKeyguard(); //解锁
    }

    /**
     * Returns true only when the running process whose name equals the package name has
     * IMPORTANCE_FOREGROUND. For example, the same process at IMPORTANCE_VISIBLE gives false, and
     * a null process list gives false.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
        if (procs == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : procs) {
            if (info.processName.equals(context.getPackageName()) && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                return true;
        }
        return false;
    }
}
