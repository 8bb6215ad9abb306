/*
 * Shows a list of strings as single text rows and offers a Filter for drop-down views; the filter
 * does not narrow the list but hands back the current items whatever the constraint.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.PelbeVan.print.R;

import java.util.List;

public class PullDownAdapter extends BaseAdapter implements Filterable {
	private List<String> items;
	private LayoutInflater inflater;
	private PullDownFilter filter;

	public PullDownAdapter(Context context, List<String> items) {
		this.items = items;
		inflater = LayoutInflater.from(context);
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
		if (convertView == null) {
			// Inflated with no parent, so the row root's layout params from the XML are not
			// applied.
			convertView = inflater.inflate(R.layout.pull_down_list_item, null);
		}

		TextView details = (TextView) convertView.findViewById(R.id.details);

		String item = items.get(position);

		details.setText(item);

		return convertView;
	}

	/**
	 * Returns the first exact match; a missing item also gives 0, the same as the first row, so
	 * callers cannot tell the two apart.
	 */
	public int indexOfItem(String item) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).equals(item)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new PullDownFilter();
		}
		return filter;
	}

	private class PullDownFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// The constraint is ignored: the result is the whole list, so the drop-down always
			// offers every item.
			results.values = items;
			results.count = items.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// An empty list takes the invalidated branch, which tells the attached view there is
			// no valid data.
			if (results.count > 0) {
				items = (List<String>) results.values;
				PullDownAdapter.this.notifyDataSetChanged();
			} else {
				PullDownAdapter.this.notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * Only swaps the list; the view refreshes on the next notify or filter run.
	 */
	public void setItems(List<String> items) {
		this.items = items;
	}
}
