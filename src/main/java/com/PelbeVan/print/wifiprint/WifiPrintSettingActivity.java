/*
 * Binds a WiFi printer and then activates it over TCP. The user enters the store SSID and password
 * and taps scan, and each scanned code is split into seven fields. If the terminal config has not
 * been fetched yet, fetchTerminalConfig loads it and then calls submitBinding; otherwise
 * submitBinding runs directly. When the server accepts the binding, connectPrinterWifi joins the
 * printer's own network and a receiver starts activatePrinter once that network is up.
 * PrinterChannelHandler then handshakes, sends the store WiFi and cloud server settings, and on
 * the success reply saves the scanned code and rejoins the store network. configParts,
 * configString and terminalConfig are set by scanning and fetching and read by every later step.
 */
package com.PelbeVan.print.wifiprint;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.TerminalConfigVo;
import com.PelbeVan.print.bean.TerminalVo;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.service2.BaseService.Callback;
import com.PelbeVan.print.service2.BindingService;
import com.PelbeVan.print.service2.TicketTemplateService;
import com.PelbeVan.print.util.PrintPreferences;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.core.Logger;
import com.mivonia.base.core.ScanActivity;
import com.mivonia.base.data.CrashHandler;
import com.mivonia.base.data.ThreadPoolManager;
import com.mivonia.base.permission.PermissionHelper;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.Channel;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 绑定打印机
 */
@ChannelHandler.Sharable
public class WifiPrintSettingActivity extends ScanActivity {

    @ViewInject(R.id.deviceName)
    private EditText deviceNameInput;

    @ViewInject(R.id.ssidName)
    private EditText ssidInput;

    @ViewInject(R.id.wifiPassword)
    private EditText wifiPasswordInput;

    /**
     * Requested together in onCreate; if a denial can still be asked again, onPermissionsDenied
     * requests all four again.
     */
    final String[] requiredPermissions = new String[] {
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private PrintPreferences appPreferences;

    BindingService bindingApi;
    TicketTemplateService terminalConfigApi;

    private TerminalConfigVo terminalConfig;

    private WifiHelper wifiHelper;
    /**
     * Null until a saved printer code or a scan fills it; configString keeps the same code unsplit
     * so it can be saved once activation succeeds.
     */
    private String[] configParts;
    private String configString;

    final int permissionRequestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifl_print_setting);
        x.view().inject(this);

        appPreferences = new PrintPreferences(context);
        wifiHelper = new WifiHelper(context);
        bindingApi = new BindingService(context);
        terminalConfigApi = new TicketTemplateService(context);

        // getCurrentSsid can return null or "NULL" unchanged, and that value goes into the field
        // as it is.
        ssidInput.setText(getCurrentSsid());

        // Passwords are stored per SSID when scan is tapped, so a later visit on the same network
        // gets it prefilled.
        String ssidPassword = appPreferences.getWifiPassword(ssidInput.getText().toString());
        wifiPasswordInput.setText(ssidPassword);

        // With false, setDefaultValues only fills in keys that were never set; the next line then
        // forces the scanner's decoder choice before any scan starts.
        PreferenceManager.setDefaultValues(this, R.xml.settings_preferences, false);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("preferences_decoder",
                com.google.zxing.client.android.j.Zbar.toString()).commit();
        // A restored code fills configParts, but activatePrinter and submitBinding still refuse to
        // run until terminalConfig is fetched, and that only happens after a scan.
        configString = appPreferences.getPrinterInfo();
        if (configString != null) {
            configParts = configString.split(",");
        }

