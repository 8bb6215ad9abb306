/*
 * Keeps per-row check state for a list adapter in two linked collections: a SparseBooleanArray
 * keyed by position decides what each CheckBox shows, and a list holds the checked item objects.
 * Subclasses build rows in getView and pass the row's CheckBox to bindRow. That call restores the
 * stored state and installs a click handler, which updates both collections and reports the new
 * checked count to an optional listener. selectAll, clearSelection and removeChecked change both
 * collections together.
 */
package com.mivonia.base.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:可以选择的BaseAdapter
 */
public abstract class CheckableAdapter<T> extends BaseAdapter {
  public Context context;
  public List<T> items;
  public LayoutInflater inflater;

  private OnCountChangedListener listener;
  /**
   * Holds item objects, so unchecking removes the first element equal to the item.
   */
  private List<T> checkedItems = new ArrayList<>();
  /**
   * Keyed by position, not by item; positions never set read as unchecked.
   */
  private SparseBooleanArray checkedStates = new SparseBooleanArray();


  public CheckableAdapter(Context context, List<T> items) {
    this.context = context;
    this.items = items;
    inflater = LayoutInflater.from(context);
  }

  public void setItems(List<T> items) {
    this.items = items;
  }

  @Override
  public int getCount() {
    return items != null ? items.size() : 0;
  }

  @Override
  public T getItem(int i) {
    return items.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  public View bindRow(int position, View itemView, ViewGroup parent, CheckBox checkBox) {
    bindCheckBox(position, checkBox);
    return itemView;
  }

  public void bindCheckBox(final int position, CheckBox checkBox) {
    // Rows are recycled, so the CheckBox is reset from this position's stored state; untouched
    // positions default to false.
    checkBox.setChecked(checkedStates.get(position, false));
    checkBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        T item = items.get(position);
        CheckBox checkBox = (CheckBox) view;
        // By the time onClick runs, isChecked already holds the toggled value, so it is the new
        // state to store.
        checkedStates.put(position, checkBox.isChecked());
        if (checkBox.isChecked()) {
          checkedItems.add(item);
        } else {
          checkedItems.remove(item);
        }
        notifyCountChanged(checkedItems.size());
      }
    });
  }

  /**
   * Marks positions 0 to size-1 and, when selecting, copies the whole list, so with 5 items the
   * reported count is 5, and 0 after deselecting.
   */
  public void selectAll(boolean selectAll) {
    for (int i = 0; i < items.size(); i++) {
      checkedStates.put(i, selectAll);
    }
    checkedItems.clear();
    if (selectAll) {
      checkedItems.addAll(items);
    }
    notifyCountChanged(checkedItems.size());
    notifyDataSetChanged();
  }

  private void notifyCountChanged(int count) {
    if (listener != null) {
      listener.onCountChanged(count);
    }
  }

  public void setListener(OnCountChangedListener listener) {
    this.listener = listener;
  }

  public List<T> getCheckedItems() {
    return checkedItems;
  }

  /**
   * Removes checked items from the backing list by equality and resets both selections; neither
   * the listener nor notifyDataSetChanged is called here.
   */
  public void removeChecked() {
    for (int i = 0; i < checkedItems.size(); i++) {
      items.remove(checkedItems.get(i));
    }
    checkedItems.clear();
    checkedStates.clear();
  }

  public void clearSelection() {
    checkedStates.clear();
    checkedItems.clear();
    notifyCountChanged(checkedItems.size());
    notifyDataSetChanged();
  }

  public interface OnCountChangedListener {
    public void onCountChanged(int count);
  }
}
