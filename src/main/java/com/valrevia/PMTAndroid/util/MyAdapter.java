/*
 * Binds invitation records into rows that show the inviter's phone, a fixed "invitation succeeded"
 * label and the invitee's phone. With more than four records the list reports Integer.MAX_VALUE
 * items and wraps positions around the data, so scrolling cycles through it endlessly.
 */
package com.valrevia.PMTAndroid.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.entity.Invide_details;

import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

    private List<Invide_details> mDatas;
    private Context mContext;

    public MyAdapter(List<Invide_details> mDatas, Context mContext) {
        this.mDatas = mDatas;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the row root's layout_* attributes are not applied.
        View view= LayoutInflater.from(mContext).inflate(R.layout.item_winnlist,null,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        // Wraps the position around the list: position 7 with 5 records binds index 2. An empty
        // list reports 0 items, so this modulo never runs on size 0.
        Invide_details invide_details=mDatas.get(position%mDatas.size());

        myViewHolder.itemWinnlistTvPhone.setText(invide_details.getInviter_phone());
        myViewHolder.text_info.setText("邀请成功");
        myViewHolder.itemWinnlistTvPrize.setText(invide_details.getInvitee_phone());

    }

    @Override
    public int getItemCount() {
        // Four or fewer records are shown once each, because the count equals the size.
        if (mDatas.size()>4){
            return Integer.MAX_VALUE;
        }
        return mDatas.size();
    }

    /**
     * Looks up the three TextViews once per inflated row so that rebinding avoids findViewById.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder{

        private TextView itemWinnlistTvPhone, itemWinnlistTvPrize,text_info;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemWinnlistTvPhone = (TextView) itemView.findViewById(R.id.item_winnlist_tv_phone);
            itemWinnlistTvPrize = (TextView) itemView.findViewById(R.id.item_winnlist_tv_prize);
            text_info = (TextView) itemView.findViewById(R.id.text_info);
        }

    }

}
