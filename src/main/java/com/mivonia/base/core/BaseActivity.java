/*
 * Base screen for the app's activities. On creation it takes shared preferences and the profile
 * store from BaseApplication and installs a centered custom title view in the action bar. Each
 * resume may start CheckUpdateService, at most once per 30 minutes across all activities, and
 * translates the title and content views once per instance when languages are enabled. It also
 * bundles progress-dialog and alert helpers whose button clicks come back to overridable
 * dialog*Click methods keyed by an alert code. A weak-reference Handler routes messages to
 * handleMessage, and static toast, keyboard, string and animation utilities are reachable through
 * several alias methods.
 */
package com.mivonia.base.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.mivonia.base.R;
import com.mivonia.base.data.LocaleUtils;
import com.mivonia.base.data.PreferenceHelper;
import com.mivonia.base.permission.PermissionHelper;
import com.mivonia.base.service.CheckUpdateService;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity {
    protected BaseApplication app;
    protected Context context;
    protected SharedPreferences preferences;
    protected ActionBar actionBar;
    /**
     * titleBar is the same object as actionBar, and handler the same as activityHandler; both
     * pairs are set in onCreate.
     */
    protected ActionBar titleBar;
    protected Activity activity;
    protected Handler handler;
    protected TextView titleView;
    protected ActivityHandler activityHandler;
    protected final String tag = "Activity";
    protected PreferenceHelper profileStore;
    private ProgressDialog progressDialog;
    /**
     * Set by cancelListener when a cancelable progress dialog is cancelled; read and cleared by
     * consumeCancelled.
     */
    private boolean cancelled = false;
    protected DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancelled = true;
        }
    };
    //标记APP语言应用完毕
    protected boolean languageApplied = false;
    //标记菜单语言已经更新
    protected boolean menuTranslated = false;

    /**
     * Static, so the throttle in onResume is shared by every BaseActivity instance in the process;
     * it starts at 0.
     */
    private static long lastCheckTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        // The cast requires the manifest application class to be BaseApplication or a subclass,
        // otherwise onCreate throws ClassCastException.
        app = (BaseApplication) getApplication();
        preferences = app.getPreferences();
        profileStore = app.getProfileStore();
        activityHandler = new ActivityHandler(this);
        handler = activityHandler;

        actionBar = getSupportActionBar();
        titleBar = actionBar;
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with a null parent, so the root's layout attributes are not applied;
            // layoutParams below decide its size and centering.
            View titleHolder = inflater.inflate(R.layout.base_actionbar_title, null);
            titleView = (TextView) titleHolder.findViewById(R.id.title);
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            titleView.setTextColor(getResources().getColor(R.color.actionBarTitleText));
            actionBar.setCustomView(titleHolder, layoutParams);
            // The bar's title is replaced with the manifest label only when the bar already has a
            // title.
            if (actionBar.getTitle() != null) {
                setTitle(getActivityLabel());
            }
        }
    }
    //检查更新
    @Override
    protected void onResume() {
        super.onResume();

        long now = System.currentTimeMillis();
        // 30 * 60 * 1000 = 1,800,000 ms, i.e. 30 minutes. Since lastCheckTime starts at 0, the
        // first resume in a process always starts the service, and abs also triggers it when the
        // clock has moved back by more than 30 minutes.
        if (Math.abs(now - lastCheckTime) > (30 * 60 * 1000)) {
            lastCheckTime = now;
            startService(new Intent(context, CheckUpdateService.class));
        }

        //如果设置了多语言 在这里转换界面
        if (app.languageManager.isLanguageEnabled()) {
            translateViews();
            languageApplied = true;
        }
    }


    /**
     * Uses reflection to set the private sHasPermanentMenuKey field of this context's
     * ViewConfiguration to false, so hasPermanentMenuKey reports false. Any failure, such as the
     * field being absent on a platform version, is only printed.
     */
    public static void disablePermanentMenuKey(Context context) {
        try {
            ViewConfiguration config = ViewConfiguration.get(context);
            Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void hidePermanentMenuKey() {
        disablePermanentMenuKey(this);
    }

    /**
     * titleView exists only when onCreate found an action bar; without one, both title setters
     * throw NullPointerException.
     */
    public void setActionBarTitle(String title) {
        titleView.setText(title);
    }

    public void setActionBarTitleRes(int resId) {
        titleView.setText(resId);
    }


    /**
     * Returns true once per cancellation and clears the flag; e.g. one cancel followed by two
     * calls gives true, then false.
     */
    public boolean consumeCancelled() {
        if (cancelled) {
            cancelled = false;
            return true;
        }
        return cancelled;
    }

    protected void showProgress(String message, boolean cancelable) {
        showProgressMessage(null, message, cancelable);
    }

    /**
     * If a dialog is already showing, only its message changes and title and cancelable are
     * ignored. Otherwise a new dialog is built, wired to cancelListener when cancelable, so a
     * cancel sets the flag that consumeCancelled reads.
     */
    protected void showProgressMessage(String title, String message, boolean cancelable) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        } else {
            if (cancelable) {
                progressDialog = createProgressDialog(this, title, message, cancelListener);
            } else {
                progressDialog = createProgressDialog(this, title, message, null);
            }
            progressDialog.show();
        }
    }

    /**
     * Always replaces any showing dialog. The dialog is cancelable only when the listener is
     * non-null, and cancelled is set only if the caller passes cancelListener itself.
     */
    protected void showProgressWithCancel(String message, DialogInterface.OnCancelListener cancelListener) {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog = createProgressDialog(this, null, message, cancelListener);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog was created or it is already hidden.
     */
    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * With two labels, 确定 becomes the positive button and 取消 the neutral one, so cancel clicks
     * arrive in dialogNeutralClick, not dialogNegativeClick.
     */
    protected AlertDialog showAlert(int alertCode, String title, String message) {
        String[] labels = new String[]{translate("确定"), translate("取消")};
        return showAlertWithLabels(alertCode, -1, title, message, null, labels);
    }

    protected AlertDialog showAlertWithIcon(int alertCode, int iconId, String title, String message) {
        String[] labels = new String[]{translate("确定"), translate("取消")};
        return showAlertWithLabels(alertCode, iconId, title, message, null, labels);
    }

    /**
     * @param optionResIds the array of string resId for the button label, you must at least
     *                     give one resId as the positive label, the second is for neutral
     *                     button label, the third for the negative button label.
     * @return AlertDialog
     * @deprecated use #showAlertWithLabels
     */
    @Deprecated
    protected AlertDialog showOptionsAlert(int alertCode, int iconId, String title, String message, int... optionResIds) {
        return showAlertWithOptions(alertCode, iconId, title, message, null, optionResIds);
    }

    /**
     * @param optionResIds the array of string resId for the button label, you must at least
     *                     give one resId as the positive label, the second is for neutral
     *                     button label, the third for the negative button label.
     * @return AlertDialog
     * @deprecated use #showAlertWithLabels
     */
    @Deprecated
    protected AlertDialog showViewAlert(int alertCode, int iconId, String title, View view, int... optionResIds) {
        return showAlertWithOptions(alertCode, iconId, title, null, view, optionResIds);
    }

    /**
     * @param optionResIds the array of string resId for the button label, you must at least
     *                     give one resId as the positive label, the second is for neutral
     *                     button label, the third for the negative button label.
     * @return AlertDialog
     * @deprecated use #showAlertWithLabels
     */
    @Deprecated
    protected AlertDialog showAlertWithOptions(final int alertCode, int iconId, String title, String message, View customView, int... optionResIds) {
        // Same layout as showAlertWithLabels, except that button labels come from resource ids
        // resolved through getTranslatedString.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (iconId != -1) builder.setIcon(iconId);
        if (allNotBlank(title)) builder.setTitle(title);
        if (allNotBlank(message)) builder.setMessage(message);
        if (customView != null) builder.setView(customView);

        // Cases fall through, so each count also adds every button below it; zero or more than
        // three ids add no button.
        switch (optionResIds.length) {
            case 3:
                builder.setNegativeButton(getTranslatedString(optionResIds[2]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogNegativeClick(alertCode);
                    }
                });
            case 2:
                builder.setNeutralButton(getTranslatedString(optionResIds[1]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogNeutralClick(alertCode);
                    }
                });
            case 1:
                builder.setPositiveButton(getTranslatedString(optionResIds[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogPositiveClick(alertCode);
                    }
                });
                break;
            default:
                break;
        }

        // Back and outside touches cannot close the dialog; only a button or the caller dismissing
        // the returned dialog can, which matters when no button was added.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * 弹出提示框
     * 示例:
     * public static final int ALERT_OK = 0;
     * public static final int ALERT_CANCEL = 1;

     * public void dialogPositiveClick(int code) {
     * if (code == ALERT_OK) {
     * }
     * }

     * public void dialogNegativeClick(int code) {
     * if (code == ALERT_OK) {
     * }
     * }
     *
     * @param labels just give one label for positive button.
     *               Or you can give two labels for positive/neutral buttons.
     *               If you give three labels, the third is for negative button.
     */
    protected AlertDialog showAlertWithLabels(final int alertCode, int iconId, String title, String message, View customView, String... labels) {
        // iconId -1 means no icon; a null or whitespace-only title or message is left out.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (iconId != -1) {
            builder.setIcon(iconId);
        }
        if (allNotBlank(title)) {
            builder.setTitle(title);
        }
        if (allNotBlank(message)) {
            builder.setMessage(message);
        }
        if (customView != null) builder.setView(customView);
        // Cases fall through: three labels add negative, neutral and positive buttons, two add
        // neutral and positive, and one adds only positive. For example, ("Yes", "Later", "No")
        // maps No to dialogNegativeClick and Later to dialogNeutralClick.
        switch (labels.length) {
            case 3:
                builder.setNegativeButton(translate(labels[2]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogNegativeClick(alertCode);
                    }
                });
            case 2:
                builder.setNeutralButton(translate(labels[1]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogNeutralClick(alertCode);
                    }
                });
            case 1:
                builder.setPositiveButton(translate(labels[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogPositiveClick(alertCode);
                    }
                });
                break;
            default:
                break;
        }
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Default no-op click callbacks; the alertCode given to the show method tells an override
     * which dialog was clicked.
     */
    public void dialogPositiveClick(int code) {
    }

    public void dialogNegativeClick(int code) {
    }

    public void dialogNeutralClick(int code) {
    }


    /**
     * The title is set only when non-blank. The dialog can be cancelled with back only when a
     * listener is given; outside touches never cancel it.
     */
    public static ProgressDialog createProgressDialog(Context context, String title, String msg, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog progDialog = new ProgressDialog(context);
        if (!anyBlank(title)) {
            progDialog.setTitle(title);
        }
        progDialog.setMessage(msg);
        progDialog.setIndeterminate(false);
        progDialog.setCanceledOnTouchOutside(false);
        if (cancelListener != null) {
            progDialog.setCancelable(true);
            progDialog.setOnCancelListener(cancelListener);
        } else {
            progDialog.setCancelable(false);
        }
        return progDialog;
    }

    /**
     * Horizontal bar with range 0 to 100 starting at 0, never cancelable; the caller shows it and
     * advances it with setProgress.
     */
    public static ProgressDialog createHorizontalProgressDialog(Context context, String title, String msg){
        ProgressDialog pd = createProgressDialog(context, title, msg, null);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setProgress(0);
        pd.setMax(100);
        return pd;
    }

    /**
     * Returned without being shown; the message is set even when null or blank.
     */
    public AlertDialog createAlertDialog(Context context, int iconId, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (iconId != -1) builder.setIcon(iconId);
        if (!anyBlank(title)) builder.setTitle(title);
        builder.setMessage(msg);
        return builder.create();
    }

    public static void showToast(Context ctx, String text, int duration) {
        ToastUtil.show(ctx, text, duration);
    }

    public static void showToastRes(Context ctx , int textResId, int duration) {
        ToastUtil.showResource(ctx, textResId, duration);
    }

    public void showShortToast(String text) {
        ToastUtil.show(context, text, Toast.LENGTH_SHORT);
    }

    @Deprecated
    public void showShortToastRes(int textResId){
        ToastUtil.showResource(context, textResId, Toast.LENGTH_SHORT);
    }

    public void showLongToast(String text) {
        ToastUtil.show(context, text, Toast.LENGTH_LONG);
    }

    @Deprecated
    public void showLongToastRes(int textResId){
        ToastUtil.showResource(context, textResId, Toast.LENGTH_LONG);
    }

    /**
     * 将当前时间按照指定的[pattern]格式化。 日期统一格式化方法
     */
    public static String formatNow(String pattern) {
        // A new formatter is built per call with the default locale; an invalid pattern makes the
        // constructor throw IllegalArgumentException.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        Date date = new Date();
        return format.format(date);
    }

    /**
     * True if any argument is null or whitespace-only, e.g. ("a", " ") gives true; with no
     * arguments it returns false.
     */
    public static boolean anyBlank(String... args) {
        for (String arg : args) {
            if (arg == null || arg.trim().length() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The exact negation of anyBlank for the same arguments, so with no arguments it returns true.
     */
    public static boolean allNotBlank(String... args) {
        for (String arg : args) {
            if (arg == null || arg.trim().length() == 0) {
                return false;
            }
        }
        return true;
    }

    public void toggleKeyboard() {
        toggleSoftInput(this);
    }

    /**
     * Every exception is swallowed, including one from a missing input service.
     */
    public static void toggleSoftInput(Context context) {
        try {
            InputMethodManager imd = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imd.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    /**
     * Hides the keyboard only when a view has focus, using that view's window token; errors are
     * printed.
     */
    public static void hideKeyboard(Activity act) {
        if (act.getCurrentFocus() == null) {
            return;
        }

        InputMethodManager imd = (InputMethodManager) act.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            imd.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Animation createShakeAnimation(int repeatCount) {
        return createShakeAnimationWithDuration(repeatCount, 1000);
    }

    /**
     * Moves only along Y, from 0 to 10 pixels. CycleInterpolator runs repeatCount sine cycles
     * within duration ms, swinging between -10 and +10, so repeatCount 3 with 1000 gives three
     * up-down shakes in one second.
     */
    public static Animation createShakeAnimationWithDuration(int repeatCount, int duration) {
        Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 10);
        animation.setInterpolator(new CycleInterpolator(repeatCount));
        animation.setDuration(duration);
        return animation;
    }

    /**
     * Holds the activity weakly, so a queued message does not keep a finished activity reachable;
     * once the activity is collected, messages are dropped. The constructor is private, so only
     * BaseActivity creates instances.
     */
    public static class ActivityHandler extends Handler {
        private WeakReference<BaseActivity> activityRef;

        private ActivityHandler(BaseActivity activity) {
            this.activityRef = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = activityRef.get();
            if (activity != null) {
                activity.onHandlerMessage(msg);
            }
        }
    }

    /**
     * Subclasses may override either this or handleMessage; by default this passes the message
     * straight through.
     */
    public void onHandlerMessage(Message msg) {
        handleMessage(msg);
    }

    public void handleMessage(Message msg) {
    }

    /**
     * The methods from here to getCurrentTime are aliases that only forward to the helpers above.
     */
    protected void showProgressDialog(String message, boolean cancelable) {
        showProgress(message, cancelable);
    }

    protected void showLoading(String message, boolean cancelable) {
        showProgress(message, cancelable);
    }

    protected void dismissProgressDialog() {
        dismissProgress();
    }

    protected void hideProgress() {
        dismissProgress();
    }

    protected void hideLoading() {
        dismissProgress();
    }

    public void showToast(String text) {
        showShortToast(text);
    }

    public void showMessage(String text) {
        showLongToast(text);
    }

    /**
     * Chosen over showToast(Context, String, int) when the second argument is an int resource id.
     */
    public static void showToast(Context ctx, int textResId, int duration) {
        showToastRes(ctx, textResId, duration);
    }

    protected AlertDialog showDialog(int alertCode, int iconId, String title, String message, int... optionResIds) {
        return showAlertWithOptions(alertCode, iconId, title, message, null, optionResIds);
    }

    protected AlertDialog showMessageDialog(int alertCode, int iconId, String title, String message, int... optionResIds) {
        return showAlertWithOptions(alertCode, iconId, title, message, null, optionResIds);
    }

    protected AlertDialog showMessageDialog(int alertCode, String title, String message) {
        return showAlert(alertCode, title, message);
    }

    /**
     * isEmpty, isAnyEmpty and hasEmpty mean that at least one argument is blank, not that all are.
     */
    public static boolean isEmpty(String... args) {
        return anyBlank(args);
    }

    public static boolean isAnyEmpty(String... args) {
        return anyBlank(args);
    }

    public static boolean hasEmpty(String... args) {
        return anyBlank(args);
    }

    /**
     * isNotEmpty, allNotEmpty and isFilled are true only when every argument is non-blank.
     */
    public static boolean isNotEmpty(String... args) {
        return allNotBlank(args);
    }

    public static boolean allNotEmpty(String... args) {
        return allNotBlank(args);
    }

    public static boolean isFilled(String... args) {
        return allNotBlank(args);
    }

    public static void hideSoftInput(Activity act) {
        hideKeyboard(act);
    }

    public static String getCurrentTime(String pattern) {
        return formatNow(pattern);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Hands the results to PermissionHelper after the framework's own handling.
        PermissionHelper.handleResult(this,requestCode,permissions,grantResults);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The LocaleUtils-wrapped context becomes the base before anything else is attached, so
        // resource and string lookups go through it.
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }

    /**
     * Reads the label resource declared for this activity class in the manifest; when there is
     * none (labelRes 0) or the lookup throws, it falls back to the current title.
     */
    private String getActivityLabel() {
        try {
            ComponentName componentName = new ComponentName(this.getPackageName(), this.getClass().getName());
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(componentName, PackageManager.MATCH_ALL);
            int labelId = activityInfo.labelRes;
            if (labelId != 0) {
                return this.getString(labelId);
            }
        } catch (Exception e) {
            Logger.error("语言", e.getMessage());
        }
        return getTitle().toString();
    }

    /**
     * Same as getString unless languages are enabled, in which case the text passes through the
     * language manager.
     */
    public String getTranslatedString(int id) {
        String src = super.getString(id);
        if (app.languageManager.isLanguageEnabled()) {
            src = app.languageManager.translate(src);
        }
        return src;
    }

    /**
     * Returns src unchanged when languages are disabled.
     */
    public String translate(String src) {
        String tgt = src;
        if (app.languageManager.isLanguageEnabled()) {
            tgt = app.languageManager.translate(tgt);
        }
        return tgt;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Logger.info("language", "onPrepareOptionsMenu");
        // Titles are translated only on the first call per instance; menuTranslated makes later
        // calls skip, so items added or retitled afterwards stay as they are.
        if (app.languageManager.isLanguageEnabled() && menu != null && menu.size() > 0) {
            if (menuTranslated) {
                Logger.debug("language","多语言-已经更新过菜单了");
                return super.onPrepareOptionsMenu(menu);
            }
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                String src = item.getTitle().toString();
                String tgt = translate(src);
                item.setTitle(tgt);
            }
            menuTranslated = true;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Runs once per instance, since onResume sets languageApplied after the first call. Translates
     * the action bar title, then gives the content root view to filterItemView.
     */
    public void translateViews(){
        if (languageApplied) {
            Logger.debug("language","多语言-已经遍历过界面了");
            return;
        }
        if (actionBar != null && actionBar.getTitle() != null) {
            String src = actionBar.getTitle().toString();
            String tgt = translate(src);
            actionBar.setTitle(tgt);
        }
        View decorView = getWindow().getDecorView().findViewById(android.R.id.content);
        app.languageManager.filterItemView(decorView);
    }
}
