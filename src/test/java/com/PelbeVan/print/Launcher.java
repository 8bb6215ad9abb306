/*
 * Runs the app end to end under Robolectric: it starts the stub server, launches the manifest's
 * launcher intent, then follows each started activity by hand with launch(), clicking through
 * registration and login until the main screen appears. After every step show() idles the main
 * looper, prints the visible texts and saves a numbered PNG of the window, so the shots counter
 * fixes the order of the files. The registration code is read from the stub server's store and
 * delivered as an incoming SMS, which is why the SMS permissions are granted first. The server is
 * stopped in finally, so a failed step does not leave it running.
 */
package com.PelbeVan.print;

import static android.os.Looper.getMainLooper;
import static com.PelbeVan.print.AccountTest.*;
import static com.PelbeVan.print.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mivonia.base.core.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.StubServer;

/**
 * Starts the program in its host: the server stand-in on loopback, the app pointed at it through its own server
 * settings, the manifest's launcher intent; a new user registers (SMS code), logs in and reaches the main screen.
 * Prints each screen's texts and writes target/launcher/NN-name.png. Not in the default test run:
 * mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class Launcher {
    /**
     * Counts the screenshots taken so far; it is incremented before formatting, so the first file
     * is 01-start.png.
     */
    private int shots;

    @Test
    public void run() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        StubServer server = serve(app);
        try {
            shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);

            Activity start = launch(launcherIntent());
            show("start", start.getWindow());
            // Advances simulated time by three seconds so the start screen's delayed move to the
            // login screen runs; without it getNextStartedActivity would find nothing to launch.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
            Activity login = launch(shadowOf(start).getNextStartedActivity());
            show("login", login.getWindow());

            login.findViewById(R.id.register).performClick();
            Intent toRegister = shadowOf(login).getNextStartedActivity();
            Activity register = launch(toRegister);
            type(register, R.id.name, "Corner Shop");
            type(register, R.id.phone, PHONE);
            register.findViewById(R.id.getVerificationCode).performClick();
            // The code button disabling itself shows that the code request has gone out, so the
            // store holds a code for PHONE before it is read on the next line.
            waitFor(() -> !register.findViewById(R.id.getVerificationCode).isEnabled());
            receiveSms("【示例科技】您正在注册，验证码为：" + server.store().authCodes.get(PHONE) + "，5分钟内有效。");
            type(register, R.id.password, "secret1");
            type(register, R.id.confirmPassword, "secret1");
            show("register", register.getWindow());
            register.findViewById(R.id.submitRegister).performClick();
            waitFor(() -> dialog() != null);
            show("registered", dialog().getWindow());
            clickDialog(DialogInterface.BUTTON_POSITIVE);

            // Robolectric does not hand activity results back on its own, so the register screen's
            // result is passed to the login screen by hand; this is what fills the login fields
            // shown next.
            shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
            show("login-filled", login.getWindow());
            login.findViewById(R.id.login).performClick();
            // peek leaves the intent queued, so getNextStartedActivity on the next line still
            // returns it.
            waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
            Activity main = launch(shadowOf(login).getNextStartedActivity());
            show("main", main.getWindow());
        } finally {
            server.stop();
        }
    }

    private void show(String name, Window window) throws Exception {
        // Idling first lets pending layout and posted updates land before the texts and pixels are
        // read.
        shadowOf(getMainLooper()).idle();
        View root = window.getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + " ==" + texts);
        // Math.max keeps the bitmap at least 1 x 1, because createBitmap rejects a zero width or
        // height from a window not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/launcher", String.format("%02d-%s.png", ++shots, name));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + file);
    }

    /**
     * Depth-first walk that skips a view that is not VISIBLE together with its whole subtree; a
     * TextView with empty text contributes its hint instead, and newlines are flattened so each
     * view adds exactly one indented line.
     */
    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) out.append("\n   ").append(s.toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
