/*
 * Shows an invitation screen: on creation three worker threads fetch the invite rules, the
 * leaderboard and the invite details over HTTP, and each posts its raw reply as a typed message to
 * a main-thread handler. That handler parses the JSON and fills the rules table, a top-four
 * leaderboard and an auto-scrolling list of current invitations. The current and history rank
 * lists are filled only by the leaderboard reply and are reused when the two tabs are clicked. A
 * bottom share sheet lets a logged-in user send a webpage link carrying their username to a WeChat
 * chat or timeline, or fetch a QR code image shown in a full-screen popup. Loading-dialog requests
 * from CallDialog go through the same handler, so they always run on the main thread.
 */
package com.valrevia.PMTAndroid.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.CallCode;
import com.valrevia.PMTAndroid.basic.CallDialog;
import com.valrevia.PMTAndroid.basic.MyActivityManager;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.entity.ClientUser;
import com.valrevia.PMTAndroid.entity.Invide_details;
import com.valrevia.PMTAndroid.util.AutoInto;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.util.MyAdapter;
import com.valrevia.PMTAndroid.util.SharePreferencesSave;
import com.valrevia.PMTAndroid.utils.MenuStyle;
import com.valrevia.PMTAndroid.utils.XmlToBitmap;
import com.valrevia.PMTAndroid.wxapi.WXEntryActivity;
import com.valrevia.PMTAndroid.wxapi.bean.Util;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves both the activity's own views and the views of the share sheet and QR
 * popup, because those popups register this instance when they are inflated; CallCode only logs,
 * and CallDialog drives the loading dialog.
 */
