package com.valrevia.PMTAndroid.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static com.valrevia.PMTAndroid.TestSupport.waitUntil;
import static com.valrevia.PMTAndroid.activity.ShopTest.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopShotsTmp {
    static void shot(Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/shopgen/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }

    @Test
    public void shots() throws Exception {
        String phone = TestSupport.loggedInUser();
        MyshopActivity shop = openShop();
        OrdersTest.placeOrder(shop, phone, 3);
        shop.findViewById(R.id.but_shop).performClick();
        TestSupport.idleFor(800);
        View t = shop.findViewById(R.id.layout_take_over);
        System.out.println("SHOTDBG width=" + t.getWidth() + " badge=" + q.rorbin.badgeview.QBadgeView.findBadge(t));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        System.out.println("SHOTDBG width=" + t.getWidth());
        shot(shop, "myshop2");
        AddressTest.openAddresses(shop);
    }
}
