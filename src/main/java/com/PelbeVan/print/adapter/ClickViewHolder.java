package com.PelbeVan.print.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Registers itself as the click and long-click handler of its item view and forwards each event,
 * with the holder's adapter position, to an optional listener.
 */
public class ClickViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
		View.OnLongClickListener {

	private ItemClickListener clickListener = null;

	private ItemLongClickListener longClickListener = null;

	public ClickViewHolder(View itemView) {
		super(itemView);
		itemView.setOnClickListener(this);
		itemView.setOnLongClickListener(this);
	}

	public void setOnItemClickListener(ItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setOnItemLongClickListener(ItemLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}

	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			// getAdapterPosition returns RecyclerView.NO_POSITION (-1) while an adapter update is
			// pending, and the listener receives that value unchanged.
			clickListener.onItemClick(v, getAdapterPosition());
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (longClickListener != null) {
			return longClickListener.onItemLongClick(v, getAdapterPosition());
		}
		// With no listener, the long click is still reported as handled, so no ordinary click
		// follows it.
		return true;
	}

	public static interface ItemClickListener {
		public void onItemClick(View view, int postion);
	}

	public static interface ItemLongClickListener {
		public boolean onItemLongClick(View view, int postion);
	}
}
