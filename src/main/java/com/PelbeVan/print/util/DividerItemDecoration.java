/*
 * Draws a divider strip after each visible child of a RecyclerView list, either below rows or to
 * the right of columns, depending on the orientation fixed at construction. Every constructor
 * starts from the theme's listDivider drawable. The drawable-id form swaps in another drawable and
 * uses its intrinsic height as the thickness. The size-and-colour form adds a fill Paint and keeps
 * the theme drawable, so both are drawn. getItemOffsets reserves the space, then onDraw paints
 * into it through drawVertical or drawHorizontal.
 */
package com.PelbeVan.print.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Single-attribute array, so obtainStyledAttributes returns the theme's list divider at index
     * 0.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    private Paint paint;
    /**
     * Current orientation. Either 0 or 1.
     */
    private int orientation;

    /**
     * Thickness in pixels of the strip that is reserved and drawn; it stays 2 unless a constructor
     * overrides it.
     */
    private int dividerSize = 2;

    public DividerItemDecoration(Context context, int orientation) {
        // Only LinearLayoutManager's two orientations (HORIZONTAL 0, VERTICAL 1) are accepted; any
        // other value fails fast with IllegalArgumentException.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("");
        }

        this.orientation = orientation;
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        // May be null when the theme defines no listDivider; the draw methods skip a null
        // drawable.
        divider = a.getDrawable(0);
        // The TypedArray is recycled straight after reading, so it must not be used past this
        // point.
        a.recycle();
    }

    public DividerItemDecoration(Context context, int orientation, int drawableId) {
        this(context, orientation);
        divider = ContextCompat.getDrawable(context, drawableId);
        // Thickness follows the new drawable's intrinsic height, so a drawable 4 px tall gives a 4
        // px gap.
        dividerSize = divider.getIntrinsicHeight();
    }

    public DividerItemDecoration(Context context, int orientation, int dividerSize, int dividerColor) {
        this(context, orientation);
        this.dividerSize = dividerSize;
        // The theme drawable set by the delegated constructor stays in place, so both it and this
        // filled rectangle are painted, with the rectangle on top.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Reserves dividerSize at the bottom of every item in both orientations; the left, top and
        // right offsets are always zero.
        outRect.set(0, 0, 0, dividerSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Any value other than HORIZONTAL draws as vertical, which after the constructor check
        // means VERTICAL.
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        // The strip spans the parent's width minus its horizontal padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts just below the child's bottom margin. A child ending at y=300 with
            // an 8 px bottom margin and dividerSize 2 gets a strip from 308 to 310.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            // Drawable and paint are checked separately, so zero, one or both are drawn for each
            // child.
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        // Columns mirror rows: the strip spans the padded height and starts at the child's right
        // edge plus its right margin. For example, right=200, margin 4 and size 2 give x 204 to
        // 206.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
