/*
 * Tests the entry login screen against the TestSupport server, with a freshly registered phone in
 * each test. open() builds the screen and waits until its captcha image has loaded, after which
 * server().lastCaptcha() holds the code to type. The tests cover a login that saves the password
 * and opens MainActivity, a wrong captcha followed by a wrong password, and a password changed
 * through an SMS code in a pop-up.
 */
package com.valrevia.PMTAndroid.activity;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.TestSupport;
import com.valrevia.PMTAndroid.util.SharePreferencesSave;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.valrevia.PMTAndroid.TestSupport.PASSWORD;
import static com.valrevia.PMTAndroid.TestSupport.server;
import static com.valrevia.PMTAndroid.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen (entry): password + captcha, remembered password, wrong input, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    private String phone;

    @Before
    public void setUp() {
        server();
        // A new phone per test keeps accounts, tokens and saved passwords from earlier tests out
        // of the way.
        phone = TestSupport.newPhone();
        TestSupport.register(phone, PASSWORD);
    }

    private entry open() {
        entry screen = Robolectric.buildActivity(entry.class).setup().get();
        final ImageView captcha = screen.findViewById(R.id.image);
        // The captcha loads asynchronously; the server's last captcha matches the screen only once
        // the image is shown.
        TestSupport.waitUntil("captcha image", () -> captcha.getDrawable() != null);
        return screen;
    }

    @Test
    public void loginRemembersPasswordAndOpensMain() {
        entry screen = open();
        type(screen, R.id.loginEditName, phone);
        type(screen, R.id.loginEditPassword, PASSWORD);
        // The captcha is lowercased and still accepted, so the check ignores case.
        type(screen, R.id.login_captcha, server().lastCaptcha().toLowerCase());
        screen.findViewById(R.id.remember_password).performClick();
        TestSupport.clickGuarded(screen.findViewById(R.id.loginBtnLogin));
        TestSupport.waitUntil("MainActivity", () -> screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登陆成功", TestSupport.toast());
        // A successful login stores a token in shared preferences.
        assertNotNull(SharePreferencesSave.getBean(RuntimeEnvironment.getApplication(), "token"));

        // Reopening the screen must refill name and password and keep the box ticked.
        entry again = open();
        assertEquals(phone, ((EditText) again.findViewById(R.id.loginEditName)).getText().toString());
        assertEquals(PASSWORD, ((EditText) again.findViewById(R.id.loginEditPassword)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.remember_password)).isChecked());
    }

    @Test
    public void wrongCaptchaOrPasswordShowsTheServersMessage() {
        entry screen = open();
        type(screen, R.id.loginEditName, phone);
        type(screen, R.id.loginEditPassword, PASSWORD);
        type(screen, R.id.login_captcha, "0000");
        final String first = server().lastCaptcha();
        TestSupport.clickGuarded(screen.findViewById(R.id.loginBtnLogin));
        TestSupport.waitForToast("验证码错误");
        // A failed login fetches a new captcha, so the next attempt must type the new code.
        TestSupport.waitUntil("a new captcha", () -> !first.equals(server().lastCaptcha()));
        type(screen, R.id.loginEditPassword, "wrong1");
        type(screen, R.id.login_captcha, server().lastCaptcha());
        TestSupport.clickGuarded(screen.findViewById(R.id.loginBtnLogin));
        TestSupport.waitForToast("用户名或密码错误");
        assertFalse(screen.isFinishing());
        // Neither failure stores a token.
        assertNull(SharePreferencesSave.getBean(RuntimeEnvironment.getApplication(), "token"));
    }

    @Test
    public void forgottenPasswordIsChangedWithSmsCode() {
        entry screen = open();
        screen.findViewById(R.id.text_change).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TextView time = popup.getContentView().findViewById(R.id.text_time);
        ((EditText) popup.getContentView().findViewById(R.id.edit_change01)).setText(phone);
        // The label reads "获取验证码" until a code is requested.
        assertEquals("获取验证码", time.getText().toString());
        time.performClick();
        TestSupport.waitForToast("验证码已发送");
        ((EditText) popup.getContentView().findViewById(R.id.edit_change02)).setText("newpw1");
        ((EditText) popup.getContentView().findViewById(R.id.edit_change03)).setText(server().lastSmsCode(phone));
        popup.getContentView().findViewById(R.id.but_change).performClick();
        TestSupport.waitForToast("密码修改成功");
        assertFalse(popup.isShowing());

        // Logging in elsewhere returns the server's raw JSON; a success tag proves the new
        // password works.
        assertTrue(TestSupport.loginElsewhere(phone, "newpw1").contains("\"tag\":\"success\""));
    }
}
