/*
 * Robolectric tests that drive real activities and fragments against a local StubServer. Each test
 * builds a screen, taps its views, lets the main looper run, and then checks the started intents,
 * stored rows, server store and shown text. setUp starts the server and logs in with id 5 before
 * every test; tearDown stops the server and puts back the default locale.
 */
package com.PelbeVan.print;

import static org.junit.Assert.*;
import static com.PelbeVan.print.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.PelbeVan.print.activity.CompanyIntroductionActivity;
import com.PelbeVan.print.activity.FeedbackActivity;
import com.PelbeVan.print.activity.HelpActivity;
import com.PelbeVan.print.activity.NotificationMessageListActivity;
import com.PelbeVan.print.activity.ShoppingCartActivity;
import com.PelbeVan.print.activity.StandardImageViewActivity;
import com.PelbeVan.print.activity.TroubleshootingActivity;
import com.PelbeVan.print.adapter.ChatAdapter;
import com.PelbeVan.print.bean.MyMessage;
import com.PelbeVan.print.bean.RunningAccount;
import com.PelbeVan.print.calendar.CalendarAdapter;
import com.PelbeVan.print.calendar.CalendarFragment;
import com.PelbeVan.print.dao.MessageDao;
import com.PelbeVan.print.dao.RunningAccountDao;
import com.PelbeVan.print.main.AboutUsFragment;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.util.PrintPreferences;
import com.google.gson.JsonObject;
import com.mivonia.base.activity.AboutUsActivity;
import com.mivonia.base.activity.ExitApplicationActivity;
import com.mivonia.base.activity.DeviceModelActivity;
import com.mivonia.base.activity.LanguageListActivity;
import com.mivonia.base.activity.SplashActivity;
import com.mivonia.base.activity.WebViewActivity;
import com.mivonia.base.broadcast.CodeReceiver;
import com.mivonia.base.core.BaseApplication;
import com.mivonia.base.core.ScanActivity;
import com.mivonia.base.data.LocaleUtils;
import com.mivonia.base.model.LanguageDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import server.AboutCalls;
import server.StubServer;

