/*
 * Holds two settings. orderSwitch mirrors a server config where status 0 means on and 1 means off.
 * loadConfig fetches that config and only then attaches the click handler. Turning the switch on
 * saves at once, while turning it off first asks for confirmation. printerSwitch is local only: it
 * stores "bluetooth_printer_order" (default true) in the default SharedPreferences and updates the
 * description text.
 */
package com.PelbeVan.print.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.bean.order.SystemConfigVo;
import com.PelbeVan.print.service2.BaseService;
import com.PelbeVan.print.service2.OrderService;
import com.PelbeVan.print.util.PrintPreferences;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.core.BaseActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderSettingsActivity extends BaseActivity {
  private OrderService orderApi;

  @ViewInject(R.id.orderSwitch)
  private Switch orderSwitch;
  @ViewInject(R.id.printerSwitch)
  private Switch printerSwitch;
  @ViewInject(R.id.printerDesc)
  private TextView printerDesc;

  /**
   * Null until loadConfig succeeds; saveConfig reloads instead of saving while it is null.
   */
  private SystemConfigVo systemConfig;
  private User user;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_settings);
    x.view().inject(this);
    orderApi = new OrderService(context);
    PrintPreferences preferences = new PrintPreferences(context);
    user = preferences.getLoginUserInfo();
    loadConfig();

    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    boolean autoPrintOder = sp.getBoolean("bluetooth_printer_order", true);
    // The listener is attached before setChecked, so restoring the stored value also sets the
    // description and rewrites it. setChecked only fires the listener when the checked state
    // actually changes.
    printerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          printerDesc.setText("通过蓝牙、WIFI或GPRS打印机打印订单");
        } else {
          printerDesc.setText("仅通过WIFI或GPRS打印机打印订单");
        }

        // commit writes synchronously before returning.
        sp.edit().putBoolean("bluetooth_printer_order", isChecked).commit();
      }
    });
    printerSwitch.setChecked(autoPrintOder);
  }

  /**
   * Both the negative button and the Back key put the switch back on without saving. Touching
   * outside the dialog is disabled, so the user must pick one of these or confirm.
   */
  private void showConfirmDialog() {
    AlertDialog confirmDialog = new AlertDialog.Builder(context).setIcon(R.drawable.ic_alert).setTitle("提示")
        .setMessage(getString(R.string.order_switch))
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            saveConfig();
          }
        })
        .setNegativeButton("再想想", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // 当取消的时候判断设置按纽为选中状态
            orderSwitch.setChecked(true);
          }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            // The Back key cancels like "再想想".
            orderSwitch.setChecked(true);
          }
        }).create();
    confirmDialog.setCanceledOnTouchOutside(false);
    confirmDialog.show();
  }

  private void initEvent() {
    // A click listener, not a checked-change one, so the setChecked calls from loadConfig and the
    // dialog never trigger a save.
    orderSwitch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // By the time onClick runs, the switch already holds its new state, so checked here means
        // it was just turned on.
        if (orderSwitch.isChecked()) {
          saveConfig();
        } else {
          showConfirmDialog();
        }

      }
    });
  }

  private void loadConfig() {
    showProgress("正在获取数据, 请稍后...", true);
    SystemConfigVo config = new SystemConfigVo();
    config.setUserInfoId(user.getId());
    orderApi.getAutoOrderSwitch(config, new BaseService.Callback<SystemConfigVo>() {
      @Override
      public void onSuccess(SystemConfigVo config) {
        dismissProgress();
        orderSwitch.setChecked(config.getStatus() == 0);
        systemConfig = config;
        // The handler is attached after the load on both success and failure, so the switch does
        // nothing until the first load returns.
        initEvent();
      }

      @Override
      public void onFailure(ResultDesc desc) {
        dismissProgress();
        initEvent();
      }
    });
  }

  private void saveConfig() {
    if (systemConfig == null) {
      // The user's change is not sent. A successful reload sets the switch back to the server's
      // value, and the user must click again to save.
      loadConfig();
      return;
    }

    showProgress("正在提交数据, 请稍后...", true);
    systemConfig.setUserInfoId(user.getId());
    // Writes the switch's current state back into the loaded config: checked becomes 0, unchecked
    // becomes 1.
    systemConfig.setStatus(orderSwitch.isChecked() ? 0 : 1);
    orderApi.saveSysConfig(systemConfig, new BaseService.Callback<ResultDesc>() {
      @Override
      public void onSuccess(ResultDesc response) {
        dismissProgress();
        showLongToast("保存成功");
      }

      @Override
      public void onFailure(ResultDesc desc) {
        dismissProgress();
        showLongToast(desc.getDesc());
      }
    });
  }
}
