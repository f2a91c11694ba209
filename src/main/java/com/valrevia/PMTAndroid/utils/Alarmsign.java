package com.valrevia.PMTAndroid.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Alarmsign {

    /**
     * Maps a comma-separated list of alarm codes, e.g. "2,3", to one label per code in input
     * order. Codes outside 1 to 15 add nothing, and a repeated code repeats its label. An empty
     * string means no alarms and gives an empty list.
     */
    public static List<String> parseAlarmsign(String alarm_sign){
        List<String> list=new ArrayList<>();
        if (alarm_sign.equals(""))
            return list;
        String[] split = alarm_sign.split(",");
        List<String> codes = Arrays.asList(split);
        for (int i = 0; i <codes.size() ; i++) {
            // Each token must be a plain integer. Spaces or other text throw
            // NumberFormatException.
            int code = Integer.parseInt(codes.get(i));
            if (code==1) {
                list.add("温度差异报警");
            }
            if (code==2) {
                list.add("高温报警");
            }
            if (code==3) {
                list.add("过压报警");
            }
            if (code==4) {
                list.add("欠压报警");
            }
            if (code==5) {
                list.add("soc低报警");
            }
            if (code==6) {
                list.add("单体过压报警");
            }
            if (code==7) {
                list.add("单体欠压报警");
            }
            if (code==8) {
                list.add("soc过高报警");
            }
            if (code==9) {
                list.add("soc跳变报警");
            }
            if (code==10) {
                list.add("单体一致性报警");
            }
            if (code==11) {
                list.add("开盖报警");
            }
            if (code==12) {
                list.add("通讯异常报警");
            }
            if (code==13) {
                list.add("充电电压高报警");
            }
            if (code==14) {
                list.add("电流过放报警");
            }
            if (code==15) {
                list.add("充电加热超时故障");
            }


            }
            return list;
    }
}
