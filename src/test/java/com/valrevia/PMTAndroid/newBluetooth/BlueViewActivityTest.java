/*
 * Two Robolectric tests drive BlueViewActivity through its own buttons and list, with
 * Robolectric's shadows playing the adapter, the LE scanner, the remote device and its GATT
 * client. Each step relies on the state the step before left behind, so the clicks, idles and
 * shadow calls inside a test must stay in this order. Besides the views, the tests read and call
 * BlueViewConnect's static members directly: mBluetoothGatt, isswitch and mGattCallback. Toasts
 * are checked through ShadowToast and logged exceptions through ShadowLog. Results that arrive
 * asynchronously, such as the battery screen starting or an MQTT command reaching the GATT, are
 * awaited with TestSupport.waitUntil rather than a single idle.
 */
package com.valrevia.PMTAndroid.newBluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.TestSupport;
import com.valrevia.PMTAndroid.activity.Battery_info;
import com.valrevia.PMTAndroid.activity.MainActivity;
import com.valrevia.PMTAndroid.util.SharePreferencesSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The battery BLE link: current-battery screen → Bluetooth → scan, pick, connect, forwarding switch,
 * server commands on MQTT written to the battery, disconnect. The battery is Robolectric's
 * Bluetooth shadows. The blanked literals in BlueViewConnect stop the link where asserted below.
 */
@RunWith(RobolectricTestRunner.class)
public class BlueViewActivityTest {
    /**
     * The adapter uses this to hand out the shadow device, and the list row and the address label
     * are expected to show it, so these must agree.
     */
    private static final String ADDRESS = "AA:BB:CC:00:00:11";

