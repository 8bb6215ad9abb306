/*
 * Drives the Bluetooth printer screen. It shows the adapter state, lists bonded or newly
 * discovered devices, connects to the chosen printer through PrinterManager, and offers unbind,
 * rename and printer-side Bluetooth name and PIN changes. dispatchMessage switches the screen
 * between the connected panel and the device list for message codes 101 to 104. refreshStatus
 * either dispatches 101 directly or starts PrinterManager.autoConnect, and the fragment posts 104
 * to messageHandler itself. A BroadcastReceiver registered in onResume and removed in onPause
 * handles discovery results, bond changes and pairing requests, while the connecting and scanning
 * flags keep a second auto-connect or discovery from starting.
 */
package com.PelbeVan.print.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.activity.PrinterLinkedListActivity;
import com.PelbeVan.print.adapter.BluetoothDeviceAdapter;
import com.PelbeVan.print.base.BaseFragment;
import com.PelbeVan.print.connection.DeviceListActivity;
import com.PelbeVan.print.connection.PrinterManager;
import com.PelbeVan.print.util.BluetoothPairing;
import com.PelbeVan.print.util.LocationUtils;
import com.PelbeVan.print.util.PrintCommands;
import com.gprinter.command.EscCommand;
import com.mivonia.base.core.Logger;
import com.mivonia.base.core.BaseActivity;
import com.mivonia.base.core.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.editor_printer_fragment)
@SuppressLint("ValidFragment") public class BluetoothPrinterFragment extends BaseFragment {
  /**
   * These are static, so values set by the two-argument constructor and onAttach are shared by
   * every instance of this fragment, including one created later through the no-argument
   * constructor.
   */
  private static MainActivity mainActivity;
  private static PrinterManager printerManager;
  private static Handler messageHandler;
  /**
   * Used only when answering a pairing request for selectedDevice in bluetoothReceiver.
   */
  private final String pairingPin = "1234"; // 设置蓝牙PIN
  /**
   * Set as the last step of initViews; dispatchMessage ignores every message until then because
   * each case touches these views.
   */
  private boolean viewsCreated = false;
  /**
   * Never reset, so the automatic enable-Bluetooth prompt in onResume happens at most once per
   * fragment instance.
   */
  private boolean autoConnectAttempted = false;
  /**
   * Request codes that tell the two startActivityForResult callers apart in onActivityResult.
   */
  private final int requestEnableBluetooth = 1;
  private final int requestLocationSettings = 2;
  /**
   * Set just before autoConnect starts and cleared by any dispatched message or by
   * enableBluetooth; while true, refreshStatus returns early instead of starting another attempt.
   */
  private boolean connecting = false;
  // 蓝牙设备列表适配器
  private BluetoothDeviceAdapter deviceAdapter;
  // 蓝牙适配器
  private BluetoothAdapter bluetoothAdapter;
  // 状态图标
  private ImageView statusImageView;
  // 标题文字控件
  private TextView statusTitleView;
  // 副标题文字控件
  private TextView statusSubtitleView;
  // 已连接界面
  private LinearLayout successLayout;
  // 设备名称文字控件
  private TextView deviceNameView;
  // 设备地址文字控件
  private TextView deviceAddressView;
  // 解绑文字控件
  private TextView bindingView;
  // 打印测试文字控件
  private TextView printerTestView;
  // 设备列表
  private ListView deviceListView;
  // 备注
  private TextView remarksView;
  // 打印机列表
  private TextView printerListView;
  // 设置打印机名称
  private TextView settingNameView;
  // 设置蓝牙名称
  private TextView settingBtNameView;
  // 打印图片标签
  private TextView printerImageView;
  // 打印文字标签
  private TextView printerTextView;
  // 打印条形码标签
  private TextView printerBarcodeView;
  // 扫描设备列表footer
  private View scanFooterView;
  // 正在扫描
  private ProgressBar scanProgressBar;
  // 点击重新扫描
  private TextView scanDescView;
  /**
   * The last device tapped in the list; the pairing-request branch only auto-answers for this
   * device.
   */
  private BluetoothDevice selectedDevice;
  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // ListView reports id -1 for header and footer rows, so this is a tap on the scan footer
      // rather than on a device.
      if (id == -1) {
        // 有可能是扫描蓝牙设备
        startScan();
      } else {
        selectedDevice = (BluetoothDevice) parent.getItemAtPosition(position);
        // Unbonded devices are sent to the system settings screen; once pairing completes there,
        // the BOND_BONDED branch of bluetoothReceiver connects to the device.
        if (selectedDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
          Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
          startActivity(intent);
          ToastUtil.showLong(appContext, "该设备未配对,请先配对");
        } else {
          connectDevice(selectedDevice);
        }
      }
    }
  };
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.binding:
          showUnbindDialog();
          break;
        case R.id.printerTest:
          PrintCommands.disableViewTemporarily(messageHandler, printerTestView);
          PrintCommands.sendEmptyCommand();
          break;
        case R.id.statusSubtitle:
          enableBluetooth();
          break;
        case R.id.printerList:
          Intent intent = new Intent(appContext, PrinterLinkedListActivity.class);
          startActivity(intent);
          break;
        case R.id.printerText:
          mainActivity.selectMenuTab(0);
          break;
        case R.id.settingName:
          showRenameDialog();
          break;
        case R.id.settingBtName:
          // The printer-side edit menu opens only while MainActivity.pendingReconnect is true;
          // otherwise only a toast is shown.
          if (MainActivity.pendingReconnect) {
            showBtEditMenu();
          } else {
            ToastUtil.showLong(appContext, "修改蓝牙名称仅支持\"云帆\"品牌打印机!");
          }
          break;
        case R.id.printerImage:
          mainActivity.selectMenuTab(1);
          break;
        case R.id.printerBarcode:
          mainActivity.selectMenuTab(6);
          break;
      }
    }
  };

  // The BroadcastReceiver that listens for discovered devices and
  // changes the title when discovery is finished
  private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

      final String action = intent.getAction();

      if (BluetoothDevice.ACTION_FOUND.equals(action)) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // 调整顺序,保持最新被发现的永远在最后
        deviceAdapter.remove(device);
        // BluetoothDevice equality is by address, so the remove also drops any earlier entry for
        // the same device and the list holds no duplicates.
        deviceAdapter.add(device);
      } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
        scanProgressBar.setVisibility(View.INVISIBLE);
        scanDescView.setText("显示已经配对列表");
        // A content description of "1" marks that discovery has ended, so the next footer tap in
        // startScan shows the bonded list instead of starting another scan.
        scanDescView.setContentDescription("1");
        scanning = false;
      } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        switch (device.getBondState()) {
          case BluetoothDevice.BOND_NONE:
            Logger.debug("bt", "取消配对/未配对: " + device.getName());
            break;
          case BluetoothDevice.BOND_BONDING:
            Logger.debug("bt", "正在配对: " + device.getName());
            break;
          case BluetoothDevice.BOND_BONDED:
            Logger.debug("bt", "完成配对: " + device.getName());
            // Any device that reaches the bonded state is connected, not only selectedDevice.
            connectDevice(device);
            break;
        }
      } else if (action.equals("android.bluetooth.device.action.PAIRING_REQUEST")) {

        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        Logger.debug("bt", "bluetoothDevice.getName : " + device.getName());
        // 只为列表中点选的设备自动配对
        if (!device.equals(selectedDevice)) return;
        try {
          // The receiver is registered with priority 999, and aborting stops this ordered
          // broadcast from reaching lower-priority receivers.
          abortBroadcast();
          boolean ret = BluetoothPairing.setPin(device, pairingPin);
          BluetoothPairing.confirmPairing(device);
          BluetoothPairing.cancelPairingInput(device);
          Logger.debug("bt", "ret: " + ret + "  name" + device.getName() + " address " + device.getAddress());
        } catch (Exception e) {
          // Failures are only logged; the user gets no message.
          e.printStackTrace();
          Logger.debug("bt", "自动配对异常");
        }
      }
    }
  };
  // 蓝牙扫描状态
  private boolean scanning = false;

  public BluetoothPrinterFragment() {
  }

  /**
   * Stores the manager and handler in the static fields, which is why the other methods still work
   * in an instance built with the empty constructor.
   */
  public BluetoothPrinterFragment(PrinterManager printerManager, Handler messageHandler) {
    super();
    this.printerManager = printerManager;
    this.messageHandler = messageHandler;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws ClassCastException if the hosting activity is not a MainActivity.
    this.mainActivity = (MainActivity) activity;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This is null on hardware without Bluetooth; refreshStatus and enableBluetooth report that
    // case to the user.
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    setLayoutResId(R.layout.editor_printer_fragment);
  }

  @Override public void initViews() {
    statusImageView = (ImageView) findView(R.id.printerStatusImageView);
    statusTitleView = (TextView) findView(R.id.statusTitle);
    statusSubtitleView = (TextView) findView(R.id.statusSubtitle);
    successLayout = (LinearLayout) findView(R.id.successfullyLayout);
    deviceNameView = (TextView) findView(R.id.deviceName);
    deviceAddressView = (TextView) findView(R.id.deviceAddress);
    bindingView = (TextView) findView(R.id.binding);
    bindingView.setOnClickListener(clickListener);
    printerTestView = (TextView) findView(R.id.printerTest);
    printerTestView.setOnClickListener(clickListener);
    deviceListView = (ListView) findView(R.id.deviceList);
    remarksView = (TextView) findView(R.id.remarks);
    printerListView = (TextView) findView(R.id.printerList);
    printerListView.setOnClickListener(clickListener);
    printerTextView = (TextView) findView(R.id.printerText);
    printerTextView.setOnClickListener(clickListener);
    settingNameView = (TextView) findView(R.id.settingName);
    settingNameView.setOnClickListener(clickListener);
    settingBtNameView = (TextView) findView(R.id.settingBtName);
    settingBtNameView.setOnClickListener(clickListener);
    printerImageView = (TextView) findView(R.id.printerImage);
    printerImageView.setOnClickListener(clickListener);
    printerBarcodeView = (TextView) findView(R.id.printerBarcode);
    printerBarcodeView.setOnClickListener(clickListener);
    viewsCreated = true;
  }

  @Override
  public void onResume() {
    super.onResume();

    // 一进来自动打开蓝牙
    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    boolean bluetoothAutoConnect = defaultSharedPreferences.getBoolean("bluetooth_auto_connect", true);
    // The preference defaults to true when it was never set. With Bluetooth off on the first
    // resume, only the enable prompt is shown; the status refresh and receiver registration wait
    // for the resume that follows the prompt.
    if (bluetoothAutoConnect && null != bluetoothAdapter && !bluetoothAdapter.isEnabled() && !autoConnectAttempted) {
      // 只自动尝试一次
      autoConnectAttempted = true;
      enableBluetooth();
    } else {
      // 连接流程
      refreshStatus();
      // The receiver is registered only in this branch, which is why onPause has to tolerate
      // unregistering a receiver that was never registered.
      IntentFilter filter = new IntentFilter();
      filter.addAction(BluetoothDevice.ACTION_FOUND);
      filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
      filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);// 状态改变.
      filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
      // The high priority lets the ordered pairing-request broadcast reach this receiver early
      // enough for abortBroadcast to matter.
      filter.setPriority(999);
      appContext.registerReceiver(bluetoothReceiver, filter);
    }
  }

  private void enableBluetooth() {
    if (null == bluetoothAdapter) {
      ToastUtil.showLong(appContext, "当前设备不支持蓝牙功能");
    } else {
      // Cleared so that the refreshStatus run after the enable prompt returns is not blocked by a
      // stale attempt.
      connecting = false;
      Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      // The system prompt pauses this fragment; on return, onResume runs again and refreshStatus
      // picks up the new adapter state.
      startActivityForResult(enableBtIntent, requestEnableBluetooth);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Nothing is needed here because onResume handles the outcome of the enable prompt.
    if (requestCode == requestEnableBluetooth) {
      // 蓝牙开启请求返回后不做处理
    } else if (requestCode == requestLocationSettings) {
      if (resultCode == Activity.RESULT_OK) {
        startScan();
      }
    }
  }

  @Override public void dispatchMessage(Message msg) {
    // 初始化未完成，跳过消息处理
    if (viewsCreated == false) return;
    // Any message ends the pending auto-connect, so refreshStatus may start a new one afterwards.
    connecting = false;

    switch (msg.what) {
      // 101 hides the device list and shows the connected panel filled from the saved address and
      // alias.
      case 101: {
        // 连接成功
        successLayout.setVisibility(View.VISIBLE);
        deviceListView.setVisibility(View.GONE);
        statusTitleView.setText("打印机已经连接");
        statusSubtitleView.setText("不同的打印机MAC地址会不相同");
        refreshDeviceInfo();
        break;
      }
      case 104: {
        statusTitleView.setText("蓝牙功能已启用");
        statusSubtitleView.setText("请点击列表进行连接蓝牙打印机");
        showBondedDevices();
        break;
      }
      case 102: {
        statusTitleView.setText("蓝牙功能已启用");
        statusSubtitleView.setText("连接失败，请重新连接");
        showBondedDevices();
        break;
      }
      // 103 shows the bonded list and then re-runs refreshStatus, which can start autoConnect
      // again because connecting was just cleared.
      case 103: {
        statusTitleView.setText("蓝牙功能已启用");
        statusSubtitleView.setText("请点击列表进行连接蓝牙打印机");
        showBondedDevices();

        refreshStatus();
        break;
      }
    }
  }

  private void refreshStatus() {
    if (null == bluetoothAdapter) {
      // 设备不支持蓝牙
      statusTitleView.setText("您的设备不支持蓝牙功能!");
      statusSubtitleView.setText("请更换支持蓝牙功能的设备后再使用本程序。");
    } else {
      if (bluetoothAdapter.isEnabled()) {
        // 蓝牙打开
        // 判断上一次是否连接成功
        if (MainActivity.isPrinterConnected()) {
          // Dispatched synchronously rather than through messageHandler, so the connected panel is
          // shown before this method returns.
          Message message = Message.obtain();
          message.what = 101;
          dispatchMessage(message);
        } else {
          // Returning here also skips the icon and subtitle-listener updates below, leaving them
          // as the earlier call set them.
          if (connecting) return;
          // 判断是否启动自动连接打印机
          SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
          boolean bluetoothAutoConnect = defaultSharedPreferences.getBoolean("bluetooth_auto_connect", true);
          if (bluetoothAutoConnect) {
            statusTitleView.setText("蓝牙功能已启用");
            statusSubtitleView.setText("正在连接打印机，请稍后...");
            try {
              connecting = true;
              printerManager.autoConnect(appContext, messageHandler);
            } catch (Exception e) {
              // A failing autoConnect falls back to the same bonded-device list that is shown when
              // auto-connect is switched off.
              messageHandler.obtainMessage(104).sendToTarget();
            }
          } else {
            messageHandler.obtainMessage(104).sendToTarget();
          }
        }
        // With Bluetooth on, tapping the subtitle should no longer start the enable request that
        // is attached in the else branch.
        statusSubtitleView.setOnClickListener(null);
        statusImageView.setImageResource(R.drawable.printer_open);
      } else {
        // 蓝牙未启用
        statusTitleView.setText("蓝牙功能未启用");
        statusSubtitleView.setText("请点击此处，启用蓝牙功能。");
        statusImageView.setImageResource(R.drawable.printer_enabled);
        statusSubtitleView.setOnClickListener(clickListener);
        successLayout.setVisibility(View.GONE);
        deviceListView.setVisibility(View.GONE);
      }
    }
  }

  private void showBondedDevices() {
    successLayout.setVisibility(View.GONE);
    // Bonded devices are copied into a new list that the adapter owns; startScan later clears it
    // and discovery results are appended to it.
    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
    ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    // 表示列表不为空，则可显示列表。
    if (bondedDevices.size() > 0) {
      Iterator<BluetoothDevice> iterator = bondedDevices.iterator();
      while (iterator.hasNext()) {
        BluetoothDevice bluetoothDevice = iterator.next();
        devices.add(bluetoothDevice);
      }
    }

    // A fresh adapter each time discards any scan results shown earlier.
    deviceAdapter = new BluetoothDeviceAdapter(appContext, devices);
    deviceListView.setOnItemClickListener(itemClickListener);
    // The footer is inflated and added only once, because addFooterView on every call would stack
    // duplicate footers. This also creates scanDescView and scanProgressBar before startScan or
    // the receiver use them.
    if (null == scanFooterView) {
      scanFooterView = layoutInflater.inflate(R.layout.device_scan, null);
      scanProgressBar = (ProgressBar) scanFooterView.findViewById(R.id.progressBar);
      scanDescView = (TextView) scanFooterView.findViewById(R.id.scanDesc);
      deviceListView.addFooterView(scanFooterView);
    }
    deviceListView.setAdapter(deviceAdapter);
    deviceListView.setVisibility(View.VISIBLE);
  }

  private void connectDevice(BluetoothDevice device) {
    statusSubtitleView.setText("正在连接打印机，请稍后...");
    final Intent intent = new Intent();
    intent.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, device.getAddress());
    intent.putExtra(DeviceListActivity.EXTRA_DEVICE_NAME, device.getName());
    // connectWithIntent runs on a new thread, and its outcome is not reported back through this
    // method.
    new Thread(new Runnable() {
      @Override public void run() {
        printerManager.connectWithIntent(intent);
      }
    }).start();
  }

  /**
   * 扫描蓝牙设备
   */
  private void startScan() {
    if (scanning) {
      return;
    }
    // From Android 6.0, discovery returns no devices unless location services are on, so the user
    // is sent to the location settings; onActivityResult restarts the scan on RESULT_OK.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
        && !LocationUtils.isLocationEnabled(appContext)) {
      ToastUtil.showLong(appContext, "安卓6.0以上系统，需要开启定位服务才能扫描蓝牙设备！");
      openLocationSettings();
    } else {
      // After a finished scan, the footer tap only swaps back to the bonded list and rearms the
      // footer ("0") so that the next tap scans again.
      if ("1".equals(scanDescView.getContentDescription().toString())) {
        scanDescView.setText("点击扫描新设备");
        scanDescView.setContentDescription("0");
        showBondedDevices();
        return;
      }

      scanning = true;
      scanDescView.setText("正在扫描设备，请稍后...");
      scanProgressBar.setVisibility(View.VISIBLE);
      // Clearing the list means that only devices found by this discovery are shown.
      deviceAdapter.clear();
      deviceAdapter.notifyDataSetChanged();
      // A running discovery is cancelled first so that the new startDiscovery begins a fresh pass.
      if (bluetoothAdapter.isDiscovering()) {
        bluetoothAdapter.cancelDiscovery();
      }
      bluetoothAdapter.startDiscovery();
    }
  }

  private void showUnbindDialog() {
    new AlertDialog.Builder(appContext).setTitle("提示")
        .setMessage("您要解除绑定的设备吗？")
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            // The saved device and bindings are cleared and automatic reconnection is switched off
            // before disconnecting; message 104 then shows the bonded list.
            userHelper.setBluetoothDevice(null);
            userHelper.clearBindings();
            printerManager.setAutoReconnect(false);
            printerManager.disconnect();
            messageHandler.obtainMessage(104).sendToTarget();
          }
        })
        .setNegativeButton("取消", null)
        .create()
        .show();
  }

  private void openLocationSettings() {
    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    startActivityForResult(intent, requestLocationSettings);
  }

  private void showRenameDialog() {
    View view = LayoutInflater.from(appContext).inflate(R.layout.edit_name_save, null, false);
    final EditText editText = (EditText) view.findViewById(R.id.name);
    // Aliases are stored per saved device address; if the alias is blank, the dialog is pre-filled
    // with the name currently shown.
    String savedAddress = userHelper.getBluetoothDevice();
    String savedName = userHelper.getPrinterAlias(savedAddress);
    if(BaseActivity.anyBlank(new String[]{savedName})){
      editText.setText(deviceNameView.getText().toString());
    } else {
      editText.setText(savedName);
    }
    // Puts the cursor after the pre-filled text.
    editText.setSelection(editText.length());
    AlertDialog dialog = new AlertDialog.Builder(appContext).setTitle("设置备注名")
        .setView(view)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            String name = editText.getText().toString();
            // The alias is saved under the address read at the moment of the click, and
            // refreshDeviceInfo shows it immediately.
            userHelper.savePrinterAlias(userHelper.getBluetoothDevice(), name);
            refreshDeviceInfo();
            ToastUtil.showLong(appContext, "修改成功");
          }
        })
        .setNegativeButton("取消", null)
        .setCancelable(false)
        .create();
    // The dialog closes only through its buttons, not through a tap outside or the back key.
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }

  private void showBtNameDialog() {
    View view = LayoutInflater.from(appContext).inflate(R.layout.edit_bt_name, null, false);
    final EditText editText = (EditText) view.findViewById(R.id.name);
    // The field is pre-filled with the name the system holds for the saved address, which is the
    // name being replaced.
    BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(userHelper.getBluetoothDevice());
    String name = remoteDevice.getName();
    editText.setText(name);
    editText.setSelection(editText.length());

    AlertDialog dialog = new AlertDialog.Builder(appContext).setTitle("设置蓝牙名称")
        .setView(view)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            String name = editText.getText().toString();
            if (name.length() == 0) {
              ToastUtil.showLong(appContext, "输入不能为空");
              // The dialog has already closed on the button click, so a new one is opened for
              // another try.
              showBtNameDialog();
              return;
            }
            setBluetoothName(name);
            ToastUtil.showLong(appContext, "修改成功");
          }
        })
        .setNegativeButton("取消", null)
        .setCancelable(false)
        .create();
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }

  /**
   * Builds one frame: the fixed 7-byte prefix, one length byte, then the name bytes in the
   * platform default charset (UTF-8 on Android). For "AB" the frame is 7 + 1 + 2 = 10 bytes, with
   * a length byte of 2.
   */
  private void setBluetoothName(String name) {
    try {
      byte[] pre = new byte[] { 0x1B, 0x23, 0x23, 0x42, 0x54, 0x52, 0x4E };
      EscCommand esc = new EscCommand();
      esc.addUserCommand(pre);
      // The byte count is cast to a single byte, so it wraps: a 300-byte name gives 44 (300 mod
      // 256), and any count above 127 is stored as a negative byte.
      byte[] nameLength = { (byte)name.getBytes().length };
      esc.addUserCommand(nameLength);
      byte[] nameBytes = name.getBytes();
      esc.addUserCommand(nameBytes);
      Vector<Byte> datas = esc.getCommand();
      //发送数据
      byte[] bytes = ArrayUtils.toPrimitive(datas.toArray(new Byte[datas.size()]));
      printerManager.getPrinter().sendByteData(bytes);
    } catch (Exception e) {
      e.printStackTrace();
      ToastUtil.showLong(appContext, e.getMessage());
    }
  }

  /**
   * Unlike setBluetoothName, this frame has no length byte: the prefix is followed directly by the
   * PIN bytes. A 4-digit PIN gives 7 + 4 = 11 bytes.
   */
  private void setPairingPin(String pin) {
    try {
      byte[] pre = new byte[] { 0x1B, 0x23, 0x23, 0x42, 0x54, 0x50, 0x49 };
      EscCommand esc = new EscCommand();
      esc.addUserCommand(pre);
      byte[] pinBytes = pin.getBytes();
      esc.addUserCommand(pinBytes);
      Vector<Byte> datas = esc.getCommand();
      //发送数据
      byte[] bytes = ArrayUtils.toPrimitive(datas.toArray(new Byte[datas.size()]));
      printerManager.getPrinter().sendByteData(bytes);
    } catch (Exception e) {
      e.printStackTrace();
      ToastUtil.showLong(appContext, e.getMessage());
    }
  }

  private void refreshDeviceInfo() {
    String savedAddress = userHelper.getBluetoothDevice();
    String savedName = userHelper.getPrinterAlias(savedAddress);
    // A blank alias falls back to the name the system reports for the saved address; otherwise the
    // alias wins.
    if(BaseActivity.anyBlank(new String[]{savedName})){
      BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(savedAddress);
      if (null != remoteDevice) {
        deviceNameView.setText(remoteDevice.getName());
      }
    } else {
      deviceNameView.setText(savedName);
    }
    // The address line always shows the saved address, whichever source supplied the name.
    deviceAddressView.setText(savedAddress);
  }

  private void showBtEditMenu() {
    // The item index passed to onClick follows this array: 0 opens the name dialog and 1 opens the
    // PIN dialog.
    final String[] items = { "修改蓝牙连接名", "修改蓝牙配对码" };
    AlertDialog.Builder listDialog = new AlertDialog.Builder(appContext);
    listDialog.setTitle("蓝牙修改");
    listDialog.setItems(items, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case 0:
            showBtNameDialog();
            break;
          case 1:
            showPinDialog();
            break;
          default:
            break;
        }
        // The menu is closed after the chosen dialog is opened.
        dialog.dismiss();
      }
    });
    listDialog.create().show();
  }

  private void showPinDialog() {
    View view = LayoutInflater.from(appContext).inflate(R.layout.edit_bt_pin, null, false);
    final EditText editText = (EditText) view.findViewById(R.id.name);

    AlertDialog dialog = new AlertDialog.Builder(appContext).setTitle("设置蓝牙配对码")
        .setView(view)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            String pin = editText.getText().toString();
            // Exactly four characters are required; this counts characters, not encoded bytes.
            if (pin.length() != 4) {
              ToastUtil.showLong(appContext, "输入错误");
              showPinDialog();
              return;
            }
            setPairingPin(pin);
            ToastUtil.showLong(appContext, "修改成功");
          }
        })
        .setNegativeButton("取消", null)
        .setCancelable(false)
        .create();
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }

  @Override
  public void onPause() {
    super.onPause();
    try {
      // unregisterReceiver throws when onResume took the enable-prompt branch and never registered
      // the receiver, so that exception is caught here.
      appContext.unregisterReceiver(bluetoothReceiver);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
