/*
 * Binds each order in a list to a row that shows its time, goods, quantity, price, picture and a
 * status label, plus up to three action buttons chosen by the order's g_state. Rows are recycled,
 * with a ViewHolder kept in the row's tag. Every bind sets the visibility, text and click listener
 * of each button it shows, so a reused row never keeps an earlier order's action. Cancel, refund,
 * defer and confirm-receipt actions post a form on a new thread through HttpUtil.okhttpPost. A
 * non-null reply is then sent as a Message to MyOrder's handler. Return and appraisal actions
 * start other activities and pass the order as an extra.
 */
package com.valrevia.PMTAndroid.Adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.activity.AppraiseShop;
import com.valrevia.PMTAndroid.activity.MyOrder;
import com.valrevia.PMTAndroid.activity.ReturnGoods;
import com.valrevia.PMTAndroid.dialog.CustomDialog;
import com.valrevia.PMTAndroid.orderEntity.Orders;
import com.valrevia.PMTAndroid.orderEntity.Specs_info;
import com.valrevia.PMTAndroid.util.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.util.List;

import okhttp3.FormBody;

/**
 * Adapter over a caller-owned list of Orders, inflating the given layout resource for each new
 * row.
 */
public class ListOrderAdapter extends BaseAdapter {
    private List<Orders> list;
    private int resources;
    private LayoutInflater layoutInflater;
    private TextView text_sure;
    /**
     * Read from the static MyOrder.myOrder once, when the adapter is built; some listeners below
     * read MyOrder.myOrder again at click time instead.
     */
    private MyOrder myOrder = MyOrder.myOrder;

    public ListOrderAdapter(List<Orders> data, int resResource, LayoutInflater inflater) {
        this.list = data;
        this.resources = resResource;
        this.layoutInflater = inflater;
    }