    @Test
    public void scanConnectForwardDisconnect() {
        TestSupport.server();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothDevice battery = adapter.getRemoteDevice(ADDRESS);
        shadowOf(battery).setName("BAT-0011");
        // The result has signal -50, timestamp 0 and a null scan record, so the name in the list
        // can only come from the device name set above.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(battery, null, -50, 0));
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // It has write and notify properties and no permissions. The same object is used later to
        // feed in a frame from the battery and to complete a write by hand.
        BluetoothGattCharacteristic chara = new BluetoothGattCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        service.addCharacteristic(chara);

        // main screen → 电量 → the Bluetooth button (a user with no rented battery)
        TestSupport.loggedInUser();
        MainActivity main = TestSupport.startMain();
        TestSupport.clickEntry(main, "电量");
        // A one-element array lets the lambda below store the started Intent, since a lambda may
        // not assign a local variable.
        final Intent[] next = {null};
        // This polls until MainActivity has started its next activity. The assignment inside the
        // condition keeps the Intent that ended the wait.
        TestSupport.waitUntil("battery screen", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        Battery_info info = Robolectric.buildActivity(Battery_info.class, next[0]).setup().get();
        TestSupport.idleFor(1500); // its current-battery query
        info.findViewById(R.id.Text_blue).performClick();
        // getNextStartedActivity consumes the recorded Intent, so it is read once here and reused
        // to build the Bluetooth screen.
        Intent intent = shadowOf(info).getNextStartedActivity();
        assertEquals(BlueViewActivity.class.getName(), intent.getComponent().getClassName());
        BlueViewActivity blue = Robolectric.buildActivity(BlueViewActivity.class, intent).setup().get();
        assertEquals("蓝牙配置", text(blue, R.id.topback_text));

        // scan, pick the battery from the list
        blue.findViewById(R.id.bt_search).performClick();
        TestSupport.idle();
        // While a scan runs, the search button reads 停止. The idle above lets the shadow scanner
        // deliver its one result.
        assertEquals("停止", text(blue, R.id.bt_search));
        ListView list = blue.findViewById(R.id.bluetooth_lv);
        assertEquals(1, list.getAdapter().getCount());
        // A row joins the name and the address with four spaces after the 设备名称： prefix.
        assertEquals("设备名称： BAT-0011    " + ADDRESS, list.getAdapter().getItem(0));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Picking a row ends the scan, so the button reads 扫描 again and the name and address
        // labels take the picked device.
        assertEquals("扫描", text(blue, R.id.bt_search));
        assertEquals("BAT-0011", text(blue, R.id.tv_name));
        assertEquals(ADDRESS, text(blue, R.id.tv_address));

        // connect; the battery accepts and offers its service
        blue.findViewById(R.id.bt_connect).performClick();
        TestSupport.idle();
        assertEquals("正在连接...", ShadowToast.getTextOfLatestToast());
        // The device shadow records every GATT client opened to it. The newest one is the client
        // the connect button just made, and it must be the one BlueViewConnect keeps.
        List<BluetoothGatt> gatts = shadowOf(battery).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        assertEquals(gatt, BlueViewConnect.mBluetoothGatt);
        // The service is registered before the connection is reported, so a service discovery
        // started from the connection callback can find it.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(ADDRESS);
        // High priority is checked right after the connection callback, which shows that the app
        // requests it on connecting.
        assertEquals(BluetoothGatt.CONNECTION_PRIORITY_HIGH, shadowOf(gatt).getConnectionPriority());
        // blank: onServicesDiscovered's UUID.fromString("") (BlueViewConnect:251) throws, caught at :224,
        // so notifications are never enabled
        boolean blankUuid = false;
        // One log item under this tag with an IllegalArgumentException is enough; |= keeps the
        // flag true once one is found.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tag")) {
            blankUuid |= item.throwable instanceof IllegalArgumentException;
        }
        assertTrue(blankUuid);

        // the forwarding switch
        blue.findViewById(R.id.sw).performClick();
        // isswitch is a static flag on BlueViewConnect that follows each click of the switch: off
        // after the first click, on again after the second.
        assertFalse(BlueViewConnect.isswitch);
        blue.findViewById(R.id.sw).performClick();
        assertTrue(BlueViewConnect.isswitch);

        // a command from the server on MQTT is written to the battery's write characteristic
        String userId = (String) SharePreferencesSave.getBean(main, "user_id");
        // The string has 68 hex characters, so the write checked below is 34 bytes, and its first
        // pair 23 gives the first byte 0x23.
        String cmd = "232381FE0102030405060708090A0B0C0D0E0F1011120008180C0F0A1E00010100AB";
        TestSupport.server().publish("customer/" + userId + "/custom_data", cmd);
        // The MQTT message arrives asynchronously, so the test polls until the GATT shadow has
        // recorded a write.
        TestSupport.waitUntil("command written", () -> shadowOf(gatt).getLatestWrittenBytes() != null);
        assertEquals((byte) 0x23, shadowOf(gatt).getLatestWrittenBytes()[0]);
        assertEquals(cmd.length() / 2, shadowOf(gatt).getLatestWrittenBytes().length);

        // a command over 400 bytes goes in parts, each once the battery has completed the previous write
        final List<byte[]> parts = new CopyOnWriteArrayList<>();
        // This callback only records each completed write and never passes it on to the app's
        // callback. The app is therefore not told that a write finished until the test calls
        // mGattCallback itself.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                parts.add(c.getValue());
            }
        });
        StringBuilder longCmd = new StringBuilder(cmd);
        while (longCmd.length() < 900) longCmd.append("00");
        TestSupport.server().publish("customer/" + userId + "/custom_data", longCmd.toString());
        TestSupport.waitUntil("first part written", () -> !parts.isEmpty());
        // The extra idle checks that no second part goes out while the first write is still
        // unconfirmed.
        TestSupport.idleFor(300);
        assertEquals(1, parts.size());
        assertEquals(400, parts.get(0).length);
        // Completing the write through the app's own callback releases the next part, which the
        // recording callback then sees as the last 50 bytes.
        BlueViewConnect.mGattCallback.onCharacteristicWrite(gatt, chara, BluetoothGatt.GATT_SUCCESS);
        assertEquals(2, parts.size());
        assertEquals(50, parts.get(1).length);
        // This restores the app's callback, so the frame below and the disconnect reach
        // BlueViewConnect again.
        shadowOf(gatt).setGattCallback(BlueViewConnect.mGattCallback);

        // the battery sends a frame: the label shows the link, then the blank format stops the parse
        chara.setValue(new byte[]{0x23, 0x23, 0x02, (byte) 0xFE});
        try {
            // The callback is called directly rather than through the looper, so the exception
            // from the parse reaches this try block.
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, chara);
            fail("the blank frame literals no longer stop the parse");
        } catch (StringIndexOutOfBoundsException e) {
            // byteToString's String.format("") gives "", startsWith("") takes the first branch,
            // and "".substring(0, 6) throws (BlueViewConnect:340)
            assertEquals("onCharacteristicChanged", firstAppFrame(e).getMethodName());
        }
        TestSupport.idle();
        // After an idle, the connection label reads 连接成功 even though the frame parse threw.
        assertEquals("连接成功", text(blue, R.id.tv_cur_con_state));

        // disconnect
        blue.findViewById(R.id.bt_disconnect).performClick();
        TestSupport.idle();
        assertEquals("", text(blue, R.id.tv_cur_con_state));
        assertEquals("蓝牙连接已断开", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(gatt).isClosed());
    }

    /**
     * Walks the stack from the throwing frame outward and returns the first frame of
     * BlueViewConnect. startsWith also matches its nested and anonymous classes, such as
     * BlueViewConnect$1. If there is no such frame, it fails with an AssertionError that wraps the
     * exception.
     */
    private static StackTraceElement firstAppFrame(Throwable e) {
        for (StackTraceElement at : e.getStackTrace()) {
            if (at.getClassName().startsWith(BlueViewConnect.class.getName())) return at;
        }
        throw new AssertionError(e);
    }

    /**
     * This works for buttons too, since Button extends TextView; a view of any other type would
     * fail the cast.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opened with Bluetooth off: search asks for it, back leaves. Then a second connect closes the first client, and leaving ends the scan. */
    @Test
    public void bluetoothOffReconnectAndLeave() {
        TestSupport.server();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The scanner is taken while the adapter is on, because the adapter gives no scanner while
        // off. This instance is needed at the end to check that the scan was stopped.
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        BluetoothDevice battery = adapter.getRemoteDevice(ADDRESS);
        shadowOf(battery).setName("BAT-0011");
        shadowOf(scanner).addScanResult(new ScanResult(battery, null, -50, 0));

        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBleScanAlwaysAvailable(false); // no scanner while off
        BlueViewActivity off = Robolectric.buildActivity(BlueViewActivity.class).setup().get();
        off.findViewById(R.id.bt_search).performClick();
        assertEquals("请先打开蓝牙", ShadowToast.getTextOfLatestToast());
        // The search button stays on 扫描, so no scan was started.
        assertEquals("扫描", text(off, R.id.bt_search));
        off.findViewById(R.id.img_back).performClick();
        assertTrue(off.isFinishing());

        shadowOf(adapter).setEnabled(true);
        // The controller is kept so that the activity can be driven through pause, stop and
        // destroy at the end.
        ActivityController<BlueViewActivity> page = Robolectric.buildActivity(BlueViewActivity.class).setup();
        BlueViewActivity blue = page.get();
        blue.findViewById(R.id.bt_search).performClick();
        TestSupport.idle();
        ListView list = blue.findViewById(R.id.bluetooth_lv);
        // This picks the one row the shadow scanner delivered, from the result added before the
        // adapter was turned off.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        blue.findViewById(R.id.bt_connect).performClick();
        // The first client is captured before the second click replaces the static field.
        BluetoothGatt first = BlueViewConnect.mBluetoothGatt;
        blue.findViewById(R.id.bt_connect).performClick();
        // A second connect while a client is open closes the old client.
        assertTrue(shadowOf(first).isClosed());
        // A scan is started again so that leaving the screen has one to end.
        blue.findViewById(R.id.bt_search).performClick();
        page.pause().stop().destroy(); // the system back key
        // The shadow scanner's callbacks are empty only if the activity stopped its scan during
        // the lifecycle calls.
        assertTrue(shadowOf(scanner).getScanCallbacks().isEmpty());
    }
}
