/*
 * Runs the return-request screen for the order passed in the "order" intent extra. The user picks
 * a goods status and a return reason with radio buttons, may add a note, and may add up to five
 * images through the multi-image selector. The picked paths are kept in uploadpath and shown as
 * thumbnails in linear_image. On submit, the form fields are posted on a worker thread and the
 * reply goes to handler on the main thread; it shows the server's info and, on success, opens
 * MyOrder and closes. Right after starting that post, upload sends each picked image on its own
 * thread, and the shared count of success replies decides when the image-upload toast appears.
 */
package com.valrevia.PMTAndroid.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.orderEntity.Orders;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.utils.MenuStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请退货
 */
public class ReturnGoods extends AppCompatActivity {

    //返回按钮
    private ImageView img_back;
    //标题
    private TextView text_top;


    //图片集合
    private  ImageView add_image;//添加图片按钮

    /**
     * Only the goods state is sent: radio_buton01 becomes recv_type "1", and any other checked
     * state becomes "2".
     */
    private RadioButton radio_buton01, radio_buton02;//物品状态
    /**
     * Each checked button in this group adds refund_reason with its own number, from 1 to 4 in
     * this order.
     */
    private RadioButton radio_buton1, radio_buton2, radio_buton3,radio_buton4;//退货原因

    private EditText edit_info;

    /**
     * The thumbnail views live here, and their child count is what limits selection to five images
     * in the add-image handler.
     */
    public static LinearLayout linear_image;//添加上传图片的位置

    private Button button_submit;

    // ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝图片操作相关
    private int count = 0;

    /**
     * The what code the submit thread puts on its message, so handleMessage can tell the
     * return-request reply apart from other messages.
     */
    public static final int RETURN_GOODS=7;
    /**
     * The request code given to startActivityForResult for the selector and checked again in
     * onActivityResult.
     */
    public static int REQUEST_IMAGE = 2;
    /**
     * Passed to the selector as default_list, and this class never adds to it.
     */
    private ArrayList<String> defaultDataArray = new ArrayList<>();
    /**
     * The paths picked on this screen; entries are added on selection and removed on long-press
     * delete.
     */
    public List<String> uploadpath = new ArrayList<>();


