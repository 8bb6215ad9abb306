/*
 * Tests the printer features against a stub server and a simulated paired Bluetooth printer whose
 * received bytes are captured in printed. setUp registers and logs in user 9, pairs the printer,
 * and resets the disconnected state and MainActivity.pendingReconnect, both static and so shared
 * across tests; tearDown stops the server. startPrinter has to run before anything connects,
 * because it creates the capture buffer. connect() goes through the app's start-up connection and
 * printer check, whose 26 bytes open every capture; that is why print jobs are sliced from offset
 * 26. Helpers find the latest alert, build bitmaps and search byte arrays.
 */
package com.PelbeVan.print;

import static org.junit.Assert.*;
import static com.PelbeVan.print.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.PelbeVan.print.activity.PrinterLinkedListActivity;
import com.PelbeVan.print.activity.PrinterPreviewActivity;
import com.PelbeVan.print.activity.SettingsActivity;
import com.PelbeVan.print.activity.SettingsFragment;
import com.PelbeVan.print.activity.TestActivity;
import com.PelbeVan.print.adapter.PrintQueueAdapter;
import com.PelbeVan.print.base.Application;
import com.PelbeVan.print.bean.AppPrintBean;
import com.PelbeVan.print.bean.Devices;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.bean.SmallTicket;
import com.PelbeVan.print.bean.SmallTicketItem;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.service2.BaseService;
import com.PelbeVan.print.service2.PrintService;
import com.PelbeVan.print.util.HexUtils;
import com.PelbeVan.print.util.PrintCommands;
import com.PelbeVan.print.util.PrintPreferences;
import com.android.print.sdk.util.Utils;
import com.gprinter.command.EscCommand;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.view.swipemenulistview.SwipeMenuListView;

import io.github.mthli.knife.KnifeText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;
import server.TakeawayCalls;

