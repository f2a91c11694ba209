/*
 * Runs the app's start path as a Robolectric test. The server comes up and the MQTT service binder
 * is registered before the launcher activity is built, so that activity's bind finds a service.
 * The activity the launcher starts is then built from its recorded intent. A recursive view walk
 * prints both screens' visible texts, and the second screen is drawn into a PNG.
 */
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrevia.PMTAndroid.activity.StartPageActivity;

import org.eclipse.paho.android.service.MqttService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on Robolectric (the phone here): starts the stand-in server (backend, WebSocket,
 * MQTT broker, weather and AMap REST) and binds the MQTT service as the device would, launches the
 * launcher activity, lets the countdown run into MainActivity, prints the texts the screen shows
 * and saves a screenshot.
 * Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent(app, MqttService.class);
        // The binder from a created MqttService is registered under this component name, so any
        // bindService call for it is connected to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                Robolectric.buildService(MqttService.class, service).create().get().onBind(service));
        Activity splash = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        show(splash);
        // The real sleep gives time to work not driven by the main looper; idleFor then advances
        // the looper clock six seconds, running delayed posts due by then.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Passing the recorded intent keeps its extras for the new activity.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        show(main);
        View root = main.getWindow().getDecorView();
        // The decor view needs a non-zero laid-out size, since createBitmap rejects zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden or gone view ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
