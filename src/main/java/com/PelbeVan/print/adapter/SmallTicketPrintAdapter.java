/*
 * Lists printed small-ticket records with their name, remarks and a check box, and builds the
 * two-button swipe menu for a SwipeMenuListView. Check state is kept in two structures.
 * checkedPositions, keyed by row position, lets getView restore a recycled box. checkedItems holds
 * the ticket objects that the caller reads through getCheckedItems. The box's click listener
 * updates both together, but resetCheckState and clearCheckedItems each clear only one of them, so
 * clearing a whole selection takes both calls. setTickets swaps the list and leaves both
 * structures untouched.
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
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.SmallTicketDB;
import com.mivonia.view.swipemenulistview.SwipeMenu;
import com.mivonia.view.swipemenulistview.SwipeMenuCreator;
import com.mivonia.view.swipemenulistview.SwipeMenuItem;
import com.mivonia.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Printed small tickets with a check box each; the swipe menu holds edit (0) and reprint (1).
 */
public class SmallTicketPrintAdapter extends BaseAdapter {
    private Context context;
    private List<SmallTicketDB> tickets;
    private LayoutInflater inflater;
    /**
     * Maps a row position to its checked flag, and a position missing from it reads as unchecked.
     * The keys are positions, so after setTickets they refer to whatever ticket now sits at that
     * position.
     */
    private SparseBooleanArray checkedPositions = new SparseBooleanArray();
    /**
     * Holds tickets in the order they were checked. SmallTicketDB defines no equals, so removal on
     * uncheck matches the same object instance.
     */
    private List<SmallTicketDB> checkedItems = new ArrayList<>();

    public SmallTicketPrintAdapter(Context context, List<SmallTicketDB> tickets) {
        this.context = context;
        this.tickets = tickets;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Call this once on the list view. The creator runs for every row's menu, and the order of the
     * icon array fixes the menu index the list's click listener receives.
     */
    public void setupSwipeMenu(SwipeMenuListView listView) {
        listView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Converts 55 dp to whole pixels for this screen, so both buttons keep the same
                // physical width. For example, density 1.0 gives 55 px and density 3.0 gives 165
                // px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55,
                        context.getResources().getDisplayMetrics());
                int[] icons = {R.drawable.item_edit, R.drawable.item_reprint};
                for (int icon : icons) {
                    SwipeMenuItem item = new SwipeMenuItem(context);
                    item.setBackground(new ColorDrawable(context.getResources().getColor(R.color.editor_text_menu)));
                    item.setWidth(width);
                    item.setIcon(icon);
                    menu.addMenuItem(item);
                }
            }
        });
    }

    public void setTickets(List<SmallTicketDB> tickets) {
        this.tickets = tickets;
        notifyDataSetChanged();
    }

    public SmallTicketDB getTicket(int position) {
        return tickets.get(position);
    }

    public List<SmallTicketDB> getCheckedItems() {
        return checkedItems;
    }

    /**
     * Clears only the ticket list. The boxes stay checked on screen until resetCheckState also
     * runs.
     */
    public void clearCheckedItems() {
        checkedItems.clear();
    }

    /**
     * Clears only the on-screen box states and redraws, while checkedItems keeps its tickets.
     */
    public void resetCheckState() {
        checkedPositions.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tickets == null ? 0 : tickets.size();
    }

    @Override
    public Object getItem(int position) {
        return tickets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.small_ticket_print_item, parent, false);
        }
        final SmallTicketDB ticket = tickets.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(ticket.getName());
        ((TextView) convertView.findViewById(R.id.remarks)).setText(ticket.getRemarks());
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
        // Restores the box from the saved state, because a recycled row still shows the check mark
        // of whichever position used it before.
        checkBox.setChecked(checkedPositions.get(position, false));
        // A new listener is set on every bind so the captured position and ticket match the row
        // now shown. A click listener, unlike a checked-change listener, is not triggered by the
        // setChecked call above.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                checkedPositions.put(position, checked);
                // This is the only place that adds to checkedItems, and both structures change
                // here together.
                if (checked) {
                    checkedItems.add(ticket);
                } else {
                    checkedItems.remove(ticket);
                }
            }
        });
        return convertView;
    }
}
