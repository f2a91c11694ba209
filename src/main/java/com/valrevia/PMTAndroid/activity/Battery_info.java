/*
 * Shows the rider's battery screen: the charge gauge and range, the lock control, an alarm popup,
 * and a list of nearby cabinets and stores where a battery can be booked. onCreate publishes the
 * instance in a static field, and init starts worker threads for the available-battery counts and
 * the current battery. Their replies come back as Message codes to the main-thread handler, which
 * fills the shared device list and the views. A location client delivers a position every 30
 * seconds, and each one triggers distance lookups and reverse geocoding. Locking goes over the
 * Bluetooth link through a confirmed frame, or over HTTP, depending on the connection label.
 */
package com.valrevia.PMTAndroid.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.valrevia.PMTAndroid.Adapter.ListDeviceAdapter;
import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.BatteryTime;
import com.valrevia.PMTAndroid.basic.MyActivityManager;
import com.valrevia.PMTAndroid.dialog.CustomDialog;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.entity.BatteryCurrent;
import com.valrevia.PMTAndroid.entity.BatteryNetPoint;
import com.valrevia.PMTAndroid.entity.BatteryPoint;
import com.valrevia.PMTAndroid.entity.EnableBatteryGroup;
import com.valrevia.PMTAndroid.message.VibratorUtil;
import com.valrevia.PMTAndroid.newBluetooth.BlueViewActivity;
import com.valrevia.PMTAndroid.newBluetooth.BlueViewConnect;
import com.valrevia.PMTAndroid.util.AutoInto;
import com.valrevia.PMTAndroid.util.ClockView2;
import com.valrevia.PMTAndroid.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电池信息
 */

