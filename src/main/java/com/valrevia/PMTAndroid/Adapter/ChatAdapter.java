/*
 * Renders a list of Msg objects as chat rows, reusing each inflated row through a ViewHolder kept
 * in the row's tag. getView chooses the left (received) or right (sent) bubble from the message
 * type, then shows either text or a picture from the message kind, and finally sets the failure
 * icon from the send state. Because rows are recycled, the branches for types 0, 1 and 2 set the
 * visibility of both bubbles so a row does not keep what its previous message showed.
 */
package com.valrevia.PMTAndroid.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.entity.Msg;

import java.util.List;

public class ChatAdapter extends ArrayAdapter<Msg> {
    /**
     * Layout id that getView inflates for each new row.
     */
    private int resourceId;
    public ChatAdapter(Context context, int textViewResourceId, List<Msg> objects) {
        super(context, textViewResourceId, objects);
        resourceId=textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Msg msg=getItem(position);
        ViewHolder viewHolder;
        if (convertView==null){
            // Inflating with a null parent ignores the root's layout_* attributes; the child
            // lookups below run once per inflated row and are cached in the holder.
            convertView= LayoutInflater.from(getContext()).inflate(resourceId,null);
            viewHolder=new ViewHolder();
            viewHolder.leftLayout=(LinearLayout)convertView.findViewById(R.id.linear_receive);
            viewHolder.rightLayout=(LinearLayout)convertView.findViewById(R.id.linear_send);
            viewHolder.leftMsg=(TextView)convertView.findViewById(R.id.chat_receive_content);
            viewHolder.rightMsg=(TextView)convertView.findViewById(R.id.chat_send_content);
            viewHolder.customer_title=(TextView)convertView.findViewById(R.id.customer_title);
            viewHolder.fails_img=(ImageView)convertView.findViewById(R.id.fails_img);
            viewHolder.chat_send_pic=(ImageView)convertView.findViewById(R.id.chat_send_pic);
            viewHolder.chat_receive_pic=(ImageView)convertView.findViewById(R.id.chat_receive_pic);
            // The tag is what lets the else branch recover the cached child views when the list
            // hands back a recycled row.
            convertView.setTag(viewHolder);
            Log.d("money","mList  View========="+convertView);
        }else{
            Log.d("money","mList null View=========");
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // type 1: received, 2: sent, 0: service title
        if (msg.getType()==1){
            viewHolder.leftLayout.setVisibility(View.VISIBLE);
            viewHolder.rightLayout.setVisibility(View.GONE);
            // Only the first 19 characters of the send time are shown; a shorter send time makes
            // substring throw StringIndexOutOfBoundsException.
            viewHolder.customer_title.setText(msg.getSend_time().substring(0,19));
            // msg_type 1 is plain text; any other value is drawn as a picture, and the text view
            // is hidden.
            if (msg.getMsg_type() == 1) {
                viewHolder.chat_receive_pic.setVisibility(View.GONE);
                viewHolder.leftMsg.setVisibility(View.VISIBLE);
                viewHolder.leftMsg.setText(msg.getContent());
            }else {
                viewHolder.chat_receive_pic.setVisibility(View.VISIBLE);
                viewHolder.leftMsg.setVisibility(View.GONE);
                // A picture not loaded yet clears what a reused row last displayed.
                if (msg.getBitmap() != null) {
                    viewHolder.chat_receive_pic.setImageBitmap(msg.getBitmap());
                }else {
                    viewHolder.chat_receive_pic.setImageDrawable(null);
                }
            }
        }
        else if(msg.getType() == 2){
            viewHolder.rightLayout.setVisibility(View.VISIBLE);
            viewHolder.leftLayout.setVisibility(View.GONE);
            viewHolder.customer_title.setText(msg.getSend_time().substring(0,19));
            if (msg.getMsg_type() == 1) {
                viewHolder.chat_send_pic.setVisibility(View.GONE);
                viewHolder.rightMsg.setVisibility(View.VISIBLE);
                viewHolder.rightMsg.setText(msg.getContent());
            }else {
                viewHolder.chat_send_pic.setVisibility(View.VISIBLE);
                viewHolder.rightMsg.setVisibility(View.GONE);
                if (msg.getBitmap() != null) {
                    viewHolder.chat_send_pic.setImageBitmap(msg.getBitmap());
                }else {
                    viewHolder.chat_send_pic.setImageDrawable(null);
                }
            }

        }else if (msg.getType()==0)
        {
            // Type 0 hides both bubbles, leaving only the title line that names the agent from
            // getRecv_us_name; a type outside 0 to 2 changes neither bubble, so a recycled row
            // keeps its earlier visibility.
            viewHolder.rightLayout.setVisibility(View.GONE);
            viewHolder.leftLayout.setVisibility(View.GONE);
            viewHolder.customer_title.setText("客服"+msg.getRecv_us_name()+"为您服务");
        }
        // This runs for every type, the title row included: a false send state shows the failure
        // icon.
        if (msg.isSend_state()) {
            viewHolder.fails_img.setVisibility(View.GONE);
        }else{
            viewHolder.fails_img.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Child views of one row, looked up once when the row is inflated and reused on every later
     * bind.
     */
    class ViewHolder{
        LinearLayout leftLayout;
        LinearLayout rightLayout;
        TextView leftMsg;
        TextView customer_title;

        TextView rightMsg;
        ImageView fails_img;
        ImageView chat_send_pic;
        ImageView chat_receive_pic;
    }
}
