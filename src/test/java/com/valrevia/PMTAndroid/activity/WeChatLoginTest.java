/*
 * Walks a new WeChat user through login on the entry screen with the WeChat SDK. A code unknown to
 * the server is refused; a known code with no bound account asks to bind a phone; BindPhone binds
 * only after a second authorisation; and a third logs in to MainActivity, saving the token and the
 * user. For each step a fresh code is mapped to the openid on the server before deliverWxAuth
 * hands it to the app.
 */
package com.valrevia.PMTAndroid.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.TestSupport;
import com.valrevia.PMTAndroid.entity.ClientUser;
import com.valrevia.PMTAndroid.util.SharePreferencesSave;
import com.valrevia.PMTAndroid.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.valrevia.PMTAndroid.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat login (entry) with the real WeChat SDK; an unknown WeChat user binds a phone (BindPhone) first. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    @Before
    public void setUp() {
        // server() is called only for its effect, so it is set up before the entry screen starts.
        server();
    }

    @Test
    public void newWeChatUserBindsPhoneThenIsLoggedIn() {
        entry screen = Robolectric.buildActivity(entry.class).setup().get();
        final ImageView captcha = screen.findViewById(R.id.image);
        // The captcha image appearing shows that the entry screen has loaded.
        TestSupport.waitUntil("captcha image", () -> captcha.getDrawable() != null);
        screen.findViewById(R.id.wechat_login).performClick();
        // Tapping WeChat login must record the entry screen as WXEntryActivity.activity.
        assertSame(screen, WXEntryActivity.activity);

        String openid = "openid-" + TestSupport.newPhone();
        // a code WeChat never gave is refused, and does not hold up the next login
        TestSupport.deliverWxAuth("code-unknown-" + openid);
        TestSupport.waitForToast("微信授权失败，请重试");
        server().mapWxCode("code-a-" + openid, openid);
        // deliverWxAuth returns the activity that received the code, which must be finishing after
        // it has passed the code on.
        assertTrue(TestSupport.deliverWxAuth("code-a-" + openid).isFinishing());
        TestSupport.waitUntil("bind question", () -> ShadowDialog.getLatestDialog() != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否绑定账号？", ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
        // Agreeing to bind starts BindPhone, which is built from that intent.
        ask.findViewById(R.id.dialog_positive).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        BindPhone bind = Robolectric.buildActivity(BindPhone.class, intent).setup().get();

        String phone = TestSupport.newPhone();
        TestSupport.type(bind, R.id.login_phone, phone);
        // Confirming only asks WeChat again; the binding waits for the next code.
        bind.findViewById(R.id.register_sure).performClick();
        // the user takes a while to approve in WeChat: nothing is bound before WeChat answers
        TestSupport.idleFor(1500);
        // Before the second code arrives, no bind success toast may have been shown.
        assertFalse(ShadowToast.showedToast("绑定成功"));
        server().mapWxCode("code-b-" + openid, openid);
        TestSupport.deliverWxAuth("code-b-" + openid);
        TestSupport.waitForToast("绑定成功");

        server().mapWxCode("code-c-" + openid, openid);
        TestSupport.deliverWxAuth("code-c-" + openid);
        // The openid is now bound to the phone, so the third code logs in, finishing the entry
        // screen and starting MainActivity.
        TestSupport.waitUntil("login", screen::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(SharePreferencesSave.getBean(screen, "token"));
        // The stored user's name must be the phone that was bound.
        assertEquals(phone, ((ClientUser) SharePreferencesSave.getBean(screen, "clientUser")).getUsername());
    }
}
