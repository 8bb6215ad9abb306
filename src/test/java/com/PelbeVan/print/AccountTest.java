/*
 * Drives the app's start, login, registration, password, main-screen, server-choice and update
 * flows under Robolectric, through the real activities, services and receivers. Each test talks to
 * a StubServer that setUp starts and tearDown stops, and seeds it through seedUser or the server's
 * store. Activities are started from the intents the previous screen produced, so each test
 * follows the same path a user would. The static helpers below (launch, logIn, tab, deliver,
 * receiveSms, waitFor) are shared so that every test resolves, starts and waits on screens the
 * same way.
 */
package com.PelbeVan.print;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static com.PelbeVan.print.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.PelbeVan.print.activity.APPUpdateTipsActivity;
import com.PelbeVan.print.activity.LoginActivity;
import com.PelbeVan.print.activity.RegisterActivity;
import com.PelbeVan.print.activity.ServerSelectActivity;
import com.PelbeVan.print.activity.StartActivity;
import com.PelbeVan.print.calendar.CalendarFragment;
import com.PelbeVan.print.main.*;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.service.CheckUpdateService;
import com.PelbeVan.print.service2.BaseService;
import com.PelbeVan.print.util.PrintPreferences;
import com.google.gson.JsonObject;
import com.mivonia.base.activity.AppUpdateActivity;
import com.mivonia.base.activity.ServerActivity;
import com.mivonia.base.core.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Issue 3: start, account and the main screen, through the app's own screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The phone number every seeded user, login and SMS code is keyed by in the server's users and
     * authCodes maps.
     */
    static final String PHONE = "13800000001";
    private StubServer server;
    private BaseApplication app;
    private PrintPreferences prefs;

    @Before
    public void setUp() {
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        // The server that serve returns is kept so tearDown can stop it after every test.
        server = serve(app);
        prefs = new PrintPreferences(app);
        // The flag is static, so a value left by an earlier test would leak into the later
        // assertTrue on it in newVersionIsOfferedAndDownloaded.
        APPUpdateTipsActivity.showing = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- job 1: splash, first run, cached ad, auto-login
    @Test
    public void splashLeadsToLoginOnFirstRunAndLogsTheSavedUserInLater() {
        // The seeded password must match the one logIn types later, or the first run never reaches
        // MainActivity.
        seedUser("secret1");
        server.store().launcherAd.addProperty("imagePath", server.addFile("ad.png", new byte[]{1}));
        server.store().launcherAd.addProperty("url", "https://shop.example/ad");
        Activity start = launch(launcherIntent());
        assertEquals(app.getVersionName(), text(start, R.id.versionCode));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())));
        // The first launch fetches the ad in the background, so the test waits until it is cached
        // before letting the splash delay run out.
        waitFor(() -> prefs.getAdvertisementVO() != null);
        // Advancing the main looper three seconds lets the splash's delayed step fire and start
        // the next screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity login = launch(shadowOf(start).getNextStartedActivity());
        assertTrue(login instanceof LoginActivity);
        assertTrue(start.isFinishing());
        assertEquals(MainActivity.class.getName(), logIn(login, "secret1").getComponent().getClassName());

        // The second launch finds both the cached ad and the saved login, so it should skip
        // LoginActivity and go straight to MainActivity.
        Activity again = launch(launcherIntent());
        waitFor(() -> again.findViewById(R.id.go).isShown());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // Tapping the cached ad must open its url; the assertNull after it proves the tap started
        // exactly one activity.
        again.findViewById(R.id.imageView).performClick();
        assertEquals(Uri.parse("https://shop.example/ad"), shadowOf(again).getNextStartedActivity().getData());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    // ---- job 2: log in; empty field and wrong password refused
    @Test
    public void loginSavesTheUserAndOpensTheMainScreen() {
        seedUser("secret1");
        Activity login = launch(new Intent(app.getAppConfig().getDefaultAction()));
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.login).performClick();
        // The empty-phone refusal is checked without waitFor because it appears before any server
        // call, while the wrong-password toast below only arrives with the server's reply.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.phone, PHONE);
        type(login, R.id.password, "wrong1");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login must leave nothing saved.
        assertNull(prefs.getLoginUserInfo());

        logIn(login, "secret1");
        User user = prefs.getLoginUserInfo();
        assertEquals(7, user.getId());
        assertEquals("secret1", user.getPassword());
        // The push alias is the user id as text, the 7 that seedUser gave the account.
        assertEquals("7", prefs.getJpushAlias());
        assertTrue(login.isFinishing());
    }

    // ---- job 3: register with the SMS code, then log in with what the screen hands back
    @Test
    public void registerWithTheSmsCodeThenLogIn() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        Activity login = launch(new Intent(app.getAppConfig().getDefaultAction()));
        login.findViewById(R.id.register).performClick();
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        Activity register = launch(toRegister);
        type(register, R.id.name, "Shop");
        type(register, R.id.phone, PHONE);
        register.findViewById(R.id.getVerificationCode).performClick();
        // The button turning disabled shows the code request was sent; only after that does
        // authCodes hold a code for PHONE.
        waitFor(() -> !register.findViewById(R.id.getVerificationCode).isEnabled());
        String code = server.store().authCodes.get(PHONE);
        // This always types a code that differs from the real one: if the server issued "000000"
        // the field gets "111111", otherwise "000000", so the next submit must be refused.
        type(register, R.id.verificationCode, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.password, "secret1");
        type(register, R.id.confirmPassword, "secret1");
        register.findViewById(R.id.submitRegister).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // The SMS carries the real code; the screen is expected to pull it from the text and fill
        // the field itself, which the next line checks.
        receiveSms("【示例科技】您正在注册，验证码为：" + code + "，5分钟内有效。");
        assertEquals(code, text(register, R.id.verificationCode));
        register.findViewById(R.id.submitRegister).performClick();
        waitFor(() -> dialog() != null);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("Shop", server.store().users.get(PHONE).get("nickName").getAsString());

        // Separately built activities are not linked, so the register screen's result is handed to
        // the login screen by hand to check it fills in the phone.
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertEquals(PHONE, text(login, R.id.phone));
        login.findViewById(R.id.login).performClick();
        waitFor(() -> prefs.getLoginUserInfo() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- job 3: reset a forgotten password
    @Test
    public void resetAForgottenPasswordWithTheSmsCode() {
        seedUser("secret1");
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        Activity login = launch(new Intent(app.getAppConfig().getDefaultAction()));
        login.findViewById(R.id.forgetPassword).performClick();
        Intent toReset = shadowOf(login).getNextStartedActivity();
        Activity reset = launch(toReset);
        // In reset mode the name field is hidden; only phone, code and passwords are asked for.
        assertFalse(reset.findViewById(R.id.name).isShown());
        type(reset, R.id.phone, PHONE);
        reset.findViewById(R.id.getVerificationCode).performClick();
        waitFor(() -> !reset.findViewById(R.id.getVerificationCode).isEnabled());
        // No code is typed here: the received SMS alone must fill the verification field before
        // submit.
        receiveSms("【示例科技】您正在注册，验证码为：" + server.store().authCodes.get(PHONE) + "，5分钟内有效。");
        type(reset, R.id.password, "secret9");
        type(reset, R.id.confirmPassword, "secret9");
        reset.findViewById(R.id.submitRegister).performClick();
        waitFor(() -> dialog() != null);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("secret9", server.store().users.get(PHONE).get("password").getAsString());
        // The reset screen's result must carry the new password back into the login form.
        shadowOf(login).receiveResult(toReset, Activity.RESULT_OK, shadowOf(reset).getResultIntent());
        assertEquals("secret9", text(login, R.id.password));
    }

    // ---- job 3: asking again for a code keeps one SMS receiver, which leaves with the screen
    @Test
    public void askingAgainForACodeLeavesNoSmsReceiverBehind() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The manifest's own receivers are counted first, so any receiver the screen registers and
        // fails to unregister would raise the count checked at the end.
        int manifest = shadowOf(app).getReceiversForIntent(sms).size();
        ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(app, RegisterActivity.class).putExtra("activityStartType", 0)).setup();
        register.get().findViewById(R.id.getVerificationCode).performClick();
        // The second tap asks for a code again; the assertion after destroy shows this does not
        // leave an extra receiver registered.
        register.get().findViewById(R.id.getVerificationCode).performClick();
        register.pause().stop().destroy();
        assertEquals(manifest, shadowOf(app).getReceiversForIntent(sms).size());
    }

    // ---- job 4: change the password; a wrong old one is refused
    @Test
    public void changePasswordClearsTheLogin() {
        seedUser("secret1");
        Activity main = launch(logIn(launch(new Intent(app.getAppConfig().getDefaultAction())), "secret1"));
        // Tab 5 is SettingsFragment in the order checked by
        // mainScreenShowsEachTabAndSendsAnOldLoginBack.
        tab(main, 5).getView().findViewById(R.id.security).performClick();
        Activity change = launch(shadowOf(main).getNextStartedActivity());
        // The user id shown is the 7 from seedUser.
        assertEquals("7", text(change, R.id.userId));
        type(change, R.id.oldPassword, "wrong1");
        change.findViewById(R.id.submitRegister).performClick();
        // The wrong old password is refused at once, without a server round trip, since no waitFor
        // precedes this check.
        assertEquals("旧密码错误", ShadowToast.getTextOfLatestToast());
        type(change, R.id.oldPassword, "secret1");
        type(change, R.id.password, "secret2");
        type(change, R.id.confirmPassword, "secret2");
        change.findViewById(R.id.submitRegister).performClick();
        waitFor(() -> dialog() != null);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("secret2", server.store().users.get(PHONE).get("password").getAsString());
        // A successful change also clears the saved login, so the user must sign in again.
        assertNull(prefs.getLoginUserInfo());
        assertTrue(change.isFinishing());
    }

    // ---- job 5: the main screen's nine tabs, the menuTab extra, the badges and the 12-hour re-login
    @Test
    public void mainScreenShowsEachTabAndSendsAnOldLoginBack() {
        seedUser("secret1");
        Intent toMain = logIn(launch(new Intent(app.getAppConfig().getDefaultAction())), "secret1");
        // The controller is kept, unlike launch, so the test can later send a new intent and pause
        // and resume the same activity.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        Activity main = controller.get();
        Class<?>[] tabs = {TextEditorFragment.class, SourceMaterialFragment.class, SmallTicketFragment.class,
                TakeawayFragment.class, BluetoothPrinterFragment.class, SettingsFragment.class, BarcodeFragment.class,
                AboutUsFragment.class, CalendarFragment.class};
        // Tapping radio button i must show tabs[i], so this array fixes the menu order other tests
        // rely on (5 is settings, 7 is about us).
        for (int i = 0; i < tabs.length; i++) assertEquals(tabs[i], tab(main, i).getClass());
        // The badge is the second child of the view that holds tips6, and it should show a count
        // of 1 right after login.
        TextView badge = (TextView) ((ViewGroup) main.findViewById(R.id.tips6).getParent()).getChildAt(1);
        assertTrue(badge.isShown());
        assertEquals("1", badge.getText().toString());

        // The menuTab extra is zero-based: 7 checks the eighth button, menu8, and shows
        // AboutUsFragment, index 7 in the tabs array.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra(MainActivity.EXTRA_MENU_TAB, 7));
        shadowOf(getMainLooper()).idle();
        assertTrue(((RadioButton) main.findViewById(R.id.menu8)).isChecked());
        assertEquals(AboutUsFragment.class, shownTab(main).getClass());

        controller.pause();
        // Setting the login time 13 hours back, past the 12-hour limit, makes the next resume send
        // the user to StartActivity and finish the main screen.
        MainActivity.currentUser.setLoginTime(System.currentTimeMillis() - 13 * 3600 * 1000L);
        controller.resume();
        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    // ---- job 6: log out from the settings tab
    @Test
    public void logOutFromTheSettingsTab() {
        seedUser("secret1");
        Activity main = launch(logIn(launch(new Intent(app.getAppConfig().getDefaultAction())), "secret1"));
        tab(main, 5).getView().findViewById(R.id.exitLogin).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(prefs.getLoginUserInfo());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    // ---- job 7: the secret code and the hidden taps open the server choice
    @Test
    public void secretCodeAndHiddenTapsOpenTheServerChoice() {
        // The debuggable flag is set on the application info before the broadcast is delivered.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        deliver(new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://8806")));

        Intent select = shadowOf(app).getNextStartedActivity();
        assertEquals(ServerSelectActivity.class.getName(), select.getComponent().getClassName());
        Activity chooser = launch(select);
        // Picking item 2 must save serverHosts[2] as the new server url once the positive button
        // is pressed.
        shadowOf(dialog()).clickOnItem(2);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(BaseService.serverHosts[2], prefs.getNewServerUrl(null));
        assertTrue(chooser.isFinishing());

        // The current version code is stored under versionCode before the start screen launches,
        // as newVersionIsOfferedAndDownloaded also does.
        app.getPreferences().edit().putInt("versionCode", app.getVersionCode()).commit();
        Activity start = launch(launcherIntent());
        // Six taps on the version label followed by go must open ServerActivity for a result.
        for (int i = 0; i < 6; i++) start.findViewById(R.id.versionCode).performClick();
        start.findViewById(R.id.go).performClick();
        assertEquals(ServerActivity.class.getName(),
                shadowOf(start).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    // ---- job 8: the check ends once a newer version is offered, so a later check (设置's 检查更新) offers it again
    @Test
    public void updateCheckEndsWithTheOfferAndRunsAgain() {
        // The server offers a version one higher than the installed one, so every check finds
        // something newer.
        server.addVersion(app.getVersionCode() + 1, "2.2.0", server.addFile("print.apk", new byte[1]), "修复问题");
        org.robolectric.android.controller.ServiceController<CheckUpdateService> check =
                Robolectric.buildService(CheckUpdateService.class, new Intent(app, CheckUpdateService.class)).create();
        // The same service instance is started twice; each start must open the offer screen again,
        // and waitFor consumes that start so the next pass waits for a fresh one.
        for (int i = 1; i <= 2; i++) {
            check.startCommand(0, i);
            waitFor(() -> shadowOf(app).getNextStartedActivity() != null);
        }
        // After offering the update the service stops itself instead of staying alive.
        assertTrue(shadowOf(check.get()).isStoppedBySelf());
    }

    // ---- job 8: a newer version on the server is offered and downloaded
    @Test
    public void newVersionIsOfferedAndDownloaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        fileProviderRootsCleared();
        // The apk content is known, so the downloaded file can be compared byte for byte at the
        // end.
        byte[] apk = "new version".getBytes(StandardCharsets.UTF_8);
        server.addVersion(app.getVersionCode() + 1, "2.2.0", server.addFile("print.apk", apk), "修复问题");
        app.getPreferences().edit().putInt("versionCode", app.getVersionCode()).commit();
        launch(launcherIntent());
        // The start screen starts two services in order: first the app's CheckUpdateService, then
        // the framework's, and getNextStartedService pops them in that order.
        Intent check = shadowOf(app).getNextStartedService(), frameworkCheck = shadowOf(app).getNextStartedService();
        assertEquals(CheckUpdateService.class.getName(), check.getComponent().getClassName());
        // The framework check runs first and must open the framework's own tips screen, which is
        // consumed before the app's check runs.
        Robolectric.buildService(com.mivonia.base.service.CheckUpdateService.class, frameworkCheck).create().startCommand(0, 1);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(com.mivonia.base.activity.APPUpdateTipsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The app's check then both posts one notification and starts the tips screen.
        Robolectric.buildService(CheckUpdateService.class, check).create().startCommand(0, 1);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Activity tips = launch(shadowOf(app).getNextStartedActivity());
        assertTrue(APPUpdateTipsActivity.showing);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Activity update = launch(shadowOf(tips).getNextStartedActivity());
        assertTrue(update instanceof AppUpdateActivity);
        // Tapping update downloads the apk and then starts an install intent with the
        // package-archive type.
        update.findViewById(com.mivonia.base.R.id.update).performClick();
        waitFor(() -> shadowOf(update).peekNextStartedActivity() != null);
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download lands under Download in external storage, named after the last path segment
        // of the install intent's data.
        File file = new File(Environment.getExternalStorageDirectory(), "Download/" + Uri.parse(install.getData().toString()).getLastPathSegment());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    // ---- helpers
    /** Taps the left menu's tab and returns the fragment it shows. */
    static Fragment tab(Activity main, int index) {
        ((RadioButton) ((RadioGroup) main.findViewById(R.id.radioGroup)).getChildAt(index)).performClick();
        // Idling the main looper lets the fragment transaction run before the shown fragment is
        // looked up.
        shadowOf(getMainLooper()).idle();
        return shownTab(main);
    }

    /**
     * Finds the fragment that is visible in rightFrameLayout, failing if more than one tab is
     * visible at once.
     */
    static Fragment shownTab(Activity main) {
        Fragment shown = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getId() == R.id.rightFrameLayout) {
                assertNull("one tab at a time", shown);
                shown = f;
            }
        }
        // The returned tab must have its view built, since callers look up views inside it.
        assertNotNull(shown.getView());
        return shown;
    }

    // ----
    private void seedUser(String password) {
        // The id 7 is what the login, alias and userId assertions expect; the nickname and
        // password are what the account flows later read or change.
        JsonObject u = new JsonObject();
        u.addProperty("id", 7);
        u.addProperty("mobilePhone", PHONE);
        u.addProperty("nickName", "Shop");
        u.addProperty("password", password);
        server.store().users.put(PHONE, u);
    }

    static Intent launcherIntent() {
        // The package keeps resolution to this app's launcher activity, as tapping its icon would.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.PelbeVan.print");
    }

    /** Starts the activity an intent names, resolving an implicit one through the manifest as the system would. */
    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) {
        try {
            // An implicit intent is resolved through the package manager so the same activity the
            // manifest declares is the one started.
            if (intent.getComponent() == null) {
                ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
                intent = new Intent(intent).setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs the activity through create, start and resume, so it is showing when
            // returned.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // The checked exception is rethrown as an AssertionError, keeping launch free of a
            // throws clause and failing the test on an unknown class.
            throw new AssertionError(e);
        }
    }

    /** Logs in on the login screen and returns the intent it starts. */
    static Intent logIn(Activity login, String password) {
        type(login, R.id.phone, PHONE);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        // peek waits without consuming the intent, and getNextStartedActivity then takes it so the
        // caller can launch it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Passes 10000 and the condition on to await, the single time limit every wait in these tests
     * shares.
     */
    static void waitFor(BooleanSupplier done) {
        await(10000, done);
    }

    /** The system delivering a broadcast to the manifest's receivers whose filters (data included) match it. */
    static void deliver(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        // Only receivers whose manifest filters match the intent, data included, are called.
        for (ResolveInfo ri : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(ri.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The phone network delivering a text (a GSM SMS-DELIVER PDU in UCS-2) as the SMS_RECEIVED broadcast. */
    static void receiveSms(String text) {
        // The fixed header bytes come first, then one length byte, then the UTF-16BE body.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.writeBytes(new byte[]{0x00, 0x04, 0x0B, (byte) 0x81, 0x01, 0x56, 0x34, 0x12, 0x70, (byte) 0xF9, 0x00, 0x08,
                0x52, 0x10, 0x61, 0x21, 0x43, 0x00, 0x23});
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // write(int) stores only the low byte, so this length byte holds the body's byte count:
        // "abc" gives 6 bytes and writes 6.
        pdu.write(body.length);
        pdu.writeBytes(body);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu.toByteArray()});
        // Sent as an ordered broadcast, then the main looper is idled so every registered receiver
        // has run before this returns.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(sms, null);
        shadowOf(getMainLooper()).idle();
    }

    // An update tips screen opened without a version and then left closes without opening the update screen.
    @Test
    public void updateTipsWithoutAVersionAreLeftQuietly() {
        // The tips screen is started with no extras, so it has no version to offer.
        ActivityController<com.mivonia.base.activity.APPUpdateTipsActivity> tips =
                Robolectric.buildActivity(com.mivonia.base.activity.APPUpdateTipsActivity.class).setup();
        tips.pause();
        // Two seconds are allowed to pass after pausing so any delayed step can run; none may
        // start the update screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(tips.get()).getNextStartedActivity());
    }
}
