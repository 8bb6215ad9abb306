package com.PelbeVan.print.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * Stores item click and long-click listeners for subclasses to pass on to their ClickViewHolder
 * instances.
 */
public abstract class BaseRecyclerAdapter<B> extends RecyclerView.Adapter<ClickViewHolder> {

	/**
	 * Null until set. Nothing in this class hands it to holders, so each subclass must do that
	 * itself.
	 */
	protected ClickViewHolder.ItemClickListener onItemClickListener = null;

	protected ClickViewHolder.ItemLongClickListener onItemLongClickListener = null;

	public void setOnItemClickListener(
			ClickViewHolder.ItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setOnItemLongClickListener(
			ClickViewHolder.ItemLongClickListener onItemLongClickListener) {
		this.onItemLongClickListener = onItemLongClickListener;
	}
}
