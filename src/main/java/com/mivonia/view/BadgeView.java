/*
 * Shows a rounded red count label over the top-right corner of another view. It starts hidden and
 * outside any layout. The first show() takes the target out of its parent, puts a FrameLayout in
 * the same slot with the same index and layout params, and stacks the target and the badge inside
 * it. After that, show and hide only toggle visibility, and setBadgeMargin re-applies the corner
 * inset.
 */
package com.mivonia.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red count badge drawn over the top-right corner of a target view.
 */
public class BadgeView extends TextView {
    /**
     * Set only by the constructor; attach() moves this view into the new FrameLayout.
     */
    private final View target;
    private int marginDip = 5;
    /**
     * Stays false if the target had no ViewGroup parent at the first show(), so a later show()
     * calls attach() again.
     */
    private boolean attached;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dip(9));
        background.setColor(Color.parseColor("#CCFF0000"));
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setMinWidth(dip(18));
        setPadding(dip(5), 0, dip(5), 0);
        setVisibility(GONE);
    }

    public void setBadgeMargin(int margin) {
        this.marginDip = margin;
        // Before attaching, the badge has no FrameLayout params, so the margin is only stored here
        // and attach() applies it.
        if (attached) applyMargin();
    }

    public void show() {
        if (!attached) attach();
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** Puts the target into a FrameLayout, at its place in its parent, with the badge on top. */
    private void attach() {
        ViewParent parent = target.getParent();
        if (!(parent instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) parent;
        int index = group.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        group.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        group.addView(container, index, params);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, so the FrameLayout draws the badge on top.
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dip(18), Gravity.TOP | Gravity.END));
        attached = true;
        applyMargin();
    }

    private void applyMargin() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.setMargins(0, dip(marginDip), dip(marginDip), 0);
        setLayoutParams(lp);
    }

    private int dip(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
