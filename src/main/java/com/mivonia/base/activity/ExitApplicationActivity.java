/*
 * Calls finish() straight from onCreate, so it never shows anything; any clearing of other
 * activities comes from the caller's launch flags.
 */
package com.mivonia.base.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 退出程序: 以 NEW_TASK|CLEAR_TASK 启动, 清空任务栈后自身结束
 */
public class ExitApplicationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