public class Battery_info extends AppCompatActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnMyLocationChangeListener {
    private ImageView img_back;
    /**
     * Public static so that static code, such as the static handlers and showPopupWindow, can
     * reach these views. They point at the views of the most recently created instance, which init
     * binds.
     */
    public static TextView Text_blue;
    public static TextView text_battery_state;
    private TextView textView;
    private TextView exchange_view_01;
    private TextView exchange_view_02;
    private TextView exchange_view_03;
    private TextView exchange_view_04;
    private TextView exchange_view_05;
    private TextView yuyue;
    public static TextView suo;
    /**
     * Gauge whose completed degree is the SOC value. It is filled from the stored BatteryTime.SOC
     * when the page opens and again from each current-battery reply.
     */
    public static ClockView2 clockView2;
    public static TextView text_xuhang;
    public static TextView text_time;
    public static TextView text_location;
    private View exchange_view_06;
    private LinearLayout linear_no_lease;
    private LinearLayout linear_lease;
    private TextView text_detail;
    AMapLocationClient mlocationClient;
    private AMapLocationClient mLocationClient;
    GeocodeSearch geocoderSearch;
    private EnableBatteryGroup enableBatteryGroup;
    /**
     * Rebuilt on each available-battery reply. It is cleared, then gets one EnableBatteryGroup per
     * array element, whether or not that element matched a listed point.
     */
    public static ArrayList<EnableBatteryGroup> enablelist = new ArrayList<>();
    private LocationManager locationManager;
    private String provider;
    LocationSource.OnLocationChangedListener mListener;
    private ListView device_listView;
    /**
     * Rows of the device list, holding BatteryPoint cabinets and BatteryNetPoint stores in one
     * list. The row click and queryDistance tell them apart with instanceof, and they treat every
     * element that is not a BatteryPoint as a BatteryNetPoint.
     */
    private static List deviceList;
    /**
     * The adapter holds the same deviceList object, so parseinfo and queryDistance change that
     * list in place and then call notifyDataSetChanged.
     */
    private static ListDeviceAdapter listDeviceAdapter;
    private static final int sdialog = 7;
    private static final int hdialog = 8;
    private static LoadingDialog mLoadingDialog;
    /**
     * Last stored device position, written by onMyLocationChange and initlocation. Both values
     * stay 0.0 until one of them stores a position.
     */
    public static double location_lon = 0.0;
    public static double location_lat = 0.0;
    private static int count = 1;
    public static final int LOCK_STATE = 2;
    /**
     * Latest created instance, assigned in onCreate before init runs. The static showPopupWindow
     * and the static handlers use it as their window and Context.
     */
    public static Battery_info battery_info;
    private String TAG = "info";
    /**
     * parseIntent replaces both lists with the ones passed in the starting Intent. These empty
     * lists only cover the time before that.
     */
    private List<BatteryNetPoint> batteryNetList = new ArrayList<>();
    private List<BatteryPoint> batteryList = new ArrayList<>();
    /**
     * Pairs a distance TextView with its distance text. After the current-battery and
     * LIST_DISTANCE messages, the main handler writes each value plus "公里" into its view.
     */
    private final Map<TextView, String> map = new HashMap<>();
    /**
     * Message codes for handler. The static handlers reuse the same numbers with other meanings: 1
     * there is a lock reply, and LOCK_STATE there is 2. A code must therefore be sent to the
     * handler that expects it.
     */
    private static final int QUERY_BATTERYNUM_SUCCESS = 1;//查询到可用电池数
    private static final int YUYUE_BATTER = 2;//预约电池
    private static final int QUERY_CURRENT_BATTERY = 3;//查询当前电池信息
    private static final int LIST_DISTANCE = 4;
    private static final int LOCK = 5;
    /**
     * Counts location callbacks that arrived with GPS off. The warning toast shows only when the
     * count reaches 1, and nothing resets it, so the warning appears once per instance.
     */
    private int GPSCount = 0;
    private static final int SHOW_VIEW = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.page01);
        // Must be set before init, because the popup and the static handlers take their window and
        // Context from it.
        battery_info = this;
        init();
    }

    /**
     * Tracks the one popup in use. dispatchTouchEvent checks it to block touches while the popup
     * is showing.
     */
    private static PopupWindow mPopWindow;
    private static TextView text_delete, text_content;
    private static LinearLayout linear_warning;


    /**
     * Dims the activity window to 0.3 alpha, inflates the popup and adds one row per string in
     * warnList, so an empty list gives a popup with no rows. The close button dismisses the popup,
     * and the button and the dismiss listener both put the alpha back to 1. It works on the static
     * battery_info, so onCreate must have run first.
     */
    public static void showPopupWindow(List<String> warnList) {
        /**设置背景变暗*/
        WindowManager.LayoutParams lp = battery_info.getWindow().getAttributes();
        lp.alpha = 0.3f;
        battery_info.getWindow().setAttributes(lp);
        /**找到弹窗的layout*/
        View view = LayoutInflater.from(battery_info).inflate(R.layout.popuplayout, null);
        /**找到弹窗layout下的控件*/
        text_delete = (TextView) view.findViewById(R.id.text_delete);
        linear_warning = (LinearLayout) view.findViewById(R.id.linear_warning);
        for (int i = 0; i < warnList.size(); i++) {
            String warning = warnList.get(i);
            View vNormal = LayoutInflater.from(battery_info).inflate(R.layout.linear_warning_view, null);
            text_content = (TextView) vNormal.findViewById(R.id.text_content);
            text_content.setText(warning);
            linear_warning.addView(vNormal);
        }
        text_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mPopWindow is assigned below before the popup is shown, so it is set by the time
                // this listener can run.
                mPopWindow.dismiss();
                /*弹窗消失*/
                WindowManager.LayoutParams lp = battery_info.getWindow().getAttributes();
                lp.alpha = 1f;
                battery_info.getWindow().setAttributes(lp);
            }
        });
        /**新建Popwindow后，设置它的属性：透明度一级选择是否有焦点等，然后显示出来*/
        mPopWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // The popup is built focusable, then made not focusable and not dismissable by outside
        // touches. Together with dispatchTouchEvent, this leaves the close button as the way to
        // dismiss it.
        mPopWindow.setFocusable(false);
        mPopWindow.setOutsideTouchable(false);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = battery_info.getWindow().getAttributes();
                lp.alpha = 1f;
                battery_info.getWindow().setAttributes(lp);
            }
        });

        mPopWindow.setContentView(view);
        // The decor view only serves as the anchor window. CENTER with zero offsets places the
        // popup in the middle of the screen.
        View vNormal = battery_info.getWindow().getDecorView();
        mPopWindow.showAtLocation(vNormal, Gravity.CENTER, 0, 0);


    }

    //我们屏蔽掉点击事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false drops every touch on the activity while the popup is up, so the page
        // behind the dimmed overlay cannot be used until the popup closes.
        if (mPopWindow != null && mPopWindow.isShowing()) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }

    }

    /**
     * Binds views and wires clicks, then starts, in order, the available-battery query thread, the
     * location client and the current-battery query thread. Their replies arrive as messages on
     * the main-thread handler, which are processed only after init and onCreate return. By then
     * parseIntent, which runs later in this method, has already replaced batteryList and
     * batteryNetList.
     */
    private void init() {
        img_back = findViewById(R.id.img_back);
        textView = findViewById(R.id.topback_text);
        Text_blue = findViewById(R.id.Text_blue);
        text_battery_state = findViewById(R.id.text_battery_state);

        Text_blue.setOnClickListener(this);
        img_back.setOnClickListener(this);
        textView.setText("电量");

        text_detail = findViewById(R.id.text_detail);
        text_detail.setOnClickListener(this);

        yuyue = findViewById(R.id.yuyue);
        yuyue.setOnClickListener(this);

        suo = findViewById(R.id.suo);
        suo.setOnClickListener(this);


        clockView2 = findViewById(R.id.clock_view2);
        text_xuhang = findViewById(R.id.text_xuhang);
        text_time = findViewById(R.id.text_time);
        // Restores the time of the last current-battery reading, which the current-battery branch
        // of handler stores in BatteryTime.battery_time.
        if (!BatteryTime.battery_time.equals("")) {
            text_time.setText(BatteryTime.battery_time);
        }
        // A stored nonzero SOC fills the gauge and the range before any reply arrives. Range is
        // SOC times 1.2 cut to an int: SOC 50 gives 60, and SOC 33 gives 39 (from 39.6).
        if (BatteryTime.SOC != 0) {
            clockView2.setCompleteDegree(Float.parseFloat("" + BatteryTime.SOC));
            text_xuhang.setText(((int)(BatteryTime.SOC*1.2)) + "公里(仅供参考)");
        }
        text_location = findViewById(R.id.text_location);
        linear_no_lease = findViewById(R.id.linear_no_lease);
        linear_lease = findViewById(R.id.linear_lease);

        // Reverse-geocode results come back to onRegeocodeSearched on this activity, which puts
        // the address on text_location.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        queryNormalbattery();
        startLocation();
        TextView btn_travel = (TextView) findViewById(R.id.btn_travel);
        btn_travel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Battery_info.this, MyTravelActivity.class);
                startActivity(intent);
            }
        });
        device_listView = (ListView) findViewById(R.id.device_listView);

        deviceList = new ArrayList();
        // power_exchange is the row layout. The adapter keeps this deviceList instance, so the
        // list must be cleared and refilled, never replaced by a new list.
        listDeviceAdapter = new ListDeviceAdapter(deviceList, R.layout.power_exchange, LayoutInflater.from(this));
        device_listView.setAdapter(listDeviceAdapter);
        // Tapping a row chooses that device for the booking button: cabinets are obj_type 1,
        // stores obj_type 2.
        device_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Object item = deviceList.get(i);
                try {
                    if (item instanceof BatteryPoint) {
                        // Putting the keys again replaces any earlier choice, so only the last
                        // tapped row is booked.
                        checkObject.put("obj_id", ((BatteryPoint) item).getId());
                        checkObject.put("obj_type", 1);
                    } else {
                        checkObject.put("obj_id", ((BatteryNetPoint) item).getId());
                        checkObject.put("obj_type", 2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                // Asks the server for the battery currently held. A null reply sends no message,
                // so the lease views and is_current_battery stay as they were.
                String reply = HttpUtil.okhttpGet(HttpUtil.QUERY_BATTER_INFO, MyActivityManager.getInstance().getCurrentActivity());
                if (reply != null) {
                    message.what = QUERY_CURRENT_BATTERY;
                    message.obj = reply;
                    handler.sendMessage(message);
                }
                Log.d(TAG, "返回======的电池信息====" + reply);
            }
        }).start();
        parseIntent();
        // When point lists came with the Intent, any old distance views and texts are dropped
        // before rows are built.
        if (batteryList.size() == 0 && batteryNetList.size() == 0) {
            Log.d(TAG,"batterlist============");
        } else {
            viewList.clear();
            map.clear();
        }
        // Leaves no device chosen, so the booking button asks for a choice until a row is tapped.
        checkObject.remove("obj_id");
        checkObject.remove("obj_type");
    }

    private void parseIntent() {
        // Both extras are cast without a check. Their elements must be BatteryPoint and
        // BatteryNetPoint, because the handlers and parseinfo read them as those types.
        batteryList = (List<BatteryPoint>) getIntent().getSerializableExtra("batterlist");
        batteryNetList = (List<BatteryNetPoint>) getIntent().getSerializableExtra("batterNetlist");
    }

    /**
     * Only the last setAction stays on the intent, so the system is asked to make the device
     * discoverable for 30 seconds, which also turns Bluetooth on if it is off. onActivityResult
     * matches the result by request code 100.
     */
    private void startBluetooth() {
        // 开启蓝牙可见性
        Intent intent = new Intent();
        // 打开蓝牙能被发现的蓝牙广播
        intent.setAction(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // 自己加的Action
        intent.setAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        // 指定开启时间
        intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 30);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Opening the Bluetooth page is refused while a battery is held,
        // locking picks Bluetooth or HTTP from the state label, and booking needs a row chosen
        // first.
        switch (view.getId()) {
            case R.id.Text_blue:
                /**
                 * 蓝牙连接
                 * 1、手机是否支持蓝牙
                 * 2、是否已经开启蓝牙
                 */
                //1、手机是否支持蓝牙
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // getDefaultAdapter returns null on a device without Bluetooth hardware.
                if (bluetoothAdapter == null) {
                    //不支持蓝牙
                    Toast.makeText(this, "手机不支持", Toast.LENGTH_LONG).show();
                } else {
                    // is_current_battery comes from the last current-battery reply. While it is
                    // true, the Bluetooth page is not opened.
                    if(is_current_battery){
                        Toast.makeText(this, "请先归还电池", Toast.LENGTH_LONG).show();
                        break;
                    }
                    if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        Toast.makeText(this, "不支持BLE蓝牙", Toast.LENGTH_SHORT).show();
                    } else {
                        //2、是否已经开启蓝牙
                        if (bluetoothAdapter.isEnabled()) {
                            Intent intent_connect = new Intent(this, BlueViewActivity.class);
                            startActivity(intent_connect);
                        } else {
                            //未开启蓝牙
                            startBluetooth();
                        }
                    }
                }

                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.suo:
                //执行开关锁
                if (text_battery_state.getText().toString().equals("蓝牙连接中")) {
                    if (BlueViewConnect.baowenTop != null) {
                        // baowenTop must be longer than 60 characters, because the frame copies
                        // its characters 8 to 43 and 48 to 59. A shorter value does nothing and
                        // shows no message.
                        if (BlueViewConnect.baowenTop.length() > 60) {
                            // The label names the action: "关锁" sends a frame ending 010100, and
                            // "解锁" one ending 010200. The frame is the prefix 232381FE, 36
                            // characters of baowenTop, 0008, 12 more characters of baowenTop, and
                            // then the command.
                            if (suo.getText().toString().equals("关锁")) {
                                showalert("确定锁车吗？", "232381FE" + BlueViewConnect.baowenTop.substring(8, 44) + "0008" + BlueViewConnect.baowenTop.substring(48, 60) + "010100");
                            }
                            if (suo.getText().toString().equals("解锁")) {
                                showalert("确定解锁吗？", "232381FE" + BlueViewConnect.baowenTop.substring(8, 44) + "0008" + BlueViewConnect.baowenTop.substring(48, 60) + "010200");
                            }
                        }
                    } else {
                        //连接尚未就绪
                        Toast toast = Toast.makeText(this, "正在连接请稍等。。。", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    //网络锁车
                    BatteryCurrent batteryCurrent = BatteryCurrent.getInstance();
                    if (batteryCurrent != null) {
                        FormBody.Builder form = new FormBody.Builder();
                        if (batteryCurrent.getLockstate() == 0) {//锁车
                            form.add("send_info", "1");
                        } else {//解锁
                            form.add("send_info", "2");
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // A non-null reply goes to handler as LOCK. The lock state itself
                                // is not changed here.
                                String reply = HttpUtil.okhttpPost(HttpUtil.LOCK_SUBMIT, form, Battery_info.this);
                                if (reply != null) {
                                    Message message = new Message();
                                    message.what = LOCK;
                                    message.obj = reply;
                                    handler.sendMessage(message);
                                } else {
                                    // The toast is shown on the main thread, so this worker ends.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(Battery_info.this, "响应失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                            }
                        }).start();
                    }
                }
                break;
            case R.id.text_detail:
                Intent intent = new Intent(this, VoltageActivity.class);
                startActivity(intent);
                break;
            case R.id.yuyue:
                //发送集合到网络请求参数  预约电池
                if (checkObject.length() == 0) {
                    Toast.makeText(this, "请先选中设备", Toast.LENGTH_SHORT).show();
                    break;
                }
                try {
                    // A new form for each tap, so an earlier tap's device is not sent again.
                    mBuilder = new FormBody.Builder();
                    if (checkObject.has("obj_id")) {
                        // JSONObject.getString returns the stored int as text, so obj_type 1 is
                        // sent as "1".
                        mBuilder.add("obj_id", checkObject.getString("obj_id"));
                    }
                    if (checkObject.has("obj_type")) {
                        mBuilder.add("obj_type", checkObject.getString("obj_type"));
                    }
                    if (mBuilder != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The worker reads the mBuilder field. A reply goes to handler as
                                // YUYUE_BATTER, and a null reply shows a failure toast.
                                String reply = HttpUtil.okhttpPost(HttpUtil.YUYUE_BATTERY, mBuilder, Battery_info.this);
                                Log.d(TAG, "预约电池：" + reply);
                                if (reply != null) {
                                    Message message = new Message();
                                    message.what = YUYUE_BATTER;
                                    message.obj = reply;
                                    handler.sendMessage(message);
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(Battery_info.this, "预约失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                            }
                        }).start();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

        }
    }

    /**
     * Fetches the available-battery counts off the main thread. A JSON array reply goes to handler
     * as QUERY_BATTERYNUM_SUCCESS, which writes counts onto the points before building rows. Any
     * other reply sends SHOW_VIEW, so rows are still built without counts, and an object with a
     * tag also shows its info text. A null reply only shows a toast, and no rows are built.
     */
    private void queryNormalbattery() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = HttpUtil.okhttpGet(HttpUtil.QUERY_ENABLE_BATTERY, Battery_info.this);
                Log.d(TAG, "可用电池组=========" + reply);
                if (reply == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Battery_info.this, "服务请求失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                //解析数据   根据字段显示  导航服务
                if (reply.length() == 0 || reply == null) {
                    return;
                }

                // Only a reply that starts with "[" is treated as the count array. The handler
                // parses it again as a JSONArray.
                if (reply.startsWith("[")) {
                    Message message = new Message();
                    message.obj = reply;
                    message.what = QUERY_BATTERYNUM_SUCCESS;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = SHOW_VIEW;
                    handler.sendMessage(message);
                    if (reply != null) {
                        try {
                            JSONObject object = new JSONObject(reply);
                            if (object.has("tag")) {
                                final String info = object.getString("info");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(Battery_info.this, info, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * Static main-thread handler for lock results. Code 1 carries a JSON string whose send_info is
     * "1;1" for lock or "1;2" for unlock, and whose nested response_info result decides the label
     * and the stored lockstate. Code LOCK_STATE carries an int lock state.
     */
    public static Handler handlers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUERY_BATTERYNUM_SUCCESS:
                    String info = (String) msg.obj;
                    if (info != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(info);
                            if (jsonObject.has("send_info")) {
                                // A successful lock sets the label to "解锁" and stores lockstate 1,
                                // and a successful unlock does the reverse, so the label offers
                                // the opposite action.
                                if (jsonObject.getString("send_info").equals("1;1")) {
                                    String responseInfo = jsonObject.getString("response_info");
                                    // response_info is itself a JSON string and is parsed a second
                                    // time.
                                    JSONObject response = new JSONObject(responseInfo);
                                    if (response.getString("result").equals("success")) {
                                        Toast.makeText(battery_info, "关锁成功", Toast.LENGTH_SHORT).show();
                                        suo.setText("解锁");
                                        BatteryCurrent batteryCurrent = BatteryCurrent.getInstance();
                                        batteryCurrent.setLockstate(1);
                                    } else {
                                        if (response.has("info")) {
                                            Toast.makeText(battery_info, response.getString("info"), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                                if (jsonObject.getString("send_info").equals("1;2")) {
                                    String responseInfo = jsonObject.getString("response_info");
                                    JSONObject response = new JSONObject(responseInfo);
                                    if (response.getString("result").equals("success")) {
                                        Toast.makeText(battery_info, "解锁成功", Toast.LENGTH_SHORT).show();
                                        suo.setText("关锁");
                                        BatteryCurrent batteryCurrent = BatteryCurrent.getInstance();
                                        batteryCurrent.setLockstate(0);
                                    } else {
                                        if (response.has("info")) {
                                            Toast.makeText(battery_info, response.getString("info"), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                case LOCK_STATE:
                    // msg.obj must be an Integer here. 0 shows "关锁" and 1 shows "解锁"; other values
                    // leave the label as it is.
                    int state = (int) msg.obj;
                    if (state == 0) {
                        suo.setText("关锁");
                        Log.d("info", "执行关锁");
                    }

                    if (state == 1) {
                        suo.setText("解锁");
                    }
                    break;
            }
        }
    };
    private List<View> viewList = new ArrayList<>();
    /**
     * The chosen device as obj_id and obj_type. A row tap writes it, and the booking button reads
     * it.
     */
    private JSONObject checkObject = new JSONObject();
    /**
     * Form for the booking request. It is rebuilt on each tap of the booking button and read by
     * that tap's worker thread.
     */
    private FormBody.Builder mBuilder = new FormBody.Builder();
    /**
     * Main-thread handler for the worker threads' replies. The count, booking, lock and SHOW_VIEW
     * cases return straight from the switch. Only the current-battery and LIST_DISTANCE cases
     * reach the distance refresh at the end.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case QUERY_BATTERYNUM_SUCCESS:
                    enablelist.clear();
                    try {
                        String string = (String) msg.obj;
                        JSONArray jsonArray = new JSONArray(string);
                        // Each element gives one EnableBatteryGroup. For example, {obj_type:1,
                        // obj_id:7, enableNum:3} sets 3 on cabinet 7. An element that has obj_type
                        // but lacks obj_id or enableNum throws JSONException, which ends the loop
                        // and skips parseinfo, so no rows appear.
                        for (int s = 0; s < jsonArray.length(); s++) {
                            enableBatteryGroup = new EnableBatteryGroup();
                            JSONObject object = jsonArray.getJSONObject(s);
                            if (object.has("obj_type")) {
                                enableBatteryGroup.setObj_type(object.getInt("obj_type"));
                                // obj_type 2 matches entries in batteryNetList, and obj_type 1
                                // matches entries in batteryList, by obj_id.
                                if (object.getInt("obj_type") == 2) {
                                    for (int i = 0; i < batteryNetList.size(); i++) {
                                        BatteryNetPoint batteryNetPoint = batteryNetList.get(i);
                                        if (batteryNetPoint.getId() == object.getInt("obj_id")) {
                                            batteryNetPoint.setEnableNum(object.getInt("enableNum"));
                                        }
                                    }
                                }
                                if (object.getInt("obj_type") == 1) {
                                    for (int i = 0; i < batteryList.size(); i++) {
                                        BatteryPoint batteryPoint = batteryList.get(i);
                                        if (batteryPoint.getId() == object.getInt("obj_id")) {
                                            batteryPoint.setEnableNum(object.getInt("enableNum"));
                                        }
                                    }
                                }
                            }
                            if (object.has("obj_id")) {
                                enableBatteryGroup.setObj_id(object.getInt("obj_id"));

                            }
                            if (object.has("enableNum")) {
                                enableBatteryGroup.setEnableNum(object.getInt("enableNum"));
                            }
                            // The group is added even when it matched no listed point.
                            enablelist.add(enableBatteryGroup);
                            Log.d(TAG,"可用电池组："+enableBatteryGroup.toString());
                        }
                        // Rows are built only after the counts are on the points, so each row can
                        // show its count.
                        parseinfo();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return;
                case YUYUE_BATTER://预约电池返回
                    String yuyueInfo = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(yuyueInfo);
                        if (jsonObject.has("info")) {
                            Toast.makeText(Battery_info.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                case QUERY_CURRENT_BATTERY://获取当前电池信息
                    String reply = (String) msg.obj;
                    try {
                        JSONObject json = new JSONObject(reply);
                        Log.d("info", "获得电池信息======" + json);
                        // A reply starting with {"b_id marks a held battery, and any other JSON
                        // object clears is_current_battery. A reply that is not JSON fails in the
                        // constructor first and leaves the flag unchanged.
                        if (reply.startsWith("{\"b_id")) {
                            is_current_battery = true;
                            // AutoInto fills a BatteryCurrent from the JSON fields.
                            // setBatteryCurrent makes it the instance that the lock button and the
                            // lock reply read.
                            BatteryCurrent currentBattery = (BatteryCurrent) AutoInto.getOneInstanceEntity(json, BatteryCurrent.class);
                            BatteryCurrent.setBatteryCurrent(currentBattery);
                            Log.d("info", "zhuru电池信息======" + currentBattery);
                            // Lock state 0 offers "关锁" and 1 offers "解锁", the same labels the
                            // static handler sets.
                            if(currentBattery.getLockstate()==0){
                                suo.setText("关锁");
                            }
                            if(currentBattery.getLockstate()==1){
                                suo.setText("解锁");
                            }
                            int maxalarmgrade = currentBattery.getMaxalarmgrade();
                            String alarmsign = currentBattery.getAlarmsign();
                            // A non-empty alarmsign vibrates for 1000 ms and opens the warning
                            // popup with one row per known code.
                            if (!alarmsign.equals("")) {
                                VibratorUtil.Vibrate(MyActivityManager.getInstance().getCurrentActivity(), 1000);
                                List<String> stringList = parseAlarmsign(alarmsign);
                                showPopupWindow(stringList);
                            }

                            // SOC 0 is treated as no lease. The no-lease layout is shown, and the
                            // range, time and address are not updated.
                            if (currentBattery.getSoc() != 0) {
                                linear_lease.setVisibility(View.VISIBLE);
                                linear_no_lease.setVisibility(View.GONE);
                                // Same range rule as init: SOC times 1.2, truncated, so 75 gives
                                // 90.
                                text_xuhang.setText((int)(currentBattery.getSoc()*1.2) + "公里(仅供参考)");
                                Log.d("info", "续航：" + currentBattery.getSoc());
                                // 存储时间
                                String battery_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                                BatteryTime.battery_time = battery_time;
                                text_time.setText(battery_time);
                                ///利用经纬度查询地址
                                if (currentBattery.getEnlat() != 0) {
                                    LatLonPoint latLonPoint = new LatLonPoint( currentBattery.getEnlat(), currentBattery.getEnlon());
                                    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
                                    geocoderSearch.getFromLocationAsyn(query);
                                }

                            } else {
                                linear_lease.setVisibility(View.GONE);
                                linear_no_lease.setVisibility(View.VISIBLE);

                            }
                            // The gauge is set even when SOC is 0, so a held battery that reports
                            // no charge shows an empty gauge.
                            clockView2.setCompleteDegree(Float.parseFloat("" + currentBattery.getSoc()));
                        }
                        else {
                            is_current_battery = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case LIST_DISTANCE:
                    break;
                case LOCK://锁车返回
                    String info = (String) msg.obj;
                    Log.d("info", "锁车：" + info);
                    try {
                        JSONObject jsonObject = new JSONObject(info);
                        // A success tag only confirms that the command was sent. The toast names
                        // it from the stored lockstate (0 as lock, 1 as unlock), and the stored
                        // state is not changed here.
                        if (jsonObject.has("tag")) {
                            if (jsonObject.getString("tag").equals("success")) {
                                BatteryCurrent currentBattery = BatteryCurrent.getInstance();
                                if(currentBattery.getLockstate()==0){
                                 Toast.makeText(Battery_info.this, "发送锁车", Toast.LENGTH_SHORT).show();
                               }
                                if(currentBattery.getLockstate()==1){
                                    Toast.makeText(Battery_info.this, "发送解锁", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (jsonObject.has("info")) {
                                    Toast.makeText(Battery_info.battery_info, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
                                }

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                case SHOW_VIEW:
                    parseinfo();
                    return;
                default:
                    return;
            }
            // 刷新距离显示
            if (map.size() != 0) {
                Iterator iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    TextView view = (TextView) entry.getKey();
                    String value = (String) entry.getValue();
                    view.setText(value + "公里");
                }
            }
        }
    };
    /**
     * True while the last current-battery reply described a held battery. It blocks the Bluetooth
     * page and lets onRegeocodeSearched show an address.
     */
    public static boolean is_current_battery = false;

    /**
     * Each change starts startLocation again, which restarts the location client.
     */
    @Override
    public void onMyLocationChange(Location location) {
        double longitude = 0;
        if (location.getLatitude() == 0) {
            longitude = location.getLongitude();
        }
        if (location != null) {
            // Stores the position in the static location_lon and location_lat, the same fields
            // that initlocation fills from the last known location.
            location_lon = location.getLongitude();
            location_lat = location.getLatitude();

            Log.d("info", "定位信息：" + location_lon + "," + location_lat + "," + location.getProvider());
        }
        startLocation();
    }

    AMapLocationClientOption mLocationOption = null;

    /**
     * Creates the client on the first call and starts it again on each call. Continuous mode
     * repeats every 30 s, and mock locations are refused. onDestroy destroys the client.
     */
    public void startLocation() {
        //初始化client
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(getApplicationContext());
        }
        //声明定位回调监听器
        mLocationClient.setLocationListener(mLocationListener);
        //设置定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true); //需要地址信息
        //设置定位间隔,单位毫秒

        mLocationOption.setInterval(30000);
        //设置为持续定位
        mLocationOption.setOnceLocation(false);
        //不允许模拟位置
        mLocationOption.setMockEnable(false);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * Handles each position from the location client. With GPS off, it only counts and warns once.
     * With GPS on and a successful result, it stores the position on BlueViewConnect, looks up
     * distances to every listed device, and reverse geocodes the position while
     * BlueViewConnect.islocation is set. A failed result is only logged.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            boolean gpsEnabled = isGpsEnabled(getApplicationContext());
            if (!gpsEnabled) {
                GPSCount++;
                if (GPSCount == 1) {
                    Toast toast = Toast.makeText(Battery_info.this.getApplicationContext(), "未开启GPS", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        Log.d("info", "=======================蓝牙定位======================" + amapLocation.getLatitude() + "," + amapLocation.getLongitude() + "蓝牙地址：" + amapLocation.getAddress());
                        BlueViewConnect.lon = amapLocation.getLongitude();
                        BlueViewConnect.lat = amapLocation.getLatitude();
                        // queryDistance takes latitude first, then longitude.
                        queryDistance(amapLocation.getLatitude(), amapLocation.getLongitude());
                        if (BlueViewConnect.islocation) {
                            LatLonPoint latLonPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
                            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
                            geocoderSearch.getFromLocationAsyn(query);
                        }
                    } else {
                        Log.e("AmapError", "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
                    }
                }
            }
        }
    };

    /**
     * Starts one background task per device row on a new cached pool. Each task asks
     * HttpUtil.httpget for the distance from the origin "lon,lat" to the device's "lon,lat". A
     * reply with status "1" and a non-empty results array gives the first result's distance in
     * meters, divided by 1000 into kilometers (2500 becomes 2.5), which is stored on the point.
     */
    private void queryDistance(double lat, double lon) {
        ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i) instanceof BatteryPoint) {
                BatteryPoint batteryPoint = (BatteryPoint) deviceList.get(i);
                double net_lon = batteryPoint.getNet_lon();
                double net_lat = batteryPoint.getNet_lat();
                cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A point with either coordinate 0 gets no lookup and keeps its old
                        // distance.
                        if (net_lat == 0 || net_lon == 0) {
                            return;
                        }
                        String result = HttpUtil.httpget(lon + "," + lat, net_lon + "," + net_lat);
                        Log.d("info", "查询的电池柜距离：" + result);
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.has("status")) {
                                    if (jsonObject.has("results")) {
                                        String distance = jsonObject.getString("status");
                                        if (distance.equals("1")) {
                                            distance = jsonObject.getString("results");
                                            JSONArray array = new JSONArray(distance);
                                            if (array.length() == 0) {
                                                return;

                                            }
                                            JSONObject object = array.getJSONObject(0);
                                            double net_d = object.getDouble("distance") / 1000;
                                            Log.d("info", "查询的电池柜距离：" + net_d);
                                            String format = String.format("%.1f", net_d);
                                            batteryPoint.setDistance(net_d);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            } else {
                // Every row that is not a BatteryPoint is taken as a BatteryNetPoint. This branch
                // repeats the cabinet lookup without its logging.
                BatteryNetPoint batteryNetPoint = (BatteryNetPoint) deviceList.get(i);
                double net_lon = batteryNetPoint.getNet_lon();
                double net_lat = batteryNetPoint.getNet_lat();
                cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (net_lat == 0 || net_lon == 0) {
                            return;
                        }
                        String result = HttpUtil.httpget(lon + "," + lat, net_lon + "," + net_lat);
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.has("status")) {
                                    if (jsonObject.has("results")) {
                                        String distance = jsonObject.getString("status");
                                        if (distance.equals("1")) {
                                            distance = jsonObject.getString("results");
                                            JSONArray array = new JSONArray(distance);
                                            if (array.length() == 0) {
                                                return;
                                            }
                                            JSONObject object = array.getJSONObject(0);
                                            double net_d = object.getDouble("distance") / 1000;
                                            String format = String.format("%.1f", net_d);
                                            batteryNetPoint.setDistance(net_d);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
        // shutdown lets the submitted tasks finish and only refuses new ones.
        cachedThreadPool.shutdown();

        // This runs right after the tasks are submitted and does not wait for them, so the
        // distances they store show when the list is next redrawn, for example after the next
        // position.
        listDeviceAdapter.notifyDataSetChanged();


    }

    /**
     * Checks only the GPS provider, so network location alone counts as off. A missing
     * LocationManager also gives false.
     */
    private boolean isGpsEnabled(Context context) {
        LocationManager lm = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // 1000 is success. A failed lookup (a network error, for example) has no result.
        if (i != 1000) {
            return;
        }
        // The address is shown only while a Bluetooth location is wanted or a battery is held.
        // Otherwise the label is left as it is.
        String formatAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
        if (formatAddress != null) {
            if (text_location != null) {
                if (BlueViewConnect.islocation || is_current_battery) {
                    text_location.setText(formatAddress);
                }
            }

        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        // Forward-geocode results are only logged. The queries in this activity are reverse
        // queries.
        Log.d("test", "地址2：" + geocodeResult + "code:" + i);

    }


    /**
     * Platform location listener registered by initlocation. Each new position is stored on
     * BlueViewConnect.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, "经纬度=====================================" + location);
            String latitude = String.format("%04X", (int) (location.getLongitude() * 1E6));
            String longitude = String.format("%04X", (int) (location.getLatitude() * 1E6));
            while (latitude.length() < 4) {
                latitude = "0" + latitude;
            }
            while (longitude.length() < 4) {
                longitude = "0" + longitude;
            }
            BlueViewConnect.lon = location.getLongitude();
            BlueViewConnect.lat = location.getLatitude();
            // A reverse geocode starts only while the address label still reads "无". Once an
            // address replaces it, this listener starts no more lookups.
            if (text_location.getText().equals("无")) {
                LatLonPoint latLonPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
                geocoderSearch.getFromLocationAsyn(query);

            }

        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };


    /**
     * 初始化定位
     */
    private void initlocation() {
        //获取地理位置管理器
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        //获取所有可用的位置提供器
        List<String> providers = locationManager.getProviders(true);

        // GPS is preferred over the network provider. With neither enabled, a toast asks the user
        // to check them, and nothing is registered.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            provider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network
            provider = LocationManager.NETWORK_PROVIDER;
        } else {

            Toast.makeText(this, "请检查网络或GPS是否打开",
                    Toast.LENGTH_LONG).show();
            return;

        }
        // Without fine or coarse location permission the method returns silently; it does not
        // request permission.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        /*
         * 获取Location （Location简单理解为地理坐标）
         */
        Location location = locationManager.getLastKnownLocation(provider);
        // A last known position seeds location_lon and location_lat before live updates start.
        if (location != null) {

            String string = "纬度为：" + location.getLatitude() + ",经度为："
                    + location.getLongitude();
            location_lon = location.getLongitude();
            location_lat = location.getLatitude();
            Log.d(TAG, "实时经纬度：" + string);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        /*
         * 设置每隔2秒获取一次位置信息
         * 参数1：位置提供器
         * 参数2：获取同一位置时间间隔
         * 参数3：位置变化的间隔
         * 参数4：监听
         */
        locationManager.requestLocationUpdates(provider, 2000, 2, locationListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the platform updates and destroys the location client, so neither keeps calling
        // into this finished activity.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        if(mLoadingDialog!=null){
            mLoadingDialog=null;
        }

    }

    /**
     * Rebuilds the shared deviceList in place: cabinets from batteryList first, only those with
     * state 1, then every store from batteryNetList. For example, cabinets with states 1, 0, 1
     * plus two stores give four rows. The row click finds the chosen device by position in this
     * order.
     */
    private void parseinfo() {
        deviceList.clear();
        if (batteryList.size() != 0) {
            for (int i = 0; i < batteryList.size(); i++) {
                BatteryPoint batteryPoint = batteryList.get(i);
                if (batteryPoint.getState() == 1) {
                    deviceList.add(batteryPoint);
                }
            }
        }
        if (batteryNetList.size() != 0) {
            for (int i = 0; i < batteryNetList.size(); i++) {
                BatteryNetPoint batteryNetPoint = batteryNetList.get(i);
                deviceList.add(batteryNetPoint);
            }
        }
        listDeviceAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a discoverable request, the result code is the granted duration, so 30 matches the
        // 30 seconds asked in startBluetooth. A refusal returns a different code and shows
        // nothing.
        if (requestCode == 100 && resultCode == 30) {
            Log.d(TAG, "resultCode==" + resultCode);
            Toast.makeText(this, "开启成功", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the question in message, with 确定 and 取消 buttons. Cancelling only closes the dialog and
     * sends nothing.
     */
    private void showalert(String message, String frame) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        CustomDialog dialog = builder.setTitle("提示").setMessage(message).setPositionButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The frame is written only after the user confirms. It passes through timec and
                // then bbc before writing, so frame must be given without whatever those add.
                BlueViewConnect.writeData(BlueViewConnect.bbc(BlueViewConnect.timec(frame)));
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dialog.show();
    }

    /**
     * Turns a comma-separated list of alarm codes into warning texts in the same order, so "2,5"
     * gives 高温报警 then soc低报警. Codes outside 1 to 15 add nothing, and a repeated code adds its text
     * twice. A part that is not a plain integer, such as " 2" with a space or the empty part in
     * "1,,2", makes Integer.parseInt throw NumberFormatException.
     */
    private List<String> parseAlarmsign(String alarmsign) {
        List<String> warnList = new ArrayList<>();
        List<String> codes = Arrays.asList(alarmsign.split(","));
        for (int i = 0; i < codes.size(); i++) {
            int code = Integer.parseInt(codes.get(i));
            if (code == 1) {
                warnList.add("温度差异报警");
            }
            if (code == 2) {
                warnList.add("高温报警");
            }
            if (code == 3) {
                warnList.add("过压报警");
            }
            if (code == 4) {
                warnList.add("欠压报警");
            }
            if (code == 5) {
                warnList.add("soc低报警");
            }
            if (code == 6) {
                warnList.add("单体过压报警");
            }
            if (code == 7) {
                warnList.add("单体欠压报警");
            }
            if (code == 8) {
                warnList.add("soc过高报警");
            }
            if (code == 9) {
                warnList.add("soc跳变报警");
            }
            if (code == 10) {
                warnList.add("单体一致性报警");
            }
            if (code == 11) {
                warnList.add("开盖报警");
            }
            if (code == 12) {
                warnList.add("通讯异常报警");
            }
            if (code == 13) {
                warnList.add("充电电压高报警");
            }
            if (code == 14) {
                warnList.add("电流过放报警");
            }
            if (code == 15) {
                warnList.add("加温预热报警");
            }
        }
        return warnList;
    }
}
