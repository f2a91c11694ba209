/*
 * Activity screen where the user adds a new shipping address or edits or deletes an existing one.
 * parseIntent picks the mode from the "modifyAddress" extra and, when editing, fills the form and
 * the province, city and district fields. Those fields are then updated by the city picker or
 * onNewIntent. On submit the form is checked and sent on a worker thread. The reply goes through
 * handler on the main thread, which shows the server's "info" text and opens Address_list.
 * Loading-dialog requests from CallDialog and replies pushed to getResponse end in the same way.
 */
package com.valrevia.PMTAndroid.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.CallDialog;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.entity.AddressInfo;
import com.valrevia.PMTAndroid.entity.UserAddress;
import com.valrevia.PMTAndroid.util.EditTextNormal;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.util.UNRepeatClick;
import com.valrevia.PMTAndroid.utils.MenuStyle;
import com.valrevia.PMTAndroid.websocket.CallBackListener;
import com.valrevia.PMTAndroid.websocket.CallBackListenerMap;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.style.cityjd.JDCityConfig;
import com.lljjcoder.style.cityjd.JDCityPicker;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Address_details extends AppCompatActivity implements View.OnClickListener, CallBackListener, CallDialog {
    private EditText edit_name;
    private EditText edit_phone;
    private TextView edit_address;
    private EditText edit_detail_address;
    private Button but_submit;
    private Button but_delete;
    private Switch switch_choose;
    private ImageView image_gps;
    /**
     * The address being edited, read from the "modifyAddress" extra; null when adding, which keeps
     * the id out of the form and makes delete show a failure toast.
     */
    private UserAddress userAddress;
    private AddressInfo addressInfo;
    private String name;
    private String phone;
    private String address;
    private String detailAddress;
    /**
     * Holds ADD_ADDRESS or MODIFY_ADDRESS as set by parseIntent; it is static, so all instances
     * share it and each onCreate sets it again.
     */
    private static int STATE = 0;
    /**
     * Handler codes for showing and hiding the loading dialog, kept apart from ADD_ADDRESS,
     * MODIFY_ADDRESS and DELETE_ADDRESS (1 to 3) because all of them go through the same handler.
     */
    private static final int sdialog = 4;
    private static final int hdialog = 5;
    /**
     * Static and shared; ssDialog creates it on first use and onDestroy drops the reference.
     */
    private static LoadingDialog mLoadingDialog;
    private ImageView img_back;
    private TextView topback_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_address_details);
        init();
        // Registers under "address_details" so that replies sent through CallBackListenerMap reach
        // getResponse.
        CallBackListenerMap.putListener("address_details", this);
    }

    private void init() {
        MenuStyle.setBar(this);
        img_back = findViewById(R.id.img_back);
        topback_text = findViewById(R.id.topback_text);
        img_back.setOnClickListener(this);
        edit_name= (EditText) findViewById(R.id.edit_name);
        edit_phone= (EditText) findViewById(R.id.edit_phone);
        edit_address= (TextView) findViewById(R.id.edit_address);
        edit_address.setOnClickListener(this);
        but_submit= (Button) findViewById(R.id.but_submit);
        but_submit.setOnClickListener(this);
        switch_choose= (Switch) findViewById(R.id.switch_choose);
        image_gps= (ImageView) findViewById(R.id.image_gps);
        image_gps.setOnClickListener(this);
        but_delete= (Button) findViewById(R.id.but_delete);
        but_delete.setOnClickListener(this);
        edit_detail_address= (EditText) findViewById(R.id.edit_detail_address);
        EditTextNormal.setEditTextInhibitInputSpace(edit_name);
        EditTextNormal.setEditTextInhibitInputSpeChat(edit_name);
        // Runs after every view is found because it fills them and shows but_delete in edit mode;
        // later picker choices overwrite the region values it sets.
        parseIntent();
        // The show type must be on the config before setConfig; with PRO_CITY_DIS the picked
        // region is written into edit_address.
        jdCityConfig.setShowType(mWheelType);
        cityPicker = new JDCityPicker();
        cityPicker.init(this);
        cityPicker.setConfig(jdCityConfig);
        cityPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                // Each level is reset to null first so a level left out of the selection does not
                // keep an old value; string concatenation would then show it as "null".
                proData = null;
                if (province != null) {
                    proData = province.getName();
                }
                cityData = null;
                if (city != null) {
                    cityData = city.getName();
                }
                districtData = null;
                if (district != null) {
                    districtData = district.getName();
                }
                // Only the province-city-district wheel updates the visible text; other show types
                // change the fields but leave edit_address as it was.
                if (mWheelType == JDCityConfig.ShowType.PRO_CITY_DIS) {
                    edit_address.setText(proData+" "+cityData+" "+districtData);
                }
            }

            @Override
            public void onCancel() {

            }


        });

    }
    /**
     * Handler codes for the three request replies; the first two also serve as STATE values for
     * the two modes.
     */
    private final int ADD_ADDRESS=1;
    private final int MODIFY_ADDRESS=2;
    private final int DELETE_ADDRESS=3;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.but_delete:
                // Delete needs an existing address id, so it only works in edit mode; in add mode
                // a failure toast is shown.
                if(userAddress!=null){
                    new AlertDialog.Builder(Address_details.this).setMessage("确定要删除吗?").setNegativeButton("取消",null).
                            setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The request runs off the main thread; its reply goes to
                                    // handler, which was created on the main thread and runs its
                                    // cases there.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The id is appended as a path segment, so id 12 gives
                                            // QUERY_GOODS_ADDRESS + "/12".
                                            String result=HttpUtil.okhttpDelete(HttpUtil.QUERY_GOODS_ADDRESS+"/"+userAddress.getId(),Address_details.this);
                                            if(result!=null){
                                                Message message=new Message();
                                                message.obj=result;
                                                message.what=DELETE_ADDRESS;
                                                handler.sendMessage(message);
                                            }else {
                                                // The Toast is shown on the UI thread, so this
                                                // worker thread ends.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(Address_details.this, "请求失败", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }
                                    }).start();
                                }
                            }).create().show();
                }else{
                    Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.img_back:
               finish();
                break;
            case R.id.but_submit://确定提交
                // Spaces are removed from the name, region and detail address before the checks,
                // so input made only of spaces counts as empty; the phone is checked as typed.
                name=edit_name.getText().toString().replaceAll(" ","");
                phone=edit_phone.getText().toString();
                address= edit_address.getText().toString().replace(" ","");
                detailAddress=edit_detail_address.getText().toString().replace(" ","");
                if(!name.equals("")){
                    // The phone must be exactly 11 characters and must then pass login.isMobileNO;
                    // both failures show the same message.
                    if(!phone.equals("")&&phone.length()==11){
                        if(login.isMobileNO(phone)){
                            if(!address.equals("")){
                                if(!detailAddress.equals("")){
                                    // Quick repeat taps are dropped only after the form has passed
                                    // every check.
                                    if(UNRepeatClick.isFastClick())return;
                                    final FormBody.Builder mBuilder=new FormBody.Builder();
                                    mBuilder.add("receiver_name",name);
                                    mBuilder.add("receiver_phone",phone);
                                    // The region is sent from proData, cityData and districtData,
                                    // not from the edit_address text; the check above only proves
                                    // some text was shown.
                                    mBuilder.add("province",proData);
                                    mBuilder.add("city",cityData);
                                    mBuilder.add("area",districtData);
                                    // street is always sent empty; in edit mode parseIntent puts
                                    // the old street into the detail field, so it travels inside
                                    // address.
                                    mBuilder.add("street","");
                                    mBuilder.add("address",detailAddress);
                                    if(userAddress!=null){
                                        // The id is added only in edit mode, so the server can
                                        // tell which address to update.
                                        mBuilder.add("id",userAddress.getId()+"");
                                    }
                                    // "1" marks the default address and "2" any other; parseIntent
                                    // reads 1 the same way.
                                    if(switch_choose.isChecked()){
                                        mBuilder.add("isdefault","1");
                                    }else{
                                        mBuilder.add("isdefault","2");
                                    }
                                    // STATE chooses between a PUT to MODIFY_ADDRESS and a POST to
                                    // ADD_ADDRESS.
                                    if(STATE==MODIFY_ADDRESS){
                                        Log.d("info", "修改=========");
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String result=HttpUtil.okhttpPut(HttpUtil.MODIFY_ADDRESS,mBuilder,Address_details.this);
                                                if(result!=null){
                                                    Message message=new Message();
                                                    message.obj=result;
                                                    message.what=MODIFY_ADDRESS;
                                                    handler.sendMessage(message);
                                                }else{
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(Address_details.this, "请求失败", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            }
                                        }).start();
                                    }else if(STATE==ADD_ADDRESS){
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String result=HttpUtil.okhttpPost(HttpUtil.ADD_GOODS_ADDRESS,mBuilder,Address_details.this);
                                                if(result!=null){
                                                    Message message=new Message();
                                                    message.obj=result;
                                                    message.what=ADD_ADDRESS;
                                                    handler.sendMessage(message);
                                                }
                                            }
                                        }).start();
                                    }
                                }else{
                                    Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(this, "请选择所在地区", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    }

                }else{
                    Toast.makeText(this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.image_gps://地图
                startActivity(new Intent(this, Serch_location.class));
                break;
            case R.id.edit_address:
                showPicker();
                break;
        }
    }
    /**
     * Runs on the main thread and turns worker replies and dialog requests into UI changes, chosen
     * by msg.what.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case ADD_ADDRESS:
                    String str=(String) msg.obj;
                    try {
                        JSONObject object=new JSONObject(str);
                        // An "info" key alone counts as success: its text is shown, the list opens
                        // and this screen closes; a reply that is not JSON is only logged.
                        if(object.has("info")){
                            Toast.makeText(Address_details.this, object.getString("info"), Toast.LENGTH_LONG).show();
                            startActivity(new Intent(Address_details.this,Address_list.class));
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MODIFY_ADDRESS:
                   String res=(String) msg.obj;
                    if(res!=null){
                        try {
                            JSONObject object=new JSONObject(res);
                            // Modify success needs tag "success"; a missing tag throws
                            // JSONException, which is caught, so the screen stays open.
                            if(object.getString("tag").equals("success")){
                                Toast.makeText(Address_details.this, object.getString("info"), Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(Address_details.this,Address_list.class));
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case DELETE_ADDRESS:
                    String deleteReply=(String) msg.obj;
                    if(deleteReply!=null){
                        try {
                            JSONObject object=new JSONObject(deleteReply);
                            // As with add, any reply that has "info" closes this screen and
                            // returns to the list.
                            if (object.has("info")) {
                                Toast.makeText(Address_details.this, object.getString("info"), Toast.LENGTH_LONG).show();
                                Intent intent=new Intent(Address_details.this,Address_list.class);
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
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
    /**
     * Chooses the mode from the "modifyAddress" extra and, when editing, fills the form and the
     * region fields from it.
     */
    private void parseIntent() {
        Intent intent=getIntent();
         userAddress= (UserAddress) intent.getSerializableExtra("modifyAddress");
        if(userAddress!=null){
            STATE=MODIFY_ADDRESS;
            but_delete.setVisibility(View.VISIBLE);
            edit_name.setText(userAddress.getReceiver_name());
            edit_phone.setText(userAddress.getReceiver_phone());
            edit_address.setText(userAddress.getProvince()+" "+userAddress.getCity()+" "+userAddress.getArea());
            // Street and address are joined with no separator, so street "Main Rd" and address
            // "No. 5" show as "Main RdNo. 5".
            edit_detail_address.setText(userAddress.getStreet()+userAddress.getAddress());
            //初始值进行复制，避免用户只要修改详细地址，就不用进行省市区的选择
            proData =userAddress.getProvince();
            cityData =userAddress.getCity();
            districtData =userAddress.getArea();
            // Only the value 1 turns the switch on; any other value leaves it unchanged.
            if(userAddress.getIsdefault()==1){
                switch_choose.setChecked(true);
            }
        }else{
            STATE=ADD_ADDRESS;
        }
    }

    /**
     * Handles replies delivered through the listener registered as "address_details"; states 29
     * and 30 are treated the same, showing "info" and returning to Address_list.
     */
    @Override
    public void getResponse(String str, int state) {
            if(state==29&&str!=null){
                try {
                    JSONObject object=new JSONObject(str);
                    if (object.has("info")) {
                        Toast.makeText(this, object.getString("info"), Toast.LENGTH_LONG).show();
                        Intent intent=new Intent(this,Address_list.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        if(state==30 && str!=null){
            try {
                JSONObject object=new JSONObject(str);
                if(object.has("info")){
                    Toast.makeText(this, object.getString("info"), Toast.LENGTH_LONG).show();
                    startActivity(new Intent(this,Address_list.class));
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the region and detail fields from a "userAddress" extra when the activity receives a
     * new intent; getIntent still returns the first intent because setIntent is not called.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        UserAddress userAddress= (UserAddress) intent.getSerializableExtra("userAddress");
        if(userAddress!=null){
            proData =userAddress.getProvince();
            cityData =userAddress.getCity();
            districtData =userAddress.getArea();
            // The region text is joined without spaces here, unlike the picker; on submit only
            // whether this text is empty is checked.
            edit_address.setText(proData +cityData+ districtData);
            edit_detail_address.setText(userAddress.getAddress());
        }

    }

    /**
     * These initializers run when the activity object is built, before onCreate, so init can use
     * mWheelType and jdCityConfig.
     */
    public JDCityConfig.ShowType mWheelType = JDCityConfig.ShowType.PRO_CITY_DIS;
    private JDCityConfig jdCityConfig = new JDCityConfig.Builder().build();
    private JDCityPicker cityPicker;
    /**
     * The region values sent on submit; null until parseIntent, the picker or onNewIntent sets
     * them.
     */
    String proData; //省
    String cityData;//市
    String districtData;//县
    //打开省市区选择器
    private void showPicker() {
        cityPicker.showCityPicker();
    }

    /**
     * Posts to handler instead of touching the dialog, so the dialog is shown on the main thread
     * whatever thread calls this.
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
     * Builds the shared dialog on first use and shows it unless the activity is finishing.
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
        // Clearing the static reference makes the next instance build a new dialog with its own
        // context instead of this destroyed one.
        super.onDestroy();
        if(mLoadingDialog!=null){
            mLoadingDialog=null;
        }
    }
}
