/*
 * Shows the customer-service menu, which has a back button, seventeen topic rows in three groups
 * and an online-consultation row. Each topic row opens customer_detail with an "info" extra that
 * names the row. The consultation row opens OnlineCustomer, and back closes the screen. initview
 * must run after setContentView, because it looks up every view and makes this activity their
 * click listener; onClick then tells the rows apart by view id.
 */
package com.valrevia.PMTAndroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.utils.MenuStyle;

public class MyCustomer extends AppCompatActivity implements View.OnClickListener {
    private ImageView img_back;
    private TextView topback_text;
    /**
     * The topic rows are held only so initview can attach the listener. Each row's id maps to
     * exactly one key in onClick.
     */
    private TextView text_problem01;
    private TextView text_problem02;
    private TextView text_problem03;
    private TextView text_problem04;
    private TextView text_problem05;
    private TextView text_knowledge01;
    private TextView text_knowledge02;
    private TextView text_knowledge03;
    private TextView text_knowledge04;
    private TextView text_application01;
    private TextView text_application02;
    private TextView text_application03;
    private TextView text_application04;
    private TextView text_application05;
    private TextView text_application06;
    private TextView text_application07;
    private TextView text_application08;
    /**
     * Row for online consultation. Unlike the topic rows, it starts a different screen and sends
     * no extra.
     */
    private LinearLayout layout_01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_customer);
        initview();
    }

    private void initview() {

        //调整状态栏
        MenuStyle.setBar(this);

        //返回按钮设置
        img_back=(ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        topback_text=(TextView)findViewById(R.id.topback_text);
        topback_text.setText("我的客服");

        // 问题
        text_problem01=(TextView)findViewById(R.id.text_problem01);
        text_problem01.setOnClickListener(this);
        text_problem02=(TextView)findViewById(R.id.text_problem02);
        text_problem02.setOnClickListener(this);
        text_problem03=(TextView)findViewById(R.id.text_problem03);
        text_problem03.setOnClickListener(this);
        text_problem04=(TextView)findViewById(R.id.text_problem04);
        text_problem04.setOnClickListener(this);
        text_problem05=(TextView)findViewById(R.id.text_problem05);
        text_problem05.setOnClickListener(this);


        // 知识
        text_knowledge01=(TextView)findViewById(R.id.text_knowledge01);
        text_knowledge01.setOnClickListener(this);
        text_knowledge02=(TextView)findViewById(R.id.text_knowledge02);
        text_knowledge02.setOnClickListener(this);
        text_knowledge03=(TextView)findViewById(R.id.text_knowledge03);
        text_knowledge03.setOnClickListener(this);
        text_knowledge04=(TextView)findViewById(R.id.text_knowledge04);
        text_knowledge04.setOnClickListener(this);

        // 应用
        text_application01=(TextView)findViewById(R.id.text_application01);
        text_application01.setOnClickListener(this);
        text_application02=(TextView)findViewById(R.id.text_application02);
        text_application02.setOnClickListener(this);
        text_application03=(TextView)findViewById(R.id.text_application03);
        text_application03.setOnClickListener(this);
        text_application04=(TextView)findViewById(R.id.text_application04);
        text_application04.setOnClickListener(this);
        text_application05=(TextView)findViewById(R.id.text_application05);
        text_application05.setOnClickListener(this);
        text_application06=(TextView)findViewById(R.id.text_application06);
        text_application06.setOnClickListener(this);
        text_application07=(TextView)findViewById(R.id.text_application07);
        text_application07.setOnClickListener(this);
        text_application08=(TextView)findViewById(R.id.text_application08);
        text_application08.setOnClickListener(this);


        // 在线咨询
        layout_01=(LinearLayout)findViewById(R.id.layout_01);
        // Without this listener the consultation row would not respond, since onClick receives
        // only views registered here.
        layout_01.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The intent is built on every click but used only by the topic cases; back and the
        // consultation row leave it unused. A view id that matches no case does nothing.
        Intent intent = new Intent(this, customer_detail.class);
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;

            // Each topic key is the group name plus the row's two-digit number. For example,
            // text_problem03 sends "problem03" under the "info" extra. A new row needs its own
            // case here as well as a listener in initview.
            case R.id.text_problem01:
                intent.putExtra("info","problem01");
                startActivity(intent);
                break;

            case R.id.text_problem02:
                intent.putExtra("info","problem02");
                startActivity(intent);
                break;

            case R.id.text_problem03:
                intent.putExtra("info","problem03");
                startActivity(intent);
                break;

            case R.id.text_problem04:
                intent.putExtra("info","problem04");
                startActivity(intent);
                break;
            case R.id.text_problem05:
                intent.putExtra("info","problem05");
                startActivity(intent);
                break;

            case R.id.text_knowledge01:
                intent.putExtra("info","knowledge01");
                startActivity(intent);
                break;

            case R.id.text_knowledge02:
                intent.putExtra("info","knowledge02");
                startActivity(intent);
                break;

            case R.id.text_knowledge03:
                intent.putExtra("info","knowledge03");
                startActivity(intent);
                break;
            case R.id.text_knowledge04:
                intent.putExtra("info","knowledge04");
                startActivity(intent);
                break;

            case R.id.text_application01:
                intent.putExtra("info","application01");
                startActivity(intent);
                break;

            case R.id.text_application02:
                intent.putExtra("info","application02");
                startActivity(intent);
                break;

            case R.id.text_application03:
                intent.putExtra("info","application03");
                startActivity(intent);
                break;
            case R.id.text_application04:
                intent.putExtra("info","application04");
                startActivity(intent);
                break;
            case R.id.text_application05:
                intent.putExtra("info","application05");
                startActivity(intent);
                break;
            case R.id.text_application06:
                intent.putExtra("info","application06");
                startActivity(intent);
                break;
            case R.id.text_application07:
                intent.putExtra("info","application07");
                startActivity(intent);
                break;
            case R.id.text_application08:
                intent.putExtra("info","application08");
                startActivity(intent);
                break;

            case R.id.layout_01:
                // Uses a separate intent with no extras rather than the shared one built above.
                Intent intent2 = new Intent(MyCustomer.this,OnlineCustomer.class);
                startActivity(intent2);
                break;

        }

    }
}
