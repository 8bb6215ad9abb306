/*
 * Binds a printer to the logged-in user from a typed name and MAC address. On the submit click it
 * checks both fields and sends a TerminalVo with the user id, the address without colons and the
 * name through BindingService.activateTerminal. Success shows a dialog whose positive button
 * closes the screen, and failure shows the server's description as a toast.
 */
package com.PelbeVan.print.wifiprint;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.TerminalVo;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.service2.BaseService.Callback;
import com.PelbeVan.print.service2.BindingService;
import com.PelbeVan.print.util.PrintPreferences;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.core.BaseActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 绑定打印机
 */
public class TestBindingPrinterActivity extends BaseActivity {

    @ViewInject(R.id.deviceName)
    private EditText deviceNameInput;

    @ViewInject(R.id.deviceAddress)
    private EditText deviceAddressInput;

    BindingService bindingApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_binding_printer);
        // Injection must follow setContentView, so the @ViewInject fields find their views in this
        // layout and the @Event handler is wired.
        x.view().inject(this);
        bindingApi = new BindingService(context);

    }

    @Event(R.xml.test_binding_submit)
    private void viewClick(View view) {
        submitBinding();
    }

    private void submitBinding() {
        String deviceName = deviceNameInput.getText().toString();
        String deviceAddress = deviceAddressInput.getText().toString();
        if (isEmpty(new String[]{deviceName, deviceAddress})) {
            showToast("打印机备注名及MAC地址不能为空");
        } else if (deviceAddress.length() != 17) {
            showToast("请输入正确的MAC地址\n格式: xx:xx:xx:xx:xx:xx");
        } else {
            showProgressDialog("正在提交数据, 请稍后...", false);
            PrintPreferences preferences = new PrintPreferences(context);
            User user = preferences.getLoginUserInfo();
            TerminalVo terminalVo = new TerminalVo();
            terminalVo.setUserInfoId(user.getId());
            // The server gets the bare hex form, so "aa:bb:cc:dd:ee:ff" is sent as "aabbccddeeff".
            terminalVo.setDeviceId(deviceAddress.replaceAll(":", ""));
            terminalVo.setDeviceName(deviceName);

            bindingApi.activateTerminal(terminalVo, new Callback<ResultDesc>() {
                @Override
                public void onSuccess(ResultDesc result) {
                    dismissProgressDialog();
                    // The dialog is opened with request code 0, and its positive button leads to
                    // dialogPositiveClick below.
                    showMessageDialog(0, R.drawable.ic_success, "提示", "绑定成功 : " +
                            deviceAddressInput.getText().toString(), new int[]{R.string.define});
                }

                @Override
                public void onFailure(ResultDesc result) {
                    dismissProgressDialog();
                    showToast(result.getDesc());
                }
            });
        }
    }

    @Override
    public void dialogPositiveClick(int requestCode) {
        super.dialogPositiveClick(requestCode);
        // Closes the screen after the base handling, for any request code; here the only caller is
        // the success dialog.
        finish();
    }
}
