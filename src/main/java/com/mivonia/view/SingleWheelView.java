/*
 * Scrollable one-column picker that always shows exactly three fixed-height rows, with the middle
 * row marking the selection. setItems pads the list with one empty row at each end so the first
 * and last items can reach the middle. Releasing a touch and every scroll change re-post a delayed
 * settle task. That task snaps to the nearest row, recolours the rows and reports a changed
 * selection to the listener.
 */
package com.mivonia.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-column wheel picker: three rows visible, the middle one is the selection.
 */
public class SingleWheelView extends ScrollView {
    /**
     * Count of blank rows above and below the items; the visible height is OFFSET * 2 + 1 rows.
     */
    private static final int OFFSET = 1;

    public interface OnWheelViewListener {
        void onSelected(int position, String item);
    }

    private final LinearLayout column;
    private final int itemHeight;
    private List<String> items = new ArrayList<String>();
    private int selectedIndex;
    private OnWheelViewListener listener;

    private final Runnable settleTask = new Runnable() {
        @Override
        public void run() {
            // Rounds to the nearest row: with itemHeight 80 px, a scrollY of 130 gives 1.625, so
            // index 2 and a snap to 160.
            int index = Math.round(getScrollY() / (float) itemHeight);
            // The snap fires onScrollChanged, which re-posts this task; once the view already sits
            // at index * itemHeight no further scroll change comes, so the loop ends.
            smoothScrollTo(0, index * itemHeight);
            select(index, true);
        }
    };

    public SingleWheelView(Context context) {
        this(context, null);
    }

    public SingleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column);
    }

    public void setItems(List<String> items) {
        this.items = new ArrayList<String>(items);
        column.removeAllViews();
        for (int i = 0; i < OFFSET; i++) addRow("");
        for (String item : this.items) addRow(item);
        for (int i = 0; i < OFFSET; i++) addRow("");
        // Resets the highlight to item 0 without telling the listener.
        select(0, false);
    }

    public void setSeletion(final int position) {
        select(position, false);
        post(new Runnable() {
            @Override
            public void run() {
                // Posted so the scroll runs after layout; because of the padding row, item
                // position then sits in the middle row.
                scrollTo(0, position * itemHeight);
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to three rows whatever the parent asks, so scrollY 0 shows the padding
        // row, item 0 and item 1.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (OFFSET * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(settleTask);
            postDelayed(settleTask, 200);
        }
        return handled;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        removeCallbacks(settleTask);
        postDelayed(settleTask, 200);
    }

    private void addRow(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setPadding(dip(16), 0, dip(16), 0);
        column.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
    }

    private void select(int index, boolean notify) {
        if (items.isEmpty()) return;
        // Clamps to the item range, so overshooting past the last row still selects the last item.
        index = Math.max(0, Math.min(index, items.size() - 1));
        boolean changed = index != selectedIndex;
        selectedIndex = index;
        // Child index + OFFSET is the item's own row, because child 0 is padding.
        for (int i = 0; i < column.getChildCount(); i++) {
            ((TextView) column.getChildAt(i)).setTextColor(i == index + OFFSET ? Color.BLACK : Color.LTGRAY);
        }
        if (notify && changed && listener != null) {
            listener.onSelected(index, items.get(index));
        }
    }

    private int dip(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
