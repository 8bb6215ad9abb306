/*
 * Wraps every adapter row in a SwipeRow that stacks the adapter's view over a right-aligned strip
 * of menu buttons. onTouchEvent watches for a mostly horizontal drag on a row that has a menu. It
 * takes that drag from the ListView by sending it a cancel, then slides the row's content left by
 * the drag distance. On release, a row past half its menu width snaps open and becomes openRow,
 * and any other row snaps closed. Only one row stays open: touching a different row closes the
 * open one.
 */
package com.mivonia.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows slide left to show a menu of buttons built by a {@link SwipeMenuCreator}.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private final int touchSlop;
    /**
     * Where the current gesture began; dx and dy are measured from here.
     */
    private float downX, downY;
    /**
     * True from the move that claims the gesture until the matching up or cancel.
     */
    private boolean swiping;
    /**
     * touchRow is the SwipeRow under the current gesture, or null; openRow is the row left open,
     * or null.
     */
    private SwipeRow touchRow, openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is passed through unwrapped.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                int position = pointToPosition((int) downX, (int) downY);
                // pointToPosition gives -1 off any row, and getChildAt then returns null for the
                // negative index, so touchRow ends up null.
                View child = getChildAt(position - getFirstVisiblePosition());
                touchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
                if (openRow != null && openRow != touchRow) {
                    openRow.close();
                    openRow = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger has moved left of where it went down.
                float dx = downX - ev.getX();
                // A swipe needs a row with a menu and a move that is longer than the touch slop
                // and more sideways than vertical; after that, the rest of the gesture stays a
                // swipe.
                if (!swiping && touchRow != null && touchRow.menuWidth() > 0
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // The cancel makes the ListView drop its own press, click and scroll tracking
                    // for this gesture.
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // An open row starts from its full menu width: with a 200 px menu, dragging 50
                    // px right gives dx -50 and slide(150).
                    touchRow.slide(dx + (touchRow == openRow ? touchRow.menuWidth() : 0));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Opens past half the menu width: with 200 px the half is 100, so an offset of
                    // 120 opens and 100 closes; an odd width such as 201 still gives an integer
                    // half of 100.
                    if (touchRow.offset() > touchRow.menuWidth() / 2) {
                        touchRow.open();
                        openRow = touchRow;
                    } else {
                        touchRow.close();
                        openRow = null;
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** A row: the adapter's view above a right-aligned menu that shows as the view slides left. */
    private class SwipeRow extends FrameLayout {
        /**
         * Built once per row from the creator; a null creator leaves it empty, so the row can't be
         * swiped.
         */
        private final SwipeMenu menu;
        private final LinearLayout menuView;
        private View content;
        /**
         * Set by MenuAdapter on each bind, so a menu click reports the row's current adapter
         * position.
         */
        private int position;

        SwipeRow(Context context) {
            super(context);
            menu = new SwipeMenu(context);
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            menuView = new LinearLayout(context);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.getMenuItems().get(i);
                ImageView button = new ImageView(context);
                button.setBackgroundDrawable(item.getBackground());
                button.setImageDrawable(item.getIcon());
                button.setScaleType(ImageView.ScaleType.CENTER);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuItemClickListener != null) {
                            menuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                        close();
                        openRow = null;
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            // Hidden until slide() moves the content off it.
            menuView.setVisibility(INVISIBLE);
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        }

        void setContent(View view) {
            if (content != view) {
                // The adapter may return a different view than it was given; the old one is
                // removed so the row only ever holds one content view, added after the menu so it
                // draws on top.
                if (content != null) removeView(content);
                content = view;
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

        int menuWidth() {
            int width = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) width += item.getWidth();
            return width;
        }

        float offset() {
            // Content slides by a negative translation, so the offset is positive for a left
            // slide.
            return content == null ? 0 : -content.getTranslationX();
        }

        void slide(float distance) {
            // Clamps to 0 .. menuWidth(), so a drag past the menu, or to the right of closed,
            // stops at the edge.
            float d = Math.max(0, Math.min(distance, menuWidth()));
            menuView.setVisibility(d > 0 ? VISIBLE : INVISIBLE);
            if (content != null) content.setTranslationX(-d);
        }

        void open() {
            slide(menuWidth());
        }

        void close() {
            slide(0);
        }
    }

    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : new SwipeRow(getContext());
            // The row's old content goes back to the wrapped adapter as its convertView, so the
            // adapter's own recycling keeps working.
            row.setContent(adapter.getView(position, row.content, row));
            row.position = position;
            // A recycled row may have been left slid open, so each bind resets it to closed.
            row.close();
            return row;
        }

        @Override public ListAdapter getWrappedAdapter() { return adapter; }
        @Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return adapter.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver observer) { adapter.registerDataSetObserver(observer); }
        @Override public void unregisterDataSetObserver(DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }
        @Override public int getCount() { return adapter.getCount(); }
        @Override public Object getItem(int position) { return adapter.getItem(position); }
        @Override public long getItemId(int position) { return adapter.getItemId(position); }
        @Override public boolean hasStableIds() { return adapter.hasStableIds(); }
        @Override public int getItemViewType(int position) { return adapter.getItemViewType(position); }
        @Override public int getViewTypeCount() { return adapter.getViewTypeCount(); }
        @Override public boolean isEmpty() { return adapter.isEmpty(); }
    }
}
