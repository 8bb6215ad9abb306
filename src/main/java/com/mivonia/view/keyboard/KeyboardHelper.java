/*
 * Stops the system soft keyboard from showing for one EditText, so input comes only from an in-app
 * keyboard. The window state keeps it hidden, the field opts out of showing it on focus, and any
 * keyboard already open is dismissed.
 */
package com.mivonia.view.keyboard;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 让输入框只用自定义键盘: 不弹出系统输入法
 */
public class KeyboardHelper {

    public static void attachToActivity(Activity activity, EditText editText) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText.setShowSoftInputOnFocus(false);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