    @Override
    public int getCount() {
        // The list is read directly, so changes to it show after the owner calls
        // notifyDataSetChanged.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Orders orders = (Orders) getItem(i);
        ViewHolder viewHolder;
        if (view == null) {
            // A null root means the layout's own root parameters are not applied against the
            // parent.
            view = layoutInflater.inflate(resources, null);
            viewHolder = new ViewHolder();
            viewHolder.text_create_time = (TextView) view.findViewById(R.id.text_create_time);
            viewHolder.text_good_name = (TextView) view.findViewById(R.id.text_good_name);
            viewHolder.text_goods_name = (TextView) view.findViewById(R.id.text_goods_name);
            viewHolder.text_goods_num = (TextView) view.findViewById(R.id.text_goods_num);
            viewHolder.text_goods_price = (TextView) view.findViewById(R.id.text_goods_price);
            viewHolder.img_goods = (ImageView) view.findViewById(R.id.img_goods);
            viewHolder.linear_sure = (LinearLayout) view.findViewById(R.id.linear_sure);
            viewHolder.text1 = (TextView) view.findViewById(R.id.text1);
            viewHolder.text2 = (TextView) view.findViewById(R.id.text2);
            viewHolder.text3 = (TextView) view.findViewById(R.id.text3);
            viewHolder.text_order_state = (TextView) view.findViewById(R.id.text_order_state);
            // Storing the holder in the tag lets later binds of this recycled row skip the
            // findViewById lookups.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Fields are written only when a value is present, so a null here leaves whatever text the
        // row already shows. A missing specs_info or bitmap clears its part of the row, which may
        // have shown another order before.
        if (orders.getCreate_time() != null) {
            viewHolder.text_create_time.setText(orders.getCreate_time());
        }
        if (orders.getSpecs_info() != null) {
            Specs_info specs_info = orders.getSpecs_info();
            if (specs_info.getG_name() != null) {
                viewHolder.text_goods_name.setText(specs_info.getG_name());
            }
            // A price of exactly 0 leaves the price text unchanged, so a recycled row keeps the
            // previous order's price.
            if (specs_info.getMoney() != 0) {
                viewHolder.text_goods_price.setText("" + specs_info.getMoney());
            }
            if (specs_info.getName() != null) {
                viewHolder.text_good_name.setText(specs_info.getName());
            }
            viewHolder.text_goods_num.setText("x" + orders.getG_num());
            if (orders.getBitmap() != null) {
                viewHolder.img_goods.setImageBitmap(orders.getBitmap());
            } else {
                viewHolder.img_goods.setImageDrawable(null);
            }
        } else {
            viewHolder.text_goods_name.setText("");
            viewHolder.text_goods_price.setText("");
            viewHolder.text_good_name.setText("");
            viewHolder.text_goods_num.setText("x" + orders.getG_num());
            viewHolder.img_goods.setImageDrawable(null);
        }
        // Labels cover states 0 to 6, and states 4 and 6 share the same label; any other value
        // leaves the label from the row's last bind.
        switch (orders.getG_state()) {
            case 0:
                viewHolder.text_order_state.setText("买家已取消");
                break;
            case 1:
                viewHolder.text_order_state.setText("买家待付款");
                break;
            case 2:
                viewHolder.text_order_state.setText("买家已付款");
                break;
            case 3:
                viewHolder.text_order_state.setText("买家已发货");
                break;
            case 4:
                viewHolder.text_order_state.setText("交易成功");
                break;
            case 5:
                viewHolder.text_order_state.setText("退款");
                break;
            case 6:
                viewHolder.text_order_state.setText("交易成功");
                break;
        }
        // State 2 shows only text3, as a refund button that asks for confirmation first.
        if (orders.getG_state() == 2) {
            viewHolder.text1.setVisibility(View.GONE);
            viewHolder.text2.setVisibility(View.GONE);
            viewHolder.text3.setVisibility(View.VISIBLE);
            viewHolder.text3.setText(" 退款 ");
            viewHolder.text3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(MyOrder.myOrder);
                    builder.setTitle("提示").setMessage("确定要退款吗？").setPositionButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // The request runs off the UI thread because okhttpPost returns the
                            // reply synchronously; the dialog is dismissed right away, without
                            // waiting for it.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    FormBody.Builder paramBuilder = new FormBody.Builder();
                                    // Sends both the row id and the order_id, where the other
                                    // actions send only id.
                                    paramBuilder.add("obj_id", orders.getId() + "");//发送的参数
                                    paramBuilder.add("order_id", orders.getOrder_id() + "");
                                    String result = HttpUtil.okhttpPost(HttpUtil.RETURN_GOODS_MONEY, paramBuilder, myOrder);
                                    // A null reply sends no message, so a failed request leaves
                                    // the screen as it is.
                                    if (result != null) {
                                        Message message = new Message();
                                        message.what = MyOrder.RETURN_MONEY;
                                        message.obj = result;
                                        myOrder.handler.sendMessage(message);

                                    }

                                }
                            }).start();
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();

                }
            });

        } else if (orders.getG_state() == 1) {
            viewHolder.text1.setVisibility(View.GONE);
            viewHolder.text2.setVisibility(View.VISIBLE);
            viewHolder.text3.setVisibility(View.VISIBLE);
            viewHolder.text2.setText("取消订单");
            viewHolder.text3.setText("立即支付");
            viewHolder.text2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            FormBody.Builder builder = new FormBody.Builder();
                            builder.add("id", orders.getId() + "");
                            String result = HttpUtil.okhttpPost(HttpUtil.CANCEL_GOODS_ORDER, builder, MyOrder.myOrder);
                            if (result != null) {
                                Message message = new Message();
                                message.what = MyOrder.CANCEL_ORDER;
                                message.obj = result;
                                myOrder.handler.sendMessage(message);
                            }

                        }
                    }).start();

                }
            });
            viewHolder.text3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Paying only shows a short toast; no request is made.
                    Toast.makeText(myOrder, "立即支付", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (orders.getG_state() == 3) {
            viewHolder.text1.setVisibility(View.VISIBLE);
            viewHolder.text2.setVisibility(View.VISIBLE);
            viewHolder.text3.setVisibility(View.VISIBLE);
            viewHolder.text1.setText("协商退货");
            viewHolder.text2.setText("延期收货");
            viewHolder.text3.setText("确认收货");
            viewHolder.text1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(MyOrder.myOrder, ReturnGoods.class);
                    intent.putExtra("order", orders);
                    MyOrder.myOrder.startActivity(intent);

                }
            });
            viewHolder.text2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            FormBody.Builder builder = new FormBody.Builder();
                            builder.add("id", orders.getId() + "");
                            // Uses the id only, and replies come back to the handler as
                            // MyOrder.DELAY_GOODS.
                            String result = HttpUtil.okhttpPost(HttpUtil.DEFER_GET_GOODS, builder, MyOrder.myOrder);
                            if (result != null) {
                                Message message = new Message();
                                message.what = MyOrder.DELAY_GOODS;
                                message.obj = result;
                                MyOrder.myOrder.handler.sendMessage(message);
                            }


                        }
                    }).start();

                }
            });
            viewHolder.text3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            FormBody.Builder builder = new FormBody.Builder();
                            builder.add("id", orders.getId() + "");
                            String result = HttpUtil.okhttpPost(HttpUtil.SURE_GET_GOODS, builder, myOrder);
                            if (result != null) {
                                Message message = new Message();
                                message.obj = result;
                                message.what = MyOrder.SURE_GET_GOOD;
                                myOrder.handler.sendMessage(message);
                            }

                        }
                    }).start();

                }
            });
        } else if (orders.getG_state() == 4) {
            viewHolder.text1.setVisibility(View.GONE);
            viewHolder.text2.setVisibility(View.VISIBLE);
            viewHolder.text3.setVisibility(View.VISIBLE);
            viewHolder.text2.setText("协商退货");
            viewHolder.text3.setText("去评价");
            viewHolder.text2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(MyOrder.myOrder, ReturnGoods.class);
                    intent.putExtra("order", orders);
                    MyOrder.myOrder.startActivity(intent);

                }
            });
            viewHolder.text3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    System.out.println(orders);
                    Intent intent = new Intent(MyOrder.myOrder, AppraiseShop.class);
                    // A Bitmap is not put into the Intent directly. It is compressed to JPEG at
                    // quality 100 and passed as a byte array, and the "bitmap" extra is left out
                    // when the order has no bitmap.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();

                    if (orders.getBitmap() != null) {
                        orders.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] b = stream.toByteArray();

                        intent.putExtra("bitmap", b);
                    }
                    Bundle bundle = new Bundle();
                    // The order goes under "orders", a different key from the "order" key used for
                    // ReturnGoods.
                    bundle.putSerializable("orders", orders);
                    intent.putExtras(bundle);
                    myOrder.startActivity(intent);

                }
            });
        } else  if (orders.getG_state()==5){

            viewHolder.text1.setVisibility(View.GONE);
            viewHolder.text2.setVisibility(View.GONE);
            viewHolder.text3.setVisibility(View.VISIBLE);
            viewHolder.text3.setText("查看详情");
            viewHolder.text3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Toast.makeText(myOrder,"暂无详情",Toast.LENGTH_SHORT).show();

                }
            });
        }else if (orders.getG_state()==0){
            viewHolder.text1.setVisibility(View.GONE);
            viewHolder.text2.setVisibility(View.GONE);
            viewHolder.text3.setVisibility(View.VISIBLE);
            viewHolder.text3.setText("已取消");
            viewHolder.text3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Toast.makeText(myOrder,"已取消",Toast.LENGTH_SHORT).show();

                }
            });
        }else {
            viewHolder.text1.setVisibility(View.GONE);
            viewHolder.text2.setVisibility(View.GONE);
            viewHolder.text3.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Builds a new oval ShapeDrawable on each call, filled with the color_half_translate color
     * read through myOrder's resources.
     */
    private Drawable getDrawable() {

        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(myOrder.getResources().getColor(R.color.color_half_translate));

        return shapeDrawable;
    }

    /**
     * Holds one inflated row's child views so they are looked up once per inflation rather than
     * once per bind.
     */
    class ViewHolder {
        TextView text_create_time;
        TextView text_good_name;
        TextView text_goods_name;
        TextView text_goods_num;
        TextView text_goods_price;
        ImageView img_goods;
        LinearLayout linear_sure;
        TextView text1;
        TextView text2;
        TextView text3;
        TextView text_order_state;
    }
}
