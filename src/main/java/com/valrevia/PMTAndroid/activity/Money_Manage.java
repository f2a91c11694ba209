/*
 * Runs the money-management screen, which has a withdraw row that only shows a toast, a
 * deposit-refund row that asks for confirmation and then posts to the server, and a back button.
 * The refund request runs on a new thread. Its reply comes back as a message to the handler, which
 * runs on the main thread, parses the JSON and shows a result dialog. The CallDialog methods
 * showDialog() and destroyDialog() also go through that handler, so the loading dialog is shown
 * and hidden on the main thread whichever thread calls them.
 */
package com.valrevia.PMTAndroid.activity;

import android.content.DialogInterface;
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
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.utils.MenuStyle;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Money_Manage extends AppCompatActivity implements View.OnClickListener, CallDialog {

    private ImageView img_back;
    private LinearLayout linear_tixian, linear_yajin;
    private TextView topback_text;
    /**
     * Static, so one loading dialog is shared by every instance of this screen; ssDialog creates
     * it on first use and onDestroy clears it.
     */
    private static LoadingDialog mLoadingDialog;
    /**
     * Message codes for the handler: 2 shows the loading dialog, 3 hides it, and 1
     * (RETURN_DEPOSIT) carries the refund reply. The handler switches on them, so they must stay
     * distinct.
     */
    private static final int sdialog = 2;
    private static final int hdialog = 3;
    private final int RETURN_DEPOSIT=1;//退押金

    /**
     * Created as a field while the activity is built on the main thread, so it is bound to the
     * main looper and every case below runs on the UI thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                //退押金返回
                case RETURN_DEPOSIT:
                    String json = (String)msg.obj;
                    JSONObject jsonObject= null;
                    try {
                        jsonObject = new JSONObject(json);
                        // A reply without a "tag" key shows nothing, and any tag other than
                        // "error" counts as success. A malformed body or a missing "info" throws
                        // JSONException, which is only logged, so no dialog appears.
                        if(jsonObject.has("tag")){
                            if(jsonObject.getString("tag").equals("error")){
                                showDialog(jsonObject.getString("info"),"error");
                            }else{
                                showDialog(jsonObject.getString("info"),"success");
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
        setContentView(R.layout.manage_money);
        initview();
    }

    private void initview() {
        //调整状态栏
        MenuStyle.setBar(this);

        linear_tixian = (LinearLayout) findViewById(R.id.linear_tixian);
        linear_tixian.setOnClickListener(this);
        linear_yajin = (LinearLayout) findViewById(R.id.linear_yajin);
        linear_yajin.setOnClickListener(this);
        img_back=(ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        topback_text=(TextView)findViewById(R.id.topback_text);
        topback_text.setText("金额管理");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.linear_tixian:
                Toast.makeText(this,"暂不可提现",Toast.LENGTH_LONG).show();
                break;

            case R.id.linear_yajin:
                // 退押金
                CustomDialog.Builder builder = new CustomDialog.Builder(Money_Manage.this);
                builder.setTitle("提示");
                builder.setMessage("确定要退押金吗？");
                builder.setPositionButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The POST runs off the main thread. Its result goes back through the
                        // handler or runOnUiThread, because dialogs and toasts must be touched on
                        // the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Sends an empty form body and passes this activity along. A null
                                // response takes the toast branch below.
                                String response = HttpUtil.okhttpPost(HttpUtil.RETURN_DEPOSIT, new FormBody.Builder(),Money_Manage.this);
                                Log.d("info", "退押金" + response);
                                if (response != null) {
                                    Message message = new Message();
                                    message.obj = response;
                                    message.what = RETURN_DEPOSIT;
                                    handler.sendMessage(message);
                                } else {
                                    // The failure toast is shown on the UI thread, so this thread
                                    // ends.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(Money_Manage.this, "响应失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.img_back:
                finish();
                break;

        }

    }

    /**
     * Only "success" closes the screen when the user confirms. After an error, the user stays
     * here. A reply that comes after the user left the screen shows nothing, as the screen has no
     * window left for the dialog.
     */
    private void showDialog(String msg,final String info){
        if(isFinishing() || isDestroyed()){
            return;
        }
        //网络请求成功
        CustomDialog.Builder builder1 = new CustomDialog.Builder(Money_Manage.this);
        builder1.setTitle("提示");
        builder1.setMessage(msg);
        builder1.setPositionButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(info.equals("success")){
                    finish();
                }
            }
        });
        builder1.create().show();
    }

    @Override
    public void showDialog() {
        // Sending a message instead of showing the dialog directly lets this method be called from
        // a worker thread.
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
        // Built once and reused until onDestroy clears it. Showing is skipped while the activity
        // is finishing, since no window can be added then.
        if(mLoadingDialog==null){
            mLoadingDialog=LoadingDialog.showDialog(Money_Manage.this);
        }
        if(!isFinishing()){
            mLoadingDialog.show();
        }
    }
    public void hDialog(){
        // The field is null before the first ssDialog and after onDestroy, so hiding before any
        // show does nothing.
        if(mLoadingDialog!=null){
            mLoadingDialog.dismiss();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the static reference makes the next instance's ssDialog build a new dialog for
        // its own context instead of reusing this one.
        if(mLoadingDialog!=null){
            mLoadingDialog=null;
        }
    }


}
