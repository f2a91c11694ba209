/*
 * Scans for named Bluetooth Low Energy devices, lists each one once in a table, and opens a GATT
 * link to a device when its row is tapped. Once services are discovered, the characteristic whose
 * UUID equals UUID_NOTIFY is kept and its notifications are switched on. Each notified value
 * passes through handler to DebugActivity's receive text while that screen exists. Other screens
 * write through the static sendValue or sendOriginalValue. These share the static link, the
 * characteristic and writeQueue with the GATT callbacks. Packets are cut to 20 bytes and written
 * one at a time, each next one only from onCharacteristicWrite, all under the BLEActivity class
 * lock.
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
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.PMTAndroid.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class BLEActivity extends AppCompatActivity implements View.OnClickListener {
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Devices already listed. contains() relies on BluetoothDevice equality, which compares
     * addresses, so a device that keeps advertising adds only one row. A search press clears this
     * list together with the table.
     */
    public ArrayList<BluetoothDevice> arrayList = new ArrayList<>();
    public TextView btext;
    private TableLayout btableLayout;
    private Button search_button,jump_button;
    /**
     * Set only when a scan has actually been started and cleared when it is stopped. initBluetooth
     * reads it to decide whether the search button starts or stops.
     */
    private boolean isScanning;
    private BluetoothLeScanner bleScanner;//系统5.0BLE Scanner
    private RadioButton remoteRadioBt, debugRadioBt, updateRadioBt;
    private int jumpType;//界面跳转 1:远程控制,2:蓝牙调试,3:升级

    private int bleScanTimes;//测试BLE扫描次数
    private static final long SCAN_PERIOD = 10 * 1000;//BLE扫描时长

    /**
     * Compared with UUID.toString(), which yields lowercase hex, so this text must stay lowercase
     * and keep its dashes to match.
     */
    public static final String UUID_NOTIFY="5c001cef-9d00-4679-a24a-8cff92b5daa8";
    /**
     * Static so that the static send methods can reach the link from other screens. It stays null
     * until a connection finds the matching characteristic.
     */
    private static BluetoothGattCharacteristic blecharacteristic;
    private static BluetoothGatt bluetoothGatt;//连接上BLE蓝牙
    // Packets waiting to be written; the head is the one being written until onCharacteristicWrite.
    private static final LinkedList<byte[]> writeQueue = new LinkedList<>();

    private BluetoothDevice checkDevice;//被选中的设备
    private String device_address="";

    //BLE扫描回调方法
    private ScanCallback mScanCallback = new ScanCallback() {
        // Used above M. Devices without a name are skipped, and a new device is added to arrayList
        // and the table on the main thread.
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            super.onScanResult(callbackType, result);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final BluetoothDevice device = result.getDevice();
                    String name = device.getName();

                    if (name == null || name.equals(""))return;
                    if (!arrayList.contains(device)) {

                        arrayList.add(device);
                        device_address = device.getAddress();

                        addTable(device);
                    }
                }
            });
        }
    };

    /**
     * Created on the main thread, so GATT callbacks arriving on binder threads can change views by
     * sending messages here. Codes 1 to 3 come from onConnectionStateChange and 4 carries a
     * changed characteristic. Any other code is ignored, such as the 0 sent for a connecting
     * state.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    btext.setText(checkDevice+"连接成功");
                    break;
                case 2:
                    btext.setText(checkDevice+"连接失败");
                    break;
                case 3:
                    btext.setText(checkDevice+"连接中");
                    break;
                case 4:
                    BluetoothGattCharacteristic bluetoothGattCharacteristic= (BluetoothGattCharacteristic) msg.obj;
                    // The value is read now, on the main thread, from the characteristic object
                    // itself; it was not copied when the notification arrived.
                    byte[] temp=bluetoothGattCharacteristic.getValue();
                    String result="";
                    // Nothing is shown while DebugActivity has no instance.
                    if(DebugActivity.instance!=null){
                        // recvType 1 shows hex, so bytes 0x51 0x57 become "51 57 ". Any other
                        // value decodes the bytes with the platform default charset.
                        if(DebugActivity.instance.recvType==1){
                            result=byte2String(temp);
                        }else{
                            result=new String(temp);
                        }
                        DebugActivity.instance.recvText.setText(result);
                    }

                    break;
            }
        }
    };

    //BLE扫描回调方法
    BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            // Used at M and below. It filters like mScanCallback, also drops devices with no
            // address, and counts every report in bleScanTimes.
            bleScanTimes++;
            if (bluetoothDevice.getAddress() == null) return;
            String name = bluetoothDevice.getName();
            if(name==null||name.equals("")) return;
            if (!arrayList.contains(bluetoothDevice)) {

                arrayList.add(bluetoothDevice);
                addTable(bluetoothDevice);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blueteath_layout);
        btext = (TextView) findViewById(R.id.btextView);
        btableLayout = (TableLayout) findViewById(R.id.btable);
        search_button = (Button) findViewById(R.id.search_button);
        jump_button = (Button)findViewById(R.id.jumpButton);
        remoteRadioBt = (RadioButton) findViewById(R.id.remoteRadio);
        debugRadioBt = (RadioButton) findViewById(R.id.debugRadio);
        updateRadioBt = (RadioButton) findViewById(R.id.updateRadio);
        search_button.setOnClickListener(this);
        jump_button.setOnClickListener(this);
        remoteRadioBt.setOnClickListener(this);
        debugRadioBt.setOnClickListener(this);
        updateRadioBt.setOnClickListener(this);
        // The remote choice starts checked to match jumpType 1.
        remoteRadioBt.setChecked(true);
        jumpType = 1;
        btableLayout.setStretchAllColumns(true);
        initTable();
    }

    //初始化蓝牙扫描,连接
    private void initBluetooth() {
        if (!isScanning) {
            search_button.setText("停止");
            // isBluetoothValid also assigns mBluetoothAdapter, so it must run before
            // isBluetoothOpen and enableBluetooth, which dereference it.
            if (isBluetoothValid()) {
                if (isBluetoothOpen()) {
                    ourBleScan();
                } else {
                    // enable() returns before the radio is on. On the newer path the scan right
                    // after it can find no scanner, and ourBleScan then asks for a later press.
                    enableBluetooth();
                    ourBleScan();
                }
            }
        } else {
            //停止扫描,版本不同使用的扫描方法不同
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            } else {
                bleScanner.stopScan(mScanCallback);
            }
            bleScanTimes=0;
            search_button.setText("搜索");
            btext.setText("停止搜索");
            Toast.makeText(this, "BLE扫描已经关闭", Toast.LENGTH_SHORT).show();
            isScanning = false;
        }

    }

    //判断是否支持BLE功能
    public boolean isBluetoothValid() {
        //判断是否支持BLE
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        } else {
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            //判断手机是否有蓝牙功能
            if (mBluetoothAdapter == null) {
                return false;
            }
            //系统6.0及以上获取新的蓝牙扫描器
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && bleScanner == null) {
                // The scanner is fetched once here; ourBleScan looks it up again before each start
                // anyway.
                bleScanner = mBluetoothAdapter.getBluetoothLeScanner();
            }
            return true;
        }
    }

    //BLE展示table初始化
    private void initTable() {
        // The first row uses the same row layout, shown with the layout's own texts.
        View tableView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.table_item_layout, null);
        btableLayout.addView(tableView);
    }

    //BLE展示,有新设备加入,动态加入table
    private void addTable(final BluetoothDevice device) {
        View tableView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.table_item_layout, null);
        TextView textname = (TextView) tableView.findViewById(R.id.blue_name);
        textname.setText(device.getName());
        TextView textaddress = (TextView) tableView.findViewById(R.id.blue_address);
        textaddress.setText(device.getAddress());
        btableLayout.addView(tableView);

        // bluetoothGatt holds a single link, so any earlier one is closed first. With autoConnect
        // false, connectGatt tries a direct connection at once, and its results arrive in
        // mGattCallback.
        tableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDevice=device;
                BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(device.getAddress());
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                    bluetoothGatt = null;
                }
                bluetoothGatt = remoteDevice.connectGatt(BLEActivity.this, false, mGattCallback);
            }
        });
    }

    /**
     * Character Config回调监听
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Message message=new Message();
            //连接成功,读取蓝牙服务列表
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Discovery is asynchronous; its outcome arrives in onServicesDiscovered.
                boolean result = gatt.discoverServices();

                Log.d("info","result:"+result);
                message.what=1;
                // A new link: packets left from an earlier one will get no completion.
                synchronized (BLEActivity.class) {
                    writeQueue.clear();
                }
            } else if(newState==BluetoothProfile.STATE_DISCONNECTED) {
                //连接失败
                gatt.disconnect();
                // Closing releases this client, so it gets no further callbacks.
                gatt.close();
                message.what=2;
            }else if(newState==BluetoothProfile.STATE_DISCONNECTING){
                message.what=3;
            }
            handler.sendMessage(message);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d("info","state:"+status+",gatt:"+gatt.getDevice().getBondState());
            if(BluetoothGatt.GATT_SUCCESS==status){
                List<BluetoothGattService> gattServices=gatt.getServices();
                // Every service is searched. If several characteristics matched, the last one
                // found would be kept.
                for(BluetoothGattService bluetoothGattService:gattServices){
                    Log.d("info","UUID----:"+bluetoothGattService.getUuid().toString());
                    for(BluetoothGattCharacteristic bluetoothGattCharacteristic:bluetoothGattService.getCharacteristics()){
                        Log.d("info","UUID---2:"+bluetoothGattCharacteristic.getUuid().toString());
                        if(UUID_NOTIFY.equals(bluetoothGattCharacteristic.getUuid().toString())){
                            Log.d("info","pi pei cheng gong");
                            blecharacteristic=bluetoothGattCharacteristic;
                            // This only makes the phone pass incoming values to
                            // onCharacteristicChanged.
                            gatt.setCharacteristicNotification(blecharacteristic,true);
                            // The peripheral sends only once its client configuration descriptor
                            // says so.
                            BluetoothGattDescriptor cccd = blecharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                            if (cccd != null) {
                                cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                gatt.writeDescriptor(cccd);
                            }
                        }
                    }

                }
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Success is only logged.
            if(BluetoothGatt.GATT_SUCCESS==status){
                System.out.println("onCharacteristicWrite ------------------->write success");
            }
            synchronized (BLEActivity.class) {
                // The finished packet is removed whatever the status, so a failed packet is not
                // retried. The next packet is written under the same lock that send holds.
                writeQueue.poll();
                if (!writeQueue.isEmpty()) writeHead();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.d("info","蓝牙接收信息："+characteristic.toString());
            Message message=new Message();
            message.what=4;
            // The characteristic itself is passed, not a copy of its value.
            message.obj=characteristic;
            handler.sendMessage(message);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        }
    };

    //判断蓝牙是否打开
    private boolean isBluetoothOpen() {
        return mBluetoothAdapter.isEnabled();
    }
    //如果没打开,打开蓝牙
    private void enableBluetooth() {
        if (!mBluetoothAdapter.isEnabled()) {
            // enable() is asynchronous: the adapter may still be off when this returns.
            mBluetoothAdapter.enable();
        }
    }
    //BLE扫描
    private void ourBleScan() {
        //版本-6.0
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // At M and below the older scanning call is used; it needs no runtime permission check
            // here.
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            isScanning = true;
            btext.setText("蓝牙搜索中");

        } else {
            //权限检测
            if (ContextCompat.checkSelfPermission(BLEActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(BLEActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CODE);
            } else {
                // Looked up again: the scanner is null while Bluetooth is off, and enable() turns
                // it on only after a while.
                bleScanner = mBluetoothAdapter.getBluetoothLeScanner();
                if (bleScanner == null) {
                    search_button.setText("搜索");
                    btext.setText("蓝牙正在打开,请稍后再搜索");
                    return;
                }
                isScanning = true;
                bleScanner.startScan(mScanCallback);
                btext.setText("蓝牙搜索中");
            }
        }
    }
    //权限检测回调
    private int LOCATION_CODE=1;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == LOCATION_CODE) {
            // An empty grantResults, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The scan starts as ourBleScan starts it: with the scanner looked up now.
                ourBleScan();
            } else {
                Toast.makeText(this, "没有获取到定位权限", Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running scan is stopped, or its callback keeps this screen alive. With Bluetooth off
        // the system has ended it, and stopping would throw.
        if (isScanning && mBluetoothAdapter.isEnabled()) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            } else {
                bleScanner.stopScan(mScanCallback);
            }
        }
        if (bluetoothGatt != null)
            bluetoothGatt.close();
    }


    public static void sendValue(byte[] b){
        // Frame: 'Q', 'W', the payload, then the XOR of every earlier byte. For b = {0x01, 0x02}:
        // 0x51^0x57 = 0x06, ^0x01 = 0x07, ^0x02 = 0x05, so c = 51 57 01 02 05. An empty b gives 51
        // 57 06.
        byte[] c=new byte[b.length+3];
        c[0]='Q';
        c[1]='W';
        // tail is an int, so negative bytes sign-extend. That only changes bits above the low
        // eight, and the byte cast keeps just those.
        int tail=c[0]^c[1];
        for(int i=2;i<c.length-1;i++){
            c[i]=b[i-2];
            tail=tail ^ c[i];
        }
        c[c.length-1]=(byte)tail;
        // With no link or no matched characteristic the frame is dropped without notice.
        if(blecharacteristic!=null&&bluetoothGatt!=null){
            send(c);
        }
    }
    public static void sendOriginalValue(byte[] b){
        // Sends b unframed, under the same guard as sendValue.
        if(blecharacteristic!=null&&bluetoothGatt!=null){
            send(b);
        }
    }

    //超过20字节时分包发送
    // Packets are queued, and each is written once the previous write has completed.
    private static synchronized void send(byte[] c){
        // Captured before adding: an empty queue means no write is in flight, so this call must
        // start one. Otherwise onCharacteristicWrite continues the chain.
        boolean idle=writeQueue.isEmpty();
        if(c.length<=20){
            writeQueue.add(c);
        }else{
            int tempLength=c.length;
            byte[] tempData=new byte[20];
            int tempi=0;
            // 20 bytes is the attribute payload under the default 23-byte MTU. A 45-byte frame
            // becomes 20, 20 and 5 bytes; a 40-byte frame becomes two full chunks with no
            // remainder.
            while(tempLength>=20){
                System.arraycopy(c, 20*tempi, tempData, 0, 20);
                tempLength=tempLength-20;
                // tempData is reused for every full chunk, so each queued chunk must be its own
                // copy. Without the clone, all of them would hold the last chunk's bytes.
                writeQueue.add(tempData.clone());
                tempi++;
            }
            if(tempLength!=0){
                tempData=new byte[tempLength];
                System.arraycopy(c, 20*tempi, tempData, 0, tempLength);
                writeQueue.add(tempData);
            }
        }
        if(idle) writeHead();
    }

    // Writes the head of writeQueue. A write the stack refuses gets no completion, so the queue
    // is dropped.
    private static void writeHead(){
        // The caller must hold the class lock, the queue must be non-empty, and both static link
        // fields must be set.
        blecharacteristic.setValue(writeQueue.peek());
        if(!bluetoothGatt.writeCharacteristic(blecharacteristic)) writeQueue.clear();
    }

    public static byte[] readCharacteristic(BluetoothGattCharacteristic characteristic){
        if(bluetoothGatt==null) return null;
        // The read completes later and is reported to onCharacteristicRead. The bytes returned are
        // the ones the characteristic held when this call was made.
        bluetoothGatt.readCharacteristic(characteristic);
        return characteristic.getValue();
    }


    private static void consoleData(byte[] b){
        Log.d("BLEActivity",BLEActivity.byte2String(b));
    }

    public static String byte2String(byte[] bs) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < bs.length; i++) {
            // Each byte gives two uppercase hex digits and a space, read as unsigned: {0x0A,
            // (byte)0xFF} becomes "0A FF ". An empty array gives "".
            stringBuilder.append(String.format("%02X",bs[i]));
            stringBuilder.append(" ");
        }
        return stringBuilder.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_button:
                // This runs on every press, including the one that stops a scan, so stopping also
                // clears the listed devices.
                btableLayout.removeAllViews();
                arrayList.clear();
                initTable();
                initBluetooth();
                break;
            case R.id.jumpButton:
                Intent intent=null;
                // Only the debug choice opens a screen; the other choices leave this button with
                // no effect.
                if(jumpType==2){
                    intent = new Intent(this, DebugActivity.class);
                }

                if(intent!=null) startActivity(intent);
                break;
            case R.id.remoteRadio:
                // The radio buttons are kept exclusive by hand: each case unchecks the other two
                // and records the matching jumpType.
                remoteRadioBt.setChecked(true);
                debugRadioBt.setChecked(false);
                updateRadioBt.setChecked(false);
                jumpType = 1;
                break;
            case R.id.debugRadio:
                remoteRadioBt.setChecked(false);
                debugRadioBt.setChecked(true);
                updateRadioBt.setChecked(false);
                jumpType = 2;
                break;
            case R.id.updateRadio:
                remoteRadioBt.setChecked(false);
                debugRadioBt.setChecked(false);
                updateRadioBt.setChecked(true);
                jumpType = 3;
                break;


        }
    }
}
