/*
 * These tests check the app's data layer under Robolectric: how AppConfig loads and persists the
 * server URL, user registration and login through UserService, round trips through
 * RunningAccountDao and SmallTicketItemDao, the signed download URL and the upload reply handling
 * of LanguageLoader, and edge cases of Base64Utils and Md5Utils. Each test gets a fresh StubServer
 * from setUp, which tearDown stops. Any test that sends requests first saves server.url() into the
 * app config, so its clients reach the StubServer and not the configured default address.
 */
package com.PelbeVan.print;

import static org.junit.Assert.*;

import com.PelbeVan.print.bean.RunningAccount;
import com.PelbeVan.print.bean.SmallTicketItem;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.dao.RunningAccountDao;
import com.PelbeVan.print.dao.SmallTicketItemDao;
import com.PelbeVan.print.service2.UserService;
import com.google.gson.JsonElement;
import com.mivonia.base.bean.FileOperation;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.codec.Base64Utils;
import com.mivonia.base.codec.Md5Utils;
import com.mivonia.base.core.AppConfig;
import com.mivonia.base.core.BaseApplication;
import com.mivonia.base.model.LanguageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;

import server.StubServer;

/** The framework's configuration, the server client against the stand-in, and the local database. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * Started in setUp and stopped in tearDown, so no test leaves a server running for the next
     * one.
     */
    private StubServer server;
    private BaseApplication app;

    @Before
    public void setUp() {
        server = StubServer.start();
        // The cast passes only if the manifest's application class extends BaseApplication, whose
        // AppConfig the later tests use.
        app = (BaseApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void configIsReadAndASavedServerUrlWins() {
        AppConfig config = new AppConfig(app);
        config.load();
        // With nothing saved yet, getServerUrl falls back to the configured default and
        // getSavedServerUrl is null.
        assertEquals("versionCheck", config.getVersionCheckParam());
        assertEquals("http://127.0.0.1:8080/gateway", config.getServerUrl());
        assertNull(config.getSavedServerUrl());

        config.saveServerUrl(server.url());
        // A new AppConfig reads the saved URL back, so saveServerUrl persists past its instance
        // and takes precedence over the default.
        AppConfig reloaded = new AppConfig(app);
        reloaded.load();
        assertEquals(server.url(), reloaded.getServerUrl());
    }

    @Test
    public void registeredUserLogsInAndAWrongPasswordIsRefused() {
        // Saved before the first request, so UserService sends to the StubServer.
        app.getAppConfig().saveServerUrl(server.url());
        UserService users = new UserService(app);

        User user = new User();
        user.setMobilePhone("13800000001");
        user.setCodeType(0);
        assertTrue(users.sendAuthCode(user).isSuccess());
        // Registration needs the exact code that sendAuthCode produced, so it is read from the
        // StubServer's store.
        user.setVerificationCode(server.store().authCodes.get("13800000001"));
        user.setPassword("secret1");
        user.setNickName("Shop");
        ResultDesc registered = users.registerUser(user);
        assertTrue(registered.getDesc(), registered.isSuccess());

        User login = new User();
        login.setMobilePhone("13800000001");
        login.setPassword("secret1");
        ResultDesc ok = users.login(login);
        assertTrue(ok.getDesc(), ok.isSuccess());
        User logged = (User) ok.getData();
        assertEquals("13800000001", logged.getMobilePhone());
        assertEquals("Shop", logged.getNickName());
        // A positive login time shows that the returned User was filled in by the login and was
        // not simply echoed back.
        assertTrue(logged.getLoginTime() > 0);

        // The same request object is reused and only the password changes, so the refusal can only
        // come from the password check.
        login.setPassword("wrong");
        ResultDesc refused = users.login(login);
        assertFalse(refused.isSuccess());
        assertEquals("密码错误", refused.getDesc());
    }

    @Test
    public void runningAccountRoundTripThroughTheDatabase() {
        RunningAccountDao dao = new RunningAccountDao(app);
        // The second argument comes back as the income below.
        RunningAccount account = new RunningAccount(7, 120.5, 20.25);
        account.setDate("2026-12-16");
        dao.insertAccount(account);

        // A lookup needs both the user id and the date key that was set before the insert.
        RunningAccount found = dao.findAccount(7, "2026-12-16");
        assertEquals(120.5, found.getIncome(), 0.001);
        found.setExpenditure(30);
        dao.updateAccount(found);
        // The update is persisted, because a fresh lookup sees the new expenditure.
        assertEquals(30, dao.findAccount(7, "2026-12-16").getExpenditure(), 0.001);
        // The same date under another user id gives null, not an exception.
        assertNull(dao.findAccount(8, "2026-12-16"));
    }

    @Test
    public void aPinnedProductKeepsItsPriceInACommaLocale() {
        Locale locale = Locale.getDefault();
        // Germany's locale formats decimals with a comma, and the previous default is restored in
        // finally so later tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            SmallTicketItemDao dao = new SmallTicketItemDao(app);
            SmallTicketItem item = new SmallTicketItem();
            item.setUserID(7);
            item.setEdit1("豆浆");
            item.setEdit2("12.5");
            dao.insertItem(item);
            // Pinning writes the listed item, with its formatted price, back to the table.
            SmallTicketItem listed = dao.listNormalItems(7).get(0);
            listed.setTop(1);
            dao.updateItem(listed);
            // The price entered as "12.5" comes back with two decimals and a point, even though
            // the default locale uses commas.
            assertEquals("12.50", dao.listTopItems(7).get(0).getEdit2());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void downloadUrlIsBuiltAndSignedOverItsData() throws Exception {
        app.getAppConfig().saveServerUrl(server.url());
        FileOperation file = new FileOperation();
        file.setLocalFilePath("/sdcard/a b.png");
        String data = null, sign = null;
        // Splitting on '?' and '&' yields the base address first and then the key=value pairs of
        // the query.
        for (String pair : new LanguageLoader(app).downloadFile(file).split("[?&]")) {
            // The data value is URL-decoded, so the space in the file name appears again.
            if (pair.startsWith("data=")) data = URLDecoder.decode(pair.substring(5), "UTF-8");
            if (pair.startsWith("sign=")) sign = pair.substring(5);
        }
        assertTrue(data.contains("a b.png"));
        // The signature is the MD5 of the decoded data followed by the debug key, both encoded as
        // UTF-8.
        assertEquals(Md5Utils.md5(data + app.getAppConfig().getDebugKey(), "UTF-8"), sign);
    }

    @Test
    public void uploadAnsweredWithoutDataSucceeds() throws Exception {
        app.getAppConfig().saveServerUrl(server.url());
        FileOperation file = new FileOperation();
        // A one-byte temporary file gives the upload real content to send.
        file.setLocalFilePath(Files.write(File.createTempFile("upload", ".txt").toPath(), "x".getBytes()).toString());
        LanguageLoader api = new LanguageLoader(app);
        // The upload reply reports success with null data and is marked as AES-encoded.
        server.on("upload.file", (form, param, session) -> StubServer.Reply.ok((JsonElement) null).with("encode", "AES"));
        // DefaultCipher is an inner class, so it needs an enclosing LanguageLoader. It is set
        // before the reply marked as AES arrives.
        api.setCipher(api.new DefaultCipher());
        ResultDesc uploaded = api.uploadFile(file, null);
        assertTrue(uploaded.getDesc(), uploaded.isSuccess());
    }

    @Test
    public void base64EndingInALineBreakDecodesAndAnUnknownCharsetIsNoDigest() {
        // A trailing CR LF after the padding is tolerated and is not decoded as data.
        assertEquals("hi", Base64Utils.decodeString("aGk=\r\n"));
        try {
            // fail is reached only if md5 returns, so an unknown charset must throw
            // IllegalArgumentException.
            fail("digest " + Md5Utils.md5("secret", "no-such-charset"));
        } catch (IllegalArgumentException expected) {
        }
    }
}
