/*
 * Shows one message passed in the "info" intent extra and, for award messages (type 2), lets the
 * user claim the award. initview reads the extra, sets the category and icon, starts the award
 * query for type 2, and marks unread messages as read with a PUT. The award response is handled on
 * the main-thread handler, which inflates a two-option choice, restores any earlier claim, and
 * wires the claim button to receive(). A successful claim closes the screen, and the back button
 * reopens MessageCenter with state 1 so it reloads its list.
 */
package com.valrevia.PMTAndroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.CallDialog;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.entity.MessageRelation;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.utils.MenuStyle;
import com.valrevia.PMTAndroid.websocket.CallBackListener;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息
 */
public class MessageDetail extends AppCompatActivity implements View.OnClickListener, CallBackListener,CallDialog{
    private TextView text_classify,text_info,text_top;
    private ImageView img_back,ic_image;
    private MessageRelation messageRelation;
    private LinearLayout linear_middle,linear_award;
    private RadioButton radio_1,radio_2;
    private Button buttons;
    /**
     * Handler message codes; QUERY_AWARD and RECEIVE_AWARD must stay distinct from sdialog (3) and
     * hdialog (4).
     */
    private final int QUERY_AWARD = 1;
    private final int RECEIVE_AWARD = 2;
    private  static  final  int sdialog=3;
    private  static  final  int hdialog=4;
    /**
     * Static and created lazily by ssDialog; onDestroy clears the reference.
     */
    private  static LoadingDialog mLoadingDialog;
    /**
     * Receives worker-thread results for the award query and the claim, plus loading-dialog
     * requests.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case QUERY_AWARD:
                    String award = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(award);
                        // A response carrying "tag" is treated as a status reply, and only its
                        // "info" text is shown as a toast.
                        if (jsonObject.has("tag")) {
                            Toast.makeText(MessageDetail.this,jsonObject.getString("info"),Toast.LENGTH_SHORT).show();
                        }else {
                            //动态加载布局
                            View awardTable = View.inflate(MessageDetail.this, R.layout.award_table, null);
                            // The radio buttons belong to the freshly inflated award_table, so
                            // each award response builds a new set.
                            radio_1=(RadioButton) awardTable.findViewById(R.id.radio_1);
                            radio_2=(RadioButton) awardTable.findViewById(R.id.radio_2);
                            buttons=(Button)awardTable.findViewById(R.id.buttons);
                            buttons.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A claim needs one option chosen; radio_1 sends accounts_type
                                    // 1 and radio_2 sends accounts_type 2.
                                    if (radio_1.isChecked()||radio_2.isChecked()){
                                        //被领取
                                        FormBody.Builder mbuilder=new FormBody.Builder();
                                        if (messageRelation!=null){
                                            // The claim uses the message's m_id, the same id the
                                            // award query uses, not the id used to mark the
                                            // message read.
                                            mbuilder.add("id",messageRelation.getM_id()+"");
                                            Log.d("info","领取id："+messageRelation.getM_id());
                                        }
                                        if (radio_1.isChecked()) {
                                            mbuilder.add("accounts_type", "1");
                                        }
                                        if (radio_2.isChecked()) {
                                            mbuilder.add("accounts_type", "2");
                                            Log.d("info","领取现金");
                                        }
                                        receive(mbuilder);
                                    }else {
                                        Toast.makeText(MessageDetail.this,"请选择奖励",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            //金额
                            if (jsonObject.has("money")){
                                // Cuts the amount at its last '.', so "12.50" shows as "12"
                                // followed by the cash label; a whole amount such as "12" stays.
                                String money=jsonObject.getString("money");
                                radio_2.setText((money.contains(".")?money.substring(0,money.lastIndexOf(".")):money)+"元现金");
                            }
                            // State 1 disables the claim button and gives it the disabled
                            // background, so the award cannot be claimed again.
                            if (jsonObject.has("state")&&jsonObject.getInt("state")==1){
                                buttons.setEnabled(false);
                                buttons.setBackground(getResources().getDrawable(R.drawable.button_false));
                            }
                            // An existing accounts_type shows which option was already chosen and
                            // locks both options.
                            if (jsonObject.has("accounts_type")){
                                //已领取
                                if (jsonObject.getInt("accounts_type")==1){
                                    radio_1.setChecked(true);
                                    radio_2.setEnabled(false);
                                    radio_1.setEnabled(false);
                                }
                                if (jsonObject.getInt("accounts_type")==2){
                                    radio_2.setChecked(true);
                                    radio_2.setEnabled(false);
                                    radio_1.setEnabled(false);
                                }
                            }
                            // coupon_value arrives as a string holding a nested JSON object, so it
                            // is parsed a second time to get c_title.
                            if (jsonObject.has("coupon_value")){
                                JSONObject coupon=new JSONObject(jsonObject.getString("coupon_value"));
                                if (coupon.has("c_title")){
                                    radio_1.setText(coupon.getString("c_title"));
                                }
                            }
                            // The award table is added only after all of its fields are filled.
                            linear_middle.addView(awardTable);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case RECEIVE_AWARD:
                    String result= (String) msg.obj;
                    Log.d("info","领取奖励："+result);
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        // Every claim reply with a tag shows its info text, and only "success"
                        // closes the screen.
                        if (jsonObject.has("tag")){
                            Toast.makeText(MessageDetail.this,jsonObject.getString("info"),Toast.LENGTH_SHORT).show();
                            if (jsonObject.getString("tag").equals("success")){
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case  sdialog:
                    ssDialog();
                    break;
                case  hdialog:
                    hDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        //隐藏标题
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_detail);
        //初始化控件
        initview();

    }

    private void initview(){
        //状态跟随父布局
        MenuStyle.setBar(this);
        text_classify=(TextView) findViewById(R.id.text_classify);
        text_info=(TextView) findViewById(R.id.text_info);
        img_back=(ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        ic_image=(ImageView)findViewById(R.id.ic_image);
        text_top=(TextView)findViewById(R.id.topback_text);
        linear_award=(LinearLayout)findViewById(R.id.linear_award);
        linear_middle=(LinearLayout)findViewById(R.id.linear_middle);
        text_top.setText("消息");
        Intent intent=getIntent();
        // The activity expects a MessageRelation under "info"; every later step dereferences it.
        messageRelation=(MessageRelation)intent.getSerializableExtra("info");
        int type=messageRelation.getM_type();
        String classify="";
        // Type 1 shows the platform-message label, type 2 the award label and starts the award
        // query; any other type leaves the category text empty.
        switch (type){
            case 1:
                classify="平台消息";
                if (messageRelation.getState()!=0){
                    ic_image.setImageDrawable(getResources().getDrawable(R.drawable.message_info_gray));
                }
                break;
            case 2:
                classify="奖励推送";
                //是否领取
                if (messageRelation.getState()==0){
                    ic_image.setImageDrawable(getResources().getDrawable(R.drawable.award));
                }else {
                    ic_image.setImageDrawable(getResources().getDrawable(R.drawable.award_gray));
                }
                //查询奖励
                queryAward(messageRelation.getM_id());
                break;

        }
        text_classify.setText(classify);
        text_info.setText(messageRelation.getMessage());
        // Only unread messages (state 0) are reported as read, and the PUT runs on a worker
        // thread.
        if (messageRelation.getState()==0){
            //设置状态
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FormBody.Builder builder=new FormBody.Builder();
                    // Uses the relation's own id here, while the award calls use m_id.
                    builder.add("id",messageRelation.getId()+"");
                    HttpUtil.okhttpPut(HttpUtil.SET_MESSAGE_STATE,builder,MessageDetail.this);
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.img_back:
                // Sends state 1 so MessageCenter reloads its list, then finishes this screen.
                Intent intent=new Intent(MessageDetail.this,MessageCenter.class);
                intent.putExtra("state",1);
                startActivity(intent);
                finish();//返回上一个目录
                break;
        }
    }

    @Override
    public void getResponse(String response, int type) {
        switch (type){
            // Type 7 is the reply to the mark-as-read call and is only logged.
            case 7:
                if (response!=null){
                    Log.d("info","已读:"+response);
                }
                break;
        }
    }

    //查询奖励
    private void queryAward(final int id){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The award is looked up by m_id; a null reply posts nothing, so no award table is
                // shown.
                String award=HttpUtil.okhttpGet(HttpUtil.QUERY_AWARD+"?id="+id,MessageDetail.this);
                if (award!=null){
                    Message message=new Message();
                    message.what=QUERY_AWARD;
                    message.obj=award;
                    handler.sendMessage(message);
                }
                Log.d("info","奖励："+award);
            }
        }).start();
    }
    //领取奖励
    private void receive(final FormBody.Builder mBuilder){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The POST runs off the main thread; a null result posts nothing, so there is no
                // toast and the screen stays open.
                String result = HttpUtil.okhttpPost(HttpUtil.RECEIVE_AWARD,mBuilder,MessageDetail.this);
                if (result!=null){
                    Message message =new Message();
                    message.what=RECEIVE_AWARD;
                    message.obj=result;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Routes the show request through the handler so the dialog is only touched on the main
     * thread.
     */
    @Override
    public void showDialog() {
        Message message=Message.obtain();
        message.what=sdialog;
        handler.sendMessage(message);
    }

    @Override
    public void destroyDialog() {
        Message message=Message.obtain();
        message.what=hdialog;
        handler.sendMessage(message);
    }

    /**
     * Creates the static dialog on first use and skips show() while the activity is finishing.
     */
    public void ssDialog(){
        if(mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.showDialog(this);
        }
        if (!this.isFinishing()) {
            mLoadingDialog.show();
        }
    }
    public   void hDialog(){
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Drops the static dialog reference so the next instance creates its own.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mLoadingDialog) {
            mLoadingDialog = null;
        }
    }

}
