package com.valrevia.PMTAndroid;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.activity.MainActivity;
import com.valrevia.PMTAndroid.activity.entry;
import com.valrevia.PMTAndroid.util.MqttUtil;
import com.valrevia.PMTAndroid.util.UNRepeatClick;
import com.valrevia.PMTAndroid.wxapi.WXEntryActivity;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helper: the stand-in server, the MQTT service binding the device would make, users
 * registered and logged in, and waiting for the app's threads while the main looper is idled.
 * Call {@link #server()} before any app class is touched (it sets the pmt.* settings the app reads
 * once).
 */
public final class TestSupport {
    public static final String PASSWORD = "123456";
    private static final AtomicInteger SEQ = new AtomicInteger(new Random().nextInt(5_000_000));

    private TestSupport() {
    }

    private static boolean warm;

    /** The in-process stand-in server (started once per JVM; sets the pmt.* system properties). */
    public static synchronized StandInServer server() {
        StandInServer s = StandInServer.start();
        if (!warm) {
            warm = true;
            // a broker that has been running a while: its first MQTT-over-WebSocket connect done once
            try {
                MqttClient c = new MqttClient(s.mqttWsUrl(), "warm-up", new MemoryPersistence());
                c.connect();
                c.disconnect();
                c.close();
            } catch (MqttException e) {
                throw new RuntimeException(e);
            }
        }
        return s;
    }

    /** Binds Paho's MqttService as the device would; Robolectric does not bind services by itself. */
    public static void bindMqtt() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MqttService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                Robolectric.buildService(MqttService.class, intent).create().get().onBind(intent));
    }

    /** Runs what the app's threads posted to the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper while the app's threads work, until the condition holds (20 s at most). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            sleep(20);
        }
    }

    /** Idles the main looper for a while of real time (for work with no visible end). */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            idle();
            sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The text of the latest Toast, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until a Toast with the text has been shown. */
    public static void waitForToast(final String text) {
        waitUntil("toast " + text, () -> ShadowToast.showedToast(text));
    }

    /** A fresh phone number the app's number check accepts. */
    public static String newPhone() {
        return "136" + String.format("%08d", SEQ.incrementAndGet() % 100_000_000);
    }

    /** Types into an EditText of the activity. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A tap on a button guarded by UNRepeatClick: the user waits out its 3 s first. */
    public static void clickGuarded(View view) {
        try {
            Field f = UNRepeatClick.class.getDeclaredField("lastClickTime");
            f.setAccessible(true);
            long wait = 3100 - (System.currentTimeMillis() - f.getLong(null));
            if (wait > 0) sleep(wait);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        view.performClick();
    }

    /** Registers a user by the calls the register screen makes (SMS code, then register); returns the reply. */
    public static String register(String phone, String password) {
        String[] cookie = {null};
        http("GET", server().serverHead() + "auth/smsCode?phone_num=" + phone, null, cookie);
        String code = server().lastSmsCode(phone);
        return http("POST", server().serverHead() + "auth/customer/register",
                "nickname=tester&password=" + password + "&phone_num=" + phone + "&yz_num=" + code, cookie);
    }

    /** Logs in from another device (its own session): captcha, then login; returns the reply. */
    public static String loginElsewhere(String phone, String password) {
        String[] cookie = {null};
        http("GET", server().serverHead() + "auth/authCode", null, cookie);
        return http("POST", server().serverHead() + "auth/customer/login",
                "username=" + phone + "&password=" + password + "&validateCode=" + server().lastCaptcha(), cookie);
    }

    /**
     * Logs in through the login screen (entry): the captcha the stand-in drew is typed in. Returns
     * the Intent entry started (MainActivity); the token is then stored in the app's preferences.
     */
    public static Intent login(String phone, String password) {
        entry screen = Robolectric.buildActivity(entry.class).setup().get();
        final ImageView captcha = screen.findViewById(R.id.image);
        waitUntil("captcha image", () -> captcha.getDrawable() != null);
        type(screen, R.id.loginEditName, phone);
        type(screen, R.id.loginEditPassword, password);
        type(screen, R.id.login_captcha, server().lastCaptcha());
        clickGuarded(screen.findViewById(R.id.loginBtnLogin));
        final Intent[] next = {null};
        waitUntil("login to open MainActivity", () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A new registered user, logged in through the login screen; returns the phone (password {@link #PASSWORD}). */
    public static String loggedInUser() {
        String phone = newPhone();
        register(phone, PASSWORD);
        login(phone, PASSWORD);
        return phone;
    }

    /** Drops the MQTT client an earlier test left behind (each test stands for a fresh app process). */
    public static void freshMqtt() {
        try {
            if (MqttUtil.mqttAndroidClient != null && MqttUtil.mqttAndroidClient.isConnected()) MqttUtil.mqttAndroidClient.disconnect();
        } catch (Exception e) {
            // already gone
        }
        try {
            Field f = MqttUtil.class.getDeclaredField("mqttUtil");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        MqttUtil.mqttAndroidClient = null;
    }

    /** The phone's default notification sound (a Robolectric phone has none configured). */
    public static void notificationSound() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** MainActivity for the logged-in user, MQTT bound as on the device; waits until MQTT is connected. */
    /** Taps MainActivity's entry with this label. */
    public static void clickEntry(MainActivity main, String label) {
        LinearLayout entries = main.findViewById(R.id.linear_entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            Button b = (Button) entries.getChildAt(i);
            if (b.getText().toString().equals(label)) b.performClick();
        }
    }

    public static MainActivity startMain() {
        freshMqtt();
        bindMqtt();
        notificationSound();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("MQTT connected", () -> MqttUtil.mqttAndroidClient != null && MqttUtil.mqttAndroidClient.isConnected());
        idleFor(300); // the subscriptions follow the connect
        return main;
    }

    /** WeChat hands its SendAuth answer (the auth code) to the app's WXEntryActivity, as the WeChat app does. */
    public static WXEntryActivity deliverWxAuth(String code) {
        Application app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        resp.state = "wechat_sdk";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        Context wechat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        MMessageActV2.send(wechat, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !WXEntryActivity.class.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("take the screens the app started before WeChat answers: " + intent);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    /** A plain HTTP call to the stand-in keeping its session cookie in cookie[0]; returns the body. */
    public static String http(String method, String url, String form, String[] cookie) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            if (cookie[0] != null) c.setRequestProperty("Cookie", cookie[0]);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            c.getResponseCode();
            String set = c.getHeaderField("Set-Cookie");
            if (set != null) cookie[0] = set;
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
            return new String(b.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(url, e);
        }
    }

    /** Runs the steps with the network down: every HTTP call of the app fails to connect. */
    public static void offline(Runnable steps) {
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            steps.run();
        } finally {
            ProxySelector.setDefault(before);
        }
    }

    /** Whether a thread the screen started is still running a Looper. */
    public static boolean looping(Class<?> screen) {
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(screen.getName()))
                && Arrays.stream(stack).anyMatch(f -> f.getClassName().equals("android.os.Looper") && f.getMethodName().equals("loop")));
    }
}