        requestWifiPermission();
    }

    private void requestWifiPermission() {
        PermissionHelper.with(this)
                .rationale("程序需要使用WIFI权限")
                .requestCode(permissionRequestCode)
                .permissions(requiredPermissions)
                .request();
    }

    @Event({R.id.binding, R.id.scan, R.id.activation})
    private void viewClick(View view) {
        switch (view.getId()) {
            case R.id.binding:
                submitBinding();
                break;
            case R.id.scan:
                String ssid = ssidInput.getText().toString();
                String wifiPassword = wifiPasswordInput.getText().toString();
                if (isEmpty(new String[]{ssid, wifiPassword})) {
                    showToast("请先输入店铺wifi名及密码");
                } else {
                    // The password is saved before scanning, so it survives even if the rest of
                    // the flow fails.
                    appPreferences.saveWifiPassword(ssid, wifiPassword);
                    // 打开扫描的界面
                    startScanWithConnection(8);
                }
                break;
            case R.id.activation:
                activatePrinter();
                break;
        }
    }

    @Override
    protected void onContinuousScanResult(String rawResult, boolean barcode) {
        super.onContinuousScanResult(rawResult, barcode);
        handleScanResult(rawResult);
    }

    private void handleScanResult(String result) {
        // Both fields are replaced before the field count is checked, so after a rejected scan
        // they hold the rejected code.
        configString = result;
        configParts = result.split(",");
        // A printer code must have exactly seven comma-separated fields: 0 and 1 are the printer's
        // WiFi name and password, 2 and 3 go to TcpClient.connect (3 as an int), 4 is the
        // device id with colons, and 6 is the fallback device name.
        if (configParts.length != 7) {
            showToast("信息错误, 请扫描打印机的二维码");
        } else {
            // The config is fetched only once per screen; later scans skip straight to binding
            // with the config already held.
            if (terminalConfig == null) {
                fetchTerminalConfig();
            } else {
                submitBinding();
            }
        }
    }

    public void showConnectWifiDialog() {
        // Fields 0 and 1 of the scanned code are the printer's own network and password, which the
        // user must join by hand.
        AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle("提示")
                .setMessage
                        ("请到WIFI连接界面中\n连接: " + configParts[0] +
                                "\n密码为: " + configParts[1] +
                                "\n如果已经激活请直接绑定打印机")
                .setPositiveButton("去连接", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // This is the action string for the system WiFi settings screen.
                        Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                        startActivity(wifiSettingsIntent);
                    }
                }).setNeutralButton("取消", null)
                .setCancelable(false).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Strips one pair of surrounding quotes, so "\"Shop\"" becomes "Shop"; null and "NULL" come
     * back as they are.
     */
    private String getCurrentSsid() {
        String ssid = wifiHelper.getSsid();
        if (ssid != null && !"NULL".equals(ssid)) {
            if (ssid.startsWith("\"") && ssid.endsWith("\"")){
                ssid = ssid.substring(1, ssid.length()-1);
            }
        }
        return ssid;
    }

    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager con = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            // Runs on the main thread each time one of the three registered actions fires while
            // the receiver is registered.
            NetworkInfo wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            Logger.debug("netty", "当前Action: " + intent.getAction());
            Logger.debug("netty", "当前是否连接上: " + wifi.isConnected());
            Logger.debug("netty", "当前SSID:  " + getCurrentSsid());

            // Three actions are registered, so one network change can arrive several times; the
            // first arrival with the printer's SSID connected unregisters this receiver, so
            // activatePrinter starts once.
            if (receiverRegistered && wifi.isConnected() && getCurrentSsid().equals(configParts[0])) {
                unregisterReceiver(wifiStateReceiver);
                receiverRegistered = false;
                activatePrinter();
            }
        }
    };

    /**
     * Kept so that the receiver and onDestroy never unregister twice, since unregistering a
     * receiver that is not registered throws.
     */
    boolean receiverRegistered = false;

    private void connectPrinterWifi() {
        // This dialog can be cancelled, so the user can dismiss it and join the network by hand,
        // as its message suggests.
        showProgressDialog("正在连接打印机WIFI: " + configParts[0] +
                "\n" + "密码为: " + configParts[1] + "\n" + "请稍后,如果切换不成功请手动连接...", true);

        // 注册
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);// 这个监听网络

        // The receiver is registered before the connect attempt starts, so the resulting network
        // change is not missed.
        registerReceiver(wifiStateReceiver, filter);
        receiverRegistered = true;

        try {
            // The network switch runs on a pool thread; this try only covers handing the task to
            // the pool, not failures inside run.
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                @Override
                public void run() {
                    WifiConfiguration wfc = wifiHelper.createWifiConfig(configParts[0],
                            configParts[1], 3);
                    wifiHelper.connect(wfc);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if the receiver never fired for the printer's network, because the
        // receiver clears the flag itself once it has.
        if (receiverRegistered) {
            unregisterReceiver(wifiStateReceiver);
        }
    }

    private void activatePrinter() {
        // Both are needed: configParts supplies the printer's host and port, and terminalConfig
        // supplies the cloud server that is sent once the printer answers.
        if (configParts == null || terminalConfig == null) {
            showToast("请先扫描二维码");
        } else {
            // When the phone is not on the printer's network, the user is sent to connect by hand
            // instead of a TCP attempt being made.
            if (!configParts[0].equals(getCurrentSsid())) {
                showConnectWifiDialog();
            } else {
                showProgressDialog("正在激活打印机,请稍后...", true);
                try {
                    ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Field 2 is the host and field 3 the port; the one nettyHandler
                            // instance handles every connection made here.
                            new TcpClient().connect(configParts[2],
                                    Integer.parseInt(configParts[3]), nettyHandler);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("激活失败");
                    dismissProgressDialog();
                }
            }
        }
    }

    private void showActivatedDialog() {
        // 连接上店铺的WIFI
        WifiConfiguration wfc = wifiHelper.createWifiConfig(ssidInput.getText().toString(),
                wifiPasswordInput.getText().toString(), 3);
        wifiHelper.connect(wfc);

        AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle("打印机已激活")
                .setMessage
                        ("打印机激活绑定成功")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // RESULT_OK is set again here, because the dialog's button is what closes
                        // the screen.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                })
                .setCancelable(false).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void submitBinding() {
        // The same check as in activatePrinter; it holds the binding back until both a scan and a
        // config fetch have happened.
        if (configParts == null || terminalConfig == null) {
            showToast("请扫描打印机二维码");
        } else {
            showProgressDialog("正在提交数据, 请稍后...", false);
            PrintPreferences preferences = new PrintPreferences(context);
            User user = preferences.getLoginUserInfo();
            TerminalVo terminalVo = new TerminalVo();
            terminalVo.setUserInfoId(user.getId());
            // Field 4 of the scanned code, with colons stripped, is the device id sent to the
            // server.
            terminalVo.setDeviceId(configParts[4].replaceAll(":", ""));
            String deviceName = deviceNameInput.getText().toString();
            // A typed name takes priority; when the input is empty, field 6 of the scanned code is
            // used.
            if (isNotEmpty(new String[]{deviceName})) {
                terminalVo.setDeviceName(deviceName);
            } else {
                terminalVo.setDeviceName(configParts[6]);
            }

            bindingApi.activateTerminal(terminalVo, new Callback<ResultDesc>() {
                @Override
                public void onSuccess(ResultDesc result) {
                    dismissProgressDialog();
                    // The saved printer code is cleared once binding succeeds and is written again
                    // only when the printer reports activation (0xa5).
                    appPreferences.setPrinterInfo(null);
                    setResult(Activity.RESULT_OK);
                    // Binding alone finishes the screen's result; activation continues by
                    // switching the phone to the printer's network.
                    connectPrinterWifi();
                }

                @Override
                public void onFailure(ResultDesc result) {
                    dismissProgressDialog();
                    showToast(result.getDesc());
                }
            });

        }
    }

    private void fetchTerminalConfig() {
        showProgressDialog("正在获取配置数据, 请稍后...", false);
        // The config is requested for the logged-in user; a successful fetch goes straight on to
        // submitBinding for the code just scanned.
        terminalConfigApi.getActiveConfig(appPreferences.getLoginUserInfo(), new Callback<TerminalConfigVo>() {
            @Override
            public void onSuccess(TerminalConfigVo result) {
                dismissProgressDialog();
                terminalConfig = result;
                showToast("配置已更新");
                submitBinding();
            }

            @Override
            public void onFailure(ResultDesc result) {
                dismissProgressDialog();
                showToast(result.getDesc());
            }
        });
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        if (requestCode == permissionRequestCode) {

            // When the helper reports no never-ask-again denial, the permissions are requested
            // again; the listener passed in toasts and closes the screen.
            if (!PermissionHelper.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.rationale_ask_again),
                    R.string.setting, R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showToast("请到应用设置中开启相关权限再使用本功能");
                            finish();
                        }
                    }, perms)) {
                requestWifiPermission();
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
    }

    @ChannelHandler.Sharable
    public class PrinterChannelHandler extends TcpClient.ConnectionListener {

        /**
         * Holds the channel of the latest connection, set once the connection is active.
         */
        private Channel channel;

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            Logger.debug("netty", "连接 channelActive");
            // The handshake is sent as soon as the connection opens; the printer's replies drive
            // the rest of the exchange in channelRead.
            ctx.writeAndFlush(new PacketBuilder().buildHandshake());
            this.channel = ctx.channel();
        }

        /**
         * Set on any reply and never reset, since the same handler instance is reused for every
         * connection.
         */
        private boolean responded = false;

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            Logger.debug("netty", "连接 channelRead");
            ByteBuf byteBuf = (ByteBuf) msg;
            PacketBuilder builder = new PacketBuilder();
            responded = true;
            // 返回信息
            int len = byteBuf.readableBytes();
            byte[] bytes = new byte[len];
            // getBytes with an absolute index copies without moving the reader index, so the reads
            // below still start at the first byte of the packet.
            byteBuf.getBytes(0, bytes);
            PacketVerifier.verify(bytes);

            // 包类型
            byteBuf.readUnsignedByte();
            // 命令类型
            byteBuf.readUnsignedByte();
            // 激活命令
            //0xa3：终端对回复数据包确认信息
            //0xa5：激活成功
            //0xa1：打印机编号
            int ctrlCmd = byteBuf.readUnsignedByte();
            // The printer sent its number: parse reads the rest of the packet, and the reply
            // carries the store WiFi from the inputs plus the cloud server IP and port from
            // terminalConfig.
            if (ctrlCmd == 0xa1) {
                builder.parse(byteBuf);
                // 需要获取配置才好进行下一步
                if (terminalConfig == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            showToast("缺少配置数据");
                        }
                    });
                    return;
                }
                ctx.writeAndFlush(builder.buildWifiConfig(ssidInput.getText().toString(),
                        wifiPasswordInput.getText().toString(),
                        terminalConfig.getCloudServerIP(), null,
                        terminalConfig.getCloudServerPort()));
            } else if (ctrlCmd == 0xa3) {
                // Answers the printer's confirmation packet with an acknowledgement packet.
                ctx.writeAndFlush(builder.buildAck());
            } else if (ctrlCmd == 0xa5) {
                // The raw scanned code is saved only once activation succeeds, so onCreate can
                // restore it later.
                appPreferences.setPrinterInfo(configString);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showActivatedDialog();
                    }
                }, 100);
            }
            // Drops the reference count of the message, because nothing passes it further down the
            // pipeline.
            byteBuf.release();
        }

        /**
         * Records the failure and shows a toast ending in "(1)", which sets it apart from the
         * "(2)" toast in exceptionCaught.
         */
        public void onError(Exception cause) {
            CrashHandler.getInstance().saveCrashInfo(cause);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    showToast("与机器通讯失败！（1）");
                }
            });
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            // The base class handles the exception first; the failure is then recorded and shown
            // to the user.
            super.exceptionCaught(ctx, cause);
            CrashHandler.getInstance().saveCrashInfo(cause);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    showToast("与机器通讯失败！（2）");
                }
            });
        }
    }

    /**
     * Created along with the activity and passed to every TcpClient.connect call made by
     * activatePrinter.
     */
    private PrinterChannelHandler nettyHandler = new PrinterChannelHandler();
}
