/*
 * Lists stores bound to a delivery platform, showing each store's name, address and bind time next
 * to one logo. The type passed to the constructor picks that logo from the BindingListActivity
 * type constants, and an unmatched type keeps the default set at the field. Row views are cached
 * in a StoreViewHolder stored as the row's tag.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.activity.BindingListActivity;
import com.PelbeVan.print.bean.StoreVo;

import java.util.List;

public class StoreAdapter extends BaseAdapter {

	private Context context;
	private List<StoreVo> stores;
	private LayoutInflater inflater;
	private int logoRes = R.drawable.w_meituan;
	private boolean isEleme = false;

	public StoreAdapter(Context context, List<StoreVo> stores, int type) {
		this.context = context;
		this.stores = stores;
		this.inflater = LayoutInflater.from(context);
		// These case labels must be compile-time constants, and any value that matches none of
		// them leaves logoRes at its initializer.
		switch (type) {
		case BindingListActivity.TYPE_MEITUAN: // 美团
			logoRes = R.drawable.w_meituan;
			break;
		case BindingListActivity.TYPE_ELEME: // 饿了么
			logoRes = R.drawable.w_elema;
			isEleme = true;
			break;
		case BindingListActivity.TYPE_BAIDU: // 百度外卖
			logoRes = R.drawable.w_baidu;
			break;
		}

	}

	@Override
	public int getCount() {
		// A null list shows as empty, so getItem and getView are only reached with a non-null
		// list.
		return stores != null ? stores.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return stores.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		StoreViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_binding_list, parent,
					false);
			holder = new StoreViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (StoreViewHolder) convertView.getTag();
		}

		StoreVo storeBean = stores.get(position);
		holder.name.setText(storeBean.getName());
		holder.address.setText(storeBean.getAddress());
		holder.bindingDate.setText(storeBean.getBindTime());
		// Every row gets the same logo, since it depends only on the constructor's type.
		holder.logo.setImageResource(logoRes);
		return convertView;
	}

	/**
	 * Unlike ChatAdapter.setMessages, this refreshes the list view by itself.
	 */
	public void setStores(List<StoreVo> stores) {
		this.stores = stores;
		notifyDataSetChanged();
	}

	/**
	 * Kept as the row's tag so that recycled rows skip the findViewById lookups.
	 */
	static class StoreViewHolder {

		ImageView logo;
		TextView name;
		TextView address;
		TextView bindingDate;

		public StoreViewHolder(View convertView) {
			logo = (ImageView) convertView.findViewById(R.id.logo);
			name = (TextView) convertView.findViewById(R.id.name);
			address = (TextView) convertView.findViewById(R.id.address);
			bindingDate = (TextView) convertView
					.findViewById(R.id.bindingDate);
		}
	}

}
