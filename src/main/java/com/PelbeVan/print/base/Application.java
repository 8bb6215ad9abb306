/*
 * Keeps a static handle to the running Application and plays the default notification sound when
 * an order arrives or is cancelled, if the user's preference allows it. Both order events go
 * through playOrderHint.
 */
package com.PelbeVan.print.base;

import android.media.Ringtone;
import android.media.RingtoneManager;

import com.PelbeVan.print.util.PrintPreferences;
import com.mivonia.base.core.BaseApplication;

/**
 * The app's Application: the framework's, plus the hint sound of order pushes.
 */
public class Application extends BaseApplication {
    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate so that code run during the framework's start-up can already
        // reach getInstance. Before this line runs, getInstance returns null.
        instance = this;
        super.onCreate();
    }

    public void onNewOrder() {
        playOrderHint();
    }

    public void onOrderCancelled() {
        playOrderHint();
    }

    private void playOrderHint() {
        // Reads the preference on every event, so a change in settings takes effect at the next
        // order.
        if (!new PrintPreferences(this).getPlayOrderHint().isPlayOrderHint()) return;
        Ringtone ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // getRingtone may return null when no notification sound can be resolved, and then nothing
        // plays.
        if (ringtone != null) ringtone.play();
    }
}
