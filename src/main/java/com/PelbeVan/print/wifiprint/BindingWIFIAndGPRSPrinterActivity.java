/*
 * Binds a printer that has both a Wi-Fi and a GPRS module to the logged-in user, then activates
 * its Wi-Fi by configuring it over a direct TCP link. The user types the store's Wi-Fi name and
 * password and scans the printer's QR code. parseScanResult fills the shared fields gprsMac,
 * wifiMac, wifiInfo and scanParts, and fetches terminalConfig first unless skipBinding is set.
 * bindPrinter sends both modules to the server as two terminals. On success the phone joins the
 * printer's own network and the receiver waits for that SSID. activatePrinter then opens a Netty
 * connection, and connectionListener answers the printer's packets until the last one shows the
 * success dialog and rejoins the store network.
 */
package com.PelbeVan.print.wifiprint;

import android.Manifest;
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

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ChannelHandler.Sharable
public class BindingWIFIAndGPRSPrinterActivity extends ScanActivity {
    @ViewInject(R.id.deviceName)
    private EditText deviceNameEdit;
    @ViewInject(R.id.ssidName)
    private EditText ssidNameEdit;
    @ViewInject(R.id.wifiPassword)
    private EditText wifiPasswordEdit;

    /**
     * Reads the current SSID and builds and joins Wi-Fi configurations, first for the printer's
     * network and after activation for the store's.
     */
    private WifiHelper wifiHelper;
    /**
     * Keeps the Wi-Fi password per SSID, so onCreate can refill the password for the network the
     * phone is on; it also supplies the logged-in user.
     */
    private PrintPreferences settingsHelper;

