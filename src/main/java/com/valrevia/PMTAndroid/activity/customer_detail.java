/*
 * Shows one help topic. The intent's info extra is turned at run time into two string resource
 * names, customer_<info> and customer_<info>_text, which fill the title and the body. The back
 * arrow closes the screen.
 */
package com.valrevia.PMTAndroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.utils.MenuStyle;

/**
 * 客服详情：显示"info"所指的主题（如 problem01），标题和内容取自字符串 customer_&lt;info&gt; 与 customer_&lt;info&gt;_text
 */
public class customer_detail extends AppCompatActivity implements View.OnClickListener {
    private ImageView img_back;
    private TextView topback_text, text_detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_detail);
        initview();
    }

    private void initview() {
        MenuStyle.setBar(this);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        topback_text = (TextView) findViewById(R.id.topback_text);
        text_detail = (TextView) findViewById(R.id.text_detail);
        Intent intent = getIntent();
        String info = intent.getStringExtra("info");
        // info must name an existing pair of strings. getIdentifier returns 0 when none matches,
        // and a null extra is looked up as customer_null.
        topback_text.setText(getResources().getIdentifier("customer_" + info, "string", getPackageName()));
        text_detail.setText(getResources().getIdentifier("customer_" + info + "_text", "string", getPackageName()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }
}
