/*
 * Splash screen that counts down on a label once a second and then opens MainActivity and
 * finishes. A main-thread handler ticks with message 0, and getCount both decrements and launches
 * once it reaches 0. Tapping the label skips straight ahead.
 */
package com.valrevia.PMTAndroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.valrevia.PMTAndroid.R;

/**
 *  启动页面
 */
public class StartPageActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView text_time;
    /**
     * Seconds left. The label first shows 4 after one second, and MainActivity opens at about five
     * seconds.
     */
    private int count=5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.start_page);
        initview();

    }

    private void initview() {
        text_time = (TextView)findViewById(R.id.text_time);
        text_time.setOnClickListener(this);
        // The thread only posts the first delayed tick; the handler is bound to the main thread,
        // so every tick runs there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }).start();
    }

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
           if(msg.what==0){
               text_time.setText(" 跳过 ("+getCount()+"s) ");
               // Once the count reaches 0 no further tick is queued, so MainActivity is started
               // once.
               if(count>0){
                   handler.sendEmptyMessageDelayed(0, 1000);
               }

           }
        }
    };

    /**
     * Decrements, clamps at 0, and at 0 starts MainActivity and finishes this screen before
     * returning the value shown on the label.
     */
    public int getCount() {
        count--;
        if (count<0){
            count=0;
        }
        if(count<=0){
            startActivity(new Intent(this,MainActivity.class));
            finish();
        }
        return count;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_time:
                //跳过后停止倒计时，避免再次打开主页面
                handler.removeMessages(0);
                startActivity(new Intent(this,MainActivity.class));
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left by back must not open MainActivity on a tick still queued.
        handler.removeMessages(0);
    }
}
