/*
 * Shows the details of one order taken from the launching Intent, with an optional product image
 * sent as a byte array. onCreate inflates the layout, init looks up the views and wires the click
 * handlers, and getIntents then fills those views, so the two must run in that order. Each field
 * is written only when its value is non-null (or non-zero for numbers); otherwise the layout's own
 * text stays. Tapping the copy view puts the shown order number on the clipboard. Tapping the
 * phone icon offers to dial the contact number from the order's spec info.
 */
package com.valrevia.PMTAndroid.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.dialog.CustomDialog;
import com.valrevia.PMTAndroid.orderEntity.Address_info;
import com.valrevia.PMTAndroid.orderEntity.Coupon_info;
import com.valrevia.PMTAndroid.orderEntity.Orders;
import com.valrevia.PMTAndroid.orderEntity.Specs_info;
import com.valrevia.PMTAndroid.util.YunsuanDouble;
import com.valrevia.PMTAndroid.utils.MenuStyle;

public class OrderDetail extends AppCompatActivity implements View.OnClickListener {
    private ImageView image_goods, img_back, customer_phone;
    private Orders orders;
    /**
     * Holds the bytes of the "bitmap" extra; it is read only inside getIntents.
     */
    private byte[] bitmapBytes;
    private TextView text_name, text_phone, text_address, text_good_name;
    private TextView text_unit_price, text_taocan_name, text_count, text_all_price;
    private TextView text_price, text_order, text_create_time, text_pay_time;
    private TextView text_copy, text_appraise, topback_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.order_detail);
        // init must run first, because getIntents writes into the views that init looks up, and
        // those fields are null until then.
        init();
        getIntents();
    }

    private void init() {
        MenuStyle.setBar(this);
        image_goods = findViewById(R.id.image_goods);
        text_name = findViewById(R.id.text_name);
        text_phone = findViewById(R.id.text_phone);
        text_address = findViewById(R.id.text_address);
        text_good_name = findViewById(R.id.text_good_name);
        text_unit_price = findViewById(R.id.text_unit_price);
        text_taocan_name = findViewById(R.id.text_taocan_name);
        text_count = findViewById(R.id.text_count);
        text_all_price = findViewById(R.id.text_all_price);
        text_price = findViewById(R.id.text_price);
        text_order = findViewById(R.id.text_order);
        text_create_time = findViewById(R.id.text_create_time);
        text_pay_time = findViewById(R.id.text_pay_time);
        text_appraise = findViewById(R.id.text_appraise);
        text_copy = findViewById(R.id.text_copy);
        // The activity itself handles clicks on text_copy and customer_phone, and onClick tells
        // them apart by view id.
        text_copy.setOnClickListener(this);
        customer_phone = findViewById(R.id.customer_phone);
        customer_phone.setOnClickListener(this);
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topback_text = findViewById(R.id.topback_text);
        topback_text.setText("订单详情");
    }

    /**
     * "orders" is required and "bitmap" is optional (an order whose thumbnail has not loaded has
     * none). A given byte array is decoded and the bitmap used directly, and "orders" is then
     * dereferenced here before the null check further down.
     */
    private void getIntents() {
        Bundle bundle = getIntent().getExtras();
        Intent intent = getIntent();
        orders = (Orders) bundle.getSerializable("orders");
        if (intent.getByteArrayExtra("bitmap") != null) {
            bitmapBytes = intent.getByteArrayExtra("bitmap");
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
            // The decoded image replaces any bitmap the order already carried, so
            // orders.getBitmap() further down returns this one.
            orders.setBitmap(bitmap);
            Log.d("info", "bimap==" + bitmap.getByteCount());
        }
        if (orders != null) {
            Log.d("info", "ordersssssssssssssss=" + orders.toString());
            Address_info address_info = orders.getAddress_info();
            Coupon_info coupon_info = orders.getCoupon_info();
            Specs_info specs_info = orders.getSpecs_info();
            Bitmap bitmap = orders.getBitmap();
            String order = orders.getGo_number();
            String create_time = orders.getCreate_time();
            String pay_time = orders.getPay_time();
            String appraise = orders.getG_comment();
            int count = orders.getG_num();

            // The count is shown with an "x" prefix, so 3 becomes "x3"; this line runs even when
            // the count is 0.
            text_count.setText("x" + count);
            if (address_info != null) {
                String name = address_info.getReceiver_name();
                String phone = address_info.getReceiver_phone();
                String province = address_info.getProvince();
                String city = address_info.getCity();
                String area = address_info.getArea();
                String street = address_info.getStreet();
                String address = address_info.getAddress();

                if (name != null) {
                    text_name.setText(name);
                }
                if (phone != null) {
                    text_phone.setText(phone);
                }
                // Only the detail part is checked before the address is shown. The five parts are
                // joined with no separator, so province "P", city "C", area "A", street "S" and
                // address "12" give "PCAS12".
                if (address != null) {
                    text_address.setText(province + city + area + street + address);
                }
            }
            if (bitmap != null) {
                image_goods.setImageBitmap(bitmap);
            }
            if (order != null) {
                text_order.setText(order);
            }
            if (create_time != null) {
                text_create_time.setText(create_time);
            }
            if (pay_time != null) {
                text_pay_time.setText(pay_time);
            }
            if (appraise != null) {
                text_appraise.setText(appraise);
            }
            if (specs_info != null) {
                String goods_name = specs_info.getG_name();//商品名称
                Double unit_price = specs_info.getMoney();//商品单价
                String taocan_name = specs_info.getName();//套餐名称
                if (goods_name != null) {
                    text_good_name.setText(goods_name);
                }
                // The total line is "￥" followed by YunsuanDouble.mul of the unit price and the
                // count. It is skipped when the count is 0.
                if (count != 0) {
                    text_all_price.setText("￥" + YunsuanDouble.mul(unit_price, count));
                }
                // The unit price is written as plain number text with no currency sign, so 12.5
                // gives "12.5".
                if (unit_price != 0) {
                    text_unit_price.setText("" + unit_price);
                }
                if (taocan_name != null) {
                    text_taocan_name.setText(taocan_name);
                }
                // With a coupon, text_price shows YunsuanDouble.sub of the product and the face
                // value when that result is above zero, and "0.0" otherwise. It is left untouched
                // when the face value, unit price or count is zero. Without a coupon, text_price
                // shows the product alone.
                if (coupon_info != null) {
                    Double facevalue = coupon_info.getFacevalue();
                    if (facevalue != 0 && unit_price != 0 && count != 0) {
                        if (YunsuanDouble.sub(YunsuanDouble.mul(unit_price, count), facevalue) > 0) {
                            text_price.setText("" + (YunsuanDouble.sub(YunsuanDouble.mul(unit_price, count), facevalue)));
                        } else {
                            text_price.setText("0.0");
                        }
                    }
                } else {
                    text_price.setText("" + YunsuanDouble.mul(unit_price, count));
                }
            }
        }
    }

    /**
     * Handles the two clicks registered in init; any other view id falls through and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Copies whatever text_order shows at that moment: the order's go number if it had
            // one, otherwise the layout's own text.
            case R.id.text_copy:
                //获取剪切板管理器
                ClipboardManager cbm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                //设置内容到剪切板的剪切板
                cbm.setText(text_order.getText().toString());
                Toast.makeText(this, "订单编号复制成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id.customer_phone:
                // Nothing happens when orders is null. If there is no spec info or no contact
                // phone, only a toast appears.
                if (orders != null) {
                    final String connect_phone = orders.getSpecs_info() != null ? orders.getSpecs_info().getConnect_phone() : null;
                    if (connect_phone != null) {
                        CustomDialog dialog = new CustomDialog.Builder(this)
                                .setTitle("客服电话")
                                .setMessage(connect_phone)
                                .setPositionButton("拨打", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // ACTION_DIAL opens the dialer with the number filled in;
                                        // the user still has to place the call, so no call
                                        // permission is used.
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + connect_phone));
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        dialog.show();
                    } else {
                        Toast.makeText(this, "暂无客服电话", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }
}
