/*
 * Feeds a ListView with one row per saved small-ticket record and shows only each record's name.
 * The adapter keeps the caller's list by reference rather than a copy. setItems and removeItem
 * change that list, then notify the view so it redraws. Each row's id is simply its position.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.SmallTicketDB;

import java.util.List;

/**
 * The user's small-ticket templates, by name.
 */
public class SmallTicketHistoryAdapter extends BaseAdapter {
    /**
     * May be null, and getCount then reports no rows.
     */
    private List<SmallTicketDB> items;
    private LayoutInflater inflater;

    public SmallTicketHistoryAdapter(Context context, List<SmallTicketDB> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<SmallTicketDB> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Removes the entry from the caller's own list, because the constructor stored the reference
     * itself. position must lie in 0..size-1.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when the list has no recycled view to offer. A recycled row just has
        // its name text replaced.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.small_ticket_template_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(items.get(position).getName());
        return convertView;
    }
}
