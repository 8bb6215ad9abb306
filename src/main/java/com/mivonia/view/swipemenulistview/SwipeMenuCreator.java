/*
 * Called once for each new row to fill its empty SwipeMenu.
 */
package com.mivonia.view.swipemenulistview;

/**
 * Builds the swipe menu of a list row.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
