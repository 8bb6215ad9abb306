/*
 * Shows the takeaway dashboard: binding badges for three delivery platforms, today's turnover and
 * order count, and the list of bound printers. The binding status, order statistics and terminal
 * list are loaded together on onResume, when the fragment is shown again, and on pull-to-refresh;
 * each service call reports back through a BaseService.Callback. The latest binding result is
 * cached in bindingStore, and platform clicks read it to choose between the store list and the
 * authorization flow. Printers can be unbound after a confirmation dialog. After a binding
 * activity started with requestCode returns RESULT_OK, the terminal list is reloaded.
 */
package com.PelbeVan.print.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.adapter.TerminalAdapter;
import com.PelbeVan.print.activity.BindingBaiduActivity;
import com.PelbeVan.print.activity.BindingListActivity;
import com.PelbeVan.print.activity.OrderListActivity;
import com.PelbeVan.print.activity.OrderSettingsActivity;
import com.PelbeVan.print.activity.PushSettingsActivity;
import com.PelbeVan.print.activity.TurnoverStatisticsActivity;
import com.PelbeVan.print.base.BaseFragment;
import com.PelbeVan.print.base.WebViewActivity;
import com.PelbeVan.print.bean.BindingStore;
import com.PelbeVan.print.bean.TerminalVo;
import com.PelbeVan.print.bean.order.Order;
import com.PelbeVan.print.service2.BaseService;
import com.PelbeVan.print.service2.BindingService;
import com.PelbeVan.print.service2.OrderService;
import com.PelbeVan.print.wifiprint.BindingBtWifiGprsActivity;
import com.PelbeVan.print.wifiprint.BindingDevicesTipActivity;
import com.PelbeVan.print.wifiprint.BindingGPRSPrinterActivity;
import com.PelbeVan.print.wifiprint.BindingWIFIAndGPRSPrinterActivity;
import com.PelbeVan.print.wifiprint.BindingWIFIPrinterActivity;
import com.PelbeVan.print.wifiprint.OperatingInstructionsActivity;
import com.PelbeVan.print.wifiprint.WifiPrintTestActivity;
import com.PelbeVan.print.wifiprint.WifiSmallTicketSetActivity;
import com.google.gson.Gson;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.core.ToastUtil;
import com.mivonia.view.BadgeView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.editor_takeaway_fragment)
public class TakeawayFragment extends BaseFragment {

    /**
     * Views are injected by xutils from the layout ids in the annotations.
     */
    @ViewInject(R.id.meituan)
    private TextView meituanView;

    @ViewInject(R.id.elema)
    private TextView elemeView;

    @ViewInject(R.id.baidu)
    private TextView baiduView;

    @ViewInject(R.id.listView)
    private ListView terminalList;

    @ViewInject(R.id.yye)
    private TextView turnoverView;

    @ViewInject(R.id.dds)
    private TextView orderCountView;

    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout refreshLayout;


    private BindingService bindingService;
    private OrderService orderService;

    private TerminalAdapter terminalAdapter;

    /**
     * Count badges attached to the three platform buttons; showBindingStatus sets their text and
     * visibility.
     */
    private BadgeView meituanBadge;
    private BadgeView elemeBadge;
    private BadgeView baiduBadge;

    /**
     * Latest binding result; it stays null until the first successful load, and while it is null
     * all three isXBound checks return false.
     */
    private BindingStore bindingStore;

    /**
     * Shared by the add-printer flow and the device picker, so onActivityResult can recognise a
     * return from either.
     */
    final int requestCode = 1;

