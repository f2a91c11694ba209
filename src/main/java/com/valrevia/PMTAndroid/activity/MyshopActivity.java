/*
 * Shows a shop screen with two panels: a category panel that lists goods grouped by type, and an
 * order panel that shows badge counts per order state. On creation it starts two background
 * downloads that keep the raw category and goods JSON in static strings. showshop later builds one
 * tab per category from them, and both showView and the search TextWatcher filter the goods JSON
 * into goodsList, which the ListShopAdapter draws. Background work reaches the views only through
 * the handler, which dispatches by message code to order badges, the SHOP redraw and the loading
 * dialog. Clicks switch panels, open MyOrder with a number extra from 1 to 6, or open the address
 * list or a goods detail screen.
 */
package com.valrevia.PMTAndroid.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevia.PMTAndroid.Adapter.ListShopAdapter;
import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.CallDialog;
import com.valrevia.PMTAndroid.dialog.LoadingAnimation;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.entity.Goods;
import com.valrevia.PMTAndroid.entity.User;
import com.valrevia.PMTAndroid.util.AutoInto;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.util.SaveGoodsImage;
import com.valrevia.PMTAndroid.utils.MenuStyle;
import com.valrevia.PMTAndroid.websocket.CallBackListener;
import com.valrevia.PMTAndroid.websocket.CallBackListenerMap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import q.rorbin.badgeview.QBadgeView;

