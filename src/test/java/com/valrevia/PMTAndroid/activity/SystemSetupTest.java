/*
 * Exercises logout from the settings screen, which is opened through MainActivity's 设置 entry,
 * against the server object from TestSupport. setUp logs a user in, keeps the phone for the token
 * tests and starts MainActivity. One test checks that logout closes the MQTT client and the
 * WebSocket, clears the stored token and returns to the entry screen. The others first expire the
 * access token or the refresh token: the call must succeed after a refresh, or, if the refresh is
 * rejected, the token must be dropped and a re-login prompt shown, with a repeat prompt held back
 * for a while.
 */
package com.valrevia.PMTAndroid.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.TestSupport;
import com.valrevia.PMTAndroid.entity.Token;
import com.valrevia.PMTAndroid.util.MqttUtil;
import com.valrevia.PMTAndroid.util.SharePreferencesSave;
import com.valrevia.PMTAndroid.websocket.WebSocketUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.valrevia.PMTAndroid.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (SystemSetup): logging out, and the token refresh / re-login prompt on its server call. */
@RunWith(RobolectricTestRunner.class)
public class SystemSetupTest {
    private String phone;
    private MainActivity main;

    @Before
    public void setUp() {
        // server() is called only for its effect, so it is set up before the login below.
        server();
        phone = TestSupport.loggedInUser();
        main = TestSupport.startMain();
    }

    private SystemSetup openSettings() {
        TestSupport.clickEntry(main, "设置");
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The settings screen is built from the intent MainActivity started and run through setup.
        return Robolectric.buildActivity(SystemSetup.class, intent).setup().get();
    }

    private static void confirmLogout(SystemSetup setup) {
        setup.findViewById(R.id.offline).performClick();
        // The latest dialog must be the logout confirmation before its positive button is tapped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录吗？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_positive).performClick();
    }

    @Test
    public void logoutClosesMqttAndWebSocketAndReturnsToLogin() {
        String client = MqttUtil.mqttAndroidClient.getClientId(); // also the will's terminal_uid: no token in it
        // The MQTT client id must not contain the stored refresh token, and the server must list
        // the client as connected.
        assertFalse(client.contains(((Token) SharePreferencesSave.getBean(main, "token")).getRefresh_token()));
        assertTrue(server().mqttClients().contains(client));
        // The WebSocket is tracked on the server by the Cookie stored in MainActivity's
        // preferences.
        String cookie = MainActivity.preference.getString("Cookie", null);
        TestSupport.waitUntil("WebSocket open", () -> server().wsConnected(cookie));
        SystemSetup setup = openSettings();
        confirmLogout(setup);
        TestSupport.waitForToast("退出成功");
        assertEquals(entry.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setup.isFinishing());
        assertTrue(main.isFinishing());
        TestSupport.waitUntil("MQTT disconnected", () -> !server().mqttClients().contains(client));
        // A further 1.5 s checks that the MQTT client does not reconnect after it drops off.
        TestSupport.idleFor(1500);
        assertFalse(server().mqttClients().contains(client));
        TestSupport.waitUntil("WebSocket closed", () -> !server().wsConnected(cookie));
        // The logout flag in WebSocketUtil must be set and the token removed from preferences.
        assertTrue(WebSocketUtil.isloginout);
        assertNull(SharePreferencesSave.getBean(setup, "token"));
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheCallRetried() {
        // Only the access token has expired, so logout must still end with the success toast,
        // after a refresh and a retry.
        server().expireAccessTokens(phone);
        SystemSetup setup = openSettings();
        confirmLogout(setup);
        TestSupport.waitForToast("退出成功");
        assertTrue(setup.isFinishing());
    }

    private static Dialog waitForLoginPrompt(final Dialog before) {
        // The latest dialog must differ from before, so an older prompt still on record is not
        // taken for the new one; passing null accepts any dialog with the message.
        TestSupport.waitUntil("re-login prompt", () -> ShadowDialog.getLatestDialog() != before
                && "请先登录".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void rejectedRefreshRemovesTokenAndPromptsLoginAgainAfterAWhile() {
        server().expireRefreshTokens(phone);
        SystemSetup setup = openSettings();
        confirmLogout(setup);
        Dialog first = waitForLoginPrompt(null);
        assertNull(SharePreferencesSave.getBean(setup, "token"));
        // The first prompt is declined, so the second attempt below must prompt again.
        first.findViewById(R.id.dialog_negative).performClick();

        TestSupport.sleep(5100); // the prompt is held back for 5 s only
        // Once the hold-back has passed, a second logout shows a fresh prompt; accepting it must
        // start the entry screen and finish settings.
        confirmLogout(setup);
        waitForLoginPrompt(ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_positive).performClick();
        assertEquals(entry.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setup.isFinishing());
    }
}