    /**
     * Set by pull-to-refresh and cleared in loadTerminals' callbacks, which also stop the refresh
     * indicator.
     */
    private boolean refreshing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutResId(R.layout.editor_takeaway_fragment);
        bindingService = new BindingService(appContext);
        orderService = new OrderService(appContext);
    }

    @Override
    public void initViews() {
        // Badges start with the text "1" until showBindingStatus replaces it with a store count or
        // hides the badge.
        meituanBadge = new BadgeView(appContext, meituanView);
        meituanBadge.setText("1");
        elemeBadge = new BadgeView(appContext, elemeView);
        elemeBadge.setText("1");
        baiduBadge = new BadgeView(appContext, baiduView);
        baiduBadge.setText("1");

        // Runs all three loads, but only the terminal load ends the refresh, so the indicator can
        // stop before the binding and stats calls finish.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                loadBindings();
                loadOrderStats();
                loadTerminals();
            }
        });
    }

    /**
     * xutils routes clicks on every listed id to this method, which then branches on the id.
     */
    @Event({R.id.printSettings, R.id.yyeLayout, R.id.ddsLayout, R.id.orderList, R.id.wifiPrinterSettings,
            R.id.meituan, R.id.baidu, R.id.elema, R.id.backgroundRunning, R.id.orderSettings, R.id.instructions})
    private void viewClick(View view) {
        switch (view.getId()) {
            case R.id.instructions:
                startActivity(new Intent(appContext, OperatingInstructionsActivity.class));
                break;
            case R.id.printSettings://点击“添加打印机”
                startActivityForResult(new Intent(appContext, BindingDevicesTipActivity.class), this.requestCode);
                break;
            // A bound platform opens BindingListActivity with its store list as JSON; an unbound
            // one starts authorization. The AUTHORIZATION extra is 0 here, 1 for the eleme button
            // and 2 for baidu, and unbound baidu uses BindingBaiduActivity without that extra.
            case R.id.meituan:
                if (isMeituanBound()) {
                    Intent mtIntent = new Intent(appContext, BindingListActivity.class);
                    mtIntent.putExtra("KEY_DATA", new Gson().toJson(bindingStore.getMtStoreList()));
                    mtIntent.putExtra("AUTHORIZATION", 0);
                    startActivity(mtIntent);
                } else {
                    Intent mtIntent = new Intent(appContext, WebViewActivity.class);
                    mtIntent.putExtra("AUTHORIZATION", 0);
                    startActivity(mtIntent);
                }
                break;
            case R.id.elema:
                if (isElemeBound()) {
                    Intent elmIntent = new Intent(appContext, BindingListActivity.class);
                    elmIntent.putExtra("KEY_DATA", new Gson().toJson(bindingStore.getElmStoreList()));
                    elmIntent.putExtra("AUTHORIZATION", 1);
                    startActivity(elmIntent);
                } else {
                    Intent elmIntent = new Intent(appContext, WebViewActivity.class);
                    elmIntent.putExtra("AUTHORIZATION", 1);
                    startActivity(elmIntent);
                }
                break;
            case R.id.baidu:
                if (isBaiduBound()) {
                    Intent baIntent = new Intent(appContext, BindingListActivity.class);
                    baIntent.putExtra("KEY_DATA", new Gson().toJson(bindingStore.getBdStoreList()));
                    baIntent.putExtra("AUTHORIZATION", 2);
                    startActivity(baIntent);
                } else {
                    startActivity(new Intent(appContext, BindingBaiduActivity.class));
                }
                break;
            case R.id.backgroundRunning:
                startActivity(new Intent(appContext, PushSettingsActivity.class));
                break;
            case R.id.wifiPrinterSettings:
                Intent wifiIntent = new Intent(appContext, WifiSmallTicketSetActivity.class);
                startActivity(wifiIntent);
                break;
            case R.id.yyeLayout:
                Intent turnoverIntent = new Intent(appContext, TurnoverStatisticsActivity.class);
                startActivity(turnoverIntent);
                break;
            // Both the order-count area and the order-list button open the order list on tab 2.
            case R.id.ddsLayout:
            case R.id.orderList:
                Intent orderListIntent = new Intent(appContext, OrderListActivity.class);
                orderListIntent.putExtra("tab", 2);
                startActivity(orderListIntent);
                break;
            case R.id.orderSettings:
                startActivity(new Intent(appContext, OrderSettingsActivity.class));
                break;
        }
    }

    /**
     * Hiding and showing a fragment does not call onResume, so the data is reloaded here when it
     * becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadBindings();
            loadOrderStats();
            loadTerminals();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadBindings();
        loadOrderStats();
        loadTerminals();
    }

    /**
     * Caches the result for later clicks; a platform with status 1 shows its store count, for
     * example "2" for two stores, and any other status hides its badge.
     */
    private void showBindingStatus(BindingStore store) {
        bindingStore = store;

        if (bindingStore.getMtBindStatus() == 1) {
            meituanBadge.setText("" + bindingStore.getMtStoreList().size());
            meituanBadge.show();
        } else {
            meituanBadge.hide();
        }

        if (bindingStore.getElmBindStatus() == 1) {
            elemeBadge.setText("" + bindingStore.getElmStoreList().size());
            elemeBadge.show();
        } else {
            elemeBadge.hide();
        }

        if (bindingStore.getBdBindStatus() == 1) {
            baiduBadge.setText("" + bindingStore.getBdStoreList().size());
            baiduBadge.show();
        } else {
            baiduBadge.hide();
        }
    }

    /**
     * The null check covers clicks that come before the first binding load succeeds.
     */
    private boolean isMeituanBound() {
        return bindingStore != null && bindingStore.getMtBindStatus() == 1;
    }

    private boolean isElemeBound() {
        return bindingStore != null && bindingStore.getElmBindStatus() == 1;
    }

    private boolean isBaiduBound() {
        return bindingStore != null && bindingStore.getBdBindStatus() == 1;
    }

    private void loadBindings() {
        bindingService.getBindingStore(currentUser, new BaseService.Callback<BindingStore>() {
            @Override
            public void onSuccess(BindingStore bindStatus) {
                showBindingStatus(bindStatus);
            }

            // On failure, the previous badges and the cached bindingStore stay as they were.
            @Override
            public void onFailure(ResultDesc desc) {
                // 加载失败
            }
        });
    }

    private void loadOrderStats() {
        orderService.getBusinStaticInfo(currentUser, new BaseService.Callback<Order>() {
            public void onSuccess(Order orderInfo) {
                turnoverView.setText("￥ " + orderInfo.getTdaySumMoney());
                orderCountView.setText(orderInfo.getTdaySumOrder());
            }

            @Override
            public void onFailure(ResultDesc desc) {
                // On failure both figures show zero instead of keeping stale values.
                turnoverView.setText("￥ 0");
                orderCountView.setText("0");
            }
        });
    }

    /**
     * Both outcomes dismiss the progress dialog opened by onActivityResult; a failure shows an
     * empty list rather than keeping old rows.
     */
    private void loadTerminals() {
        bindingService.listBoundDevices(currentUser, new BaseService.Callback<List<TerminalVo>>() {
            @Override
            public void onSuccess(List<TerminalVo> terminalVos) {
                showTerminals(terminalVos);
                dismissProgress();
                // This callback ends a pull-to-refresh and shows the refreshed toast, whatever the
                // other two loads did.
                if (refreshing) {
                    refreshing = false;
                    refreshLayout.setRefreshing(false);
                    ToastUtil.showShort(appContext, "已刷新");
                }
            }

            @Override
            public void onFailure(ResultDesc desc) {
                showTerminals(new ArrayList<TerminalVo>());
                dismissProgress();
                if (refreshing) {
                    refreshing = false;
                    refreshLayout.setRefreshing(false);
                    ToastUtil.showShort(appContext, "已刷新");
                }
            }
        });
    }

    /**
     * Asks for confirmation before unbindPrinter runs; the neutral button only closes the dialog.
     */
    private TerminalAdapter.OnUnbindListener unbindListener = new TerminalAdapter.OnUnbindListener() {
        @Override
        public void onUnbind(final TerminalVo terminal) {
            new AlertDialog.Builder(appContext)
                    .setIcon(R.drawable.ic_alert)
                    .setTitle("提示")
                    .setMessage("是否确定解绑打印机?")
                    .setPositiveButton("确定解绑", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            unbindPrinter(terminal);
                        }
                    })
                    .setNeutralButton("取消", null)
                    .create().show();
        }
    };

    /**
     * A new adapter is built on each load, and the unbind and item-click listeners are attached
     * again each time.
     */
    private void showTerminals(List<TerminalVo> terminals) {
        terminalAdapter = new TerminalAdapter(appContext, terminals);
        terminalAdapter.setOnUnbindListener(unbindListener);
        terminalList.setAdapter(terminalAdapter);

        terminalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TerminalVo terminal = (TerminalVo) parent.getItemAtPosition(position);
                Intent intent = new Intent(appContext, WifiPrintTestActivity.class);
                // The tapped terminal is passed to the print test screen as JSON under "data".
                intent.putExtra("data", new Gson().toJson(terminal));
                startActivity(intent);
            }
        });
    }

    /**
     * Before the call, the terminal's deviceMasterId is set to its own id. On success the row is
     * removed at once and the list is reloaded from the server; on failure the server's
     * description is shown.
     */
    private void unbindPrinter(final TerminalVo terminal) {
        showProgress("正在解除绑定,请稍后...", false);
        terminal.setDeviceMasterId(terminal.getId());
        bindingService.unbindDevice(terminal, new BaseService.Callback<ResultDesc>() {

            @Override
            public void onSuccess(ResultDesc desc) {
                dismissProgress();
                ToastUtil.showLong(appContext, "打印机已经解除绑定");
                terminalAdapter.removeTerminal(terminal);
                loadTerminals();
            }

            @Override
            public void onFailure(ResultDesc desc) {
                dismissProgress();
                ToastUtil.showLong(appContext, desc.getDesc());
            }
        });
    }

    /**
     * Refreshes the terminal list behind a progress dialog after a binding activity returns
     * RESULT_OK with this fragment's requestCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            showProgress("正在更新WIFI打印机列表,请稍后...", false);
            loadTerminals();
        }
    }

    /**
     * Holds the picker dialog so showDevicePicker can skip opening a second one while it is
     * showing.
     */
    private AlertDialog dialog = null;

    /**
     * Lists the device types from a string array; the chosen index opens the matching binding
     * activity for a result.
     */
    private void showDevicePicker() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        final String[] items = getResources().getStringArray(R.array.devices_type_list);
        dialog = new AlertDialog.Builder(appContext)
                .setIcon(R.drawable.printer)
                .setTitle("请选择打印机类型")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Intent intent;
                        switch (which) {
                            // Index 0 opens the WIFI binding screen with type 1; indexes 1 to 3
                            // pass types 3, 5 and 7. All four use requestCode, so onActivityResult
                            // reloads the terminals after any of them.
                            case 0:
                                intent = new Intent(appContext, BindingWIFIPrinterActivity.class);
                                intent.putExtra("type", 1);
                                startActivityForResult(intent, requestCode);
                                break;
                            case 1:
                                intent = new Intent(appContext, BindingGPRSPrinterActivity.class); //type==3的情况（GPRS）
                                intent.putExtra("type", 3);
                                startActivityForResult(intent, requestCode);
                                break;
                            case 2:
                                intent = new Intent(appContext, BindingWIFIAndGPRSPrinterActivity.class);
                                intent.putExtra("type", 5);//type==5的情况（WIFI+GPRS）
                                startActivityForResult(intent, requestCode);
                                break;
                            case 3://type==7的情况（蓝牙/WIFI/GPRS）
                                intent = new Intent(appContext, BindingBtWifiGprsActivity.class);
                                intent.putExtra("type", 7);
                                startActivityForResult(intent, requestCode);
                                break;
                        }
                        // The dialog is closed after launching; an index outside 0 to 3 launches
                        // nothing but still closes it.
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

}
