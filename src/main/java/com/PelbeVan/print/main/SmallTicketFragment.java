/*
 * Lists the current user's small tickets from the local database. From this list the user can
 * create or edit a ticket in SmallTicketCreateActivity, delete one with a swipe menu, open print
 * history, or pull the list from the server. Each network call runs on a plain thread that ends by
 * sending a Message tagged loadWhat or deleteWhat and carrying a ResultDesc; dispatchMessage then
 * updates the database-backed adapter. setLoading(true) is called before each thread starts and
 * setLoading(false) when its message is handled, so the sync button stays disabled and the list
 * hidden while a request runs. The static service and DAO are built in onCreate, which must run
 * before onResume loads tickets.
 */
package com.PelbeVan.print.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PelbeVan.print.R;
import com.PelbeVan.print.adapter.SmallTicketHistoryAdapter;
import com.PelbeVan.print.activity.SmallTicketCreateActivity;
import com.PelbeVan.print.activity.SmallTicketHistoryActivity;
import com.PelbeVan.print.base.BaseFragment;
import com.PelbeVan.print.bean.SmallTicketDB;
import com.PelbeVan.print.dao.SmallTicketDbDao;
import com.PelbeVan.print.service2.SmallTicketService;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.core.ToastUtil;
import com.mivonia.view.swipemenulistview.SwipeMenu;
import com.mivonia.view.swipemenulistview.SwipeMenuCreator;
import com.mivonia.view.swipemenulistview.SwipeMenuItem;
import com.mivonia.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.editor_small_ticket_fragment)
public class SmallTicketFragment extends BaseFragment {

    /**
     * Message codes that let dispatchMessage tell a sync result from a delete result; the two
     * values must stay distinct.
     */
    private final int loadWhat = 1;
    private final int deleteWhat = 2;

    private TextView createButton;
    private TextView synchronousButton;
    private LinearLayout synchronousLayout;
    private TextView printHistoryButton;

    private SwipeMenuListView listView;

    private SmallTicketHistoryAdapter adapter;

