/*
 * Binds a printer to the logged-in user from its scanned QR text, then sends the shop Wi-Fi
 * settings to it over Bluetooth. Submitting saves the SSID and password, fetches the terminal
 * config if none is cached, and parses the scan into name, PIN, Bluetooth MAC and Wi-Fi and GPRS
 * module IDs. It then activates the terminals on the server, and afterwards either shows a success
 * dialog (skip path) or runs startBinding to discover, pair or connect. The broadcast receiver
 * drives discovery and pairing and connects once bonded. The service listener then swaps framed
 * packets until the printer reports activation.
 */
package com.PelbeVan.print.wifiprint;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.TerminalConfigVo;
import com.PelbeVan.print.bean.TerminalVo;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.service2.BaseService;
import com.PelbeVan.print.service2.BindingService;
import com.PelbeVan.print.service2.TicketTemplateService;
import com.PelbeVan.print.util.BluetoothPairing;
import com.PelbeVan.print.util.HexUtils;
import com.PelbeVan.print.util.PrintPreferences;
import com.PelbeVan.print.service.BluetoothBindingService;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.core.Logger;
import com.mivonia.base.core.ScanActivity;
import com.mivonia.base.core.ToastUtil;
import com.mivonia.base.permission.PermissionHelper;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 蓝牙绑定wifi(支持打印机GPRS同时绑定)
 * 绑定终端并通过蓝牙下发wifi配置
 */
public class BindingBtWifiGprsActivity extends ScanActivity {

    /**
     * Static, so once fetched it is shared by later instances in the same process and submit skips
     * the fetch; null until fetchTerminalConfig succeeds, and read when a 0xA1 reply arrives.
     */
    private static TerminalConfigVo terminalConfig;
    @ViewInject(R.id.deviceName)
    private EditText deviceNameInput; //打印机设备名称
    @ViewInject(R.id.ssidName)
    private EditText ssidInput;       //wifi热点名称
    @ViewInject(R.id.wifiPassword)
    private EditText wifiPasswordInput;//wifi热点密码
    @ViewInject(R.id.submit)
    private Button submitButton; //提交
    @ViewInject(R.id.skip)
    private Button skipButton;  //跳过绑定

    //蓝牙适配器
    private BluetoothAdapter bluetoothAdapter;
    //wifi信息
    private WifiHelper wifiHelper;
    private BindingService terminalRepository;
    private TicketTemplateService terminalConfigApi;  //配置信息
    private User user;
    private PrintPreferences settingsStore;
    /**
     * Raw QR text, from the launch intent or the scan callback; reset to null when the format
     * checks fail, so the next submit starts a new scan.
     */
    private String scanResult;                 //扫码信息
    /**
     * Colon-separated address built from the scan; startBinding passes it to getRemoteDevice, and
     * it is cleared when only the GPRS module can be bound.
     */
    private String bluetoothMac;               //蓝牙设备mac
    /**
     * Null until onServiceConnected runs; connectToDevice and sendFramedPacket call it directly,
     * so they need the service to have connected first.
     */
    private BluetoothBindingService.LocalBinder bindingBinder;
    private ServiceConnection serviceConnection;
    /**
     * Set only in onServiceConnected, so onDestroy unbinds only after the connection callback has
     * arrived.
     */
    private boolean serviceBound;
    private String scannedPrinterName;         //打印机名称
    /**
     * PIN taken from the scan and given to BluetoothPairing.setPin when a pairing request arrives.
     */
    private String pairingPin; //配对码
    /**
     * Raw GPRS and Wi-Fi sections of the scan and their IDs with ':' and '-' removed; an all-zero
     * ID is treated as an unusable module, and the raw parts are passed on to the follow-up
     * binding screens.
     */
    private String wifiScanInfo;
    private String gprsScanInfo;
    private String wifiDeviceId;
    private String gprsDeviceId;

