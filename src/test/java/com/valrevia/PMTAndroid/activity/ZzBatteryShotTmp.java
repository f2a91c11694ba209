package com.valrevia.PMTAndroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static com.valrevia.PMTAndroid.TestSupport.server;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class ZzBatteryShotTmp {
    static void shot(Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/shot-" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    @Test
    public void shots() throws Exception {
        server().reset();
        BatteryInfoTest.locateAt(28.19, 112.95);
        String phone = TestSupport.loggedInUser();
        server().markDepositPaid(phone);
        server().takeBattery(phone, 37);
        server().setBatteryState(phone, 85, "");
        Battery_info info = BatteryInfoTest.openBatteryInfo();
        TestSupport.waitUntil("loc", () -> BatteryInfoTest.text(info.findViewById(R.id.text_location)).startsWith("湖南"));
        BatteryInfoTest.frames(2500);
        shot(info, "battery");
        info.findViewById(R.id.text_detail).performClick();
        VoltageActivity v = Robolectric.buildActivity(VoltageActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        TestSupport.idleFor(1500);
        BatteryInfoTest.frames(200);
        shot(v, "volt");
        Intent n = new Intent(info, NearbyDevice.class);
        NearbyDevice nd = Robolectric.buildActivity(NearbyDevice.class, n).setup().get();
        TestSupport.idleFor(2000);
        NearbyDeviceTest.tap(nd.findViewById(R.id.map), ((com.amap.api.maps.MapView) nd.findViewById(R.id.map)).getMap(), "岳麓山换电柜");
        TestSupport.idleFor(1000);
        BatteryInfoTest.frames(200);
        shot(nd, "nearby");
        info.findViewById(R.id.btn_travel).performClick();
        MyTravelActivity t = Robolectric.buildActivity(MyTravelActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        t.findViewById(R.id.img_start).performClick();
        BatteryInfoTest.frames(200);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View dv = d.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(dv.getWidth(), dv.getHeight(), Bitmap.Config.ARGB_8888);
        dv.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/shot-picker.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
}
