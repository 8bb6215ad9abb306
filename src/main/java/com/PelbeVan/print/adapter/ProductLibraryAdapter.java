/*
 * Lists saved SmallTicketItem products with a name, a unit price, a top marker and a check box,
 * inside a SwipeMenuListView whose rows get a single delete action. Selection is kept twice:
 * selectedItems holds the checked objects for callers, and selectedPositions holds a checked flag
 * per row index so recycled rows show the right check state. The methods that change items either
 * clear both, adjust both, or leave them as they stand, and then call notifyDataSetChanged.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.SmallTicketItem;
import com.mivonia.base.core.ToastUtil;
import com.mivonia.view.swipemenulistview.SwipeMenu;
import com.mivonia.view.swipemenulistview.SwipeMenuCreator;
import com.mivonia.view.swipemenulistview.SwipeMenuItem;
import com.mivonia.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class ProductLibraryAdapter extends BaseAdapter {
    private Context context;
    private List<SmallTicketItem> items;

    /**
     * Keys are list indices, so they go stale whenever items are inserted, replaced or removed.
     * setItems and addItem clear them for that reason; removeItem shifts them.
     */
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();
    /**
     * Checked items in click order; removals go through List.remove, which drops the first element
     * equal to the given one.
     */
    private List<SmallTicketItem> selectedItems = new ArrayList<>();

    private LayoutInflater inflater;

    public ProductLibraryAdapter(Context context, List<SmallTicketItem> items, SwipeMenuListView swipeListView) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);

        // The swipe menu is installed on the list view passed in; this constructor does not set
        // the adapter on that view.
        setupSwipeMenu(swipeListView);
    }

    /**
     * Converts dp to whole pixels with the screen density; 55 dp at density 2.0 gives 110 px, and
     * any fraction is cut off by the cast.
     */
    private int toPixels(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                                               context.getResources().getDisplayMetrics());
    }

    private void setupSwipeMenu(SwipeMenuListView swipeListView) {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Each call to create adds one delete item, 55 dp wide, with this background
                // colour and the delete icon.
                ColorDrawable color = new ColorDrawable(context.getResources().getColor(R.color.editor_text_menu));

                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                deleteItem.setBackground(color);

                deleteItem.setWidth(toPixels(55));
                deleteItem.setIcon(R.drawable.item_delete);

                menu.addMenuItem(deleteItem);
            }
        };

        swipeListView.setMenuCreator(creator);
    }

    private static class ProductViewHolder {
        public TextView nameText;
        public TextView unitPriceText;
        public CheckBox checkBox;
        public ImageView topImage;

        public ProductViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.name);
            unitPriceText = (TextView) view.findViewById(R.id.unitPrice);
            checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            topImage = (ImageView) view.findViewById(R.id.top);

            view.setTag(this);
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.product_library_item, parent, false);
            // Only new rows get a holder; a recycled convertView already carries one as its tag.
            new ProductViewHolder(convertView);
        }

        ProductViewHolder holder = (ProductViewHolder) convertView.getTag();

        final SmallTicketItem item = items.get(position);

        // Check state comes from selectedPositions, not from the recycled box, so a reused row
        // does not show the previous row's state.
        holder.checkBox.setChecked(selectedPositions.get(position, false));
        // A new listener replaces the old one on each bind, so position and item are always those
        // of the row now shown.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is tested before this click is recorded and only when more than 20 are
                // selected. Checking a 21st item is still accepted; from then on, a newly checked
                // box is unchecked again and a toast is shown. Unchecking is always recorded.
                if (selectedItems.size() > 20 && ((CheckBox) v).isChecked()) {
                    CheckBox checkBox = (CheckBox) v;
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    }
                    ToastUtil.show(context, "条目到达最大值", Toast.LENGTH_SHORT);
                    return;
                }

                boolean isChecked = ((CheckBox) v).isChecked();

                if (isChecked) {
                    selectedItems.add(item);
                } else {
                    selectedItems.remove(item);
                }

                selectedPositions.put(position, isChecked);
            }
        });

        holder.nameText.setText(item.getEdit1());
        holder.unitPriceText.setText(item.getEdit2());

        // Only a top value of exactly 1 shows the marker; any other value hides it.
        if (item.getTop() == 1) {
            holder.topImage.setVisibility(View.VISIBLE);
        } else {
            holder.topImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * A new list makes every stored index and item meaningless, so both selections are dropped.
     */
    public void setItems(List<SmallTicketItem> items) {
        this.items = items;
        selectedItems.clear();
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    public void addItem(SmallTicketItem item) {
        // Inserting at index 0 moves every row down by one, which is why the selection is cleared.
        items.add(0, item);
        selectedItems.clear();
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        SmallTicketItem item = items.get(position);
        selectedItems.remove(item);
        // The removed row's own key is deleted before the shift so it is not carried over to its
        // neighbour.
        selectedPositions.delete(position);
        // The rows after the removed one move up by one, and so do their selection keys.
        SparseBooleanArray shifted = new SparseBooleanArray();
        // Example: with keys 1, 3 and 5 checked, removing row 3 deletes key 3, then 5 becomes 4
        // and 1 stays, leaving 1 and 4.
        for (int i = 0; i < selectedPositions.size(); i++) {
            int key = selectedPositions.keyAt(i);
            shifted.put(key > position ? key - 1 : key, selectedPositions.valueAt(i));
        }
        selectedPositions = shifted;

        // The item leaves the list only after the keys are shifted; both steps use the same
        // position.
        items.remove(position);

        notifyDataSetChanged();
    }

    public void updateItem(SmallTicketItem newItem) {
        for (int i = 0; i < items.size(); i++) {
            SmallTicketItem item = items.get(i);
            // Matches on edit1 text; only the first match is replaced, and with no match the list
            // is unchanged though the view still refreshes.
            if (item.getEdit1().equals(newItem.getEdit1())) {
                items.set(i, newItem);
                break;
            }
        }

        notifyDataSetChanged();
    }

    public void selectItem(SmallTicketItem itemToSelect) {
        for (int i = 0; i < items.size(); i++) {
            SmallTicketItem item = items.get(i);
            if (item.getId() == itemToSelect.getId()) {
                // Records itemToSelect itself rather than the list element; nothing checks whether
                // it is already selected, so a repeat call adds it to selectedItems again.
                selectedItems.add(itemToSelect);
                selectedPositions.put(i, true);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Returns the live list, so changes a caller makes to it change the adapter's selection.
     */
    public List<SmallTicketItem> getSelectedItems() {
        return selectedItems;
    }
}