    //获取到图片的宽高度
    private int curPicWidth;
    /**
     * Both are set by obtainPicSize and read by getCompressBitmap, so the size must be read for a
     * path just before that path is decoded.
     */
    private int curPicHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden because the layout has its own top bar, whose back image and
        // title are wired up in init.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_return_goods);
        init();


    }

    private void init() {

        MenuStyle.setBar(this);

        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        text_top = (TextView) findViewById(R.id.topback_text);
        text_top.setText("退货申请");

        radio_buton01 = (RadioButton) findViewById(R.id.radio_buton01);
        radio_buton02 = (RadioButton) findViewById(R.id.radio_buton02);
        radio_buton1 = (RadioButton) findViewById(R.id.radio_buton1);
        radio_buton2 = (RadioButton) findViewById(R.id.radio_buton2);
        radio_buton3 = (RadioButton) findViewById(R.id.radio_buton3);
        radio_buton4= (RadioButton) findViewById(R.id.radio_buton4);

        edit_info = (EditText) findViewById(R.id.edit_info);

        linear_image = (LinearLayout) findViewById(R.id.linear_image);

        add_image = (ImageView) findViewById(R.id.add_image);
        button_submit = (Button) findViewById(R.id.button_submit);

        // Read once here and captured by the submit listener, which uses it for obj_id, order_id
        // and the image-upload URL.
        final Orders orders = (Orders) getIntent().getSerializableExtra("order");

        add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selector is only allowed the remaining slots, so with 3 thumbnails shown,
                // max_select_count is 5 - 3 = 2.
                if (linear_image.getChildCount() == 5) {
                    Toast.makeText(ReturnGoods.this, "图片已达到上限", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(ReturnGoods.this, MultiImageSelectorActivity.class);
                    intent.putExtra("show_camera", false);
                    intent.putExtra("max_select_count", 5 - linear_image.getChildCount());
                    intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
                    intent.putStringArrayListExtra("default_list", defaultDataArray);
                    startActivityForResult(intent, REQUEST_IMAGE);
                }
            }
        });
        button_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交


                if(!radio_buton01.isChecked() && !radio_buton02.isChecked()){
                    Toast.makeText(ReturnGoods.this,"请选择货物状态",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!radio_buton1.isChecked() && !radio_buton2.isChecked() && !radio_buton3.isChecked() && !radio_buton4.isChecked()){
                    Toast.makeText(ReturnGoods.this,"请选择退货原因",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Declared final so the worker thread below can post the same builder after the
                // fields are added.
                final FormBody.Builder builder=new FormBody.Builder();
                // Both radio groups were checked above, so an unchecked radio_buton01 here means
                // radio_buton02 is selected.
                if(radio_buton01.isChecked()){
                    builder.add("recv_type","1");
                }else {
                    builder.add("recv_type","2");
                }

                if(radio_buton1.isChecked()){
                    builder.add("refund_reason","1");
                }
                if(radio_buton2.isChecked()){
                    builder.add("refund_reason","2");
                }
                if(radio_buton3.isChecked()){
                    builder.add("refund_reason","3");
                }
                if(radio_buton4.isChecked()){
                    builder.add("refund_reason","4");
                }
                // An empty note leaves out the refund_expatiation field instead of sending an
                // empty value.
                if(!edit_info.getText().toString().equals("")){
                    builder.add("refund_expatiation",edit_info.getText().toString());
                }

                // The empty-string prefix turns the numeric id into the form's string value.
                builder.add("obj_id",""+orders.getId()
                );
                builder.add("order_id",""+orders.getOrder_id() );




                // The post runs off the main thread. A null result counts as failure and only
                // shows a toast, while a non-null body goes to handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String content=HttpUtil.okhttpPost(HttpUtil.RETURN_GOODS_MONEY,builder,ReturnGoods.this);
                        if (content!=null){
                            Message message=new Message();
                            message.obj=content;
                            message.what=RETURN_GOODS;
                            // handler is created in a field initializer while the activity is
                            // built on the main thread, so handleMessage runs there and can touch
                            // views.
                            handler.sendMessage(message);
                        }else {
                            // The toast is shown on the main thread, so this worker ends.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ReturnGoods.this,"提交失败",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();

                // Images start uploading as soon as the post thread is launched, not after its
                // reply, and they are sent whether or not the return request succeeds.
                upload(orders);

            }
        });


    }

    /**
     * 选择图片用
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("info", "requestCode==" + requestCode + ",resultCode==" + resultCode);
        // A cancelled selection or any other request code is ignored, so nothing is added.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            //返回地址，进行图片规范和裁剪
            List<String> path = data.getStringArrayListExtra("select_result");
            Log.d("info", "path=" + path);
            if (path.size() != 0) {
                for (int i = 0; i < path.size(); i++) {
                    final String img_path = path.get(i);

                    // Besides checking that the file exists, this stores the path's width and
                    // height for getCompressBitmap. A missing file stops the loop, so later paths
                    // in the same batch are dropped.
                    boolean isExist = obtainPicSize(img_path);
                    if (isExist) {
                        uploadpath.add(img_path);
                    } else {
                        Toast.makeText(this, "读取文件不存在", Toast.LENGTH_LONG).show();
                        break;
                    }
                    // This depends on the size that obtainPicSize just stored for this same path.
                    Bitmap img = getCompressBitmap(img_path);
                    final ImageView imageView = new ImageView(this);
                    // LinearLayout.LayoutParams sizes are in pixels, so each thumbnail is drawn
                    // 200 by 200 pixels however large the bitmap is.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200, 200);
                    imageView.setLayoutParams(params);
                    imageView.setImageBitmap(img);
                    linear_image.addView(imageView);

                    // A confirmed delete removes both the view and its path, which keeps the
                    // five-image limit and the upload list in step.
                    imageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {

                            new AlertDialog.Builder(ReturnGoods.this).setTitle("确定要删除此图片吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    linear_image.removeView(imageView);
                                    // remove(Object) drops only the first equal string, so a path
                                    // picked twice needs two deletes to leave the list.
                                    uploadpath.remove(img_path);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create().show();

                            // False reports the long click as not consumed; the dialog is already
                            // shown either way.
                            return false;
                        }
                    });


                }
            }

        }
    }

    /**
     * 上传图片
     */
    private void upload(final Orders orders) {
        // With no picked images, nothing is uploaded and no image toast appears.
        if(uploadpath.size()!=0){
            Log.d("info","有图片");
            // The success counter is reset on every submit so that replies from an earlier submit
            // are not counted again.
            count = 0;
            for (int i = 0; i < uploadpath.size(); i++) {
                // The copy is final so the name built from it stays fixed for this loop pass.
                final int position = i;
                final File file = new File(uploadpath.get(position));


                final MultipartBody.Builder builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);

                // The URL name comes from the position, so the second path becomes image_2.jpeg,
                // while the form part below keeps the file's own name.
                final String imageName = "image_" + (position + 1) + ".jpeg";
                Log.d("info", "文件名："+ imageName);
                // Every file is sent as image/jpeg, whatever its real format.
                builder.addFormDataPart("media_file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d("info","开始上传");
                            int id=orders.getId();
                            // For order id 42 and the third image, the URL is UPLOAD_SHOP_IMAGE +
                            // "/42/image_3.jpeg".
                            String reply = HttpUtil.okhttpUpload(HttpUtil.UPLOAD_SHOP_IMAGE  + "/" + id + "/" + imageName, builder, ReturnGoods.this);
                            if (reply != null) {
                                JSONObject obj = new JSONObject(reply);
                                if (obj.has("tag")) {
                                    if (obj.getString("tag").equals("success")) {
                                        // Only replies whose tag is "success" are counted, and a
                                        // null reply or one without a tag is skipped.
                                        count++;
                                    }
                                    // The toast appears once the success count reaches the list
                                    // size read at reply time. With 3 images and 3 success replies
                                    // it shows, but a single failure means it never shows.
                                    if (uploadpath.size() == count) {
                                        //成功
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(ReturnGoods.this, "图片上传成功", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }
                            Log.d("info", "shangchaun图片======" + reply);
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only logged, and it does not raise
                            // the count.
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }

    }




    /**
     * 获取路径图片的宽高
     *
     * @param path
     */
    private boolean obtainPicSize(String path) {
        try {
            File file = new File(path);
            // Only a missing file gives false. Other exceptions below are logged and still return
            // true, which leaves the stored size as it was before.
            if (!file.exists()) {
                return false;
            }

            BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth
            // and outHeight, so the image pixels are not loaded.
            bitmapFactoryOptions.inJustDecodeBounds = true; // 只读取边信息
            BitmapFactory.decodeFile(path, bitmapFactoryOptions);
            curPicWidth = bitmapFactoryOptions.outWidth;
            curPicHeight = bitmapFactoryOptions.outHeight;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return true;
    }


    /**
     * 按获取到的宽高生成位图
     */
    public Bitmap getCompressBitmap(String path) {
        // The file is decoded at full resolution. Any shrinking for display comes only from the
        // 200-by-200 layout parameters.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (null != bitmap) {
            // The crop starts at 0,0 and uses the size read from the same file, so a 4000x3000
            // image stays 4000x3000.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, curPicWidth, curPicHeight);
        } else {
            // Null means the file could not be decoded, and the caller then sets a null bitmap on
            // the thumbnail.
            return bitmap;
        }
        return bitmap;
    }




    /**
     * handler方法
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //退货申请
            if(msg.what==RETURN_GOODS){
                String content= (String) msg.obj;
                try {
                    JSONObject obj=new JSONObject(content);
                    if (obj.has("info")){
                        // The server's info text is shown whatever the tag says.
                        Toast.makeText(ReturnGoods.this,obj.getString("info"),Toast.LENGTH_SHORT).show();
                    }
                    if(obj.has("tag")){
                        // On success MyOrder opens with state 1, and finish removes this screen so
                        // Back does not return to the submitted form.
                        if(obj.getString("tag").equals("success")){
                            //成功后跳转到我的订单
                            Intent intent=new Intent(ReturnGoods.this,MyOrder.class);
                            intent.putExtra("state",1);
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged, and the screen stays open.
                    e.printStackTrace();
                }
            }
        }
    };

}