    /**
     * One listener serves three buttons, chosen by view id; create passes null to openEditor so
     * the editor starts a new ticket.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.create:
                    openEditor(null);
                    break;
                case R.id.printHistory:
                    Intent intent = new Intent(appContext, SmallTicketHistoryActivity.class);
                    startActivity(intent);
                    break;
                case R.id.synchronous:
                    syncFromServer();
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SmallTicketDB model = (SmallTicketDB) parent.getItemAtPosition(position);
            openEditor(model);
        }
    };
    /**
     * setupSwipeMenu adds a single delete item, so the menu index is ignored and any menu click
     * deletes the row at that position.
     */
    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            deleteTicket(position);
        }
    };

    /**
     * Static, so all instances share them, and each onCreate replaces them with new objects bound
     * to appContext.
     */
    public static SmallTicketService smallTicketService;
    public static SmallTicketDbDao smallTicketDao;

    private final int createRequestCode = 1;
    /**
     * Set the first time an empty local list triggers a sync, so an account that stays empty is
     * not resynced on every resume; it is per instance and never reset.
     */
    private boolean autoSyncDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutResId(R.layout.editor_small_ticket_fragment);
        smallTicketService = new SmallTicketService(appContext);
        smallTicketDao = new SmallTicketDbDao(appContext);
    }

    @Override
    public void initViews() {

        createButton = (TextView) findView(R.id.create);
        createButton.setOnClickListener(clickListener);

        printHistoryButton = (TextView) findView(R.id.printHistory);
        printHistoryButton.setOnClickListener(clickListener);

        synchronousButton = (TextView) findView(R.id.synchronous);
        synchronousButton.setOnClickListener(clickListener);

        synchronousLayout = (LinearLayout) findView(R.id.synchronousLayout);

        listView = (SwipeMenuListView) findView(R.id.listView);

        listView.setOnItemClickListener(itemClickListener);

        setupSwipeMenu(listView);
        listView.setOnMenuItemClickListener(menuItemClickListener);

        // The adapter starts empty; onResume fills it from the database.
        List<SmallTicketDB> items = new ArrayList<>();
        adapter = new SmallTicketHistoryAdapter(appContext, items);
        listView.setAdapter(adapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        loadTickets();
    }

    /**
     * If the local list has rows they are shown; if it is empty, the server is queried once.
     * Example: first resume with 0 rows syncs, and if the server also returns nothing, the next
     * resume shows nothing without syncing again.
     */
    private void loadTickets() {
        List<SmallTicketDB> list = smallTicketDao.listTickets(currentUser.getId());
        if (list.size() > 0){
            adapter.setItems(list);
        }else if (!autoSyncDone){
            autoSyncDone = true;
            syncFromServer();
        }
    }

    private void syncFromServer() {
        setLoading(true);
        new Thread() {
            @Override
            public void run() {
                SmallTicketDB queryParam = new SmallTicketDB();
                queryParam.setUserID(currentUser.getId());
                ResultDesc desc = smallTicketService.getModelList(queryParam);
                if (desc.isSuccess()) {
                    List<SmallTicketDB> list = (List<SmallTicketDB>) desc.getData();
                    // Local rows are replaced only when the server returns a non-empty list; a
                    // failure or an empty list keeps what is stored. Delete runs before insert so
                    // the user's rows are not duplicated.
                    if (list != null && list.size() > 0) {
                        smallTicketDao.deleteTicketsByUserId(currentUser.getId());
                        smallTicketDao.insertTickets(list);
                    }
                }
                // The message is sent whether or not the request succeeded, so the loading state
                // gets cleared either way.
                Message msg = Message.obtain();
                msg.what = loadWhat;
                msg.obj = desc;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Loading hides the list behind the sync layout and blocks a second sync from the button.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            synchronousButton.setEnabled(false);
            synchronousLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            synchronousButton.setEnabled(true);
            synchronousLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case loadWhat:
                ResultDesc desc = (ResultDesc) msg.obj;
                // The list is reread from the database rather than taken from desc, so it shows
                // exactly what was stored for this user.
                if (desc.isSuccess()) {
                    List<SmallTicketDB> list = smallTicketDao.listTickets(currentUser.getId());
                    adapter.setItems(list);
                }
                setLoading(false);
                break;
            case deleteWhat:
                if (((ResultDesc) msg.obj).isSuccess()) {
                    // arg1 carries the row position captured when the delete started.
                    removeItemAt(msg.arg1);
                } else {
                    ToastUtil.show(appContext, "删除失败", Toast.LENGTH_SHORT);
                }
                setLoading(false);
                break;
        }
    }

    // 编辑/新增
    private void openEditor(SmallTicketDB data) {
        Intent intent = new Intent(appContext, SmallTicketCreateActivity.class);
        if (data != null) {
            intent.putExtra("SmallTicket", data);
        }
        // A RESULT_OK from the editor is handled in onActivityResult.
        startActivityForResult(intent, createRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any successful create or edit triggers a full server sync rather than patching the local
        // list.
        if (requestCode == createRequestCode && resultCode == Activity.RESULT_OK) {
            syncFromServer();
        }
    }

    private void deleteTicket(final int position){
        setLoading(true);
        new Thread() {
            @Override
            public void run() {
                // The row is looked up by position on the worker thread, and the server delete is
                // keyed by DataID plus user id.
                SmallTicketDB item = (SmallTicketDB) adapter.getItem(position);
                SmallTicketDB queryParam = new SmallTicketDB();
                queryParam.setDataID(item.getDataID());
                queryParam.setUserID(currentUser.getId());
                ResultDesc desc = smallTicketService.deleteModelById(queryParam);
                Message msg = Message.obtain();
                msg.what = deleteWhat;
                msg.obj = desc;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Runs only after the server reports success; it removes the local row by its local id from
     * getId, not DataID, then drops it from the adapter.
     */
    private void removeItemAt(int position){
        SmallTicketDB item = (SmallTicketDB) adapter.getItem(position);
        smallTicketDao.deleteTickets(new String[]{item.getId() + ""});
        adapter.removeItem(position);

        ToastUtil.show(appContext, "已删除" , Toast.LENGTH_SHORT);
    }

    // 设置滑动菜单
    private void setupSwipeMenu(SwipeMenuListView listView) {
        listView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Each row gets one delete item, 55dp wide, with a background colour from
                // resources.
                ColorDrawable colorDrawable = new ColorDrawable(appContext.getResources().getColor(R.color.editor_text_menu));

                SwipeMenuItem deleteItem = new SwipeMenuItem(appContext);
                deleteItem.setBackground(colorDrawable);
                deleteItem.setWidth(dpToPx(55));
                deleteItem.setIcon(R.drawable.item_delete);
                menu.addMenuItem(deleteItem);
            }
        });
    }

    /**
     * Scales dp by the display density and truncates toward zero; for example, 55dp at density 1.5
     * gives 82.5, returned as 82.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, appContext.getResources().getDisplayMetrics());
    }

}
