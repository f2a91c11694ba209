/*
 * Agreement screen: hides the action bar, takes the title from a string resource and closes on the
 * back arrow. All other content comes from the layout.
 */
package com.valrevia.PMTAndroid.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevia.PMTAndroid.R;

/**
 * 注册协议
 */
public class detail_agreement extends AppCompatActivity {
    private ImageView img_back;
    private TextView topback_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout's own top bar, with img_back and topback_text, takes the place of the hidden
        // action bar.
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_agreement);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topback_text = (TextView) findViewById(R.id.topback_text);
        topback_text.setText(R.string.agreement_title);
    }
}
