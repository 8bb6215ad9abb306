/*
 * Lists the products of one order, each as a line of name and quantity details with its total fee.
 * Rows are reused when possible, but their text views are looked up on every bind, since no holder
 * is kept.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.order.ProductVo;

import java.util.List;

public class ProductListAdapter extends BaseAdapter {

	public LayoutInflater inflater;

	private Context context;

	private List<ProductVo> products;

	public ProductListAdapter(Context context, List<ProductVo> products) {
		this.context = context;
		this.products = products;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return products != null ? products.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_order_product, parent, false);
		}

		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView total = (TextView) convertView.findViewById(R.id.total);

		ProductVo product = products.get(position);

		// An amount of zero shows the name alone; otherwise name, price and amount are joined,
		// e.g. "Tea x 12 x 2".
		if (product.getProductAmount().intValue() == 0) {
			title.setText(product.getName());
		} else {
			title.setText(product.getName() + " x " + product.getProductPrice() + " x " + product.getProductAmount());
		}

		// The total is shown as getTotalFee returns it, prefixed with the yuan sign, not computed
		// from price and amount.
		total.setText("￥ " + product.getTotalFee());

		return convertView;
	}
}
