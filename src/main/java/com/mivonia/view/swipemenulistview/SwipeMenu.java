/*
 * Holds one row's menu items in the order added, plus the context used to build them; getMenuItems
 * returns the live list, not a copy.
 */
package com.mivonia.view.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons shown when a list row is swiped to the left.
 */
public class SwipeMenu {
    private final Context context;
    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() { return context; }
    public void addMenuItem(SwipeMenuItem item) { items.add(item); }
    public List<SwipeMenuItem> getMenuItems() { return items; }
}
