package com.PelbeVan.print;

import static org.junit.Assert.*;
import static com.PelbeVan.print.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.PelbeVan.print.activity.PrinterLinkedListActivity;
import com.PelbeVan.print.activity.TextPrinterActivity;
import com.PelbeVan.print.adapter.PrintHistoryAdapter;
import com.PelbeVan.print.base.Application;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.bean.PureText;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.util.HexUtils;
import com.PelbeVan.print.util.PrintPreferences;
import com.android.print.sdk.util.Utils;
import com.google.gson.JsonObject;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Text editor tab, text printer screen and barcode tab, printed on the Bluetooth stand-in and the WiFi target. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest {
    private static final int USER_ID = 41;
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        printerDisconnected();
        app = (Application) RuntimeEnvironment.getApplication();
        server = serve(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        account(server, USER_ID, "13800000041");
        logIn(app, USER_ID, "13800000041", null, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void target(String printTarget) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("print_target", printTarget).commit();
    }

    private static void waitFor(BooleanSupplier done) {
        await(10000, done);
    }

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    // Job 1: text typed in the editor, made bold and centred, goes as hex ESC/POS to the server on the WiFi target.
    @Test
    public void editorTextGoesAsHexToTheWifiTarget() {
        target("WIFI");
        MainActivity main = startMain();
        LinearLayout panel = main.findViewById(R.id.linearLayout);
        KnifeText editor = (KnifeText) panel.getChildAt(0);
        editor.setText("Hello cloud");
        editor.setSelection(0, 5);
        main.findViewById(R.id.bold).performClick();
        assertTrue(editor.contains(KnifeText.FORMAT_BOLD));
        main.findViewById(R.id.alignment).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.justify_center).performClick();
        assertEquals(Gravity.CENTER_HORIZONTAL, editor.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.printer).performClick();
        waitFor(() -> server.store().printJobs.containsKey(USER_ID) && "数据已经提交到打印机".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject job = server.store().printJobs.get(USER_ID).get(0);
        assertEquals(1, job.get("dataType").getAsInt());
        String image = job.getAsJsonArray("datas").get(0).getAsString();
        assertTrue(image, image.startsWith("1b 61 01 1d 76 30"));
        assertTrue("the text is drawn", image.substring(24).replace("00", "").trim().length() > 0);
        assertEquals("0d 0a 0d 0a 0d 0a 0d 0a", job.getAsJsonArray("datas").get(1).getAsString());
    }

    // Job 2: the text printer screen (opened from the editor) prints typed text on the Bluetooth printer, and an entry of
    // its history is put back into the screen.
    @Test
    public void textPrinterPrintsOnBluetoothAndReusesHistory() throws Exception {
        target("Bluetooth");
        ByteArrayOutputStream printed = startPrinter();
        MainActivity main = startMain();
        waitFor(MainActivity::isPrinterConnected);

        main.findViewById(R.id.text).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TextPrinterActivity.class.getName(), intent.getComponent().getClassName());
        TextPrinterActivity screen = Robolectric.buildActivity(TextPrinterActivity.class, intent).setup().get();
        EditText input = screen.findViewById(R.id.inputContent);
        input.setText("Hello printer");
        ((CheckBox) screen.findViewById(R.id.jc)).setChecked(true);
        screen.findViewById(R.id.center).performClick();
        screen.findViewById(R.id.printer).performClick();
        String expected = "1b 40 1b 61 01 1b 21 08 " + HexUtils.toHexString("Hello printer".getBytes(), 13);
        waitFor(() -> {
            synchronized (printed) {
                return HexUtils.toHexString(printed.toByteArray(), printed.size()).contains(expected);
            }
        });

        input.setText("other");
        ((CheckBox) screen.findViewById(R.id.jc)).setChecked(false);
        shadowOf(screen).clickMenuItem(R.id.history);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        assertEquals("Hello printer", input.getText().toString());
        assertTrue(((CheckBox) screen.findViewById(R.id.jc)).isChecked());
        assertTrue(((RadioButton) screen.findViewById(R.id.center)).isChecked());
    }

    /** The printer stand-in on the paired printer, which answers no query. */
    private ByteArrayOutputStream startPrinter() throws Exception {
        ByteArrayOutputStream printed = printerOn(pairedPrinter("00:11:22:33:44:55"), null);
        Utils.saveBtConnInfo(app, "00:11:22:33:44:55");
        return printed;
    }

    // Job 3: a CODE128 barcode and a QR code are made from typed text and saved as PNG; the barcode is queued and its
    // path copied into the editor.
    @Test
    public void barcodeImageIsMadeQueuedAndCopiedToTheEditor() throws IOException {
        target("WIFI");
        MainActivity main = startMain();
        ((RadioButton) main.findViewById(R.id.menu7)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) main.findViewById(R.id.barcode1)).setText("6901234567892");
        main.findViewById(R.id.create1).performClick();
        assertEquals("条码已生成", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.barcode2)).setText("https://example.com/qr");
        main.findViewById(R.id.create2).performClick();
        assertEquals("二维码已生成", ShadowToast.getTextOfLatestToast());
        assertNotNull(((ImageView) main.findViewById(R.id.barcodeImage2)).getDrawable());

        main.findViewById(R.id.insertList1).performClick();
        assertEquals(PrinterLinkedListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        List<PrintEntity> queue = new PrintPreferences(app).getPrinterLinkedList();
        PrintEntity queued = queue.get(queue.size() - 1);
        assertEquals(1, queued.getPrintEntityType());
        ByteBuffer png = ByteBuffer.wrap(Files.readAllBytes(Paths.get(queued.getImagePath().substring("file://".length()))));
        assertEquals(480, png.getInt(16));
        assertEquals(120, png.getInt(20));

        main.findViewById(R.id.copy1).performClick();
        ((RadioButton) main.findViewById(R.id.menu1)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.insert).performClick();
        LinearLayout panel = main.findViewById(R.id.linearLayout);
        View inserted = null;
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof ImageView) inserted = panel.getChildAt(i);
        }
        assertEquals(queued.getImagePath(), inserted.getContentDescription().toString());
    }

    // Error paths: empty text is refused (text printer, barcode), and nothing is printed without a connected printer.
    @Test
    public void emptyTextAndNoPrinterAreRefused() {
        target("WIFI");
        MainActivity main = startMain();
        TextPrinterActivity screen = Robolectric.buildActivity(TextPrinterActivity.class).setup().get();
        screen.findViewById(R.id.printer).performClick();
        assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());
        ((RadioButton) main.findViewById(R.id.menu7)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.create1).performClick();
        assertNull(((ImageView) main.findViewById(R.id.barcodeImage1)).getDrawable());

        target("Bluetooth");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ((EditText) screen.findViewById(R.id.inputContent)).setText("no printer");
        screen.findViewById(R.id.printer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("打印机未连接, 正在重新连接...", ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.isPrinterConnected());
        assertNull(new PrintPreferences(app).getTextPrintHistory());
        assertFalse(server.store().printJobs.containsKey(USER_ID));
    }

    // The history list: an image entry on a row that showed a text shows no text, and its image view shows.
    @Test
    public void historyImageRowDropsTheTextOfTheRowItReuses() {
        PrintEntity text = new PrintEntity(), image = new PrintEntity();
        text.setPrintEntityType(4);
        text.setPureText(new PureText());
        text.getPureText().setContent("旧文字");
        image.setPrintEntityType(1);
        image.setImagePath("file:///nowhere.png");
        PrintHistoryAdapter adapter = new PrintHistoryAdapter(app, Arrays.asList(text, image), new SwipeMenuListView(app));
        View row = adapter.getView(0, null, new FrameLayout(app));
        adapter.getView(1, row, new FrameLayout(app));
        assertEquals("", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageView).getVisibility());
    }
}
