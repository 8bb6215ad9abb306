// Stand-in for the Bluetooth printer SDK's com.android.print.sdk.util.Utils: keeps the address of the printer to
// reconnect to automatically.
package com.android.print.sdk.util;

import android.content.Context;

public class Utils {
    private static final String PREFS = "print_sdk_bt", KEY_ADDRESS = "bt_address";

    public static void saveBtConnInfo(Context context, String address) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ADDRESS, address).apply();
    }

    public static String getBtConnInfo(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ADDRESS, "");
    }
}
