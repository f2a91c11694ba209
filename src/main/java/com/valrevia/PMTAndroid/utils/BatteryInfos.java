/*
 * Turns one JSON object into a battery cabinet or service point entity, taking its usable count
 * from the shared MainActivity.enablelist. Each method first scans that list for an entry whose
 * object type and id match the JSON "id", then copies every key that is present into the matching
 * setter. Absent keys leave their fields unset. Any JSONException, such as a missing "id" while
 * the list is non-empty or a value of the wrong type, makes the method return null instead of a
 * partly filled object.
 */
package com.valrevia.PMTAndroid.utils;

import android.util.Log;

import com.valrevia.PMTAndroid.activity.MainActivity;
import com.valrevia.PMTAndroid.entity.BatteryNetPoint;
import com.valrevia.PMTAndroid.entity.BatteryPoint;
import com.valrevia.PMTAndroid.entity.EnableBatteryGroup;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BatteryInfos {
    public static BatteryPoint initbattery(org.json.JSONObject object){
        BatteryPoint batteryPoint=new BatteryPoint();

        // The static list is read directly, so it must be filled before this is called; its
        // entries decide enableNum for every cabinet built here.
        List<EnableBatteryGroup> list=MainActivity.enablelist;

        try {
            // Only an empty list sets enableNum to 0 explicitly; with a non-empty list and no
            // matching entry the setter is never called.
            if (list.size()!=0) {

                for (int i = 0; i < list.size(); i++) {
                    EnableBatteryGroup enable = list.get(i);

                    // Type 1 marks cabinet entries. If several entries match, the loop keeps going
                    // and the last match's count wins.
                    if (enable.getObj_type() == 1 && enable.getObj_id()==object.getInt("id")) {
                        Log.d("info","电池柜 可用电池组数赋值："+object.getString("net_name")+"数量："+enable.getEnableNum());
                        batteryPoint.setEnableNum(enable.getEnableNum());
                    }
                }
            }else {
                Log.d("info","enablelist为空");
                batteryPoint.setEnableNum(0);
            }

            // The has() guards make each key optional, but a present key with an unconvertible
            // value still throws and discards the whole object.
            if (object.has("id")) {
                batteryPoint.setId(object.getInt("id"));
            }
            if (object.has("net_name")) {
                batteryPoint.setNet_name(object.getString("net_name"));
            }
            if (object.has("manager_id")) {
                batteryPoint.setManager_id(object.getInt("manager_id"));
            }
            if (object.has("old_manager_id")) {
                batteryPoint.setOld_manager_id(object.getInt("old_manager_id"));
            }
            if (object.has("net_lon")) {
                batteryPoint.setNet_lon(object.getDouble("net_lon"));
            }
            if (object.has("net_lat")) {
                batteryPoint.setNet_lat(object.getDouble("net_lat"));
            }
            if (object.has("address")) {
                batteryPoint.setAddress(object.getString("address"));
            }
            if (object.has("state")) {
                batteryPoint.setState(object.getInt("state"));
            }
            if (object.has("pageview")) {
                batteryPoint.setPageview(object.getInt("pageview"));
            }
            if (object.has("img_path")) {
                batteryPoint.setImg_path(object.getString("img_path"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Callers must handle null, which means the JSON could not be read.
            return null;
        }
        return batteryPoint;
    }

    /**
     * Same two steps as initbattery, but it matches list entries of type 2 and copies
     * connect_phone instead of the manager ids, state and pageview.
     */
    public static BatteryNetPoint initbatteryNet(org.json.JSONObject object){
        Log.d("info","网点信息："+object);

        BatteryNetPoint batteryNetPoint=new BatteryNetPoint();
        try {
            List<EnableBatteryGroup> list=MainActivity.enablelist;
            Log.d("info","list=============="+list);


                // Here too only an empty list gives an explicit 0; non-empty with no match leaves
                // enableNum unset.
                if (list.size()!=0) {
                    for (int i = 0; i < list.size(); i++) {
                        EnableBatteryGroup enable = list.get(i);
                        if (enable.getObj_type() == 2 && enable.getObj_id()==object.getInt("id")) {
                            Log.d("info","可用电池数赋值："+object.getString("net_name")+"数量："+enable.getEnableNum());
                            batteryNetPoint.setEnableNum(enable.getEnableNum());
                        }
                    }
                }else {
                    batteryNetPoint.setEnableNum(0);
                }


            if (object.has("id")) {
                batteryNetPoint.setId(object.getInt("id"));
            }
            if (object.has("net_name")) {
                batteryNetPoint.setNet_name(object.getString("net_name"));
            }
            if (object.has("connect_phone")) {
                batteryNetPoint.setConnect_phone(object.getString("connect_phone"));
            }
            if (object.has("net_lon")) {
                batteryNetPoint.setNet_lon(object.getDouble("net_lon"));
            }
            if (object.has("net_lat")) {
                batteryNetPoint.setNet_lat(object.getDouble("net_lat"));
            }
            if (object.has("address")) {
                batteryNetPoint.setAddress(object.getString("address"));
            }
            if (object.has("img_path")) {
                batteryNetPoint.setImg_path(object.getString("img_path"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A null result covers both a bad "id" in the list scan and a bad field value.
            return null;
        }
        return batteryNetPoint;
    }
}
