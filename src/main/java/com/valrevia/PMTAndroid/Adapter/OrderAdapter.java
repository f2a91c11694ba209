/*
 * Shows Orders as rows with time, goods name, spec name, quantity, price and picture, using
 * ArrayAdapter for the list and a ViewHolder kept in the row's tag for recycling. Rows carry no
 * actions.
 */
package com.valrevia.PMTAndroid.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.orderEntity.Orders;
import com.valrevia.PMTAndroid.orderEntity.Specs_info;

import java.util.List;

/**
 * The list is handed to ArrayAdapter, which supplies getCount and getItem.
 */
public class OrderAdapter extends ArrayAdapter<Orders> {
    private int resources;

    public OrderAdapter(Context context, int resource, List<Orders> objects) {
        super(context, resource, objects);
        // Kept here because ArrayAdapter's own copy of the layout id is not visible to subclasses.
        resources = resource;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Orders orders = getItem(position);
        ViewHolder viewHolder;
        // Logs every bind, including rebinds of recycled rows.
        Log.d("info","position======"+position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resources, null);

            viewHolder = new ViewHolder();
            viewHolder.text_create_time = (TextView) convertView.findViewById(R.id.text_create_time);
            viewHolder.text_good_name = (TextView) convertView.findViewById(R.id.text_good_name);
            viewHolder.text_goods_name = (TextView) convertView.findViewById(R.id.text_goods_name);
            viewHolder.text_goods_num = (TextView) convertView.findViewById(R.id.text_goods_num);
            viewHolder.text_goods_price = (TextView) convertView.findViewById(R.id.text_goods_price);
            viewHolder.img_goods = (ImageView) convertView.findViewById(R.id.img_goods);
            convertView.setTag(viewHolder);
            ((ListView) parent).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }

            });
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Values are written only when present, so a null time keeps the recycled row's text. A
        // missing specs_info or bitmap clears its part of the row.
        if (orders.getCreate_time() != null) {
            viewHolder.text_create_time.setText(orders.getCreate_time());
        }

        if (orders.getSpecs_info() != null) {
            Specs_info specs_info = orders.getSpecs_info();

            if (specs_info.getG_name() != null) {
                viewHolder.text_goods_name.setText(specs_info.getG_name());
            }
            // A zero price leaves the old price text; otherwise, for example, 25 becomes "25".
            if (specs_info.getMoney() != 0) {
                viewHolder.text_goods_price.setText(specs_info.getMoney() + "");
            }
            if (specs_info.getName() != null) {
                viewHolder.text_good_name.setText(specs_info.getName());
            }
            // Quantity is always rewritten, with "x" in front, e.g. "x3".
            viewHolder.text_goods_num.setText("x" + orders.getG_num());
            if (orders.getBitmap() != null) {
                viewHolder.img_goods.setImageBitmap(orders.getBitmap());
            } else {
                viewHolder.img_goods.setImageDrawable(null);
            }


        } else {
            // With no specs_info, the goods texts and image are cleared so nothing from the row's
            // previous order remains.
            viewHolder.text_goods_name.setText("");
            viewHolder.text_goods_price.setText("");
            viewHolder.text_good_name.setText("");
            viewHolder.text_goods_num.setText("x" + orders.getG_num());
            viewHolder.img_goods.setImageDrawable(null);
        }


        return convertView;


    }

    class ViewHolder {
        TextView text_create_time;
        TextView text_good_name;
        TextView text_goods_name;
        TextView text_goods_num;
        TextView text_goods_price;
        ImageView img_goods;
    }
}
