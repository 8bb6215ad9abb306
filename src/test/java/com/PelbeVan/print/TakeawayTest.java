/*
 * Exercises the takeaway screens under Robolectric against a StubServer that is created for each
 * test. setUp gets the application, starts the server with serve, logs USER in and registers a
 * phone for that user, and tearDown stops the server. Tests put terminals, stores and orders into
 * server.store() through TakeawayCalls or local helpers, then open screens through a
 * TakeawayFragment hosted in a bare FragmentActivity or through start. They click views and poll
 * with await until the UI or the store changes. Printed output, both cloud pages and the Bluetooth
 * byte stream, is compared as lowercase hex of GB18030 bytes.
 */
package com.PelbeVan.print;

import static org.junit.Assert.*;
import static com.PelbeVan.print.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.PelbeVan.print.activity.BindingBaiduActivity;
import com.PelbeVan.print.activity.BindingListActivity;
import com.PelbeVan.print.activity.NotificationMessageListActivity;
import com.PelbeVan.print.activity.OrderDetailedActivity;
import com.PelbeVan.print.activity.OrderListActivity;
import com.PelbeVan.print.activity.OrderSettingsActivity;
import com.PelbeVan.print.activity.PushSettingsActivity;
import com.PelbeVan.print.activity.TurnoverStatisticsActivity;
import com.PelbeVan.print.activity.UnbindingWebViewActivity;
import com.PelbeVan.print.adapter.MessageAdapter;
import com.PelbeVan.print.base.Application;
import com.PelbeVan.print.base.WebViewActivity;
import com.PelbeVan.print.bean.MyMessage;
import com.PelbeVan.print.bean.RunningAccount;
import com.PelbeVan.print.dao.MessageDao;
import com.PelbeVan.print.dao.RunningAccountDao;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.main.TakeawayFragment;
import com.PelbeVan.print.wifiprint.WifiPrintTestActivity;
import com.PelbeVan.print.wifiprint.WifiSmallTicketSetActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivonia.view.swipemenulistview.SwipeMenuListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import server.StubServer;
import server.TakeawayAccount;
import server.TakeawayCalls;

