/*
 * Checks MainActivity from a logged-out start and for a logged-in user: the weather, forecast and
 * tips tables, the login entry, MQTT notices, the login-elsewhere dialog and the WebSocket replies
 * routed through CallBackListenerMap. Tests that swap the "main" listener to watch reply flags put
 * MainActivity back afterwards. The others read state through reflection and Robolectric shadows.
 */
package com.valrevia.PMTAndroid.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.TestSupport;
import com.valrevia.PMTAndroid.util.SharePreferencesSave;
import com.valrevia.PMTAndroid.websocket.CallBackListener;
import com.valrevia.PMTAndroid.websocket.CallBackListenerMap;
import com.valrevia.PMTAndroid.websocket.WebSocketUtil;

import org.java_websocket.client.WebSocketClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.valrevia.PMTAndroid.TestSupport.PASSWORD;
import static com.valrevia.PMTAndroid.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: weather line, login entry, MQTT and WebSocket for a logged-in user and their notices. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        server();
    }

    private static Button entryButton(MainActivity main, String label) {
        // Looks through the entry row's children as Buttons and returns the first whose text
        // equals the label exactly, or null; the null case is how a logged-in user is shown to
        // have no login entry.
        LinearLayout entries = main.findViewById(R.id.linear_entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            Button b = (Button) entries.getChildAt(i);
            if (b.getText().toString().equals(label)) return b;
        }
        return null;
    }

    @Test
    public void weatherLineAndLoginEntryWithoutToken() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView weather = main.findViewById(R.id.text_weather);
        // The weather line is filled asynchronously from the server, so the test waits until it is
        // non-empty.
        TestSupport.waitUntil("weather", () -> weather.getText().length() > 0);
        assertEquals("18℃|多云|空气良", weather.getText().toString());
        TableLayout forecast = main.findViewById(R.id.table_weather);
        // The forecast table has eight rows and the tips table six, each row checked here by its
        // first entry.
        assertEquals(8, forecast.getChildCount());
        assertEquals("12~17℃  阴 北风3级", ((TextView) forecast.getChildAt(0).findViewById(R.id.t_degree)).getText().toString());
        TableLayout tips = main.findViewById(R.id.table_tip);
        assertEquals(6, tips.getChildCount());
        assertEquals("1、空调开启:", ((TextView) tips.getChildAt(0).findViewById(R.id.text_tip)).getText().toString());

        entryButton(main, "登录").performClick();
        assertEquals(entry.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInUserGetsMqttMessageNoticeAndWebSocketReplies() throws Exception {
        String phone = TestSupport.loggedInUser();
        MainActivity main = TestSupport.startMain();
        assertNull(entryButton(main, "登录"));
        // MainActivity registers itself as the "main" listener; the wrapper records each reply
        // flag and then forwards the reply, so the activity still sees every response.
        final CallBackListener registered = CallBackListenerMap.getListener("main");
        assertSame(main, registered);

        final List<Integer> replies = new ArrayList<>();
        CallBackListenerMap.putListener("main", (response, flag) -> {
            replies.add(flag);
            registered.getResponse(response, flag);
        });
        WebSocketUtil.sendMessage("heart", null);
        // A heartbeat is answered with flag 15.
        TestSupport.waitUntil("heart reply", () -> replies.contains(15));
        // The activity is registered again, so later messages do not keep going through the
        // recording wrapper.
        CallBackListenerMap.putListener("main", registered);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        String other = TestSupport.newPhone();
        TestSupport.register(other, PASSWORD);
        // The message goes to the same MQTT topic but names another user, so half a second later
        // there must still be no notification; the user's own message then raises one with its
        // text.
        server().sendMessage(other, "别人的消息"); // same topic, another user's message: no notice
        TestSupport.idleFor(500);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        server().sendMessage(phone, "您的押金已到账");
        TestSupport.waitUntil("notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("您的押金已到账", shadowOf(n).getContentText().toString());
    }

    @Test
    public void loginElsewhereLeadsBackToLogin() {
        String phone = TestSupport.loggedInUser();
        MainActivity main = TestSupport.startMain();
        TestSupport.loginElsewhere(phone, PASSWORD);
        // The server notifies the old session that the account logged in elsewhere, and the
        // activity shows a dialog.
        TestSupport.waitUntil("logged-in-elsewhere notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_positive).performClick();
        // The WebSocket carries the same notice; idling 500 ms and finding the same latest dialog
        // shows that a second one was not opened.
        TestSupport.idleFor(500); // the WebSocket tells it too: still one notice
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // Confirming starts the login screen exactly once, finishes MainActivity and removes the
        // stored token.
        assertEquals(entry.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
        assertNull(SharePreferencesSave.getBean(main, "token"));
    }

    @Test
    public void requestSentWhileTheWebSocketIsDownIsAnsweredAfterTheReconnect() throws Exception {
        TestSupport.loggedInUser();
        MainActivity main = TestSupport.startMain();
        // The stored cookie is how the test server identifies this client's WebSocket connection.
        String cookie = MainActivity.preference.getString("Cookie", null);
        TestSupport.waitUntil("WebSocket open", () -> server().wsConnected(cookie));
        // WebSocketUtil keeps its client in a private static field, reached by reflection so the
        // test can close it.
        Field ws = WebSocketUtil.class.getDeclaredField("mWs");
        ws.setAccessible(true);
        ((WebSocketClient) ws.get(null)).closeBlocking(); // the connection drops
        final List<Integer> replies = new ArrayList<>();
        // This listener records the flags without forwarding them; the last line of the test
        // registers MainActivity again.
        CallBackListenerMap.putListener("main", (response, flag) -> replies.add(flag));
        // A user-detail query, answered with flag 14, is sent while the socket is closed and must
        // still be answered once the socket is back.
        WebSocketUtil.sendMessage("queryUserDetail", null); // kept while closed; the socket reconnects
        TestSupport.waitUntil("reply", () -> replies.contains(14));
        WebSocketUtil.sendMessage("queryUserDetail", null);
        // A later 14 than the first shows that a request sent after the reconnect is answered too.
        TestSupport.waitUntil("next reply", () -> replies.lastIndexOf(14) > replies.indexOf(14));
        CallBackListenerMap.putListener("main", main);
    }
}
