/*
 * Lets the user exercise one printer terminal, passed in as JSON: send a test print, call
 * cleanBuff, or set its volume. Each action fills an AppPrintBean with the logged-in user's id and
 * the terminal's id and hands it to PrintService, showing a progress dialog until the callback
 * arrives. On success a toast is shown and the pressed button is disabled for five seconds. On
 * failure the server's description is shown instead.
 */
package com.PelbeVan.print.wifiprint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.adapter.TerminalAdapter;
import com.PelbeVan.print.bean.AppPrintBean;
import com.PelbeVan.print.bean.TerminalVo;
import com.PelbeVan.print.service2.BaseService;
import com.PelbeVan.print.service2.PrintService;
import com.PelbeVan.print.util.PrintPreferences;
import com.google.gson.Gson;
import com.gprinter.command.EscCommand;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.core.BaseActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 打印机测试
 */
public class WifiPrintTestActivity extends BaseActivity {
    @ViewInject(R.id.deviceName)
    private TextView deviceName;
    @ViewInject(R.id.deviceId1)
    private TextView deviceId1;
    @ViewInject(R.id.deviceId2)
    private TextView deviceId2;
    @ViewInject(R.id.test)
    private Button testButton;
    @ViewInject(R.id.clear)
    private Button clearButton;
    @ViewInject(R.id.setVolume)
    private Button setVolumeButton;
    private TerminalVo terminal;
    private PrintService printService;
    /**
     * selectedVolume is the string sent by submitVolume and selectedIndex the item checked in the
     * volume dialog; both are reset each time the dialog opens.
     */
    private String selectedVolume = "1";
    private int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_print_test);
        x.view().inject(this);
        printService = new PrintService(context);
        // "data" is a TerminalVo as JSON. Without it, terminal stays null, the labels keep
        // their layout text and the buttons only show a toast.
        String data = getIntent().getStringExtra("data");
        if (data != null) {
            terminal = new Gson().fromJson(data, TerminalVo.class);
            deviceName.setText(terminal.getDeviceName());
            // Terminal ids arrive comma-separated: the first is formatted with ':' and the second
            // with '-', and any further ids are not shown. A string without a comma yields one id
            // and hides the second label.
            String[] ids = terminal.getTerminalIds().split(",");
            if (ids.length > 1) {
                deviceId1.setText(TerminalAdapter.formatTerminalId(ids[0], ":"));
                deviceId2.setText(TerminalAdapter.formatTerminalId(ids[1], "-"));
                deviceId2.setVisibility(View.VISIBLE);
            } else {
                deviceId1.setText(TerminalAdapter.formatTerminalId(ids[0], ":"));
                deviceId2.setVisibility(View.GONE);
            }
        }
    }

    @Event({R.id.test, R.id.clear, R.id.setVolume})
    private void viewClick(View v) {
        // Checked first because every branch below needs the terminal's id.
        if (terminal == null) {
            showToast("打印机未选定");
            return;
        }
        // This bean, with user id and terminal id, serves the test and clear branches; the volume
        // branch builds its own in submitVolume.
        AppPrintBean bean=new AppPrintBean();
        bean.setUserInfoId(new PrintPreferences(context).getLoginUserInfo().getId());
        bean.setDeviceMasterId(terminal.getId());
        if (v.getId() == R.id.test) {
            EscCommand command = new EscCommand();
            command.addText("APP打印测试");
            // A raw command byte sequence appended after the text and sent along with it.
            byte[] bytes = new byte[]{0x1B, 0x23, 0x23, 0x53, 0x45, 0x4C, 0x46};
            command.addUserCommand(bytes);
            // The whole EscCommand is converted into one data entry of the bean.
            bean.addData(AppPrintBean.escToData(command));
            showProgressDialog("正在提交打印数据, 请稍后...", true);
            printService.printData(bean, new BaseService.Callback<ResultDesc>() {
                @Override
                public void onSuccess(ResultDesc resultDesc) {
                    dismissProgressDialog();
                    showToast("数据已经提交到打印机");
                    // The button is locked only after success, so a failed request can be retried
                    // at once.
                    disableButtonTemporarily(testButton);
                }

                @Override
                public void onFailure(ResultDesc resultDesc) {
                    dismissProgressDialog();
                    showToast(resultDesc.getDesc());
                }
            });
        } else if (v.getId() == R.id.clear) {
            showProgressDialog("正在提交数据, 请稍后...", true);
            printService.cleanBuff(bean, new BaseService.Callback<ResultDesc>() {
                @Override
                public void onSuccess(ResultDesc resultDesc) {
                    dismissProgressDialog();
                    showToast("打印任务已清空");
                    disableButtonTemporarily(clearButton);
                }

                @Override
                public void onFailure(ResultDesc resultDesc) {
                    dismissProgressDialog();
                    showToast(resultDesc.getDesc());
                }
            });
        } else if (v.getId() == R.id.setVolume) {
            showVolumeDialog();
        }
    }

    /**
     * Disables a button after a successful request and re-enables it through handler five seconds
     * later, which limits repeated submissions.
     */
    private void disableButtonTemporarily(final View button) {
        button.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(true);
            }
        }, 5 * 1000);
    }

    private void showVolumeDialog() {
        if (terminal == null) {
            return;
        }
        final String[] volumes = new String[]{"1", "2", "3", "4"};
        // A missing stored volume checks index 1 while selectedVolume becomes "1". A stored value
        // serves both as the checked index and as the value to send, so OK without a tap resends
        // it: a stored 2 checks item "3" and sends "2".
        selectedIndex = terminal.getVolumeValue() == null ? 1 : terminal.getVolumeValue();
        selectedVolume = selectedIndex + "";
        new AlertDialog.Builder(context)
                .setTitle("设置音量")
                .setSingleChoiceItems(volumes, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedIndex = which;
                        // A tap sends the item's label minus one, which equals its index: tapping
                        // "3" at index 2 gives "2".
                        selectedVolume = Integer.parseInt(volumes[which]) - 1 + "";
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitVolume(selectedVolume);
                    }
                })
                .setNegativeButton("取消", null)
                .create().show();
    }

    private void submitVolume(String volume) {
        AppPrintBean bean=new AppPrintBean();
        bean.setUserInfoId(new PrintPreferences(context).getLoginUserInfo().getId());
        bean.setDeviceMasterId(terminal.getId());
        // volume always comes from the dialog as a digit string, so valueOf gets a parsable number
        // here.
        bean.setVolumeValue(Integer.valueOf(volume));
        showProgressDialog("正在提交数据, 请稍后...", true);
        printService.getDeviceVolume(bean, new BaseService.Callback<ResultDesc>() {
            @Override
            public void onSuccess(ResultDesc resultDesc) {
                dismissProgressDialog();
                showToast("设置成功");
                disableButtonTemporarily(setVolumeButton);
            }

            @Override
            public void onFailure(ResultDesc resultDesc) {
                dismissProgressDialog();
                showToast(resultDesc.getDesc());
            }
        });
    }
}
