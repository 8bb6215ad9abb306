/*
 * Application subclass that prepares app-wide services at start and gives activities device,
 * network, version and exit-dialog helpers. onCreate runs in a fixed order: preferences, then
 * AppConfig is loaded, then the Cipher is built from the loaded config, then logging, the profile
 * store, the image loader, the crash handler and finally the static LanguageManager. Activities
 * reach the shared objects through the getters and must not use them before onCreate has finished.
 * The dialog helpers build an AlertDialog on the Context passed in, so they need an Activity
 * context that can show a window.
 */
package com.mivonia.base.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.mivonia.base.R;
import com.mivonia.base.activity.ExitApplicationActivity;
import com.mivonia.base.data.Cipher;
import com.mivonia.base.data.CrashHandler;
import com.mivonia.base.data.LocaleUtils;
import com.mivonia.base.data.PreferenceHelper;
import com.mivonia.base.model.LanguageManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;

import java.util.List;

@SuppressLint("Registered")
public class BaseApplication extends Application {
    /**
     * The same name is used as the SharedPreferences file name in onCreate and as the name given
     * to PreferenceHelper.
     */
    public static final String PROFILE_NAME = "profileName";

    private SharedPreferences preferences;
    private AppConfig appConfig;
    private Cipher cipher;
    private PreferenceHelper profileStore;

    /**
     * Static, and assigned only at the end of onCreate, so it stays null until the application has
     * finished creating.
     */
    public static LanguageManager languageManager ;

    @Override
    public void onCreate() {
        super.onCreate();

        preferences = getSharedPreferences(PROFILE_NAME, Context.MODE_PRIVATE);

        appConfig = new AppConfig(this);
        // Must run before the Cipher and the log line below, because both read values from the
        // loaded config.
        appConfig.load();

        // decodeString depends on this instance, so it is built once here with the config's debug
        // key.
        cipher = new Cipher(appConfig.getDebugKey());
        // Logging is switched on only when the manifest marks the app debuggable, so release
        // builds stay silent.
        Logger.setEnabled(checkDebuggable(this));
        Logger.debug("application", appConfig.toString());
        profileStore = new PreferenceHelper(this, PROFILE_NAME);

        // The application context is used so the image loader's configuration does not hold on to
        // any activity.
        initImageLoader(getApplicationContext()) ;
        initServices() ;

        languageManager = new LanguageManager(this) ;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Locale wrapping is applied once the base context is attached, which happens before
        // onCreate.
        LocaleUtils.wrapContext(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the locale wrapping after every configuration change, for example a system
        // language switch.
        LocaleUtils.wrapContext(this);
    }

    private void initServices() {
        // 初始化全局异常崩溃
        CrashHandler.getInstance().init(this.getApplicationContext());
    }

    /**
     * Static, so any Context can set up the global ImageLoader singleton; it must run before
     * images are displayed.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Loader threads run at NORM_PRIORITY - 2, that is 5 - 2 = 3, below normal UI work.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        // Keeps only one decoded size of each image in the memory cache.
        config.denyCacheImageMultipleSizesInMemory();
        // Disk cache files are named by the MD5 hash of the image URI.
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 100 * 1024 * 1024 = 104,857,600 bytes of disk cache.
        config.diskCacheSize(100 * 1024 * 1024); // 100 MiB
        // LIFO means the most recently requested image loads first, which favours the rows
        // currently visible while scrolling.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
        // Library logging as a whole follows the debuggable flag, so the debug logs enabled above
        // only appear in debuggable builds.
        L.writeLogs(BaseApplication.checkDebuggable(context));
    }

    public SharedPreferences getPreferences(){
        return preferences;
    }

    public PreferenceHelper getProfileStore() {
        return profileStore;
    }

    public AppConfig getAppConfig(){
        return appConfig;
    }

    /**
     * Any exception from decrypt returns the input unchanged, so a caller gets either the
     * decrypted text or the original string and cannot tell which.
     */
    public String decodeString(String str){
        try {
            return cipher.decrypt(str);
        } catch (Exception e) {
            return str;
        }
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public int getVersionCode(){
        int version = 0;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns an empty string when READ_PHONE_STATE has not been granted; otherwise returns
     * whatever getDeviceId reports, which can be null.
     */
    public String getImei(){
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        return tm.getDeviceId();
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    public String getVersionName() {
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 判断是否有网络连接
     */
    public boolean isNetworkAvailable(Context context) {
        // Only true when an active network exists, reports available, and is connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            return info.isConnected();
        }
        return false;
    }

    /**
     * Applies the same test as isNetworkAvailable, but shows the network settings dialog on every
     * failing branch, so callers can return as soon as it yields false.
     */
    public boolean checkNetworkOrPrompt(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            showNetworkSettingsDialog(context);
            return false;
        }
        if (info.isConnected()) {
            return true;
        } else {
            showNetworkSettingsDialog(context);
            return false;
        }
    }

    /**
     * The positive button opens the system wireless settings using the caller's context. The
     * negative button only dismisses the dialog, and touches outside it do not cancel it.
     */
    public void showNetworkSettingsDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.networkIsNotOpen);
        builder.setMessage(getString(R.string.setNetwork));
        builder.setIcon(R.drawable.ic_alert);
        builder.setPositiveButton(R.string.define, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent mIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                context.startActivity(mIntent);
            }
        });
        builder.setNegativeButton(R.string.cancel, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    /**
     * 判断是否是wifi连接
     */
    public boolean isWifiConnected(Context context) {
        // A null context yields false instead of throwing.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                return mWiFiNetworkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * Checks only the type of the active network, not whether it is connected.
     */
    public boolean isMobileConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        }
        return false;
    }

