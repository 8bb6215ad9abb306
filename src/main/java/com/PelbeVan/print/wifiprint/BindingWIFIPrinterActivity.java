/*
 * Binds a Wi-Fi cloud printer to the logged-in user and then activates it over the printer's own
 * Wi-Fi. A scanned QR code is split into seven comma-separated fields in printerInfo. If the
 * terminal configuration is missing it is fetched first, and then the binding goes to the server.
 * Once the server accepts, the phone joins the printer's network and a broadcast receiver waits
 * for that SSID. A TCP exchange then sends the printer the shop Wi-Fi credentials and cloud server
 * settings. After activation the phone rejoins the shop network and the activity finishes with
 * RESULT_OK. printerInfo, scanInfo and terminalConfig are shared by these steps across main and
 * pool threads.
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
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.TerminalConfigVo;
import com.PelbeVan.print.bean.TerminalVo;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.service2.BaseService;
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
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ChannelHandler.Sharable
public class BindingWIFIPrinterActivity extends ScanActivity {

    @ViewInject(R.id.ssidName)
    private EditText ssidInput;

    @ViewInject(R.id.wifiPassword)
    private EditText passwordInput;

    @ViewInject(R.id.deviceName)
    private EditText deviceNameInput;

    /**
     * Fields of the scanned code by index: 0 is the printer Wi-Fi SSID, 1 its password, 2 the TCP
     * host, 3 the TCP port, 4 the device id with colons and 6 the default device name; it stays
     * null until a code is split.
     */
    private String[] printerInfo;

    /**
     * Cloud server settings from the server; binding and activation both refuse to run while this
     * is null.
     */
    private TerminalConfigVo terminalConfig;

    /**
     * Keeps Wi-Fi passwords per SSID, the login user and the scan that was not yet bound.
     */
    private PrintPreferences userStore;

    /**
     * Raw text of the last printer code; it is reset to null when a code is rejected or the
     * binding succeeds.
     */
    private String scanInfo;

    private WifiHelper wifiHelper;

    BindingService terminalService;

    TicketTemplateService configService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_wifi_printer);
        x.view().inject(this);
        // The helpers are built before the inputs are filled, because getCurrentSsid needs
        // wifiHelper.
        userStore = new PrintPreferences(context);
        wifiHelper = new WifiHelper(context);
        terminalService = new BindingService(context);
        configService = new TicketTemplateService(context);
        ssidInput.setText(getCurrentSsid());
        // Prefills the password that the scan button last saved for the current SSID.
        String password = userStore.getWifiPassword(ssidInput.getText().toString());
        passwordInput.setText(password);

        // With false, the XML defaults are applied only if they were never applied, so user
        // changes are kept.
        PreferenceManager.setDefaultValues(this, R.xml.settings_preferences, false);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // Sets the scanner decoder preference to Zbar; commit writes synchronously, so the value
        // is stored before any scan starts.
        editor.putString("preferences_decoder", com.google.zxing.client.android.j.Zbar.toString());
        editor.commit();
        // A scan that was split but never bound survives restarts, so the flow can resume without
        // rescanning.
        scanInfo = userStore.getActivationNotBinding();
        if (scanInfo != null) {
            printerInfo = scanInfo.split(",");
        }
        // This requests the Wi-Fi and location permissions; recent Android
        // versions hide the current SSID without location access.
        requestWifiPermission();

        // A code handed in by the caller replaces scanInfo; the scan button then validates it
        // through handleScanResult.
        String result = getIntent().getStringExtra("scanResult");
        if (result != null) {
            scanInfo = result;
        }
    }

    /**
     * These are requested with code 1, which onPermissionsDenied matches against.
     */
    final String[] permissions = {Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    final int requestCode = 1;

    private void requestWifiPermission() {
        PermissionHelper.with(this).rationale("程序需要使用WIFI权限").requestCode(requestCode).permissions(permissions).request();
    }

    /**
     * xUtils binds this click handler to the scan, activation and binding buttons.
     */
    @Event({R.id.activation, R.id.binding, R.id.scan})
    private void viewClick(View v) {
        switch (v.getId()){
            case R.id.scan:
                String ssid = ssidInput.getText().toString();
                String password = passwordInput.getText().toString();
                // The shop credentials are required up front because activation later sends them
                // to the printer.
                if (anyBlank(ssid, password)) {
                    showLongToast("请先输入店铺wifi名及密码");
                    return;
                }
                // The password is saved per SSID so that onCreate can prefill it next time.
                userStore.saveWifiPassword(ssid, password);
                // A code that is already held skips the camera and goes straight to validation.
                if (scanInfo != null) {
                    handleScanResult(scanInfo);
                } else {
                    startScanWithConnection(8);
                }
                break;
            case R.id.activation:
                activatePrinter();
                break;
            case R.id.binding:
                submitBinding();
                break;

        }
    }

    @Override
    protected void onContinuousScanResult(String result, boolean hasNext) {
        super.onContinuousScanResult(result, hasNext);
        // Each scanned code goes through the same validation as a stored one.
        handleScanResult(result);
    }

    // 处理打印机二维码
    private void handleScanResult(String result) {
        // A combined Bluetooth and Wi-Fi code keeps only the text after the first "WIFI INF:"
        // marker, e.g. "BT INF...WIFI INF:Cloud Printer,..." becomes "Cloud Printer,...".
        if (result.startsWith("BT INF") && result.contains("WIFI INF:")) {
            String[] split = result.split("WIFI INF:");
            result = split[1];
        }
        scanInfo = result;
        printerInfo = scanInfo.split(",");
        // A code is accepted only if it starts with "Cloud Printer" and has exactly seven
        // comma-separated fields, which means six commas. Otherwise scanInfo is cleared so the
        // next press scans again.
        if (!scanInfo.startsWith("Cloud Printer")) {
            showLongToast("信息错误, 请扫描打印机的二维码(1)");
            scanInfo = null;
        } else if (printerInfo.length != 7) {
            showLongToast("信息错误, 请扫描打印机的二维码(2)");
            scanInfo = null;
        } else {
            // Without a configuration, fetchTerminalConfig loads one and then calls submitBinding
            // itself.
            if (terminalConfig == null) {
                fetchTerminalConfig();
            } else {
                submitBinding();
            }
        }
    }

    /**
     * Shown when the phone is not on the printer's network. The user either joins that network by
     * hand in the system Wi-Fi settings or binds directly if the printer is already active.
     */
    public void showConnectWifiDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("请到WIFI连接界面中\n连接: " + printerInfo[0] + "\n密码为: " + printerInfo[1] + "\n如果已经激活请直接绑定打印机")
                .setPositiveButton("去连接", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    }
                }).setNeutralButton("取消", null).setCancelable(false)
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * 获得连接wifi名称
     */
    private String getCurrentSsid() {
        // Android reports a named network's SSID wrapped in double quotes. The quotes are stripped
        // so the SSID compares with printerInfo[0] and the input field, e.g. "\"Shop\"" becomes
        // "Shop". null and "NULL" are returned unchanged.
        String ssid = wifiHelper.getSsid();
        if (ssid == null || "NULL".equals(ssid)) {
            return ssid;
        } else if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        } else {
            return ssid;
        }
    }

    /**
     * Moves the phone onto the printer's own network so activatePrinter can reach it; this runs
     * after the server accepted the binding.
     */
    private void connectPrinterWifi() {
        showProgress("正在连接打印机WIFI: " + printerInfo[0] + "\n密码为: "
                + printerInfo[1] + "\n请稍后,如果切换不成功请手动连接...", true);
        // The receiver is registered before the connect starts, so the broadcast of a quick join
        // is not missed. The flag tells onDestroy and the receiver that it is live.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(wifiReceiver, filter);
        receiverRegistered = true;
        try {
            // The connect runs on a pool thread; its result is seen only through wifiReceiver.
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                @Override
                public void run() {
                    WifiConfiguration wifiConfiguration = wifiHelper.createWifiConfig(printerInfo[0],
                            printerInfo[1], 3);
                    wifiHelper.connect(wifiConfiguration);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This fires on every Wi-Fi or connectivity change while registered, including changes
            // on other networks.
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            Logger.info("netty", "当前Action: " + intent.getAction());
            Logger.info("netty", "当前是否连接上: " + mWifi.isConnected());
            Logger.info("netty", "当前SSID:  " + getCurrentSsid());

            // Only a connected state whose SSID equals field 0 starts activation, so joining the
            // shop network or a disconnect is ignored.
            if (receiverRegistered && mWifi.isConnected()) {
                String ssid = getCurrentSsid();
                if (ssid.equals(printerInfo[0])) {
                    // Activation starts once; the further broadcasts of the same join are not heard.
                    unregisterReceiver(wifiReceiver);
                    receiverRegistered = false;
                    activatePrinter();
                }
            }
        }
    };

    private boolean receiverRegistered = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, hence
        // the flag.
        if (receiverRegistered) {
            unregisterReceiver(wifiReceiver);
        }
    }

    /**
     * Activates the printer over TCP. It is reached from the activation button, or from
     * wifiReceiver once the phone is on the printer's network.
     */
    private void activatePrinter() {
        if (printerInfo == null || terminalConfig == null) {
            showLongToast("请先扫描二维码");
            return;
        }
        // The printer's host is reachable only on its own network, so the user is sent to join
        // that network first.
        if (!printerInfo[0].equals(getCurrentSsid())) {
            showConnectWifiDialog();
            return;
        }
        showProgress("正在激活打印机,请稍后...", true);
        try {
            // The socket work runs on a pool thread; activationCallback reports back and posts its
            // UI work to activityHandler.
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                @Override
                public void run() {
                    TcpClient tcpClient = new TcpClient();
                    // The host is field 2 and the port is field 3 of the scanned code.
                    tcpClient.connect(printerInfo[2],
                            Integer.parseInt(printerInfo[3]), activationCallback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showLongToast("激活失败");
            dismissProgress();
        }
    }

    /**
     * Netty handler for the activation exchange. It opens with a handshake and then answers each
     * packet according to its operation byte. It runs on Netty's threads, so UI calls go through
     * activityHandler.
     */
    public TcpClient.ConnectionListener activationCallback = new TcpClient.ConnectionListener() {

        private boolean received = false;

        private Channel channel;

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            Logger.info("netty", "连接 channelActive");
            // The phone speaks first; the printer's replies arrive in channelRead.
            ctx.writeAndFlush(new PacketBuilder().buildHandshake());
            channel = ctx.channel();
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object message) throws Exception {
            Logger.info("netty", "连接 channelRead");
            ByteBuf byteBuf = (ByteBuf) message;
            PacketBuilder packetBuilder = new PacketBuilder();
            received = true;
            // getBytes with an absolute index copies the data for the dump without moving the
            // reader index, so the reads below still start at the first byte.
            byte[] buffer = new byte[byteBuf.readableBytes()];
            byteBuf.getBytes(0, buffer);
            ByteDump.print(buffer);
            // The first two bytes are skipped and the third is the operation code; e.g. two bytes
            // followed by 161 lead to the config branch.
            byteBuf.readUnsignedByte();
            byteBuf.readUnsignedByte();
            int operation = byteBuf.readUnsignedByte();
            if (operation == 161) { // 发送WiFi及云服务器配置
                // The rest of the request goes to parse. The reply carries the shop SSID and
                // password from the inputs, plus the cloud server IP, name and port.
                packetBuilder.parse(byteBuf);
                if (terminalConfig == null) {
                    activityHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            showLongToast("缺少配置数据");
                        }
                    });
                    return;
                }
                ctx.writeAndFlush(packetBuilder.buildWifiConfig(ssidInput.getText().toString(),
                        passwordInput.getText().toString(),
                        terminalConfig.getCloudServerIP(),
                        terminalConfig.getCloudServerName(),
                        terminalConfig.getCloudServerPort()));
            } else if (operation == 163) {
                // Operation 163 is answered with an acknowledgement packet.
                ctx.writeAndFlush(packetBuilder.buildAck());
            } else if (operation == 165) { // 激活成功
                // A scan that was not bound yet is persisted, and onCreate reads it back into printerInfo.
                userStore.setActivationNotBinding(scanInfo);
                // The progress is closed and the success dialog shown on the main thread, with a
                // 100 ms delay.
                activityHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        showBindSuccessDialog();
                    }
                }, 100);
            }
            // The reference-counted ByteBuf is released once it has been handled.
            byteBuf.release();
        }

        @Override
        public void onError(Exception e) {
            // A failure is saved to the crash log and only the progress is closed; no message is
            // shown.
            CrashHandler.getInstance().saveCrashInfo(e);
            activityHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                }
            });
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            super.exceptionCaught(ctx, cause);
            CrashHandler.getInstance().saveCrashInfo(cause);
            activityHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                }
            });
        }
    };

    /**
     * Joins the shop network again with the input credentials, then waits for the user to confirm
     * before finishing with RESULT_OK.
     */
    private void showBindSuccessDialog() {
        // 激活成功,断开打印机WIFI
        WifiConfiguration wifiConfiguration = wifiHelper.createWifiConfig(ssidInput.getText().toString(),
                passwordInput.getText().toString(), 3);
        wifiHelper.connect(wifiConfiguration);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("打印机已激活")
                .setMessage("打印机激活绑定成功")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                })
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Registers the scanned printer to the logged-in user on the server; printerInfo and
     * terminalConfig must both be set.
     */
    private void submitBinding() {
        if (printerInfo == null || terminalConfig == null) {
            showLongToast("请扫描打印机二维码");
            return;
        }
        showProgress("正在提交数据, 请稍后...", false);
        User loginUserInfo = new PrintPreferences(context).getLoginUserInfo();
        TerminalVo terminalVo = new TerminalVo();
        terminalVo.setUserInfoId(loginUserInfo.getId());
        // The device id is field 4 with colons removed, e.g. AA:BB:CC:DD:EE:FF becomes
        // AABBCCDDEEFF.
        terminalVo.setDeviceId(printerInfo[4].replaceAll(":", ""));
        String deviceName = deviceNameInput.getText().toString();
        // A blank name input falls back to field 6 of the code.
        if (allNotBlank(deviceName)) {
            terminalVo.setDeviceName(deviceName);
        } else {
            terminalVo.setDeviceName(printerInfo[6]);
        }
        terminalService.activateTerminal(terminalVo, new BaseService.Callback<ResultDesc>() {
            @Override
            public void onSuccess(ResultDesc result) {
                // On success the pending record and scanInfo are cleared and RESULT_OK is set.
                // Only then does activation over the printer Wi-Fi begin.
                dismissProgress();
                userStore.setActivationNotBinding(null);
                scanInfo = null;
                setResult(Activity.RESULT_OK);
                connectPrinterWifi();
            }

            @Override
            public void onFailure(ResultDesc result) {
                dismissProgress();
                showLongToast(result.getDesc());
            }
        });
    }

    /**
     * Loads the cloud server configuration for the login user, then continues straight into
     * submitBinding.
     */
    private void fetchTerminalConfig() {
        showProgress("正在获取配置数据, 请稍后...", false);
        configService.getActiveConfig(userStore.getLoginUserInfo(),
                new BaseService.Callback<TerminalConfigVo>() {
                    @Override
                    public void onSuccess(TerminalConfigVo result) {
                        dismissProgress();
                        terminalConfig = result;
                        showLongToast("配置已更新");
                        submitBinding();
                    }

                    @Override
                    public void onFailure(ResultDesc result) {
                        dismissProgress();
                        showLongToast(result.getDesc());
                    }
                });
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        // 1 is the requestCode used by requestWifiPermission. If checkNeverAskAgain returns false, the
        // permissions are requested again; its listener closes the activity.
        if (requestCode == this.requestCode) {
            if (!PermissionHelper.checkNeverAskAgain(this,
                    getString(R.string.rationale_ask_again),
                    R.string.setting, R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showLongToast("请到应用设置中开启相关权限再使用本功能");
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
}