    /**
     * Wi-Fi change and state permissions plus location permissions, requested together at start;
     * wifiRequestCode ties the result back in onPermissionsDenied.
     */
    final String[] permissions = {Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    final int wifiRequestCode = 1;

    // 对话框请求码
    private final int dialogBindSuccess = 1;
    /**
     * dialogBindGprs and dialogBindWifi lead to the single-module binding screens in
     * dialogPositiveClick, while dialogModuleError closes this screen.
     */
    private final int dialogBindGprs = 2;
    private final int dialogBindWifi = 3;
    private final int dialogModuleError = 4;

    /**
     * Whole GPRS part of the scan, passed on unchanged when the user chooses GPRS-only binding.
     */
    private String gprsInfo;
    /**
     * GPRS MAC from the scan with dashes removed; a value of only zeros marks the GPRS module as
     * faulty in bindPrinter.
     */
    private String gprsMac;
    /**
     * Wi-Fi part of the scan after the "WIFI INF:" prefix, passed on for Wi-Fi-only binding.
     */
    private String wifiInfo;
    /**
     * Wi-Fi MAC with colons and dashes removed, sent as the device id of the Wi-Fi terminal.
     */
    private String wifiMac;
    /**
     * Last accepted raw scan. Failed parsing resets it to null so the scan button opens the
     * scanner again instead of re-parsing it.
     */
    private String scanResult;
    /**
     * Holds seven comma-separated fields: index 0 is the printer's SSID, 1 its password, 2 the
     * host and 3 the port for the TCP link, 4 the MAC and 6 the default device name. Index 5 is
     * not read here.
     */
    private String[] scanParts;//包含WIFI账户/密码/IP/PORT/MAC/设备名称

    // WIFI状态监听
    boolean receiverRegistered = false;
    /**
     * Registered only by connectWifi. It waits until the phone is actually on the printer's
     * network before activation starts.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            Logger.info("netty", "当前Action: " + intent.getAction());
            Logger.info("netty", "当前是否连接上: " + info.isConnected());
            Logger.info("netty", "当前SSID:  " + getSsid(wifiHelper));


            // 只激活一次: 连接时的多个广播不再重复激活
            if (receiverRegistered && info.isConnected() && getSsid(wifiHelper).equals(scanParts[0])) {
                unregisterReceiver(wifiStateReceiver);
                receiverRegistered = false;
                activatePrinter();
            }
        }
    };


    /**
     * Cloud server address, name and port sent to the printer during activation; filled by
     * fetchTerminalConfig and required by activatePrinter.
     */
    private TerminalConfigVo terminalConfig;


    /**
     * Drives the exchange with the printer once TcpClient connects. It sends a handshake, then
     * answers each incoming packet by its command byte.
     */
    public TcpClient.ConnectionListener connectionListener = new TcpClient.ConnectionListener() {
        private Channel channel;
        private boolean received = false;

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            Logger.info("netty", "连接 channelActive");
            PacketBuilder builder = new PacketBuilder();
            // The handshake goes out as soon as the link opens; every later step is a reply to a
            // packet handled in channelRead.
            ctx.writeAndFlush(builder.buildHandshake());
            channel = ctx.channel();
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object content) throws Exception {
            Logger.info("netty", "连接 channelRead");

            ByteBuf byteBuf = (ByteBuf) content;
            PacketBuilder builder = new PacketBuilder();
            received = true;
            // Copies the packet from absolute index 0 for the dump without moving the reader
            // index, so the reads below still start at the first byte.
            byte[] req = new byte[byteBuf.readableBytes()];
            byteBuf.getBytes(0, req);
            ByteDump.print(req);
            // 跳过前两个字节, 第三个字节为命令
            byteBuf.readUnsignedByte();
            byteBuf.readUnsignedByte();
            int cmd = byteBuf.readUnsignedByte();
            // Value 161 is answered with the Wi-Fi configuration: the store SSID and password
            // typed on this screen plus the cloud server fields from terminalConfig.
            if (cmd == 161) {
                builder.parse(byteBuf);

                //判断配置是否存在
                if (terminalConfig == null) {
                    // UI work is posted through handler rather than done on the Netty thread that
                    // runs channelRead.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            showToast("缺少配置数据");
                        }
                    });
                    return;
                }
                ctx.writeAndFlush(builder.buildWifiConfig(
                        ssidNameEdit.getText().toString(),
                        wifiPasswordEdit.getText().toString(),
                        terminalConfig.getCloudServerIP(),
                        terminalConfig.getCloudServerName(),
                        terminalConfig.getCloudServerPort()
                ));
            } else if (cmd == 163) {
                // Value 163 gets only an acknowledgement packet back.
                ctx.writeAndFlush(builder.buildAck());
            } else if (cmd == 165) {
                // Value 165 ends the exchange, and the success dialog follows after a 100 ms
                // delay.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        //激活成功,连接WIFI
                        showActivatedDialog();
                    }
                }, 100);
            }

            // Releases the reference-counted buffer once the command has been read from it.
            byteBuf.release();
        }

        @Override
        public void onError(Exception cause) {
            // Connection errors reported by TcpClient are saved through CrashHandler and only
            // close the progress indicator; nothing is retried.
            CrashHandler.getInstance().saveCrashInfo(cause);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                }
            });
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            // Pipeline exceptions take the same path as onError after the default handling in
            // super.
            super.exceptionCaught(ctx, cause);
            CrashHandler.getInstance().saveCrashInfo(cause);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                }
            });
        }
    };
    /**
     * terminalService submits the bound terminals; terminalConfigService below fetches the active
     * terminal configuration.
     */
    BindingService terminalService;
    TicketTemplateService terminalConfigService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_wifi_gprs_printer);
        // Injection must follow setContentView so the @ViewInject fields and the @Event handler
        // find their views.
        x.view().inject(this);

        settingsHelper = new PrintPreferences(context);
        wifiHelper = new WifiHelper(context);
        terminalService = new BindingService(context);
        terminalConfigService = new TicketTemplateService(context);

        //获取SSID
        ssidNameEdit.setText(getSsid(wifiHelper));
        //获取WIFI密码
        String wifiPassword = settingsHelper.getWifiPassword(ssidNameEdit.getText().toString());
        // Refills the password that the scan button last saved for the current SSID.
        wifiPasswordEdit.setText(wifiPassword);


        // Use default values the first time
        PreferenceManager.setDefaultValues(this, R.xml.settings_preferences, false);
        // Set default decoders in settings
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putString("preferences_decoder", com.google.zxing.client.android.j.Zbar.toString())
                .commit();

        // A scan result passed in by the caller is kept, so the scan button parses it instead of
        // opening the scanner.
        String stringExtra = getIntent().getStringExtra("scanResult");
        if (allNotEmpty(new String[]{stringExtra})) {
            scanResult = stringExtra;
            scanParts = scanResult.split(",");
        }

        //权限
        requestWifiPermission();
    }

    /**
     * Asks for all entries of permissions at once under wifiRequestCode; a denial comes back to
     * onPermissionsDenied.
     */
    private void requestWifiPermission() {
        PermissionHelper.with(this)
                .rationale("程序需要使用WIFI权限")
                .requestCode(wifiRequestCode)
                .permissions(permissions)
                .request();
    }


    /**
     * One click handler for the four buttons, wired by xUtils through the ids listed here.
     */
    @Event({R.id.skip, R.id.binding, R.id.activation, R.id.scan})
    private void viewClick(View v) {
        switch (v.getId()) {
            case R.id.binding://绑定打印机
                bindPrinter();
                break;

            case R.id.activation://激活打印机
                activatePrinter();
                break;

            case R.id.scan:
                // Store Wi-Fi credentials are needed because activation sends them to the printer;
                // they are saved per SSID before the scan goes on.
                String ssid = ssidNameEdit.getText().toString();
                String password = wifiPasswordEdit.getText().toString();
                if (hasEmpty(new String[]{ssid, password})) {
                    showToast("请先输入店铺wifi名及密码");
                    return;
                }
                settingsHelper.saveWifiPassword(ssid, password);
                if (scanResult != null) {
                    parseScanResult(scanResult);
                } else {
                    // With no stored scan the scanner opens, and its result arrives in
                    // onContinuousScanResult.
                    startScanWithConnection(8);
                }
                break;

            case R.id.skip://跳过, 主动打开扫描界面无需连接WIFI
                startScanWithConnection(8);
                // With this flag, parseScanResult binds without fetching the configuration, and a
                // successful bind ends with showBindSuccess instead of joining the printer's
                // network.
                skipBinding = true;
                break;
        }
    }


    @Override
    protected void onContinuousScanResult(String content, boolean isScan) {
        super.onContinuousScanResult(content, isScan);
        // Each result from the scanner goes through the same parsing as a result passed in by the
        // caller.
        parseScanResult(content);
    }

    /**
     * Accepts only content of the form "GPRS INF:<mac>;WIFI INF:<seven fields>", and each failed
     * check shows a numbered error (1) to (4). For example, "GPRS INF:11-22;WIFI
     * INF:a,b,c,d,e,f,g" gives gprsMac "1122", wifiInfo "a,b,c,d,e,f,g" and seven scanParts. An
     * exception while reading the parts, such as an empty GPRS MAC, is shown as a scan error and
     * clears scanResult.
     */
    private void parseScanResult(String content) {
        String[] split = content.split(";");
        if (split.length != 2) {
            showScanError("(1)");
            scanResult = null;
            return;
        } else if (!split[0].startsWith("GPRS INF:")) {
            showScanError("(2)");
            scanResult = null;
            return;
        } else if (!split[1].startsWith("WIFI INF:")) {
            showScanError("(3)");
            scanResult = null;
            return;
        }

        gprsInfo = split[0];
        scanResult = content;
        try {
            //获取GPRS MAC地址
            gprsMac = split[0].split(":")[1].replaceAll("-", "");
            //获取WIFI信息
            wifiInfo = split[1].substring("WIFI INF:".length());
            scanParts = wifiInfo.split(",");
            // A wrong field count clears scanParts, but scanResult keeps the content accepted
            // above.
            if (scanParts.length != 7) {
                showScanError("(4)");
                scanParts = null;
                return;
            }
            wifiMac = scanParts[4].replaceAll(":", "").replaceAll("-", "");

            // Without skipBinding, a missing configuration is fetched first, and
            // fetchTerminalConfig calls bindPrinter when it arrives.
            if (skipBinding) {
                bindPrinter();
            } else {
                if (terminalConfig == null) {
                    fetchTerminalConfig();
                } else {
                    bindPrinter();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showScanError(e.getMessage());
            scanResult = null;
        }
    }

    private void showScanError(String s) {
        showToast("信息错误, 请扫描打印机的二维码" + s);
    }

    private boolean skipBinding;//跳过绑定
    //连接打印机wifi
    public void showConnectWifiDialog() {
        // Shown when the phone is not on the printer's network. It gives the printer's SSID and
        // password from scanParts and opens the system Wi-Fi settings, so the user connects by
        // hand.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("请到WIFI连接界面中\n连接: " + scanParts[0] + "\n密码为: " + scanParts[1]+"\n如果已经激活请直接绑定打印机")
                .setPositiveButton("去连接", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                        startActivity(wifiSettingsIntent);
                    }
                })
                .setNeutralButton("取消", null)
                .setCancelable(false)
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Strips the quotes the platform puts around an SSID, so "\"Shop\"" becomes "Shop". A null or
     * "NULL" value is returned unchanged.
     */
    public static String getSsid(WifiHelper wifiHelper) {
        String ssid = wifiHelper.getSsid();
        if (ssid != null && !"NULL".equals(ssid)) {
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        return ssid;
    }

    /**
     * Registers the receiver before starting the connection so the connect broadcasts are not
     * missed. It then joins the printer's network from scanParts on a pool thread, and activation
     * continues from the receiver.
     */
    private void connectWifi() {

        showProgress("正在连接打印机WIFI: " + scanParts[0] + "\n密码为: " + scanParts[1] + "\n请稍后,如果切换不成功请手动连接...", true);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(wifiStateReceiver, intentFilter);
        receiverRegistered = true;

        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                @Override
                public void run() {
                    WifiConfiguration config = wifiHelper.createWifiConfig(scanParts[0], scanParts[1], 3);
                    wifiHelper.connect(config);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only while still registered, since unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        if (receiverRegistered) {
            unregisterReceiver(wifiStateReceiver);
        }
    }

    /**
     * Needs a parsed scan and terminalConfig, and the phone must already be on the printer's SSID;
     * otherwise it shows a hint or the connect dialog and returns. Called from the receiver after
     * connectWifi and directly by the activation button.
     */
    private void activatePrinter() {
        if (scanParts == null || terminalConfig == null) {
            showToast("请先扫描二维码");
            return;
        }
        if (!scanParts[0].equals(getSsid(wifiHelper))) {
            showConnectWifiDialog();
            return;
        }


        showProgress("正在激活打印机,请稍后...", true);
        //连接服务器发送激活信息
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                @Override
                public void run() {
                    TcpClient tcpClient = new TcpClient();
                    // Host and port come from scanParts[2] and scanParts[3]; from here on
                    // connectionListener handles the exchange.
                    tcpClient.connect(scanParts[2], Integer.parseInt(scanParts[3]), connectionListener);
                }
            });
        } catch (Exception e) {
            // This catch covers only handing the task to the pool, not what the task does later.
            e.printStackTrace();
            showToast("激活失败");
            hideProgress();
        }
    }

    private void showActivatedDialog() {
        // Switches the phone back to the store network typed on this screen first, so the printer
        // is no longer needed as the access point.
        WifiConfiguration config = wifiHelper.createWifiConfig(ssidNameEdit.getText().toString(), wifiPasswordEdit.getText().toString(), 3);
        wifiHelper.connect(config);

        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle("打印机已激活")
                .setMessage("打印机激活绑定成功")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .setCancelable(false)
                .create();
        // The dialog can be closed only by its OK button, which returns RESULT_OK and finishes.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

    }

    //绑定打印机
    private void bindPrinter() {
        // A MAC of only zeros marks that module as faulty. Both zero ends binding, and one zero
        // offers binding just the other module in its own screen through dialogPositiveClick. For
        // example, wifiMac "000000" with gprsMac "1A2B3C" leads to dialogBindGprs.
        if (scanParts == null || wifiMac == null) {
            showToast("请扫描打印机二维码");
            return;
        } else if (wifiMac.matches("^0+$") && gprsMac.matches("^0+$")) {
            showDialog(dialogModuleError, R.drawable.ic_delete, "提示", "打印机模块异常无法绑定操作!", new int[]{R.string.define});
            return;
        } else if (wifiMac.matches("^0+$")) {//MAC全为0, WIFI模块异常
            showDialog(dialogBindGprs, R.drawable.ic_delete, "提示", "打印机WIFI模块异常!\n仅当GPRS模块绑定吗?", new int[]{R.string.define, R.string.cancel});
            return;
        } else if (gprsMac.matches("^0+$")) {//MAC全为0, GPRS模块异常
            showDialog(dialogBindWifi, R.drawable.ic_delete, "提示", "打印机GPRS模块异常!\n仅当WIFI模块绑定吗?", new int[]{R.string.define, R.string.cancel});
            return;
        }

        showProgress("正在提交数据, 请稍后...", false);

        User user = new PrintPreferences(context).getLoginUserInfo();
        // Two terminals with the same user, name and device type are sent together: the Wi-Fi one
        // with terminal type 1 and wifiMac, the GPRS one with type 3 and gprsMac.
        TerminalVo deviceWifiPrinter = new TerminalVo();
        deviceWifiPrinter.setUserInfoId(user.getId());
        deviceWifiPrinter.setDeviceId(wifiMac);
        //优先使用自定义名称, 否则使用扫描结果中的名称
        String deviceName = deviceNameEdit.getText().toString();
        if (allNotEmpty(new String[]{deviceName})) {
            deviceWifiPrinter.setDeviceName(deviceName);
        } else {
            deviceWifiPrinter.setDeviceName(scanParts[6]);
        }
        deviceWifiPrinter.setDeviceType(TerminalVo.DEVICE_TYPE_GPRS_WIFI);
        deviceWifiPrinter.setTerminalType(1);


        TerminalVo deviceGprsPrinter = new TerminalVo();
        deviceGprsPrinter.setUserInfoId(user.getId());
        deviceGprsPrinter.setDeviceId(gprsMac);
        deviceGprsPrinter.setDeviceName(deviceWifiPrinter.getDeviceName());
        deviceGprsPrinter.setDeviceType(TerminalVo.DEVICE_TYPE_GPRS_WIFI);
        deviceGprsPrinter.setTerminalType(3);

        List<TerminalVo> list = new ArrayList<>();
        list.add(deviceWifiPrinter);
        list.add(deviceGprsPrinter);

        terminalService.activateTerminals(list, new BaseService.Callback<ResultDesc>() {
            @Override
            public void onSuccess(ResultDesc resultDesc) {
                hideProgress();
                setResult(RESULT_OK);
                // The result is set to RESULT_OK before either branch, so leaving the screen now
                // still reports the binding.
                if (skipBinding) {
                    showBindSuccess();
                } else {
                    connectWifi();
                }
            }

            @Override
            public void onFailure(ResultDesc resultDesc) {
                hideProgress();
                showToast(resultDesc.getDesc());
            }
        });
    }

    private void showBindSuccess() {
        // Used after a bind in skip mode; its positive click finishes with RESULT_OK.
        showDialog(dialogBindSuccess, R.drawable.ic_success, "提示", "打印机绑定成功!\n提示: 当前未激活打印机WIFI功能\n打印机仅使用GPRS流量!", new int[]{R.string.define});
    }

    @Override
    public void dialogPositiveClick(int requestCode) {
        super.dialogPositiveClick(requestCode);
        Intent intent;
        switch (requestCode) {
            case dialogBindSuccess:
                setResult(RESULT_OK);
                finish();
                break;
            case dialogBindGprs://绑定GPRS
                intent = new Intent(context, BindingGPRSPrinterActivity.class);
                intent.putExtra("name", deviceNameEdit.getText().toString());
                intent.putExtra("mac", gprsMac);
                intent.putExtra("scanGprsInfo", gprsInfo);
                startActivity(intent);
                break;
            case dialogBindWifi://绑定WIFI
                intent = new Intent(context, BindingWIFIPrinterActivity.class);
                intent.putExtra("name", deviceNameEdit.getText().toString());
                intent.putExtra("mac", wifiMac);
                intent.putExtra("scanResult", wifiInfo);
                startActivity(intent);

                break;
            case dialogModuleError:
                finish();
                break;
        }
    }

    /**
     * Loads terminalConfig for the logged-in user and continues with bindPrinter on success; on
     * failure it shows the server's message and binding does not start.
     */
    private void fetchTerminalConfig() {
        showProgress("正在获取配置数据, 请稍后...", false);
        terminalConfigService.getActiveConfig(settingsHelper.getLoginUserInfo(), new BaseService.Callback<TerminalConfigVo>() {
            @Override
            public void onSuccess(TerminalConfigVo resultDesc) {
                hideProgress();
                terminalConfig = resultDesc;
                showToast("配置已更新");
                bindPrinter();
            }

            @Override
            public void onFailure(ResultDesc resultDesc) {
                hideProgress();
                showToast(resultDesc.getDesc());
            }
        });
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        if (requestCode == wifiRequestCode) {
            if (!PermissionHelper.handlePermanentlyDenied(this, getString(R.string.rationale_ask_again), R.string.setting, R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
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
}
