/*
 * Chat list adapter that shows each message in a sent or a received bubble, depending on whether
 * its author is the current user. The adapter declares two view types, so ListView recycles only
 * rows of the same layout. A tag holder caches each row's text views.
 */
package com.ik.flightherolib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.MessageItem;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

    public static final int MY_MSG = 0;
    public static final int USER_MSG = 1;

    public LayoutInflater inflater;
    public List<MessageItem> list = new ArrayList<>();

    public MessageAdapter(Context context) { inflater = LayoutInflater.from(context); }

    @Override
    public int getViewTypeCount() { return 2; }

    @Override
    public int getCount() { return list.size(); }

    @Override
    public int getItemViewType(int position) {
        // The type decides which layout is inflated, so a recycled row always has the same layout
        // as the message shown in it.
        return GlobalUser.isCurrent(list.get(position).getUser()) ? MY_MSG : USER_MSG;
    }

    @Override
    public Object getItem(int position) { return list.get(position); }

    /**
     * The id comes from the message's hashCode rather than its position.
     */
    @Override
    public long getItemId(int position) { return list.get(position).hashCode(); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        MessageItem item = list.get(position);

        if(convertView == null) {
            convertView = getItemViewType(position) == MY_MSG ?
                    inflater.inflate(R.layout.message_sent, null) :
                    inflater.inflate(R.layout.message_received, null);

            holder = new MessageViewHolder(convertView);
            convertView.setTag(holder);
        } else holder = (MessageViewHolder) convertView.getTag();

        holder.text.setText(item.message);
        holder.date.setText(item.getFormattedDate());

        return convertView;
    }

    public class MessageViewHolder {
        public TextView text;
        public TextView date;

        public MessageViewHolder(View itemView) {
            text = (TextView) itemView.findViewById(R.id.msg_text);
            date = (TextView) itemView.findViewById(R.id.msg_date);
        }
    }

    public interface OnItemClickListener { void onItemClick(int position); }
}
