/*
 * Turns a weather JSON reply into screen content. getWeather clears both tables, writes a one-line
 * summary built from observe and air into the text view, adds one forecast row for each key "0" to
 * "7" found in forecast_24h through initView, and adds one numbered tip row for each known index
 * entry through initInfo. Nested objects are fetched as strings and parsed again. Rows are
 * inflated from the static MainActivity.mainActivity, which must be set before any call.
 */
package com.valrevia.PMTAndroid.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseWeather {
    // 获取天气数据
    public static void getWeather(String result,TextView tvWeather, TableLayout layout,TableLayout tableLayout) {
            // An empty string changes nothing on screen; only a non-empty reply clears and
            // rebuilds the views.
            if (result.length() > 0) {
                // 先清空原view
                layout.removeAllViews();
                // Both tables are cleared before parsing, so a reply that is not valid JSON still
                // leaves them empty while the text view keeps its old text.
                tableLayout.removeAllViews();

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // The summary is joined with '|': degree 25, weather W and aqi_name Q give
                    // "25℃|W|空气Q"; with observe absent it starts with "|空气Q".
                    String weatherText = "";
                    // observe 实况天气
                    if (jsonObject.has("observe")) {
                        // Reading the section with getString and parsing it again works whether it
                        // arrives as a nested object or as a string holding JSON.
                        JSONObject observe = new JSONObject(
                                jsonObject.getString("observe"));
                        if (observe.has("degree")) {
                            weatherText += (observe.getString("degree") + "℃" + "|");
                        }
                        if (observe.has("weather")) {
                            weatherText += (observe.getString("weather"));
                        }
                    }
                    // air 空气质量 AiR_NAME
                    if (jsonObject.has("air")) {
                        JSONObject air = new JSONObject(
                                jsonObject.getString("air"));
                        if (air.has("aqi_name")) {
                            weatherText += ("|空气"+air.getString("aqi_name"));
                        }
                    }
                    // When none of the three fields is present, the text view keeps whatever it
                    // showed before.
                    if (!weatherText.equals("")){
                        tvWeather.setText(weatherText);
                    }
                    // forecast_24h 24小时预报
                    if (jsonObject.has("forecast_24h")) {
                        JSONObject forecast_24h = new JSONObject(
                                jsonObject.getString("forecast_24h"));
                        // Keys are tested in order "0" to "7", so rows appear in that order,
                        // absent keys are skipped and any key past "7" is never shown.
                        if (forecast_24h.has("0"))
                            initView(forecast_24h, layout, "0");
                        if (forecast_24h.has("1"))
                            initView(forecast_24h, layout, "1");
                        if (forecast_24h.has("2"))
                            initView(forecast_24h, layout, "2");
                        if (forecast_24h.has("3"))
                            initView(forecast_24h, layout, "3");
                        if (forecast_24h.has("4"))
                            initView(forecast_24h, layout, "4");
                        if (forecast_24h.has("5"))
                            initView(forecast_24h, layout, "5");
                        if (forecast_24h.has("6"))
                            initView(forecast_24h, layout, "6");
                        if (forecast_24h.has("7"))
                            initView(forecast_24h, layout, "7");
                    }
                    // 指数建议
                    if (jsonObject.has("index")) {
                        JSONObject index = new JSONObject(
                                jsonObject.getString("index"));
                        // Each entry has a fixed prefix from 1、 to 10、 tied to its key, not a
                        // running count, so a missing allergy entry shows 1、 then 3、; other keys
                        // in index are ignored.
                        if (index.has("airconditioner")) {
                            initInfo(index, "1、", "airconditioner", tableLayout);
                        }
                        if (index.has("allergy"))
                            initInfo(index, "2、", "allergy", tableLayout);
                        if (index.has("carwash"))
                            initInfo(index, "3、", "carwash", tableLayout);
                        if (index.has("chill"))
                            initInfo(index, "4、", "chill", tableLayout);
                        if (index.has("comfort"))
                            initInfo(index, "5、", "comfort", tableLayout);
                        if (index.has("morning"))
                            initInfo(index, "6、", "morning", tableLayout);
                        if (index.has("dry"))
                            initInfo(index, "7、", "dry", tableLayout);
                        if (index.has("heatstroke"))
                            initInfo(index, "8、", "heatstroke", tableLayout);
                        if (index.has("makeup"))
                            initInfo(index, "9、", "makeup", tableLayout);
                        if (index.has("mood"))
                            initInfo(index, "10、", "mood", tableLayout);
                    }
                } catch (JSONException e) {
                    // A failure stops the remaining sections, but rows and text already set stay
                    // on screen.
                    e.printStackTrace();
                }
            }
    }

    // 24小时预报
    private static void initView(JSONObject forecast_24h, TableLayout layout, String hour) {
        // A fresh row is inflated with no parent for each hour and is attached only by the addView
        // at the end.
        View view = View.inflate(MainActivity.mainActivity, R.layout.table_weather_limit, null);
        TextView t_time = (TextView) view.findViewById(R.id.t_time);
        ImageView t_img = (ImageView) view.findViewById(R.id.t_img);
        TextView t_degree = (TextView) view.findViewById(R.id.t_degree);
        String degreeText = "";
        try {
            JSONObject jsonObject = new JSONObject(
                    forecast_24h.getString(hour));
            // Each field is optional; a missing time leaves the row layout's default text.
            if (jsonObject.has("time")) {
                t_time.setText(jsonObject.getString("time"));
            }
            if (jsonObject.has("day_weather")) {
                // The icon is picked by exact match on day_weather; several snow kinds share one
                // drawable, two heavy-rain kinds share another, and an unlisted value keeps the
                // image from the row layout.
                if (jsonObject.getString("day_weather").equals("阴")){
                    t_img.setImageResource(R.drawable.overcast);
                }
                if (jsonObject.getString("day_weather").equals("阵雨")){
                    t_img.setImageResource(R.drawable.shower);
                }
                if (jsonObject.getString("day_weather").equals("晴")){
                    t_img.setImageResource(R.drawable.sun);
                }
                if (jsonObject.getString("day_weather").equals("多云")){
                    t_img.setImageResource(R.drawable.cloudy);
                }
                if (jsonObject.getString("day_weather").equals("小雨")){
                    t_img.setImageResource(R.drawable.smallrain);
                }
                if (jsonObject.getString("day_weather").equals("中雨")){
                    t_img.setImageResource(R.drawable.middlerain);
                }
                if (jsonObject.getString("day_weather").equals("大雨")){
                    t_img.setImageResource(R.drawable.largerain);
                }
                if (jsonObject.getString("day_weather").equals("雨夹雪")){
                    t_img.setImageResource(R.drawable.rain_snow);
                }
                if (jsonObject.getString("day_weather").equals("小雪")){
                    t_img.setImageResource(R.drawable.snow);
                }
                if (jsonObject.getString("day_weather").equals("中雪")){
                    t_img.setImageResource(R.drawable.snow);
                }
                if (jsonObject.getString("day_weather").equals("大雪")){
                    t_img.setImageResource(R.drawable.snow);
                }
                if (jsonObject.getString("day_weather").equals("雾")){
                    t_img.setImageResource(R.drawable.fog);
                }
                if (jsonObject.getString("day_weather").equals("暴雨")){
                    t_img.setImageResource(R.drawable.rain);
                }
                if (jsonObject.getString("day_weather").equals("雷阵雨")){
                    t_img.setImageResource(R.drawable.thunder_shower);
                }
                if (jsonObject.getString("day_weather").equals("阵雪")){
                    t_img.setImageResource(R.drawable.snow);
                }
                if (jsonObject.getString("day_weather").equals("暴雪")){
                    t_img.setImageResource(R.drawable.snow);
                }
                if (jsonObject.getString("day_weather").equals("扬沙")){
                    t_img.setImageResource(R.drawable.sandstorm);
                }
                if (jsonObject.getString("day_weather").equals("沙尘暴")){
                    t_img.setImageResource(R.drawable.sandstorm);
                }
                if (jsonObject.getString("day_weather").equals("大暴雨")){
                    t_img.setImageResource(R.drawable.rain);
                }
            }
            // Both bounds must exist for the range; for example min 18, max 25, day_weather W,
            // direction D and power 3 give "18~25℃  W D3级".
            if (jsonObject.has("min_degree") && jsonObject.has("max_degree")) {
                degreeText += (jsonObject.getString("min_degree") + "~" + jsonObject
                        .getString("max_degree") + "℃");
            }
            // day_weather is used twice: once for the icon above and once as text here.
            if (jsonObject.has("day_weather")) {
                degreeText += ("  " + jsonObject.getString("day_weather"));
            }
            if (jsonObject.has("day_wind_direction")) {
                degreeText += (" " + jsonObject.getString("day_wind_direction"));
            }
            if (jsonObject.has("day_wind_power")) {
                degreeText += (jsonObject.getString("day_wind_power") + "级");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The row is added even when the hour entry failed to parse, showing whatever text was
        // built, possibly none.
        t_degree.setText(degreeText);
        layout.addView(view);
    }

    /**
     * Tip rows come from the activity's layout inflater; unlike forecast rows, a row is added only
     * when its entry parses.
     */
    private static void initInfo(JSONObject index, String number, String key, TableLayout layout) {
        View view = MainActivity.mainActivity.getLayoutInflater().inflate(R.layout.table_weather_tip,null);
        TextView text_tip = (TextView) view.findViewById(R.id.text_tip);
        TextView text_info = (TextView) view.findViewById(R.id.text_info);
        try {
            JSONObject tip = new JSONObject(index.getString(key));
            if (tip.has("name")) {
                // number is the numbering prefix, so "5、" and name X give "5、X:".
                text_tip.setText(number + tip.getString("name") + ":");
            }
            // A missing detail leaves the row layout's default text in text_info.
            if (tip.has("detail")) {
                text_info.setText(tip.getString("detail"));
            }
            layout.addView(view);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
