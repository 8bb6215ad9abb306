/*
 * Shows recent business statistics. On creation it requests the logged-in user's latest figures,
 * then fills today's turnover, the order count and a per-day list. Tapping a day opens
 * OrderListActivity on tab 2 for that date. Swiping a row reveals one insert item, which writes
 * that day's fee into the local RunningAccount table as income. The record is keyed by user id and
 * the day's midnight timestamp, so it is created the first time and updated after that.
 */
package com.PelbeVan.print.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.adapter.TurnoverStatisticsAdapter;
import com.PelbeVan.print.bean.RunningAccount;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.bean.order.BusinStaticVo;
import com.PelbeVan.print.bean.order.Order;
import com.PelbeVan.print.dao.RunningAccountDao;
import com.PelbeVan.print.service2.BaseService;
import com.PelbeVan.print.service2.OrderService;
import com.PelbeVan.print.util.PrintPreferences;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.core.BaseActivity;
import com.mivonia.view.swipemenulistview.SwipeMenu;
import com.mivonia.view.swipemenulistview.SwipeMenuCreator;
import com.mivonia.view.swipemenulistview.SwipeMenuItem;
import com.mivonia.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TurnoverStatisticsActivity extends BaseActivity {

    @ViewInject(R.id.dds)
    private TextView orderCountView;
    @ViewInject(R.id.listView)
    private SwipeMenuListView statList;
    @ViewInject(R.id.yye)
    private TextView turnoverView;
    
    
    TurnoverStatisticsAdapter statAdapter;
    OrderService statisticsApi;
    User currentUser;
    private RunningAccountDao accountDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turnover_statistice);
        // Runs after setContentView so that the injected views can be found in the layout.
        x.view().inject(this);
        
        statAdapter=new TurnoverStatisticsAdapter(context,new ArrayList<BusinStaticVo>());
        statList.setAdapter(statAdapter);
        statList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's date is passed as the filter for the order list.
                BusinStaticVo stat=(BusinStaticVo)parent.getItemAtPosition(position);
                
                Intent intent=new Intent(context, OrderListActivity.class);
                intent.putExtra("date", stat.getDate());
                intent.putExtra("tab", 2);
                startActivity(intent);
            }
        });
        setupSwipeMenu(statList);
        statList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The menu index is ignored because setupSwipeMenu adds only one item.
                BusinStaticVo stat = (BusinStaticVo) statAdapter.getItem(position);
                syncToWallet(stat);
            }
        });
        
        // The user, service and DAO are ready before loadStatistics and before any row can be
        // tapped; the callbacks and syncToWallet depend on them.
        currentUser=new PrintPreferences(context).getLoginUserInfo();
        statisticsApi =new OrderService(context);
        accountDao =new RunningAccountDao(context);
        
        loadStatistics();
    }
    

    private void loadStatistics(){
        showProgress("正在获取数据, 请稍后...", false);
        statisticsApi.getLatelyBusinStaticInfo(currentUser,new BaseService.Callback<Order>() {
            @Override
            public void onSuccess(Order data) {
                turnoverView.setText("￥ "+data.getTdaySumMoney());
                orderCountView.setText(data.getTdaySumOrder());
                
                // Replaces the placeholder empty list given to the adapter in onCreate.
                statAdapter.setItems(data.getBusinStaticList());
                
                dismissProgress();
            }
            @Override
            public void onFailure(ResultDesc resultDesc) {
                dismissProgress();
                showLongToast(resultDesc.getDesc());
            }
        });
    }
    
    @Event(value={R.id.turnoverStatisticsTitle, R.id.ddsLayout})
    private void viewClick(View view){
        switch (view.getId()) {
        case R.id.ddsLayout:
            Intent intent=new Intent(context,OrderListActivity.class);
            intent.putExtra("tab", 2);
            startActivity(intent);
            break;
        }
    }

    private void setupSwipeMenu(SwipeMenuListView listView) {
        // The creator runs for each row's menu and gives it a single insert item.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                ColorDrawable menuColor = new ColorDrawable(context.getResources().getColor(R.color.editor_text_menu));

                // 创建一个item
                SwipeMenuItem insertItem = new SwipeMenuItem(context);
                insertItem.setBackground(menuColor);

                // set item width
                insertItem.setWidth(dpToPx(72));
                // set a icon
                insertItem.setIcon(R.drawable.insert);
                // add to menu
                menu.addMenuItem(insertItem);
            }
        };
        listView.setMenuCreator(creator);
    }
    
    private int dpToPx(int dp) {
        // The float result is truncated by the cast, so 72dp at density 1.5 yields 108.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
    
    private void syncToWallet(BusinStaticVo stat){
        // The date with a midnight time is both the lookup key and the stored date, so one record
        // exists per user per day.
        String date=stat.getDate()+" 00:00:00";
        
        RunningAccount account=accountDao.findAccount(currentUser.getId(), date);
        
        if(account==null){
            // The fee string is parsed with Double.parseDouble, so a non-numeric fee throws
            // NumberFormatException before anything is written. The third argument is zero.
            account=new RunningAccount(currentUser.getId(), Double.parseDouble(stat.getFee()),0D);
            account.setDate(date);
            
            accountDao.insertAccount(account);
        }else{
            // 更新存在
            account.setIncome(Double.parseDouble(stat.getFee()));
            accountDao.updateAccount(account);
        }
        
        showLongToast("已同步到日历钱包");
    }
}
