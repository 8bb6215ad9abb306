package com.PelbeVan.print.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.SmallTicketItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Product dropdown of an AutoCompleteTextView: the products whose name contains the typed text, each with a
 * check box that reports the product to the OnItemCheckedListener.
 */
public class PullDownListAdapter extends BaseAdapter implements Filterable {
    public interface OnItemCheckedListener<T> {
        void onItemChecked(T item);
    }

    private List<SmallTicketItem> items;
    private List<SmallTicketItem> shown;
    private LayoutInflater inflater;
    private OnItemCheckedListener<SmallTicketItem> checkedListener;
    private Filter filter;

    public PullDownListAdapter(Context context, List<SmallTicketItem> items) {
        this.items = items;
        this.shown = items;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<SmallTicketItem> items) {
        this.items = items;
        this.shown = items;
        notifyDataSetChanged();
    }

    public void setOnItemCheckedListener(OnItemCheckedListener<SmallTicketItem> listener) {
        this.checkedListener = listener;
    }

    @Override
    public int getCount() {
        return shown == null ? 0 : shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pull_down_check_item, parent, false);
        }
        final SmallTicketItem item = shown.get(position);
        ((TextView) convertView.findViewById(R.id.details)).setText(item.getEdit1());
        ((TextView) convertView.findViewById(R.id.unitPrice)).setText(item.getEdit2());
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
        checkBox.setChecked(false);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked() && checkedListener != null) {
                    checkedListener.onItemChecked(item);
                }
            }
        });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<SmallTicketItem> found = new ArrayList<>();
                    for (SmallTicketItem item : new ArrayList<>(items)) {
                        if (constraint == null || (item.getEdit1() != null && item.getEdit1().contains(constraint))) {
                            found.add(item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    shown = (List<SmallTicketItem>) results.values;
                    notifyDataSetChanged();
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return ((SmallTicketItem) resultValue).getEdit1();
                }
            };
        }
        return filter;
    }
}
