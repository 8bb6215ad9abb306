/*
 * Adds a setter for a two-line title bar and a small network-check helper held by each activity.
 */
package com.PelbeVan.print.base;

import android.content.Context;

import com.mivonia.base.core.BaseActivity;
import com.mivonia.base.core.BaseApplication;

/**
 * A screen whose action bar shows a Chinese title above its English subtitle.
 */
public class TitleBarActivity extends BaseActivity {
    protected NetworkUtil networkUtil = new NetworkUtil();

    public void setTitles(String title, String subtitle) {
        titleBar.setTitle(title);
        titleBar.setSubtitle(subtitle);
    }

    public static class NetworkUtil {
        /** Prompts the network settings dialog when there is no connection. */
        public boolean isNetworkConnected(Context context) {
            // Casts the application context, so the app's Application must extend BaseApplication,
            // which this app's Application does.
            return ((BaseApplication) context.getApplicationContext()).checkNetworkOrPrompt(context);
        }
    }
}
