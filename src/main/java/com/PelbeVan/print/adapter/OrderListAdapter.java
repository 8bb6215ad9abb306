/*
 * Binds order summaries to RecyclerView rows through BaseRecyclerAdapter. onCreateViewHolder
 * inflates a row and builds an OrderViewHolder, which registers the adapter's item click listener.
 * onBindViewHolder then fills that holder from the OrderListVo at the same position. setItems
 * swaps the list and refreshes every row.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.order.OrderListVo;

import java.util.List;

public class OrderListAdapter extends BaseRecyclerAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<OrderListVo> orders;

	public OrderListAdapter(Context context, List<OrderListVo> orders) {
		this.context = context;
		this.orders = orders;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_order_list, parent, false);
		return new OrderViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		OrderViewHolder viewHolder = (OrderViewHolder) holder;
		final OrderListVo order = orders.get(position);

		// Platform types 2 and 3 choose their own icons; every other value, including unknown
		// ones, keeps this default icon.
		int icon = R.drawable.w_meituan;

		switch (order.getPlatformType()) {
			case 2:
				icon = R.drawable.w_elema;
				break;
			case 3:
				icon = R.drawable.w_baidu;
				break;
		}

		// One-based row number: position 0 shows "1".
		viewHolder.index.setText((position + 1) + "");
		viewHolder.icon.setImageResource(icon);
		viewHolder.orderIndex.setText("#" + order.getPlatformOrderIndex());
		viewHolder.orderTime.setText(order.getOrderCreateTime());
		viewHolder.storeName.setText(order.getStoreName());
		viewHolder.userName.setText(order.getUserName());
		viewHolder.userPhone.setText(order.getUserPhone());
		viewHolder.userAddress.setText(order.getUserAddress());
		// Pay type 0 shows the offline-payment label; any other value shows the online one.
		viewHolder.paymentType.setText(order.getPayType() == 0 ? "[线下支付]" : "[线上支付]");
		viewHolder.paymentAmount.setText("￥ " + order.getUserFee());

	}

	@Override
	public int getItemCount() {
		// A null list counts as empty instead of failing.
		return orders != null ? orders.size() : 0;
	}

	public OrderListVo getItem(int position) {
		return orders.get(position);
	}

	/**
	 * Replaces the backing list and redraws all rows; a null list leaves zero rows.
	 */
	public void setItems(List<OrderListVo> orders) {
		this.orders = orders;
		notifyDataSetChanged();
	}

	private class OrderViewHolder extends ClickViewHolder {

		ImageView icon;
		TextView orderIndex;
		TextView orderTime;
		TextView storeName;
		TextView userName;
		TextView userPhone;
		TextView userAddress;
		TextView paymentType;
		TextView paymentAmount;
		TextView index;

		public OrderViewHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.icon);
			orderIndex = (TextView) itemView.findViewById(R.id.orderIndex);
			orderTime = (TextView) itemView.findViewById(R.id.orderTime);
			storeName = (TextView) itemView.findViewById(R.id.storeName);
			userName = (TextView) itemView.findViewById(R.id.name);
			userPhone = (TextView) itemView.findViewById(R.id.phone);
			userAddress = (TextView) itemView.findViewById(R.id.address);
			paymentType = (TextView) itemView.findViewById(R.id.paymentType);
			paymentAmount = (TextView) itemView.findViewById(R.id.paymentAmount);
			index = (TextView) itemView.findViewById(R.id.index);
			// Passes the value the inherited onItemClickListener field holds at the moment this
			// holder is built.
			setOnItemClickListener(onItemClickListener);
		}
	}

}
