/*
 * Lists the logged-in user's saved small-ticket print history, filtered by a day spinner, and lets
 * the user edit, reprint or delete entries. On create it purges the user's expired records through
 * PrintHistoryDao. After that, refreshList reloads the adapter whenever the filter changes, the
 * activity resumes, the query button is pressed or a deletion finishes. Swiping a row offers edit,
 * which opens SmallTicketCreateActivity with the stored row, and print, which rebuilds the ticket
 * from its JSON and hands it to PrinterPreviewActivity. Deletion works on the rows checked in the
 * adapter and goes through a confirm dialog with request code 1.
 */
package com.PelbeVan.print.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.adapter.PullDownAdapter;
import com.PelbeVan.print.adapter.SmallTicketPrintAdapter;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.bean.SmallTicket;
import com.PelbeVan.print.bean.SmallTicketDB;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.dao.PrintHistoryDao;
import com.PelbeVan.print.util.PrintPreferences;
import com.google.gson.Gson;
import com.mivonia.base.core.BaseActivity;
import com.mivonia.view.swipemenulistview.SwipeMenu;
import com.mivonia.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SmallTicketHistoryActivity extends BaseActivity {

    private PullDownAdapter dateAdapter;

    private SmallTicketPrintAdapter historyAdapter;

    @ViewInject(R.id.dateSpinner)
    private Spinner dateSpinner;

    @ViewInject(R.id.listView)
    private SwipeMenuListView historyList;

    @ViewInject(R.id.historyCount)
    private TextView historyCount;

    /**
     * Spinner labels; their positions are the indexes refreshList maps to day offsets.
     */
    List<String> dateFilters;
    /**
     * Selected spinner position, 0 meaning all dates until the user picks another.
     */
    private int dateFilterIndex = 0;

    private User currentUser;
    private PrintHistoryDao ticketManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.small_ticket_print_history);
        x.view().inject(this);
        currentUser = new PrintPreferences(context).getLoginUserInfo();
        ticketManager = new PrintHistoryDao(context);
        // Expired records are removed before the first listing, so that listing shows none of
        // them.
        ticketManager.deleteExpiredByUser(currentUser.getId());
        setupViews();
    }

    private void setupViews() {
        dateFilters = new ArrayList<>();
        dateFilters.add("全部");
        dateFilters.add("前天");
        dateFilters.add("昨天");
        dateFilters.add("今天");
        dateAdapter = new PullDownAdapter(context, dateFilters);
        dateSpinner.setAdapter(dateAdapter);
        // Selecting a date reloads the list at once, without waiting for the query button.
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                dateFilterIndex = position;
                refreshList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Starts empty; refreshList fills it through setTickets.
        historyAdapter = new SmallTicketPrintAdapter(context, new ArrayList<SmallTicketDB>());
        historyAdapter.setupSwipeMenu(historyList);
        historyList.setAdapter(historyAdapter);
        historyList.setOnMenuItemClickListener(menuItemClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    private void refreshList() {
        // day offset from today; Integer.MIN_VALUE means no date filter
        int dayDiff = Integer.MIN_VALUE;
        // Example: position 2 ("昨天") gives dayDiff -1, so listByUserAndDate is asked for the
        // user's records one day back; position 0 keeps the sentinel and lists everything.
        switch (dateFilterIndex) {
            case 0:
                dayDiff = Integer.MIN_VALUE;
                break;
            case 1:
                dayDiff = -2;
                break;
            case 2:
                dayDiff = -1;
                break;
            case 3:
                dayDiff = 0;
                break;
        }
        List<SmallTicketDB> history;
        if (dayDiff == Integer.MIN_VALUE) {
            history = ticketManager.listByUser(currentUser.getId());
        } else {
            history = ticketManager.listByUserAndDate(currentUser.getId(), dayDiff);
        }
        historyAdapter.setTickets(history);
        // The count reflects the filtered list, not the user's full history.
        historyCount.setText(history.size() + " 条记录");
    }

    /**
     * xUtils binds this handler to the query view during x.view().inject in onCreate.
     */
    @Event(R.id.query)
    private void viewClick(View view) {
        switch (view.getId()) {
            case  R.id.query:
                refreshList();
                break;
        }
    }

    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            SmallTicketDB ticket = historyAdapter.getTicket(position);
            // Only menu indexes 0 and 1 are handled; 0 edits this row, 1 reprints it.
            switch (index) {
                case 0:
                    Intent intent = new Intent(context, SmallTicketCreateActivity.class);
                    intent.putExtra("SmallTicket", ticket);
                    startActivity(intent);
                    break;
                case 1:
                    // The stored JSON is turned back into a SmallTicket and flagged as history
                    // before previewing.
                    SmallTicket smallTicket = new Gson().fromJson(ticket.getDataJson(), SmallTicket.class);
                    smallTicket.setHistory(true);
                    PrintEntity printEntity = new PrintEntity();
                    printEntity.setPrintEntityType(2);
                    printEntity.setSmallTicket(smallTicket);
                    Intent printIntent = new Intent(context, PrinterPreviewActivity.class);
                    // The entities travel through the static setPreviewEntities call, not the
                    // intent; the extra carries only the type value 2, matching
                    // setPrintEntityType.
                    printIntent.putExtra("PrintEntity", 2);
                    List<PrintEntity> printEntities = new ArrayList<>();
                    printEntities.add(printEntity);
                    PrinterPreviewActivity.setPreviewEntities(printEntities);
                    startActivity(printIntent);
                    break;
            }
        }
    };


    //显示菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_printer_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.delete:
                confirmDelete();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void confirmDelete() {
        List<SmallTicketDB> checkedItems = historyAdapter.getCheckedItems();
        // With nothing checked no dialog opens; request code 1 is matched in dialogPositiveClick.
        if (checkedItems.size() == 0) {
            showShortToast("请选择");
            return;
        }
        showOptionsAlert(1, R.drawable.ic_alert,"提示","删除不可恢复, 是否确定删除? ",
                new int[]{R.string.define, R.string.cancel});
    }

    @Override
    public void dialogPositiveClick(int request) {
        if (request == 1) {
            // Checked rows are read again when the deletion is confirmed, and their ids are
            // converted to strings because deleteByIds takes a String array.
            List<SmallTicketDB> checkedItems = historyAdapter.getCheckedItems();
            List<String> toDeleteIds = new ArrayList<>();
            for (int i = 0; i < checkedItems.size(); i++) {
                SmallTicketDB item = checkedItems.get(i);
                toDeleteIds.add(item.getId() + "");
            }
            String[] deleteIds = toDeleteIds.toArray(new String[toDeleteIds.size()]);
            ticketManager.deleteByIds(deleteIds);
            historyAdapter.clearCheckedItems();
            historyAdapter.resetCheckState();
            showLongToast("已删除");
            refreshList();
        }
    }
}
