/*
 * Walks through registration as a user would. The entry screen starts the login activity, which
 * also holds the register form, and that form opens the agreement text. The test asks for an SMS
 * code, reads it back from the server and fills the form. Submitting without ticking the agreement
 * is refused; after ticking it registration succeeds and closes the screen, and logging in with
 * the new phone and password leads to MainActivity.
 */
package com.valrevia.PMTAndroid.activity;

import android.content.Intent;
import android.widget.TextView;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.valrevia.PMTAndroid.TestSupport.server;
import static com.valrevia.PMTAndroid.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration (activity.login) from the login screen: SMS code, agreement, register, then log in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() {
        // Called only for its effect, so the server exists before the entry activity is built.
        server();
    }

    @Test
    public void registerWithSmsCodeThenLogIn() {
        entry start = Robolectric.buildActivity(entry.class).setup().get();
        start.findViewById(R.id.loginBtnLogin1).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        login screen = Robolectric.buildActivity(login.class, intent).setup().get();

        screen.findViewById(R.id.text_agreement).performClick();
        detail_agreement agreement = Robolectric.buildActivity(detail_agreement.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) agreement.findViewById(R.id.text_agreement)).getText().toString().startsWith("一、协议的确认"));

        String phone = TestSupport.newPhone();
        type(screen, R.id.register_phone, phone);
        screen.findViewById(R.id.captcha_button).performClick();
        TestSupport.waitForToast("验证码已发送");
        // The code is read from the last SMS the server recorded for this phone, so no real
        // message is needed.
        type(screen, R.id.register_captcha, server().lastSmsCode(phone));
        type(screen, R.id.register_name, "小王");
        type(screen, R.id.register_password, "abc123");
        TestSupport.clickGuarded(screen.findViewById(R.id.register_button));
        // The toast is read at once without waiting, so the agreement check is made on the tap
        // itself.
        assertEquals("请阅读并勾选星途出行客户注册协议", TestSupport.toast());

        screen.findViewById(R.id.remember_agree).performClick();
        TestSupport.clickGuarded(screen.findViewById(R.id.register_button));
        TestSupport.waitForToast("注册成功");
        assertTrue(screen.isFinishing());

        // Logging in goes through TestSupport rather than this screen, which has already finished;
        // it returns the intent the login starts.
        Intent next = TestSupport.login(phone, "abc123");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
