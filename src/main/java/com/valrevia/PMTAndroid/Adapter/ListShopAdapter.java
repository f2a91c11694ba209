/*
 * Shows a list of Goods as rows with a cover image, name, sale count and price range, reusing
 * recycled rows through a ViewHolder kept in the row's tag.
 */
package com.valrevia.PMTAndroid.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.entity.Goods;

import java.util.List;

/**
 * Adapter over a caller-owned Goods list; positions double as item ids.
 */
public class ListShopAdapter extends BaseAdapter {

    private List<Goods> goodsList;
    private int resources;
    private LayoutInflater layoutInflater;

    public ListShopAdapter(List<Goods> data, int resResource, LayoutInflater inflater) {
        this.goodsList = data;
        this.resources = resResource;
        this.layoutInflater = inflater;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int i) {
        return goodsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Goods goods = (Goods) getItem(i);
        ViewHolder viewHolder;
        if (view == null) {
            view = layoutInflater.inflate(resources, null);
            viewHolder = new ViewHolder();
            viewHolder.tablelay_shopImage = view.findViewById(R.id.tablelay_shopImage);
            viewHolder.tablelay_text01 = view.findViewById(R.id.tablelay_text01);
            viewHolder.tablelay_text02 = view.findViewById(R.id.tablelay_text02);
            viewHolder.tablelay_text03 = view.findViewById(R.id.tablelay_text03);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A null element leaves the recycled row showing whatever it last held.
        if (goods != null){
            viewHolder.tablelay_text01.setText(goods.getG_name());
            // Builds the sold-count text around the number, for example 12 sold becomes "已售12件".
            viewHolder.tablelay_text02.setText("已售"+goods.getSale_num()+"件");
            viewHolder.tablelay_text03.setText("￥"+goods.getSpecs_range());
            // Without a cover bitmap the image is not cleared, so a reused row keeps the previous
            // goods' picture.
            if (goods.getCoverBitmap() != null){
                viewHolder.tablelay_shopImage.setImageBitmap(goods.getCoverBitmap());
            }
        }
        return view;
    }

    /**
     * Caches the four child views of an inflated row.
     */
    class ViewHolder {
        ImageView tablelay_shopImage;
        TextView tablelay_text01;
        TextView tablelay_text02;
        TextView tablelay_text03;
    }
}