/** Takeaway: stores, orders, order pushes, turnover, cloud printers, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class TakeawayTest {
    /**
     * The logged-in id. It also keys server.store().takeaway and is written as userInfoId into
     * seeded JSON, so the server links every seeded row to the session.
     */
    private static final int USER = 7;
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        app = (Application) RuntimeEnvironment.getApplication();
        // Every test gets a new server, and tearDown stops it, so terminals, stores and cloud
        // prints never carry over between tests.
        server = serve(app);
        logIn(app, USER, null, "店主", false);
        // Registers a phone number for USER on the stub server.
        TestSupport.account(server, USER, "13800000007");
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so the server is always stopped before the next
        // setUp creates another.
        server.stop();
    }

    /**
     * Every wait in this class passes the same 5000 limit to TestSupport.await.
     */
    private static void await(BooleanSupplier done) {
        TestSupport.await(5000, done);
    }

    private static Intent awaitStarted(Activity from) {
        // Peeking while polling leaves the queue untouched; getNextStartedActivity then removes
        // the intent, so a later awaitStarted only sees a start that comes after this one.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private TakeawayAccount account() {
        // Returns null until something creates the account for USER, which is why the ticket test
        // first waits for account() != null.
        return server.store().takeaway.get(USER);
    }

    /**
     * getLatestDialog only returns the most recent dialog, so this must be called right after the
     * action that shows the dialog being confirmed.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void longPress(ListView list, int position) {
        // Calls the listener directly, with a null view and the position reused as the row id, so
        // rows need not be laid out. The listener therefore must not read its view argument.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    /**
     * Set only by openTab. reload and click dereference it, so they work only after openTab has
     * run in the same test.
     */
    private ActivityController<FragmentActivity> host;

    private TakeawayFragment openTab() {
        // setup() runs create, start and resume on a plain FragmentActivity, so the fragment is
        // tested without MainActivity around it.
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        TakeawayFragment tab = new TakeawayFragment();
        // commitNow attaches the fragment synchronously, so tab.getView() is ready as soon as
        // openTab returns.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    private void reload() {
        // Pausing and resuming the host runs the fragment's resume path again; tests call this
        // after changing server state so the tab loads it.
        host.pause().resume();
    }

    private static String badge(TakeawayFragment tab, int id) {
        // The badge is expected as child 1 of the button's FrameLayout parent. Any other parent,
        // or a hidden badge, yields null, so null means no badge is shown.
        ViewGroup parent = (ViewGroup) tab.getView().findViewById(id).getParent();
        View badge = parent instanceof FrameLayout ? parent.getChildAt(1) : null;
        return badge != null && badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : null;
    }

    private Intent click(TakeawayFragment tab, int id) {
        // The id must start an activity; otherwise awaitStarted waits out the full timeout.
        tab.getView().findViewById(id).performClick();
        return awaitStarted(host.get());
    }

    // Job 1: the tab shows the bound stores, today's turnover and order count, the cloud printers (unbound there), and its links.
    @Test
    public void takeawayTabShowsStoresTurnoverAndPrinters() {
        // The terminal is seeded before the tab opens, so the tab's first load already lists it.
        terminal();
        TakeawayFragment tab = openTab();
        // With no store bound yet, the meituan button leads to a WebViewActivity authorization
        // page.
        Intent auth = click(tab, R.id.meituan);
        assertEquals(WebViewActivity.class.getName(), auth.getComponent().getClassName());
        WebView web = start(WebViewActivity.class, auth).findViewById(R.id.webView);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        // complete acts as the platform finishing authorization at the loaded URL and binds a
        // store with this name and address; it must report true.
        assertTrue(TakeawayCalls.complete(server.store(), shadowOf(web).getLastLoadedUrl(), "美团一号店", "和平路2号"));
        JsonObject order = new JsonObject();
        order.addProperty("totalFee", "58.50");
        // The same JsonObject is fed twice, the second time with orderStatus 5. After both feeds
        // the tab still expects one order and 58.50.
        TakeawayCalls.feedOrder(server.store(), 1, account().stores(1).get(0).get("storeId").getAsLong(), order);
        order.addProperty("orderStatus", 5);
        TakeawayCalls.feedOrder(server.store(), 1, account().stores(1).get(0).get("storeId").getAsLong(), order);

        reload();
        TextView turnover = tab.getView().findViewById(R.id.yye);
        ListView printers = tab.getView().findViewById(R.id.listView);
        // The tab fills its badge, turnover and printer list asynchronously, so all three are
        // polled in one await; badge "1" means one bound meituan store.
        await(() -> "1".equals(badge(tab, R.id.meituan)) && "￥ 58.50".equals(turnover.getText().toString())
                && printers.getAdapter() != null && printers.getAdapter().getCount() == 1);
        assertNull(badge(tab, R.id.elema));
        assertEquals("1", ((TextView) tab.getView().findViewById(R.id.dds)).getText().toString());
        View row = printers.getAdapter().getView(0, null, printers);
        // terminalIds "A1B2C3D4E5F6" is shown split into colon-separated pairs.
        assertEquals("A1:B2:C3:D4:E5:F6", ((TextView) row.findViewById(R.id.address1)).getText().toString());
        // lineStatus 3 from terminal() is shown as this online label.
        assertEquals("WIFI在线", ((TextView) row.findViewById(R.id.lineStatus)).getText().toString());
        printers.performItemClick(row, 0, 0);
        // Tapping a printer row passes the terminal's JSON in the "data" extra, so its deviceName
        // appears there.
        assertTrue(awaitStarted(host.get()).getStringExtra("data").contains("前台云打印机"));

        assertEquals(PushSettingsActivity.class.getName(), click(tab, R.id.backgroundRunning).getComponent().getClassName());
        assertEquals(TurnoverStatisticsActivity.class.getName(), click(tab, R.id.yyeLayout).getComponent().getClassName());
        assertEquals(2, click(tab, R.id.ddsLayout).getIntExtra("tab", -1));
        // Unlike the first click at the top of this test, a bound store now sends the same button
        // to BindingListActivity.
        assertEquals(BindingListActivity.class.getName(), click(tab, R.id.meituan).getComponent().getClassName());

        row.findViewById(R.id.unBinding).performClick();
        confirm();
        // Unbinding through the row's button and the confirm dialog removes the terminal from the
        // server store and empties the list.
        await(() -> server.store().terminals.isEmpty() && printers.getAdapter().getCount() == 0);
    }

    // Job 2: a Baidu store is bound from the tab by its id; the list adds a second one (the result carried back)
    // and unbinds one through the platform's unbind page.
    @Test
    public void baiduStoresAreBoundListedAndUnbound() throws Exception {
        TakeawayFragment tab = openTab();
        // With no store for this button, click must start BindingBaiduActivity, which bindBaidu
        // asserts before filling it in.
        bindBaidu(click(tab, R.id.baidu), "1001");
        reload();
        await(() -> "1".equals(badge(tab, R.id.baidu)));
        BindingListActivity list = start(BindingListActivity.class, click(tab, R.id.baidu));
        ListView stores = list.findViewById(R.id.listView);
        assertEquals(1, stores.getAdapter().getCount());
        list.findViewById(R.id.addBinding).performClick();
        Intent add = awaitStarted(list);
        bindBaidu(add, "1002");
        // Delivering RESULT_OK as if the add screen had returned makes the list fetch again, which
        // raises its count from 1 to 2.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        await(() -> stores.getAdapter().getCount() == 2);

        longPress(stores, 0);
        confirm();
        // Long-pressing row 0 and confirming must start the unbind page rather than unbinding
        // directly.
        Intent unbind = awaitStarted(list);
        assertEquals(UnbindingWebViewActivity.class.getName(), unbind.getComponent().getClassName());
        // Null name and address make complete perform the unbinding on the server before the page
        // reports it.
        assertTrue(TakeawayCalls.complete(server.store(), unbind.getStringExtra("url"), null, null));
        UnbindingWebViewActivity page = start(UnbindingWebViewActivity.class, unbind);
        WebView web = page.findViewById(R.id.webView);
        // The page that reports the unbinding takes no plain http parts.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // The page registers a JavaScript object under the name "app". Its class is not referenced
        // here, so onSuccess is looked up by reflection.
        Object bridge = shadowOf(web).getJavascriptInterface("app");
        bridge.getClass().getMethod("onSuccess").invoke(bridge);
        assertTrue(page.isFinishing());
        // Store 1001 from row 0 is gone, leaving 1002 first in the platform-3 list, where this
        // button's stores are kept.
        assertEquals(1002, account().stores(3).get(0).get("storeId").getAsLong());
    }

    private void bindBaidu(Intent intent, String storeId) {
        assertEquals(BindingBaiduActivity.class.getName(), intent.getComponent().getClassName());
        // Launches the screen the intent names, enters the store id and commits it.
        BindingBaiduActivity bind = start(BindingBaiduActivity.class, intent);
        ((EditText) bind.findViewById(R.id.mdid)).setText(storeId);
        bind.findViewById(R.id.commit).performClick();
        Intent auth = awaitStarted(bind);
        // The authorization started by the binding screen carries AUTHORIZATION 2, and the binding
        // screen finishes itself.
        assertEquals(2, auth.getIntExtra("AUTHORIZATION", -1));
        assertTrue(bind.isFinishing());
        // The store is named "星选" plus the id, for example "星选1001".
        assertTrue(TakeawayCalls.complete(server.store(), auth.getStringExtra("url"), "星选" + storeId, "和平路1号"));
    }

    // Error path, no store bound: Eleme opens its authorization page, and a list of Eleme stores that the server
    // no longer holds closes.
    @Test
    public void withNoStoreBoundElemeGoesToAuthorization() {
        TakeawayFragment tab = openTab();
        Intent auth = click(tab, R.id.elema);
        // The elema button's authorization intent carries AUTHORIZATION 1.
        assertEquals(1, auth.getIntExtra("AUTHORIZATION", -1));
        // KEY_DATA holds a JSON array of stores. Store 9 was never seeded, so the list closes
        // itself and shows a toast.
        Intent intent = new Intent(app, BindingListActivity.class).putExtra("KEY_DATA", "[{\"storeId\":9}]").putExtra("AUTHORIZATION", 1);
        BindingListActivity list = start(BindingListActivity.class, intent);
        await(list::isFinishing);
        assertEquals("门店状态发生变化,请重新登录!", toast());
    }

    // Error path: a store that the server no longer holds can't be unbound.
    @Test
    public void unbindingAStoreThatIsNotBoundFails() {
        JsonObject stale = new JsonObject();
        stale.addProperty("storeId", 42);
        stale.addProperty("userInfoId", USER);
        stale.addProperty("name", "旧店");
        // Store 42 was never put on the server, so the unbind request below is refused.
        Intent intent = new Intent(app, BindingListActivity.class).putExtra("KEY_DATA", "[" + stale + "]").putExtra("AUTHORIZATION", 0);
        BindingListActivity list = start(BindingListActivity.class, intent);
        longPress(list.findViewById(R.id.listView), 0);
        confirm();
        await(() -> "门店未绑定".equals(toast()));
        // A refused unbinding starts nothing; in particular the unbind page is not opened.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    // Job 5: the server's auto-order switch (off after confirming) and the local Bluetooth order printing switch.
    @Test
    public void orderSettingsSwitchTheServerAndTheLocalSetting() {
        OrderSettingsActivity settings = start(OrderSettingsActivity.class, new Intent(app, OrderSettingsActivity.class));
        Switch order = settings.findViewById(R.id.orderSwitch);
        // The switch is polled until it has a click listener, so the clicks below go through the
        // activity's handler after the server's setting has arrived.
        await(order::hasOnClickListeners);
        assertTrue(order.isChecked());
        order.performClick();
        // Backing out of the confirm dialog must leave the switch checked.
        ShadowAlertDialog.getLatestDialog().onBackPressed();
        // Runs pending main-looper tasks, so any revert of the switch would already have shown.
        idle();
        assertTrue(order.isChecked());
        order.performClick();
        confirm();
        // sysConfig returns the stored autoOrder config object; polling it shows the server's
        // change after the confirmed click sets status to 1.
        JsonObject config = TakeawayCalls.sysConfig(server.store(), USER, "autoOrder");
        await(() -> config.get("status").getAsInt() == 1);

        Switch printer = settings.findViewById(R.id.printerSwitch);
        assertTrue(printer.isChecked());
        printer.performClick();
        // This switch changes only the local preference, which defaults to true, and writes it at
        // once with no dialog.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("bluetooth_printer_order", true));
        assertEquals("仅通过WIFI或GPRS打印机打印订单", ((TextView) settings.findViewById(R.id.printerDesc)).getText().toString());
    }

    // Job 7: the cloud printer's ticket template is saved, loaded again and test-printed on the account's printer.
    @Test
    public void ticketTemplateIsSavedLoadedAndTestPrinted() {
        // Terminal 501 is seeded, so test prints land under key 501 in cloudPrints.
        terminal();
        WifiSmallTicketSetActivity form = start(WifiSmallTicketSetActivity.class, new Intent(app, WifiSmallTicketSetActivity.class));
        await(() -> account() != null);
        form.findViewById(R.id.print_test).performClick();
        // Test printing before the first save only shows a toast.
        assertEquals("请先保存再测试", toast());
        ((EditText) form.findViewById(R.id.head)).setText("欢迎光临");
        // bJia raises a count from 1 to 2. It is saved as printCount 2 on template index 1 and
        // shown in bCount when the form is reloaded.
        form.findViewById(R.id.bJia).performClick();
        form.findViewById(R.id.save).performClick();
        // One save stores four templates for the account.
        await(() -> account().templates.size() == 4);
        assertEquals(2, account().templates.get(1).get("printCount").getAsInt());
        form.findViewById(R.id.print_test).performClick(); // the saved form is test-printed at once
        await(() -> server.store().cloudPrints.containsKey(501));
        // Cleared so that the next wait can only be met by a new print.
        server.store().cloudPrints.clear();

        WifiSmallTicketSetActivity again = start(WifiSmallTicketSetActivity.class, new Intent(app, WifiSmallTicketSetActivity.class));
        await(() -> "欢迎光临".equals(((EditText) again.findViewById(R.id.head)).getText().toString()));
        assertEquals("2", ((TextView) again.findViewById(R.id.bCount)).getText().toString());
        again.findViewById(R.id.print_test).performClick();
        await(() -> server.store().cloudPrints.containsKey(501));
        assertTrue(server.store().cloudPrints.get(501).get(0).contains(hex("欢迎光临")));

        // The saved template shapes an order's cloud print: each group's copies (1 + 2 + 1 + 1), under its header.
        server.store().cloudPrints.clear();
        // feed returns the order with its orderId. OrderDetailedActivity.start starts from the
        // application, so the intent is taken from the app's shadow.
        OrderDetailedActivity.start(app, feed(1, 3, "36.00", null).get("orderId").getAsString());
        OrderDetailedActivity detail = start(OrderDetailedActivity.class, shadowOf(app).getNextStartedActivity());
        await(() -> "和平路8号".equals(((TextView) detail.findViewById(R.id.address)).getText().toString()));
        detail.findViewById(R.id.printerWifi).performClick();
        // Four templates with copies 1 + 2 + 1 + 1 give 5 pages for terminal 501.
        await(() -> server.store().cloudPrints.containsKey(501) && server.store().cloudPrints.get(501).size() == 5);
        for (String page : server.store().cloudPrints.get(501)) {
            // Every page must begin with the fixed prefix, then the saved header, and contain the
            // product.
            assertTrue(page.startsWith("1b40" + hex("欢迎光临")) && page.contains(hex("牛肉面")));
        }
    }

    // Job 7, error path: the cloud printer's test screen opened without a printer says so on test and clear.
    @Test
    public void cloudPrinterTestScreenWithoutAPrinterSaysSo() {
        WifiPrintTestActivity screen = start(WifiPrintTestActivity.class, new Intent(app, WifiPrintTestActivity.class));
        // Opened without a "data" extra, both buttons give the same toast.
        for (int button : new int[]{R.id.test, R.id.clear}) {
            screen.findViewById(button).performClick();
            assertEquals("打印机未选定", toast());
        }
    }

    // Job 7: the cloud printer's test screen, as the tab opens it: test print, clear the queue, set the volume.
    @Test
    public void cloudPrinterTestScreenPrintsClearsAndSetsTheVolume() {
        JsonObject terminal = terminal();
        Intent intent = new Intent(app, WifiPrintTestActivity.class).putExtra("data", terminal.toString());
        WifiPrintTestActivity screen = start(WifiPrintTestActivity.class, intent);
        // The device id is shown from the terminal's terminalIds, split into colon-separated
        // pairs.
        assertEquals("A1:B2:C3:D4:E5:F6", ((TextView) screen.findViewById(R.id.deviceId1)).getText().toString());
        screen.findViewById(R.id.test).performClick();
        await(() -> server.store().cloudPrints.containsKey(501));
        // Spaces are stripped before matching, since the page's hex may contain them.
        assertTrue(server.store().cloudPrints.get(501).get(0).replace(" ", "").contains(hex("APP打印测试")));
        await(() -> "数据已经提交到打印机".equals(toast()));
        screen.findViewById(R.id.clear).performClick();
        // Clearing the queue removes key 501 from cloudPrints.
        await(() -> !server.store().cloudPrints.containsKey(501));
        screen.findViewById(R.id.setVolume).performClick();
        AlertDialog volume = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Chooses item index 2 in the volume list. terminal is the same object held in the server
        // store, so the await sees volumeValue change to 2.
        shadowOf(volume).clickOnItem(2);
        volume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> terminal.has("volumeValue") && terminal.get("volumeValue").getAsInt() == 2);
    }

    /**
     * Seeds cloud printer 501 for USER with bindStatus 1 and lineStatus 3 and returns the stored
     * object itself, so tests can watch server-side changes to it.
     */
    private JsonObject terminal() {
        JsonObject terminal = new JsonObject();
        terminal.addProperty("id", 501);
        terminal.addProperty("userInfoId", USER);
        terminal.addProperty("deviceName", "前台云打印机");
        terminal.addProperty("terminalIds", "A1B2C3D4E5F6");
        terminal.addProperty("bindStatus", 1);
        terminal.addProperty("lineStatus", 3);
        server.store().terminals.add(terminal);
        return terminal;
    }

    /**
     * The store id is 3000 plus the platform, for example 3001 for platform 1. It is added only
     * when that platform has no store yet, so repeated feeds reuse it.
     */
    private long seedStore(int platform) {
        JsonObject store = new JsonObject();
        store.addProperty("storeId", 3000 + platform);
        store.addProperty("userInfoId", USER);
        store.addProperty("name", "一号店");
        // computeIfAbsent creates USER's takeaway account on first use.
        List<JsonObject> stores = server.store().takeaway.computeIfAbsent(USER, k -> new TakeawayAccount()).stores(platform);
        if (stores.isEmpty()) stores.add(store);
        return 3000 + platform;
    }

    /**
     * Builds an order with one product line: 2 items at 18 each, total 36. A null created leaves
     * orderCreateTime out.
     */
    private JsonObject feed(int platform, int status, String totalFee, String created) {
        JsonObject order = new JsonObject();
        order.addProperty("orderStatus", status);
        order.addProperty("totalFee", totalFee);
        order.addProperty("userFee", totalFee);
        order.addProperty("userName", "王先生");
        order.addProperty("userPhone", "13800001111_1234");
        order.addProperty("realPhone", "13900002222");
        order.addProperty("userAddress", "和平路8号");
        // For example, status 3 gives "MT3", the order number the Bluetooth test looks for on the
        // printout.
        order.addProperty("platformViewOrder", "MT" + status);
        if (created != null) order.addProperty("orderCreateTime", created);
        JsonObject product = new JsonObject();
        product.addProperty("name", "牛肉面");
        product.addProperty("productPrice", "18");
        product.addProperty("productAmount", 2);
        product.addProperty("totalFee", "36");
        JsonArray products = new JsonArray();
        products.add(product);
        order.add("productList", products);
        return TakeawayCalls.feedOrder(server.store(), platform, seedStore(platform), order);
    }

    // Job 3: today's orders in three tabs, an order's detail, its cloud print and the Meituan customer's real phone.
    @Test
    public void ordersAreListedShownCloudPrintedAndTheRealPhoneRevealed() {
        terminal();
        // Orders with statuses 3, 5 and 9 each land in a different tab, which is why every tab
        // label reads (1).
        JsonObject running = feed(1, 3, "36.00", null);
        feed(1, 5, "20.00", null);
        feed(1, 9, "15.00", null);
        Intent listIntent = click(openTab(), R.id.orderList);
        OrderListActivity list = start(OrderListActivity.class, listIntent);
        TabLayout tabs = list.findViewById(R.id.tabLayout);
        await(() -> "已完成(1)".equals(String.valueOf(tabs.getTabAt(2).getText())));
        assertEquals("进行中(1)", String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals("已取消/退单(1)", String.valueOf(tabs.getTabAt(1).getText()));
        tabs.getTabAt(0).select();
        RecyclerView orders = list.findViewById(R.id.recyclerView);
        // Measuring and laying out by hand makes the RecyclerView bind view holders; without it
        // findViewHolderForAdapterPosition returns null.
        orders.measure(0, 0);
        orders.layout(0, 0, 480, 800);
        orders.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detailIntent = awaitStarted(list);
        assertTrue(detailIntent.getStringExtra("OrderDetailed").contains(running.get("orderId").getAsString()));

        OrderDetailedActivity detail = start(OrderDetailedActivity.class, detailIntent);
        TextView phone = detail.findViewById(R.id.phone);
        // The phone first shows the masked userPhone. The realPhone appears only after the
        // showPhone menu item is confirmed.
        await(() -> "13800001111_1234".equals(phone.getText().toString()));
        assertEquals("和平路8号", ((TextView) detail.findViewById(R.id.address)).getText().toString());
        assertEquals("#1", ((TextView) detail.findViewById(R.id.orderIndex)).getText().toString());
        detail.findViewById(R.id.printerWifi).performClick();
        await(() -> server.store().cloudPrints.containsKey(501));
        assertTrue(server.store().cloudPrints.get(501).get(0).contains(hex("牛肉面")));

        shadowOf(detail).clickMenuItem(R.id.showPhone);
        confirm();
        await(() -> "真实号码: 13900002222".equals(phone.getText().toString()));
    }

    // Error path: an order that the server doesn't know (as a push may name it) is not shown.
    @Test
    public void anUnknownOrderIsNotShown() {
        // The id was never fed, so the server does not know it.
        OrderDetailedActivity.start(app, "no-such-order");
        Intent intent = shadowOf(app).getNextStartedActivity();
        OrderDetailedActivity detail = start(OrderDetailedActivity.class, intent);
        await(() -> "订单不存在".equals(toast()));
        // Nothing is filled in for an unknown order; the name stays empty.
        assertEquals("", ((TextView) detail.findViewById(R.id.name)).getText().toString());
    }

    // Job 4: pushes are stored as messages; a tapped order push opens the order, another opens the message list.
    @Test
    public void pushesAreStoredAndOpenTheOrderOrTheMessageList() {
        // With this preference off, receiving the order push runs without the Bluetooth print
        // path, which the Bluetooth test covers.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("bluetooth_printer_order", false).commit();
        JsonObject order = feed(2, 3, "36.00", null);
        Bundle push = new Bundle();
        push.putString(JPushInterface.EXTRA_NOTIFICATION_TITLE, "新订单");
        push.putString(JPushInterface.EXTRA_ALERT, "您有新的饿了么订单");
        // The extra JSON wraps its payload in "data". msgType 1 with an orderId marks an order
        // push; the notice below uses msgType 0 with no order.
        push.putString(JPushInterface.EXTRA_EXTRA, "{\"data\":{\"msgType\":1,\"orderId\":\"" + order.get("orderId").getAsString() + "\"}}");
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(app.getPackageName()).putExtras(push));
        Bundle notice = new Bundle();
        notice.putString(JPushInterface.EXTRA_ALERT, "系统维护通知");
        notice.putString(JPushInterface.EXTRA_EXTRA, "{\"data\":{\"msgType\":0}}");
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(app.getPackageName()).putExtras(notice));
        // Runs the broadcast receivers queued on the main looper before the stored messages are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        MyMessage mine = new MyMessage();
        mine.setReceiveID(String.valueOf(USER));
        List<MyMessage> stored = new MessageDao(app).listMessages(mine);
        // Both pushes are stored for receiveID USER, and both stay unread.
        assertEquals(2, stored.size());
        assertEquals(2, new MessageDao(app).countUnreadMessages(mine));

        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName()).putExtras(push));
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the order push starts OrderDetailedActivity with the order's JSON in the
        // "OrderDetailed" extra.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderDetailedActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("OrderDetailed").contains(order.get("orderId").getAsString()));
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName()).putExtras(notice));
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the notice starts the message list instead.
        Intent messages = shadowOf(app).getNextStartedActivity();
        NotificationMessageListActivity list = start(NotificationMessageListActivity.class, messages);
        assertEquals(2, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
        // Showing the message list marks all of USER's messages read.
        assertEquals(0, new MessageDao(app).countUnreadMessages(mine));
    }

    // Jobs 3 and 4 on the Bluetooth printer: a new order's push prints the order, a cancellation's push prints a
    // cancel slip, and the detail screen prints the order again.
    @Test
    public void ordersPrintOnTheBluetoothPrinter() throws Exception {
        // connectPrinter returns the stream that collects every byte written to the paired
        // printer.
        ByteArrayOutputStream printed = connectPrinter();
        JsonObject order = feed(1, 3, "36.00", null);
        String data = "{\"msgType\":1,\"orderId\":\"" + order.get("orderId").getAsString() + "\"}";
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, data));
        await(() -> contains(printed, hex("牛肉面")));

        order.addProperty("orderStatus", 5);
        // The cancel push is a deep copy, so msgType and cancelReason stay out of the order JSON
        // given to the detail screen below.
        JsonObject cancel = order.deepCopy();
        cancel.addProperty("msgType", 2);
        cancel.addProperty("cancelReason", "用户取消");
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, cancel.toString()));
        // The cancel slip must contain the fixed byte sequence and the reason text.
        await(() -> contains(printed, "1b2323504c4d4335") && contains(printed, hex("取消原因：用户取消")));

        OrderDetailedActivity detail = start(OrderDetailedActivity.class, new Intent(app, OrderDetailedActivity.class)
                .putExtra("OrderDetailed", order.toString()));
        await(() -> "和平路8号".equals(((TextView) detail.findViewById(R.id.address)).getText().toString()));
        // reset takes the same lock that hex() holds while it reads, so a read never overlaps the
        // clearing.
        synchronized (printed) {
            printed.reset();
        }
        detail.findViewById(R.id.printerBluetooth).performClick();
        // Reprinting the order, whose status is now 5, gives the cancel heading and order number
        // MT3.
        await(() -> contains(printed, hex("订单取消")) && contains(printed, hex("订单号：MT3")));
    }

    /**
     * Builds a push broadcast for this app's package, with the payload wrapped as {"data": ...}.
     */
    private Intent push(String action, String data) {
        return new Intent(action).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_ALERT, "订单消息").putExtra(JPushInterface.EXTRA_EXTRA, "{\"data\":" + data + "}");
    }

    private static boolean contains(ByteArrayOutputStream printed, String hex) {
        return hex(printed).contains(hex);
    }

    private static String hex(ByteArrayOutputStream printed) {
        synchronized (printed) {
            StringBuilder sb = new StringBuilder();
            // Masking with 0xff gives two lowercase hex digits per byte, for example -1 becomes
            // "ff".
            for (byte b : printed.toByteArray()) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        }
    }

    // The paired printer stand-in answers the model query with a model that takes orders; MainActivity connects it at
    // start and passes its printer check (no woid).
    private ByteArrayOutputStream connectPrinter() throws Exception {
        // The paired printer answers with model "BT58-MC", which takes orders.
        ByteArrayOutputStream printed = printerOn(pairedPrinter("00:11:22:33:44:55"), "BT58-MC");
        // These permissions are granted before connectAtStart.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION");
        connectAtStart(app, "00:11:22:33:44:55");
        return printed;
    }

    // Job 6: recent days' turnover; a day opens its orders, and its income is copied into the calendar wallet.
    @Test
    public void turnoverOfRecentDaysOpensOrdersAndFillsTheWallet() {
        // Yesterday is now minus 86400000 ms (24 h) as yyyy-MM-dd; Locale.US keeps the digits
        // ASCII to match the date the app sends.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
        feed(3, 9, "30.00", null);
        // Today's order of 30.00 and yesterday's of 20.00, created at noon, fall on different
        // rows.
        feed(3, 9, "20.00", yesterday + " 12:00:00");
        TurnoverStatisticsActivity stats = start(TurnoverStatisticsActivity.class, new Intent(app, TurnoverStatisticsActivity.class));
        SwipeMenuListView days = stats.findViewById(R.id.listView);
        // The list covers seven recent days; row 0 is today and row 1 is yesterday.
        await(() -> days.getAdapter().getCount() == 7);
        assertEquals("￥ 30.00", ((TextView) stats.findViewById(R.id.yye)).getText().toString());
        ViewGroup row = (ViewGroup) days.getAdapter().getView(1, null, days);
        assertEquals("￥ 20.00", ((TextView) row.findViewById(R.id.fee)).getText().toString());
        // Tapping yesterday's row opens its orders, with the "date" extra in yyyy-MM-dd.
        days.performItemClick(row, 1, 1);
        Intent orders = awaitStarted(stats);
        assertEquals(yesterday, orders.getStringExtra("date"));
        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        RunningAccount wallet = new RunningAccountDao(app).findAccount(USER, yesterday + " 00:00:00");
        assertEquals(20.0, wallet.getIncome(), 0.001);
    }

    private static String hex(String text) {
        StringBuilder sb = new StringBuilder();
        // GB18030 is the encoding the expected printer bytes are compared in, so Chinese text
        // matches byte for byte.
        for (byte b : text.getBytes(java.nio.charset.Charset.forName("GB18030"))) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    // The message list's checks: a cleared selection leaves nothing checked, and removed rows leave no check behind.
    @Test
    public void messageChecksAreClearedAndRemovedWithTheirRows() {
        List<MyMessage> rows = new java.util.ArrayList<>();
        // Three empty messages are enough, since only the checks are tested.
        for (int i = 0; i < 3; i++) rows.add(new MyMessage());
        MessageAdapter adapter = new MessageAdapter(app, rows);
        FrameLayout parent = new FrameLayout(app);
        // Clicking the checkbox in a newly made view checks row 0.
        adapter.getView(0, null, parent).findViewById(R.id.checkBox).performClick();
        adapter.clearSelection();
        assertTrue(adapter.getCheckedItems().isEmpty());

        adapter.getView(0, null, parent).findViewById(R.id.checkBox).performClick();
        // removeChecked removes rows from the same list given to the adapter, so rows drops from 3
        // to 2.
        adapter.removeChecked();
        assertEquals(2, rows.size());
        // Row 0 now holds what was row 1, and it must not take over the removed row's check.
        assertFalse(((android.widget.CheckBox) adapter.getView(0, null, parent).findViewById(R.id.checkBox)).isChecked());
    }
}
