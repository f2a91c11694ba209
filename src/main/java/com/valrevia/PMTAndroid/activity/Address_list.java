/*
 * Activity screen that lists the user's shipping addresses and lets them edit one or add a new
 * one. When started with the "address" extra set to "true", it also lets the user pick an address
 * for an order. queryAddress fetches the list on a worker thread and passes the text to handler,
 * which maps it to UserAddress objects with AutoInto and rebuilds table_address in parseView. The
 * list is fetched again on onNewIntent. Replies pushed to getResponse either redraw the list
 * (state 27) or request it again (state 28).
 */
package com.valrevia.PMTAndroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.CallDialog;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.entity.UserAddress;
import com.valrevia.PMTAndroid.util.AutoInto;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.util.NetWorkRequest;
import com.valrevia.PMTAndroid.utils.MenuStyle;
import com.valrevia.PMTAndroid.websocket.CallBackListener;
import com.valrevia.PMTAndroid.websocket.WebSocketUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Address_list extends AppCompatActivity implements View.OnClickListener, CallBackListener, CallDialog {
    private ImageView img_edit;
    /**
     * Reassigned for each row in parseView, so afterwards they point only to the last row built.
     */
    private TextView text_name;
    private TextView text_phone;
    private TextView text_address;
    private TextView text_moren;
    private LinearLayout linear_edit;//跳转到编辑界面
    private ScrollView scroll_address;
    private LinearLayout add_address;//新增地址
    private TableLayout table_address;
    /**
     * Set by parseIntent; when true, tapping a row sends that address to Order_sure.
     */
    private boolean isChoose=false;
    private ImageView img_back;
    private TextView topback_text;
    private ScrollView scroll_empty;
    /**
     * Handler codes for the loading dialog, kept apart from QUERY_ADDRESS and MODIFY_SURE (1 and
     * 2).
     */
    private static final int sdialog =3;
    private static final int hdialog =4;
    private static LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        initview();
    }
    private final int QUERY_ADDRESS=1;
    private final int MODIFY_SURE=2;
    private void initview() {
        MenuStyle.setBar(this);
        img_back = findViewById(R.id.img_back);
        topback_text = findViewById(R.id.topback_text);
        img_back.setOnClickListener(this);
        add_address= (LinearLayout) findViewById(R.id.add_address);
        add_address.setOnClickListener(this);
        topback_text.setText("收货地址");
        scroll_address= (ScrollView) findViewById(R.id.scroll_address);
        scroll_empty= (ScrollView) findViewById(R.id.scroll_empty);
        table_address= (TableLayout) findViewById(R.id.table_address);
        parseIntent();
        // Returns at once; the rows appear later, when handler gets the reply.
        queryAddress();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.add_address://新建地址
                startActivity(new Intent(this,Address_details.class));
                break;
        }

    }

    /**
     * Fetches the list again when the activity receives a new intent; the new intent's extras are
     * not read, so isChoose keeps its first value.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        queryAddress();
    }

    @Override
    public void getResponse(String str, int state) {
        // A list reply handled like QUERY_ADDRESS in handler; an empty string leaves the current
        // rows in place.
        if(state==27){
            if(str!=null){
                if(str.length()!=0){//如果不为空
                    List<Object> objectList= AutoInto.getInstanceEntity(str,UserAddress.class);
                    parseView(objectList);
                }
            }
        }

        if(state==28&&str!=null){
            try {
                JSONObject object=new JSONObject(str);
                if(object.getString("tag").equals("success")){
                    Toast.makeText(this, object.getString("info"), Toast.LENGTH_SHORT).show();
                    // After a success reply, the address list is requested again through
                    // NetWorkRequest, with WebSocketUtil.QUERYADDRESS_ACTIVITY set first.
                    WebSocketUtil.QUERYADDRESS_ACTIVITY="address_list";
                    NetWorkRequest.queryMoneyPage("queryGoodsAddress");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置布局
     * @param objectList
     */
    private void parseView(final List<Object> objectList) {
            // Old rows are removed first so that a new fetch replaces the list instead of adding
            // to it; an empty list leaves the table empty.
            table_address.removeAllViews();
        if(objectList.size()!=0){
            for(int i=0;i<objectList.size();i++){
                // Declared final so that both listeners capture this row's address; the third row,
                // for example, opens the third address.
                final UserAddress userAddress=(UserAddress) objectList.get(i);
                View view=LayoutInflater.from(getApplicationContext()).inflate(R.layout.shop_address_info,null);
                text_name= (TextView) view.findViewById(R.id.text_name);
                text_name.setText(userAddress.getReceiver_name());
                text_phone= (TextView) view.findViewById(R.id.text_phone);
                text_phone.setText(userAddress.getReceiver_phone());
                text_address= (TextView) view.findViewById(R.id.text_address);
                text_address.setText(userAddress.getProvince()+userAddress.getCity()+userAddress.getArea()+userAddress.getStreet()+userAddress.getAddress());
                linear_edit= (LinearLayout) view.findViewById(R.id.linear_edit);
                text_moren= (TextView) view.findViewById(R.id.text_moren);
                // The default badge is only ever made visible, never hidden, which is enough
                // because every row is freshly inflated.
                if(userAddress.getIsdefault()==1){
                    text_moren.setVisibility(View.VISIBLE);
                }
                linear_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到地址信息设置界面
                        Intent intent=new Intent(Address_list.this,Address_details.class);
                        // Sent as "modifyAddress", the extra Address_details.parseIntent reads to
                        // enter edit mode.
                        intent.putExtra("modifyAddress",userAddress);
                        startActivity(intent);
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Outside choose mode a tap on the row body does nothing; only linear_edit
                        // opens the editor.
                        if(isChoose){//如果是选择的，点击进行
                            Intent intent=new Intent(Address_list.this,Order_sure.class);
                            intent.putExtra("userAddress",userAddress);
                            startActivity(intent);
                        }
                    }
                });

                table_address.addView(view);
            }
        }

    }

    /**
     * Runs on the main thread; QUERY_ADDRESS replies are parsed and drawn, MODIFY_SURE fetches the
     * list again, and the other two codes show or hide the dialog.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case QUERY_ADDRESS:
                    String str=(String) msg.obj;
                    if(str!=null){
                        if(str.length()!=0){//如果不为空
                            List<Object> objectList= AutoInto.getInstanceEntity(str,UserAddress.class);
                            parseView(objectList);
                        }
                    }
                    break;
                case MODIFY_SURE:
                    queryAddress();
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
    private void parseIntent() {
        Intent intent=getIntent();
       String str= intent.getStringExtra("address");
       // Only the exact string "true" turns on choose mode; a missing extra or any other value
       // keeps the plain list.
       if(str!=null&&str.equals("true")){
           isChoose=true;
       }
    }
    private void queryAddress() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String str=HttpUtil.okhttpGet(HttpUtil.QUERY_GOODS_ADDRESS,Address_list.this);
                Log.d("info", "地址："+str);
                // A null reply sends no message, so the rows already shown stay.
                if(str!=null){
                    Message message=new Message();
                    message.what=QUERY_ADDRESS;
                    message.obj=str;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }
    /**
     * Posts to handler so the dialog is shown on the main thread whatever thread calls this.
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
     * Builds the shared static dialog on first use and shows it unless the activity is finishing.
     */
    public void ssDialog(){
        if(mLoadingDialog==null){
            mLoadingDialog=LoadingDialog.showDialog(this);
        }
        if(!isFinishing()){
            mLoadingDialog.show();
        }
    }
    public void hDialog(){
        if(mLoadingDialog!=null){
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the static reference makes the next instance build a dialog with its own
        // context.
        super.onDestroy();
        if(mLoadingDialog!=null){
            mLoadingDialog=null;
        }
    }
}
