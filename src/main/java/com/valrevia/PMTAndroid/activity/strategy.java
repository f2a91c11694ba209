/*
 * Guide screen: onCreate hides the action bar and loads the layout, then initview sets the header
 * to "使用攻略" and looks up the section rows. Only the back icon gets a click listener, and tapping
 * it closes the screen.
 */
package com.valrevia.PMTAndroid.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevia.PMTAndroid.R;

public class strategy extends AppCompatActivity implements View.OnClickListener {
    private TextView topback_text;
    private ImageView img_back;
    private LinearLayout charge,instruction,Preferential_activities,product_knowledge;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();//隐藏标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategy);
        initview();
    }

    public void initview(){
       topback_text=(TextView) findViewById(R.id.topback_text);
       topback_text.setText("使用攻略");
       img_back=(ImageView) findViewById(R.id.img_back);
       img_back.setOnClickListener(this);
        instruction=(LinearLayout)findViewById(R.id.instruction);
        charge=(LinearLayout)findViewById(R.id.charge);
        Preferential_activities=(LinearLayout) findViewById(R.id.Preferential_activities);
        product_knowledge=(LinearLayout) findViewById(R.id.product_knowledge);
    }
    @Override
    public void onClick(View v) {
        // Ids other than img_back fall through the switch and do nothing.
        switch (v.getId()){
            case R.id.img_back:finish();
                break;
        }
    }
}
