/*
 * Shows the activity rules as a table. initview sets the title and back button and starts
 * queryrule, which fetches the rules on a worker thread, unwraps the quoted JSON text and posts it
 * to handler, where each array entry becomes one inflated row. The loading dialog follows the
 * CallDialog pattern: showDialog and destroyDialog post messages so ssDialog and hDialog run on
 * the main thread.
 */
package com.valrevia.PMTAndroid.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.CallDialog;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.utils.MenuStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class activity_rules extends AppCompatActivity implements View.OnClickListener, CallDialog {

    private TextView texttop_back;
    private ImageView img_back;
    private TableLayout table_rule;
    private TextView text_01, text_02;
    private final int QUERY_RULE=1;
    private static final int sdialog = 2;
    private static final int hdialog = 3;
    private static LoadingDialog mLoadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);
        initview();
    }

    private void initview() {
        MenuStyle.setBar(this);
        texttop_back = (TextView) findViewById(R.id.topback_text);
        texttop_back.setText("活动规则");
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        table_rule=(TableLayout)findViewById(R.id.table_rule);
        queryrule();


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }

    /**
     * Main-thread handler for the parsed rules and for the loading-dialog show and hide requests.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case QUERY_RULE:
                    String rules = (String) msg.obj;
                    try {
                        JSONArray array = new JSONArray(rules);

                        // Clearing first makes a repeated reply rebuild the table instead of
                        // appending duplicate rows.
                        table_rule.removeAllViews();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);

                            View view = View.inflate(activity_rules.this, R.layout.linear_rule, null);

                            text_01 = (TextView) view.findViewById(R.id.text_01);
                            text_02 = (TextView) view.findViewById(R.id.text_02);
                            // Entries without type still add a row with the layout's default
                            // texts; e.g. type 3 shows 3人 beside its con_content.
                            if (object.has("type")) {
                                text_01.setText(object.getString("type") + "人");
                                text_02.setText(object.getString("con_content"));
                            }


                            table_rule.addView(view);


                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case sdialog:
                    ssDialog();
                    break;

                case hdialog:

                    hDialog();
                    break;
            }
        }
    };


    private void queryrule() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response=HttpUtil.okhttpGet(HttpUtil.QUERY_RULE,activity_rules.this);
                // Only a reply that is a JSON string holding an array, starting with a quote then
                // [{, is used; anything else, or null, is dropped.
                if (response!=null&&response.startsWith("\"[{")){
                    // 去掉外层引号和转义符
                    String unquoted=response.substring(1,response.length()-1);
                    // Removes every backslash, including any inside rule texts; e.g. the body
                    // "[{\"type\":\"3\"}]" ends as [{"type":"3"}].
                    String rules=unquoted.replaceAll("\\\\","");
                    Message message=new Message();
                    message.obj=rules;
                    message.what=QUERY_RULE;
                    handler.sendMessage(message);
                }

            }
        }).start();

    }

    @Override
    public void showDialog() {
        Message message = Message.obtain();
        message.what = sdialog;
        handler.sendMessage(message);
    }

    @Override
    public void destroyDialog() {
        Message message = Message.obtain();
        message.what = hdialog;
        handler.sendMessage(message);
    }

    /**
     * Builds the shared dialog once and skips showing it while the activity is finishing.
     */
    public void ssDialog() {

        if (mLoadingDialog == null) {

            mLoadingDialog = LoadingDialog.showDialog(this);

        }
        if (!this.isFinishing()) {
            mLoadingDialog.show();
        }
    }

    public void hDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Clears the static reference so a later instance creates a dialog bound to itself.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null) {
            mLoadingDialog=null;
        }
    }
}