/** Feedback, about us and its screens, the calendar wallet, web pages and the framework's own screens (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private StubServer server;
    private BaseApplication app;
    /**
     * Captured at construction so tearDown can undo the Locale.setDefault in the calendar test.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        // serve and logIn come from TestSupport; the 5 passed here is the key the later tests use
        // in the server store and the DAOs.
        server = serve(app);
        logIn(app, 5, null, "Shop", true);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        server.stop();
    }

    /**
     * Polls up to 150 times. Each round waits 20 ms of real time for background work and then runs
     * 300 ms of queued main-thread tasks, so a condition gets about 3 s before the final
     * assertTrue fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the main screen and taps its left menu's tab. */
    private static Fragment tab(int index) {
        FragmentActivity main = (FragmentActivity) Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) ((RadioGroup) main.findViewById(R.id.radioGroup)).getChildAt(index)).performClick();
        // Idling lets the fragment transaction started by the click commit before the fragments
        // are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getId() == R.id.rightFrameLayout) return f;
        }
        // Null when no visible fragment sits in rightFrameLayout.
        return null;
    }

    /**
     * Consumes the next started intent. An explicit intent gives the target class name; an
     * implicit one gives its action and data joined by a space, such as ACTION_DIAL and a tel:
     * URI.
     */
    private String started(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getData();
    }

    @Test
    public void feedbackChatSendsTextAndImageAndReloadsOnAnAnswer() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        ChatAdapter adapter = (ChatAdapter) list.getAdapter();
        EditText content = activity.findViewById(R.id.content);
        Button send = activity.findViewById(R.id.send);
        // An empty (or one-character) message can't be sent.
        assertFalse(send.isEnabled());
        // Surrounding spaces don't count: " a " has three characters and still leaves send
        // disabled.
        content.setText(" a ");
        assertFalse(send.isEnabled());

        content.setText("打印机不出纸");
        assertTrue(send.isEnabled());
        send.performClick();
        // Waits for both the new message row and the cleared input, which together show that the
        // send went through.
        await(() -> adapter.getItemCount() == 1 && content.length() == 0);
        assertEquals("打印机不出纸", adapter.getMessage(0).getQuestion_content());
        // The server keeps the conversation under the same id 5, and the app has saved its
        // question_id in PrintPreferences.
        JsonObject talk = server.store().questions.get("5");
        assertEquals(talk.get("question_id").getAsString(), new PrintPreferences(app).getQuestionId());

        // An image is picked, uploaded (multipart) and sent as a type-1 message.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.photo).performClick();
        // The photo button opens the multi-image selector; its result carries the chosen paths in
        // select_result.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals("me.nereo.multi_image_selector.MultiImageSelectorActivity", pick.getComponent().getClassName());
        File image = File.createTempFile("paper", ".png");
        // Small file whose exact bytes are later compared with what the server received.
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(image.getPath()))));
        await(() -> adapter.getItemCount() == 2);
        String url = adapter.getMessage(1).getQuestion_content();
        assertEquals(1, adapter.getMessage(1).getContent_type());
        // The message's content is the uploaded file's URL, and its last path segment is the key
        // of the file in the server store.
        assertArrayEquals(Files.readAllBytes(image.toPath()), server.store().files.get(url.substring(url.lastIndexOf('/') + 1)));

        // A failed upload (the picked file is gone) sends nothing and says why.
        activity.findViewById(R.id.photo).performClick();
        // Same flow with a path that does not exist, so the upload fails.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(image.getPath() + ".gone"))));
        await(() -> ShadowToast.getLatestToast() != null);
        // Still two entries on the server, because the failed image added nothing.
        assertEquals(2, talk.getAsJsonArray("questionContentList").size());

        // The staff answers; the message broadcast reloads the conversation.
        AboutCalls.answer(server.store(), "5", "请检查纸卷");
        activity.sendBroadcast(new Intent("com.PelbeVan.print.message"));
        await(() -> adapter.getItemCount() == 3);
        assertEquals("请检查纸卷", adapter.getMessage(2).getQuestion_content());

        // Tapping the image message opens it in the viewer.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        // RecyclerView creates no view holders until it is measured and laid out, so
        // findViewHolderForAdapterPosition would otherwise give null.
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(StandardImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the same URL that the message holds.
        assertEquals(url, viewer.getStringExtra("imagePath"));
    }

    @Test
    public void aboutUsShowsVersionAndBadgesAndOpensItsScreens() throws Exception {
        // Two staff answers and one stored notification message are set up before the tab opens,
        // and the badge waits for all three.
        AboutCalls.answer(server.store(), "5", "已处理");
        AboutCalls.answer(server.store(), "5", "请重试");
        MyMessage message = new MyMessage();
        message.setReceiveID("5");
        message.setTitle("通知");
        new MessageDao(app).insertMessage(message);
        AboutUsFragment fragment = (AboutUsFragment) tab(7);
        FragmentActivity host = fragment.getActivity();
        View root = fragment.getView();
        assertEquals(app.getVersionName(), ((TextView) root.findViewById(R.id.versionCode)).getText().toString());
        await(() -> fragment.getBadgeCount() == 3);

        // Paired by index: each link id must start the screen at the same place in screens.
        int[] links = {R.id.troubleshooting, R.id.companyIntroduction, R.id.shoppingCart, R.id.notificationMessage};
        Class<?>[] screens = {TroubleshootingActivity.class, CompanyIntroductionActivity.class, ShoppingCartActivity.class,
                NotificationMessageListActivity.class};
        for (int i = 0; i < links.length; i++) {
            root.findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), started(host));
        }
        root.findViewById(R.id.feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), started(host));
        // Opening feedback lowers the badge to 1 and sends the same message broadcast that reloads
        // the chat.
        assertEquals(1, fragment.getBadgeCount());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.PelbeVan.print.message".equals(i.getAction())));
        root.findViewById(R.id.telephone).performClick();
        // The phone link asks first; only the positive button dials, and the dial intent appears
        // after the looper runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_DIAL + " tel:000-000-0000", started(host));

        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        cart.findViewById(R.id.shppingPrinter).performClick();
        // The cart's printer link opens the supplies URL from resources as a VIEW intent.
        assertEquals(Intent.ACTION_VIEW + " " + app.getString(R.string.url_printers_supplies_1), started(cart));
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), started(help));
        // Each title is read from the screen's action bar after setup.
        assertEquals("公司介绍", Robolectric.buildActivity(CompanyIntroductionActivity.class).setup().get().getSupportActionBar().getTitle());
        assertEquals("疑难解答", Robolectric.buildActivity(TroubleshootingActivity.class).setup().get().getSupportActionBar().getTitle());
    }

    @Test
    public void calendarWalletStoresADayAndTotalsMonthAndYear() throws Exception {
        // A locale with a decimal comma still stores and shows amounts with a point.
        Locale.setDefault(Locale.GERMANY);
        // Tab 8 holds the calendar; its title shows year and month followed by a tab character.
        CalendarFragment fragment = (CalendarFragment) tab(8);
        View root = fragment.getView();
        TextView title = root.findViewById(R.id.currentMonth);
        Calendar now = Calendar.getInstance();
        int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1;
        assertEquals(y + "年" + m + "月\t", title.getText().toString());

        GridView grid = (GridView) ((ViewFlipper) root.findViewById(R.id.flipper)).getChildAt(0);
        // Day 1's cell is getFirstDayOffset() - 7, so day 15 is 14 cells later: with an offset of
        // 10, day 1 is cell 3 and day 15 is cell 17.
        int day15 = ((CalendarAdapter) grid.getAdapter()).getFirstDayOffset() - 7 + 14;
        grid.performItemClick(null, day15, day15);
        assertEquals(y + "年" + m + "月15日", title.getText().toString());

        EditText income = root.findViewById(R.id.income), expenditure = root.findViewById(R.id.expenditure);
        // Amounts over 999999.99 or with more than two decimals are taken back as they are typed.
        income.setText("999999");
        // Each append passes through the field's input check; a seventh integer digit or a third
        // decimal is dropped, and the text stays as it was.
        income.append("9");
        assertEquals("999999", income.getText().toString());
        income.setText("120.50");
        income.append("1");
        assertEquals("120.50", income.getText().toString());
        expenditure.setText("20.25");
        root.findViewById(R.id.save).performClick();

        RunningAccountDao dao = new RunningAccountDao(app);
        // Rows are keyed by id 5 and the day at midnight with the month zero-padded, so month 3
        // gives -03-15.
        String key = String.format("%d-%02d-15 00:00:00", y, m);
        RunningAccount stored = dao.findAccount(5, key);
        assertEquals(120.5, stored.getIncome(), 0.001);
        assertEquals(20.25, stored.getExpenditure(), 0.001);
        assertEquals("月收入: 120.5", ((TextView) root.findViewById(R.id.currnetMonthIncome)).getText().toString());
        assertEquals("年支出: 20.25", ((TextView) root.findViewById(R.id.currentYearExpenditure)).getText().toString());

        // The same day saved again is overwritten, not added.
        income.setText("100");
        root.findViewById(R.id.save).performClick();
        assertEquals(100, dao.findAccount(5, key).getIncome(), 0.001);
        // A whole amount shows as 100.0, so the totals are printed as doubles.
        assertEquals("月收入: 100.0", ((TextView) root.findViewById(R.id.currnetMonthIncome)).getText().toString());
        // A lone point starts an amount; saved as it is, it counts as 0.
        income.setText(".");
        root.findViewById(R.id.save).performClick();
        assertEquals(0, dao.findAccount(5, key).getIncome(), 0.001);

        root.findViewById(R.id.nextMonth).performClick();
        // m % 12 + 1 wraps month 12 to 1, and only then does the year step on; the new month has
        // no rows, so its income is 0.0.
        assertEquals((m == 12 ? y + 1 : y) + "年" + (m % 12 + 1) + "月\t", title.getText().toString());
        assertEquals("月收入: 0.0", ((TextView) root.findViewById(R.id.currnetMonthIncome)).getText().toString());
        root.findViewById(R.id.prevMonth).performClick();
    }

    @Test
    public void webPageShowsTitleAndUrlAndItsBridgeScans() throws Exception {
        // The stub server hosts the page and returns its URL, which the screen must load
        // unchanged.
        String url = server.addFile("help.html", "<html><body>help</body></html>".getBytes());
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("title", "帮助").putExtra("url", url);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("帮助", activity.getSupportActionBar().getTitle());
        WebView web = activity.findViewById(com.mivonia.base.R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // The bridge registered under the name Activity is called by reflection, as a page script
        // would call it.
        Object bridge = shadowOf(web).getJavascriptInterface("Activity");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Method scan = bridge.getClass().getMethod("nativeStartScan", int.class);
        scan.setAccessible(true);
        scan.invoke(bridge, 0);
        Intent capture = shadowOf(activity).getNextStartedActivity();
        // With the camera permission granted, the scan starts the capture action at once.
        assertEquals(ScanActivity.CAPTURE_ACTIVITY, capture.getAction());
        assertEquals(8, capture.getIntExtra("isConnection", -1));
        // A continuous-scan result that holds a single quote is broadcast back to the screen.
        activity.sendBroadcast(new Intent(ScanActivity.ACTION_CONTINUOUS_SCAN).putExtra("result", "A'1").putExtra("isContinuousScanning", true));
        shadowOf(Looper.getMainLooper()).idle();
        // The quote arrives escaped with a backslash, so it can't end the JavaScript string that
        // carries the result.
        assertEquals("javascript:jsScanResult('A\\'1', 'true')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aboutTapsOpenTheLanguageListAndAChoiceIsKept() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        TextView version = about.findViewById(com.mivonia.base.R.id.versionCode);
        assertEquals(app.getVersionName(), version.getText().toString());
        // Four taps on the version start nothing; the fifth opens the language list.
        for (int i = 0; i < 4; i++) version.performClick();
        assertNull(shadowOf(about).getNextStartedActivity());
        version.performClick();
        Intent open = shadowOf(about).getNextStartedActivity();
        assertEquals(LanguageListActivity.class.getName(), open.getComponent().getClassName());

        LanguageListActivity languages = Robolectric.buildActivity(LanguageListActivity.class, open).setup().get();
        // The list is found as the first child of the content frame.
        ListView list = (ListView) ((android.view.ViewGroup) languages.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, list.getCount());
        assertEquals("English", list.getItemAtPosition(1));
        // Position 2 is Traditional Chinese (zh_TW); the choice is saved and the list screen
        // closes.
        list.performItemClick(null, 2, 2);
        assertEquals(new Locale("zh", "TW"), LocaleUtils.getSavedLocale(app));
        assertTrue(languages.isFinishing());
    }

    @Test
    public void splashDownloadsTheLanguageTableThenOpensTheLogin() throws Exception {
        // Each row is a string id with its text in three languages, lan0 to lan2; both rows go
        // into the server store.
        for (String[] row : new String[][]{{"打印", "打印", "Print"}, {"设置", "设置", "Settings"}}) {
            JsonObject language = new JsonObject();
            language.addProperty("strid", row[0]);
            language.addProperty("lan0", row[0]);
            language.addProperty("lan1", row[1]);
            language.addProperty("lan2", row[2]);
            server.store().languages.add(language);
        }
        // Switched on before the splash screen is built; that screen then stores both rows and
        // finishes.
        app.getAppConfig().getLanguageConfig().setEnable(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> splash.isFinishing());
        assertEquals(2, new LanguageDao(app).queryAll().size());
        // The next screen is opened through the config's default action, not a named class.
        assertEquals(app.getAppConfig().getDefaultAction(), shadowOf(splash).getNextStartedActivity().getAction());
        // The splash screen also broadcasts a launcher shortcut install.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())));
    }

    @Test
    public void secretCodesOpenTheirScreensAndExitClearsTheTask() {
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Each code is delivered straight to the first receiver registered for it, in this order.
        for (String host : new String[]{"9353", "9425"}) {
            Intent code = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://" + host));
            // The manifest's SECRET_CODE receiver gets the dialer's code.
            shadowOf(app).getReceiversForIntent(code).get(0).onReceive(app, code);
        }
        // Set before the device model screen is built, because that screen shows manufacturer and
        // model joined by a space.
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("P9");
        // Started intents come out in code order: first 9353's, resolved through the package
        // manager to DeviceModelActivity, then 9425's with SERVER_CODE_ACTION.
        Intent model = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceModelActivity.class.getName(), app.getPackageManager().resolveActivity(model, 0).activityInfo.name);
        Activity screen = Robolectric.buildActivity(DeviceModelActivity.class, model).setup().get();
        assertEquals("Acme P9", ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
        assertEquals(CodeReceiver.SERVER_CODE_ACTION, shadowOf(app).getNextStartedActivity().getAction());

        FragmentActivity any = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // confirmExit shows a dialog; its positive button starts ExitApplicationActivity, which is
        // already finishing once created.
        app.confirmExit(any);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent exit = shadowOf(app).getNextStartedActivity();
        assertEquals(ExitApplicationActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(ExitApplicationActivity.class, exit).create().get().isFinishing());
    }

    // The page's script calls the bridge from its own thread; the page takes no plain http parts.
    @Test
    public void webBridgeShowsProgressFromThePageThreadAndMixedContentIsRefused() throws Exception {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView web = activity.findViewById(com.mivonia.base.R.id.webView);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        Object bridge = shadowOf(web).getJavascriptInterface("Activity");
        // Holds anything the bridge call throws on the other thread, since an exception there
        // would not fail the test by itself.
        Throwable[] thrown = new Throwable[1];
        Thread page = new Thread(() -> {
            try {
                bridge.getClass().getMethod("dismissProgressBar").invoke(bridge);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        page.start();
        page.join();
        // Idling the main looper lets any work the bridge posted run before the visibility check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(thrown[0]);
        assertEquals(View.GONE, activity.findViewById(com.mivonia.base.R.id.progressBar).getVisibility());
    }
}
