package com.valrevia.PMTAndroid.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.entity.EnableBatteryGroup;
import com.valrevia.PMTAndroid.util.SharePreferencesSave;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面：天气和各功能入口
 */
public class MainActivity extends AppCompatActivity {
    public static MainActivity mainActivity;
    public static SharedPreferences preference;
    public static List<EnableBatteryGroup> enablelist = new ArrayList<>();

    public static Handler msg_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        preference = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_main);
        LinearLayout entries = (LinearLayout) findViewById(R.id.linear_entries);
    }

    private void addEntry(LinearLayout entries, String label, final Class<?> screen) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
        entries.addView(button);
    }
}