    /**
     * 强制退出当前APP
     */
    @Deprecated
    public void showKillAppDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.exit_app);
        builder.setMessage(getString(R.string.exit_details));
        builder.setIcon(R.drawable.ic_exit);
        builder.setPositiveButton(R.string.define, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Asks the system to kill background processes of this package.
                ActivityManager activityMgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                activityMgr.killBackgroundProcesses(getPackageName());
            }
        });
        builder.setNegativeButton(R.string.cancel, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show().setCanceledOnTouchOutside(false);
    }

    /**
     * Same dialog as showExitDialog, with no extra action on confirm.
     */
    public void confirmExit(final Context context){
        showExitDialog(context,null);
    }

    /**
     * On confirm, the optional listener runs first, then ExitApplicationActivity starts. NEW_TASK
     * is needed because the application context starts it, and CLEAR_TASK removes the task's other
     * activities.
     */
    public void showExitDialog(final Context context,OnClickListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.exit_app);
        builder.setMessage(getString(R.string.exit_details));
        builder.setIcon(R.drawable.ic_exit);

        final OnClickListener clickListener = listener;
        builder.setPositiveButton(R.string.define, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(clickListener != null){
                    clickListener.onClick(dialog,which);
                }
                Intent intent = new Intent(context, ExitApplicationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.cancel, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show().setCanceledOnTouchOutside(false);
    }

    /**
     * Looks at the top activity of the first running task and returns true when it belongs to a
     * different package; an empty task list gives false.
     */
    public boolean isOtherAppInForeground(Context context){
        boolean result = false;
        ActivityManager am = (ActivityManager)context.getSystemService(Activity.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Reads FLAG_DEBUGGABLE from the application flags; any exception during the lookup gives
     * false.
     */
    public static boolean checkDebuggable(Context ctx){
        try {
            ApplicationInfo info = ctx.getApplicationInfo();
            return (0 !=(info.flags &ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isAppDebuggable(){
        return checkDebuggable(this);
    }

    /**
     * The printer identity check is never skipped.
     */
    public boolean isPrinterCheckSkipped() {
        return false;
    }

    /**
     * The session id is kept in the PreferenceHelper named PROFILE_NAME and read back by
     * getProfile.
     */
    public void saveProfile(String sessionId){
        profileStore.setSessionId(sessionId);
    }

    public String getProfile(){
        return profileStore.getSessionId();
    }

}
