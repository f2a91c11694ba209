/*
 * Shows on an AMap map a destination read from the launching intent, and draws a straight line to
 * it from the user's position. onCreate adds the marker, moves the camera there, then turns on the
 * map's own location layer. From then on, each fix arrives in onMyLocationChange, which clears and
 * rebuilds the overlays, updates the kilometre distance and fits the camera to both ends. The
 * activity lifecycle methods forward to MapView, which needs these calls to manage the map.
 */
package com.valrevia.PMTAndroid.activity;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.utils.MenuStyle;

import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * 导航：从当前位置到选中的网点（附近设备传入 maplat、maplon，以及可选的 address），
 * 地图上显示目的地和路线，并显示直线距离
 */
public class GaoDeNavagation extends AppCompatActivity implements View.OnClickListener, AMap.OnMyLocationChangeListener {
    private MapView mMapView;
    private AMap aMap;
    private ImageView img_back;
    private TextView topback_text, text_address, text_distance;
    private LatLng endLatLng;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout supplies its own top bar (img_back, topback_text) in place of the hidden
        // action bar.
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gaode_navagation);
        MenuStyle.setBar(this);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        topback_text = (TextView) findViewById(R.id.topback_text);
        topback_text.setText("导航");
        text_address = (TextView) findViewById(R.id.text_address);
        text_distance = (TextView) findViewById(R.id.text_distance);
        mMapView = (MapView) findViewById(R.id.navi_map);
        // MapView must get onCreate with the saved state before getMap is used.
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();

        // 目的地
        endLatLng = new LatLng(getIntent().getDoubleExtra("maplat", 0), getIntent().getDoubleExtra("maplon", 0));
        address = getIntent().getStringExtra("address");
        // Without an address extra the label shows "lat,lon". Missing coordinate extras default to
        // 0, which gives (0,0).
        text_address.setText(address != null ? address : endLatLng.latitude + "," + endLatLng.longitude);
        aMap.addMarker(new MarkerOptions().position(endLatLng).title(address));
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(endLatLng, 15));

        // 定位起点
        aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);
        // The listener is set, then the location layer is enabled; fixes from that layer are
        // delivered to onMyLocationChange.
        aMap.setOnMyLocationChangeListener(this);
        aMap.setMyLocationEnabled(true);
    }

    /**
     * 每次定位重画路线：目的地标点和当前位置到目的地的连线，镜头包含两端
     */
    @Override
    public void onMyLocationChange(Location location) {
        // A null fix or one at exactly (0,0) counts as not located yet. Only the distance text
        // changes and the earlier overlays stay.
        if (location == null || (location.getLatitude() == 0 && location.getLongitude() == 0)) {
            text_distance.setText("定位中…");
            return;
        }
        LatLng startLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        // clear(true) removes all overlays but keeps the my-location dot, so the destination
        // marker has to be added again before the new line.
        aMap.clear(true);
        aMap.addMarker(new MarkerOptions().position(endLatLng).title(address));
        aMap.addPolyline(new PolylineOptions().addAll(Arrays.asList(startLatLng, endLatLng)).width(10).color(Color.rgb(9, 129, 240)));
        // calculateLineDistance returns metres. Dividing by 1000 gives km, so 2345.6 m is shown as
        // 2.3km with the 0.0 pattern.
        double distance = AMapUtils.calculateLineDistance(startLatLng, endLatLng) / 1000;
        text_distance.setText("距离：" + new DecimalFormat("0.0").format(distance) + "km");
        // Per-axis min and max give correct southwest and northeast corners whatever side of the
        // destination the user is on.
        LatLngBounds bounds = new LatLngBounds(
                new LatLng(Math.min(startLatLng.latitude, endLatLng.latitude), Math.min(startLatLng.longitude, endLatLng.longitude)),
                new LatLng(Math.max(startLatLng.latitude, endLatLng.latitude), Math.max(startLatLng.longitude, endLatLng.longitude)));
        // The 60 is the padding in pixels kept around the bounds when the camera animates.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 60));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
