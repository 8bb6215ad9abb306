/*
 * Shows the full details of one order and lets the user print it, cancel it or see the customer's
 * real phone number. onCreate reads an OrderListVo summary as JSON from the "OrderDetailed" extra.
 * loadDetail then fetches the OrderDetailVo through OrderService, and showOrderDetail fills the
 * views from it. The shared fields orderSummary, user and orderDetail feed every later request,
 * and button clicks do nothing but reload until orderDetail is set. The Bluetooth button prints
 * bytes fetched from the server, or cancels when the status is 5. The WiFi button asks the server
 * to print. A menu item shown for platform type 1 leads, through an alert, to the real-phone
 * request in dialogPositiveClick.
 */
package com.PelbeVan.print.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.adapter.ProductListAdapter;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.bean.order.JPushExtraOrderVo;
import com.PelbeVan.print.bean.order.OrderDetailVo;
import com.PelbeVan.print.bean.order.OrderListVo;
import com.PelbeVan.print.bean.order.QueryOrderVo;
import com.PelbeVan.print.service2.BaseService;
import com.PelbeVan.print.service2.OrderService;
import com.PelbeVan.print.util.PrintCommands;
import com.PelbeVan.print.util.PrintPreferences;
import com.PelbeVan.print.main.MainActivity;
import com.google.gson.Gson;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.core.BaseActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderDetailedActivity extends BaseActivity {

  @ViewInject(R.id.scrollView)
  private ScrollView scrollView;
  @ViewInject(R.id.listView)
  private ListView productListView;
  @ViewInject(R.id.icon)
  private ImageView platformIcon;
  @ViewInject(R.id.orderStatus)
  private ImageView statusIcon;
  @ViewInject(R.id.orderId)
  private TextView orderIdView;
  @ViewInject(R.id.orderIndex)
  private TextView orderIndexView;
  @ViewInject(R.id.storeName)
  private TextView storeNameView;
  @ViewInject(R.id.name)
  private TextView userNameView;
  @ViewInject(R.id.phone)
  private TextView userPhoneView;
  @ViewInject(R.id.address)
  private TextView userAddressView;
  @ViewInject(R.id.orderTime)
  private TextView orderTimeView;
  @ViewInject(R.id.remarks)
  private TextView remarkView;
  @ViewInject(R.id.total)
  private TextView totalFeeView;
  @ViewInject(R.id.sendFee)
  private TextView sendFeeView;
  @ViewInject(R.id.packageFee)
  private TextView packageFeeView;

  /**
   * Card holding the pre-order time, made visible only when getIsPre() returns 1.
   */
  @ViewInject(R.id.periLayout)
  private CardView preLayout;
  @ViewInject(R.id.peritme)
  private TextView preTime;

  /**
   * Null until onCreateOptionsMenu runs, which may happen before or after the detail arrives.
   */
  private MenuItem showPhoneItem;
  /**
   * Set true only for platform type 1, so onCreateOptionsMenu can apply it when the menu is built
   * after the detail.
   */
  private boolean showPhone;
  private OrderListVo orderSummary;
  private User user;
  private OrderService orderApi;
  /**
   * Null until loadDetail succeeds; viewClick and cancelOrder check it before acting.
   */
  private OrderDetailVo orderDetail;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_detailed);
    x.view().inject(this);
    // Must match the key used by start and by OrderListActivity when they build the intent.
    final String extraKey = "OrderDetailed";
    Intent intent = getIntent();
    String orderStr = intent.getStringExtra(extraKey);
    // Without the extra there is no order to query, so the screen closes; the return also leaves
    // orderApi and user unset.
    if (orderStr == null) {
      showLongToast("缺少参数");
      finish();
      return;
    }
    orderApi = new OrderService(context);
    // When the screen is opened through start, only orderId is filled in this summary.
    orderSummary = new Gson().fromJson(orderStr, OrderListVo.class);
    PrintPreferences preferences = new PrintPreferences(context);
    user = preferences.getLoginUserInfo();
    loadDetail();
  }

  /**
   * The progress dialog is not cancelable. On failure orderDetail stays null, so the next button
   * click calls this again instead of acting.
   */
  private void loadDetail() {
    showProgress("正在获取数据, 请稍后...", false);
    orderApi.getOrderDetail(orderSummary, new BaseService.Callback<OrderDetailVo>() {
      @Override
      public void onSuccess(OrderDetailVo orderDetail) {
        dismissProgress();
        OrderDetailedActivity.this.orderDetail = orderDetail;
        showOrderDetail(orderDetail);
      }

      @Override
      public void onFailure(ResultDesc desc) {
        dismissProgress();
        showLongToast(desc.getDesc());
      }
    });
  }

  /**
   * xUtils routes clicks on both button ids here after the inject call in onCreate.
   */
  @Event({R.id.printerBluetooth, R.id.printerWifi})
  private void viewClick(View clickedView) {
    if(orderSummary==null){
      return;
    }
    if(orderDetail==null){
      loadDetail();
      return;
    }
    switch (clickedView.getId()) {
      case R.id.printerBluetooth:
        // Status 5 uses the order_cancel icon in showOrderDetail, and for it this button cancels
        // instead of printing.
        if(orderDetail.getOrderStatus()==5){
          cancelOrder();
        }else{
          printOrder();
        }
        break;
      case R.id.printerWifi:
        requestPrint();
        break;
      default:
        break;
    }
  }

  /**
   * Runs three steps in order, stopping at the first that fails: the printer connection check, the
   * Bluetooth support preference (opening PrinterSupportActivity if it is off), then fetching the
   * print bytes from the server.
   */
  private void printOrder() {
    // 检查打印机连接是否异常
    boolean checkPrinter = MainActivity.connectPrinter(context);
    if (!checkPrinter) {
      return;
    }
    // 蓝牙打印机是否支持设备
    PrintPreferences preferences = new PrintPreferences(context);
    boolean isBluetoothSupported = preferences.isBluetoothSupported();
    if (!isBluetoothSupported) {
      Intent intent = new Intent(context, PrinterSupportActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
      return;
    }

    // 查询打印数据
    showProgress("正在获取打印数据, 请稍后...", false);
    QueryOrderVo queryVo = new QueryOrderVo();
    queryVo.setUserInfoId(user.getId());
    queryVo.setOrderId(orderSummary.getOrderId());
    orderApi.getPrintOrder(queryVo, new BaseService.Callback<byte[]>() {
      @Override
      public void onSuccess(byte[] bytes) {
        // The bytes are sent before the progress dialog is dismissed, so it stays up while they
        // are written.
        PrintCommands.sendBytes(bytes);
        dismissProgress();
      }

      @Override
      public void onFailure(ResultDesc desc) {
        dismissProgress();
        showLongToast(desc.getDesc());
      }
    });
  }

  private void cancelOrder() {
    if (orderDetail!=null){
      // The whole loaded detail, not the list summary, is serialized as JSON for the cancel call.
      JPushExtraOrderVo.cancelOrder(context,new Gson().toJson(this.orderDetail),false);
    } else{
      showShortToast("订单信息未获取");
    }
  }

  private void showOrderDetail(OrderDetailVo info) {
    // 指定平台标题和图标
    int platform = info.getPlatformType();
    // Types other than 2 and 3 keep this default icon, and types other than 1, 2 and 3 also keep
    // the current title.
    int iconResId = R.drawable.w_meituan;
    switch (platform) {
      case 1:
        setTitle("美团外卖订单明细");
        showPhone = true;
        // If the menu does not exist yet, a retry is posted after 500 ms. If the menu is still
        // missing then, onCreateOptionsMenu applies showPhone when it runs.
        if (showPhoneItem == null) {
          activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              // A menu created later shows the item from showPhone.
              if (showPhoneItem != null) showPhoneItem.setVisible(true);
            }
          }, 500);
        } else {
          showPhoneItem.setVisible(true);
        }

        break;
      case 2:
        iconResId = R.drawable.w_elema;
        setTitle("饿了么外卖订单明细");
        break;
      case 3:
        iconResId = R.drawable.w_baidu;
        setTitle("星选外卖订单明细");
        break;
    }

    platformIcon.setImageResource(iconResId);

    // Zero means no status icon is chosen, so the image view keeps what the layout gave it.
    // Statuses 3 and 7 share the confirm icon.
    int statusIconResId = 0;
    switch (info.getOrderStatus()) {
      case 3:
      case 7:
        statusIconResId = R.drawable.order_confirm;
        break;
      case 5:
        statusIconResId = R.drawable.order_cancel;
        break;
      case 9:
        statusIconResId = R.drawable.order_fulfillment;
        break;
      default:
        break;
    }

    if (statusIconResId != 0) {
      statusIcon.setImageResource(statusIconResId);
    }

    // The status icon is drawn at quarter opacity behind the order content.
    statusIcon.setAlpha(0.25f);
    statusIcon.setVisibility(View.VISIBLE);
    orderIndexView.setText("#" + info.getPlatformOrderIndex());
    orderIdView.setText(info.getPlatformViewOrder());
    storeNameView.setText(info.getStoreName());
    userNameView.setText(info.getUserName());
    userPhoneView.setText(info.getUserPhone());
    userAddressView.setText(info.getUserAddress());
    orderTimeView.setText(info.getOrderCreateTime());
    remarkView.setText(info.getRemark());
    // Each fee is shown as the getter's value after a yuan sign, with no formatting.
    sendFeeView.setText("￥ " + info.getSendFee());
    packageFeeView.setText("￥ " + info.getPackageFee());
    totalFeeView.setText("￥ " + info.getTotalFee());

    if (info.getIsPre() == 1){
      preLayout.setVisibility(View.VISIBLE);
      preTime.setText(info.getPreTime());
    } else{
      preLayout.setVisibility(View.GONE);
    }

    final ProductListAdapter adapter = new ProductListAdapter(context, info.getProductList());
    productListView.setAdapter(adapter);

    // Posted so the scroll runs after the new list content is laid out, which brings the page back
    // to its top.
    activityHandler.post(new Runnable() {
      @Override
      public void run() {
        scrollView.fullScroll(ScrollView.FOCUS_UP);
      }
    });
  }

  /**
   * Lets callers open the screen with only an order ID. The summary gets just that ID and is
   * serialized under the same key onCreate reads. FLAG_ACTIVITY_NEW_TASK allows a context that is
   * not an activity to start it.
   */
  public static void start(Context context, String orderId) {
    OrderListVo orderSummary = new OrderListVo();
    orderSummary.setOrderId(orderId);
    Intent intent = new Intent(context, OrderDetailedActivity.class);
    String extraKey = "OrderDetailed";
    intent.putExtra(extraKey, new Gson().toJson(orderSummary));
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * Asks the server to send the order to the WiFi printer. No bytes come back, and success only
   * shows a toast.
   */
  public void requestPrint() {
    showProgress("正在请求打印数据, 请稍后...", false);
    QueryOrderVo queryVo = new QueryOrderVo();
    queryVo.setOrderId(orderSummary.getOrderId());
    queryVo.setUserInfoId(user.getId());
    orderApi.getWifiPrintOrder(queryVo, new BaseService.Callback<ResultDesc>() {
      @Override
      public void onSuccess(ResultDesc desc) {
        dismissProgress();
        showLongToast("请求成功,请留意打印机");
      }

      @Override
      public void onFailure(ResultDesc desc) {
        dismissProgress();
        showLongToast(desc.getDesc());
      }
    });
  }

  // ///////////////////////////////////////////////////////////////////
  // 仅用于查看备用号码

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_show_phone, menu);
    showPhoneItem = menu.findItem(R.id.showPhone);
    // The menu may be created after the detail has loaded, so visibility comes from the stored
    // flag, not from the delayed post.
    showPhoneItem.setVisible(showPhone);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == R.id.showPhone) {
      // Alert id 0; confirming it reaches dialogPositiveClick, which fetches the real number.
      showAlert(0, "提示", "由于美团隐私政策规定，仅当美团虚拟号码出现故障时才可申请查看真实手机号!");
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * The which value is not checked. This screen shows only the alert from onOptionsItemSelected,
   * so any positive click here requests the real phone number.
   */
  @Override
  public void dialogPositiveClick(int which) {
    super.dialogPositiveClick(which);
    // This progress dialog is cancelable, unlike the ones in loadDetail and printOrder.
    showProgress("正在获取数据, 请稍后...", true);
    QueryOrderVo queryVo = new QueryOrderVo();
    queryVo.setUserInfoId(user.getId());
    queryVo.setOrderId(orderSummary.getOrderId());
    orderApi.getRealPhone(queryVo, new BaseService.Callback<String>() {
      @Override
      public void onSuccess(String phone) {
        // Overwrites the masked phone text with the real number, prefixed by a label.
        userPhoneView.setText("真实号码: " + phone);
        dismissProgress();
        showLongToast("真实号码已显示");
      }

      @Override
      public void onFailure(ResultDesc desc) {
        dismissProgress();
        showLongToast(desc.getDesc());
      }
    });
  }
}
