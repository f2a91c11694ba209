/*
 * Lets a user file a fault report made of a description, a device code filled in from a QR scan,
 * and up to five picked pictures shown as thumbnails. Submit posts the description, code and type
 * from a worker thread, and the reply comes back through handler as UPLOAD_GZ. When the reply
 * succeeds and pictures are present, each picture is uploaded in its own thread to a URL built
 * from the reply's "data" value. uploadpath and the thumbnails in linear_image are kept in step by
 * picking and by long-press deletion. The loading dialog is shown and hidden only through handler
 * messages.
 */
package com.valrevia.PMTAndroid.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.CallDialog;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.util.UNRepeatClick;
import com.valrevia.PMTAndroid.utils.CommonUtil;
import com.valrevia.PMTAndroid.utils.MenuStyle;
import com.valrevia.PMTAndroid.zxing.activity.CaptureActivity;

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
 * Implements CallDialog so that code given this activity can show and hide the loading dialog
 * through showDialog and destroyDialog.
 */
public class GZsubmit extends AppCompatActivity implements View.OnClickListener, CallDialog {

    private ImageView img_back, add_image;
    private TextView topback_text;
    private LinearLayout linear_image;
    //获取图片选择数据要用到
    private static final int REQUEST_IMAGE = 2;
    private Button submit_button;
    private ArrayList<String> defaultDataArray = new ArrayList<String>();
    /**
     * Paths of the pictures currently shown as thumbnails, in the order they were added. The
     * long-press delete removes from it, and the image uploads read it.
     */
    private List<String> uploadpath = new ArrayList<>();
    private EditText edit_gz;
    private Button gz_scan;
    /**
     * Message codes for handler: sdialog shows the loading dialog and hdialog dismisses it. Both
     * differ from UPLOAD_GZ (1), so the three cases never collide.
     */
    private static final int sdialog = 2;
    private static final int hdialog = 3;
    /**
     * Request code for the QR scanner. Its result is matched against the field RESULT_OK below,
     * which is 161 here and so differs from Activity.RESULT_OK.
     */
    private int REQUEST_CODE = 1;
    private int RESULT_OK = 161;
    private EditText edit_text;
    /**
     * Device type sent with the report. It starts as "1" and is replaced by the first character of
     * a valid scanned code.
     */
    private String type = "1";
    /**
     * Set by obtainPicSize and read by getCompressBitmap, so for a given path the two must run in
     * that order.
     */
    private int curPicWidth, curPicHeight;//图片宽，高
    private final int UPLOAD_GZ = 1;
    /**
     * Because this is static, one dialog is kept across instances of this activity until onDestroy
     * clears the reference.
     */
    private static LoadingDialog mLoadingDialog;
    /**
     * Reset to 0 before a batch of image uploads, and raised by each upload whose reply tag is
     * "success".
     */
    private int count = 0;    //已上传成功的图片数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gzsubmit);
        init();
    }

    /**
     * Finds the views and registers this activity as the click listener for back, add-image,
     * submit and scan.
     */
    public void init() {
        MenuStyle.setBar(this);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        topback_text = (TextView) findViewById(R.id.topback_text);
        topback_text.setText("故障上报");
        add_image = (ImageView) findViewById(R.id.add_image);
        add_image.setOnClickListener(this);
        linear_image = (LinearLayout) findViewById(R.id.linear_image);
        submit_button = (Button) findViewById(R.id.submit_button);
        submit_button.setOnClickListener(this);
        edit_gz = (EditText) findViewById(R.id.edit_gz);
        gz_scan = (Button) findViewById(R.id.gz_scan);
        gz_scan.setOnClickListener(this);
        edit_text = (EditText) findViewById(R.id.edit_text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.add_image:
                // With five children the picker is not opened. Otherwise it may return at most 5
                // minus the current count, so a single pick cannot push the row past five.
                int i = linear_image.getChildCount();
                if(i==5){
                    Toast.makeText(GZsubmit.this, "图片已达到上限", Toast.LENGTH_LONG).show();
                }else{
                    Intent intent = new Intent(GZsubmit.this, MultiImageSelectorActivity.class);
                    // 是否显示调用相机拍照
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
                    // 最大图片选择数量
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 5 - linear_image.getChildCount());
                    // 设置模式 (1 为多选)
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
                    // 默认选择
                    intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, defaultDataArray);
                    startActivityForResult(intent, REQUEST_IMAGE);
                }
                break;
            case R.id.submit_button:
                // When UNRepeatClick.isFastClick() returns true the tap is ignored, which keeps a
                // quick double tap from sending the report twice.
                if (UNRepeatClick.isFastClick()) {
                    return;
                }
                if (edit_gz.getText().toString().trim().length() == 0) {
                    Toast.makeText(GZsubmit.this, "故障内容不能为空", Toast.LENGTH_LONG).show();
                } else {
                    // The network call runs off the main thread. Only the response string crosses
                    // back, through handler as UPLOAD_GZ, and the views are touched there.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String detail=edit_gz.getText().toString().trim();
                            FormBody.Builder form=new FormBody.Builder();
                            form.add("detail",detail);
                            // The device code (scanned or typed) and the type its scan gave.
                            form.add("code",edit_text.getText().toString().trim());
                            form.add("type",type);
                            // GZsubmit.this is passed to HttpUtil, and it implements CallDialog. A
                            // null result is treated as a failed submission.
                            String res = HttpUtil.okhttpPost(HttpUtil.UPLOAD_TROUBLE, form, GZsubmit.this);
                            if (res != null) {
                                Message message = new Message();
                                message.what = UPLOAD_GZ;
                                message.obj = res;
                                handler.sendMessage(message);
                            }else{
                                // The toast is shown on the main thread, so this worker ends.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(GZsubmit.this, "提交失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }).start();
                }
                break;
            case R.id.gz_scan:
                // The scanner opens only if the camera is usable. Otherwise, on API 23 and above
                // the camera permission is requested, and below that the tap does nothing.
                if (CommonUtil.isCameraCanUse()) {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) requestPermission();
                }
                break;
        }
    }

    //回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("info", "requestCode==" + requestCode + ",resultCode==" + resultCode);
        // Picker result: each returned path becomes a thumbnail and an entry in uploadpath.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            List<String> path = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            Log.d("info", "path=" + path);
            if (path.size() != 0) {
                for (int i = 0; i < path.size(); i++) {
                    // This final copy is captured by the long-press listener, which deletes by
                    // this exact path.
                    final String img_path = path.get(i);
                    // obtainPicSize fills curPicWidth and curPicHeight, which getCompressBitmap
                    // needs on the next step.
                    boolean exists = obtainPicSize(img_path);//获取图片宽高
                    if(!exists){
                        Toast.makeText(GZsubmit.this, "读取文件不存在", Toast.LENGTH_LONG).show();
                        // A missing file stops the loop, so the later paths of this pick are
                        // skipped while the earlier ones stay added.
                        break;
                    }
                    uploadpath.add(img_path);
                    Bitmap bitmap = getCompressBitmap(img_path);
                    final ImageView imageView = new ImageView(this);
                    // Each thumbnail is a fixed box of 200 by 200 pixels.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200, 200);
                    imageView.setLayoutParams(params);
                    imageView.setImageBitmap(bitmap);
                    linear_image.addView(imageView);
                    //长按 删除指定图片
                    imageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            final AlertDialog deleteDialog = new AlertDialog.Builder(GZsubmit.this)
                                    .setTitle("确定要删除此图片吗?")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The view and its path are removed together, so the
                                            // upload list matches what is shown. List.remove drops
                                            // only the first equal path.
                                            linear_image.removeView(imageView);
                                            uploadpath.remove(img_path);
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).create();
                            deleteDialog.show();
                            // Returning false leaves the long click unconsumed by this listener.
                            return false;
                        }
                    });
                }

            }
        }

        // Scanner result: the returned code is checked before it sets type and the code field.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String code = bundle.getString("qr_scan_result");

            if (code.equals("")) {
                Toast.makeText(this, "获取失败", Toast.LENGTH_SHORT).show();
            } else {
                // A valid scan has "-" as its second character, and the first character becomes
                // type. For example, "3-..." sets type to "3". A shorter code is refused.
                if (code.startsWith("-", 1)) {
                    type = code.substring(0, 1);
                    edit_text.setText(code);
                } else {
                    Toast.makeText(this, "请扫描正确二维码",Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    //获取图片宽高
    private boolean obtainPicSize(String path){
        // Only the image bounds are read, so no pixels are loaded. It returns false only when the
        // file is absent, and true otherwise, including when decoding throws.
        try {
            File file=new File(path);
            if (!file.exists()){
                return false;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path,options);
            curPicWidth =options.outWidth;
            curPicHeight = options.outHeight;
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    //获取缩略图
    public Bitmap getCompressBitmap(String path){
        // Decodes the full image, then copies the region starting at (0,0) that is curPicWidth by
        // curPicHeight, the size obtainPicSize read for the same file. A failed decode returns
        // null.
        Bitmap bitmap=BitmapFactory.decodeFile(path);
        if (bitmap!=null){
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, curPicWidth, curPicHeight);
        }
        return bitmap;
    }

    /**
     * Only asks when the camera permission is not yet granted, using CAMERA_REQUEST_CODE.
     */
    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(GZsubmit.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // 无论是否需要说明，都直接申请相机权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(GZsubmit.this,
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(GZsubmit.this,
                        new String[]{Manifest.permission.CAMERA},
                        CAMERA_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(GZsubmit.this,
                        new String[]{Manifest.permission.CAMERA},
                        CAMERA_REQUEST_CODE);
            }
        }
    }

    //声明照相机权限标识
    public static final int CAMERA_REQUEST_CODE = 1;
    //声明READ_EXTERAL_STORAGE权限标识
    protected final static int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    //声明WRITE_EXTERAL_STORAGE权限标识
    protected final static int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;

    /**
     * Posts sdialog instead of showing the dialog directly. This lets a worker thread call it
     * while the dialog still changes on the handler's thread.
     */
    @Override
    public void showDialog() {
        Message message = Message.obtain();
        message.what = sdialog;
        handler.sendMessage(message);
    }

    /**
     * Works like showDialog, posting hdialog so that the dialog is dismissed on the handler's
     * thread.
     */
    @Override
    public void destroyDialog() {
        Message message = Message.obtain();
        message.what = hdialog;
        handler.sendMessage(message);
    }

    /**
     * Creates the shared dialog on first use, and shows it unless the activity is finishing.
     */
    public void ssDialog () {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.showDialog(this);
        }
        if (!isFinishing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * Dismisses without clearing the reference, so the next ssDialog reuses the same dialog.
     */
    public void hDialog () {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it is tied to
     * that thread's looper and runs these cases there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case sdialog:
                    ssDialog ();
                    break;
                case hdialog:
                    hDialog ();
                    break;
                case UPLOAD_GZ:
                    // Reply to the form post. It must be JSON; otherwise the JSONException is only
                    // printed and nothing else happens.
                    String reportResponse=(String)msg.obj;
                    try {
                        final JSONObject report=new JSONObject(reportResponse);
                        // The reply is acted on only when it has "data" and its "tag" is
                        // "success". The "data" value names the report in the image upload URLs.
                        if(report.has("data")){
                            String tag = report.getString("tag");
                            if(tag.equals("success")){
                                // With exactly one child in linear_image, the info text is shown
                                // and both fields are cleared. With more children, the pictures in
                                // uploadpath are sent and the fields are kept.
                                if(linear_image.getChildCount()==1){
                                    Toast.makeText(GZsubmit.this, report.getString("info"), Toast.LENGTH_LONG).show();
                                    edit_gz.setText("");
                                    edit_text.setText("");
                                }else{
                                    if(uploadpath.size()!=0){
                                        Log.d("info","有图片");
                                        count=0;
                                        for (int i=0;i<uploadpath.size();i++){
                                            //为图片赋值，上传到数据请求中
                                            final File file=new File(uploadpath.get(i));
                                            //创建上传图片数据
                                            final MultipartBody.Builder builder=new MultipartBody.Builder().setType(MultipartBody.FORM);
                                            // Files are named by their position. With three paths
                                            // the names are image_1.jpeg, image_2.jpeg and
                                            // image_3.jpeg, each sent to
                                            // UPLOAD_IMAGE/<data>/<name>.
                                            final String imgName="image_" + (i+1) + ".jpeg";
                                            Log.d("info", "文件名：" + imgName);
                                            // Each request carries one part named media_file, with
                                            // the file's own name and type image/jpeg. The file is
                                            // read when the request is written.
                                            builder.addFormDataPart("media_file",file.getName(), RequestBody.create(MediaType.parse("image/jpeg"),file));
                                            // Every picture gets its own thread, so the uploads
                                            // run in parallel and can finish in any order.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Log.d("info", "开始上传");
                                                        String data=report.getString("data");
                                                        String url=HttpUtil.UPLOAD_IMAGE+"/"+data+"/"+imgName;
                                                        String res=HttpUtil.okhttpUpload(url, builder, GZsubmit.this);
                                                        if(res!=null){
                                                            JSONObject jsonObject=new JSONObject(res);
                                                            if(jsonObject.has("tag")){
                                                                if(jsonObject.getString("tag").equals("success")){
                                                                    // Only successful replies raise count. A reply
                                                                    // without a tag, or with another tag, is not
                                                                    // counted.
                                                                    count++;
                                                                }
                                                                // The info toast appears on the reply that brings
                                                                // count up to the number of paths. For example, with
                                                                // three paths the third success shows it, and if any
                                                                // upload fails it never shows.
                                                                if(uploadpath.size()==count) {
                                                                    final String info=jsonObject.getString("info");
                                                                    runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            Toast.makeText(GZsubmit.this,info,Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        }
                                                        Log.d("info", "shangchaun图片======" + res);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).start();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    } ;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so that a later instance creates its own dialog instead of
        // reusing one tied to this activity.
        if (mLoadingDialog!=null){
            mLoadingDialog = null;
        }
    }
}