/** The Bluetooth printer tab, the printer check, the print path, print settings, the queue, the preview, the test screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterTest {
    /**
     * Account id used for the stub account and the login; the server also files this user's print
     * jobs and settings under it.
     */
    private static final int USER = 9;
    /**
     * Address of the paired printer; the app saves it as the bound device once connected.
     */
    private static final String MAC = "00:11:22:33:44:55";
    private StubServer server;
    private Application app;
    private BluetoothDevice device;
    /**
     * Capture buffer returned by printerOn and filled from the printer's side; it stays null until
     * startPrinter runs.
     */
    private ByteArrayOutputStream printed;

    @Before
    public void setUp() throws Exception {
        app = (Application) RuntimeEnvironment.getApplication();
        server = serve(app);
        account(server, USER, "13900000009");
        logIn(app, USER, "13900000009", null, true);
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION");
        device = pairedPrinter(MAC);
        shadowOf(device).setName("BT58");
        printerDisconnected();
        // pendingReconnect is static, so a value set by one test would otherwise carry into the
        // next.
        MainActivity.pendingReconnect = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The printer stand-in answers the model query with a model that takes orders.
    private void startPrinter() throws IOException {
        printed = printerOn(device, "BT58-MC");
    }

    byte[] printed() {
        synchronized (printed) {
            return printed.toByteArray();
        }
    }

    private PrintPreferences prefs() {
        return new PrintPreferences(app);
    }

    private MainActivity startMain() {
        // setup() takes the activity through create, start and resume; the idle then runs the work
        // it posted to the main looper.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    // The bound printer (saved as the app saves it) is connected at start and passes the printer check.
    MainActivity connect() throws IOException {
        startPrinter();
        return connectAtStart(app, MAC);
    }

    // Job 1: the tab lists the paired printer (none bound: auto-connect gives up), connects it, pairs it with the
    // PIN, renames it, changes its Bluetooth name and PIN by command, and unbinds it.
    @Test
    public void printerTabPairsConnectsRenamesEditsAndUnbinds() throws Exception {
        startPrinter();
        MainActivity main = startMain();
        // Tab index 4 is the printer tab.
        main.selectMenuTab(4);
        idle();
        TextView title = main.findViewById(R.id.statusTitle), subtitle = main.findViewById(R.id.statusSubtitle);
        assertEquals("请点击列表进行连接蓝牙打印机", subtitle.getText().toString());
        ListView list = main.findViewById(R.id.deviceList);
        assertEquals("BT58", rowName(list));

        // Clicking row 0 starts the connection; the title changes later from the connection work,
        // so the next step waits for it.
        list.performItemClick(null, 0, 0);
        await(() -> "打印机已经连接".equals(title.getText().toString()));
        assertEquals(MAC, ((TextView) main.findViewById(R.id.deviceAddress)).getText().toString());
        assertEquals(MAC, prefs().getBluetoothDevice());
        // A pairing request gets the PIN for the printer picked in the list, not for another device nearby;
        // another device (a headset) leaving does not disconnect the printer.
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB");
        // The nearby device's request is sent first, so a receiver that answered any device would
        // also set its PIN; the assertions below then show only the printer got one.
        for (BluetoothDevice d : new BluetoothDevice[]{other, device}) {
            app.sendOrderedBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, d), null);
            idle();
        }
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        idle();
        assertNull(shadowOf(other).getPin());
        assertEquals("1234", new String(shadowOf(device).getPin()));
        assertTrue(MainActivity.isPrinterConnected());
        assertEquals("打印机已经连接", title.getText().toString());

        main.findViewById(R.id.settingName).performClick();
        ((EditText) dialog().findViewById(R.id.name)).setText("前台");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("前台", ((TextView) main.findViewById(R.id.deviceName)).getText().toString());

        main.findViewById(R.id.settingBtName).performClick();
        assertEquals("修改蓝牙名称仅支持\"云帆\"品牌打印机!", ShadowToast.getTextOfLatestToast());
        // Without this flag the rename is refused with the toast asserted above.
        MainActivity.pendingReconnect = true; // what a brand printer's answer to the check sets
        main.findViewById(R.id.settingBtName).performClick();
        dialog().getListView().performItemClick(null, 0, 0);
        ((EditText) dialog().findViewById(R.id.name)).setText("YF-01");
        click(DialogInterface.BUTTON_POSITIVE);
        main.findViewById(R.id.settingBtName).performClick();
        // Row 1 of the chooser edits the PIN, row 0 the Bluetooth name.
        dialog().getListView().performItemClick(null, 1, 1);
        ((EditText) dialog().findViewById(R.id.name)).setText("4321");
        click(DialogInterface.BUTTON_POSITIVE);
        // The PIN command is sent last, so waiting for it also covers the rename sent before it;
        // the writes happen off the main thread, hence the wait.
        await(() -> indexOf(printed(), concat(hex("1b2323425450 49"), "4321".getBytes())) >= 0);
        // The length byte is 05 for the five ASCII characters of the new name.
        assertTrue(indexOf(printed(), concat(hex("1b2323425452 4e 05"), "YF-01".getBytes())) >= 0);
        // the length byte counts the name's bytes: 6 for two Chinese characters
        main.findViewById(R.id.settingBtName).performClick();
        dialog().getListView().performItemClick(null, 0, 0);
        ((EditText) dialog().findViewById(R.id.name)).setText("前台");
        click(DialogInterface.BUTTON_POSITIVE);
        await(() -> indexOf(printed(), concat(hex("1b2323425452 4e 06"), "前台".getBytes())) >= 0);

        main.findViewById(R.id.binding).performClick();
        // Confirms the unbind dialog.
        click(DialogInterface.BUTTON_POSITIVE);
        idle();
        assertFalse(MainActivity.isPrinterConnected());
        assertNull(prefs().getBluetoothDevice());
        assertEquals("", Utils.getBtConnInfo(app));
        assertEquals("请点击列表进行连接蓝牙打印机", subtitle.getText().toString());
        // After unbinding, the list row still shows the name given on the tab.
        assertEquals("前台", rowName(list));
    }

    // Job 2: the printer check after connecting: the model query is answered, the challenge is not, and the
    // account without woid is accepted by the code's own path, with the brand notice.
    @Test
    public void boundPrinterIsCheckedAtStartAndAnAccountWithoutWoidIsAccepted() throws Exception {
        connect();
        byte[] sent = printed();
        // The check's bytes are compared in three slices, at offsets 0 to 3, 3 to 11 and 19 to 26;
        // bytes 11 to 19 are not compared.
        assertArrayEquals(hex("1d676b"), Arrays.copyOf(sent, 3));
        assertArrayEquals(hex("1b2323444c505708"), Arrays.copyOfRange(sent, 3, 11));
        assertArrayEquals(hex("1b2323474d4435"), Arrays.copyOfRange(sent, 19, 26));
        Devices devices = prefs().getPlayOrderHint();
        assertEquals("BT58-MC", devices.getModel());
        assertEquals(MAC, devices.getMac());
        assertTrue(prefs().isBluetoothSupported());
        assertFalse(MainActivity.pendingReconnect);
        // With no woid the printer is accepted even though the challenge went unanswered, and the
        // alert carries the brand notice.
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("建议您使用该品牌打印机"));
    }

    // Job 2, in force: for an account with a woid, a printer that does not answer the challenge is disconnected.
    @Test
    public void printerThatDoesNotProveItselfIsRefusedForAnAccountWithWoid() throws Exception {
        // Replaces the login from setUp with an account that has a woid, before anything connects.
        prefs().setLoginUserInfo(new Gson().fromJson("{\"id\":" + USER + ",\"woid\":\"W1 W2\",\"loginTime\":"
                + System.currentTimeMillis() + "}", User.class));
        startPrinter();
        Utils.saveBtConnInfo(app, MAC);
        prefs().setBluetoothDevice(MAC);
        startMain();
        // Waits until all 26 check bytes have been sent, so the check has run before the refusal
        // is asserted.
        await(() -> printed().length >= 26);
        assertFalse(MainActivity.isPrinterConnected());
        assertNull(MainActivity.getPrinterInstance());
    }

    // Job 3: nothing is sent without a printer; a text rendered to a bitmap goes out as ESC/POS raster bytes,
    // followed by the feed lines the settings ask for.
    @Test
    public void printedTextReachesThePrinterAsRasterBytesWithTheFeedLines() throws Exception {
        // Sets three feed lines; commit writes synchronously, so the print path reads the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_cutter_line", "3").commit();
        PrintEntity entity = new PrintEntity();
        entity.setPrintEntityType(0);
        entity.setImageBitmap(textBitmap("打印测试", 200, 40));
        // Sent while no printer is connected; the capture below then holds only the 26 check
        // bytes, showing that nothing from this job was kept and sent later.
        PrintCommands.sendWithFeedLines(PrintCommands.buildPrintCommand(entity));
        connect();
        assertEquals(26, printed().length);

        PrintCommands.sendWithFeedLines(PrintCommands.buildPrintCommand(entity));
        // 11 header bytes, then 25 x 40 raster bytes, then 6 feed bytes: the 200-pixel-wide bitmap
        // gives 200 / 8 = 25 bytes per row, over 40 rows.
        await(() -> printed().length >= 26 + 11 + 25 * 40 + 6);
        byte[] job = Arrays.copyOfRange(printed(), 26, printed().length);
        // The header ends with the width in bytes, 25 (0x19), and the height, 40 (0x28), each
        // written low byte first.
        assertArrayEquals(hex("1b6101 1d763000 1900 2800"), Arrays.copyOf(job, 11));
        byte[] raster = Arrays.copyOfRange(job, 11, 11 + 25 * 40);
        // The raster holds both zero bytes and more than 50 non-zero bytes, so the drawn text came
        // through as neither a blank nor a solid image.
        assertTrue(indexOf(raster, new byte[1]) >= 0 && count(raster) > 50);
        // Three CRLF pairs, one for each of the three feed lines set above.
        assertEquals("\r\n\r\n\r\n", new String(job, job.length - 6, 6));
        assertEquals(11 + 25 * 40 + 6, job.length);
    }

    // Job 4: the first-use wizard stores the answers and syncs the cutter with the server; the cloud print path
    // then sends the cutter command.
    @Test
    public void settingsWizardStoresTheAnswersSyncsTheCutterAndChangesWhatIsSent() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // The fragment loads the system configuration from the server in the background, so the
        // wizard dialogs appear only after this.
        await(() -> fragment.getSystemConfig() != null);
        assertEquals(1, fragment.getSystemConfig().getStatus());
        // The four wizard answers, given in the order their dialogs appear; the third is answered
        // with the neutral button.
        click(DialogInterface.BUTTON_POSITIVE);
        click(DialogInterface.BUTTON_POSITIVE);
        click(DialogInterface.BUTTON_NEUTRAL);
        click(DialogInterface.BUTTON_POSITIVE);
        JsonObject cutter = TakeawayCalls.sysConfig(server.store(), USER, "daoSwitch");
        await(() -> cutter.get("status").getAsInt() == 0);
        assertEquals(SettingsActivity.PrintTarget.Bluetooth, SettingsActivity.getPrintTarget(app));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("bluetooth_auto_connect", false));
        assertFalse(prefs().getPlayOrderHint().isPlayOrderHint());
        assertTrue(SettingsActivity.isKeyCutter(app));
        // A cleared feed-line count is kept as 0, as the preference's dialog confirms it.
        EditTextPreference lines = (EditTextPreference) fragment.findPreference("key_cutter_line");
        // Mimics the preference dialog: the listener runs first, and the text is stored only if it
        // accepts the empty value.
        if (lines.getOnPreferenceChangeListener().onPreferenceChange(lines, "")) lines.setText("");
        assertEquals(0, SettingsActivity.getKeyCutterLine(app));

        AppPrintBean bean = new AppPrintBean();
        bean.setUserInfoId(USER);
        bean.setDataType(0);
        EscCommand text = new EscCommand();
        text.addText("A");
        bean.addData(AppPrintBean.escToData(text));
        ResultDesc[] reply = new ResultDesc[1];
        new PrintService(app).printData(bean, new BaseService.Callback<ResultDesc>() {
            public void onSuccess(ResultDesc result) {
                reply[0] = result;
            }

            public void onFailure(ResultDesc result) {
                reply[0] = result;
            }
        });
        await(() -> reply[0] != null);
        assertTrue(reply[0].isSuccess());
        // Compared as the stored JSON text, so the number, order and exact spacing of the hex
        // entries all count.
        assertEquals("[\"41\",\"0d 0a 0d 0a 1d 56 41 00\"]",
                server.store().printJobs.get(USER).get(0).get("datas").toString());
    }

    // Job 5: the editor's text and the barcode tab's barcode, put on the list with 加入列表 (the rows then show their
    // local image files), are printed in order by the queue screen, which then empties.
    @Test
    public void queueIsPrintedInOrderAndEmptied() throws Exception {
        MainActivity main = connect();
        ((KnifeText) ((LinearLayout) main.findViewById(R.id.linearLayout)).getChildAt(0)).setText("排队打印");
        main.findViewById(R.id.addList).performClick();
        ((RadioButton) main.findViewById(R.id.menu7)).performClick();
        idle();
        ((EditText) main.findViewById(R.id.barcode1)).setText("6901234567892");
        main.findViewById(R.id.create1).performClick();
        main.findViewById(R.id.insertList1).performClick();
        PrinterLinkedListActivity queue = Robolectric.buildActivity(PrinterLinkedListActivity.class).setup().get();
        ListView list = queue.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        queue.findViewById(R.id.printer).performClick();
        // The queue prints in the background and reports the end with a message dialog, which is
        // what this waits for.
        await(() -> dialog() != null && "打印完成".equals(String.valueOf(shadowOf(dialog()).getMessage())));
        byte[] job = Arrays.copyOfRange(printed(), 26, printed().length);
        // The second pattern includes the size bytes, so it matches only the barcode image: 480
        // dots scaled to 384 give 384 / 8 = 48 (0x30) bytes per row, and 120 rows scaled by 384 /
        // 480 = 0.8 give 96 (0x60) rows.
        int first = indexOf(job, hex("1d763000")), second = indexOf(job, hex("1d763000 3000 6000"));
        // the text first, then the 480 x 120 barcode scaled to the 384 dots of the paper
        assertTrue(first >= 0 && second > first);
        // A 1b40 sequence has to lie between the two raster commands.
        assertTrue(indexOf(Arrays.copyOfRange(job, first, second), hex("1b40")) > 0);
        // Both the saved queue and the list on screen are empty after printing.
        assertNull(prefs().getPrinterLinkedList());
        assertEquals(0, list.getAdapter().getCount());
    }

    // Job 6: the preview shows the handed-over entities: an image and a small ticket with its items.
    @Test
    public void previewShowsTheEntities() throws Exception {
        SmallTicket ticket = new SmallTicket("午餐");
        ticket.setBigTitle("小票标题");
        SmallTicketItem item = new SmallTicketItem();
        item.setEdit1("米饭");
        item.setEdit2("2.00");
        item.setEdit3("1");
        item.setEdit4("2.00");
        ticket.addSmallTicketItem(item);
        PrintEntity ticketEntity = new PrintEntity();
        ticketEntity.setPrintEntityType(2);
        ticketEntity.setSmallTicket(ticket);
        // The entities have to be set before the activity is built below, so they are in place
        // when the screen fills its list.
        PrinterPreviewActivity.setPreviewEntities(new ArrayList<>(Arrays.asList(imageEntity(16, 8), ticketEntity)));
        PrinterPreviewActivity preview = Robolectric.buildActivity(PrinterPreviewActivity.class,
                new Intent(app, PrinterPreviewActivity.class).putExtra("PrintEntity", 2)).setup().get();
        ListView list = preview.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // getView is called directly with no convertView, so each row is inflated fresh without a
        // layout pass.
        View image = list.getAdapter().getView(0, null, list), row = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, image.findViewById(R.id.imageView).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.layout).getVisibility());
        assertEquals("小票标题", ((TextView) row.findViewById(R.id.bigTitle)).getText().toString());
        // This ticket has no subtitle set, so its row hides the subtitle view.
        assertEquals(View.GONE, row.findViewById(R.id.subtitle).getVisibility());
        ListView items = row.findViewById(R.id.listView);
        assertEquals("米饭", ((TextView) items.getAdapter().getView(0, null, items).findViewById(R.id.edit1)).getText().toString());
    }

    // Job 7: the developer screen connects to the paired printer over its own socket and prints a CODE128 barcode.
    @Test
    public void testScreenConnectsAndPrintsCode128() throws Exception {
        startPrinter();
        ActivityController<TestActivity> screen = Robolectric.buildActivity(TestActivity.class).setup();
        TestActivity test = screen.get();
        TextView info = test.findViewById(R.id.info);
        // Before a connection the write and barcode buttons send nothing, on neither thread.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Swaps the default handler to catch exceptions thrown on background threads; it is
        // restored before the assertion, so a failing test does not leave the swap in place.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        test.findViewById(R.id.button1).performClick();
        test.findViewById(R.id.button5).performClick();
        // Gives any background send time to fail before the handler is restored.
        sleep(300);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertNull(crash[0]);
        ((ListView) test.findViewById(R.id.pairedlist)).performItemClick(null, 0, 0);
        await(() -> "connect successful".equals(info.getText().toString()));
        assertEquals(MAC, prefs().getBluetoothDevice());
        ((EditText) test.findViewById(R.id.editText2)).setText("20240101");
        test.findViewById(R.id.button5).performClick();
        // The barcode's length byte 06 counts two bytes of code-set prefix plus four data bytes,
        // one for each pair of the eight digits typed above.
        byte[] expected = concat(hex("1b40"), "CODE128".getBytes(), hex("0a 1b6101 1d4802 1d6841 1d6b49 06 7b43 14180101"));
        await(() -> printed().length >= expected.length);
        assertArrayEquals(expected, printed());
        screen.destroy();
        assertFalse(device.createRfcommSocketToServiceRecord(SPP).isConnected());
    }

    // Job 5: a queue row's image, loaded while an earlier row is removed, goes onto the row's own entity.
    @Test
    public void queueRowKeepsItsImageOnItsEntityWhileTheQueueChanges() throws Exception {
        PrintEntity first = imageEntity(16, 8), second = imageEntity(24, 8);
        List<PrintEntity> queue = new ArrayList<>(Arrays.asList(first, second));
        // Asking for position 1 starts the image load for the second entity; removing index 0
        // afterwards shifts the list, and the asserts show the image still lands on the entity it
        // was loaded for.
        new PrintQueueAdapter(app, queue, new SwipeMenuListView(app)).getView(1, null, new FrameLayout(app));
        queue.remove(0);
        await(() -> second.getImageBitmap() != null);
        assertNull(first.getImageBitmap());
    }

    // Error paths: Bluetooth off asks to enable it (at start and on the tab); a failed connect is reported on the tab.
    @Test
    public void bluetoothOffAsksToEnableItAndAFailedConnectIsReported() throws Exception {
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivity().getAction());
        main.selectMenuTab(4);
        idle();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivity().getAction());
        controller.pause().resume();
        TextView subtitle = main.findViewById(R.id.statusSubtitle);
        assertEquals("蓝牙功能未启用", ((TextView) main.findViewById(R.id.statusTitle)).getText().toString());
        subtitle.performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivity().getAction());

        adapter.setEnabled(true);
        device.createRfcommSocketToServiceRecord(SPP).close(); // the printer does not answer: connect() throws
        // Pausing and resuming makes the screen check the Bluetooth state again, now enabled.
        controller.pause().resume();
        idle();
        ((ListView) main.findViewById(R.id.deviceList)).performItemClick(null, 0, 0);
        await(() -> "连接失败，请重新连接".equals(subtitle.getText().toString()));
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.isPrinterConnected());
    }

    private static String rowName(ListView list) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString();
    }

    private static void click(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    // The latest alert on screen (progress dialogs left aside).
    private static AlertDialog dialog() {
        // Newer dialogs come later in the list, so it is searched from the end; ProgressDialog is
        // a subclass of AlertDialog and is excluded explicitly, and dismissed dialogs are skipped
        // through isShowing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) return (AlertDialog) d;
        }
        return null;
    }

    /**
     * A white RGB_565 bitmap with black 32-pixel text drawn on a baseline at y = 34, which keeps
     * the text inside the 40-pixel height used by the raster test.
     */
    private Bitmap textBitmap(String text, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(32);
        canvas.drawText(text, 4, 34, paint);
        return bitmap;
    }

    // A black PNG as a local file.
    private PrintEntity imageEntity(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        // The file name includes the width, so entities of different widths get separate files.
        File file = new File(app.getFilesDir(), "image" + width + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PrintEntity entity = new PrintEntity();
        entity.setPrintEntityType(1);
        entity.setImagePath("file://" + file.getPath());
        return entity;
    }

    private static void await(BooleanSupplier done) {
        // Waits up to 15 seconds for the condition.
        TestSupport.await(15000, done);
    }

    private static byte[] hex(String hex) {
        return HexUtils.hexToBytes(hex);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    /**
     * Counts the non-zero bytes, that is, the raster bytes with at least one dot set.
     */
    private static int count(byte[] bytes) {
        int n = 0;
        for (byte b : bytes) if (b != 0) n++;
        return n;
    }

    /**
     * Plain scan that returns the first offset where part occurs; it returns -1 when part is
     * longer than data, and an empty part matches at 0.
     */
    private static int indexOf(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }
}
