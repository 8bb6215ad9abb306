package com.mivonia.base.core;

/**
 * Older name of {@link BaseActivity}; its helpers (showProgressDialog, showMessage, isEmpty,
 * handler/handleMessage, ...) live in BaseActivity.
 */
public class BaseActivity2 extends BaseActivity {
}
