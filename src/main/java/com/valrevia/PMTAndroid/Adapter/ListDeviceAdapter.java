/*
 * Shows a list of battery exchange points, cabinets and stores, as rows and lets the user reserve
 * one. getView converts each element to a Device through toDevice, binds its name, kind, count,
 * distance, address, charge and cover picture to a recycled row, and wires the reserve button. A
 * click posts the point's id and type on a background thread; a non-null reply goes to
 * MainActivity's handler as message 10, and a null reply shows a failure toast on the UI thread.
 * Binding and clicks dereference MainActivity.mainActivity and MainActivity.msg_handler, so both
 * must be set before rows are shown.
 */
package com.valrevia.PMTAndroid.Adapter;

import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.activity.MainActivity;
import com.valrevia.PMTAndroid.entity.BatteryNetPoint;
import com.valrevia.PMTAndroid.entity.BatteryPoint;
import com.valrevia.PMTAndroid.entity.Device;
import com.valrevia.PMTAndroid.util.HttpUtil;

import java.util.List;

import okhttp3.FormBody;

/**
 * The list is raw. getView shows each element as a Device: cabinets (BatteryPoint) and stores
 * (BatteryNetPoint), as Battery_info lists them, are turned into one first.
 */
public class ListDeviceAdapter extends BaseAdapter {
    /**
     * Elements may be Device, BatteryPoint or BatteryNetPoint; any other non-null type fails the
     * cast in toDevice.
     */
    private List list;
    /**
     * Layout id inflated for each new row.
     */
    private int resources;
    private LayoutInflater layoutInflater;

