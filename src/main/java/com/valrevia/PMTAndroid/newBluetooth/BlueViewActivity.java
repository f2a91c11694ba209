/*
 * A page for choosing and connecting a Bluetooth LE device. The search button toggles an LE scan;
 * each result goes through mHandler, which drops repeats and appends the device and its label to
 * two parallel lists shown by the ListView. Tapping a row stops the scan and fills the name and
 * address fields, and the connect button opens a GATT client on that address. The adapter,
 * scanner, GATT client, callback and auto-connect flag live in static fields of BlueViewConnect,
 * so they outlive this page and are shared with other code. The static handler shows "连接成功" when
 * other code sends CONNECT_STATE.
 */
package com.valrevia.PMTAndroid.newBluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.PMTAndroid.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 蓝牙配置页面
 */
public class BlueViewActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    //蓝牙状态
    public static TextView tv_cur_con_state;
    //当前选择的蓝牙
    private TextView tv_name;
    private TextView tv_address;
    //连接设备
    private Button scanBtn;   //扫描
    private Button sendBtn;    //发送
    private ListView bluetoothLv;  //搜索蓝牙列表
    private TextView reTv;    //连接显示
    /**
     * Labels shown by arrayAdapter. Index i here and index i in mBluetoothDevice describe the same
     * device, because the two lists are always appended and cleared together.
     */
    private LinkedList<String> bluetoothList = new LinkedList<String>();
    private Button bt_connect;
    private Button bt_disconnect;
    private Button bt_search;
    private List<BluetoothDevice> mBluetoothDevice;
    private ArrayAdapter arrayAdapter;
    //添加切换开关以及相关的操作
    private Switch sw;
    private ImageView img_back;
    private TextView text_top;

    /**
     * Created on the main thread, so handleMessage runs there and may touch the list view. It
     * drops a result whose label is already listed. The same device reported many times adds one
     * row, while two devices with the same name differ by address and both stay. A null name shows
     * as "null" in the label.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            BluetoothDevice device = (BluetoothDevice)msg.obj;
            Log.d("Bluetooth", "蓝牙名称："+device.getAddress()+"  " + device.getName());

            String blueName= "设备名称： "+device.getName()+"    " +device.getAddress();

            if (!bluetoothList.contains(blueName)) {
                mBluetoothDevice.add(device); //设置下标为选中列表
                bluetoothList.add(blueName);  //显示所有蓝牙列表
                arrayAdapter.notifyDataSetChanged(); //刷新显示列表
            }
        }
    };

    /**
     * The what code other code sends to the static handler once the connection succeeds.
     */
    public static final int CONNECT_STATE=1;
    /**
     * Static, so other code can reach it without an instance. It writes to the static
     * tv_cur_con_state, which initBlue assigns, so a page must have been created first. Messages
     * with any other what are ignored.
     */
    public static Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //匹配蓝牙连接状态切换显示
            if(msg.what==CONNECT_STATE){
                tv_cur_con_state.setText("连接成功");
            }
        }
    };
    /**
     * Shows the String in msg.obj as a short toast.
     */
    private Handler mHandlerLog = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String log = (String) msg.obj;
            //将连接时的log信息，直接显示至 Toast
            Toast.makeText(BlueViewActivity.this, log, Toast.LENGTH_SHORT).show();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_bluesearch);
        scanBtn = findViewById(R.id.scan_btn);
        sendBtn = findViewById(R.id.send_btn);
        bluetoothLv = findViewById(R.id.bluetooth_lv);
        reTv = findViewById(R.id.re_tv);
        text_top=findViewById(R.id.topback_text);
        text_top.setText("蓝牙配置");
        // The listener is attached before the setChecked calls at the end of onCreate. A state
        // change there calls onCheckedChanged, which writes the same value back to isswitch.
        sw=findViewById(R.id.sw);
        //设置开关的监听器，后续就可以操作了
        sw.setOnCheckedChangeListener(this);
        img_back=findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the scan before leaving, so results stop arriving for a closed page. There
                // is no scanner while Bluetooth is off.
                if (BlueViewConnect.mBluetoothLeScanner != null)
                    BlueViewConnect.mBluetoothLeScanner.stopScan(scanCallback);
                finish();
            }
        });
        //监听
        scanBtn.setOnClickListener(this);
        // Must run before the block below, because it assigns tv_name and tv_address. It also
        // looks up the scanner, which is null while Bluetooth is off; search looks it up again.
        initBlue();
        //如果上次有连接蓝牙

        if(BlueViewConnect.mBluetoothGatt!=null){
            //显示连接的蓝牙信息
            String deviceName=BlueViewConnect.mBluetoothGatt.getDevice().getName();
            // Prefilling tv_address from the remembered GATT client lets the connect button
            // reconnect to that device without a new scan.
            String address=BlueViewConnect.mBluetoothGatt.getDevice().getAddress();
            if(deviceName!=null){
                tv_name.setText(deviceName);
            }
            if(address!=null){
                tv_address.setText(address);
            }
            Log.d("info","设备名称："+deviceName);
        }
        // Restores the switch from the shared auto-connect flag each time the page opens.
        if(BlueViewConnect.isswitch){
            sw.setChecked(true);
        }else{
            sw.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_connect:     //连接
                // Connect runs only once an address has been filled in, from a list tap or the
                // remembered client. Otherwise the click does nothing.
                if(tv_address.getText().toString()!=null&&!tv_address.getText().toString().equals("")){

                    BluetoothDevice btDevice;
                    // getRemoteDevice throws IllegalArgumentException for a malformed address. The
                    // address here came from a BluetoothDevice, so it is in the expected form.
                    btDevice = BlueViewConnect.mBluetoothAdapter.getRemoteDevice(tv_address.getText().toString());
                    // The previous client is closed first, or it keeps one of the system's few
                    // GATT clients and its connection.
                    if (BlueViewConnect.mBluetoothGatt != null)
                        BlueViewConnect.mBluetoothGatt.close();
                    // autoConnect true makes the system wait and connect whenever the device
                    // becomes reachable instead of failing quickly. TRANSPORT_LE forces a
                    // low-energy link, and all results arrive in BlueViewConnect.mGattCallback.
                    BlueViewConnect.mBluetoothGatt = btDevice.connectGatt(BlueViewActivity.this, true, BlueViewConnect.mGattCallback,BluetoothDevice.TRANSPORT_LE);
                    // The message carries no what code, because mHandlerLog only toasts its obj.
                    Message msg=new Message();
                    msg.obj="正在连接...";
                    mHandlerLog.sendMessage(msg);

                }
                break;
            case R.id.bt_disconnect:     //断开
                // disconnect keeps the client open, which is why the connect branch closes any
                // existing client before making a new one.
                if (BlueViewConnect.mBluetoothGatt != null)
                    BlueViewConnect.mBluetoothGatt.disconnect();
                break;

            case R.id.bt_search:


                // The button text doubles as the scan state: "扫描" means idle and "停止" means
                // scanning. The list click handler and onDestroy rely on the same text.
                if(bt_search.getText().toString().equals("扫描")){
                    // Bluetooth may have been switched on since the page opened without a scanner.
                    BlueViewConnect.mBluetoothLeScanner = BlueViewConnect.mBluetoothAdapter.getBluetoothLeScanner();
                    if (BlueViewConnect.mBluetoothLeScanner == null) {
                        Toast.makeText(this, "请先打开蓝牙", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Both lists are cleared together to keep their indexes aligned. The visible
                    // list refreshes when the next new result calls notifyDataSetChanged.
                    bluetoothList.clear();
                    mBluetoothDevice.clear();
                    bt_search.setText("停止");
                    BlueViewConnect.mBluetoothLeScanner.startScan(scanCallback);   //搜索蓝牙

                }else {
                    bt_search.setText("扫描");
                    BlueViewConnect.mBluetoothLeScanner.stopScan(scanCallback);

                }
                break;
        }
    }
    /**
     * Finds the views, wires the click listeners and sets up the parallel lists and adapter. It
     * also stores the default adapter and its LE scanner in BlueViewConnect.
     */
    private void initBlue() {

        //扫描蓝牙
        bt_search = findViewById(R.id.bt_search);
        bt_search.setOnClickListener(this);
        tv_cur_con_state = findViewById(R.id.tv_cur_con_state);
        //蓝牙名字
        tv_name = findViewById(R.id.tv_name);
        //蓝牙Address
        tv_address = findViewById(R.id.tv_address);
        //连接
        bt_connect = findViewById(R.id.bt_connect);
        //断开
        bt_disconnect = findViewById(R.id.bt_disconnect);
        bt_connect.setOnClickListener(this);
        bt_disconnect.setOnClickListener(this);
        //添加蓝牙连接
        BlueViewConnect.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BlueViewConnect.mBluetoothLeScanner = BlueViewConnect.mBluetoothAdapter.getBluetoothLeScanner();
        mBluetoothDevice = new ArrayList<>();
        // The adapter shows bluetoothList itself rather than a copy, so mHandler's
        // notifyDataSetChanged after an add is what redraws the rows.
        arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, bluetoothList);
        bluetoothLv.setAdapter(arrayAdapter);
        //listView的item监听
        bluetoothLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row also ends any running scan and resets the label, so the list stops
                // changing under the chosen position.
                bt_search.setText("扫描");
                BlueViewConnect.mBluetoothLeScanner.stopScan(scanCallback);   //选中后停止扫描

                // position indexes mBluetoothDevice directly, which relies on the two lists
                // staying parallel. A device without a name leaves tv_name empty.
                Log.d("Bluetooth", "选择的蓝牙名称："+mBluetoothDevice.get(position).getName());
                if(mBluetoothDevice.get(position).getName() == null){
                    tv_name.setText("");
                }else
                    tv_name.setText(mBluetoothDevice.get(position).getName());

                tv_address.setText(mBluetoothDevice.get(position).getAddress());

            }
        });
    }
    /**
     * 扫描蓝牙回调
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice bluetoothDevice = result.getDevice();
            Message message = new Message();
            message.obj = bluetoothDevice;
            mHandler.sendMessage(message); //获取的蓝牙存入集合并刷新list
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving by the back key skips img_back, so a running scan ("停止" shown) is stopped here
        // too. With Bluetooth off the system has ended it, and stopping would throw.
        if (bt_search.getText().toString().equals("停止") && BlueViewConnect.mBluetoothAdapter.isEnabled())
            BlueViewConnect.mBluetoothLeScanner.stopScan(scanCallback);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Copies the switch state into BlueViewConnect.isswitch, which onCreate reads back so the
        // switch shows the same state the next time the page opens.
        if(buttonView.getId() == R.id.sw) {
            if(sw.isChecked()){
                //打开自动连接状态
                BlueViewConnect.isswitch=true;
            }else{
                //关闭自动连接状态
                BlueViewConnect.isswitch=false;
            }
        }

    }
}