    /**
     * Requested in onCreate through requestWifiPermission; the location permissions are asked
     * together with the Wi-Fi state ones.
     */
    final String[] permissions = new String[]{
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Matched in onPermissionsDenied to re-request these permissions.
     */
    final int permissionRequestCode = 1;
    /**
     * enableBluetoothRequestCode is the one matched in onActivityResult.
     */
    private final int enableBluetoothRequestCode = 1, gprsRequestCode = 2;
    private BluetoothDevice bluetoothDevice;
    /**
     * autoPairInProgress is set when the user starts pairing from the menu and stops the receiver
     * from entering the PIN; each new scan resets it. skipBinding records which button was pressed
     * and decides what follows a successful activation.
     */
    private boolean autoPairInProgress = false, skipBinding = false;
    /**
     * Request codes passed to showDialog and routed in dialogPositiveClick.
     */
    private final int dialogExit = 1, dialogGprs = 2, dialogWifi = 3, dialogFinish = 4;
    /**
     * Registered in onCreate and unregistered in onDestroy; it handles discovery, bond changes and
     * pairing requests.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Discovery reports every nearby device, so only one whose address equals bluetoothMac
            // is kept and paired.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) { //找到设备
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (bluetoothDevice.getAddress().equals(bluetoothMac)) { //找到了相同mac地址的设备
                    BindingBtWifiGprsActivity.this.bluetoothDevice = bluetoothDevice;
                    autoPairDevice(bluetoothDevice);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) { //本次扫描已完成
                // If a match was found, pairing goes on through bond-state events; only an empty
                // scan ends the wait here.
                if (bluetoothDevice == null) {    //没有扫描到设备
                    showMessage("自动配对失败(没有扫描到设备)");
                    hideLoading();
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) { //配对状态变化
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                switch (bluetoothDevice.getBondState()) {
                    case BluetoothDevice.BOND_BONDED: //已配对
                        Logger.debug("bt", "完成配对: " + bluetoothDevice.getAddress());
                        // Bond changes are broadcast for any device, so only the device this
                        // screen is pairing is connected.
                        if (BindingBtWifiGprsActivity.this.bluetoothDevice != null &&
                                BindingBtWifiGprsActivity.this.bluetoothDevice.getAddress().equals(bluetoothDevice.getAddress())) {
                            connectToDevice(bluetoothDevice.getAddress());
                        }
                        break;
                    case BluetoothDevice.BOND_NONE: //未配对
                        Logger.debug("bt", "取消配对/未配对: " + bluetoothDevice.getAddress());
                        // Reveals the manual-pairing tips when a bond is removed or fails.
                        findViewById(R.id.tips).setVisibility(View.VISIBLE);
                        break;
                    case BluetoothDevice.BOND_BONDING: //正在配对
                        Logger.debug("bt", "正在配对: " + bluetoothDevice.getAddress());
                        break;
                    default:
                        break;
                }
            } else if ("android.bluetooth.device.action.PAIRING_REQUEST".equals(action)
                    || action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) { //自动配对
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Logger.debug("bt", "bluetoothDevice.getName : " + device.getName());
                try {
                    // The user began pairing from the menu, so the PIN is left for them to enter.
                    if (autoPairInProgress) { //由用户手动配对
                        return;
                    }
                    // Below API 28 the ordered broadcast is aborted so lower-priority receivers do
                    // not also get the request; the priority 999 set in onCreate lets this
                    // receiver see it early.
                    if (Build.VERSION.SDK_INT < 28) {
                        bluetoothReceiver.abortBroadcast();
                    }
                    BluetoothPairing.setPin(device, pairingPin); //自动配对pin
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.debug("bt", "自动配对异常");
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_bt_wifi_gprs);
        // Views must be injected before the Wi-Fi fields below are filled.
        x.view().inject(this);
        terminalRepository = new BindingService(context);
        terminalConfigApi = new TicketTemplateService(context);
        //蓝牙管理
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        wifiHelper = new WifiHelper(context);
        settingsStore = new PrintPreferences(context);
        user = settingsStore.getLoginUserInfo();
        //默认获取当前连接的wifi信息
        String ssid = BindingWIFIAndGPRSPrinterActivity.getSsid(wifiHelper);
        if (ssid != null && !"null".equalsIgnoreCase(ssid)) {
            ssidInput.setText(ssid);
            Map<String, String> wifis = settingsStore.getWifiPasswords();
            if (wifis != null) {
                String password = wifis.get(ssid);
                if (password != null) {
                    wifiPasswordInput.setText(password);
                }
            }
        } else {//展示已保存的wifi数据
            // With no current network, the first saved entry is shown; which one comes first
            // depends on the map returned by getWifiPasswords.
            Map<String, String> wifis = settingsStore.getWifiPasswords();
            if (wifis != null && wifis.size() > 0) {
                for (Map.Entry<String, String> entry : wifis.entrySet()) {
                    ssidInput.setText(entry.getKey());
                    wifiPasswordInput.setText(entry.getValue());
                    break;
                }
            }
        }
        requestWifiPermission();

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                serviceBound = true;//绑定上服务了
                bindingBinder = (BluetoothBindingService.LocalBinder) service;
                // Callbacks update views through runOnUiThread so the UI work runs on the main
                // thread whatever thread calls them.
                bindingBinder.setListener(new BluetoothBindingService.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                showMessage("连接成功");
                            }
                        });

                        // The info request opens the exchange; the printer's replies are handled
                        // in onDataReceived.
                        byte[] data = new PacketBuilder().buildInfoRequest();
                        sendFramedPacket(data);
                    }

                    @Override
                    public void onConnectFailed() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                showMessage("连接失败");
                            }
                        });
                    }

                    @Override
                    public void onConnectionLost() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                showMessage("连接已断开");
                            }
                        });
                    }

                    @Override
                    public void onDataReceived(byte[] data) {
                        try {
                            // Reply layout as read here: two leading bytes skipped, the third is
                            // the message type. For example, bytes [h1, h2, 0xA1, …] give type
                            // 0xA1 and the rest goes to pb.parse.
                            ByteBuf in = Unpooled.wrappedBuffer(data);
                            in.readUnsignedByte();  // skip header
                            in.readUnsignedByte();
                            int type = in.readUnsignedByte();

                            PacketBuilder pb = new PacketBuilder();
                            // Builds the Wi-Fi config from the current input fields and the cloud
                            // server IP, name and port. This needs terminalConfig, which the
                            // submit path fetches before binding can start.
                            if (type == 0xA1) {
                                pb.parse(in);
                                ByteBuf buffer = pb.buildWifiConfig(ssidInput.getText().toString(), wifiPasswordInput.getText().toString(),
                                        terminalConfig.getCloudServerIP(), terminalConfig.getCloudServerName(),
                                        terminalConfig.getCloudServerPort());
                                sendBuffer(buffer);

                            } else if (type == 0xA3) {
                                // A 0xA3 reply is answered with the activate command, and 0xA5
                                // ends the exchange with the success dialog; other types are
                                // ignored.
                                sendFramedPacket(pb.buildActivateCommand());
                            } else if (type == 0xA5) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showActivatedDialog();
                                    }
                                });
                            }
                        } catch (final Exception ex) {
                            // Any read or build error is shown as its message on the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showMessage(ex.getMessage());
                                }
                            });
                        }
                    }

                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // BIND_AUTO_CREATE creates the service if needed; the binder arrives later in
        // onServiceConnected.
        bindService(new Intent(context, BluetoothBindingService.class), serviceConnection, BIND_AUTO_CREATE);
        //监听蓝牙事件
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.setPriority(999);
        // Registered before the Wi-Fi check below, so onDestroy always has a receiver to
        // unregister.
        context.registerReceiver(bluetoothReceiver, filter);
        // When the launcher passes a scan, submit reuses it instead of scanning.
        scanResult = getIntent().getStringExtra("scanResult");//扫码结果
        // If Wi-Fi is off it is switched on and the screen closes at once; the user has to reopen
        // it.
        if (!((WifiManager) context.getSystemService(WIFI_SERVICE)).isWifiEnabled()) {
            wifiHelper.openWifi();
            finish();
            return;
        }
    }

    /**
     * 动态申请权限
     */
    private void requestWifiPermission() {
        PermissionHelper.with(this)
                .rationale("程序需要使用WIFI权限")
                .requestCode(permissionRequestCode)
                .permissions(permissions)
                .request();
    }

    // 检测蓝牙状态
    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every return to the foreground; a device without Bluetooth gets no prompt
        // here.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            requestBluetoothEnable();
        }
    }

    private void requestBluetoothEnable() {
        if (bluetoothAdapter == null) {
            ToastUtil.showLong(context, "当前设备不支持蓝牙功能");
            return;
        }
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(intent, enableBluetoothRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == enableBluetoothRequestCode) {
            // Declining to enable Bluetooth closes the screen.
            if (resultCode != RESULT_OK) {
                showMessage("请开启蓝牙功能");
                finish();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) { //添加到ActionBar
        getMenuInflater().inflate(R.menu.menu_peidui, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 配对或打开蓝牙设置
        if (item.getItemId() != R.id.peidui) return super.onOptionsItemSelected(item);
        pairOrOpenSettings();
        return true;
    }

    private void pairOrOpenSettings() { //配对或跳转蓝牙设置
        // A known but unbonded device is paired with autoPairInProgress set, so the PIN is left to
        // the user; otherwise the system Bluetooth settings open.
        if (bluetoothDevice != null && bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                autoPairInProgress = true;
                BluetoothPairing.pairDevice(bluetoothDevice); //配对
            } catch (Exception e) {
                Logger.error("bt", "自动配对失败 : " + e.getMessage());
            }
        } else {
            Intent btIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivity(btIntent);
        }
    }


    @Event(value = {R.id.submit, R.id.skip})
    private void viewClick(View view) {
        // Both Wi-Fi fields are required. With no config, fetchTerminalConfig goes on to parse or
        // scan. With config plus scan and MAC, binding starts without a new activation. With only
        // a scan it is re-parsed; otherwise a new scan starts.
        if (view == submitButton) {
            skipBinding = false;
            String ssid = ssidInput.getText().toString();
            String password = wifiPasswordInput.getText().toString();
            if (! isAnyEmpty(new String[]{ssid, password})) {
                settingsStore.saveWifiPassword(ssid, password);//保存wifi名和密码
                if (terminalConfig == null) {
                    fetchTerminalConfig();
                } else {
                    if (scanResult != null && bluetoothMac != null) {
                        startBinding();
                    } else {
                        if (scanResult != null) {
                            onContinuousScanResult(scanResult, false);
                            return;
                        }
                        startScanWithConnection(8);
                    }
                }
            } else {
                showMessage("请先输入店铺wifi名及密码");
            }
        } else if (view == skipButton) {
            // Skipping needs neither Wi-Fi fields nor terminal config; after activation only the
            // success dialog is shown.
            skipBinding = true;
            if (scanResult != null) {
                autoPairInProgress = false;
                onContinuousScanResult(scanResult, false);
                return;
            }
            startScanWithConnection(8);
        }
    }

    //扫码回调
    @Override
    protected void onContinuousScanResult(String code, boolean isContinuous) {
        // Each new scan replaces the stored one and clears the manual-pairing flag before parsing.
        super.onContinuousScanResult(code, isContinuous);
        scanResult = code;
        autoPairInProgress = false;
        parseScanResult(scanResult);
    }

    //获取wifi配置信息
    private void fetchTerminalConfig() {
        // The loading dialog cannot be cancelled. On success the config is cached and the flow
        // continues with the stored scan or a new scan; on failure it stops with the server's
        // message.
        showLoading("正在获取配置数据, 请稍后...", false);
        terminalConfigApi.getActiveConfig(user, new BaseService.Callback<TerminalConfigVo>() {
            @Override
            public void onSuccess(TerminalConfigVo data) {
                hideLoading();
                terminalConfig = data;
                showMessage("配置已更新");
                if (scanResult != null) {
                    autoPairInProgress = false;
                    parseScanResult(scanResult);
                } else {
                    startScanWithConnection(8);
                }
            }

            @Override
            public void onFailure(ResultDesc rd) {
                hideLoading();
                showMessage(rd.getDesc());
            }
        });
    }

    /**
     * 01解析打印机扫码信息
     * 02绑定终端
     */
    private void parseScanResult(String scanResult) {
        // Expects "BT INF:" then three ';'-separated sections. For example, "BT
        // INF:P1,1234,AA-BB-CC-DD-EE-FF;…;…" gives name P1, PIN 1234 and bluetoothMac
        // AA:BB:CC:DD:EE:FF.
        try {
            if (!scanResult.startsWith("BT INF:")) {
                showMessage("信息错误, 请扫描打印机的二维码(1)");
                this.scanResult = null;
                return;
            }
            String[] data = scanResult.split(";");
            if (data.length != 3) {
                showMessage("信息错误, 请扫描打印机的二维码(2)");
                this.scanResult = null;
                return;
            }

            // The first section must split into exactly two parts on ':', so its MAC must use '-'
            // or no separators.
            String[] name_pin_mac = data[0].split(":");
            // Limit 2 splits only at the first ':', keeping any later colons inside the ID fields.
            String[] gprsRaw = data[1].split(":", 2);
            String[] wifiRaw = data[2].split(":", 2);
            if (name_pin_mac.length != 2) {
                showMessage("信息错误, 请扫描打印机的二维码(3)");
                this.scanResult = null;
                return;
            }
            // Fewer than three comma fields throws here and ends in the catch's (E) message.
            String[] npm = name_pin_mac[1].split(",");
            String name = npm[0];
            String pin = npm[1];
            String mac = npm[2].replaceAll(":", "").replaceAll("-", "");

            // 未填写时使用扫码得到的设备名称
            if (isAnyEmpty(new String[]{deviceNameInput.getText().toString()}))
                deviceNameInput.setText(name);
            scannedPrinterName = name;
            bluetoothMac = npm[2].replaceAll("-", ":");
            pairingPin = pin;
            //GPRS 序列号
            String temp = gprsRaw[1].split(",")[0];
            gprsDeviceId = temp.replaceAll(":", "").replaceAll("-", "");
            gprsScanInfo = data[1];
            //wifi 序列号
            wifiDeviceId = wifiRaw[1].split(",")[4].replaceAll(":", "").replaceAll("-", "");
            wifiScanInfo = wifiRaw[1];
            //wifi和GPRS模块异常
            if (wifiDeviceId.matches("^0+$") && gprsDeviceId.matches("^0+$")) {
                showDialog(dialogFinish, R.drawable.ic_delete, "提示", "打印机模块异常无法绑定操作!",
                        new int[]{R.string.define});
                return;
            } else if (wifiDeviceId.matches("^0+$")) {
                showDialog(dialogGprs, R.drawable.ic_delete, "提示", "打印机WIFI模块异常!\n仅当GPRS模块绑定吗?",
                        new int[]{R.string.define, R.string.cancel});
                bluetoothMac = null;//不走蓝牙模块
                return;
            }
            // The Wi-Fi module record always uses terminal type 1; its name comes from the input
            // field, or from the scan when that is empty.
            TerminalVo dev = new TerminalVo();
            dev.setUserInfoId(user.getId());
            dev.setDeviceId(wifiDeviceId);               //wifi模块设备id

            String deviceName = deviceNameInput.getText().toString();
            if (isFilled(new String[]{deviceName}))
                dev.setDeviceName(deviceName);
            else
                dev.setDeviceName(name);

            int singleWifiMode = 0;
            if (gprsDeviceId.matches("^0+$")) { //单WIFI模块
                singleWifiMode = 1;
                dev.setDeviceType(TerminalVo.DEVICE_TYPE_WIFI);
                dev.setTerminalType(1);
            } else { //存在GPRS模块
                dev.setDeviceType(TerminalVo.DEVICE_TYPE_BT_GPRS_WIFI);
                dev.setTerminalType(1);
            }

            // The GPRS record (terminal type 3) is always built but only sent when a GPRS module
            // exists.
            TerminalVo gprsDev = new TerminalVo();
            gprsDev.setUserInfoId(user.getId());
            gprsDev.setDeviceId(gprsDeviceId);
            gprsDev.setDeviceName(dev.getDeviceName());
            gprsDev.setDeviceType(TerminalVo.DEVICE_TYPE_BT_GPRS_WIFI);
            gprsDev.setTerminalType(3);

            // 激活终端
            List<TerminalVo> terminals = new ArrayList<>();
            terminals.add(dev);
            if (singleWifiMode == 0) terminals.add(gprsDev);
            // Both records go to the server in one call. Success sets RESULT_OK, then the skip
            // dialog or Bluetooth binding follows; failure shows the server's message.
            terminalRepository.activateTerminals(terminals, new BaseService.Callback<ResultDesc>() {
                @Override
                public void onSuccess(ResultDesc data) {
                    hideLoading();
                    setResult(Activity.RESULT_OK);
                    if (skipBinding) { //跳过蓝牙绑定
                        showBindSuccessDialog();
                    } else {
                        startBinding();
                    }
                }

                @Override
                public void onFailure(ResultDesc rd) {
                    hideLoading();
                    showMessage(rd.getDesc());
                }
            });
        } catch (Exception e) {
            showMessage("信息错误, 请扫描打印机的二维码(E)");
        }
    }


    //弹框确定回调
    @Override
    public void dialogPositiveClick(int requestCode) {
        super.dialogPositiveClick(requestCode);
        // dialogExit closes with RESULT_OK. dialogGprs and dialogWifi open the single-module
        // screens with the name, module ID and raw scan section. dialogFinish closes without
        // setting a result here.
        switch (requestCode) {
            case dialogExit:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case dialogGprs:
                Intent intent = new Intent(context, BindingGPRSPrinterActivity.class);
                intent.putExtra("name", deviceNameInput.getText().toString());
                intent.putExtra("mac", gprsDeviceId);
                intent.putExtra("scanGprsInfo", gprsScanInfo);
                startActivity(intent);
                break;
            case dialogWifi:
                Intent wifiIntent = new Intent(context, BindingWIFIPrinterActivity.class);
                wifiIntent.putExtra("name", deviceNameInput.getText().toString());
                wifiIntent.putExtra("mac", wifiDeviceId);
                wifiIntent.putExtra("scanResult", wifiScanInfo);
                startActivity(wifiIntent);
                break;
            case dialogFinish:
                finish();//直接结束Activity
                break;
        }
    }

    private void startBinding() {
        // No remote device means discovery is restarted and the receiver pairs on a match. An
        // unbonded device is paired now, and a bonded one is connected directly.
        BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(bluetoothMac);
        if (bluetoothDevice == null || bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            if (bluetoothDevice == null) {
                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }
                showLoading("正在扫描设备, 请稍后...", false);
                bluetoothAdapter.startDiscovery();
            } else {
                this.bluetoothDevice = bluetoothDevice;
                autoPairDevice(bluetoothDevice);
            }
        } else {
            connectToDevice(bluetoothMac);
        }
    }

    private void autoPairDevice(BluetoothDevice btDevice) {
        // The loading dialog can be cancelled; the pairing result arrives as a bond-state
        // broadcast, and errors here are only logged.
        showLoading("自动配对中, 请稍后...", true);
        try {
            BluetoothPairing.pairDevice(btDevice);
        } catch (Exception e) {
            Logger.error("bt", "自动配对失败 : " + e.getMessage());
        }
    }

    private void connectToDevice(String mac) {
        // The connection result comes back through the listener's onConnected, onConnectFailed or
        // onConnectionLost.
        showLoading("连接中,请稍后...", false);
        bindingBinder.connect(mac);
    }

    private void showActivatedDialog() {
        // Cannot be dismissed by back or outside touches; only the button closes the screen, with
        // RESULT_OK.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("打印机已激活")
                .setMessage("打印机激活绑定成功")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(Activity.RESULT_OK);//扫码绑定完成
                        finish();
                    }
                })
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void sendBuffer(ByteBuf buffer) {
        // Copies from absolute index 0 without moving readerIndex, so the buffer's readable bytes
        // must start at index 0.
        byte[] data = new byte[buffer.readableBytes()];
        buffer.getBytes(0, data);
        sendFramedPacket(data);
    }

    private void sendFramedPacket(byte[] data) {
        // Frame: seven fixed header bytes, then the payload length converted by
        // HexUtils.intToBytes and reordered by HexUtils.reverse, then the payload itself.
        byte[] len = (byte[]) HexUtils.reverse(HexUtils.intToBytes(data.length));

        ByteBuf buffer = Unpooled.buffer();
        buffer.writeBytes(new byte[]{
                //帧头
                0x1B, 0x23, 0x23,
                0x42, 0x54, 0x43, 0x59
        });
        buffer.writeBytes(len);
        buffer.writeBytes(data);
        bindingBinder.write(ByteBufUtil.getBytes(buffer));
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {
        super.onPermissionsDenied(requestCode, deniedPermissions);
        if (requestCode == permissionRequestCode) {
            // When the helper's check returns false, the permissions are requested again; its
            // dialog listener shows a message and closes the screen.
            if (!PermissionHelper.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.rationale_ask_again)
                    , R.string.setting, R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showMessage("请到应用设置中开启相关权限再使用本功能");
                            finish();
                        }
                    }, deniedPermissions)) {
                requestWifiPermission();
            }
        }
    }

    private void showBindSuccessDialog() {
        // Shown after a skip-path activation; confirming routes through dialogExit and closes with
        // RESULT_OK.
        showDialog(dialogExit, R.drawable.ic_success, "提示", "打印机绑定成功!\n提示: 当前未激活打印机WIFI功能\n打印机仅使用GPRS流量!", new int[]{R.string.define});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only once the connection callback has run; the receiver registered in onCreate
        // is removed every time.
        if (serviceBound)
            unbindService(serviceConnection);
        context.unregisterReceiver(bluetoothReceiver);
    }

}