public class RecommendFriend extends AppCompatActivity implements View.OnClickListener,CallCode,CallDialog{
    private TextView text_top,text_rules,text1,text2,text_01,text_02,text_remove;
    private ImageView img_back,img1,img_pic,img_close,img_ifwechat,img_ifcode,img_ifcircle;
    private TextView current_level,history_level;
    private View current_view,history_view;
    private RecyclerView mRecyclerView;
    private Button bottoms;
    private TableLayout table_rule,table_level;
    private TableRow row_rule;
    private LinearLayout linear_level;
    /**
     * popupWindow is the share sheet; it is rebuilt on every showShareWindow call and set to null
     * by onTouchEvent. codewindow is the full-screen QR popup.
     */
    private PopupWindow popupWindow,codewindow;
    private ArrayList<Invide_details> mWinnlist;
    private Handler mHandler;
    private static RecommendFriend recommendFriend;
    /**
     * All of these codes are dispatched by one switch in handler, so they must stay distinct from
     * sdialog and hdialog (5 and 6).
     */
    private final int IMAGE_SUCCESS=1;
    private final int QUERY_RULE=2;
    private final int INVITE_INFO=3;
    private final int INVITE_LEVEL=4;
    private static final int  sdialog=5;
    private static final int  hdialog=6;
    /**
     * Static, so each onCreate overwrites it; shareText uses whichever instance was created last.
     */
    private static IWXAPI iwxapi;
    /**
     * Static and created lazily in ssDialog; onDestroy clears it so that a later instance builds a
     * new dialog bound to itself.
     */
    private static LoadingDialog mLoadingDialog;
    //排行榜集合
    private ArrayList<Invide_details> currentlist=new ArrayList<>();
    /**
     * Entries with time_type 0 go to currentlist and those with time_type 1 go to lastlist. Both
     * lists are only ever appended to, so a second leaderboard reply would add to the entries
     * already held.
     */
    private ArrayList<Invide_details> lastlist=new ArrayList<>();
    /**
     * Auto-scroll task that reposts itself through mHandler; onDestroy removes it.
     */
    private Runnable mRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_friend);
        // Static handle to the most recently created instance.
        recommendFriend=this;
        initview();
    }

    /**
     * Binds the views and starts the three queries. Their threads finish in any order, and each
     * reply case in handler touches only its own views, so the order does not matter.
     */
    private void initview(){
        MenuStyle.setBar(this);
        img_back=findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        text_top=findViewById(R.id.topback_text);
        text_top.setText("邀请好友");

        current_level=findViewById(R.id.current_level);
        history_level=findViewById(R.id.history_level);
        current_view=findViewById(R.id.current_view);
        history_view=findViewById(R.id.history_view);

        current_level.setOnClickListener(this);
        history_level.setOnClickListener(this);

        text_rules=findViewById(R.id.text_rules);
        text_rules.setOnClickListener(this);
        bottoms=findViewById(R.id.bottoms);
        bottoms.setOnClickListener(this);
        table_rule=findViewById(R.id.table_rule);
        table_level=findViewById(R.id.table_level);

        queryrule();
        queryLevel();
        queryInvite();
        // The third argument asks the SDK to check the app signature; the API object is used only
        // later, from shareText.
        iwxapi= WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);


    }

    @Override
    public void onClick(View view) {
        // The ids handled here include popup views that exist only after showShareWindow or
        // showcode has inflated them.
        switch (view.getId()){
            case R.id.text_rules:
                Intent intent=new Intent(this,activity_rules.class);
                startActivity(intent);
                break;
            case R.id.bottoms:
                showShareWindow();
                break;
            case R.id.img_back:
                finish();
                break;
            // Switching tabs swaps the underline, clears the table and redraws it from the cached
            // list; an empty list leaves the table blank.
            case R.id.current_level:
              current_view.setVisibility(View.VISIBLE);
              history_view.setVisibility(View.INVISIBLE);
                // parseLevel only appends rows, so without this clear the other tab's rows would
                // remain.
                table_level.removeAllViews();
                if(currentlist.size()>0){
                    parseLevel(currentlist);
                }
              break;
            case R.id.history_level:
                history_view.setVisibility(View.VISIBLE);
                current_view.setVisibility(View.INVISIBLE);
                table_level.removeAllViews();
                if(lastlist.size()>0){
                    parseLevel(lastlist);
                }
                break;
            //分享
            case R.id.text_remove:
                popupWindow.dismiss();
                break;
            // Type 3 shares a webpage link; scene 0 is the chat session and scene 1 (below) is the
            // timeline. The sheet is closed whether or not a share was sent.
            case R.id.img_ifwechat:
                String phone=getphone();
                if(phone!=null){
                    shareText(3,0,phone);
                }else{
                    Toast.makeText(this,"请登录后分享",Toast.LENGTH_LONG).show();
                }
                if(popupWindow!=null){
                    popupWindow.dismiss();
                }
                break;
            case R.id.img_ifcircle:
                String phone1=getphone();
                if(phone1!=null){
                    shareText(3,1,phone1);
                }else{
                    Toast.makeText(this,"请登录后分享",Toast.LENGTH_LONG).show();
                }
                if(popupWindow!=null){
                    popupWindow.dismiss();
                }
                break;
            // The sheet is not closed here: on success the IMAGE_SUCCESS case closes it, and on
            // failure it stays open.
            case R.id.img_ifcode:
                String phone2=getphone();
                if(phone2!=null){
                    img_code(phone2);
                }else{
                    Toast.makeText(this,"请先登录",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.img_close:
                codewindow.dismiss();
                break;
        }
    }

    /**
     * 获取登陆用户
     */

    public static String getphone(){
        ClientUser clientUser=(ClientUser) SharePreferencesSave.getBean(MyActivityManager.getInstance().
                getCurrentActivity(),"clientUser");
          if(clientUser!=null){
              if(clientUser.getUsername()!=null){
                  return clientUser.getUsername();
              }
          }
          return null;
    }

    /**
     * 显示分享弹框
     */
    @SuppressLint("WrongConstant")
     private void showShareWindow(){
        // Each call inflates a new sheet and rebinds its image fields. Setting the window alpha to
        // 0.5 dims the activity behind it, and the dismiss listener restores it.
        View contentView= LayoutInflater.from(this).inflate(
                 R.layout.share_window,
                 null,false);
        img_ifwechat=contentView.findViewById(R.id.img_ifwechat);
        img_ifcode=contentView.findViewById(R.id.img_ifcode);
        img_ifcircle=contentView.findViewById(R.id.img_ifcircle);
        text_remove=contentView.findViewById(R.id.text_remove);
        text_remove.setOnClickListener(this);
        img_ifcode.setOnClickListener(this);
        img_ifcircle.setOnClickListener(this);
        img_ifwechat.setOnClickListener(this);

        WindowManager.LayoutParams lp=getWindow().getAttributes();
        lp.alpha=0.5f;
        getWindow().setAttributes(lp);

         popupWindow=new PopupWindow(contentView,
                 ViewGroup.LayoutParams.MATCH_PARENT,
                 ViewGroup.LayoutParams.WRAP_CONTENT);
         popupWindow.setFocusable(true);
         popupWindow.setTouchable(true);
         popupWindow.setOutsideTouchable(true);

         // A background drawable is set because older platform versions need one before outside
         // touches and the back key can dismiss a PopupWindow.
         popupWindow.setBackgroundDrawable(getDrawable());
         // Restores full opacity on every dismissal path: cancel, share, outside touch, or the QR
         // image arriving.
         popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
             @Override
             public void onDismiss() {
                 WindowManager.LayoutParams lp=getWindow().getAttributes();
                 lp.alpha=1f;
                 getWindow().setAttributes(lp);
             }
         });

         popupWindow.update();
      View rootview = getWindow().getDecorView();
      // Anchored to the bottom of the decor view at full width and wrap-content height.
      popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);

    }

    /**
     * 点击PopupWindow面板外面灰色区域后，dismiss掉PopupWindow
     * @param event
     * @return
     */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed land here. The sheet is closed and the reference is
        // cleared, while showShareWindow always builds a new one.
        if(popupWindow!=null && popupWindow.isShowing()){
            popupWindow.dismiss();
            popupWindow=null;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 显示二维码图片
     * @param bitmap
     */
    private void showcode(Bitmap bitmap){
        // Full-screen popup showing the downloaded bitmap, closed by img_close. Because it is
        // created non-focusable, the back key goes to the activity rather than to the popup.
        View codeview=((LayoutInflater)this.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.img_code,null,false);
        img_pic=codeview.findViewById(R.id.img_pic);
        img_close=codeview.findViewById(R.id.img_close);
        img_close.setOnClickListener(this);
          img_pic.setImageBitmap(bitmap);
        codewindow=new PopupWindow(codeview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,false);

        View rootView = getWindow().getDecorView();
        //显示窗口
        codewindow.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);

    }

    /**
     * 弹框使用的半透明椭圆背景
     * @return
     */
    private Drawable getDrawable() {
        // Oval filled with the half-transparent color resource; it serves as the share sheet
        // background.
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(getResources().getColor(R.color.color_half_translate));
        return drawable;
    }

    //得到二维码图片
    private void img_code(final String phone){
        // Downloads the QR image for FACE_SHARE plus the username off the main thread. A bitmap is
        // posted to handler as IMAGE_SUCCESS, and a null result shows a toast instead.
        new Thread(new Runnable() {
            @Override
            public void run() {
               Bitmap result=HttpUtil.getImg(HttpUtil.FACE_SHARE+phone);
               if(result!=null){
                   Message msg=new Message();
                   msg.what=IMAGE_SUCCESS;
                    msg.obj=result;
                    handler.sendMessage(msg);
               }else{
                   // The toast is shown on the main thread, so this worker ends.
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           Toast.makeText(RecommendFriend.this, "二维码获取失败", Toast.LENGTH_LONG).show();
                       }
                   });
               }
            }
        }).start();
    }

   //查询邀请规则
    private void queryrule(){
        // Accepts only a reply that is a JSON string literal wrapping an array, that is, text
        // starting with a quote followed by "[{". The outer quotes are cut off and every backslash
        // is removed to unescape the inner quotes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String rules=HttpUtil.okhttpGet(HttpUtil.QUERY_RULE,RecommendFriend.this);
                if(rules!=null){
                    if(rules.startsWith("\"[{")){
                        String data=rules.substring(1,rules.length()-1);
                        // The regex "\\\\" matches one literal backslash, so [{\"type\":\"3\"}]
                        // becomes [{"type":"3"}]. Backslashes inside the rule text itself are
                        // removed as well.
                        String newdata=data.replaceAll("\\\\","");
                        Message msg=new Message();
                        msg.obj=newdata;
                        msg.what=QUERY_RULE;
                        handler.sendMessage(msg);
                    }
                }
            }
        }).start();
    }

    //查询邀请详情

  private void queryInvite(){
        // Only a reply starting with "[{" (a non-empty array of objects) is forwarded. Null, "[]"
        // or any other text is just logged, so the invitation list is never set up.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result=HttpUtil.okhttpGet(HttpUtil.QUERY_INVITE_FRIEND,RecommendFriend.this);
                if(result!=null){
                    if(result.startsWith("[{")){
                        Message msg=new Message();
                        msg.what=INVITE_INFO;
                        msg.obj=result;
                        handler.sendMessage(msg);
                    }
                }
                Log.d("info","邀请详情："+result);
            }
        }).start();
  }


    @SuppressLint("HandlerLeak")
    private  Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case IMAGE_SUCCESS:
                 Bitmap bitmap=(Bitmap) msg.obj;
                 // Dismissing the share sheet also restores the window alpha through its dismiss
                 // listener before the QR popup opens.
                 popupWindow.dismiss();
                   showcode(bitmap);
                    break;
                case QUERY_RULE:
                    String data=(String) msg.obj;
                    try {
                        // One linear_rule row is inflated per array object, and it shows type with
                        // the "人" suffix and con_content. Objects without "type" still add a row
                        // with the layout's default text. A JSONException, for example a missing
                        // con_content, ends the loop, and rows already added stay.
                        JSONArray array=new JSONArray(data);
                        table_rule.removeAllViews();
                        for(int i=0;i<array.length();i++){
                            JSONObject rowobject=array.getJSONObject(i);
                            View rowview=View.inflate(RecommendFriend.this,R.layout.linear_rule,null);
                            text_01=rowview.findViewById(R.id.text_01);
                            text_02=rowview.findViewById(R.id.text_02);
                            if(rowobject.has("type")){
                                text_01.setText(rowobject.getString("type")+"人");
                                text_02.setText(rowobject.getString("con_content"));
                            }
                            table_rule.addView(rowview);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case INVITE_INFO:
                    String info=(String) msg.obj;
                   // AutoInto maps the JSON to Invide_details objects. initView must run before
                   // initDatas because initDatas uses mRecyclerView.
                   List<Object> list=AutoInto.getInstanceEntity(info, Invide_details.class);
                   if(list.size()!=0){
                       initView();
                       initDatas(list);
                   }
                    break;
                case INVITE_LEVEL:
                    String level=(String) msg.obj;
                   // Entries are split by time_type (0 current, 1 history), and any other value is
                   // dropped. Collections.sort needs Invide_details to be Comparable, and its
                   // compareTo decides the ranking.
                   List<Object> levelList=AutoInto.getInstanceEntity(level,Invide_details.class);
                    if(levelList.size()>0){
                        for(int i=0;i<levelList.size();i++){
                            Invide_details levelDetail=(Invide_details) levelList.get(i);
                            //如果为当前时间
                            if(levelDetail.getTime_type()==0){
                                currentlist.add(levelDetail);
                            }
                            //如果为历史排行
                            if(levelDetail.getTime_type()==1){
                                lastlist.add(levelDetail);
                            }
                        }
                        if(currentlist.size()!=0){
                            table_level.removeAllViews();
                            Collections.sort(currentlist);
                            // j counts the rows added and the loop breaks once j reaches 4, so at
                            // most four rows appear. For six entries, rows are drawn for i = 0 to
                            // 3, and the log runs only for the first three. Ranks 1 to 3 get medal
                            // images, and the fourth row keeps the layout's image.
                            for(int i=0,j=0;i<currentlist.size();i++){
                                j++;
                                Invide_details detail=currentlist.get(i);
                                View viewParse=View.inflate(RecommendFriend.this,R.layout.linear_invite_level,null);
                                text1=viewParse.findViewById(R.id.text1);
                                text2=viewParse.findViewById(R.id.text2);
                                img1=viewParse.findViewById(R.id.img01);
                                text1.setText(detail.getInviter_phone());
                                text2.setText(detail.getInvite_num()+"");
                                if(i+1==1){
                                    img1.setImageResource(R.drawable.invite_rank1);
                                }
                                if(i+1==2){
                                    img1.setImageResource(R.drawable.invite_rank2);
                                }
                                if(i+1==3){
                                    img1.setImageResource(R.drawable.invite_rank3);
                                }
                                table_level.addView(viewParse);
                                if(j>=4){//表明只显示前四名
                                    break;
                                }
                                //打印
                                Log.d("info","排行======"+currentlist.get(i));
                            }
                        }
                        // The history list is only sorted here; it is drawn when the history tab
                        // is clicked.
                        if(lastlist.size()!=0){
                            Collections.sort(lastlist);
                        }
                    }
                    break;
                // Dialog requests arrive through showDialog and destroyDialog.
                case  sdialog:
                    ssDialog();
                    break;
                case hdialog:
                    hDialog();
                    break;
            }
        }
    };

    /**
     * 初始化数据并开始自动滚动
     */
    private void initDatas(List<Object> list) {
        // mWinnlist is created once and then appended to. Only time_type 0 entries are kept,
        // copied through the two-argument constructor with inviter and invitee phone.
        if (mWinnlist == null) {
            mWinnlist = new ArrayList<>();
        }
        for(int i=0;i<list.size();i++){
           Invide_details details=(Invide_details) list.get(i);
            if(details.getTime_type()==0){
                //表明为当前时间
                mWinnlist.add(new Invide_details(details.getInviter_phone(),details.getInvitee_phone()));
            }
        }
        MyAdapter adapter=new MyAdapter(mWinnlist,this);
        mRecyclerView.setAdapter(adapter);
        mHandler = new Handler();
        // Scrolls 5 px every 200 ms, about 25 px per second, and reposts itself until onDestroy
        // removes it.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                mRecyclerView.smoothScrollBy(0, 5);// 每次滚动5像素
                mHandler.postDelayed(this, 200);// 每隔200毫秒滚动
            }
        };
        mHandler.post(mRunnable);
    }

    private void initView() {
        // Gives the list a vertical LinearLayoutManager; this must happen before an adapter is set
        // in initDatas.
        mRecyclerView = findViewById(R.id.rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without removing the pending runnable, the self-reposting scroll task would keep running
        // after the activity is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        if(mLoadingDialog!=null){
            mLoadingDialog=null;
        }

    }

    //查询邀请排行规则
    private void queryLevel(){
        // Uses the same "[{" gate as queryInvite; any other reply leaves both rank lists empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
               String result=HttpUtil.okhttpGet(HttpUtil.QUERY_LEVEL,RecommendFriend.this);
               if(result!=null){
                   if(result.startsWith("[{")){
                       //说明是json数组
                       Message msg=new Message();
                       msg.obj=result;
                       msg.what=INVITE_LEVEL;
                       handler.sendMessage(msg);
                   }
               }
            }
        }).start();
    }

   //解析排行榜
    private void parseLevel(ArrayList<Invide_details> inviteList){
        // j advances with i, so the loop breaks at i == 4 and at most four rows are appended. The
        // caller clears the table first, and the list is already sorted by the INVITE_LEVEL case.
        if(inviteList.size()>0){
            for(int i=0,j=0;i<inviteList.size();i++,j++){
                if(j>=4){//表明只显示前四名
                    break;
                }
                Invide_details detail=inviteList.get(i);
                View viewParse=View.inflate(RecommendFriend.this,R.layout.linear_invite_level,null);
                text1=viewParse.findViewById(R.id.text1);
                text2=viewParse.findViewById(R.id.text2);
                img1=viewParse.findViewById(R.id.img01);
                text1.setText(detail.getInviter_phone());
                text2.setText(detail.getInvite_num()+"");
                if(i+1==1){
                    img1.setImageResource(R.drawable.invite_rank1);
                }
                if(i+1==2){
                    img1.setImageResource(R.drawable.invite_rank2);
                }
                if(i+1==3){
                    img1.setImageResource(R.drawable.invite_rank3);
                }
                table_level.addView(viewParse);
            }
        }
    }

    @Override
    public void callCode(String code) {
      Log.d("info","分享回调");
    }

    /**
     * type 1 sends fixed text to a chat and ignores scene, type 2 sends the logo image, and type 3
     * sends a webpage link; any other type sends nothing. The activity is stored in
     * WXEntryActivity.activity so the share callback can reach it, and the app is registered again
     * on each call.
     */
    private void shareText(int type,int scene,String phone) {
        //记录当前页面，供分享回调使用
        WXEntryActivity.activity=this;
        //将该app注册到微信
        iwxapi.registerApp("YOUR_WX_APP_ID");
        // 初始化一个WXTextObject对象，填写分享的文本内容
        if(type==1){
            WXTextObject textObject = new WXTextObject();
            textObject.text = "跑满天分享";
            // 用WXTextObject对象初始化一个WXMediaMessage对象，填写分享的文本内容
            WXMediaMessage mediaMessage = new WXMediaMessage();
            mediaMessage.mediaObject = textObject;
            mediaMessage.description = "跑满天分享";
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            //transaction字段用于唯一标识一个请求
            req.transaction = buildTransaction("text");
            req.message = mediaMessage;
            //文本固定发送给朋友
            req.scene=0;
            iwxapi.sendReq(req);
        }
        if(type==2){
            // 初始化 WXImageObject和 WXMediaMessage 对象
            //将res下面的图片转换为bitmap格式的图片便于包装分享
            Bitmap bitmap= XmlToBitmap.getBitmapFromVectorDrawable(this, R.drawable.ic_tongzhi_logo);
            WXImageObject imageObject = new WXImageObject(bitmap);
            WXMediaMessage mediaMessage = new WXMediaMessage();
            mediaMessage.mediaObject = imageObject;
            // 设置缩略图
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
            mediaMessage.thumbData = Util.bmpToByteArray(thumb, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("imgshareappdata");
            req.message = mediaMessage;
            // Scene is passed through unchanged: 0 is the chat session and 1 is the timeline.
            req.scene=scene;
            iwxapi.sendReq(req);
        }
        if(type==3){
           //直接分享网页
            WXWebpageObject webObject=new WXWebpageObject();
            // The username from getphone is appended as the data query parameter.
            webObject.webpageUrl="https://www.share.example/xshd/media/read/code/image?data="+phone;
            WXMediaMessage mediaMessage=new WXMediaMessage(webObject);
            mediaMessage.title="跑满天";
            mediaMessage.description="邀请活动";
            // 设置缩略图
            Bitmap thumb = Bitmap.createScaledBitmap(XmlToBitmap.getBitmapFromVectorDrawable(this, R.drawable.ic_tongzhi_logo),
                    150, 150, true);
            mediaMessage.thumbData = Util.bmpToByteArray(thumb, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = mediaMessage;
            /**
             * 发送到朋友圈 WXSceneTimeline
             * 发送给朋友 WXSceneSession
             * 添加到微信收藏 WXSceneFavorite
             */
            req.scene=scene;
            // 调用api接口，发送数据到微信
            iwxapi.sendReq(req);
        }
    }
    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, e.g. "webpage" followed by the
        // millis, so each request gets its own transaction id; a null type gives the millis alone.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void showDialog() {
        // May be called from any thread; posting sdialog makes ssDialog run on the main thread,
        // and Message.obtain reuses a pooled message.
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

    /**
     * Builds the dialog only when the static reference is empty, and shows it only if the activity
     * is not finishing, so nothing is shown on a window being torn down.
     */
    public  void ssDialog(){
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.showDialog(this);
        }
        if (!isFinishing()) {
            mLoadingDialog.show();
        }

    }

    /**
     * Hides the dialog but keeps the reference, so the next ssDialog shows the same instance
     * again.
     */
    public void hDialog(){
        if(mLoadingDialog!=null){
            mLoadingDialog.dismiss();
        }
    }
}
