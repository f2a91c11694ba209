/*
 * Shows a map on which the user picks a start and end time, asks the server for the positions
 * recorded in that span, and draws them as a line with start and end markers. onClick checks the
 * two times, builds the GET address and fetches it on a worker thread. The result goes to the
 * handler, which parses the JSON on the main thread and passes the points to setline. Map location
 * display is set up at creation, and each map location change also starts a one-shot location
 * client. showDialog and destroyDialog post codes to the same handler, so the shared loading
 * dialog is only touched on the main thread.
 */
package com.valrevia.PMTAndroid.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.CallDialog;
import com.valrevia.PMTAndroid.datepicker.CustomDatePicker;
import com.valrevia.PMTAndroid.datepicker.DateFormatUtils;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.utils.MenuStyle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的轨迹(历史轨迹)
 */
public class MyTravelActivity extends AppCompatActivity implements View.OnClickListener, AMap.OnMyLocationChangeListener,
        CallDialog {
    /**
     * Both fields hold text in the "yyyy-MM-dd HH:mm:ss" pattern that onClick parses, whether it
     * comes from initDatePicker or from the picker.
     */
    private EditText edit_start, edit_end;
    private ImageView img_start, img_end, img_back;
    private TextView btn_query;
    private TextView topview;
    /**
     * initDate builds mDatePicker again on each icon tap, bound to the tapped field, so a picked
     * time always goes into the field whose icon opened it.
     */
    private CustomDatePicker mDatePicker, mTimerPicker;
    private MapView mapView;
    private AMap aMap;
    private LocationManager locationManager;
    private String provider;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    private ArrayList<LatLng> latlngList = new ArrayList<>();
    private ArrayList<LatLng> latlngList_path = new ArrayList<>();
    /**
     * Static, so it outlives this activity instance. onDestroy dismisses and drops it so that the
     * next instance builds a dialog on its own context.
     */
    private static LoadingDialog mLoadingDialog;
    /**
     * The handler tells work apart by these codes (sdialog 2, hdialog 3, QUERY_TRAVEL 1), so each
     * one must stay distinct.
     */
    private static final int sdialog = 2;
    private static final int hdialog = 3;
    private final int QUERY_TRAVEL = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_travel);
        initview(savedInstanceState);
    }

    private void initview(Bundle savedInstanceState) {
        MenuStyle.setBar(this);
        edit_start = (EditText) findViewById(R.id.edit_start);
        edit_end = (EditText) findViewById(R.id.edit_end);
        img_start = (ImageView) findViewById(R.id.img_start);
        img_end = (ImageView) findViewById(R.id.img_end);
        img_end.setOnClickListener(this);
        img_start.setOnClickListener(this);
        btn_query = (TextView) findViewById(R.id.btn_query);
        btn_query.setOnClickListener(this);
        topview = (TextView) findViewById(R.id.topback_text);
        topview.setText("我的轨迹");
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        mapView = (MapView) findViewById(R.id.travel_map);
        // MapView needs the activity's lifecycle calls passed on to it, with the saved state,
        // before getMap is used. onDestroy passes on the matching destroy.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.getUiSettings().setRotateGesturesEnabled(false);//禁止双指旋转手势
        aMap.getUiSettings().setTiltGesturesEnabled(false);//禁止双指倾斜
        initDatePicker();
        initMylocation();//初始化定位显示
    }

    //启用定位系统，定位
    void initMylocation() {
        //得到定位管理对象
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers. GPS wins over network. With neither
        // enabled the method returns before the listener is registered, so neither
        // onMyLocationChange nor startLocation ever runs.
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            provider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            Toast.makeText(this, "请检查网络或GPS是否打开", Toast.LENGTH_LONG).show();
            return;
        }
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        //显示地图自带的回到我的位置按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        // Registering this listener is what leads to onMyLocationChange and, through it, to
        // startLocation.
        aMap.setOnMyLocationChangeListener(this);//监听地图自带定位的位置变化
    }


    //加载日期控件,设置默认时间为当前时间
    private void initDatePicker() {
        DateFormatUtils.str2Long("2009-05-01", true);
        long endtime = System.currentTimeMillis();
        Log.d("info", "endtime==" + endtime);
        // The start text is today's date plus a midnight time. The end text is the current moment
        // with its time, so by default the query covers today up to now.
        edit_start.setText(DateFormatUtils.long2Str(endtime, false) + " 00:00:00");
        edit_end.setText(DateFormatUtils.long2Str(endtime, true));
    }

    //加载日期控件,设置开始时间范围和结束时间范围
    private void initDate(final EditText editText) {
        // The picker's range ends at the current time, so no future moment can be chosen.
        long beginTimestamp = DateFormatUtils.str2Long("2009-05-01", false);
        long endTimestamp = System.currentTimeMillis();
        mDatePicker = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // The chosen timestamp is written with its time part, keeping the text parseable
                // by onClick.
                editText.setText(DateFormatUtils.long2Str(timestamp, true));
            }
        }, beginTimestamp, endTimestamp);

        mDatePicker.setCancelable(false);
        // Precise time means hours, minutes and seconds can be picked, matching the "HH:mm:ss"
        // part of the parse pattern.
        mDatePicker.setCanShowPreciseTime(true);
        mDatePicker.setScrollLoop(false);
        mDatePicker.setCanShowAnim(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_query://查询
                // If either text doesn't match this pattern, parse throws ParseException. It is
                // only printed, so the tap shows nothing and no query is sent.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date start = format.parse(edit_start.getText().toString());
                    Date end = format.parse(edit_end.getText().toString());
                    // Equal start and end times pass this check; only a start later than the end
                    // is refused.
                    if (start.getTime() > end.getTime()) {
                        Toast.makeText(this, "开始时间不能大于结束时间", Toast.LENGTH_LONG).show();
                    } else {
                        // LinkedHashMap keeps insertion order, so start_time comes before end_time
                        // in the query string.
                        LinkedHashMap<String,String> hashMap=new LinkedHashMap<>();
                        hashMap.put("start_time",edit_start.getText().toString());
                        hashMap.put("end_time",edit_end.getText().toString());
                        String path = HttpUtil.attachHttpGetParams(HttpUtil.QUERY_HISTORY_LINE, hashMap);
                        //查询历史轨迹
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Network access runs on this worker thread because Android
                                // refuses network calls on the main thread. A null result means
                                // the request failed.
                                String result = HttpUtil.okhttpGet(path,MyTravelActivity.this);
                                if (result != null) {
                                    Message message = new Message();
                                    message.what = QUERY_TRAVEL;
                                    message.obj = result;
                                    // Parsing and drawing happen in the handler on the main
                                    // thread, because map and view calls must run there.
                                    handler.sendMessage(message);
                                }else{
                                    // The toast is shown on the main thread, so this worker ends.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(MyTravelActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.img_end: //结束时间
                initDate(edit_end);
                // The field's current text is passed as the picker's starting value.
                mDatePicker.show(edit_end.getText().toString());
                break;
            case R.id.img_start://开始时间
                initDate(edit_start);
                mDatePicker.show(edit_start.getText().toString());
                break;
        }
    }

    /**
     * A fix at exactly (0,0) counts as failed and reruns provider selection. Every call, failed or
     * not, then starts the one-shot location client again.
     */
    @Override
    public void onMyLocationChange(Location location) {
        // 定位回调监听
        if (location.getLatitude() == 0 && location.getLongitude() == 0) {
            //默认定位监听不成功,重新初始化定位
            initMylocation();
        }
        if (location != null) {
            Log.d("info", "定位信息：" + location.getLongitude() + "," + location.getLatitude() + "," + location.getProvider());
        }
        startLocation();
    }


    /**
     * One-shot, battery-saving request with address lookup and mock positions refused.
     * mLocationClient is made on the first call and started again on later ones; mLocationOption
     * is replaced on each call.
     */
    public void startLocation() {
        //初始化定位
        if (mLocationClient == null) {
            // The client is built on the application context, so it holds no reference to this
            // activity. onDestroy releases it.
            mLocationClient = new AMapLocationClient(getApplicationContext());
        }
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为低功耗模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(true);
        //设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();

    }

    public AMapLocationListener mLocationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
        }
    };

    /**
     * Draws a 10-pixel blue line through the points in order. The first point gets the start
     * marker and the last gets the end marker; with one point both markers sit at the same place.
     * The list must not be empty, because get(0) would throw; the handler only calls this when it
     * found at least one point.
     */
    private void setline(List<LatLng> list) {
        //轨迹路线
        aMap.addPolyline(new PolylineOptions().addAll(list).width(10).color(
                Color.rgb(9, 129, 240)));
        //起点
        aMap.addMarker(new MarkerOptions().position(list.get(0)).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.start))));
        //终点
        aMap.addMarker(new MarkerOptions().position(list.get(list.size() - 1)).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.end))));
        //将轨迹上所有位置传入到定义对象中
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : list) {
            builder.include(latLng);
        }
        // The bounds cover every point, and animateCamera fits them with 20 pixels of padding, so
        // the whole track ends up in view.
        LatLngBounds bounds = builder.build();
        //移动镜头
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
        //画移动点的图片
        SmoothMoveMarker smoothMoveMarker = new SmoothMoveMarker(aMap);
        smoothMoveMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.history_line_icon));
    }

    @Override
    public void showDialog() {
        Message message = Message.obtain();
        message.what = sdialog;
        handler.sendMessage(message);
    }

    @Override
    public void destroyDialog() {
        Message message = Message.obtain();
        message.what = hdialog;
        handler.sendMessage(message);
    }

    /**
     * The dialog is built once and reused. It is only shown while the activity isn't finishing,
     * because Android cannot show a dialog for a window that is going away.
     */
    public void ssDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.showDialog(this);
        }
        if (!isFinishing()) {
            mLoadingDialog.show();
        }

    }

    public void hDialog() {
        // Dismiss keeps the instance, so a later ssDialog shows the same dialog again.
        if (mLoadingDialog != null) mLoadingDialog.dismiss();
    }

    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there. The worker thread only sends a non-null result, so result is never
     * null below.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case sdialog:
                    ssDialog();
                    break;
                case hdialog:
                    hDialog();
                    break;
                case QUERY_TRAVEL:
                    String result = (String) msg.obj;
                    Log.d("info", "轨迹======" + result);
                    List<LatLng> points = new ArrayList<>();
                    // The response is sorted by its text. A leading "[{" means an array of objects
                    // holding points. Exactly "[]" means no track. Anything else is read as an
                    // object whose "info" text, if present, is shown.
                    if (result.startsWith("[{")) {
                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                double enlat;
                                double enlon;
                                // Elements missing either key are skipped. For example,
                                // [{"enlat":30.1,"enlon":120.2},{"x":1}] yields one point. If
                                // every element is skipped, the "暂无轨迹" toast appears instead of a
                                // line.
                                if (jsonObject.has("enlat") && jsonObject.has("enlon")) {
                                    enlat = jsonObject.getDouble("enlat");
                                    enlon = jsonObject.getDouble("enlon");
                                    // LatLng takes latitude first, then longitude.
                                    LatLng latLng = new LatLng(enlat, enlon);
                                    points.add(latLng);
                                }
                            }
                            if (points.size() != 0) {
                                setline(points);
                            } else {
                                Toast.makeText(MyTravelActivity.this, "暂无轨迹", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {//无轨迹
                        if (result.equals("[]")) {
                            Toast.makeText(MyTravelActivity.this, "暂无历史轨迹", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.has("info")) {
                                    Toast.makeText(MyTravelActivity.this, jsonObject.getString("info"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
