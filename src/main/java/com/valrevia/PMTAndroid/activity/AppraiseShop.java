/*
 * Lets the user send a text comment on one order. onCreate binds the views, then fills the picture
 * and product name from the incoming order. The send button posts the order id and the typed text
 * on a background thread; a reply tagged success opens MyOrder and closes this screen. showDialog
 * and destroyDialog only queue handler messages, so the shared loading dialog is shown and hidden
 * on the main thread whichever thread calls them.
 */
package com.valrevia.PMTAndroid.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.CallDialog;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.orderEntity.Orders;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.utils.MenuStyle;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for commenting on one ordered item. It needs a serializable "orders" extra and takes an
 * optional "bitmap" byte-array extra, and passes itself to HttpUtil.okhttpPost.
 */
public class AppraiseShop extends AppCompatActivity implements View.OnClickListener,CallDialog {
    private EditText edit_appraise;
    private Button button_send;
    private Orders orders;
    private ImageView appraise_image;
    private TextView appraise_name;
    private byte[] bitmapBytes;
    private ImageView img_back;
    private TextView back_top;
    // 弹出默认的LoadingDialog
    private static final int sdialog = 1; //显示dialog
    private static final int hdialog = 2; //隐藏dialog
    /**
     * Static, so one dialog is shared by every instance of this screen. ssDialog creates it on
     * first use and onDestroy drops it, so the next instance builds one with its own context.
     */
    private static LoadingDialog mLoadingDialog;//用于显示进度的Dialog


    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so it runs on the main looper. sdialog shows and hdialog hides the dialog; any other code is
     * ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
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
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.appraise_shop);
        // init must come first, because parseIntent writes into appraise_image and appraise_name,
        // which only init looks up.
        init();
        parseIntent();
    }
    private void init(){
        MenuStyle.setBar(this);
        appraise_image =(ImageView) findViewById(R.id.appraise_image);
        appraise_name =(TextView)findViewById(R.id.appraise_name);
        edit_appraise = (EditText)findViewById(R.id.edit_appraise);
        button_send = (Button)findViewById(R.id.button_send);
        button_send.setOnClickListener(this);
        img_back =(ImageView)findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            finish();
            }
        });

        back_top =(TextView)findViewById(R.id.topback_text);
        back_top.setText("订单评价");
    }

    private void network(){
        // An empty box stops here with a prompt, and no thread is started. Text of only spaces has
        // a nonzero length and is sent.
        if(edit_appraise.length() == 0){
            Toast.makeText(this,"请先评价商品",Toast.LENGTH_SHORT).show();
        }else {
            // The post blocks until the reply arrives, so it runs off the main thread. A null
            // result shows nothing and leaves the screen as it is.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FormBody.Builder formBody = new FormBody.Builder();
                    // Concatenating with "" turns the numeric id into the text a form field needs.
                    formBody.add("id",""+orders.getId());
                    formBody.add("g_comment",edit_appraise.getText().toString());
                    String result = HttpUtil.okhttpPost(HttpUtil.REMARK_GOODS, formBody,AppraiseShop.this);
                    if(result != null){
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if(jsonObject.has("info")){
                                final String info = jsonObject.getString("info");
                                // Toasts must be made on the main thread, so the server's info
                                // text is posted back.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AppraiseShop.this,info,Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            // This check is independent of info, so one reply can both show its
                            // message and leave. Any other tag keeps the user here to try again.
                            if(jsonObject.has("tag") && jsonObject.getString("tag").equals("success")){
                                Intent intent =new Intent(AppraiseShop.this,MyOrder.class);
                                intent.putExtra("state",4);
                                startActivity(intent);
                                // Finishing after the start removes this screen, so Back does not
                                // return to a comment already sent.
                                finish();
                            }

                        } catch (JSONException e) {
                            // A reply that is not JSON is only logged; the user sees no message.
                            e.printStackTrace();
                        }

                    }

                }
            }).start();

        }
    }

    @Override
    public void onClick(View v) {
    switch (v.getId()){
        case R.id.button_send:
            //评价商品
            network();
            break;
    }
    }
    private void parseIntent(){
        Bundle bundle = this.getIntent().getExtras();
        Intent intent = this.getIntent();
        orders = (Orders)bundle.getSerializable("orders");
        // Bytes passed as an extra replace any bitmap the order already carried. The view is then
        // filled from the order, so either source supplies the picture.
        if(intent.getByteArrayExtra("bitmap") != null ){
            bitmapBytes = intent.getByteArrayExtra("bitmap");
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
            orders.setBitmap(bitmap);
            Log.d("info","bimap=="+bitmap.getByteCount());
        }
         Bitmap bitmap =orders.getBitmap() ;
        String name = orders.getSpecs_info() != null ? orders.getSpecs_info().getG_name() : null;
        // A null picture or name leaves the layout's own content in place.
        if(bitmap != null){

            appraise_image.setImageBitmap(bitmap);
        }
        if(name != null){

            appraise_name.setText(name);
        }
        Log.d("info","orders="+orders);

    }


    @Override
    public void showDialog() {
        // The handler processes messages in order, so a show followed by a destroy ends with the
        // dialog hidden.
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
        // When the activity is finishing, the dialog is still created on first use but is not
        // shown.
        if(mLoadingDialog == null)mLoadingDialog = LoadingDialog.showDialog(this);
        if (!isFinishing()) {
            mLoadingDialog.show();
        }


    }



    public void hDialog() {
        // Only dismissed here; the instance is kept for the next show until onDestroy.
        if(mLoadingDialog !=null)mLoadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mLoadingDialog !=null)mLoadingDialog = null;
    }
}
