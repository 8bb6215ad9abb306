/*
 * Binds MyMessage rows onto a checkable list built on CheckableAdapter, which supplies the list,
 * getItem, the inflater and bindRow. getView fills the title, content, time and an unread badge,
 * then hands the row and its check box to bindRow, whose result is the view returned.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.MyMessage;
import com.mivonia.base.adapter.CheckableAdapter;

import java.util.List;

public class MessageAdapter extends CheckableAdapter<MyMessage> {

    /**
     * App name, read once from resources, shown when a message has no title.
     */
    private String defaultTitle;

    public MessageAdapter(Context context, List<MyMessage> list) {
        super(context, list);
        defaultTitle = context.getResources().getString(R.string.app_name);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_message, parent, false);
            holder = new MessageViewHolder(convertView);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        MyMessage message = getItem(position);
        holder.titleView.setText(message.getTitle() != null ? message.getTitle() : defaultTitle);
        holder.subtitleView.setText(message.getContent());
        holder.timeView.setText(message.getReceiveTime());

        // A read flag of 0 marks the message unread and shows the badge; any other value hides it,
        // so recycled rows never keep a stale badge.
        if (message.getRead() == 0) {
            holder.badgeView.setVisibility(View.VISIBLE);
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }

        // Check-box handling is left to the inherited bindRow, which receives the same view this
        // method just filled.
        return bindRow(position, convertView, parent, holder.checkBox);
    }

    private static class MessageViewHolder {
        public CheckBox checkBox;
        public TextView titleView;
        public TextView subtitleView;
        public TextView timeView;
        public TextView badgeView;

        public MessageViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.title);
            subtitleView = (TextView) view.findViewById(R.id.subtitle);
            timeView = (TextView) view.findViewById(R.id.time);
            badgeView = (TextView) view.findViewById(R.id.badgeView);
            checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            // Tagging inside the constructor is what lets getView fetch the holder back from a
            // recycled view.
            view.setTag(this);
        }
    }
}
