/*
 * Shows each item's toString in a base_item_language row beside a CheckBox whose checked state is
 * handled by CheckableAdapter through bindRow.
 */
package com.mivonia.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivonia.base.R;

import java.util.List;

/**
 * Description:多语言界面显示适配器
 */
public class LanguageAdapter<T> extends CheckableAdapter {
  
  public LanguageAdapter(Context context,List items) {
    super(context,items);
  }

  @Override
  public View getView(int position, View itemView, ViewGroup parent) {
    ViewHolder viewHolder = null;
    // A new row gets a ViewHolder that tags itself onto the view, so recycled rows get it back
    // with getTag instead of repeating findViewById.
    if (itemView == null) {
      itemView = inflater.inflate(R.layout.base_item_language, parent, false);
      viewHolder = new ViewHolder(itemView);
    } else {
      viewHolder = (ViewHolder) itemView.getTag();
    }
    viewHolder.titleView.setText(getItem(position).toString());
    // Returns the same itemView after bindRow has restored this position's check state and click
    // handler.
    return super.bindRow(position, itemView, parent, viewHolder.checkBox);
  }

  public class ViewHolder {
    CheckBox checkBox;
    TextView titleView;

    public ViewHolder(View view) {
      checkBox = (CheckBox) view.findViewById(R.id.checkBox);
      titleView = (TextView) view.findViewById(R.id.title);
      view.setTag(this);
    }

  }

}
