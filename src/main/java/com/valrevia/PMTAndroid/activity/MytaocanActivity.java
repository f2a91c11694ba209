/*
 * Shows the signed-in user's battery-swap cards as a scrolling list of rows and lets the user
 * activate or refund them. A worker thread fetches the card list as a JSON array and posts it to
 * the main-thread handler, which passes it to getMyCardInstanceEntity; that method inflates one
 * row per card and styles it by the card's hc_state. Activation and refund requests also run on
 * worker threads, and after success both fetch the list again through refresh(). The static
 * loading dialog and the static caller value are shared by every instance of this screen in the
 * process.
 */
package com.valrevia.PMTAndroid.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.CallDialog;
import com.valrevia.PMTAndroid.dialog.CustomDialog;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.entity.HDCard;
import com.valrevia.PMTAndroid.util.AutoInto;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.utils.MenuStyle;
import com.valrevia.PMTAndroid.websocket.CallBackListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CallBackListener so a response with request code 21 can also fill the list, and
 * CallDialog so other code can show or hide the loading dialog through the handler.
 */
public class MytaocanActivity extends AppCompatActivity implements View.OnClickListener,CallBackListener,CallDialog{
    private ImageView imgback;
    private TextView topback_text;
    /**
     * linear_card is emptied and refilled on every render, and linear_null is the empty-list
     * placeholder, which is only ever hidden.
     */
    private LinearLayout linear_card,linear_null;/*循环布局，LinearLayout*/
    private LinearLayout linear_style;
    private TextView text_title;/*换电卡名称*/
    private TextView text_buy_time;/*购买时间*/
    private TextView text_middle;/*时间标题：激活时间、退款时间*/
    private TextView text_middle_time;/*激活时间和服务期限*/
    private TextView text_bottom;
    private TextView text_return_money;
    private ImageView image_icon;/*换电卡左侧的闪电*/
    private TextView text_activate;/*激活*/
    private ImageView img_bottom;/*底部状态*/
    /**
     * Static, so it keeps the value from an earlier launch in the same process until a new launch
     * brings a non-null "activity" extra.
     */
    private static String caller="";
    /**
     * Static and created lazily in ssDialog, so it outlives any one instance until onDestroy
     * clears it.
     */
    private static LoadingDialog mLoadingDialog;
    /**
     * Handler message codes 3 and 4; they must stay distinct from 1 (card list) and 2 (refund
     * reply).
     */
    private static final int sdialog=3;
    private static final int hdialog=4;



    /**
     * Created while the activity is being built, so it uses the main looper, and each case may
     * touch views; worker threads only reach the UI through this handler or runOnUiThread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1://查询我的换电卡
                    String cards = (String) msg.obj;
                    try {
                        JSONArray array=new JSONArray(cards);
                        // An empty array changes nothing: the placeholder stays visible and any
                        // rows from an earlier render are kept.
                        if(array.length()>0){
                            linear_null.setVisibility(View.GONE);
                            getMyCardInstanceEntity(array);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2://退款后的回调
                    String str = (String) msg.obj;
                    try {
                        JSONObject object=new JSONObject(str);
                        // A reply without "tag" is ignored silently; a tag with neither value
                        // shows no toast, and a missing "info" throws and is only logged.
                        if(object.has("tag")){
                            if(object.getString("tag").equals("success")){
                                Toast.makeText(MytaocanActivity.this, object.getString("info"), Toast.LENGTH_LONG).show();
                                // Only a successful refund fetches the list again, so the refunded
                                // card appears in its new state.
                                refresh();
                            }
                            if(object.getString("tag").equals("error")){
                                Toast.makeText(MytaocanActivity.this, object.getString("info"), Toast.LENGTH_LONG).show();
                            }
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mytaocan);
        initview();
    }

    private void initview() {
        MenuStyle.setBar(this);
        imgback= (ImageView) findViewById(R.id.img_back);
        topback_text= (TextView) findViewById(R.id.topback_text);
        topback_text.setText("我的换电卡");
        imgback.setOnClickListener(this);

        /*套餐类容*/
        linear_card= (LinearLayout) findViewById(R.id.linear_card);
        linear_null= (LinearLayout) findViewById(R.id.linear_null);

