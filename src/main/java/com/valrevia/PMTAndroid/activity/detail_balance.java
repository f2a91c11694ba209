/*
 * Shows an account's balance details: the total comes from the Money_package singleton, while a
 * transaction list and five category totals are fetched over HTTP on worker threads. Each worker
 * passes its response string to the shared handler, which parses the JSON and fills the views on
 * the thread that created the activity. Tapping a tab stores its position in the static tabIndex,
 * posts the runnable run to slide the indicator line under that tab, and reissues the list query
 * with that tab's action code. Show and dismiss requests for the loading dialog also go through
 * the handler as message codes.
 */
package com.valrevia.PMTAndroid.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.CallDialog;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.entity.Balance;
import com.valrevia.PMTAndroid.entity.Money_package;
import com.valrevia.PMTAndroid.util.AutoInto;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.utils.MenuStyle;
import com.valrevia.PMTAndroid.websocket.CallBackListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class detail_balance extends AppCompatActivity implements View.OnClickListener ,CallBackListener,CallDialog{
    private View mSelectedLine;
    private TextView topback_text;
    private ImageView img_back;


    /**
     * Static, so the value is shared by every instance of this activity; onDestroy resets it to 1
     * so that a new instance starts on the "all" tab, which matches the unfiltered query made in
     * initview.
     */
    private static int tabIndex=1;
    private TextView balance_value,cz_value,zs_value,consume_value,back_value,cash_value,b_add,b_all,b_back,b_consume,b_get,b_give;
    private LinearLayout linearLayout_details;
    /**
     * The four message codes 1 to 4 are distinct, so the handler's switch can tell list data,
     * statistics data, show-dialog and hide-dialog requests apart.
     */
    private final int BALANCE=1;
    private final int BALANCE_STATE=2;
    private static final int sdialog = 4;//用于启动dialog

    private static final int hdialog = 3;//用于关闭dialog
    /**
     * Static, so one dialog can outlive the instance that created it; onDestroy clears it so that
     * the next instance builds its own.
     */
    private static LoadingDialog mLoadingDialog;

    /**
     * Created with the no-argument constructor during field initialisation, so the handler is
     * bound to the looper of the thread that constructs the activity; worker threads send results
     * here to touch views.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case BALANCE:
                    // Old rows are removed before new ones are added; otherwise each tab switch
                    // would append its list below the previous one.
                    linearLayout_details.removeAllViews();
                    String response=(String)msg.obj;
                    Log.d("info","消费详情："+response);
                    parse(response);
                    break;
                case BALANCE_STATE:
                    String statistics=(String)msg.obj;
                    try {
                        JSONArray jsonArray=new JSONArray(statistics);
                        // Only the first element is used; an empty array leaves the five totals
                        // showing their previous text.
                        if(jsonArray.length()>0){
                            JSONObject jsonObject=jsonArray.getJSONObject(0);
                            // The first JSON object is converted into a Balance, whose getters
                            // supply the recharge, received, spent, refunded and cash totals in
                            // that order.
                            Balance balance = (Balance) AutoInto.getOneInstanceEntity(jsonObject, Balance.class);
                            cz_value.setText(balance.getAdd_balance());
                            zs_value.setText(balance.getReceive_balance());
                            consume_value.setText(balance.getPay_balance());
                            back_value.setText(balance.getRefund_balance());
                            cash_value.setText(balance.getCash_balance());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("info","信息详情："+statistics);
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
        setContentView(R.layout.activity_detail_balance);
        initview();


    }

    private void initview(){
        MenuStyle.setBar(this);
        balance_value=(TextView)findViewById(R.id.balance_value);
        cz_value=(TextView)findViewById(R.id.cz_value);
        zs_value=(TextView)findViewById(R.id.zs_value);
        consume_value=(TextView)findViewById(R.id.consume_value);
        back_value=(TextView)findViewById(R.id.back_value);
        cash_value=(TextView)findViewById(R.id.cash_value);
        b_add=(TextView)findViewById(R.id.b_add);
        b_all=(TextView)findViewById(R.id.b_all);
        b_back=(TextView)findViewById(R.id.b_back);
        b_consume=(TextView)findViewById(R.id.b_consume);
        b_get=(TextView)findViewById(R.id.b_get);
        b_give=(TextView)findViewById(R.id.b_give);
        b_add.setOnClickListener(this);
        b_all.setOnClickListener(this);
        b_back.setOnClickListener(this);
        b_consume.setOnClickListener(this);
        b_get.setOnClickListener(this);
        b_give.setOnClickListener(this);
        mSelectedLine = findViewById(R.id.select_line);
        topback_text=(TextView)findViewById(R.id.topback_text);
        img_back=(ImageView)findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        topback_text.setText("余额明细");
        linearLayout_details=(LinearLayout)findViewById(R.id.linearLayout_details);
        // -1 adds no action filter, so the first load lists all transactions and matches the
        // default tabIndex of 1.
        queryBalance(-1);
        queryBalanceState();

        Money_package money_package=Money_package.getInstance();
        // If the singleton is null, balance_value keeps whatever text the layout gives it.
        if(money_package!=null){
            balance_value.setText(String.valueOf(money_package.getBalance()));

        }

        // Draws the indicator under the starting tab; updateLine posts run rather than calling it,
        // so tab positions are read when the runnable executes.
        updateLine();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.b_all:
                // tabIndex is the tab's position for the indicator and differs from the action code
                // sent; for example, the gift tab is position 3 but queries action 4.
                tabIndex=1;
                updateLine();
                queryBalance(-1);
                break;
            case R.id.b_add:
                tabIndex=2;
                updateLine();
                queryBalance(1);
                break;
            case R.id.b_give:
                tabIndex=3;
                updateLine();
                queryBalance(4);
                break;
            case R.id.b_consume:
                tabIndex=4;
                updateLine();
                queryBalance(2);
                break;
            case R.id.b_back:
                tabIndex=5;
                updateLine();
                queryBalance(3);
                break;
            case R.id.b_get:
                tabIndex=6;
                updateLine();
                queryBalance(5);
                break;
            }
    }

    private void updateLine(){
        handler.post(run);
    }

    /**
     * Reads the static tabIndex only when it runs, so the most recent tap decides the target; a
     * value outside 1 to 6 starts no animation.
     */
    Runnable run=new Runnable() {
        @Override
        public void run() {
            switch (tabIndex){
                case 1:
                    tabSelectedIndicatorAnimation(b_all).start();
                    break;

                case 2:
                    tabSelectedIndicatorAnimation(b_add).start();
                    break;

                case 3:
                    tabSelectedIndicatorAnimation(b_give).start();
                    break;
                case 4:
                    tabSelectedIndicatorAnimation(b_consume).start();
                    break;
                case 5:
                    tabSelectedIndicatorAnimation(b_back).start();
                    break;
                case 6:
                    tabSelectedIndicatorAnimation(b_get).start();
                    break;
            }

        }
    };

    /**
     * Builds the animation but does not start it; the caller calls start(). For example, a line at
     * x=0 with width 120 moving to a tab at x=240 with measured width 150 slides to 240 and widens
     * from 120 to 150, with both changes sharing one interpolator.
     */
    private AnimatorSet tabSelectedIndicatorAnimation(TextView view) {
        final AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(mSelectedLine, "X",
                mSelectedLine.getX(), view.getX());
        final ViewGroup.LayoutParams params = mSelectedLine.getLayoutParams();
        ValueAnimator widthAnimator = ValueAnimator.ofInt(params.width, view.getMeasuredWidth());
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the new width into the shared params and reapplies them,
                // because changing params.width alone does not relayout the view.
                params.width = (int) animation.getAnimatedValue();
                mSelectedLine.setLayoutParams(params);
            }
        });

        animatorSet.setInterpolator(new FastOutSlowInInterpolator());
        animatorSet.playTogether(translateAnimator, widthAnimator);
        return animatorSet;
    }

    /**
     * 查询概览
     */
    private void queryBalanceState() {
        // Runs the request off the main thread; a null result sends nothing, so the totals stay
        // unchanged and, unlike the list query, no failure toast appears.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.okhttpGet(HttpUtil.QUERY_balanceStatistics,detail_balance.this);
                if(result!=null){
                    Message message = Message.obtain();
                    message.what = BALANCE_STATE;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            }
        }).start();

    }


    /**
     * 查询余额明细
     */
    private void queryBalance(int flag) {
        String address = HttpUtil.QUERY_ACCOUNT;
        // Example: flag 4 gives QUERY_ACCOUNT + "?action=4", while -1 leaves the address unchanged
        // and requests every action.
        if(flag!=-1){
                address = address + "?action=" + flag;
           }
        Log.d("info","请求："+address);
            // address is reassigned above, so the anonymous Runnable cannot capture it; the final
            // copy endPath is what the worker uses.
            final String endPath = address;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.okhttpGet(endPath,detail_balance.this);
                Log.d("info","-----------------------："+result);
                if (result!=null) {
                    Message message = new Message();
                    message.what = BALANCE;
                    message.obj = result;
                    handler.sendMessage(message);
                }else{
                    // The Toast is shown on the UI thread, so this worker thread ends.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(detail_balance.this,"查询失败",Toast.LENGTH_SHORT).show();
                        }
                    });

                }
                Log.d("info","-----------------------："+result);

            }
        }).start();

    }

    /**
     * These fields are overwritten for each row during parse, so after parsing they refer only to
     * the last row's views.
     */
    TextView textView1,textView2,textView3;
    //解析数据
    private void parse(String response){

        try {
            JSONArray jsonArray=new JSONArray(response);
            if(jsonArray.length()>0){

                // Each array element becomes one inflated row showing a label, a time and a signed
                // amount.
                for(int i=0;i<jsonArray.length();i++){
                    String flag="";
                    String text="";
                    String time="";
                    String money="";
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    // Example: action 2 with a_money "15.00" yields the label 消费 and the amount
                    // "-15.00"; an unknown action leaves both label and sign empty, so the amount
                    // shows unsigned.
                    if(jsonObject.has("action")){
                        int action = jsonObject.getInt("action");
                        switch (action){
                            case 1:
                                text="充值";
                                flag="+";
                                break;
                            case 2:
                                text="消费";
                                flag="-";
                                break;
                            case 3:
                                text="退款";
                                flag="+";
                                break;
                            case 4:
                                text="赠送";
                                flag="+";
                                break;
                            case 5:
                                text="提现";
                                flag="-";
                                break;
                            default:
                                break;
                        }
                    }
                    if(jsonObject.has("a_time")){
                        String atime = jsonObject.getString("a_time");
                        // Keeps all but the last two characters, so "abcdef" becomes "abcd"; a
                        // value shorter than two characters makes substring throw.
                        time=atime.substring(0,atime.length()-2);
                    }

                    if(jsonObject.has("a_money")){
                        // The amount is read as a string, so the server's formatting is kept and
                        // only the sign is prepended.
                        money=flag+jsonObject.getString("a_money");
                    }

                    View view=View.inflate(this,R.layout.table_balace,null);
                    textView1=(TextView)view.findViewById(R.id.textView1);
                    textView2=(TextView)view.findViewById(R.id.textView2);
                    textView3=(TextView)view.findViewById(R.id.textView3);
                    textView1.setText(text);
                    textView2.setText(time);
                    textView3.setText(money);
                    linearLayout_details.addView(view);
                }
            }else{
                // An empty array shows a placeholder image instead of rows.
                ImageView img=new ImageView(this);
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_null_my_hd));
                linearLayout_details.addView(img);
            }

        } catch (JSONException e) {
            // On malformed JSON, rows already added before the failing element stay and the rest
            // are skipped.
            e.printStackTrace();
        }

    }

    @Override
    public void getResponse(String response, int type) {
        // Only type 23 is handled, and only by logging; all other types are ignored.
        if(type==23){
            Log.d("text","明细;"+response);

        }


    }

    @Override
    public void showDialog() {
        // Routing through the handler means the dialog is shown on the handler's thread, whichever
        // thread calls showDialog.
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

    public void ssDialog() {
        // The dialog is created once and then reused; showing is skipped while the activity is
        // finishing.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.showDialog(this);
        }
        if (!isFinishing()) {
            mLoadingDialog.show();
        }
    }

    public void hDialog() {
        // If nothing has been shown yet, there is no dialog and the call does nothing.
        if (mLoadingDialog != null){
            mLoadingDialog.dismiss();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mLoadingDialog!=null)
            mLoadingDialog=null;
        if(handler != null){
            tabIndex=1;
            // Drops any indicator animation still queued, so run does not execute against a
            // destroyed activity's views.
            handler.removeCallbacks(run);
        }
    }
}
