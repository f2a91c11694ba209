/*
 * Runs a customer-service chat screen that loads a session, shows its history, and sends and
 * receives text and picture messages. On creation it builds the list and adapter, then fetches the
 * session on a worker thread. The instance handler stores the returned ids and names in the shared
 * Msg singleton, adds that singleton as the first entry, and only then requests the history,
 * because that request needs the stored sender id. History entries are sorted by send time, and
 * any that carry an image path get their pictures downloaded in the background. Text and pictures
 * are posted from worker threads, and results come back to the main looper through the two
 * handlers. The static list, adapter and list view let the static handler, which other code posts
 * pushed messages to, update whichever screen was created last.
 */
package com.valrevia.PMTAndroid.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.PMTAndroid.Adapter.ChatAdapter;
import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.CallDialog;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.entity.Msg;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.util.PermissionUtils;
import com.valrevia.PMTAndroid.utils.MenuStyle;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineCustomer extends AppCompatActivity implements View.OnClickListener, CallDialog {
    private ImageView img_back;
    private TextView customer_title;
    private EditText chat_content;
    private TextView chat_send; // 发送
    private TextView textView;
    private ImageView chat_emoji; //表情按钮
    /**
     * Static so the static handlers can scroll it; it holds the view of the most recently created
     * screen.
     */
    private static ListView msg_list_view;
    /**
     * Raw list of Msg entries shared by both handlers and the adapter. It stays null until the
     * first init(), and RECEIVE_INFO checks for that before adding anything.
     */
    private static List mList;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mRecycleView;
    /**
     * Set in onCreate, so it refers to the most recently created screen.
     */
    public static OnlineCustomer onlineCustomer;
    /**
     * Message codes for the instance handler; the chat session response arrives under this one.
     */
    private final int ONLINE = 1;
    private final int SEND_INFO = 2;
    private final int CHAT_RECORD = 3;
    /**
     * Public so code outside this class can post pushed chat JSON to the static handlers under
     * this code.
     */
    public static final int RECEIVE_INFO = 5; // 收到新消息
    /**
     * Posted by updateImage once a pushed picture has been downloaded.
     */
    public static final int UPDATE_IMAGE = 6;
    /**
     * Posted after an image upload succeeds, so the instance handler refreshes the list.
     */
    public static final int UPLOAD_IMAGE = 7;

    /**
     * Request code for the image picker. It is matched in onActivityResult and never compared with
     * the handler message codes.
     */
    private static final int REQUEST_IMAGE = 2;
    /**
     * Written by obtainPicSize and read by getCompressBitmap, so the bounds pass for a path must
     * run before the bitmap is built from that path.
     */
    private int curPicWidth;
    private int curPicHeight;

    /**
     * Refresh code that both handlers accept, posted when a history picture finishes downloading.
     */
    private static final int SHOW_IMG = 4;
    /**
     * Codes for showing and hiding the loading dialog through the instance handler.
     */
    private static final int sdialog = 8;
    private static final int hdialog = 9;

    /**
     * Static so the static handlers can call notifyDataSetChanged; it is rebuilt with the new list
     * on each init().
     */
    private static ChatAdapter chatAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden before the layout is set; the layout supplies its own back
        // button and title.
        getSupportActionBar().hide();
        onlineCustomer = this;
        setContentView(R.layout.c_chat_layout);
        // init() must run first: the session response handled later appends to mList and refreshes
        // chatAdapter, and both are created there.
        init();
        network();
    }


    // 初始化控件
    private void init() {
        MenuStyle.setBar(this);
        chat_content = findViewById(R.id.chat_content);
        chat_send = findViewById(R.id.chat_send);
        chat_emoji = findViewById(R.id.chat_emoji);
        chat_send.setOnClickListener(this);
        chat_emoji.setOnClickListener(this);
        msg_list_view = findViewById(R.id.msg_list_view);
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        textView = findViewById(R.id.topback_text);
        textView.setText("在线客服");
        // Each init() replaces the shared static list, so pushed messages go to the newest
        // screen's list from then on.
        mList = new ArrayList<>();  // 聊天消息列表
        Log.d("money", "mList=========" + mList);
        // The adapter keeps a reference to this exact list object, so later changes must mutate it
        // in place and then call notifyDataSetChanged.
        chatAdapter = new ChatAdapter(this, R.layout.chat_all, mList);
        msg_list_view.setAdapter(chatAdapter);
        // Selecting position size() scrolls to the end; on the empty starting list this is
        // position 0.
        msg_list_view.setSelection(mList.size());


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.chat_send:
                String content = chat_content.getText().toString();
                // getText().toString() yields an empty string rather than null for an empty field,
                // so the empty check is what filters it; whitespace-only text is still sent.
                if (content != null && !content.equals("")) {
                    // The post starts on a worker while the entry is added below on the main
                    // thread. A failure callback later marks whatever is then the last entry in
                    // the list.
                    sendMessage(content);
                    Msg msg = new Msg();
                    msg.setType(2); // 发送来的消息
                    // Text messages use msg_type 1, the same value sendMessage posts in its form.
                    msg.setMsg_type(1);
                    msg.setContent(content);

                    // Same 19-character timestamp pattern as the history entries are cut to, so
                    // local and loaded times sort together by plain string comparison.
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String time = sDateFormat.format(new java.util.Date());
                    msg.setSend_time(time);
                    mList.add(msg);
                    chatAdapter.notifyDataSetChanged();
                    msg_list_view.setSelection(mList.size());   // 将ListView定位到最后一行
                    chat_content.setText("");
                }
                break;
            case R.id.chat_emoji:
                // Storage access is requested before the picker opens because the picker reads
                // images from device storage.
                PermissionUtils.verifyStoragePermissions(OnlineCustomer.this);
                Intent intent = new Intent(OnlineCustomer.this, MultiImageSelectorActivity.class);
                // 不显示调用相机拍照
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
                // 最大可选择图片数量
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
                // 设置数量选择模式
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
                // 默认选择
                ArrayList<String> mSelectPath = new ArrayList<>();
                // An empty default list means the picker opens with nothing preselected.
                intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mSelectPath);
                // The chosen paths come back in onActivityResult under REQUEST_IMAGE.
                startActivityForResult(intent, REQUEST_IMAGE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {

                // 获取选择的图片
                ArrayList<String> mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                Log.d("info", "path=" + mSelectPath);
                // An empty result does nothing. Each path otherwise gets its own upload thread.
                if (mSelectPath.size() != 0) {
                    for (int i = 0; i < mSelectPath.size(); i++) {
                        final String img_path = mSelectPath.get(i);
                        // obtainPicSize returns false only when the file does not exist. The
                        // return then also skips any remaining paths.
                        if(!obtainPicSize(img_path)){
                            Toast.makeText(OnlineCustomer.this, "读取文件不存在", Toast.LENGTH_LONG).show();
                            return ;
                        }
                        // Uses the width and height just recorded by obtainPicSize for this same
                        // path.
                        final Bitmap bitmap = getCompressBitmap(img_path);
                        // A file the decoder cannot read gives no bitmap; it is still sent.
                        Log.d("info", "图片大小==" + (bitmap != null ? bitmap.getByteCount() : 0));
                        // The raw file is what gets uploaded; the decoded bitmap is kept only for
                        // local display.
                        final File file = new File(img_path);
                        Log.d("info", "文件大小==" + file.length());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The receiver id comes from the singleton filled in when the
                                // session response was handled.
                                Msg msg_info = Msg.getInstance();   // 聊天消息
                                // The part is always labeled image/png and named chat.png,
                                // whatever the picked file's format.
                                final RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
                                MultipartBody.Builder mBuilder = new MultipartBody.Builder();
                                mBuilder.setType(MultipartBody.FORM);
                                mBuilder.addFormDataPart("a_pic", "chat.png", requestBody);
                                // msg_type 2 marks a picture, matching the value set on the local
                                // entry below.
                                mBuilder.addFormDataPart("msg_type", "2");
                                mBuilder.addFormDataPart("recv_us_id", "" + msg_info.getRecv_us_id());
                                String response = HttpUtil.okhttpUpload(HttpUtil.SEND_CHAT, mBuilder, OnlineCustomer.this);
                                // A null result adds nothing and shows nothing, so a failed upload
                                // leaves no entry in the list.
                                if (response != null) {
                                    // 更新UI
                                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    String time = sDateFormat.format(new java.util.Date());
                                    final Msg msg = new Msg();
                                    msg.setBitmap(bitmap);
                                    msg.setImg_path(img_path);
                                    msg.setRecv_us_id(msg_info.getRecv_us_id());
                                    msg.setMsg_type(2);
                                    // Type 2 places the entry on the sender's side, like locally
                                    // sent text.
                                    msg.setType(2);
                                    msg.setSend_time(time);
                                    // The adapter's list is changed on the main thread only, ahead
                                    // of the UPLOAD_IMAGE refresh below.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mList.add(msg);
                                        }
                                    });
                                    // The handler runs on the main looper, so this refresh is
                                    // queued behind the add posted just above.
                                    Message msgs = new Message();
                                    msgs.what = UPLOAD_IMAGE;
                                    msgs.obj = response;
                                    handler.sendMessage(msgs);
                                }
                            }
                        }).start();
                    }
                }

            }
        }
    }

    /**
     * 获取图片的宽、高，文件不存在时返回false
     */
    private boolean obtainPicSize(String strPic) {
        try {
            File file = new File(strPic);
            // This is the only false result; a file that exists but cannot be decoded still
            // returns true.
            if (!file.exists())
                return false;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile reads only the size and returns no bitmap.
            // If decoding fails, outWidth and outHeight are set to -1.
            options.inJustDecodeBounds = true;  // 获取图片的宽和高，并不把图片加载到内存中
            BitmapFactory.decodeFile(strPic, options);
            curPicWidth = options.outWidth;
            curPicHeight = options.outHeight;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Also reached after a caught exception, in which case the stored size may still be from
        // an earlier file.
        return true;
    }

    /**
     * 按已获取的宽、高生成图片，解码失败时返回null
     */
    public Bitmap getCompressBitmap(String strPic) {
        // Decodes the whole file into memory and returns null for data the decoder cannot read.
        Bitmap bitmap = BitmapFactory.decodeFile(strPic);
        Bitmap newBM = null;
        if (bitmap != null) {
            // Copies the region from the top-left corner with the recorded size. For an 800 by 600
            // file, the bounds pass records 800 and 600, so the copy covers the whole image at the
            // same size.
            newBM = Bitmap.createBitmap(bitmap, 0, 0, curPicWidth, curPicHeight);
        }
        return newBM;
    }

    // 网络连接
    private void network() {
        // Android does not allow network calls on the main thread, so the request runs on a worker
        // and hands its result to the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 连接网络
                String response = HttpUtil.okhttpGet(HttpUtil.ONLINE_CHAT, OnlineCustomer.this);
                Log.d("info", "线上聊天" + response);
                // A null response counts as a failed connection.
                if (response != null) {
                    // 更新UI
                    Message msg = new Message();
                    msg.what = ONLINE;
                    msg.obj = response;
                    handler.sendMessage(msg);
                } else {
                    // The toast is shown on the main thread, so this worker ends.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(OnlineCustomer.this, "连接失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    // 发送消息
    private void sendMessage(final String message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Msg msg_info = Msg.getInstance();   // 聊天消息
                // Read on the worker when the send starts, so it uses whatever receiver the
                // session response stored.
                int recv_us_id = msg_info.getRecv_us_id();
                FormBody.Builder send = new FormBody.Builder();
                send.add("content", message);
                send.add("msg_type", "1");
                send.add("recv_us_id", recv_us_id + "");
                String response = HttpUtil.okhttpPost(HttpUtil.SEND_CHAT, send, OnlineCustomer.this);
                // A non-null response can still report failure; the SEND_INFO case checks its tag.
                if (response != null) {
                    // 更新UI
                    Message msg = new Message();
                    msg.what = SEND_INFO;
                    msg.obj = response;
                    handler.sendMessage(msg);
                } else {
                    // On the main thread, so this worker ends and the message is marked failed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(OnlineCustomer.this, "发送失败", Toast.LENGTH_SHORT).show();
                            // Assumes the message being sent is still the last entry, since
                            // onClick appended it right after starting this thread.
                            Msg msg_error = (Msg) mList.get(mList.size() - 1);
                            msg_error.setSend_state(false);
                            chatAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }
    // 查询聊天
    private void querychat() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Msg msg_info = Msg.getInstance();   // 聊天消息
                // Set by the ONLINE case just before it calls this method.
                int send_us_id = msg_info.getSend_us_id();
                // Requests only the first page, of up to 20 records.
                String response = HttpUtil.okhttpGet(HttpUtil.QUERY_CHAT + "?send_us_id=" + send_us_id + "&page=1&pageSize=20", OnlineCustomer.this);
                Log.d("info", "聊天记录==" + response);
                // Only a response opening with "[{", a non-empty array of objects, is handled. An
                // empty array or an error object is dropped without notice.
                if (response != null && response.startsWith("[{")) {
                    Message msg = new Message();
                    msg.what = CHAT_RECORD;
                    msg.obj = response;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    // 界面更新
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ONLINE:
                    String response = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("data")) {
                            Msg msg_info = Msg.getInstance();   // 聊天消息
                            // The data value is read as text and parsed again, which gives its
                            // fields when it holds a JSON object.
                            JSONObject data_info = new JSONObject(jsonObject.getString("data"));
                            Log.d("info", "77777777777777777");
                            if (data_info.has("recv_us_name")) {
                                String recv_us_name = data_info.getString("recv_us_name");
                                msg_info.setRecv_us_name(recv_us_name);
                                Log.d("info", "888888888888888888");
                            }
                            if (data_info.has("recv_us_id")) {
                                int recv_us_id = data_info.getInt("recv_us_id");
                                msg_info.setRecv_us_id(recv_us_id);
                                Log.d("info", "555555555555555555");
                            }
                            if (data_info.has("send_us_id")) {
                                int send_us_id = data_info.getInt("send_us_id");
                                msg_info.setSend_us_id(send_us_id);
                            }
                            if (data_info.has("send_us_name")) {
                                String send_us_name = data_info.getString("send_us_name");
                                msg_info.setSend_us_name(send_us_name);
                            }

                            if (data_info.has("send_time")) {
                                String send_time = data_info.getString("send_time");
                                msg_info.setSend_time(send_time);
                            }
                            Log.d("info", "9999999999999999999999");
                            Log.d("info", "msg_info" + msg_info.toString());
                            // 添加到mList
                            mList.add(msg_info);
                            // 刷新适配器
                            chatAdapter.notifyDataSetChanged();
                            msg_list_view.setSelection(mList.size());
                            // 查询聊天记录
                            querychat();
                        } else if (jsonObject.has("info")) {
                            Toast.makeText(OnlineCustomer.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SEND_INFO:
                    String sendResponse = (String) msg.obj;
                    Log.d("info", "返回消息：" + sendResponse);
                    try {
                        JSONObject jsonObject = new JSONObject(sendResponse);
                        // Only a tag other than "success" marks the send failed; a response
                        // without a tag is treated as delivered.
                        if (jsonObject.has("tag")) {
                            String tag = jsonObject.getString("tag");
                            if (!tag.equals("success")) {
                                Toast.makeText(OnlineCustomer.this, "发送失败", Toast.LENGTH_SHORT).show();
                                Msg msg_error = (Msg) mList.get(mList.size() - 1);
                                msg_error.setSend_state(false);
                                chatAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case CHAT_RECORD:
                    String records = (String) msg.obj;
                    try {
                        JSONArray jsonArray = new JSONArray(records);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Msg msg_info = new Msg();
                            // The server's sender type goes into the same field locally sent
                            // messages set to 2, so the adapter places both kinds the same way.
                            if(jsonObject.has("send_us_type")){
                                int send_us_type = jsonObject.getInt("send_us_type");
                                msg_info.setType(send_us_type);
                            }
                            if(jsonObject.has("send_time")){
                                // Cut to the first 19 characters, the length of the local
                                // timestamp pattern, so both kinds compare as strings. The value
                                // needs at least that many characters.
                                String send_time = jsonObject.getString("send_time").substring(0, 19);
                                msg_info.setSend_time(send_time);
                            }
                            if (jsonObject.has("msg_type")) {
                                msg_info.setMsg_type(jsonObject.getInt("msg_type"));
                            }
                            if (jsonObject.has("content")) {
                                msg_info.setContent(jsonObject.getString("content"));
                            }
                            if(jsonObject.has("img_path")){
                                String img_path = jsonObject.getString("img_path");
                                msg_info.setImg_path(img_path);
                            }
                            // History entries are appended after the session entry and any local
                            // entries, and they all sort together below.
                            mList.add(msg_info);
                        }

                        // listsort sorts in place and returns the same object, so the adapter
                        // still holds the list that is assigned back here.
                        mList = listsort(mList);   // 将消息按发送的时间从小到大排序
                        // 更新聊天消息，并且滚动到最后
                        chatAdapter.notifyDataSetChanged();
                        msg_list_view.setSelection(mList.size());   // 将ListView定位到最后一行
                        // 获取消息图片
                        getChatImage(mList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_IMG:
                    chatAdapter.notifyDataSetChanged();
                    msg_list_view.setSelection(mList.size());   // 将ListView定位到最后一行
                    Log.d("info", "图片刷新");
                    break;

                case UPLOAD_IMAGE:
                    // The response is only logged; the entry was already added on the main thread
                    // before this message was sent.
                    String upload_response = (String) msg.obj;
                    Log.d("info", "发送图片：" + upload_response);
                    chatAdapter.notifyDataSetChanged();
                    msg_list_view.setSelection(mList.size());   // 将ListView定位到最后一行
                    break;
                // Posted by showDialog and destroyDialog, so the dialog is always touched on the
                // main looper.
                case sdialog:
                    ssDialog(); // 显示对话框
                    break;
                case hdialog:
                    hDialog();  // 取消显示对话框
                    break;

            }
        }
    };

    /**
     * 接收消息
     */
    public static Handler handlers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RECEIVE_INFO:
                    Log.d("info", "收到图片");
                    String message = (String) msg.obj;  // 接收消息
                    // Before the chat screen is first opened there is no list; the message comes
                    // with the history that screen loads.
                    if (message != null && mList != null) {
                        Log.d("info", "不为空");
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            Msg msg_info = new Msg();
                            // The id lets updateImage find this entry again once its picture is
                            // downloaded.
                            if (jsonObject.has("id")) {
                                int id = jsonObject.getInt("id");
                                msg_info.setId(id);
                            }
                            if (jsonObject.has("send_us_type")) {
                                int send_us_type = jsonObject.getInt("send_us_type");
                                msg_info.setType(send_us_type);
                            }
                            if (jsonObject.has("send_us_id")) {
                                msg_info.setSend_us_id(jsonObject.getInt("send_us_id"));
                            }
                            if (jsonObject.has("send_us_name")) {
                                msg_info.setSend_us_name(jsonObject.getString("send_us_name"));
                            }
                            if (jsonObject.has("recv_us_id")) {
                                msg_info.setRecv_us_id(jsonObject.getInt("recv_us_id"));
                            }
                            if (jsonObject.has("send_time")) {
                                msg_info.setSend_time(jsonObject.getString("send_time"));
                            }
                            if (jsonObject.has("content")) {
                                msg_info.setContent(jsonObject.getString("content"));
                            }
                            if (jsonObject.has("msg_type")) {
                                msg_info.setMsg_type(jsonObject.getInt("msg_type"));
                            }
                            if (jsonObject.has("img_path")) {
                                msg_info.setImg_path(jsonObject.getString("img_path"));
                            }
                            // Pushed messages are appended without sorting, so they appear at the
                            // end in arrival order.
                            mList.add(msg_info);
                            // A message without msg_type is no picture; the refresh below still runs.
                            if (jsonObject.optInt("msg_type") == 2) {
                                Log.d("info", "更新图片发" + jsonObject.getString("img_path"));
                                updateImage(mList, jsonObject.getInt("id"));
                            }

                            chatAdapter.notifyDataSetChanged();
                            msg_list_view.setSelection(mList.size());   // 将ListView定位到最后一行
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case UPDATE_IMAGE:
                    // The bitmap was set on the matching entry by updateImage's worker; this makes
                    // the adapter redraw it.
                    chatAdapter.notifyDataSetChanged();
                    msg_list_view.setSelection(mList.size());
                    Log.d("info", "图片刷新3");
                    break;
                // Posted by getChatImage after each history picture download, including failed
                // ones.
                case SHOW_IMG:
                    chatAdapter.notifyDataSetChanged();
                    msg_list_view.setSelection(mList.size());
                    Log.d("info", "图片刷新2");
                    break;
            }
        }
    };

    // 对收到的信息进行排序
    private List<Msg> listsort(List<Msg> list) {
        // A null list is returned as null without sorting.
        if (list != null) {  // 需要排序的数组不能为空
            Collections.sort(list, new Comparator<Msg>() { // 使用匿名内部类排序
                @Override
                public int compare(Msg m1, Msg m2) {

                    // String order matches time order because the pattern has fixed width and zero
                    // padding. For example, "09:05:00" sorts before "10:00:00" because '0' is less
                    // than '1'. Every entry needs a non-null send time.
                    return m1.getSend_time().compareTo(m2.getSend_time());
                }
            });
        }
        return list;
    }

    // 获取聊天记录中的消息图片
    private static void getChatImage(final List<Msg> mList) {
        // Static, so it can work on a list passed in by the handler. Each qualifying entry gets
        // its own download thread.
        if (mList.size() != 0) {
            for (int i = 0; i < mList.size(); i++) {
                final Msg msg = mList.get(i);
                // Entries that already hold a bitmap, such as pictures sent from this device, are
                // skipped, so only pictures known by path alone are downloaded.
                if (msg.getImg_path() != null && msg.getBitmap() == null) { // 数据中存在图片名，但是没有对应的图片

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 通过图片路径获取图片信息
                            Bitmap bitmap = HttpUtil.getImg(msg.getImg_path());
                            if (bitmap != null) {
                                // 设置图片
                                msg.setBitmap(bitmap);
                            }
                            // Sent even when the download failed, so the list refreshes once for
                            // every thread started.
                            Message message = new Message();
                            message.what = SHOW_IMG;
                            message.obj = bitmap;
                            handlers.sendMessage(message);
                            if (bitmap != null) {
                                Log.d("info", "bitmap size=" + bitmap.getByteCount());
                            }

                        }
                    }).start();
                }
            }
        }

    }

    // 当收到图片时更新消息

    private static void updateImage(final List<Msg> list, final int id) {
        Log.d("info", "进入updateImage");
        // Every entry whose id matches starts its own download, so duplicate ids download the
        // picture once for each entry.
        for (int i = 0; i < list.size(); i++) {
            final Msg msg = list.get(i);
            if (msg.getId() == id) {
                final String path = msg.getImg_path();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = HttpUtil.getImg(path);
                        // A failed download sends no message, and the entry stays without a
                        // picture.
                        if (bitmap != null) {
                            Log.d("info", "bitmap不为空" + bitmap.getByteCount());
                            msg.setBitmap(bitmap);
                            Message message = new Message();
                            message.obj = 0;
                            message.what = UPDATE_IMAGE;
                            OnlineCustomer.handlers.sendMessage(message);
                        }

                    }

                }).start();
            }
        }
    }

    /**
     * 显示进度条对话框
     */

    @Override
    public void showDialog() {
        // Both dialog callbacks only post a message. The dialog work then runs on the instance
        // handler's main looper, whichever thread calls them.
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
     * 加载框
     */
    private static LoadingDialog mLoadingDialog = null;

    public void ssDialog() {
        // Created on first use with this screen as its context and reused on later calls.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.showDialog(this);
        }
        // A finishing screen does not show the dialog, although it may already have been created
        // above.
        if (!isFinishing()) { // 如果界面已经消亡，则不显示
            mLoadingDialog.show();
        }

    }

    /**
     * 取消对话框;
     */

    public void hDialog() {
        // Dismisses the dialog but keeps the reference, so the next ssDialog shows the same dialog
        // again.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference makes the next screen create a dialog tied to itself
        // rather than reuse one tied to this destroyed screen.
        if (mLoadingDialog != null) {
            mLoadingDialog = null;
        }
    }

}