        // The opening screen names itself through this extra; onClick uses it to decide where the
        // back button goes.
        String from = getIntent().getStringExtra("activity");
        if(from!=null){
            caller=from;
        }
        // The network call must not run on the main thread, so the result goes back through the
        // handler as message 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cards = HttpUtil.okhttpGet(HttpUtil.QUERY_CARD, MytaocanActivity.this);
                Message msg=new Message();
                // A null reply sends no message, so the screen keeps the empty placeholder and
                // shows no error.
                if(cards!=null){
                    msg.obj=cards;
                    msg.what=1;
                    handler.sendMessage(msg);
                    Log.d("info","套餐卡=========="+cards);
                }
            }
        }).start();


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id== R.id.img_back){
            // An empty caller, meaning no screen ever passed the extra, is treated like
            // "money_package"; both targets receive type 2.
            if(caller.equals("money_package") || caller.equals("")) {
                Intent intent = new Intent(this, money_package.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
            if(caller.equals("myPowerCard")) {
                Intent intent = new Intent(this, Mypowercard.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
            // Runs on every back press, so an unknown caller value just closes this screen without
            // opening another.
            finish();
        }
    }

    @Override
    public void getResponse(String response, int reqcode) {
        // Any other request code or a null response is ignored; unlike handler case 1, the
        // placeholder is hidden here even when the array turns out empty.
        if(reqcode==21 && response!=null){
            linear_null.setVisibility(View.GONE);
            try {
                JSONArray array=new JSONArray(response);
                getMyCardInstanceEntity(array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /* 处理查询的套餐 */
    public void getMyCardInstanceEntity(JSONArray array) {
        // Made once outside the loop, so an element without "hc_info" reuses the card parsed for
        // the element before it, or this empty HDCard for the first element.
        HDCard card=new HDCard();
        // Cleared before the empty check, so calling this with an empty array wipes the rows
        // already shown.
        linear_card.removeAllViews();
        // Parses only the date part; DateFormat.parse reads from the start of the text, so a
        // charge_time that also has a time part still yields its date.
        final SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
        if(array.length()==0){
            return;/*如果为空就不补充*/
        }
        for(int i=0;i<array.length();i++) {
            // The row view fields are reassigned for each element and, after the loop, point at
            // the last row; the listeners below capture their own jsonObject, so each button acts
            // on its own card.
            final View view=View.inflate(this,R.layout.mycard_list,null);
            text_title= (TextView) view.findViewById(R.id.text_title);
            text_buy_time= (TextView) view.findViewById(R.id.text_buy_time);
            text_middle= (TextView) view.findViewById(R.id.text_middle);
            text_middle_time= (TextView) view.findViewById(R.id.text_middle_time);
            text_bottom= (TextView) view.findViewById(R.id.text_bottom);
            img_bottom= (ImageView) view.findViewById(R.id.img_bottom);
            linear_style= (LinearLayout) view.findViewById(R.id.linear_style);
            text_return_money= (TextView) view.findViewById(R.id.text_return_money);
            text_activate = (TextView) view.findViewById(R.id.text_activate);
            image_icon= (ImageView) view.findViewById(R.id.image_icon);
            try {
                // Final so the activate and refund listeners of this row can read this card's id
                // and order_id later.
                final JSONObject jsonObject=array.getJSONObject(i);
                if(jsonObject.has("hc_info")){
                    JSONObject obj = new JSONObject(jsonObject.getString("hc_info"));
                    card=(HDCard) AutoInto.getOneInstanceEntity(obj ,HDCard.class);
                }
                if(card!=null){
                    text_title.setText(card.getH_title());
                }
                if(jsonObject.has("buy_time")){
                    String b_time = jsonObject.getString("buy_time");
                    if(!b_time.equals("")){
                        // Keeps at most the first 19 characters, the length of a "yyyy-MM-dd
                        // HH:mm:ss" timestamp, dropping any trailing fraction. A shorter string is
                        // shown whole.
                        b_time=b_time.substring(0,Math.min(19,b_time.length()));
                    }
                    text_buy_time.setText(b_time);
                }
                // States 5 (expired), 4 (billing started), 3 (refunded), 2 (activated) and 1 (not
                // activated) each restyle the row; any other value or a missing hc_state leaves
                // the layout's default look.
                if(jsonObject.has("hc_state")){
                    if (jsonObject.getString("hc_state").equals("5")) {
                        text_bottom.setText("已过期");
                        text_bottom.setTextColor(Color.GRAY);
                        image_icon.setImageDrawable(getDrawable(R.drawable.c_gray_lightning));
                        text_return_money.setVisibility(View.INVISIBLE);
                        linear_style.setBackground(getResources().getDrawable(R.drawable.c_gray_bottom));
                        img_bottom.setImageDrawable(getResources().getDrawable(R.drawable.ic_ygq));
                        String times1="";
                        String times2="";
                        // Timeunit 2 counts limittime in days: a limittime of 30 shows the charge
                        // date to 30 days later. Any unit other than 2 or 3 leaves the service
                        // period text as the layout default.
                        if(card.getTimeunit()==2){
                            times1=jsonObject.getString("charge_time");
                            Date date2=new Date();
                            // If parsing fails, date2 keeps the current time, so the shown period
                            // ends limittime units from today.
                            try { date2=sdf.parse(times1); } catch (ParseException e) { e.printStackTrace(); }
                            Calendar calendar=Calendar.getInstance();
                            calendar.setTime(date2);
                            calendar.add(Calendar.DAY_OF_YEAR,card.getLimittime());
                            times2=sdf.format(calendar.getTime());
                            text_middle_time.setText(times1+" - "+times2);
                        }
                        // Timeunit 3 counts limittime in weeks: a limittime of 3 adds 7*3 = 21
                        // days to the charge date.
                        if(card.getTimeunit()==3){
                            times1=jsonObject.getString("charge_time");
                            Date date2=new Date();
                            try { date2=sdf.parse(times1); } catch (ParseException e) { e.printStackTrace(); }
                            Calendar calendar=Calendar.getInstance();
                            calendar.setTime(date2);
                            calendar.add(Calendar.DAY_OF_YEAR,7*card.getLimittime());
                            times2=sdf.format(calendar.getTime());
                            text_middle_time.setText(times1+" - "+times2);
                        }
                    }else{

                        // Same period calculation as the expired case, but the row keeps its
                        // normal colours and its refund button.
                        if (jsonObject.getString("hc_state").equals("4")) {
                            text_bottom.setText("开始计费");
                            img_bottom.setImageDrawable(getResources().getDrawable(R.drawable.ic_ksjf));
                            if(card.getTimeunit()==2){
                                String times1=jsonObject.getString("charge_time");
                                Date date2=new Date();
                                try { date2=sdf.parse(times1); } catch (ParseException e) { e.printStackTrace(); }
                                Calendar calendar=Calendar.getInstance();
                                calendar.setTime(date2);
                                calendar.add(Calendar.DAY_OF_YEAR,card.getLimittime());
                                String times2=sdf.format(calendar.getTime());
                                text_middle_time.setText(times1+" - "+times2);
                            }
                            if(card.getTimeunit()==3){
                                String times1=jsonObject.getString("charge_time");
                                Date date2=new Date();
                                try { date2=sdf.parse(times1); } catch (ParseException e) { e.printStackTrace(); }
                                Calendar calendar=Calendar.getInstance();
                                calendar.setTime(date2);
                                calendar.add(Calendar.DAY_OF_YEAR,7*card.getLimittime());
                                String times2=sdf.format(calendar.getTime());
                                text_middle_time.setText(times1+" - "+times2);
                            }
                        }else if (jsonObject.getString("hc_state").equals("3")) {
                            // A refunded card hides the refund button and shows the refund time in
                            // place of a service period.
                            text_return_money.setVisibility(View.INVISIBLE);
                            text_middle.setText("退款时间:");
                            text_bottom.setText("已退款");
                            text_bottom.setTextColor(Color.GRAY);
                            image_icon.setImageDrawable(getDrawable(R.drawable.c_gray_lightning));
                            linear_style.setBackground(getResources().getDrawable(R.drawable.c_gray_bottom));
                            if(jsonObject.has("refund_time")){
                                // The refund time is cut to at most 19 characters like the buy time.
                                String r_time=jsonObject.getString("refund_time");
                                text_middle_time.setText(r_time.substring(0,Math.min(19,r_time.length())));
                            }
                        }else if(jsonObject.getString("hc_state").equals("2")){
                            // activation_time is shown as received; if it is missing, getString
                            // throws, and the catch at the end of the loop drops this row.
                            text_bottom.setText("已激活");
                            text_middle.setText("激活时间:");
                            text_middle_time.setText(jsonObject.getString("activation_time"));
                            img_bottom.setImageDrawable(getResources().getDrawable(R.drawable.ic_yjh));

                        }else if(jsonObject.getString("hc_state").equals("1")){
                            // Only unactivated cards show the activate button, and the service
                            // period title is hidden.
                            text_activate.setVisibility(View.VISIBLE);
                            image_icon.setImageDrawable(getDrawable(R.drawable.c_pink_lightning));
                            linear_style.setBackground(getResources().getDrawable(R.drawable.c_pink_bottom));
                            img_bottom.setImageDrawable(getResources().getDrawable(R.drawable.ic_wjh));
                            text_middle.setVisibility(View.INVISIBLE);
                            text_bottom.setText("未激活");
                            text_bottom.setTextColor(Color.GRAY);
                            text_activate.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new CustomDialog.Builder(MytaocanActivity.this).setTitle("系统提示")
                                            .setMessage("确定要激活套餐吗？")
                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }

                                            }).setPositionButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Runs after the user confirms; the PUT sends only the
                                            // card's "id" field.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        FormBody.Builder builder = new FormBody.Builder();
                                                        builder.add("id", jsonObject.getString("id"));
                                                        String reply = HttpUtil.okhttpPut(HttpUtil.HD_ACTIVATE, builder, MytaocanActivity.this);
                                                        Log.d("info", "激活响应：" + reply);
                                                        if (reply != null) {
                                                            JSONObject obj = new JSONObject(reply);
                                                            if (obj.has("tag")) {
                                                                Log.d("info", "进入tag");
                                                                // On success the list is fetched again; refresh
                                                                // starts its own thread, so calling it from this
                                                                // worker thread is fine.
                                                                if (obj.getString("tag").equals("success")) {
                                                                    refresh();
                                                                }
                                                            }
                                                            if (obj.has("info")) {
                                                                // The server's message is shown on the UI thread,
                                                                // so this worker thread ends.
                                                                final String info = obj.getString("info");
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Toast.makeText(MytaocanActivity.this, info, Toast.LENGTH_LONG).show();
                                                                    }
                                                                });
                                                            }

                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).start();
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                                }
                            });
                        }
                    }
                    // Attached to every row that has hc_state, but the button is hidden for states
                    // 5 and 3, so only rows showing it can trigger a refund.
                    text_return_money.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new CustomDialog.Builder(MytaocanActivity.this).setMessage("确定要退款吗？").setTitle("信息提示")
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setPositionButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d("info", "卡====" + jsonObject);
                                    // Only fields present on the card are sent: obj_id from "id"
                                    // and order_id from "order_id". A card with neither still
                                    // posts an empty form.
                                    final FormBody.Builder nbuilder=new FormBody.Builder();
                                    try {
                                        if(jsonObject.has("id")) {
                                            nbuilder.add("obj_id", jsonObject.getString("id"));
                                            Log.d("info","id============"+jsonObject.getString("id"));
                                        }
                                        if(jsonObject.has("order_id")){
                                            nbuilder.add("order_id", jsonObject.getString("order_id"));
                                            Log.d("info","order_id=========="+jsonObject.getString("order_id"));
                                        }
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Runs off the main thread; a non-null reply goes to
                                                // handler case 2, which shows the server's message
                                                // and refreshes on success.
                                                String reply = HttpUtil.okhttpPost(HttpUtil.RETURN_MONEY, nbuilder, MytaocanActivity.this);
                                                Log.d("info","退款："+reply);
                                                if(reply!=null) {
                                                    Message msg = new Message();
                                                    msg.obj = reply;
                                                    msg.what = 2;
                                                    handler.sendMessage(msg);
                                                }else{
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(MytaocanActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                                                        }
                                                    });
                                                }
                                            }
                                        }).start();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    dialog.dismiss();
                                }
                            }).create().show();
                        }
                    });
                }
                // Reached only if nothing in this row threw JSONException, so a malformed element
                // is skipped and later elements still render.
                linear_card.addView(view);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /*退款或激活之后刷新页面数据*/
    public void refresh(){
        // Fetches the card list again the same way as initview and renders it through handler
        // message 1, replacing all rows.
        Log.d("info","刷新页面");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cards = HttpUtil.okhttpGet(HttpUtil.QUERY_CARD, MytaocanActivity.this);
                Log.d("info","============="+cards);
                Message msg=new Message();
                // If the fetch returns null, the old rows stay on screen unchanged.
                if(cards!=null){
                    msg.obj=cards;
                    msg.what=1;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    public void showDialog() {
        // Callable from any thread, because the dialog itself is only touched when the handler
        // runs ssDialog on the main thread.
        Message msg=Message.obtain();
        msg.what=sdialog;
        handler.sendMessage(msg);
    }

    @Override
    public void destroyDialog() {
        Message msg=Message.obtain();
        msg.what=hdialog;
        handler.sendMessage(msg);
    }
    public void ssDialog(){
        // Created only once and then reused; later calls just show the existing dialog again.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.showDialog(MytaocanActivity.this);
        }
        // Skipped while the activity is finishing, since showing a dialog on a closing window can
        // fail.
        if (!isFinishing()) mLoadingDialog.show();
    }
    public void hDialog(){
        // Does nothing if the dialog was never created.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
    @Override
    protected void onDestroy() {
        // Clearing the static reference means the next instance of this screen builds its own
        // dialog instead of reusing one tied to this destroyed activity.
        super.onDestroy();
        if (mLoadingDialog != null) {
            mLoadingDialog = null;
        }
    }
}
