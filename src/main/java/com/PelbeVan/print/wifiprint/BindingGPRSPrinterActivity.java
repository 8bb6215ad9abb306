/*
 * Binds a GPRS printer to the logged-in account. The device id comes from a scanned code, or from
 * the name, mac or scanGprsInfo extras that open the screen; bindPrinter checks the inputs and
 * sends one terminal record through BindingService. On success the result is set to OK and a
 * dialog is shown, whose confirm button closes the screen.
 */
package com.PelbeVan.print.wifiprint;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.TerminalVo;
import com.PelbeVan.print.service2.BaseService;
import com.PelbeVan.print.service2.BindingService;
import com.PelbeVan.print.util.PrintPreferences;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.core.ScanActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 绑定GPRS打印机: 扫描打印机的二维码("GPRS INF:<编号>", 也可在组合码中), 或由其他绑定页面传入
 * name/mac/scanGprsInfo, 以 GPRS 终端(deviceType 3, terminalType 3)绑定到当前账号。
 */
public class BindingGPRSPrinterActivity extends ScanActivity {
    private static final String GPRS_PREFIX = "GPRS INF:";
    private final int dialogBindSuccess = 1;

    @ViewInject(R.id.deviceName)
    private EditText deviceNameInput;
    @ViewInject(R.id.deviceId)
    private EditText deviceIdInput;

    private BindingService terminalService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_gprs_printer);
        x.view().inject(this);
        terminalService = new BindingService(context);
        deviceNameInput.setText(getIntent().getStringExtra("name"));
        String mac = getIntent().getStringExtra("mac");
        String info = getIntent().getStringExtra("scanGprsInfo");
        // A passed mac wins over passed scan text; scan text is parsed for its id, and with
        // neither the field is left empty.
        deviceIdInput.setText(mac != null ? mac : info != null ? parseDeviceId(info) : null);
    }

    @Event({R.id.scan, R.id.binding})
    private void viewClick(View v) {
        if (v.getId() == R.id.scan) {
            startScanWithConnection(8);
        } else {
            bindPrinter();
        }
    }

    @Override
    protected void onContinuousScanResult(String code, boolean isContinuous) {
        super.onContinuousScanResult(code, isContinuous);
        String deviceId = parseDeviceId(code);
        if (deviceId == null) {
            // Codes without the GPRS prefix are refused and nothing is submitted.
            showMessage("信息错误, 请扫描打印机的二维码");
            return;
        }
        deviceIdInput.setText(deviceId);
        // A valid scan binds at once using the current name field.
        bindPrinter();
    }

    /** "...GPRS INF:AA-BB-CC,...;..." 中的编号(去掉 '-' 和 ':'), 没有时为 null */
    private static String parseDeviceId(String code) {
        // The prefix match is case-sensitive.
        int start = code.indexOf(GPRS_PREFIX);
        if (start < 0) {
            return null;
        }
        // Takes the text up to the next comma or semicolon and drops dashes and colons: "x GPRS
        // INF:AA-BB:CC,y;z" gives "AABBCC".
        String id = code.substring(start + GPRS_PREFIX.length()).split("[,;]")[0].replaceAll("[-:]", "");
        // A prefix with nothing after it counts as no id.
        return id.isEmpty() ? null : id;
    }

    private void bindPrinter() {
        String deviceName = deviceNameInput.getText().toString();
        String deviceId = deviceIdInput.getText().toString();
        if (anyBlank(deviceName, deviceId)) {
            showMessage("请输入打印机名称并扫描打印机的二维码");
            return;
        } else if (deviceId.matches("^0+$")) {
            showMessage("打印机GPRS模块异常无法绑定!");
            return;
        }
        showProgress("正在提交数据, 请稍后...", false);
        TerminalVo terminal = new TerminalVo();
        // The record is tied to the logged-in user's id read from the stored login.
        terminal.setUserInfoId(new PrintPreferences(context).getLoginUserInfo().getId());
        terminal.setDeviceId(deviceId);
        terminal.setDeviceName(deviceName);
        terminal.setDeviceType(TerminalVo.DEVICE_TYPE_GPRS);
        // Both the device type and the terminal type mark the record as GPRS.
        terminal.setTerminalType(3);
        List<TerminalVo> list = new ArrayList<>();
        list.add(terminal);
        terminalService.activateTerminals(list, new BaseService.Callback<ResultDesc>() {
            @Override
            public void onSuccess(ResultDesc result) {
                dismissProgress();
                // The result is set before the dialog, so the caller sees success however the
                // screen is left.
                setResult(RESULT_OK);
                showDialog(dialogBindSuccess, R.drawable.ic_success, "提示", "打印机绑定成功!", new int[]{R.string.define});
            }

            @Override
            public void onFailure(ResultDesc result) {
                dismissProgress();
                // The server's message is shown and the user may retry.
                showMessage(result.getDesc());
            }
        });
    }

    @Override
    public void dialogPositiveClick(int requestCode) {
        super.dialogPositiveClick(requestCode);
        // Only the success dialog closes the screen.
        if (requestCode == dialogBindSuccess) {
            finish();
        }
    }
}
