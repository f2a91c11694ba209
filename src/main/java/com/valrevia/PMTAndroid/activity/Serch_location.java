/*
 * Lets the user pick a delivery address on an AMap map, either near where the camera rests or by
 * keyword search, and hands it to Address_details. A one-shot location fix centres the map;
 * whenever a camera move ends, onCameraChangeFinish drops a marker at the target and runs a POI
 * search within 1500 m. Keyword searches from the search box are not limited by area. Successful
 * results replace arrayList, and MyHandler then refreshes the list and copies the first item into
 * userAddress. A row click selects another item, and the shared isclick flag stops the camera move
 * it causes from running a new nearby search over that choice.
 */
package com.valrevia.PMTAndroid.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.TextOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.LocationAddressInfo;
import com.valrevia.PMTAndroid.entity.UserAddress;
import com.valrevia.PMTAndroid.utils.MenuStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Serch_location extends AppCompatActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener, LocationSource, AMap.OnMapClickListener, AMap.OnMyLocationChangeListener, AMap.OnCameraChangeListener, PoiSearch.OnPoiSearchListener, AMap.OnMapLoadedListener, AMapLocationListener, SearchView.OnQueryTextListener {

    private ImageView enter_back;

    private double mCurrentLat, mCurrentLng;
    SearchView search_view;
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;

    private MapView mapView = null;
    private AMap aMap;
    private String city = "";
    /**
     * Set by the first successful fix, either in mLocationListener or in onLocationChanged;
     * onCameraChange returns early while it is null.
     */
    private Marker marker;
    private PoiSearch poiSearch;
    private PoiSearch.Query query;
    private PoiSearch.SearchBound searchBound;
    private String keyWord;
    private int juli = 10000;
    private int currentPage;
    private PoiResult poiResults;
    /**
     * Backs the ListView through MyAdapter. It is cleared and refilled only when a successful
     * search returns at least one item, so an empty result leaves the previous list on screen.
     */
    ArrayList<PoiItem> arrayList = new ArrayList<>();
    MyHandler myHandler;
    MyAdapter adapter;
    Map<String, String> currentInfo = new HashMap<>();
    /**
     * Row that shows the tick. It is -1 until the first non-empty result resets it to 0, and a row
     * click sets it to the clicked position.
     */
    int selectIndex = -1;
    TextView text_seach;
    private TextView text_cancel;
    private TextView text_sure;

    private GeocodeSearch geocodeSearch;

    private LatLonPoint latLonPoint;
    /**
     * Last camera target, set in onCameraChangeFinish and null until the first camera move ends.
     * searchPoi reads it only when nearby is true, so keyword searches can pass it while it is
     * still null.
     */
    private LatLng latLng;
    ListView listView;
    private MyLocationStyle myLocationStyle;
    List<LocationAddressInfo> data = new ArrayList<>();
    /**
     * Written by onLocationChanged and onRegeocodeSearched with the fix's address and street or
     * district.
     */
    private LocationAddressInfo firstLineData = new LocationAddressInfo("", "", "", "");

    // 单次定位回调：移动视角到当前位置并标记
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    double latitude = amapLocation.getLatitude();
                    double longitude = amapLocation.getLongitude();
                    // Zoom 18 is closer than the 15 that initMap sets, so the first fix both
                    // centres and zooms in. Like any camera move, it ends in onCameraChangeFinish,
                    // which starts the first nearby search.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 18.0f));
                    MarkerOptions markerOpt = new MarkerOptions();
                    markerOpt.position(new LatLng(latitude, longitude));
                    markerOpt.title("我的位置");
                    markerOpt.visible(true);
                    markerOpt.draggable(true);
                    // Stored in the field rather than a local, so onCameraChange and
                    // onLocationChanged see that a marker exists.
                    marker = aMap.addMarker(markerOpt);
                    marker.showInfoWindow();
                } else {
                    Log.e("sam", "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Cancel and back share one case and both leave without passing an address on.
            case R.id.text_cancel:
            case R.id.enter_back:
                finish();
                break;
            case R.id.text_sure:
                // userAddress.getAddress() holds the chosen item's snippet. It is empty until a
                // result or a row click fills it, and in that case a toast asks the user to pick
                // an address.
                if (userAddress.getAddress() != null && !userAddress.getAddress().equals("")) {
                    Intent intent = new Intent(Serch_location.this, Address_details.class);
                    intent.putExtra("userAddress", userAddress);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(this, "请选择地址", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.text_seach:
                // Blank or whitespace-only text starts no search. Otherwise the tick on the old
                // row is hidden before the unbounded keyword search replaces the list.
                String key = search_view.getQuery().toString();
                if (!key.trim().isEmpty()) {
                    if (currentSelectItem != null) {
                        currentSelectItem.setVisibility(View.INVISIBLE);
                    }
                    searchPoi(key, 0, "", false, latLng);
                }
                break;
            case R.id.search_view:
                // Expands the SearchView so that tapping anywhere on it opens the text field.
                search_view.setIconified(false);
                break;
        }
    }

    /**
     * Tick ImageView of the row that is ticked now. It is hidden when another row is clicked or a
     * new search starts, and getView reassigns it while drawing the selected row.
     */
    ImageView currentSelectItem = null;
    /**
     * Set by a row click before its camera animation. getAddressByLatLng or MyHandler clears it,
     * whichever runs first, so one automatic nearby search or one list refresh is skipped.
     */
    private boolean isclick = false;

    @Override
    protected void onCreate(Bundle bundle) {
        getSupportActionBar().hide();//隐藏ActionBar
        super.onCreate(bundle);
        setContentView(R.layout.seach_location);
        mapView = (MapView) findViewById(R.id.maps);
        // The map view must get the same bundle that onSaveInstanceState filled so that its saved
        // state comes back.
        mapView.onCreate(bundle);

        mLocationClient = new AMapLocationClient(getApplicationContext());
        // Registers the anonymous mLocationListener, not this activity, as the client's callback.
        mLocationClient.setLocationListener(mLocationListener);
        // aMap must exist before initMap, which styles the map and registers listeners on it.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        MenuStyle.setBar(this);
        initMap();
    }
    /**
     * Filled from a POI item by a row click, by MyHandler for the first result, or by getView for
     * the selected row. The confirm button sends it on.
     */
    private UserAddress userAddress = new UserAddress();
    private String detailAddress;
    private String address = "";
    private String chooseAddress = "";
    /**
     * Views and listeners are wired first, then the map is styled, and setUpMap starts the
     * location request last. onMyLocationChange calls this method again on a fix at 0,0, which
     * creates a new handler and adapter and restarts the request.
     */
    private void initMap() {

        enter_back = (ImageView) findViewById(R.id.enter_back);
        enter_back.setOnClickListener(this);
        text_cancel = (TextView) findViewById(R.id.text_cancel);

        text_sure = (TextView) findViewById(R.id.text_sure);
        text_sure.setOnClickListener(this);
        text_cancel.setOnClickListener(this);
        text_seach = (TextView) findViewById(R.id.text_seach);
        text_seach.setOnClickListener(this);
        search_view = (SearchView) findViewById(R.id.search_view);
        search_view.setOnQueryTextListener(this);
        search_view.setOnClickListener(this);
        myHandler = new MyHandler();
        listView = (ListView) findViewById(R.id.ll);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        setAllViewOnclickListener();
        // 初始化定位蓝点样式类
        myLocationStyle = new MyLocationStyle();
        // The later myLocationType call replaces this type, so the blue dot follows without
        // recentring.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE);

        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.local));// 设置小蓝点的图标
        myLocationStyle.strokeColor(0x7F0070D9);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(0x130070D9);// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW_NO_CENTER);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);//是否启用定位按钮
        // Turns on the my-location layer; its fixes reach onMyLocationChange through the listener
        // registered below.
        aMap.setMyLocationEnabled(true);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));


        aMap.setLocationSource(this);//设置定位监听

        aMap.setOnCameraChangeListener(this);

        aMap.setOnMyLocationChangeListener(this);//设置定位监听
        setUpMap();
    }

    private void setUpMap() {
        // A single high-accuracy fix with a resolved address is requested, and mock locations are
        // refused. The result arrives in mLocationListener.
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setOnceLocation(true);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
        String district = result.getRegeocodeAddress().getDistrict();
        String addr=regeocodeAddress.getFormatAddress().substring(9);
        Log.d("info", "地址：" + addr);
        firstLineData.setAddress(addr);
        firstLineData.setStreet(regeocodeAddress.getDistrict());
    }

    @Override
    public void onMyLocationChange(Location location) {
        // A fix at exactly 0,0 counts as no fix and reruns initMap, which requests another
        // one-shot location.
        if (location.getLongitude() == 0 && location.getLatitude() == 0) {
            initMap();
            Log.d("info", "无定位");
        } else {
            Log.d("info", "定位");
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // 创建一个MarkerOptions对象
            MarkerOptions markerOpt = new MarkerOptions();
            // 设置要显示的点的坐标
            markerOpt.position(new LatLng(latitude, longitude));
            markerOpt.visible(true);
            markerOpt.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource
                    (getResources(), R.mipmap.local)));

            markerOpt.draggable(true);

            // This local marker shadows the field, so onCameraChange and onLocationChanged still
            // see the field's value.
            Marker marker = aMap.addMarker(markerOpt);
            marker.showInfoWindow();

            // Pins the marker to the centre of the screen in pixels, so it stays in the middle
            // while the map pans under it.
            marker.setPositionByPixels(mapView.getWidth() / 2, mapView.getHeight() / 2);
            marker.setClickable(true);
        }
        // Runs in both branches, so even a 0,0 fix shows its coordinates.
        Toast.makeText(this, "" + location.getLatitude() + "," + location.getLongitude(), Toast.LENGTH_SHORT).show();
    }

    private void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // marker is set by the first successful fix; a pan before it, or without one, has none.
        if (marker == null) {
            return;
        }
        LatLng center = marker.getOptions().getPosition();

    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        Log.d("info", "地图：" + position);
        // Recorded before the search so that later keyword searches carry the latest centre.
        latLng = position.target;
        getAddressByLatLng(position.target);
    }

    private void getAddressByLatLng(LatLng position) {
        // Removes every overlay, including earlier location markers and text, so only the new
        // centre marker remains.
        aMap.clear();
        MarkerOptions markerOpt = new MarkerOptions();
        // 设置要显示的点的坐标
        markerOpt.position(position);
        markerOpt.visible(true);
        markerOpt.draggable(true);

        Marker mark = aMap.addMarker(markerOpt);
        mark.showInfoWindow();
        // For example, after a row click the animation ends here with isclick true: the flag is
        // reset and no nearby search runs, so the list and its selection stay.
        if (!isclick) {
            searchPoi("", 0, "", true, position);
        } else {
            isclick = false;
        }

    }

    /**
     * When nearby is true, results are limited to 1500 m around latLng, as when panning. Keyword
     * searches pass false and are not limited by area. Each call asks for one page of up to 50
     * results and replaces the previous query.
     */
    void searchPoi(String key, int page, String pre, boolean nearby, LatLng latLng) {
        Log.d("info", "进入查询 key=" + key);
        // The third argument is the city, and empty means no city limit. The empty second argument
        // sets no category filter.
        query = new PoiSearch.Query(key, "", pre);
        query.setPageSize(50);
        query.setPageNum(page);
        // A new PoiSearch is built per call, and its asynchronous result is delivered to
        // onPoiSearched.
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        if (nearby) {
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latLng.latitude, latLng.longitude), 1500));
        }
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // 1000 is success. A failed search (no network, for example) has no result, and the old
        // list stays.
        if (rCode != 1000) {
            return;
        }
        ArrayList<PoiItem> list = poiResult.getPois();
        if (list.size() > 0) {
            arrayList.clear();
            // Resets the tick to the first row, whose address getView and MyHandler then copy into
            // userAddress.
            selectIndex = 0;
            arrayList.addAll(list);
            // The list refresh is posted to MyHandler, which was created on the main thread in
            // initMap.
            myHandler.sendEmptyMessage(1);
        }
        for (PoiItem item : poiResult.getPois()) {
            Log.e("ProConfig", item.toString());
            Log.e("ProConfig", "" + item.getDirection());
            Log.e("ProConfig", item.getAdName());
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }


    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView's default handling; searches are started
        // by onQueryTextChange and by the search button.
        return false;
    }

    void setAllViewOnclickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                PoiItem item = arrayList.get(pos);
                // Set before animateCamera so that when the animation ends, getAddressByLatLng
                // skips the nearby search that would replace this list.
                isclick = true;
                MarkerOptions markerOpt = new MarkerOptions();
                markerOpt.icon(BitmapDescriptorFactory.defaultMarker());
                markerOpt.title(item.getAdName());
                LatLng latLng = new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
                markerOpt.position(latLng);
                // Passing true keeps the my-location layer while clearing the other overlays.
                aMap.clear(true);
                CameraUpdate update = CameraUpdateFactory.newLatLng(latLng);
                aMap.animateCamera(update);
                Marker mark = aMap.addMarker(markerOpt);
                selectIndex = pos;
                address=item.getProvinceName() + item.getCityName() + item.getAdName();
                 detailAddress=item.getSnippet();
                userAddress.setProvince(item.getProvinceName());
                userAddress.setCity(item.getCityName());
                userAddress.setArea(item.getAdName());
                // The snippet becomes the address that the confirm button checks for emptiness.
                userAddress.setAddress(item.getSnippet());
                Log.d("info", "选中的地址：" + address);
                // Shows the tick on the clicked row's view and hides the previously ticked one,
                // without a list refresh.
                ImageView imageView = (ImageView) view.findViewById(R.id.yes);

                imageView.setVisibility(View.VISIBLE);
                if (currentSelectItem != null) {
                    currentSelectItem.setVisibility(View.INVISIBLE);
                }
                currentSelectItem = imageView;
            }
        });
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Log.d("info", "搜索内容：" + newText);
        // Every non-empty change starts an unbounded keyword search, so each keystroke can replace
        // the list. Clearing the text keeps the current list.
        if (!newText.equals("")) {
            if (currentSelectItem != null) {
                currentSelectItem.setVisibility(View.INVISIBLE);
            }
            searchPoi(newText, 0, "", false, latLng);
        }
        return false;

    }

    /**
     * Refreshes the list after a result and, unless a row click is pending, makes the first item
     * the chosen address.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Log.d("info", "加载listview");
                // A pending row click makes this refresh consume the flag and skip the update, so
                // the clicked choice is not overwritten.
                if (!isclick) {

                    adapter.notifyDataSetChanged();
                    if (arrayList.size() > 0) {
                        // Unlike the other address builds, this one also appends the item's own
                        // string form.
                        address = arrayList.get(0).getProvinceName() + arrayList.get(0).getCityName() + arrayList.get(0).getAdName()+String.valueOf(arrayList.get(0));
                        detailAddress = arrayList.get(0).getSnippet();
                        userAddress.setProvince(arrayList.get(0).getProvinceName());
                        userAddress.setCity(arrayList.get(0).getCityName());
                        userAddress.setArea(arrayList.get(0).getAdName());
                        userAddress.setAddress(arrayList.get(0).getSnippet());
                    }
                } else {
                    isclick = false;
                }

            }
        }
    }

    /**
     * Draws arrayList rows with a title and an area-plus-snippet line, and ticks the row at
     * selectIndex.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return arrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each call inflates a new row, so the tick state comes only from selectIndex and
            // never from a reused view.
            view = LayoutInflater.from(Serch_location.this).inflate(R.layout.location_list, null);
            TextView textName = (TextView) view.findViewById(R.id.name);
            TextView tv_sub=(TextView) view.findViewById(R.id.sub);
            ImageView imageView = (ImageView) view.findViewById(R.id.yes);
            textName.setText(arrayList.get(i).getTitle());
            tv_sub.setText(arrayList.get(i).getAdName()+arrayList.get(i).getSnippet());
            // Drawing the selected row also writes its fields into userAddress, so a redraw keeps
            // the chosen address in line with the tick.
            if (selectIndex == i) {
                imageView.setVisibility(View.VISIBLE);
                currentSelectItem = imageView;
                address = arrayList.get(i).getProvinceName() + arrayList.get(i).getCityName() + arrayList.get(i).getAdName();
                detailAddress = arrayList.get(i).getSnippet();
                userAddress.setProvince(arrayList.get(i).getProvinceName());
                userAddress.setCity(arrayList.get(i).getCityName());
                userAddress.setArea(arrayList.get(i).getAdName());
                userAddress.setAddress(arrayList.get(i).getSnippet());
                Log.d("info", "收货地址：" + arrayList.get(i).getProvinceName() + arrayList.get(i).getCityName() + arrayList.get(i).getAdName() + arrayList.get(i).getSnippet());
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
    }
    @Override
    public void deactivate() {
    }
    @Override
    public void onMapLoaded() {
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                // Passes the fix to the map's location callback so that the blue dot moves.
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点

                //定位成功回调信息，设置相关消息
                StringBuilder currentLocation = new StringBuilder();
                currentLocation.append(amapLocation.getLocationType() + amapLocation.getAddress());
                chooseAddress = amapLocation.getDistrict();

                city=amapLocation.getCity();

                double latitude = amapLocation.getLatitude();
                double longitude = amapLocation.getLongitude();
                LatLng mLatLng = new LatLng(latitude, longitude);
                // The first fix creates the marker and pins it to the centre of the screen; later
                // fixes only move it to the new position.
                if (marker == null) {
                    marker = aMap.addMarker(new MarkerOptions().
                            icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.amplocation))).
                            snippet("一分钟").position(mLatLng).draggable(true).setFlat(true
                    ));
                    marker.showInfoWindow();
                    aMap.addText(new TextOptions().position(mLatLng).text(amapLocation.getAddress()));
                    marker.setPositionByPixels(mapView.getWidth() / 2, mapView.getHeight() / 2);
                    marker.setClickable(true);
                } else {
                    marker.setPosition(mLatLng);
                }
                String addr=amapLocation.getAddress();

                // One LatLonPoint is kept and updated in place after the first fix.
                if (latLonPoint==null){
                   latLonPoint=new LatLonPoint(amapLocation.getLatitude(),amapLocation.getLongitude());
                }else {

                    latLonPoint.setLatitude(amapLocation.getLatitude());
                    latLonPoint.setLongitude(amapLocation.getLongitude());

                }
                // The fix's address is stored as keyWord and written into firstLineData with the
                // street.
                keyWord=addr;
                firstLineData.setAddress(amapLocation.getAddress());
                firstLineData.setStreet(amapLocation.getStreet());

            } else {
                Toast.makeText(this, amapLocation.getErrorCode() + "----" + amapLocation.getErrorCode(), Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view and the location client are released along with the activity, which stops
        // any pending fix.
        mapView.onDestroy();
        mLocationClient.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the map's state in the same bundle that onCreate later passes to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

}