public class MyshopActivity extends AppCompatActivity implements View.OnClickListener, CallBackListener,CallDialog {
    /**
     * Message codes ORDER_NUM (1), sdialog (2), hdialog (3) and SHOP (4) are distinct so that
     * handleMessage can tell them apart; a new code must not reuse one of these values.
     */
    private final int ORDER_NUM=1;
    private LinearLayout layout_pay,layout_send_goods,layout_take_over,layout_appraise,layout_after;
    private ImageView tablelay_shopImage;
    private Button but_categories,but_shop;
    private ImageView img_back;
    private EditText edt_search;
    private TextView topback_text,text_name,text_all,button_type,tablelay_text01,tablelay_text02,tablelay_text03,text_type;
    private LinearLayout linear_address,linear_categories,linear_order,linear_send_goods,linear_pay,linear_take_over,linear_appraise,linear_aftermarket,linear_fenlei;
    private ListView shopListView;
    private ImageView img_send_goods,img_pay,img_aftermarket,img_appraise,img_take_over;
    private SharedPreferences sharedPreferences;
    public  static  final int SHOP=4;
    public static MyshopActivity myshopActivity;
    /**
     * Raw JSON array text for categories; it stays empty until the first download in queryshop
     * succeeds. Being static, it survives into later instances of this screen.
     */
    private static String type="";
    /**
     * Raw JSON array text for all goods, written by the second download in queryshop and parsed
     * again on every tab switch or search keystroke.
     */
    private static String goods="";
    public  static  ListShopAdapter listShopAdapter;
    /**
     * The same list object is handed to ListShopAdapter, so the code clears and refills it in
     * place and then calls notifyDataSetChanged; replacing it with a new list would leave the
     * adapter drawing the old one.
     */
    private List<Goods> goodsList=new ArrayList<>();
    private QBadgeView qBadgeView;
    /**
     * Static, so one dialog is shared across instances until onDestroy drops the reference.
     */
    private static LoadingDialog mLoadingDialog;
    private static final int sdialog=2;
    private static final int hdialog=3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar is hidden before super.onCreate runs, so the screen lays out without it.
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        // Publishes this instance through a static field so that other classes can reach the
        // running screen.
        myshopActivity = this;
        setContentView(R.layout.activity_myshop);
        initView();
    }
    private void initView() {
        MenuStyle.setBar(this);
        layout_after=(LinearLayout)findViewById(R.id.layout_after);
        layout_appraise=(LinearLayout)findViewById(R.id.layout_appraise);
        layout_take_over=(LinearLayout)findViewById(R.id.layout_take_over);
        layout_send_goods=(LinearLayout)findViewById(R.id.layout_send_goods);
        layout_pay=(LinearLayout)findViewById(R.id.layout_pay);
        img_back=(ImageView)findViewById(R.id.img_back);
        topback_text=(TextView)findViewById(R.id.topback_text);
        topback_text.setText("商品分类");
        img_back.setOnClickListener(this);
        //设置地址
        linear_address=(LinearLayout)findViewById(R.id.linear_address);
        linear_address.setOnClickListener(this);
        linear_categories=(LinearLayout)findViewById(R.id.linear_categories);
        linear_order=(LinearLayout)findViewById(R.id.linear_order);
        but_categories=(Button)findViewById(R.id.but_categories);
        but_shop=(Button)findViewById(R.id.but_shop);
        but_categories.setOnClickListener(this);
        but_shop.setOnClickListener(this);
        edt_search=(EditText) findViewById(R.id.edt_search);
        edt_search.addTextChangedListener(textWatcher);
        text_name=(TextView)findViewById(R.id.text_name);
        text_all=(TextView)findViewById(R.id.text_all);
        text_all.setOnClickListener(this);
        //设置布局的点击事件
        linear_send_goods=(LinearLayout)findViewById(R.id.linear_send_goods);
        linear_send_goods.setOnClickListener(this);
        linear_pay=(LinearLayout)findViewById(R.id.linear_pay);
        linear_pay.setOnClickListener(this);
        linear_take_over=(LinearLayout)findViewById(R.id.linear_take_over);
        linear_take_over.setOnClickListener(this);
        linear_appraise=(LinearLayout)findViewById(R.id.linear_appraise);
        linear_appraise.setOnClickListener(this);
        linear_aftermarket=(LinearLayout)findViewById(R.id.linear_aftermarket);
        linear_aftermarket.setOnClickListener(this);
        img_send_goods=(ImageView)findViewById(R.id.img_send_goods);
        img_pay=(ImageView)findViewById(R.id.img_pay);
        img_aftermarket=(ImageView)findViewById(R.id.img_aftermarket);
        img_appraise=(ImageView)findViewById(R.id.img_appraise);
        img_take_over=(ImageView)findViewById(R.id.img_take_over);
        text_type=(TextView)findViewById(R.id.text_type);
        text_type.setOnClickListener(this);
        shopListView = (ListView) findViewById(R.id.shopListView);
        // The adapter gets goodsList itself, not a copy, which is why the filtering methods only
        // mutate that list.
        listShopAdapter=new ListShopAdapter(goodsList,R.layout.tablelayout_shop,LayoutInflater.from(this));
        shopListView.setAdapter(listShopAdapter);
        linear_fenlei=(LinearLayout)findViewById(R.id.linear_fenlei);
        // Registers under the key "myshop" so that callbacks routed through CallBackListenerMap
        // reach this activity's CallBackListener and CallDialog methods.
        CallBackListenerMap.putListener("myshop",this);
        queryshop();
        User user= User.getInstance();
        // The nickname wins; when it is null, the stored phone number is shown instead, and if
        // that is null too the name view keeps its layout text.
        if(user.getNickname()!=null){
            text_name.setText(user.getNickname());
        }else{
            String phone=RecommendFriend.getphone();
            Log.d("info","我的信息2======"+phone);
            if(phone!=null){
                text_name.setText(phone);
            }
        }

        shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(MyshopActivity.this,Shop_details.class);
                Goods goods=(Goods) listShopAdapter.getItem(position);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // A cover bitmap is passed as full-quality JPEG bytes under "bitmap", because the
                // Goods extra alone does not carry it; goods without a cover are sent with no
                // "bitmap" extra.
                if(goods.getCoverBitmap()!=null){
                    goods.getCoverBitmap().compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    intent.putExtra("bitmap",baos.toByteArray());
                }
                Bundle bundle=new Bundle();
                bundle.putSerializable("goods",goods);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    public void showshop(){
        // Does nothing until the category download has filled type. A JSON parse error stops the
        // loop, keeping any tabs added so far.
        if(type!="" && goods!=null){
            try {
                JSONArray jsonArray=new JSONArray(type);
                final List<TextView> buttonList=new ArrayList<>();
                final List<View> lineList=new ArrayList<>();
                    // Each category object with a gt_name gets an inflated good_type view appended
                    // to linear_fenlei; existing children are not removed here, and the search
                    // watcher clears them before calling this.
                    for(int i=0;i<jsonArray.length();i++){
                        final JSONObject jsonObject=jsonArray.getJSONObject(i);
                        if(jsonObject.has("gt_name")) {
                            View view = View.inflate(this, R.layout.good_type, null);
                            final TextView button_type = (TextView) view.findViewById(R.id.button_type);
                            final View line = view.findViewById(R.id.line);
                            buttonList.add(button_type);
                            lineList.add(line);
                            button_type.setText(jsonObject.getString("gt_name"));
                            linear_fenlei.addView(view);
                            // The category whose id is the string "1" starts selected: bold text,
                            // visible underline, and its goods loaded. If none has that id, the
                            // list stays empty until a tab is tapped.
                            if (jsonObject.getString("id").equals("1")) {
                                button_type.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                                line.setVisibility(View.VISIBLE);
                                showView(goods, jsonObject);
                            }
                            // The listener captures buttonList and lineList, which are complete by
                            // the time any click happens, so one click can reset every tab before
                            // marking its own.
                            button_type.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    button_style(buttonList, lineList);
                                    button_type.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                                    line.setVisibility(View.VISIBLE);
                                    showView(goods, jsonObject);
                                }
                            });
                        }
                    }

                } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 展示view
     * @param goods
     * @param object
     */
    private void showView(String goods,JSONObject object){
        // Rebuilds the visible list for one category: goods whose gt_id equals the category's id
        // are kept. For example, with category id 2, goods with gt_id 2 and 5 give a list of just
        // the first.
        goodsList.clear();
        Log.d("info","清除---------------");
        try {
            JSONArray jsonArray=new JSONArray(goods);
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                if(jsonObject.getInt("gt_id")==object.getInt("id")) {
                    Log.d("info","商品---------------"+jsonObject);
                    // AutoInto builds a Goods object from the JSON fields; the cover bitmap comes
                    // separately from the local image store and is set only when one is found.
                    Goods shop_goods=(Goods) AutoInto.getOneInstanceEntity(jsonObject,Goods.class);
                    //图片资源本地化
                    Bitmap bitmap=SaveGoodsImage.getImage(jsonObject);
                    if (bitmap!=null){
                        shop_goods.setCoverBitmap(bitmap);
                    }
                    goodsList.add(shop_goods);

                }
            }
            Log.d("info","goodslist----"+goodsList.size());
            // Goods that fail to parse abort the loop, so the list then shows only the matches
            // found before the bad entry.
            listShopAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        // One Intent to MyOrder is built up front and used only by the order-state cases; each
        // sets "number" to pick a tab: all 1, pay 2, send 3, take over 4, appraise 5, after-sale
        // 6.
        Intent intent=new Intent(MyshopActivity.this,MyOrder.class);
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.but_categories:
                topback_text.setText("商品分类");
                linear_categories.setVisibility(View.VISIBLE);
                linear_order.setVisibility(View.GONE);
                break;
            case R.id.but_shop:
                topback_text.setText("我的商城");
                linear_categories.setVisibility(View.GONE);
                linear_order.setVisibility(View.VISIBLE);
                Log.d("info","点击我的商城");
                // Each switch to the order panel starts a fresh count download, so the badges
                // reflect the server at that moment.
                network();
                break;
            case R.id.text_all:
                intent.putExtra("number", 1);
                startActivity(intent);
                break;
            case R.id.linear_send_goods:
                intent.putExtra("number", 3);
                startActivity(intent);
                break;
            case R.id.linear_pay:
                intent.putExtra("number", 2);
                startActivity(intent);
                break;
            case R.id.linear_take_over:
                intent.putExtra("number", 4);
                startActivity(intent);
                break;
            case R.id.linear_appraise:
                intent.putExtra("number", 5);
                startActivity(intent);
                break;
            case R.id.linear_aftermarket:
                intent.putExtra("number", 6);
                startActivity(intent);
                break;
            case R.id.linear_address:
                startActivity(new Intent(MyshopActivity.this, Address_list.class));
                break;
            case R.id.text_type:
                // text_type works as a toggle whose label names the panel it will switch to: while
                // it reads 我的商城 the tap shows the order panel and relabels it 商品分类, and the other
                // way round.
                if(text_type.getText().toString().equals("我的商城")){
                    text_type.setText("商品分类");
                    topback_text.setText("我的商城");
                    linear_categories.setVisibility(View.GONE);
                    linear_order.setVisibility(View.VISIBLE);
                    network();
                }else{
                    text_type.setText("我的商城");
                    topback_text.setText("商品分类");
                    linear_categories.setVisibility(View.VISIBLE);
                    linear_order.setVisibility(View.GONE);
                }
                break;
            default:
                break;

        }

    }

    /**
     * 初始化TextView的状态的方法
     * @param buttonList
     * @param lineList
     */
    private void button_style(List<TextView> buttonList,List<View> lineList){
        //初始化button的线
        if(lineList.size()!=0){
            // Hides every underline and sets every tab back to normal weight, so that only the
            // caller's chosen tab is marked afterwards.
            for(int i=0;i<lineList.size();i++){
                lineList.get(i).setVisibility(View.INVISIBLE);
            }
        }
        if(buttonList.size()!=0){
            for(int i=0;i<buttonList.size();i++){
                buttonList.get(i).setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            }
        }

    }

    /**
     * 实时搜索
     */
    private TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            // Each keystroke drops all category tabs and the current list before rebuilding, so
            // results never pile up across changes.
            linear_fenlei.removeAllViews();
            goodsList.clear();
            // A non-empty query shows a single 全部 tab and keeps goods whose g_name contains the
            // text as a case-sensitive substring; for example "tea" keeps "green tea" but not "Tea
            // set".
            if(!s.toString().equals("")){
                View view = View.inflate(MyshopActivity.this, R.layout.good_type, null);
                final TextView button_type = (TextView) view.findViewById(R.id.button_type);
                View line = view.findViewById(R.id.line);
                line.setVisibility(View.VISIBLE);
                button_type.setText("全部");
                linear_fenlei.addView(view);
                try {
                    JSONArray jsonArray=new JSONArray(goods);
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        if(jsonObject.has("g_name")) {
                            if(jsonObject.getString("g_name").indexOf(s.toString())!=-1){
                                Goods shopgoods=(Goods) AutoInto.getOneInstanceEntity(jsonObject,Goods.class);
                                //图片资源本地化
                                Bitmap bitmap=SaveGoodsImage.getImage(jsonObject);
                                if(bitmap!=null){
                                    shopgoods.setCoverBitmap(bitmap);
                                }
                                goodsList.add(shopgoods);
                            }
                        }
                    }
                    listShopAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                }

            }else{
                Log.d("text","重新加载");
                // Clearing the search restores the category tabs and the default category's goods
                // from the stored JSON without another download.
                showshop();
            }
        }
        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * 获取商品信息
     */
    private void queryshop(){
        // The two requests run on separate threads and may finish in either order; only the goods
        // request releases the loading lock, whether or not it got data.
        LoadingAnimation.newInstance().lock(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String info=HttpUtil.okhttpGet(HttpUtil.QUERY_SHOP_TYPE,MyshopActivity.this);
                Log.d("net","商品分类====================="+info);
                // A null response leaves type as it was, so showshop keeps skipping until a later
                // success.
                if(info!=null){
                    type=info;
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String info=HttpUtil.okhttpGet(HttpUtil.QUERY_SHOP,MyshopActivity.this);
                Log.d("net","商品信息==========================="+info);
                LoadingAnimation.newInstance().unlock();
                if(info!=null){
                    goods=info;
                    // saveimage starts its own threads and needs no Looper, so this worker ends.
                    SaveGoodsImage.saveimage(info);
                }
            }
        }).start();


    }

    public Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case ORDER_NUM:
                    String json= (String) msg.obj;
                    // Only text that begins as an array of objects is parsed; any other reply,
                    // such as an error message, leaves the badges unchanged.
                    if(json.startsWith("[{")){
                        try {
                            JSONArray jsonArray=new JSONArray(json);
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject=jsonArray.getJSONObject(i);
                                if(jsonObject.has("g_state")){
                                    // A new badge view is made for each entry with g_state; states
                                    // 1 to 5 map to pay, send, take over, appraise and after-sale.
                                    // For example {"g_state":2,"num":3} puts 3 on the send-goods
                                    // layout.
                                    qBadgeView = new QBadgeView(MyshopActivity.this);
                                    if(jsonObject.getInt("g_state")==1){
                                        qBadgeView.bindTarget(layout_pay).setBadgeNumber(jsonObject.getInt("num"));
                                    }
                                    if(jsonObject.getInt("g_state")==2){
                                        qBadgeView.bindTarget(layout_send_goods).setBadgeNumber(jsonObject.getInt("num"));
                                    }
                                    if(jsonObject.getInt("g_state")==3){
                                        qBadgeView.bindTarget(layout_take_over).setBadgeNumber(jsonObject.getInt("num"));
                                    }
                                    if(jsonObject.getInt("g_state")==4){
                                        qBadgeView.bindTarget(layout_appraise).setBadgeNumber(jsonObject.getInt("num"));
                                    }
                                    if(jsonObject.getInt("g_state")==5){
                                        qBadgeView.bindTarget(layout_after).setBadgeNumber(jsonObject.getInt("num"));
                                    }

                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                    break;
                case SHOP:
                    // Builds the category tabs on the main thread once another component signals
                    // that the downloaded data is ready.
                    showshop();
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
     * 查询订单数量的方法
     */
    private void network() {
        Log.d("info","进入我的商城--------------查询条件111111");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("info","进入我的商城--------------查询条件222222");
                // The request runs on a worker thread, and its result is passed to the handler
                // because the badge views may only be changed on the main thread.
                String json= HttpUtil.okhttpGet(HttpUtil.QUERY_SHOP_NUM,MyshopActivity.this);
                Log.d("info","订单数量："+json);
                // No message is sent when the request returns null, so a failed request leaves the
                // badges as they were.
                if(json!=null){
                    Message message=new Message();
                    message.what=ORDER_NUM;
                    message.obj=json;
                    handler.sendMessage(message);
                }

            }
        }).start();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    public void getResponse(String response, int code) {

    }

    @Override
    public void showDialog() {
        // Both dialog callbacks only post a message, so they can be called from any thread; the
        // dialog is shown or dismissed later on the main thread.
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

    public void ssDialog(){
        // The dialog is created once and reused on later calls; it is not shown once the activity
        // is finishing, since showing a window for a closing activity can fail.
        if (mLoadingDialog==null){
            mLoadingDialog=LoadingDialog.showDialog(this);
        }
        if (!isFinishing()) {
            mLoadingDialog.show();
        }
    }
    public void hDialog(){
        if (mLoadingDialog!=null){
            mLoadingDialog.dismiss();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the static reference makes the next instance create its own dialog in ssDialog
        // instead of reusing the one built with this activity.
        if(mLoadingDialog!=null){
            mLoadingDialog=null;
        }
    }
}
