/*
 * Shows battery-swap cabinets and stores on an AMap map around the device's position, and lets the
 * user filter them by radius and open details or navigation for a tapped marker. onCreate builds
 * the views, turns on location and starts two background HTTP queries. Their JSON replies come
 * back as Messages to the main-thread handler, which fills batteryList and batteryNetList, draws
 * markers and sets each point's straight-line distance in km from the fix stored in location_lat
 * and location_lon. The radius buttons only store radius; button_sure redraws the map through
 * parseDistance. A marker tap fills the bottom panel by matching the marker title to point names,
 * and stores markerlatLng for the navigation intent.
 */
package com.valrevia.PMTAndroid.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.entity.BatteryNetPoint;
import com.valrevia.PMTAndroid.entity.BatteryPoint;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.utils.BatteryInfos;
import com.valrevia.PMTAndroid.utils.MenuStyle;
import com.valrevia.PMTAndroid.utils.XmlToBitmap;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, location changes, marker taps and geocode results,
 * so each callback runs on this instance and works on the same lists and fix fields.
 */
public class NearbyDevice extends AppCompatActivity implements View.OnClickListener,AMap.OnMyLocationChangeListener,
        AMap.OnMarkerClickListener, GeocodeSearch.OnGeocodeSearchListener {
    private MapView mMapView = null;
    private AMap aMap;
    /**
     * Static, so the reference belongs to the class rather than to one activity instance;
     * onDestroy drops it.
     */
    private static LoadingDialog mLoadingDialog;
    //逆地址解析
    GeocodeSearch geocoderSearch;
    /**
     * Static, so a radius picked with a button carries over to a later instance in the same
     * process. Until a button is pressed, 50 applies. parseDistance compares it against distances
     * stored in km.
     */
    private static int radius = 50;//千米
    private static int state = 1;
    /**
     * A value of 0 means no fix has been stored yet. Most distance paths check that both fields
     * are nonzero before measuring from them.
     */
    private double location_lon = 0;
    private double location_lat = 0;
    /**
     * Lets the location toast in onMyLocationChange appear only for the first zero reading. It is
     * never reset, so later zero readings stay silent.
     */
    private int zeroCount = 0;
    //标记点
    private List<Marker> batteryMarkers = new ArrayList<Marker>();
    /**
     * Markers for stores; batteryMarkers holds those for cabinets. Each list is replaced when its
     * query result arrives.
     */
    private List<Marker> netMarkers = new ArrayList<Marker>();
    //电池数据和网点集合
    private List<BatteryPoint> batteryList = new ArrayList<>();
    /**
     * Written only by handler cases on the main thread. The delayed distance threads started from
     * those cases also read it and update its points.
     */
    private List<BatteryNetPoint> batteryNetList = new ArrayList<>();
    //声明ui控件
    private Button button01,button02,button03;
    LinearLayout button_daohang;
    private ImageView img_back;
    private TextView topback_text,jl_v,wz_v,dh_v,fj_name,fj_type,zt_v;
    private ImageView fj_cover;
    private LinearLayout linear_canshu;
    private Button button_sure;
    //控制布局model的显示
    private ConstraintLayout map_bottom;
    //声明常量
    private final int QUERY_BATTER_SUCCESS = 1;
    /**
     * These codes, together with QUERY_BATTER_SUCCESS above, are set as msg.what by the worker
     * threads and select the case in handleMessage, so every code must be distinct.
     */
    private final int QUERY_POINT_SUCCESS = 2;
    private final int SHOW_DISTANCE = 3;
    private final int LOAD_PIC = 4;
    private final int IMAGE_NULL = 5;
    //地址信息
    private String markerAddress = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hides the support action bar, so the only title shown is the layout's own top bar, whose
        // text initview sets.
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_device);
        // setContentView must come first because initview looks up every view by id. It also needs
        // savedInstanceState to restore the MapView.
        initview(savedInstanceState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
        mMapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制
        mMapView.onPause();

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView writes its own state into the same bundle that initview later hands to
        // mMapView.onCreate when the activity is recreated.
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        mMapView.onDestroy();
        // Only the static reference is cleared; the dialog object itself is not touched here.
        if (mLoadingDialog != null) {
            mLoadingDialog = null;
        }
    }

    // 初始化地图
    private void initview(Bundle savedInstanceState) {

        MenuStyle.setBar(this);
        //获取布局的控件
        button01 = (Button)findViewById(R.id.button01);
        button02 = (Button)findViewById(R.id.button02);
        button03 = (Button)findViewById(R.id.button03);
        //绑定监听
        button01.setOnClickListener(this);
        button02.setOnClickListener(this);
        button03.setOnClickListener(this);
        //导航栏
        button_daohang = (LinearLayout)findViewById(R.id.button_daohang);
        button_daohang.setOnClickListener(this);
        //筛选完成按钮
        button_sure = (Button)findViewById(R.id.button_sure);
        button_sure.setOnClickListener(this);
        //选择区域布局
        linear_canshu = (LinearLayout)findViewById(R.id.linear_canshu);
        //获取顶部栏控件
        img_back = (ImageView)findViewById(R.id.img_back);
        //绑定监听
        img_back.setOnClickListener(this);
        topback_text = (TextView)findViewById(R.id.topback_text);
        topback_text.setText("附近设备");
        //获取地图控件
        mMapView = (MapView) findViewById(R.id.map);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mMapView.onCreate(savedInstanceState);
        //初始化地图
        if (aMap == null) {
            // aMap is null for every new instance, so the map is always taken from the freshly
            // created MapView.
            aMap = mMapView.getMap();
        }
        // With tilt and rotate gestures off, user gestures can only pan and zoom the map.
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        //初始化最下面控件
        jl_v = (TextView)findViewById(R.id.jl_v);
        wz_v = (TextView)findViewById(R.id.wz_v);
        dh_v = (TextView)findViewById(R.id.dh_v);
        fj_name = (TextView)findViewById(R.id.fj_name);
        fj_type = (TextView)findViewById(R.id.fj_type);
        zt_v = (TextView)findViewById(R.id.zt_v);
        fj_cover = (ImageView)findViewById(R.id.fj_cover);
        map_bottom = (ConstraintLayout)findViewById(R.id.map_bottom);

        //初始化逆地址服务
        geocoderSearch = new GeocodeSearch(this);
        //设置回调监听
        geocoderSearch.setOnGeocodeSearchListener(this);

        // 初始化定位
        initMylocation();
        //查询所有电池和网点
        queryall();

    }
    /**
     * Dispatches by view id. The three radius buttons store radius and restyle themselves but
     * redraw nothing; the map is filtered only when button_sure calls parseDistance. If there is
     * no fix, the radius is still stored and the user only gets a toast.
     */
    @Override
    //控件点击事件
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.img_back :
                //返回
                finish();
                break;
            case R.id.button_sure : //筛选完成按钮
                // The panel is hidden because parseDistance clears and redraws every marker, and
                // the point it shows may be filtered out.
                map_bottom.setVisibility(View.INVISIBLE);
                // Uses the shared lists as they are now. Points whose distance is still null, such
                // as those with a zero coordinate or those loaded before any fix, are left off the
                // map.
                parseDistance(radius,batteryList,batteryNetList);
                break;
            case R.id.button01 : // 半径选择按钮

                // Example: with radius 3, a cabinet 4.2 km away vanishes on the next button_sure,
                // and one 2.9 km away stays.
                radius = 3;
                buttonstyle(button01);
                // Tests the same both-zero condition that marks the absence of a fix everywhere
                // else in the class.
                if (location_lon == 0 && location_lat == 0){
                    Toast.makeText(this,"请打开定位",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.button02 : // 半径选择按钮
                radius = 5;
                buttonstyle(button02);
                if (location_lon == 0 && location_lat == 0){
                    Toast.makeText(this,"请打开定位",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.button03 : // 半径选择按钮
                radius=10;
                buttonstyle(button03);

                if (location_lon == 0 && location_lat == 0){
                    Toast.makeText(this,"请打开定位",Toast.LENGTH_SHORT).show();
                }
                break;
            //导航按钮点击事件
            case R.id.button_daohang :

                // markerlatLng is set only by onMarkerClick. Hiding the panel does not clear it,
                // so the last tapped marker stays the navigation target.
                if(markerlatLng == null){
                    Toast.makeText(this,"请选择地图上的网点",Toast.LENGTH_SHORT).show();
                    break;
                }
                //带参跳转到另一个activity
                Toast.makeText(this,"启动导航",Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(this,GaoDeNavagation.class);
                if(markerlatLng != null){
                    // Sent as double extras under the keys maplat and maplon, which the receiving
                    // activity has to read under the same names.
                    intent.putExtra("maplat",markerlatLng.latitude);
                    intent.putExtra("maplon",markerlatLng.longitude);
                }
                else{
                    Toast.makeText(this,"定位地址为空",Toast.LENGTH_SHORT).show();
                    break;
                }
                // markerAddress is set only when the tapped title matched a listed point's name,
                // so a marker without a match navigates without an address.
                if (markerAddress != null){
                    intent.putExtra("address",markerAddress);
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    //随着按钮动态改变字符串背景
    private void buttonstyle(Button button){
        // All three buttons are reset before the chosen one is highlighted, so at most one looks
        // checked. Passing null leaves all three unchecked.
        button01.setBackground(getResources().getDrawable(R.drawable.button_kilometre_no_checked));
        button02.setBackground(getResources().getDrawable(R.drawable.button_kilometre_no_checked));
        button03.setBackground(getResources().getDrawable(R.drawable.button_kilometre_no_checked));
        button01.setTextColor(getResources().getColor(R.color.my_96));
        button02.setTextColor(getResources().getColor(R.color.my_96));
        button03.setTextColor(getResources().getColor(R.color.my_96));

        if (null != button){
            button.setBackground(getResources().getDrawable(R.drawable.button_kilometre_checked));
            button.setTextColor(getResources().getColor(R.color.my_color));
        }

    }

    //初始化定位
    void initMylocation(){

        //定位服务
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
       aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 定位一次，且将视角移动到地图中心点。
        //设置定位按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(true); // 设置默认定位按钮是否显示，非必需设置。
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。

        // onMyLocationChange, registered here, is the only place in the class that writes
        // location_lat and location_lon.
        aMap.setOnMyLocationChangeListener(this);//设置监听函数
    }

    //位置信息监听
    @Override
    public void onMyLocationChange(Location location) {

        // An all-zero fix re-runs initMylocation, which enables location again and re-registers
        // this listener. The zero values are still stored just below.
        if (location != null && 0 == location.getLatitude() && 0 == location.getLongitude()){
            initMylocation();
        }
        if (location != null) {
            // hadFix is read before the fields are overwritten, so the re-measure block runs only
            // when a fix first appears. Example: the fields hold 0,0 and a fix at 30.5,114.3
            // arrives, so hadFix is false and every point is measured again. On the next fix
            // hadFix is true and the block is skipped.
            boolean hadFix = location_lon != 0 && location_lat != 0;
            location_lon =  location.getLongitude();
            location_lat =  location.getLatitude();
            // ++zeroCount runs only when a coordinate is 0, because || and && short-circuit.
            // zeroCount therefore tracks zero readings, not every update.
            if ((location_lon == 0 || location_lat == 0) && (++zeroCount == 1)){

                Toast.makeText(this,"请打开定位",Toast.LENGTH_LONG).show();

            }
            Log.d("info","定位信息：" + location_lon + "," + location_lat +"," +location.getProvider());
            // The first fix measures the points loaded before it, whose distances are unset or
            // were measured from 0,0.
            if (!hadFix && location_lon != 0 && location_lat != 0) {
                LatLng latLng = new LatLng(location_lat, location_lon);
                // Locale.US forces a dot separator, so Double.parseDouble can read the text back.
                // For example, 2.345 km formats to "2.3" and is stored as 2.3. A comma locale
                // would produce "2,3", which parseDouble rejects.
                DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
                for (BatteryPoint batteryPoint : batteryList) {
                    if (batteryPoint.getNet_lat() != 0 && batteryPoint.getNet_lon() != 0) {
                        // calculateLineDistance returns metres; dividing by 1000 gives km, the
                        // unit radius uses. Points with a zero coordinate are skipped and keep
                        // their earlier distance.
                        double distance = AMapUtils.calculateLineDistance(latLng, new LatLng(batteryPoint.getNet_lat(), batteryPoint.getNet_lon())) / 1000;
                        batteryPoint.setDistance(Double.parseDouble(df.format(distance)));
                    }
                }
                for (BatteryNetPoint batteryNetPoint : batteryNetList) {
                    if (batteryNetPoint.getNet_lat() != 0 && batteryNetPoint.getNet_lon() != 0) {
                        double distance = AMapUtils.calculateLineDistance(latLng, new LatLng(batteryNetPoint.getNet_lat(), batteryNetPoint.getNet_lon())) / 1000;
                        batteryNetPoint.setDistance(Double.parseDouble(df.format(distance)));
                    }
                }
            }

        }
    }
    //在地图上添加所有站点
    public void queryall() {

        //电柜和网点数据查询
        query_battery();
        // Each request runs on its own thread, so the replies may arrive in either order. Each
        // handler case fills and draws only its own list.
        querypoint();

    }
    /**
     * Runs the GET off the main thread and passes the reply string to handler as
     * QUERY_BATTER_SUCCESS. An empty reply posts nothing and shows no toast, so no cabinets
     * appear.
     */
    public void query_battery() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = HttpUtil.doGet(HttpUtil.QUERY_BATTERY);
                if (reply == null) {
                    // The toast is shown on the main thread, and this worker ends here without
                    // reaching the length check below.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(NearbyDevice.this, "服务请求失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // null was already handled above, so only an empty reply is filtered out here.
                if (reply.length() != 0 && reply != null) {
                    Message msg = new Message();
                    msg.what = QUERY_BATTER_SUCCESS;
                    msg.obj = reply;
                    // handler is created when the activity is constructed on the main thread, so
                    // handleMessage, and all view changes, run on that thread.
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }
    /**
     * Same flow as query_battery, but for the store endpoint, and the reply is posted as
     * QUERY_POINT_SUCCESS.
     */
    public void querypoint() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = HttpUtil.doGet(HttpUtil.QUERY_NETPOINT);
                if (reply == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(NearbyDevice.this, "服务请求失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                if (reply.length() != 0 && reply != null) {
                    Message msg = new Message();
                    msg.what = QUERY_POINT_SUCCESS;
                    msg.obj = reply;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }
    //得到地图标点对象
    private LatLng markerlatLng;
    /**
     * Records the marker position and shows the straight-line distance from the stored fix. It
     * then opens the panel and fills it from the cabinet list, then the store list, taking the
     * first point in each list whose name equals the marker title. Returning false leaves AMap's
     * default tap handling in place.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        //点击区域中的标点打开网点详情页
        markerlatLng = marker.getPosition();
        //地址置空
        markerAddress = null;
        //处理一下数据，得到当前设备到点击点的距离
        Double lon = markerlatLng.longitude;
        Double lat = markerlatLng.latitude;
        if (lon != null && lat != null){
            //已知经纬度，构造点
            currentlatlng = new LatLng(location_lat,location_lon);
            //得到距离m
            double distance = AMapUtils.calculateLineDistance(currentlatlng,markerlatLng);
            //当前位置与目的点间得到距离
            distance = distance / 1000;
            // Here the text is only displayed, not parsed, so the default locale is used. Example:
            // 1234 m becomes 1.234 km and shows as "1.2km".
            DecimalFormat df = new DecimalFormat("0.0");
            String ns = df.format(distance);
            //距离文本框展示（公里，保留1位小数）
            jl_v.setText(ns + "km");
        }else{

            currentlatlng = null;
        }
        //model显示
        map_bottom.setVisibility(View.VISIBLE);
        for (int i = 0; i < batteryList.size(); i++) {

            final BatteryPoint batteryPoint = batteryList.get(i);

            String name = batteryPoint.getNet_name();
            // Titles are set from getNet_name when markers are drawn, so a marker matches its own
            // point. If a cabinet and a store share a name, both loops fill the panel and the
            // store, filled last, wins.
            if (name.equals(marker.getTitle())) {
                //点击的是换电柜设备
                //fj_cover 设备图片展示
                fj_name.setText(batteryPoint.getNet_name());
                fj_type.setText("换电柜");
                fj_type.setTextColor(Color.parseColor("#CD261D"));
                fj_type.setBackground(getResources().getDrawable(R.drawable.captcha_shape));
                zt_v.setText("正常");
                wz_v.setText(batteryPoint.getAddress());
                dh_v.setText("暂无");
                //地址存入变量（用于导航目的地）
                markerAddress = batteryPoint.getAddress();
                //获取图片
                if (batteryPoint.getImg_path() != null){

                    // The image is fetched off the main thread and posted as LOAD_PIC or
                    // IMAGE_NULL. If several taps each start a fetch, the cover shows whichever
                    // result arrives last.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            Bitmap bitmap = HttpUtil.getImg(batteryPoint.getImg_path());
                            if (bitmap != null) {
                                Message msg = new Message();

                                msg.obj = bitmap;
                                msg.what = LOAD_PIC;
                                handler.sendMessage(msg);
                            } else {

                                Message msg2 = new Message();
                                msg2.what = IMAGE_NULL;
                                handler.sendMessage(msg2);
                            }

                        }
                    }).start();
                }else{
                    // With no image path, the default picture is set right away and no thread is
                    // started.
                    fj_cover.setImageResource(R.drawable.device_default_pic);
                }
                break;
            }
        }
        for (int i = 0; i < batteryNetList.size(); i++) {

            final BatteryNetPoint batteryNetPoint = batteryNetList.get(i);
            String name = batteryNetPoint.getNet_name();
            if (name.equals(marker.getTitle())) {
                fj_name.setText(batteryNetPoint.getNet_name());
                fj_type.setText("门店");
                zt_v.setText("正常");
                fj_type.setTextColor(Color.parseColor("#20d9c3"));
                fj_type.setBackground(getResources().getDrawable(R.drawable.mendian_shape));
                wz_v.setText(batteryNetPoint.getAddress());
                // Stores show their contact phone; cabinets show a fixed placeholder text instead.
                dh_v.setText(batteryNetPoint.getConnect_phone());
                //地址存入变量（用于导航目的地）
                markerAddress = batteryNetPoint.getAddress();
                //获取图片
                if (batteryNetPoint.getImg_path() != null){
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            Bitmap bitmap = HttpUtil.getImg(batteryNetPoint.getImg_path());
                            if (bitmap != null) {
                                Message msg = new Message();

                                msg.obj = bitmap;
                                msg.what = LOAD_PIC;
                                handler.sendMessage(msg);
                            } else {

                                Message msg2 = new Message();
                                msg2.what = IMAGE_NULL;
                                handler.sendMessage(msg2);
                            }

                        }
                    }).start();
                }else{
                    fj_cover.setImageResource(R.drawable.device_default_pic);
                }
                break;
            }

        }
        // Returning false means this handler has not consumed the tap.
        return false;
    }
    //距离筛选
    private  void  parseDistance(double maxDistance,List<BatteryPoint> list, List<BatteryNetPoint> netList){

        // clear(true) removes the drawn markers but keeps AMap's my-location layer, so the
        // location dot survives the redraw.
        if ((list != null || netList != null)){
            aMap.clear(true);
        }

        // Only points whose distance has been computed can pass the filter below.
        if (list.size() != 0){
            ArrayList<MarkerOptions> markerlist = new ArrayList<MarkerOptions>();
            LatLng latLng_battery;
            for ( int i = 0; i < list.size(); i++) {
                BatteryPoint batteryPoint = list.get(i);
                Log.d("info","电柜距离：" + batteryPoint.getDistance());
                // The test is inclusive. Example: with radius 5, points at 4.9 and 5.0 km are
                // drawn, and one at 5.1 km is not.
                if (batteryPoint.getDistance() != null && batteryPoint.getDistance() <= maxDistance ){
                    latLng_battery = new LatLng(batteryPoint.getNet_lat(), batteryPoint.getNet_lon());
                    String add = batteryPoint.getAddress();
                    String address = null ;
                    String address1 = null;
                    if (add.length() > 18){
                        address = add.substring(0,18);
                        address1 = add.substring(18);
                    }

                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng_battery);
                    markerOptions.setFlat(true);
                    markerOptions.title(batteryPoint.getNet_name());
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(XmlToBitmap.getBitmapFromVectorDrawable(this, R.drawable.red_diangui)));
                    markerlist.add(markerOptions);
                    aMap.setOnMarkerClickListener(this);
                }

            }
            // The true flag asks AMap to move the camera so the added markers are in view. The
            // returned markers are not kept in batteryMarkers.
            aMap.addMarkers(markerlist,true);
        }
        if (netList.size() != 0){
            ArrayList<MarkerOptions> markerlist = new ArrayList<MarkerOptions>();
            //所有站点
            LatLng latLng_net;
            for (int i = 0; i < netList.size(); i++) {
                BatteryNetPoint batteryNetPoint = netList.get(i);
                Log.d("info","门店距离：" + batteryNetPoint.getDistance());
                if (batteryNetPoint.getDistance() != null && batteryNetPoint.getDistance() <= maxDistance ){

                    latLng_net = new LatLng(batteryNetPoint.getNet_lat(), batteryNetPoint.getNet_lon());
                    String add = batteryNetPoint.getAddress();
                    String address = null ;
                    String address1 = null;
                    if (add.length() > 18){
                        address = add.substring(0,18);
                        address1 = add.substring(18);
                    }

                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng_net);//标记点的位置
                    markerOptions.title(batteryNetPoint.getNet_name());
                    // Stores get the green icon and cabinets the red one, the same icons used in
                    // the handler.
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(XmlToBitmap.getBitmapFromVectorDrawable(this, R.drawable.green_mendian)));
                    markerOptions.setFlat(true);
                    markerlist.add(markerOptions);
                    aMap.setOnMarkerClickListener(this);//设置监听
                }


            }
            aMap.addMarkers(markerlist,true);
        }
    }
    /**
     * Written by onMarkerClick as the origin of the distance shown in the panel.
     */
    private LatLng currentlatlng = null;
    // 处理服务返回结果
    private Handler handler = new Handler() {
        // Receives every result posted by the worker threads and applies it to the lists, markers
        // and views on the main thread. The two query cases rebuild their own list from the JSON
        // array, draw a marker for each entry, then measure distances now or, if there is no fix,
        // from a thread after a delay.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case QUERY_BATTER_SUCCESS:

                    try {

                        //标点集合
                        ArrayList<MarkerOptions> markerlist = new ArrayList<MarkerOptions>();
                        // msg.obj holds the raw reply string that query_battery posted.
                        String object = (String) msg.obj;

                        // 获取电柜列表
                        JSONArray jsonArray = new JSONArray(object);
                        //清空
                        batteryList.clear();
                        // Both lists are cleared so a second reply replaces the data instead of
                        // appending to it. Clearing batteryMarkers only drops the references;
                        // markers already on the map stay there.
                        batteryMarkers.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject item = jsonArray.getJSONObject(i);

                            // Only cabinets whose state is 1 are listed, drawn and matched on tap;
                            // all others are dropped here.
                            BatteryPoint batteryPoint = BatteryInfos.initbattery(item);
                            if (batteryPoint.getState() == 1  ){

                                batteryList.add(batteryPoint);
                            }

                        }
                        if (batteryList.size() != 0){

                            LatLng latLng_battery;
                            for (int i = 0; i < batteryList.size(); i++) {

                                BatteryPoint batteryPoint = batteryList.get(i);
                                Double net_lat = batteryPoint.getNet_lat();
                                Double net_lon =  batteryPoint.getNet_lon();
                                // Coordinates are used as they are, so a point with a zero
                                // coordinate still gets a marker, even though no distance is
                                // computed for it.
                                latLng_battery = new LatLng(net_lat, net_lon);
                                String add = batteryPoint.getAddress();
                                String address = null ;
                                String address1 = null;
                                if (add.length() > 18){
                                     address = add.substring(0,18);
                                     address1 = add.substring(18);
                                }

                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.position(latLng_battery);
                                markerOptions.setFlat(true);
                                markerOptions.title(batteryPoint.getNet_name());
                                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(XmlToBitmap.getBitmapFromVectorDrawable(NearbyDevice.this, R.drawable.red_diangui)));
                                markerlist.add(markerOptions);
                                aMap.setOnMarkerClickListener(NearbyDevice.this);//设置监听
                            }
                            // batteryMarkers is replaced by the markers the map returns.
                            batteryMarkers = aMap.addMarkers(markerlist,true);

                        }
                    } catch (JSONException e) {

                        // If the JSON fails partway, batteryList keeps the points parsed before
                        // the error but no markers are drawn for them; the distance step below
                        // still runs.
                        e.printStackTrace();

                    }

                    // With a fix, distances are set at once on the main thread; otherwise a worker
                    // thread measures them after a delay.
                    if ((location_lon != 0) && (location_lat != 0)){
                        LatLng latLng = new LatLng(location_lat,location_lon);
                        DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
                        if (batteryList.size() != 0){

                            for ( int i = 0; i < batteryList.size(); i++) {

                                BatteryPoint batteryPoint = batteryList.get(i);
                                Double net_lat = batteryPoint.getNet_lat();
                                Double net_lon =  batteryPoint.getNet_lon();
                                // Points with a zero coordinate keep a null distance, so
                                // parseDistance never draws them. Example: 12345.6 m becomes
                                // 12.3456 km, formats to "12.3" and is stored as 12.3.
                                if (net_lat != 0 && net_lon != 0){
                                    //两点间计算距离
                                    LatLng latLng2 = new LatLng(net_lat,net_lon);
                                    //得到距离m
                                    double distance = AMapUtils.calculateLineDistance(latLng,latLng2);
                                    //当前位置与目的点间得到距离
                                    distance = distance / 1000;
                                    String ns = df.format(distance);

                                    batteryPoint.setDistance(Double.parseDouble(ns));

                                }

                            }
                        }
                    }else{
                        Runnable runnable = new Runnable(){
                            @Override
                            public void run() {
                                try {
                                    // The wait gives onMyLocationChange a chance to store a fix.
                                    // If there is still none, distances are measured from 0,0
                                    // until the first fix measures them again.
                                    Thread.sleep(1000);
                                    LatLng latLng = new LatLng(location_lat,location_lon);
                                    DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
                                    if (batteryList.size() != 0){

                                        for ( int i = 0; i < batteryList.size(); i++) {

                                            BatteryPoint batteryPoint = batteryList.get(i);
                                            Double net_lat = batteryPoint.getNet_lat();
                                            Double net_lon =  batteryPoint.getNet_lon();
                                            if (net_lat != 0 && net_lon != 0){

                                                LatLng latLng2 = new LatLng(net_lat,net_lon);
                                                //得到距离m
                                                double distance = AMapUtils.calculateLineDistance(latLng,latLng2);
                                                //当前位置与目的点间得到距离
                                                distance = distance / 1000;
                                                String ns = df.format(distance);

                                                batteryPoint.setDistance(Double.parseDouble(ns));

                                            }

                                        }
                                    }


                                } catch (InterruptedException e) {

                                    e.printStackTrace();
                                }
                            }
                        };
                        // The worker posts nothing back, so its distances only show when
                        // button_sure next runs parseDistance.
                        new Thread(runnable).start();
                    }
                    // Sets zoom level 11 after each reply, after addMarkers has already moved the
                    // camera.
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(11));//级别越大地图越精细

                    break;

                case QUERY_POINT_SUCCESS:
                    ArrayList<MarkerOptions> markerlist = new ArrayList<MarkerOptions>();
                    String obj = (String) msg.obj;
                    try {
                        //全部网点返回来
                        JSONArray jsonArray = new JSONArray(obj);

                        batteryNetList.clear();
                        netMarkers.clear();
                        for ( int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            BatteryNetPoint batteryNetPoint = BatteryInfos.initbatteryNet(item);
                            // Unlike cabinets, every store is kept, with no state filter.
                            batteryNetList.add(batteryNetPoint);
                        }
                        if (batteryNetList.size() != 0){

                            //所有站点
                            LatLng latLng_net;
                            for (int i = 0; i < batteryNetList.size(); i++) {
                                BatteryNetPoint batteryNetPoint = batteryNetList.get(i);

                                Double net_lat = batteryNetPoint.getNet_lat();
                                Double net_lon =  batteryNetPoint.getNet_lon();
                                latLng_net = new LatLng(net_lat, net_lon);
                                String add = batteryNetPoint.getAddress();
                                String address = null ;
                                String address1 = null;
                                if (add.length() > 18){
                                    address = add.substring(0,18);
                                    address1 = add.substring(18);
                                }

                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.position(latLng_net);//标记点的位置
                                markerOptions.title(batteryNetPoint.getNet_name());
                                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(XmlToBitmap.getBitmapFromVectorDrawable(NearbyDevice.this, R.drawable.green_mendian)));
                                markerOptions.setFlat(true);
                                markerlist.add(markerOptions);
                                aMap.setOnMarkerClickListener(NearbyDevice.this);//设置监听
                            }
                            // netMarkers is replaced by the markers the map returns.
                            netMarkers = aMap.addMarkers(markerlist,true);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if ((location_lat != 0) && (location_lon != 0)){
                        Log.d("test","未执行线程");
                        LatLng latLng = new LatLng(location_lat,location_lon);
                        //计算当前位置距各个设备的距离
                        DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
                        if (batteryNetList.size() != 0){

                            for ( int i = 0; i < batteryNetList.size(); i++) {

                                BatteryNetPoint batteryNetPoint = batteryNetList.get(i);
                                Double net_lat = batteryNetPoint.getNet_lat();
                                Double net_lon =  batteryNetPoint.getNet_lon();
                                if (net_lat != 0 && net_lon != 0){
                                    //两点间计算距离
                                    LatLng latLng2 = new LatLng(net_lat,net_lon);
                                    //得到距离m
                                    double distance = AMapUtils.calculateLineDistance(latLng,latLng2);
                                    //当前位置与目的点间得到距离
                                    distance = distance / 1000;
                                    String ns = df.format(distance);

                                    batteryNetPoint.setDistance(Double.parseDouble(ns));
                                }

                            }
                        }

                    }else{
                        Log.d("test","执行线程");
                        Runnable runnable = new Runnable(){
                            @Override
                            public void run() {
                                try {
                                    // Same one-second wait as in the cabinet case. If the thread
                                    // is interrupted, the measurement is skipped without a log.
                                    Thread.sleep(1000);
                                    DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
                                    if (batteryNetList.size() != 0){
                                        // The origin is read after the wait, so a fix stored
                                        // during the sleep is used.
                                        LatLng latLng = new LatLng(location_lat,location_lon);
                                        for ( int i = 0; i < batteryNetList.size(); i++) {

                                            BatteryNetPoint batteryNetPoint = batteryNetList.get(i);
                                            Double net_lat = batteryNetPoint.getNet_lat();
                                            Double net_lon =  batteryNetPoint.getNet_lon();
                                            Log.d("info","网点经纬度" + net_lat + "," + net_lon);
                                            if (net_lat != 0 && net_lon != 0){
                                                //两点间计算距离
                                                LatLng latLng2 = new LatLng(net_lat,net_lon);
                                                //得到距离m
                                                double distance = AMapUtils.calculateLineDistance(latLng,latLng2);
                                                //当前位置与目的点间得到距离
                                                distance = distance / 1000;
                                                String ns = df.format(distance);

                                                batteryNetPoint.setDistance(Double.parseDouble(ns));
                                            }

                                        }
                                    }


                                } catch (InterruptedException e) {
                                }
                            }
                        };
                        new Thread(runnable).start();
                    }
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(11));//级别越大地图越精细
                    break;
                // Posted by queryDistance only when it was called with both points null. The value
                // is already in km with one decimal.
                case SHOW_DISTANCE :
                    String distance = (String)msg.obj;
                    if (null != distance){

                        jl_v.setText(distance+"km");
                    }

                    break;
                case LOAD_PIC :
                        // Replaces the cover with whatever bitmap arrives, whichever marker's
                        // fetch produced it.
                        Bitmap pic = (Bitmap) msg.obj;
                        fj_cover.setImageBitmap(pic);
                    break;
                case IMAGE_NULL :
                        // Sent when the image request returned no bitmap, so the panel falls back
                        // to the default picture.
                        fj_cover.setImageResource(R.drawable.device_default_pic);
                    break;
                default:
                    break;
            }
        }

    };
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

        // Logs the formatted address with the result code; nothing is stored or shown.
        String mResult = regeocodeResult.getRegeocodeAddress().getFormatAddress();
        Log.d("info","地址1======"+ mResult + "iiiiiii=" + i);

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        // Logs the result's string form and code only.
        String mResult = geocodeResult.toString();
        Log.d("info","地址2======"+ mResult + "iiiii=" + i);

    }
    //使用开启子线程得到距离
    private void queryDistance(final BatteryPoint batteryPoint, final BatteryNetPoint batteryNetPoint, final double lon, final double lat){

        // Runs only when a fix exists; otherwise the thread ends and does nothing. It sends the
        // fix and the given lon,lat to HttpUtil.httpget, reads the first result's distance in
        // metres, and stores it in km on the given points. If both points are null, it posts the
        // value to the panel instead.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (location_lat != 0 && location_lon != 0){

                    // Both strings put longitude first, for example "114.3,30.5", and the request
                    // receives them in that order.
                    String my_lon_lat = location_lon+","+location_lat;

                    String marker_lon_lat = lon+","+lat;

                    String reply = HttpUtil.httpget(my_lon_lat,marker_lon_lat);
                    if (reply != null){

                        try {

                            JSONObject jsonObject = new JSONObject(reply);

                            // The reply is used only if it has both keys and status is "1"; any
                            // other reply is ignored without a message.
                            if (jsonObject.has("status") && jsonObject.has("results")){

                                //    status:结果状态返回
                                //            1：成功；
                                //            0：失败
                                String status = jsonObject.getString("status");

                                if (status.equals("1")){

                                    String results = jsonObject.getString("results");

                                    //    [{
                                    // "origin_id":"1",
                                    // "dest_id":"2",
                                    // "distance":11007.5,
                                    // "duration":1585.6,
                                    // "info":"OK"}]
                                    JSONArray jsonArray = new JSONArray(results);
                                    if (jsonArray.length() != 0){

                                        // Only the first result is read, even if the array has
                                        // more entries.
                                        JSONObject temp = jsonArray.getJSONObject(0);

                                        double metres = temp.getDouble("distance");

                                        // Locale.US keeps a dot so parseDouble can read the text.
                                        // Example: 11007.5 m becomes 11.0075 km, formats to "11.0"
                                        // and is stored as 11.0.
                                        String format = String.format(Locale.US, "%.1f", metres / 1000);
                                        if (batteryPoint != null){

                                            //distance改为数值类型，单位公里
                                            batteryPoint.setDistance(Double.parseDouble(format));
                                        }
                                        if (batteryNetPoint != null){

                                            batteryNetPoint.setDistance(Double.parseDouble(format));
                                        }
                                        // When neither point is given, the value goes to the
                                        // SHOW_DISTANCE case, which writes it into the panel's
                                        // distance text on the main thread.
                                        if (batteryNetPoint == null && batteryPoint == null){
                                            Message msg = new Message();
                                            msg.obj = format;
                                            msg.what = SHOW_DISTANCE;
                                            handler.sendMessage(msg);
                                        }
                                    }


                                }


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }



            }
        }).start();
    }

}
