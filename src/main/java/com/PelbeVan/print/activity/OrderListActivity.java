/*
 * Lists the logged-in user's orders for one date, split across three status tabs. loadOrders
 * fetches the whole list into orders. refreshTabs then filters it for the selected tab, rewrites
 * all three tab titles with counts, and gives the filtered copy to the adapter. Selecting a tab
 * only filters again, while choosing a date in the menu dialog fetches again. Tapping a row opens
 * OrderDetailedActivity with that order's JSON.
 */
package com.PelbeVan.print.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.PelbeVan.print.R;
import com.PelbeVan.print.adapter.ClickViewHolder;
import com.PelbeVan.print.adapter.OrderListAdapter;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.bean.order.OrderListVo;
import com.PelbeVan.print.bean.order.QueryOrderVo;
import com.PelbeVan.print.service2.BaseService;
import com.PelbeVan.print.service2.OrderService;
import com.PelbeVan.print.util.DateSelectorDialog;
import com.PelbeVan.print.util.PrintPreferences;
import com.google.gson.Gson;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.core.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderListActivity extends BaseActivity {
    @ViewInject(R.id.tabLayout)
    private TabLayout tabLayout;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    private OrderListAdapter orderAdapter;
    /**
     * Unfiltered result of the last load, replaced as a whole each time. The adapter only ever
     * receives filtered copies.
     */
    private List<OrderListVo> orders;
    private OrderService orderApi;
    /**
     * Null unless set from the "date" extra or the date dialog; passed to the query unchanged.
     */
    private String dateFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        x.view().inject(this);
        orderApi = new OrderService(context);

        tabLayout.addTab(tabLayout.newTab().setText("进行中"));
        tabLayout.addTab(tabLayout.newTab().setText("已取消/退单"));
        tabLayout.addTab(tabLayout.newTab().setText("已完成"));
        // Only a change of tab filters again; unselect and reselect do nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                refreshTabs();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Starts empty so refreshTabs can run safely before the first load returns.
        orders = new ArrayList<>();
        orderAdapter = new OrderListAdapter(context, orders);
        orderAdapter.setOnItemClickListener(new ClickViewHolder.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context, OrderDetailedActivity.class);
                OrderListVo order = orderAdapter.getItem(position);
                // Serializes the list item under the "OrderDetailed" key that
                // OrderDetailedActivity reads.
                intent.putExtra("OrderDetailed", new Gson().toJson(order));
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(orderAdapter);
        Intent intent = getIntent();
        dateFilter = intent.getStringExtra("date");
        // The "tab" extra picks the starting tab, defaulting to 0. Selecting a different tab runs
        // refreshTabs on the still-empty list, and loadOrders fills it afterwards.
        int selectedTab = intent.getIntExtra("tab", 0);
        TabLayout.Tab startTab = tabLayout.getTabAt(selectedTab);
        startTab.select();
        loadOrders();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_order_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The dialog opens on the current filter. A chosen date replaces dateFilter and reloads.
        // The method then still falls through to the superclass.
        if (item.getItemId() == R.id.action_day) {
            DateSelectorDialog dialog = new DateSelectorDialog(context);
            dialog.setListener(new DateSelectorDialog.OnDateSelectedListener() {
                @Override
                public void onDateSelected(String date) {
                    dateFilter = date;
                    loadOrders();
                }
            });

            dialog.showDialog(dateFilter);
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadOrders() {
        QueryOrderVo queryOrder = new QueryOrderVo();
        queryOrder.setDate(dateFilter);
        PrintPreferences preferences = new PrintPreferences(context);
        User user = preferences.getLoginUserInfo();
        queryOrder.setUserInfoId(user.getId());
        showProgress("正在获取数据,请稍后...", false);
        orderApi.getOrderList(queryOrder, new BaseService.Callback<List<OrderListVo>>() {
            @Override
            public void onSuccess(List<OrderListVo> response) {
                dismissProgress();
                orders = response;
                refreshTabs();
            }

            @Override
            public void onFailure(ResultDesc desc) {
                dismissProgress();
                showLongToast(desc.getDesc());
                // Failure clears the list so the tabs show zero counts rather than the previous
                // day's orders.
                orders = new ArrayList<>();
                refreshTabs();
            }
        });
    }

    private void refreshTabs() {
        int selectedTabIndex = tabLayout.getSelectedTabPosition();
        // Maps the tab index to a status: 0 to 3, 1 to 5, 2 to 9. Any other index, such as -1 when
        // no tab is selected, keeps 0.
        int status = 0;
        switch (selectedTabIndex) {
            case 0:
                status = 3;
                break;
            case 1:
                status = 5;
                break;
            case 2:
                status = 9;
                break;
        }

        List<OrderListVo> tempOrders = new ArrayList<>();
        int tab0Count = 0;
        int tab1Count = 0;
        int tab2Count = 0;
        for (int i = 0; i < orders.size(); i++) {
            OrderListVo order = orders.get(i);
            if (order.getOrderStatus() == status) {
                tempOrders.add(order);
            }
            else if (status == 3) {
                if (order.getOrderStatus() == 7) {
                    tempOrders.add(order);
                }
            }

            // Counts cover every order whatever tab is selected; statuses other than 3, 5, 7 and 9
            // are counted nowhere.
            if (order.getOrderStatus() == 3 || order.getOrderStatus() == 7) {
                tab0Count++;
            } else if (order.getOrderStatus() == 5) {
                tab1Count++;
            } else if (order.getOrderStatus() == 9) {
                tab2Count++;
            }
        }

        tabLayout.getTabAt(0).setText("进行中(" + tab0Count + ")");
        tabLayout.getTabAt(1).setText("已取消/退单(" + tab1Count + ")");
        tabLayout.getTabAt(2).setText("已完成(" + tab2Count + ")");
        orderAdapter.setItems(tempOrders);
    }
}
