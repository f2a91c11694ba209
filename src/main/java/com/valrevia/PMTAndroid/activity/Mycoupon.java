/*
 * Lists the user's coupons under two tabs, electricity and store, fetched once when the page is
 * created. network() downloads the list on a worker thread, adds an image address to each entry,
 * turns it into Coupon objects in objectList and posts SHOW_COUPON. The handler then calls
 * showCoupon, which inflates one view per coupon into the tab for its type and starts a thread per
 * coupon to fetch its background, delivered back through SHOW_BACKGROUND. The launching intent's
 * "shopcoupon" decides which tab shows, whether the tabs can be switched and where a store coupon
 * tap leads; its "time" is passed on when an electricity coupon is opened.
 */
package com.valrevia.PMTAndroid.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.CallDialog;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.entity.Coupon;
import com.valrevia.PMTAndroid.util.AutoInto;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.utils.MenuStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券页面
 */
public class Mycoupon extends AppCompatActivity implements View.OnClickListener, CallDialog {
    private LinearLayout linear_change_coupon, linear_store_coupon, linear_no_store, linear_no_change;
    private ImageView img_back;
    private TextView topback_text;
    /**
     * These are set again for each inflated coupon view, so after showCoupon they point into the
     * last coupon's view.
     */
    private TextView text_c_title, text_date, text_facevalue;
    private TextView edit_change_ticket, edit_store_ticket;
    private View view01, view02;
    /**
     * Static, so the dialog is shared with later instances of this page until onDestroy drops the
     * reference.
     */
    private static LoadingDialog mLoadingDialog;
    private ScrollView coupon_scroll_change, coupon_scroll_store;
    /**
     * Handler codes are SHOW_BACKGROUND 1 (sent by the image threads), SHOW_COUPON 2, sdialog 3 and
     * hdialog 4. Keep them distinct from each other.
     */
    private static final int sdialog = 3;
    private static final int hdialog = 4;
    /**
     * 是否购买商品的优惠券
     */
    private static int shopCoupon = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        initview();
    }

    private void initview() {
        MenuStyle.setBar(this);
        edit_change_ticket = (TextView) findViewById(R.id.edit_change_ticket);
        edit_store_ticket = (TextView) findViewById(R.id.edit_store_ticket);
        coupon_scroll_change = (ScrollView) findViewById(R.id.coupon_scroll_change);
        coupon_scroll_store = (ScrollView) findViewById(R.id.coupon_scroll_store);
        view01 = findViewById(R.id.view01);
        view02 = findViewById(R.id.view02);
        edit_change_ticket.setOnClickListener(this);
        edit_store_ticket.setOnClickListener(this);
        edit_change_ticket.setTypeface(Typeface.DEFAULT_BOLD);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        topback_text = (TextView) findViewById(R.id.topback_text);
        topback_text.setText("优惠券");
        linear_change_coupon = (LinearLayout) findViewById(R.id.linear_change_coupon);
        linear_no_change = (LinearLayout) findViewById(R.id.linear_no_change);
        linear_store_coupon = (LinearLayout) findViewById(R.id.linear_store_coupon);
        linear_no_store = (LinearLayout) findViewById(R.id.linear_no_store);
        // network only starts a thread. Its SHOW_COUPON message is handled on the main thread
        // after onCreate returns, so parseIntent has already set shopCoupon before any coupon can
        // be tapped.
        network();
        parseIntent();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // With 0 or any other value, neither block below runs, so both tabs stay clickable
            // with the electricity tab showing.
            int shopcoupon = intent.getIntExtra("shopcoupon", 0);
            /**
             * shopCoupon==1时说明没有购买商品的优惠券
             */
            if (shopcoupon == 1) {
                edit_store_ticket.setTextColor(getResources().getColor(R.color.my_A8));
                edit_store_ticket.setClickable(false);
                edit_change_ticket.setClickable(false);
            }
            /**
             * shopcoupon==2说明是购买商品需要跳转过来的
             */
            if (shopcoupon == 2) {
                // The same swap as the store-tab click in onClick, except the electricity label
                // turns grey, and both tabs are then locked on the store list.
                edit_change_ticket.setTextColor(getResources().getColor(R.color.my_A8));
                edit_store_ticket.setTextColor(getResources().getColor(R.color.black));
                edit_change_ticket.setTypeface(Typeface.DEFAULT);
                edit_store_ticket.setTypeface(Typeface.DEFAULT_BOLD);
                view02.setVisibility(View.VISIBLE);
                view01.setVisibility(View.INVISIBLE);
                coupon_scroll_store.setVisibility(View.VISIBLE);
                coupon_scroll_change.setVisibility(View.GONE);
                edit_change_ticket.setClickable(false);
                edit_store_ticket.setClickable(false);
            }
            shopCoupon = shopcoupon;
        }
    }

    private final int SHOW_BACKGROUND = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The two tab cases mirror each other. The chosen label turns black and bold, the
            // other turns grey and regular, and the underline view and the scroll list are
            // swapped.
            case R.id.edit_change_ticket://电费优惠券
                edit_store_ticket.setTextColor(getResources().getColor(R.color.my_23));
                edit_change_ticket.setTextColor(getResources().getColor(R.color.black));
                edit_store_ticket.setTypeface(Typeface.DEFAULT);
                edit_change_ticket.setTypeface(Typeface.DEFAULT_BOLD);
                view02.setVisibility(View.INVISIBLE);
                view01.setVisibility(View.VISIBLE);
                coupon_scroll_change.setVisibility(View.VISIBLE);
                coupon_scroll_store.setVisibility(View.GONE);
                break;
            case R.id.img_back: //返回
                finish();
                break;
            case R.id.edit_store_ticket: //门店优惠券
                edit_change_ticket.setTextColor(getResources().getColor(R.color.my_23));
                edit_store_ticket.setTextColor(getResources().getColor(R.color.black));
                edit_change_ticket.setTypeface(Typeface.DEFAULT);
                edit_store_ticket.setTypeface(Typeface.DEFAULT_BOLD);
                view02.setVisibility(View.VISIBLE);
                view01.setVisibility(View.INVISIBLE);
                coupon_scroll_store.setVisibility(View.VISIBLE);
                coupon_scroll_change.setVisibility(View.GONE);
                break;
        }
    }

    private final int SHOW_COUPON = 2;
    /**
     * network's worker thread replaces this list as a whole; showCoupon reads it on the main
     * thread after the SHOW_COUPON message.
     */
    private List<Object> objectList = new ArrayList<>();

    /**
     * Appends views without clearing either list; onNewIntent clears them first. "time" comes from
     * getIntent(), which onNewIntent sets to the new intent.
     */
    public void showCoupon() {
        String time = getIntent().getStringExtra("time");
        Log.d("info", "获取objectlist：" + objectList);
        if (objectList != null) {
            int change_num = 0;
            int store_num = 0;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // One LayoutParams object, with a 25-pixel top gap, is shared by every coupon view
            // added below.
            params.setMargins(0, 25, 0, 0);
            for (int i = 0; i < objectList.size(); i++) {
                final Coupon coupon = (Coupon) objectList.get(i);
                final View couponView = View.inflate(Mycoupon.this, R.layout.table_coupon, null);
                text_c_title = (TextView) couponView.findViewById(R.id.text_c_title);
                text_date = (TextView) couponView.findViewById(R.id.text_date);
                text_facevalue = (TextView) couponView.findViewById(R.id.text_facevalue);
                // Each coupon downloads its background on its own thread. The message carries a
                // map with just that view and its bitmap. A failed download sends nothing, so that
                // view keeps the background from its layout.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //下载背景图
                        Bitmap bitmap = HttpUtil.getImg(coupon.getPath());
                        Map<View, Bitmap> map = new HashMap<>();
                        if (bitmap != null) {
                            map.put(couponView, bitmap);
                            Message msg = new Message();
                            msg.what = SHOW_BACKGROUND;
                            msg.obj = map;
                            handler.sendMessage(msg);
                        }
                    }
                }).start();
                Log.d("test", "Coupon:" + coupon);
                text_c_title.setText(coupon.getC_title());
                String post_time = coupon.getPost_time();
                // Only the first ten characters of each time are shown. A time string shorter than
                // ten characters makes substring throw.
                String start_time = post_time.substring(0, 10);
                String end_time = coupon.getEnd_time().substring(0, 10);
                text_date.setText(start_time + " 至 " + end_time);
                text_facevalue.setText(coupon.getFacevalue() + "");
                // Type 1 goes to the electricity list and type 2 to the store list. A coupon of
                // any other type is inflated but never added, and it isn't counted.
                if (coupon.getType() == 1) {
                    //电费券
                    change_num++;
                    couponView.setLayoutParams(params);
                    linear_change_coupon.addView(couponView);
                }
                if (coupon.getType() == 2) {
                    //门店券
                    store_num++;
                    couponView.setLayoutParams(params);
                    linear_store_coupon.addView(couponView);
                }
                couponView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("test", "onclick coupon:" + coupon.toString());
                        //点击跳转
                        if (coupon.getType() == 1) {
                            //点到电费券直接跳转
                            Intent intent = new Intent(Mycoupon.this, Mypowercard.class);
                            intent.putExtra("coupon_entry", coupon);
                            intent.putExtra("time", time);
                            startActivity(intent);
                            finish();
                        }
                        if (coupon.getType() == 2) {
                            //点到门店券
                            if (shopCoupon == 1) {
                                Intent intent = new Intent(Mycoupon.this, MyshopActivity.class);
                                startActivity(intent);
                                finish();
                            }
                            if (shopCoupon == 2) {
                                Intent intent = new Intent(Mycoupon.this, Order_sure.class);
                                intent.putExtra("shop_coupon", coupon);
                                startActivity(intent);
                            }
                        }
                    }
                });
            }
            // The empty placeholders are only ever made visible; nothing here hides them again.
            if (change_num == 0) {
                linear_no_change.setVisibility(View.VISIBLE);
            }
            if (store_num == 0) {
                linear_no_store.setVisibility(View.VISIBLE);
            }
        } else {
            linear_no_change.setVisibility(View.VISIBLE);
            linear_no_store.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Redraws from the current objectList with the new intent's "time", in place of the
        // coupon views already shown.
        setIntent(intent);
        linear_change_coupon.removeAllViews();
        linear_store_coupon.removeAllViews();
        showCoupon();
    }

    private void network() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If the result is null or doesn't start with "[{", no message is sent, so neither
                // the coupons nor the empty placeholders ever appear.
                String result = HttpUtil.okhttpGet(HttpUtil.QUERY_COUPON, Mycoupon.this);
                Log.d("info", "优惠券：" + result);
                if (result != null) {
                    if (result.startsWith("[{")) {
                        try {
                            JSONArray array = new JSONArray(result);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                if (jsonObject.has("c_id")) {
                                    // The background address is built from the coupon's c_id.
                                    // Entries without c_id get no "path".
                                    jsonObject.put("path", HttpUtil.DOWN_LOAD_IMAGE + "/" + jsonObject.getString("c_id") + "/bg.jpeg");
                                }
                            }
                            // The array is serialized after the paths were added, so each Coupon
                            // made from it carries its image address.
                            objectList = AutoInto.getInstanceEntity(array.toString(), Coupon.class);
                            Message msg = new Message();
                            msg.what = SHOW_COUPON;
                            handler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case sdialog:
                    ssDialog();
                    break;
                case hdialog:
                    hDialog();
                    break;
                case SHOW_BACKGROUND: //背景图下载成功
                    // Each SHOW_BACKGROUND map holds one entry, the coupon view and its downloaded
                    // bitmap.
                    for (Map.Entry<View, Bitmap> entry : ((Map<View, Bitmap>) msg.obj).entrySet()) {
                        entry.getKey().setBackground(new BitmapDrawable(getResources(), entry.getValue()));
                    }
                    break;
                case SHOW_COUPON: //获取优惠券成功
                    if (objectList != null) {
                        showCoupon();
                    }
                    break;
            }
        }
    };

    @Override
    public void showDialog() {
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

    /**
     * Built on first use and reused, and only shown while the activity isn't finishing, since a
     * dialog can't be shown for a window that is closing.
     */
    public void ssDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.showDialog(this);
        }
        if (!isFinishing()) {
            mLoadingDialog.show();
        }
    }

    public void hDialog() {
        if (mLoadingDialog != null) mLoadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null) {
            // Dropping the static reference lets the next instance build a dialog on its own
            // context instead of reusing one tied to this activity.
            mLoadingDialog = null;
        }
    }
}
