/*
 * Shows one row per BusinStaticVo, with its date text and its fee after a yuan sign and a space.
 * The list is kept by reference and replaced whole through setItems, which redraws the view.
 * Positions serve as item ids.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.order.BusinStaticVo;

import java.util.List;

/**
 * Turnover of recent days: one row per day with its date and income.
 */
public class TurnoverStatisticsAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * May be null, and getCount then gives zero rows.
     */
    private List<BusinStaticVo> items;

    public TurnoverStatisticsAdapter(Context context, List<BusinStaticVo> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setItems(List<BusinStaticVo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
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
        // A recycled row is reused as it is. Both text fields are overwritten on every bind, so no
        // old values remain.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_turnover_statistics, parent, false);
        }
        BusinStaticVo item = items.get(position);
        ((TextView) convertView.findViewById(R.id.date)).setText(item.getDate());
        ((TextView) convertView.findViewById(R.id.fee)).setText("￥ " + item.getFee());
        return convertView;
    }
}
