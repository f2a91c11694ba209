/*
 * Drives BLEActivity and DebugActivity end to end under Robolectric, with the Bluetooth shadows
 * playing the peripheral. The @Before method switches the adapter on, grants coarse location,
 * queues two scan results (one named, one unnamed) and builds a primary service holding the
 * characteristic whose UUID is BLEActivity.UUID_NOTIFY. scanAndConnect walks from MainActivity to
 * a connected BLEActivity, and the other connecting tests start from it. Tests read what the app
 * sent through the shadow GATT's latest written bytes, and fake incoming notifications by calling
 * the app's recorded callback directly. linkDropped runs after every test so no GATT is left
 * marked connected.
 */
package com.valrevia.PMTAndroid.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BLE scanner and debug console, reached from the main screen's "蓝牙调试" entry. Robolectric's
 * Bluetooth shadows are the device: it advertises, accepts the connection and sends notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class BLEActivityTest {
    /**
     * MAC of the named device; scanAndConnect expects it in the listed row and uses it to report
     * the connection.
     */
    private static final String ADDRESS = "AA:BB:CC:00:00:01";
    /**
     * Device, characteristic and service are rebuilt before each test, so values set on the
     * characteristic in one test do not carry over.
     */
    private BluetoothDevice device;
    private BluetoothGattCharacteristic characteristic;
    private BluetoothGattService service;

    @Before
    public void device() {
        TestSupport.server();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Without the FEATURE_BLUETOOTH_LE system feature the package manager reports no BLE
        // support on this device.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Location is granted up front; searchWithBluetoothOff revokes it to reach the
        // permission-request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("BAT-0001");
        // No name is set on this device, which is why the scan table is expected to hold only the
        // named one.
        BluetoothDevice unnamed = adapter.getRemoteDevice("AA:BB:CC:00:00:02");
        // Scan records are null and RSSI values differ (-50 and -60); the timestamp is 0.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(unnamed, null, -60, 0));
        // Write and notify properties together let this one characteristic carry both sends and
        // received notifications in the console tests.
        characteristic = new BluetoothGattCharacteristic(UUID.fromString(BLEActivity.UUID_NOTIFY),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        service = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic);
    }

    /** Main screen → "蓝牙调试" → search → tap the listed device; the device accepts. */
    private BLEActivity scanAndConnect() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.clickEntry(main, "蓝牙调试");
        // The click only records an Intent; BLEActivity is built from it so whatever MainActivity
        // put in it reaches the screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        BLEActivity ble = Robolectric.buildActivity(BLEActivity.class, intent).setup().get();
        ble.findViewById(R.id.search_button).performClick();
        // Runs posted main-looper work so the scan results reach the table before it is checked.
        TestSupport.idle();
        assertEquals("停止", ((Button) ble.findViewById(R.id.search_button)).getText().toString());
        assertEquals("蓝牙搜索中", text(ble, R.id.btextView));
        TableLayout table = ble.findViewById(R.id.btable);
        assertEquals(2, table.getChildCount()); // header + the named device; the unnamed one is skipped
        assertEquals("BAT-0001", ((TextView) table.getChildAt(1).findViewById(R.id.blue_name)).getText().toString());
        assertEquals(ADDRESS, ((TextView) table.getChildAt(1).findViewById(R.id.blue_address)).getText().toString());
        // Tapping the row makes the app connect, which the shadow records as a new BluetoothGatt
        // on the device.
        table.getChildAt(1).performClick();
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // The newest GATT is taken because the device's list can hold more than one.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // The service must be discoverable before the connection is reported, so the discovery
        // that follows finds the characteristic.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(ADDRESS);
        TestSupport.idle();
        // The status text is also the failure message, so a failed run shows what the screen said.
        assertTrue(text(ble, R.id.btextView), text(ble, R.id.btextView).endsWith("连接成功"));
        return ble;
    }

    @Test
    public void scanListsNamedDevicesAndConnects() {
        BLEActivity ble = scanAndConnect();
        // After the second click the button label returns to "搜索".
        ble.findViewById(R.id.search_button).performClick(); // a new search: stops the scan
        TestSupport.idle();
        assertEquals("搜索", ((Button) ble.findViewById(R.id.search_button)).getText().toString());
        // Calling the @After step here simulates the device going away mid-test; it runs again
        // after the test with the links already down.
        linkDropped();
        TestSupport.idle();
        assertTrue(text(ble, R.id.btextView).endsWith("连接失败"));
    }

    @Test
    public void debugConsoleSendsAndShowsNotifications() {
        BLEActivity ble = scanAndConnect();
        // Choosing the debug radio before the jump button makes BLEActivity start DebugActivity.
        ble.findViewById(R.id.debugRadio).performClick();
        ble.findViewById(R.id.jumpButton).performClick();
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, shadowOf(ble).getNextStartedActivity()).setup().get();
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        EditText edit = debug.findViewById(R.id.sendEdit);

        // The field reformats typed hex into space-separated byte pairs.
        edit.setText("0102");
        assertEquals("01 02", edit.getText().toString());
        debug.findViewById(R.id.send_button).performClick(); // framed: 'Q' 'W' payload XOR
        // Checksum traced: 0x51 ^ 0x57 = 0x06, ^ 0x01 = 0x07, ^ 0x02 = 0x05, so the last byte is
        // the XOR over header and payload.
        assertArrayEquals(new byte[]{0x51, 0x57, 0x01, 0x02, 0x05}, shadowOf(gatt).getLatestWrittenBytes());
        // Raw mode writes the parsed bytes with no header or checksum.
        debug.findViewById(R.id.send_original_data).performClick();
        edit.setText("0AFF");
        debug.findViewById(R.id.send_button).performClick();
        assertArrayEquals(new byte[]{0x0A, (byte) 0xFF}, shadowOf(gatt).getLatestWrittenBytes());
        // ASCII mode writes the text's bytes as typed.
        debug.findViewById(R.id.send_ascii_data).performClick();
        edit.setText("OK");
        debug.findViewById(R.id.send_button).performClick();
        assertArrayEquals("OK".getBytes(), shadowOf(gatt).getLatestWrittenBytes());

        characteristic.setValue(new byte[]{0x0A, (byte) 0xFF});
        // Calling the app's own callback stands for a notification; idle lets the posted UI update
        // run.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        TestSupport.idle();
        // Hex display ends each byte with a space, hence the trailing space.
        assertEquals("0A FF ", text(debug, R.id.recvTextView));
        debug.findViewById(R.id.recvAsciiStr).performClick();
        characteristic.setValue("hi".getBytes());
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        TestSupport.idle();
        // After switching to ASCII display the earlier hex text is no longer shown.
        assertEquals("hi", text(debug, R.id.recvTextView));
        debug.findViewById(R.id.cleanData).performClick();
        assertEquals("", text(debug, R.id.recvTextView));
    }

    /**
     * The device goes away: the stack has dropped the link before it reports it. (The shadow GATT
     * reports a disconnect() while still marked connected, and the app's callback calls
     * disconnect() again, so a link left up would recurse when the next run closes it.)
     */
    @After
    public void linkDropped() {
        for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            // The field is set by reflection, so its name must match the shadow's private field;
            // marking the link down first keeps the app's disconnect() from being reported again.
            ReflectionHelpers.setField(shadowOf(gatt), "isConnected", false);
        }
        // The device then reports the drop, which the app turns into its failure status.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    /**
     * Throws ClassCastException if the id does not name a TextView.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Search with Bluetooth off switches it on and scans, also once location is granted later; leaving ends the scan. */
    @Test
    public void searchWithBluetoothOff() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBleScanAlwaysAvailable(false); // no scanner while off
        // Built with no Intent, so this screen is opened without going through MainActivity.
        ActivityController<BLEActivity> first = Robolectric.buildActivity(BLEActivity.class).setup();
        first.get().findViewById(R.id.search_button).performClick();
        TestSupport.idle();
        // The search itself switched the adapter on.
        assertTrue(adapter.isEnabled());
        assertEquals("蓝牙搜索中", text(first.get(), R.id.btextView));
        // Header plus the named device, as in scanAndConnect.
        assertEquals(2, ((TableLayout) first.get().findViewById(R.id.btable)).getChildCount());
        first.pause().stop().destroy(); // left while scanning
        // No scan callback left registered shows that leaving the screen stopped the scan.
        assertTrue(shadowOf(scanner).getScanCallbacks().isEmpty());

        shadowOf(adapter).setEnabled(false);
        // Denied so the next search has to ask for location first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        BLEActivity ble = Robolectric.buildActivity(BLEActivity.class).setup().get();
        ble.findViewById(R.id.search_button).performClick(); // asks for location
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // No system dialog runs under Robolectric, so the grant result is delivered by hand; the
        // scan then starts.
        ble.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.idle();
        assertEquals("蓝牙搜索中", text(ble, R.id.btextView));
    }

    /** Notifications are switched on at the device; non-hex text is refused; ASCII keeps spaces; long sends wait per packet. */
    @Test
    public void debugConsoleNotifyRefuseAndPace() {
        // The 0x2902 Client Characteristic Configuration descriptor is added before connecting so
        // the app's notification setup has something to write to.
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        BLEActivity ble = scanAndConnect();
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        final BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // The last write after connecting is the descriptor's enable value, so notifications were
        // switched on at the device.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        ble.findViewById(R.id.debugRadio).performClick();
        ble.findViewById(R.id.jumpButton).performClick();
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, shadowOf(ble).getNextStartedActivity()).setup().get();
        EditText edit = debug.findViewById(R.id.sendEdit);

        // 'G' is not a hex digit, so the send is refused with a toast.
        edit.setText("0G");
        debug.findViewById(R.id.send_button).performClick();
        assertEquals("请输入十六进制数据", ShadowToast.getTextOfLatestToast());
        debug.findViewById(R.id.send_ascii_data).performClick();
        edit.setText("O K");
        debug.findViewById(R.id.send_button).performClick();
        assertArrayEquals("O K".getBytes(), shadowOf(gatt).getLatestWrittenBytes());

        // the device completes each write later
        final BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        final List<byte[]> written = new ArrayList<>();
        // The replacement only records each written value and never completes a write, so the app
        // waits after each packet.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                written.add(c.getValue());
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                // Forwarded so the disconnect from linkDropped still reaches the app.
                app.onConnectionStateChange(g, status, newState);
            }
        });
        debug.findViewById(R.id.send_original_data).performClick();
        // 25 bytes with values 0 to 24.
        byte[] payload = new byte[25];
        for (int i = 0; i < payload.length; i++) payload[i] = (byte) i;
        // byte2String produces the hex text the console accepts.
        edit.setText(BLEActivity.byte2String(payload));
        debug.findViewById(R.id.send_button).performClick();
        // Traced: 25 bytes go out as 20 + 5, and only the first packet is written until its write
        // completes.
        assertEquals(1, written.size());
        assertArrayEquals(Arrays.copyOfRange(payload, 0, 20), written.get(0));
        // Completing the first write through the app's callback releases the second packet, bytes
        // 20 to 24.
        app.onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
        assertEquals(2, written.size());
        assertArrayEquals(Arrays.copyOfRange(payload, 20, 25), written.get(1));
    }
}
