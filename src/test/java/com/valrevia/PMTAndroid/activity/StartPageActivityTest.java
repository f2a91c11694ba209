/*
 * Checks the splash screen's timed hand-off to MainActivity: the countdown opens it only after the
 * label has counted down, a tap on the label opens it at once, and a back press during the
 * countdown opens nothing. Main-looper time is advanced by hand with idleFor. After each start,
 * every test polls once more to check that MainActivity was started no second time.
 */
package com.valrevia.PMTAndroid.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.valrevia.PMTAndroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartPageActivityTest {

    @Test
    public void countdownOpensMainActivity() throws Exception {
        ActivityController<StartPageActivity> controller = Robolectric.buildActivity(StartPageActivity.class).setup();
        StartPageActivity activity = controller.get();
        Thread.sleep(200); // the countdown is posted from a thread
        // Two seconds of main-looper time in, the label must read three seconds left and no screen
        // may have started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(" 跳过 (3s) ", ((TextView) activity.findViewById(R.id.text_time)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Four more seconds, six in all, carry the countdown past its end, which must start
        // MainActivity and finish the splash screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // A second poll that returns null shows that MainActivity was started only once.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void skipOpensMainActivityAtOnce() {
        StartPageActivity activity = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        // The countdown label also acts as the skip button.
        activity.findViewById(R.id.text_time).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Running the clock past the countdown's end after a skip must not start MainActivity
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backDuringCountdownOpensNothing() throws Exception {
        ActivityController<StartPageActivity> controller = Robolectric.buildActivity(StartPageActivity.class).setup();
        Thread.sleep(200); // the countdown is posted from a thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Back is pressed one second in, and the activity is then taken through pause, stop and
        // destroy, so any countdown tick still pending runs after the screen is gone.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // Six seconds is past the countdown's end, so a start would already have been recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
