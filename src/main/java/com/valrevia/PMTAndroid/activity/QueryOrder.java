/*
 * Fetches the user's battery orders and lists them in two tabs, current and history. initview
 * starts a worker thread that runs an HTTP GET; the JSON it returns, or a body that arrives
 * through getResponse with code 4, is posted to the main-thread handler. The handler parses the
 * JSON into BOrder objects and sends each one with state 1 to queryCurrent and every other one to
 * queryHistory, and each of these inflates a card and appends it to its list. The tab clicks
 * restyle the labels and swap the visible scroll view. Requests to show or hide the loading dialog
 * also pass through the handler, into one static dialog that onDestroy releases.
 */
package com.valrevia.PMTAndroid.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.CallDialog;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.entity.BOrder;
import com.valrevia.PMTAndroid.util.AutoInto;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.utils.MenuStyle;
import com.valrevia.PMTAndroid.websocket.CallBackListener;

import java.util.List;

public class QueryOrder extends AppCompatActivity implements View.OnClickListener, CallBackListener, CallDialog {
    private ImageView imgback;
    private TextView topback_text;
    private EditText edit_current_order, edit_history_order;
    private ScrollView scroll_current, scroll_history;
    private LinearLayout linear_currentOrder, linear_historyOrder;
    /**
     * Message code for order JSON. A single message of this kind carries both current and history
     * orders.
     */
    private static final int QUERY_CURRENT = 1;
    private View view01, view02;
    private TextView current_image, history_image;
    private TextView current01, current02, current03;
    private TextView current04, current05, current06;
    private List<View> list;//单个布局视图集合
    private TextView history01, history02, history03, history04, history05;
    private TextView history06, history07, history08, history09, history10, history11;
    /**
     * Because it is static, one loading dialog is shared by every instance of this activity until
     * onDestroy clears it.
     */
    private static LoadingDialog mLoadingDialog;
    /**
     * Message codes that ask the handler to show (2) or dismiss (3) the loading dialog.
     */
    private static final int sdialog = 2;
    private static final int hdialog = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_order);
        MenuStyle.setBar(this);
        initview();
    }

    /**
     * The handler is built as a field while the activity is constructed on the main thread, so it
     * is bound to the main looper and handleMessage may touch views. The worker thread and the
     * dialog callbacks all reach the UI through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case QUERY_CURRENT:
                    String jsonOrder = (String) msg.obj;
                    // AutoInto returns untyped objects, and each one is cast to BOrder in the loop
                    // below.
                    List<Object> orderList = AutoInto.getInstanceEntity(jsonOrder,BOrder.class);
                    int cCount = 0;//当前订单数目
                    int hCount = 0;//历史订单数目
                    for(int i =0;i<orderList.size();i++){
                        BOrder bOrder = (BOrder) orderList.get(i);
                        // State 1 marks a current order; any other state value counts as history.
                        if(bOrder.getState() == 1){
                            queryCurrent(bOrder);
                            cCount++;
                        }else{
                            queryHistory(bOrder);
                            hCount++;
                        }
                    }
                    // The placeholders are only made visible here and never hidden again. For
                    // example, two orders that both have state 1 give cCount 2 and hCount 0, so
                    // only history_image appears.
                    if(cCount==0){
                        current_image.setVisibility(View.VISIBLE);
                    }
                    if(hCount==0){
                        history_image.setVisibility(View.VISIBLE);
                    }
                    break;
                case sdialog:
                    //show
                    ssDialog();
                    break;
                case hdialog:
                    //dismiss
                    hDialog();
                    break;
                default:
                    break;
            }
        }
    };

    private void initview() {
        imgback = findViewById(R.id.img_back);
        topback_text = findViewById(R.id.topback_text);
        edit_current_order = findViewById(R.id.edit_current_order);
        edit_history_order = findViewById(R.id.edit_history_order);
        view01 = findViewById(R.id.view01);
        view02 = findViewById(R.id.view02);

        imgback.setOnClickListener(this);
        topback_text.setText("订单查询");
        edit_history_order.setOnClickListener(this);
        edit_current_order.setOnClickListener(this);

        scroll_current = findViewById(R.id.scroll_current);
        scroll_history = findViewById(R.id.scroll_history);

        linear_currentOrder = findViewById(R.id.linear_currentOrder);
        linear_historyOrder = findViewById(R.id.linear_historyOrder);
        current_image = findViewById(R.id.current_image);
        history_image = findViewById(R.id.history_image);

        // The request runs off the main thread, since Android refuses network access on the main
        // thread; results come back through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The activity is passed along, and it implements both CallBackListener and
                // CallDialog.
                String jsonOrder = HttpUtil.okhttpGet(HttpUtil.QUERY_BATTERY_ORDER,QueryOrder.this);
                Log.d("info","查询订单："+jsonOrder);
                // A null body is treated as a failed query. A non-null body is handed to the
                // handler, which parses and shows it.
                if(jsonOrder!=null){
                    Message msg = new Message();
                    msg.obj = jsonOrder;
                    msg.what = QUERY_CURRENT;
                    handler.sendMessage(msg);
                }else{
                    // The Toast is shown on the UI thread, so this worker thread ends.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(QueryOrder.this,"查询失败",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    private void queryCurrent(BOrder bOrder) {
        Log.d("info", "border:" + bOrder.toString());
        // Each order gets its own inflated card, which is appended to the current-order list.
        View current = View.inflate(this, R.layout.current_order_view, null);
        // The current01 to current06 fields are overwritten for each order, so afterwards they
        // point at the last card's views.
        current01 = current.findViewById(R.id.current01);
        current02 = current.findViewById(R.id.current02);
        current03 = current.findViewById(R.id.current03);
        current04 = current.findViewById(R.id.current04);
        current05 = current.findViewById(R.id.current05);
        current06 = current.findViewById(R.id.current06);
        String in_time = bOrder.getIn_time();
        if (in_time == null) {
            in_time = "";
        } else {
            // Keeps at most the first 19 characters, i.e. "yyyy-MM-dd HH:mm:ss" out of a longer
            // timestamp. A shorter time is shown whole.
            in_time = in_time.substring(0, Math.min(19, in_time.length()));
        }
        current01.setText("" + in_time);
        current02.setText("" + bOrder.getB_num());
        current03.setText("" + bOrder.getO_num());
        current04.setText(bOrder.getB_volt() + "V");
        current05.setText("" + bOrder.getB_type());
        current06.setText("" + bOrder.getNet_name());
        linear_currentOrder.addView(current);
    }

    private void queryHistory(BOrder bOrder) {
        View history = View.inflate(this, R.layout.history_order_view, null);
        // The rows are captured per card, so each card's expand button reveals only its own hidden
        // rows.
        final View row02 = history.findViewById(R.id.row02);
        final View row04 = history.findViewById(R.id.row04);
        final View row05 = history.findViewById(R.id.row05);
        final View row06 = history.findViewById(R.id.row06);
        final View row07 = history.findViewById(R.id.row07);
        final View row10 = history.findViewById(R.id.row10);
        history01 = history.findViewById(R.id.history01);
        history02 = history.findViewById(R.id.history02);
        history03 = history.findViewById(R.id.history03);
        history04 = history.findViewById(R.id.history04);
        history05 = history.findViewById(R.id.history05);
        history06 = history.findViewById(R.id.history06);
        history07 = history.findViewById(R.id.history07);
        history08 = history.findViewById(R.id.history08);
        history09 = history.findViewById(R.id.history09);
        history10 = history.findViewById(R.id.history10);
        // This is a local variable rather than the history11 field, so the listener below captures
        // this card's button and not a later card's.
        final TextView history11 = history.findViewById(R.id.history11);

        String in_time = bOrder.getIn_time();
        String end_time = bOrder.getEnd_time();
        if (in_time == null) {
            in_time = "";
        } else {
            // The same 19-character cut as in queryCurrent is applied here to both the start and
            // the end time.
            in_time = in_time.substring(0, Math.min(19, in_time.length()));
        }
        if (end_time == null) {
            end_time = "";
        } else {
            end_time = end_time.substring(0, Math.min(19, end_time.length()));
        }

        history01.setText(bOrder.getO_num());
        history02.setText("" + bOrder.getB_num());
        history03.setText(in_time);
        history04.setText(end_time);
        history05.setText("" + bOrder.getMoney());
        history06.setText(bOrder.getB_type());
        history07.setText(bOrder.getB_volt() + "V");
        history08.setText(bOrder.getNet_name());
        history09.setText(bOrder.getReturn_net_name());
        // Every history card gets the same fixed status label, whatever non-1 state the order had.
        history10.setText("已完成");
        // Expanding shows the six extra rows and hides the button itself, so a card can be
        // expanded once and has no way to collapse.
        history11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                row02.setVisibility(View.VISIBLE);
                row04.setVisibility(View.VISIBLE);
                row05.setVisibility(View.VISIBLE);
                row06.setVisibility(View.VISIBLE);
                row07.setVisibility(View.VISIBLE);
                row10.setVisibility(View.VISIBLE);
                history11.setVisibility(View.GONE);
                v.invalidate();
                Log.d("info", "点击事件：" + bOrder.getO_num());
            }
        });
        linear_historyOrder.addView(history);
    }

    /**
     * initorder first clears the bold text and underline on both tabs; then the tapped tab is
     * restyled and its scroll view swapped in. The back button also goes through this reset before
     * finish.
     */
    @Override
    public void onClick(View v) {
        initorder();
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.edit_current_order:
                edit_current_order.setTypeface(Typeface.DEFAULT_BOLD);
                view01.setVisibility(View.VISIBLE);
                scroll_current.setVisibility(View.VISIBLE);
                scroll_history.setVisibility(View.GONE);
                break;
            case R.id.edit_history_order:
                edit_history_order.setTypeface(Typeface.DEFAULT_BOLD);
                view02.setVisibility(View.VISIBLE);
                scroll_history.setVisibility(View.VISIBLE);
                scroll_current.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * In this callback path, response code 4 hands the body to the same QUERY_CURRENT handling
     * used by the worker thread. Other codes are ignored.
     */
    @Override
    public void getResponse(String res, int responseCode) {
        Message msg = new Message();
        switch (responseCode) {
            case 4:
                if (res != null) {
                    msg.what = QUERY_CURRENT;
                    msg.obj = res;
                    handler.sendMessage(msg);
                } else {
                    Toast.makeText(this, "查询失败", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private void initorder() {
        edit_current_order.setTypeface(Typeface.DEFAULT);
        edit_history_order.setTypeface(Typeface.DEFAULT);
        view01.setVisibility(View.INVISIBLE);
        view02.setVisibility(View.INVISIBLE);
    }

    /**
     * The request is posted rather than handled directly, so the dialog is shown on the main
     * thread whichever thread calls this.
     */
    @Override
    public void showDialog() {
        Message msg = Message.obtain();
        msg.what = sdialog;
        handler.sendMessage(msg);
    }

    @Override
    public void destroyDialog() {
        Message msg = Message.obtain();
        msg.what = hdialog;
        handler.sendMessage(msg);
    }

    /**
     * The dialog is created only while the static field is empty. show() is skipped while the
     * activity is finishing, so no window is added for an activity that is closing.
     */
    public void ssDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.showDialog(this);
        }
        if (!isFinishing()) {
            mLoadingDialog.show();
        }
    }

    public void hDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null) {
            mLoadingDialog = null;
        }
    }
}
