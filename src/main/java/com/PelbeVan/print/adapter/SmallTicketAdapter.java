/*
 * Backs an editable list of ticket rows, each with a name field that completes from saved item
 * history, a unit price, a quantity spinner of 1 to 99 and a subtotal. Text watchers write each
 * edit straight into the row's SmallTicketItem, check price and subtotal input, and recompute the
 * subtotal as price times quantity; an accepted subtotal change is reported through
 * OnDataChangedListener. The price and subtotal watchers of all rows share suppressNextChange and
 * lastText, which let a watcher put back the previous text without checking its own restore again.
 * History is read through SmallTicketItemDao for the logged-in user at construction and again
 * after a history pick.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.SmallTicketItem;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.dao.SmallTicketItemDao;
import com.PelbeVan.print.util.PrintPreferences;
import com.mivonia.base.core.BaseActivity;
import com.mivonia.base.core.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SmallTicketAdapter extends BaseAdapter {
	private Context context;
	private List<SmallTicketItem> items;

	private LayoutInflater inflater;
	private SmallTicketItemDao ticketDao;
	private User user;

	private PullDownAdapter quantityAdapter;
	private PullDownListAdapter historyAdapter;

	private List<String> quantities = new ArrayList<String>();

	/**
	 * Set just before a watcher calls setText to restore text; setText runs afterTextChanged again
	 * at once, and that nested call clears the flag and returns instead of checking the restored
	 * text.
	 */
	private boolean suppressNextChange = false; // 跳过下一次事件
	/**
	 * Filled by beforeTextChanged of whichever price or subtotal box starts a change, so it holds
	 * that box's text from before the edit.
	 */
	private String lastText = ""; // 编辑框当前的内容

	public interface OnDataChangedListener {
		void onDataChanged();
	}

	private OnDataChangedListener changeListener;

	public SmallTicketAdapter(Context context, List<SmallTicketItem> items) {
		this.context = context;
		this.items = items;

		inflater = LayoutInflater.from(context);
		ticketDao = new SmallTicketItemDao(context);

		PrintPreferences preferences = new PrintPreferences(context);
		user = preferences.getLoginUserInfo();

		// Quantities "1" to "99", 99 entries; entry i holds i + 1, which getView relies on when
		// mapping a stored quantity to a spinner index.
		for (int i = 1; i < 100; i++) {
			quantities.add("" + i);
		}

		quantityAdapter = new PullDownAdapter(context, quantities);
		reloadHistory();
	}

	public void reloadHistory() {
		// Top items are placed ahead of normal ones in the combined list.
		List<SmallTicketItem> topList = ticketDao.listTopItems(user.getId());
		List<SmallTicketItem> normalList = ticketDao.listNormalItems(user
				.getId());

		if (topList.size() > 0) {
			normalList.addAll(0, topList);
		}

		// A new adapter each time; only rows bound after this call get it, hence the
		// notifyDataSetChanged after a history pick.
		historyAdapter = new PullDownListAdapter(context, normalList);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	DecimalFormat decimalFormat=new DecimalFormat("0.00");
	
	private boolean showDeleteButtons = false;

	private View.OnClickListener noOpClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row and attaches new watchers, so listeners from earlier binds
		// never act on this row's views.
		convertView = inflater.inflate(R.layout.small_ticket_item, null);

		TextView indexText = (TextView) convertView.findViewById(R.id.index);
		SmallTicketItem item = items.get(position);

		final AutoCompleteTextView edit1 = (AutoCompleteTextView) convertView
				.findViewById(R.id.edit1);
		final Spinner quantitySpinner = (Spinner) convertView
				.findViewById(R.id.edit3);
		final EditText edit2 = (EditText) convertView.findViewById(R.id.edit2);
		final EditText edit4 = (EditText) convertView.findViewById(R.id.edit4);
		ImageView removeImage = (ImageView) convertView
				.findViewById(R.id.subtractItem);
		LinearLayout deleteLayout = (LinearLayout) convertView
				.findViewById(R.id.deleteLayout);
		deleteLayout.setOnClickListener(noOpClickListener);

		if (showDeleteButtons) {
			deleteLayout.setVerticalGravity(0);
		} else {
			deleteLayout.setVisibility(View.GONE);
		}

		removeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The last remaining row is replaced by a blank item instead of being removed, so
				// this button never leaves the list with zero rows.
				if (position == 0 && items.size() == 1) {
					SmallTicketItem newItem = new SmallTicketItem();
					items.set(position, newItem);
					notifyDataSetChanged();
				} else {
					items.remove(position);
					notifyDataSetChanged();
				}
			}
		});

		edit1.setText(item.getEdit1());
		// The text is set before the watcher is added, so binding does not write the item back
		// into itself.
		edit1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				item.setEdit1(s.toString());
			}
		});

		edit1.setAdapter(historyAdapter);
		edit1.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				edit1.showDropDown();
				// Returning false leaves the long click unconsumed, so other long-click handling
				// still runs.
				return false;
			}
		});

		// 单价编辑框输入限制
		edit2.setText(item.getEdit2());
		edit2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				lastText = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (suppressNextChange) {
					suppressNextChange = false;
					return;
				}

				String unitPrice = s.toString();

				// 单价不能超过999.99
				if (unitPrice.trim().length() > 0) {
					// A lone "." cannot be parsed as a double, so it is checked as "0.", which
					// parses to 0.0.
					if (".".equals(unitPrice)) {
						unitPrice = "0.";
					}

					double unitPriceValue = Double.parseDouble(unitPrice);

					// Example: typing 0 after "100" gives 1000, which is over 999.99, so the box
					// goes back to "100".
					if (unitPriceValue > 999.99) {
						// The item takes lastText first: setText runs beforeTextChanged, which overwrites
						// lastText with the rejected text.
						item.setEdit2(lastText);
						suppressNextChange = true;
						edit2.setText(lastText);
						edit2.setSelection(edit2.length());
						return;
					}
				}

				// 只能输入两位小数以内的数值
				int index = unitPrice.indexOf(".");

				// Counts digits after the point: "1.234" gives 5 - 1 - 1 = 3, over the limit,
				// while "1.23" gives 2 and is kept.
				if ((index >= 0) && (unitPrice.length() - index - 1 > 2)) {
					item.setEdit2(lastText);
					suppressNextChange = true;
					edit2.setText(lastText);
					edit2.setSelection(edit2.length());
					return;
				}

				// A missing spinner selection or an unparsable price ends the try silently and
				// leaves the subtotal as it was.
				try {
					Object quantityObj = quantitySpinner.getSelectedItem();
					String inputPrice = unitPrice;
					String quantityStr = quantityObj.toString();
					if (inputPrice != null && inputPrice.length() > 0) {
						double price = Double.parseDouble(inputPrice);
						double quantity = Double.parseDouble(quantityStr);
						// Example: price 2.5 with quantity 3 gives "7.50"; setting edit4 runs its
						// own watcher, which stores the subtotal and notifies the listener.
						edit4.setText(decimalFormat.format(price * quantity));
					} else {
						edit4.setText("0.0");
					}
				} catch (Exception e) {
				}

				// Stores the raw text, so a lone "." is kept as typed rather than as "0.".
				item.setEdit2(s.toString());
			}
		});

		// 数量选择下拉框
		quantitySpinner.setAdapter(quantityAdapter);

		String quantity = item.getEdit3();
		if (quantity != null && quantity.length() > 0) {
			try {
				// Spinner entry i holds i + 1, so quantity "3" selects index 2; a non-number is
				// ignored and the spinner keeps its default.
				int index = Integer.parseInt(quantity) - 1;
				quantitySpinner.setSelection(index);
			} catch (Exception e) {
			}
		}

		// 小计编辑框输入限制
		edit4.setText(item.getEdit4());
		edit4.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				lastText = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (suppressNextChange) {
					suppressNextChange = false;
					return;
				}

				// 只能输入两位小数以内的数值
				String unitPrice = s.toString();
				int index = unitPrice.indexOf(".");

				if ((index >= 0) && (unitPrice.length() - index - 1 > 2)) {
					item.setEdit4(lastText);
					suppressNextChange = true;
					edit4.setText(lastText);
					edit4.setSelection(edit4.length());
					return;
				}

				item.setEdit4(s.toString());

				// Only accepted subtotal changes reach the listener; rejected and restored text
				// return earlier.
				if (changeListener != null) {
					changeListener.onDataChanged();
				}
			}
		});

		edit1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This item is the picked history entry and shadows the row's own item; the
				// setText calls below copy its values into the row through the row's watchers.
				SmallTicketItem item = (SmallTicketItem) parent.getItemAtPosition(position);
				
				edit1.setText(item.getEdit1());
				edit2.setText(item.getEdit2());

				try {
					Object quantityObj = quantitySpinner.getSelectedItem();

					String inputPrice = item.getEdit2();
					String quantityStr = quantityObj.toString();

					double unitPrice = Double.parseDouble(inputPrice);
					double quantity = Double.parseDouble(quantityStr);
					edit4.setText(decimalFormat.format(unitPrice*quantity));
				} catch (Exception e) {
				}
				
				// The history is reread and every row rebuilt, so all name fields get the fresh
				// history adapter.
				reloadHistory();
				notifyDataSetChanged();
			}
		});

		quantitySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						String quantityText = parent
								.getItemAtPosition(position).toString();
						// Stores the quantity as its shown text; the subtotal is recomputed only
						// when the price box is not empty.
						item.setEdit3(quantityText);

						String inputPrice = edit2.getText().toString();

						if (inputPrice != null && inputPrice.length() > 0) {
							try {
								double unitPrice = Double
										.parseDouble(inputPrice);
								double quantity = Double
										.parseDouble(quantityText);

								edit4.setText(decimalFormat.format(unitPrice*quantity));
							} catch (Exception e) {
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		indexText.setText((position + 1) + "");

		return convertView;
	}

	public void addItem(SmallTicketItem item) {
		// The check runs before adding, so a 21st row is still accepted and only a 22nd is
		// refused.
		if (items.size() > 20) {
			ToastUtil.show(context, "条目到达最大值", Toast.LENGTH_SHORT);
			return;
		}

		items.add(item);
		notifyDataSetChanged();
	}

	public void addItems(List<SmallTicketItem> items) {
		// Appends every given item with no count check.
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void replaceItems(List<SmallTicketItem> items) {
		for (int i = 0; i < this.items.size(); i++) {
			SmallTicketItem item = this.items.get(i);
			if (BaseActivity.anyBlank(item.getEdit1(), item.getEdit2(), item.getEdit4())) {
				this.items.remove(i);
				// After each removal the scan starts over at index 0, because i becomes 0 after
				// the loop's increment; rows for which anyBlank holds over edit1, edit2 and edit4
				// are dropped before the new items are appended.
				i = -1;
			}
		}
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void toggleDeleteButtons() {
		showDeleteButtons = !showDeleteButtons;
		notifyDataSetChanged();
	}

	public void removeLast() {
		// At least one row is kept: the only remaining row is blanked instead, and only that case
		// notifies the listener.
		if (items.size() > 1) {
			items.remove(items.size() - 1);
		} else {
			SmallTicketItem item = new SmallTicketItem();
			items.set(0, item);

			if (changeListener != null) {
				changeListener.onDataChanged();
			}
		}
		notifyDataSetChanged();
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list that the rows edit in place.
	 */
	public List<SmallTicketItem> getItems() {
		return this.items;
	}

	public void setOnDataChangedListener(OnDataChangedListener listener) {
		this.changeListener = listener;
	}
}
