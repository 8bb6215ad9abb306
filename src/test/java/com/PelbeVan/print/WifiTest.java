package com.PelbeVan.print;

import static org.junit.Assert.*;
import static com.PelbeVan.print.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.ListView;

import com.PelbeVan.print.base.Application;
import com.PelbeVan.print.bean.TerminalVo;
import com.PelbeVan.print.service2.BaseService;
import com.PelbeVan.print.service2.BindingService;
import com.PelbeVan.print.util.PrintPreferences;
import com.PelbeVan.print.wifiprint.BindingDevicesTipActivity;
import com.PelbeVan.print.wifiprint.BindingWIFIAndGPRSPrinterActivity;
import com.PelbeVan.print.service.BluetoothBindingService;
import com.PelbeVan.print.wifiprint.BindingWIFIPrinterActivity;
import com.PelbeVan.print.wifiprint.OperatingInstructionsActivity;
import com.PelbeVan.print.wifiprint.TestBindingPrinterActivity;
import com.PelbeVan.print.wifiprint.UpdateBluetoothPrintActivity;
import com.PelbeVan.print.wifiprint.UpdateWifiPrintActivity;
import com.PelbeVan.print.wifiprint.WifiPrintSettingActivity;
import com.google.gson.JsonObject;
import com.google.zxing.activity.CaptureActivity;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.core.ScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** WiFi printers: binding, activation and firmware, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {
    private static final int USER = 900;
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        app = (Application) RuntimeEnvironment.getApplication();
        server = serve(app);
        account(server, USER, "13800000900");
        server.store().cloudServer.addProperty("cloudServerIP", "127.0.0.1");
        server.store().cloudServer.addProperty("cloudServerName", "cloud.test");
        server.store().cloudServer.addProperty("cloudServerPort", 8806);
        logIn(app, USER, "13800000900", null, false);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) {
        TestSupport.await(10000, 50, done);
    }

    // The scanner stand-in answers the scan that the screen started.
    private static void scan(Activity a, String code) {
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent capture = shadowOf(a).getNextStartedActivity();
        assertEquals(ScanActivity.CAPTURE_ACTIVITY, capture.getAction());
        Robolectric.buildActivity(CaptureActivity.class, capture.putExtra("result", code)).create();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Types the shop's WiFi into the binding screen, taps 扫描 and answers the scan with code.
    private static void typeWifiAndScan(Activity a, String code) {
        type(a, R.id.ssidName, "Shop");
        type(a, R.id.wifiPassword, "shop-pass");
        a.findViewById(R.id.scan).performClick();
        scan(a, code);
    }

    private static int available(InputStream in) {
        try {
            return in.available();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    // The latest dialog, if it is showing and is no progress dialog.
    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
    }

    private static void confirm() {
        Dialog d = dialog();
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WifiManager wifi() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    private boolean configured(String ssid) {
        for (WifiConfiguration c : wifi().getConfiguredNetworks()) if (("\"" + ssid + "\"").equals(c.SSID)) return true;
        return false;
    }

    // The phone has joined the printer's access point (what the system reports after WifiHelper.connect: a state
    // change, then a connectivity change).
    private void joined(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi()).setConnectionInfo(info);
        NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
        shadowOf(cm).setActiveNetworkInfo(net);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private JsonObject terminal(String deviceId) {
        for (JsonObject t : server.store().terminals) if (t.get("deviceId").getAsString().equals(deviceId)) return t;
        return null;
    }

    // A printer's packet: 5A 01 <code> <length, 2 bytes> <data> <xor of the bytes before>.
    static byte[] packet(int code, byte[] data) {
        byte[] p = new byte[data.length + 6];
        p[0] = 0x5A;
        p[1] = 0x01;
        p[2] = (byte) code;
        p[3] = (byte) (data.length >> 8);
        p[4] = (byte) data.length;
        System.arraycopy(data, 0, p, 5, data.length);
        for (int i = 0; i < p.length - 1; i++) p[p.length - 1] ^= p[i];
        return p;
    }

    static byte[] readPacket(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] head = new byte[5];
        data.readFully(head);
        byte[] p = new byte[6 + ((head[3] & 0xFF) << 8 | head[4] & 0xFF)];
        System.arraycopy(head, 0, p, 0, 5);
        data.readFully(p, 5, p.length - 5);
        return p;
    }

    /**
     * The WiFi printer's activation port: a loopback listener answering 0xA0 with 0xA1, 0xA2 with 0xA3, 0xA4 with 0xA5,
     * on each connection made to it.
     */
    static final class LoopbackPrinter extends Thread {
        final ServerSocket socket;
        final List<byte[]> received = new CopyOnWriteArrayList<>();
        final List<Integer> answered = new CopyOnWriteArrayList<>();

        LoopbackPrinter() throws IOException {
            socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            setDaemon(true);
            start();
        }

        int port() {
            return socket.getLocalPort();
        }

        @Override
        public void run() {
            try (ServerSocket s = socket) {
                while (true) try (Socket c = s.accept()) {
                    OutputStream out = c.getOutputStream();
                    for (int code = 0; code != 0xA5; ) {
                        byte[] p = readPacket(c.getInputStream());
                        received.add(p);
                        code = (p[2] & 0xFF) + 1;
                        out.write(packet(code, code == 0xA1 ? "P58-0001".getBytes(StandardCharsets.UTF_8) : new byte[0]));
                        out.flush();
                        answered.add(code);
                    }
                    Thread.sleep(300);
                }
            } catch (IOException | InterruptedException ignored) {
            }
        }
    }

    // The config packet's data: ssid, password, cloud IP, cloud name (each after a length byte), port (2 bytes).
    static byte[] config(String ssid, String password, String ip, String name, int port) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String f : new String[]{ssid, password, ip, name}) {
            out.write(f.length());
            out.writeBytes(f.getBytes(StandardCharsets.UTF_8));
        }
        out.write(port >> 8);
        out.write(port);
        return out.toByteArray();
    }

    // Activated once: no second connection follows.
    private static void assertActivated(LoopbackPrinter printer, String ssid, String password, String name) {
        sleep(1500);
        assertEquals(3, printer.received.size());
        assertArrayEquals(packet(0xA0, new byte[0]), printer.received.get(0));
        assertArrayEquals(packet(0xA2, config(ssid, password, "127.0.0.1", name, 8806)), printer.received.get(1));
        assertArrayEquals(packet(0xA4, new byte[0]), printer.received.get(2));
        assertEquals(List.of(0xA1, 0xA3, 0xA5), printer.answered);
    }

    /** The takeaway tab's "add printer" screen, and the binding screen it opened for the printer type at a position. */
    static final class Opened {
        final BindingDevicesTipActivity tip = Robolectric.buildActivity(BindingDevicesTipActivity.class).setup().get();
        final ShadowActivity.IntentForResult started;
        final Activity bind;

        Opened(int position) throws ClassNotFoundException {
            ((ListView) tip.findViewById(R.id.listView)).performItemClick(null, position, position);
            started = shadowOf(tip).getNextStartedActivityForResult();
            // Taken for result, the intent still stands first in the started list, where scan() waits for the scanner.
            shadowOf(tip.getApplication()).clearNextStartedActivities();
            assertEquals(position * 2 + 1, started.intent.getIntExtra("type", 0));
            Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
            bind = Robolectric.buildActivity(type, started.intent).setup().get();
        }

        // The binding screen's last dialog is confirmed: it returns RESULT_OK, which closes the "add printer" screen.
        void confirmed() {
            confirm();
            assertTrue(bind.isFinishing());
            shadowOf(tip).receiveResult(started.intent, shadowOf(bind).getResultCode(), null);
            assertTrue(tip.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(tip).getResultCode());
        }
    }

    // Job 1: the takeaway tab's "add printer" screen opens the WiFi binding, which binds the printer on the server,
    // joins the printer's WiFi and activates it over TCP.
    @Test
    public void wifiPrinterIsBoundAndActivated() throws Exception {
        Opened screens = new Opened(0);
        Activity bind = screens.bind;
        assertTrue(bind instanceof BindingWIFIPrinterActivity);
        LoopbackPrinter printer = new LoopbackPrinter();
        typeWifiAndScan(bind, "Cloud Printer_01,12345678,127.0.0.1," + printer.port() + ",AA:BB:CC:DD:EE:01,1,WiFi打印机");
        await(() -> configured("Cloud Printer_01"));
        JsonObject bound = terminal("AABBCCDDEE01");
        assertEquals("WiFi打印机", bound.get("deviceName").getAsString());
        assertEquals(USER, bound.get("userInfoId").getAsInt());

        joined("Cloud Printer_01");
        await(() -> dialog() != null);
        assertActivated(printer, "Shop", "shop-pass", "cloud.test");
        assertTrue(configured("Shop"));
        screens.confirmed();

        // What the takeaway tab then lists (its getBindDeviceList call).
        List<List<TerminalVo>> listed = new CopyOnWriteArrayList<>();
        new BindingService(app).listBoundDevices(new PrintPreferences(app).getLoginUserInfo(), new BaseService.Callback<List<TerminalVo>>() {
            public void onSuccess(List<TerminalVo> data) {
                listed.add(data);
            }

            public void onFailure(ResultDesc resultDesc) {
            }
        });
        await(() -> !listed.isEmpty());
        assertEquals("WiFi打印机", listed.get(0).get(0).getDeviceName());

        // A second printer: nothing of the first binding is kept, so 扫描 opens the scanner again.
        Activity second = new Opened(0).bind;
        typeWifiAndScan(second, "Cloud Printer_02,12345678,127.0.0.1,9100,AA:BB:CC:DD:EE:02,1,第二台");
        await(() -> terminal("AABBCCDDEE02") != null);
    }

    // Job 1: a WiFi and GPRS printer: both modules bound as one device, the WiFi module activated over TCP.
    @Test
    public void wifiAndGprsPrinterIsBoundAndActivated() throws Exception {
        Opened screens = new Opened(2);
        Activity bind = screens.bind;
        LoopbackPrinter printer = new LoopbackPrinter();
        typeWifiAndScan(bind, "GPRS INF:11-22-33-44-55-66;WIFI INF:Cloud Printer_02,87654321,127.0.0.1," + printer.port()
                + ",AA:BB:CC:DD:EE:02,1,双模打印机");
        await(() -> configured("Cloud Printer_02"));
        JsonObject bound = terminal("AABBCCDDEE02");
        assertEquals("AABBCCDDEE02,112233445566", bound.get("terminalIds").getAsString());
        assertEquals(5, bound.get("deviceType").getAsInt());

        joined("Cloud Printer_02");
        await(() -> dialog() != null);
        assertActivated(printer, "Shop", "shop-pass", "cloud.test");
        screens.confirmed();
    }

    // Job 1: a Bluetooth/WiFi/GPRS printer: bound, paired with the QR code's PIN, and given the shop WiFi and the
    // cloud server over Bluetooth in ESC##BTCY frames.
    @Test
    public void bluetoothWifiGprsPrinterIsPairedAndConfigured() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothBindingService service = Robolectric.setupService(BluetoothBindingService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothBindingService.class),
                service.onBind(null));
        Opened screens = new Opened(3);
        Activity bind = screens.bind;
        type(bind, R.id.ssidName, "Shop");
        type(bind, R.id.wifiPassword, "shop-pass");
        bind.findViewById(R.id.submit).performClick();
        scan(bind, "BT INF:蓝牙打印机,2468,00-11-22-33-44-55;GPRS INF:66-77-88-99-AA-BB,1;"
                + "WIFI INF:Cloud Printer_03,pwd,192.168.4.1,9100,AA:BB:CC:DD:EE:03,1,蓝牙打印机");
        await(() -> terminal("AABBCCDDEE03") != null);
        assertEquals("AABBCCDDEE03,66778899AABB", terminal("AABBCCDDEE03").get("terminalIds").getAsString());
        assertEquals("蓝牙打印机", terminal("AABBCCDDEE03").get("deviceName").getAsString());

        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals("2468".getBytes(StandardCharsets.UTF_8), shadowOf(device).getPin());
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        await(() -> service.connectedThread != null);
        BluetoothSocket socket = ReflectionHelpers.getField(service.connectedThread, "socket");
        InputStream sent = shadowOf(socket).getOutputStreamSink();
        OutputStream replies = shadowOf(socket).getInputStreamFeeder();
        byte[][] expected = {packet(0xA0, new byte[0]),
                packet(0xA2, config("Shop", "shop-pass", "127.0.0.1", "cloud.test", 8806)), packet(0xA4, new byte[0])};
        for (int i = 0; i < 3; i++) {
            byte[] frame = new byte[11 + expected[i].length];
            await(() -> available(sent) >= frame.length);
            assertEquals(frame.length, sent.read(frame));
            byte[] head = {0x1B, 0x23, 0x23, 0x42, 0x54, 0x43, 0x59, (byte) expected[i].length, 0, 0, 0};
            assertArrayEquals(head, Arrays.copyOf(frame, 11));
            assertArrayEquals(expected[i], Arrays.copyOfRange(frame, 11, frame.length));
            replies.write(packet(0xA1 + 2 * i, i == 0 ? "P58-0003".getBytes(StandardCharsets.UTF_8) : new byte[0]));
            replies.flush();
        }
        await(() -> dialog() != null);
        assertEquals(0, available(sent));
        screens.confirmed();
    }

    // Job 1: a GPRS printer: its module id scanned and bound.
    @Test
    public void gprsPrinterIsBound() throws Exception {
        Opened screens = new Opened(1);
        Activity bind = screens.bind;
        type(bind, R.id.deviceName, "后厨");
        bind.findViewById(R.id.scan).performClick();
        scan(bind, "GPRS INF:99-88-77-66-55-44");
        await(() -> dialog() != null);
        JsonObject bound = terminal("998877665544");
        assertEquals("后厨", bound.get("deviceName").getAsString());
        assertEquals(3, bound.get("deviceType").getAsInt());
        screens.confirmed();
    }

    // Error path: a code that is no printer's is refused, and nothing is bound.
    @Test
    public void unreadableQrCodeIsRefused() throws Exception {
        Activity bind = new Opened(0).bind;
        typeWifiAndScan(bind, "http://example.com/menu");
        assertEquals("信息错误, 请扫描打印机的二维码(1)", toast());

        // The WiFi and GPRS screen: a code short of WiFi fields, or one handed over unparsed, can't be bound yet.
        Activity both = new Opened(2).bind;
        typeWifiAndScan(both, "GPRS INF:11-22-33-44-55-66;WIFI INF:Cloud Printer_02,87654321");
        assertEquals("信息错误, 请扫描打印机的二维码(4)", toast());
        Activity given = start(BindingWIFIAndGPRSPrinterActivity.class, new Intent(app, BindingWIFIAndGPRSPrinterActivity.class)
                .putExtra("scanResult", "GPRS INF:11-22-33-44-55-66;WIFI INF:Cloud Printer_02,8765,127.0.0.1,9100,AA:BB:CC:DD:EE:02,1,双模"));
        for (Activity a : new Activity[]{both, given}) {
            a.findViewById(R.id.binding).performClick();
            assertEquals("请扫描打印机二维码", toast());
        }
        assertTrue(server.store().terminals.isEmpty());
    }

    // Job 2: the manual binding by MAC (its button keeps the numeric id 2131231203); the server refuses a printer
    // that another account holds. The operating instructions show their five pages.
    @Test
    public void printerIsBoundByMacAndInstructionsShow() {
        JsonObject other = new JsonObject();
        other.addProperty("id", 500);
        other.addProperty("userInfoId", 501);
        other.addProperty("deviceId", "A1B2C3D4E5F6");
        other.addProperty("terminalIds", "A1B2C3D4E5F6");
        server.store().terminals.add(other);
        Activity bind = Robolectric.buildActivity(TestBindingPrinterActivity.class).setup().get();
        type(bind, R.id.deviceName, "前台");
        type(bind, R.id.deviceAddress, "A1:B2:C3:D4:E5:F6");
        bind.findViewById(2131231203).performClick();
        await(() -> "该打印机已被其他账号绑定".equals(toast()));

        type(bind, R.id.deviceAddress, "A1:B2:C3:D4:E5:F7");
        bind.findViewById(2131231203).performClick();
        await(() -> dialog() != null);
        assertEquals("前台", terminal("A1B2C3D4E5F7").get("deviceName").getAsString());
        confirm();
        assertTrue(bind.isFinishing());

        Activity help = Robolectric.buildActivity(OperatingInstructionsActivity.class).setup().get();
        assertEquals(5, ((ListView) help.findViewById(R.id.listView)).getAdapter().getCount());
    }

    // Job 2 and error path: the older WiFi setting screen binds the scanned printer, joins its WiFi, and reports
    // that the printer can't be reached when nothing answers on its port.
    @Test
    public void olderSettingScreenReportsAnUnreachablePrinter() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        Activity setting = Robolectric.buildActivity(WifiPrintSettingActivity.class).setup().get();
        typeWifiAndScan(setting, "Cloud Printer_04,12345678,127.0.0.1," + port + ",AA:BB:CC:DD:EE:04,1,旧款打印机");
        await(() -> configured("Cloud Printer_04"));
        assertNotNull(terminal("AABBCCDDEE04"));
        joined("Cloud Printer_04");
        await(() -> "与机器通讯失败！（1）".equals(toast()));
    }

    // Job 3: a firmware file opened with the WiFi update screen goes to the printer's port 9100 in 1024-byte chunks.
    @Test
    public void wifiPrinterFirmwareIsSentInChunks() throws Exception {
        byte[] firmware = new byte[2500];
        new Random(8).nextBytes(firmware);
        File file = new File(app.getCacheDir(), "P58.bin");
        Files.write(file.toPath(), firmware);
        List<Integer> chunks = new CopyOnWriteArrayList<>();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        Thread printer;
        try (ServerSocket port = new ServerSocket(9100, 1, InetAddress.getLoopbackAddress())) {
            printer = new Thread(() -> {
                try (Socket c = port.accept()) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = c.getInputStream().read(buf)) != -1; ) {
                        chunks.add(n);
                        received.write(buf, 0, n);
                    }
                } catch (IOException ignored) {
                }
            });
            printer.start();
            joined("Shop");
            Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).setClass(app, UpdateWifiPrintActivity.class);
            Activity update = Robolectric.buildActivity(UpdateWifiPrintActivity.class, open).setup().get();
            type(update, R.id.address, "127.0.0.1");
            update.findViewById(R.id.startUpdate).performClick();
            await(() -> dialog() != null && !printer.isAlive());
        }
        assertArrayEquals(firmware, received.toByteArray());
        assertEquals(List.of(1024, 1024, 452), chunks);
    }

    // Job 3 and error path: a firmware file opened with the Bluetooth update screen is refused without a printer,
    // then goes to the connected Bluetooth printer (PrinterTest's stand-in, after its printer check) in full.
    @Test
    public void bluetoothPrinterFirmwareIsSent() throws Exception {
        byte[] firmware = new byte[2500];
        new Random(9).nextBytes(firmware);
        File file = new File(app.getCacheDir(), "BT58.bin");
        Files.write(file.toPath(), firmware);
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).setClass(app, UpdateBluetoothPrintActivity.class);
        Activity update = Robolectric.buildActivity(UpdateBluetoothPrintActivity.class, open).setup().get();
        update.findViewById(R.id.btnUpdate).performClick();
        assertEquals("打印机未连接", toast());
        assertNull(dialog());

        PrinterTest printer = new PrinterTest();
        printer.setUp();
        try {
            printer.connect();
            int checked = printer.printed().length;
            update.findViewById(R.id.btnUpdate).performClick();
            await(() -> dialog() != null && printer.printed().length >= checked + firmware.length);
            assertEquals("数据发送完成, 请等待打印机完成升级", shadowOf((AlertDialog) dialog()).getMessage().toString());
            assertArrayEquals(firmware, Arrays.copyOfRange(printer.printed(), checked, printer.printed().length));
        } finally {
            printer.tearDown();
        }
    }
}