    public ListDeviceAdapter(List list, int resources, LayoutInflater layoutInflater) {
        this.list = list;
        this.resources = resources;
        this.layoutInflater = layoutInflater;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change whenever elements are inserted or removed.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // For cabinet and store elements a fresh Device is built on every bind, so changes made to
        // it do not reach the list.
        final Device device = toDevice(getItem(i));
        final ViewHolder viewHolder;
        if (view == null) {
            // Inflated with a null parent, so the root's layout_* attributes are ignored; child
            // views are looked up once and cached in the holder.
            view = layoutInflater.inflate(resources, null);
            viewHolder = new ViewHolder();

            viewHolder.exchange_view_01 = (TextView) view.findViewById(R.id.exchange_view_01);
            viewHolder.exchange_view_02 = (TextView) view.findViewById(R.id.exchange_view_02);
            viewHolder.exchange_view_03 = (TextView) view.findViewById(R.id.exchange_view_03);
            viewHolder.exchange_view_04 = (TextView) view.findViewById(R.id.exchange_view_04);
            viewHolder.exchange_view_05 = (TextView) view.findViewById(R.id.exchange_view_05);
            viewHolder.fj_cover = (ImageView) view.findViewById(R.id.fj_cover);
            viewHolder.text_max = (TextView) view.findViewById(R.id.text_max);
            viewHolder.text_wzl = (TextView) view.findViewById(R.id.text_wzl);
            viewHolder.yuyue = (TextView) view.findViewById(R.id.yuyue);
            view.setTag(viewHolder);
        } else  {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A null element yields a null device, so the row is returned without rebinding and can
        // still show the previous point's content.
        if (device !=null){

            // Name and address are written only when non-null, so a recycled row can keep the
            // previous point's text in these two views.
            if (device.getNet_name()!=null)
                viewHolder.exchange_view_01.setText(device.getNet_name());
            // obj_type 2 shows the store label; any other value the cabinet label, as a recycled
            // row may still show a store's.
            if (device.getObj_type() == 2) {
                viewHolder.exchange_view_02.setText("门店");
                viewHolder.exchange_view_02.setTextColor(Color.parseColor("#20d9c3"));
                viewHolder.exchange_view_02.setBackground(MainActivity.mainActivity.getResources().getDrawable(R.drawable.mendian_shape));
            } else {
                viewHolder.exchange_view_02.setText("换电柜");
                viewHolder.exchange_view_02.setTextColor(Color.parseColor("#CD261D"));
                viewHolder.exchange_view_02.setBackground(MainActivity.mainActivity.getResources().getDrawable(R.drawable.captcha_shape));
            }
            // For example an enableNum of 3 reads "3组".
            viewHolder.exchange_view_03.setText(device.getEnableNum()+"组");
            // A distance of -1.0 means unknown, so the text is cleared.
            if (device.getDistance()!=-1.0){
                // The check is an exact double comparison with the -1.0 marker that toDevice
                // writes; a distance of 2.5 reads "2.5公里".
                viewHolder.exchange_view_04.setText(device.getDistance()+"公里");
            } else {
                viewHolder.exchange_view_04.setText("");
            }
            if (device.getAddress()!=null)
                viewHolder.exchange_view_05.setText(device.getAddress());
            viewHolder.text_max.setText(device.getMaxSoc()+"%");
            // pad the label by the digit count of the percentage so the texts line up
            if (device.getMaxSoc()<10)
            {
                // For a maxSoc of 7 the row reads "7%" and the label gets three leading spaces, 45
                // gets two, and 100 or more gets none; any value below 10, negative ones included,
                // takes this first branch.
                viewHolder.text_wzl.setText("   未租赁");
            }
            else if(device.getMaxSoc() <100 && device.getMaxSoc()>=10){
                viewHolder.text_wzl.setText("  未租赁");
            }
            else{
                viewHolder.text_wzl.setText("未租赁");
            }
            if (device.getIsSubscribe() == 1) {
                // INVISIBLE, unlike GONE, keeps the button's space, so reserved and unreserved
                // rows keep the same layout.
                viewHolder.yuyue.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.yuyue.setVisibility(View.VISIBLE);
            }
            // Without a bitmap the default picture is set, so a recycled row never shows another
            // point's cover.
            if (device.getBitmap() != null) {
                viewHolder.fj_cover.setImageBitmap(device.getBitmap());
            } else {
                viewHolder.fj_cover.setImageResource(R.drawable.device_default_pic);
            }
            // The listener is replaced on every bind, so a click always uses the device of the
            // row's current position, not one it showed before recycling.
            viewHolder.yuyue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FormBody.Builder builder = new FormBody.Builder();
                    builder.add("obj_id", "" + device.getObj_id());
                    builder.add("obj_type", "" + device.getObj_type());
                    if(builder!=null){

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The post blocks until the server answers, which is why it runs
                                // on its own thread and not on the UI thread that handled the
                                // click.
                                String data = HttpUtil.okhttpPost(HttpUtil.YUYUE_BATTERY, builder,MainActivity.mainActivity);
                                Log.d("info","预约电池："+  data);
                                if (data!=null)
                                {
                                    Message msg = new Message();
                                    // Message 10 carries the raw reply string as obj to
                                    // MainActivity's handler.
                                    msg.what = 10;
                                    msg.obj = data;
                                    MainActivity.msg_handler.sendMessage(msg);
                                }
                                else{
                                    // The toast is shown on the main thread, so this worker ends.
                                    MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(MainActivity.mainActivity,"预约失败",Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                            }
                        }).start();
                    }

                }
            });
        }

        return view;
    }
    /**
     * 电柜 obj_type 1，门店 obj_type 2；距离（公里）未知时为 -1.0
     */
    private static Device toDevice(Object item) {
        // A null element fails both instanceof tests and comes back as null; any other element
        // that is not a Device throws ClassCastException here.
        if (!(item instanceof BatteryPoint) && !(item instanceof BatteryNetPoint)) {
            return (Device) item;
        }
        Device device = new Device();
        // The -1.0 marker is set first, so a point whose distance is null keeps it and getView
        // clears the distance text.
        device.setDistance(-1.0);
        if (item instanceof BatteryPoint) {
            BatteryPoint point = (BatteryPoint) item;
            device.setObj_type(1);
            device.setObj_id(point.getId());
            device.setNet_name(point.getNet_name());
            device.setAddress(point.getAddress());
            device.setEnableNum(point.getEnableNum());
            // getDistance returns an object that may be null; only a present value replaces the
            // marker.
            if (point.getDistance() != null) {
                device.setDistance(point.getDistance());
            }
        } else {
            // Reached only for BatteryNetPoint, since the first check already returned for every
            // other type.
            BatteryNetPoint point = (BatteryNetPoint) item;
            device.setObj_type(2);
            device.setObj_id(point.getId());
            device.setNet_name(point.getNet_name());
            device.setAddress(point.getAddress());
            device.setEnableNum(point.getEnableNum());
            if (point.getDistance() != null) {
                device.setDistance(point.getDistance());
            }
        }
        return device;
    }

    /**
     * Child views of one row, found once per inflated row and reused on later binds.
     */
    class ViewHolder {
        TextView exchange_view_01;
        TextView exchange_view_02;
        TextView exchange_view_03;
        TextView exchange_view_04;
        TextView exchange_view_05;
        ImageView fj_cover;
        TextView text_max;
        TextView text_wzl;
        TextView yuyue;

    }
}
