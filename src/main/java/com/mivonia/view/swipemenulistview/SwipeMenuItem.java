/*
 * Plain holder for one menu button's background, icon and width; setIcon resolves the resource at
 * once through the context's resources.
 */
package com.mivonia.view.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: background, width (px) and icon.
 */
public class SwipeMenuItem {
    private final Context context;
    private Drawable background;
    private Drawable icon;
    /**
     * In pixels and 0 by default; a menu whose widths sum to 0 never starts a swipe.
     */
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) { this.background = background; }
    public Drawable getBackground() { return background; }
    public void setIcon(int resId) { this.icon = context.getResources().getDrawable(resId); }
    public Drawable getIcon() { return icon; }
    public void setWidth(int width) { this.width = width; }
    public int getWidth() { return width; }
}
