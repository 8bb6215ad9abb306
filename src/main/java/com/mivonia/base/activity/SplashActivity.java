/*
 * Shows the start screen, can download language data before anything else, then reads the stored
 * version code to decide whether this is the first launch after an install or upgrade. On a first
 * launch it records the new version, asks the launcher for a shortcut and, after the configured
 * splash duration, opens the first-launch action. On other launches it shows a skip button and
 * then, through a countdown or a delayed runnable, opens the default action. The language download
 * runs on a thread pool and reports back through activityHandler messages, which onHandlerMessage
 * turns into translation plus the version check, or into a retry dialog. Tapping the ad opens its
 * link, and returning from any activity started for a result goes on to the main page.
 */
package com.mivonia.base.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivonia.base.R;
import com.mivonia.base.bean.AdvertisementImage;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.core.BaseActivity;
import com.mivonia.base.core.Logger;
import com.mivonia.base.data.PreferenceHelper;
import com.mivonia.base.data.ThreadPoolManager;
import com.mivonia.base.model.LanguageLoader;
import com.mivonia.base.service.CheckUpdateService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SplashActivity extends BaseActivity
{
    /**
     * The broadcast action is built from this suffix, "_" and the package name, and
     * loadAdvertisement sends it whether or not an ad was found.
     */
    public final static String BROADCAST_SUFFIX = "com.mivonia.base.activity.a";
    /**
     * skipRunnable opens ServerActivity instead of the main page only when the app is debuggable
     * and this count is above 5, so at least six taps on the version label are needed.
     */
    private int versionClickCount = 0; // 记录点击次数
    private long startTime = 0;
    private LanguageLoader languageDownloader;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task, it closes at once, so a launch into an
        // existing task does not play the splash again.
        if (!isTaskRoot())
        {
            finish();
            return;
        }
        languageDownloader = new LanguageLoader(context);
        setContentView(R.layout.base_activity_start);
        initViews();
        loadAdvertisement();
        // There are three paths. With language off, the version check runs at once. With stored
        // language data, the version check runs at once while a background download refreshes the
        // data without being waited on. With no data, progress blocks the screen and checkVersion
        // runs only after loadSuccessCode arrives.
        if (app.languageManager.isLanguageEnabled())
        {
            if (app.languageManager.hasLanguageData())
            {
                checkVersion();
                loadLanguage(true);
            }
            else
            {
                loadLanguage(false);
            }
        }
        else
        {
            checkVersion();
        }
    }

    private void checkVersion()
    {
        SharedPreferences preferences = app.getPreferences();
        int currentVersion = app.getVersionCode();
        // A missing key reads as 0, so a fresh install with any positive version code takes the
        // first-launch branch.
        int oldVersion = preferences.getInt("versionCode", 0);
        // 当前版本 > 旧版本
        if (currentVersion > oldVersion)
        {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("versionCode", currentVersion);
            profileStore.setFirstStart(true);
            // commit writes synchronously, so the new code is stored before navigation starts, and
            // a later launch of the same version takes the else branch.
            editor.commit();
            createShortcut();
            openNextPage();
        }
        else
        {
            profileStore.setFirstStart(false);
            scheduleSkip();
        }
    }

    /**
     * True means data already exists: no progress dialog is shown and the download result is
     * ignored. False shows progress and posts loadSuccessCode or loadFailCode to activityHandler.
     */
    private void loadLanguage(final boolean languageReady)
    {
        if (!languageReady)
        {
            showProgress(translate("正在下载语言"), false);
        }
        try
        {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    ResultDesc result = languageDownloader.downloadLanguages();
                    if (!languageReady)
                    {
                        if (result.isSuccess())
                        {
                            // The worker thread does not touch views; the outcome is handed to
                            // activityHandler, which onHandlerMessage reads.
                            activityHandler.obtainMessage(loadSuccessCode).sendToTarget();
                        }
                        else
                        {
                            Logger.warn("language", "语言下载失败" + result.getResultJson());
                            activityHandler.sendEmptyMessage(loadFailCode);
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {}
    }

    final int loadSuccessCode = 0x1, loadFailCode = 0x2;

    @Override
    public void onHandlerMessage(Message msg)
    {
        super.onHandlerMessage(msg);
        // Progress is dismissed for every message this override sees, including codes other than
        // the two below.
        dismissProgress();
        switch (msg.what)
        {
            case loadSuccessCode:
                // languageApplied is reset before translateViews, and the version check starts
                // only after a successful download.
                languageApplied = false;
                translateViews();
                checkVersion();
                break;
            case loadFailCode:
                // Retry runs loadLanguage(false) again with progress shown, and Cancel finishes
                // the activity. The dialog cannot be cancelled or closed by touching outside, so
                // the user must pick one of the two.
                new AlertDialog.Builder(context).setTitle(translate("提示")).setIcon(R.drawable.ic_alert)
                        .setMessage(translate("语言下载失败")).setPositiveButton(translate("重试"), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                loadLanguage(false);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                finish();
                            }
                        }).setCancelable(false).show().setCanceledOnTouchOutside(false);
                break;
            default:
                break;
        }
    }

    private PreferenceHelper advertisementManager;
    private ImageView adImage;
    private Button skipButton;
    private TextView versionText;
    private String adUrl;

    /**
     * The loading, empty-URI and failure states all show the welcome_page drawable, so the screen
     * looks the same while an ad is missing, loading or broken. RGB_565 stores 2 bytes per pixel
     * instead of ARGB_8888's 4.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.welcome_page)//
            .showImageForEmptyUri(R.drawable.welcome_page)//
            .showImageOnFail(R.drawable.welcome_page)//
            .cacheOnDisk(true).considerExifParams(true)//
            .bitmapConfig(Bitmap.Config.RGB_565)//
            .build();
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.go)
            {
                // Both pending triggers are cancelled before the skip runs by hand, so the timer
                // or handler cannot start skipRunnable again later.
                activityHandler.removeCallbacks(skipRunnable);
                if (skipTimer != null)
                {
                    skipTimer.cancel();
                }
                skipRunnable.run();
            }
            else if (v.getId() == R.id.versionCode)
            {
                versionClickCount++;
            }
            else if (v.getId() == R.id.imageView)
            {
                openAdLink();
            }
        }
    };

    // 初始化布局
    private void initViews()
    {
        // ----- 广告页 -----
        adImage = (ImageView) findViewById(R.id.imageView);
        adImage.setOnClickListener(clickListener);
        skipButton = (Button) findViewById(R.id.go);
        skipButton.setOnClickListener(clickListener);
        versionText = (TextView) findViewById(R.id.versionCode);
        versionText.setOnClickListener(clickListener);
        versionText.setText(app.getVersionName());
    }

    // 加载广告页图片
    private void loadAdvertisement()
    {
        advertisementManager = new PreferenceHelper(context);
        List<AdvertisementImage> advertisements = advertisementManager.getStartAdvertisements();
        // Only the first stored advertisement is shown. With a null or empty list, adUrl stays
        // null and the default welcome image remains.
        if (advertisements != null && advertisements.size() > 0)
        {
            AdvertisementImage advertisement = advertisements.get(0);
            imageLoader.displayImage(advertisement.getImagePath(), adImage, imageOptions);
            adUrl = advertisement.getUrl();
        }
        sendBroadcast(new Intent(getPackageName() + "_" + BROADCAST_SUFFIX));
    }

    private class SkipCountDownTimer extends CountDownTimer
    {
        public SkipCountDownTimer(long millisInFuture)
        {
            super(millisInFuture, 1000);
        }

        public SkipCountDownTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            // Worked example: a duration of 4000 becomes a 5000 ms countdown. A tick at about 4000
            // ms left shows (4000-1000)/1000 = 3. Once 2000 ms or less remain, skipRunnable runs,
            // roughly 3000 ms after the start.
            skipButton.setText(getString(R.string.go_to) + " " + (millisUntilFinished - 1000) / 1000);
            if (millisUntilFinished <= 2000)
            {
                skipRunnable.run();
            }
        }

        @Override
        public void onFinish()
        {}
    }

    private SkipCountDownTimer skipTimer;

    private void startCountdown(long time)
    {
        // Only the newest timer is reachable through skipTimer for cancelling.
        skipTimer = new SkipCountDownTimer(time);
        skipTimer.start();
    }

    // 打开更新服务
    private void startUpdateService()
    {
        Intent service = new Intent(this, CheckUpdateService.class);
        startService(service);
    }

    // 打开下一个页面
    private void openNextPage()
    {
        // 启动界面跳转
        int delaySkip = app.getAppConfig().getSplashDuration();
        // First launches show no countdown; this runnable fires once after the splash duration and
        // does not start the update service.
        activityHandler.postDelayed(new Runnable()
        {
            public void run()
            {
                String action = app.getAppConfig().getFirstLaunchAction();
                // A blank first-launch action falls back to the default action.
                if (anyBlank(action))
                {
                    action = app.getAppConfig().getDefaultAction();
                }
                Intent intent = new Intent(action);
                startActivity(intent);
                finish();
            }
        }, delaySkip);
    }

    private Runnable skipRunnable = new Runnable()
    {
        public void run()
        {
            // This is the hidden server-settings entry. Its result comes back through
            // onActivityResult, which then calls launchMainApp.
            if (app.isAppDebuggable() && versionClickCount > 5)
            {
                Intent serverSetting = new Intent(context, ServerActivity.class);
                startActivityForResult(serverSetting, 0);
            }
            else
            {
                launchMainApp();
            }
        }
    };

    // 是否允许计次跳转
    private void scheduleSkip()
    {
        skipButton.setVisibility(View.VISIBLE);
        int delay = app.getAppConfig().getSplashDuration();
        // Durations over 3000 ms use the visible countdown with 1000 ms added; for example 5000
        // becomes 6000. Shorter ones, such as 3000, just post skipRunnable after that delay, and
        // the button label never changes.
        if (delay > 3000)
        {
            delay += 1000;
            startCountdown(delay);
        }
        else
        {
            activityHandler.postDelayed(skipRunnable, delay);
        }
    }

    // 启动主界面
    private void launchMainApp()
    {
        // The update service is posted with a 2000 ms delay, while the main intent starts and this
        // activity finishes right away.
        activityHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                startUpdateService();// 开启升级服务
            }
        }, 2000);
        Intent intent = new Intent(app.getAppConfig().getDefaultAction());
        startActivity(intent);
        finish();
    }

    /**
     * 创建快捷方式
     */
    private void createShortcut()
    {
        // This launcher broadcast is sent only on the first launch of a higher version.
        // "duplicate" false asks the launcher not to add a second icon.
        Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 是否允许重复创建
        addShortcutIntent.putExtra("duplicate", false);
        // 快捷方式的标题
        String label = getAppLabel();
        // When the package label cannot be read as a String, the app_name resource is used.
        if (label == null)
        {
            label = getString(R.string.app_name);
        }
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
        // 快捷方式的图标
        Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.mipmap.app_logo);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // 快捷方式的动作
        Intent launchIntent = new Intent(this, getClass());
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        launchIntent.addCategory("android.intent.category.LAUNCHER");
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        sendBroadcast(addShortcutIntent);
    }

    /**
     * 根据AndroidManifest.xml获取应用名称
     */
    public String getAppLabel()
    {
        PackageManager pm = null;
        ApplicationInfo applicationInfo = null;
        try
        {
            pm = getApplicationContext().getPackageManager();
            applicationInfo = pm.getApplicationInfo(getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {}
        return (String) pm.getApplicationLabel(applicationInfo);
    }

    private void openAdLink()
    {
        // The link opens only when adUrl is not blank. It is started for a result, so coming back
        // continues to the main page, and any exception keeps the splash flow unchanged.
        if (allNotBlank(adUrl))
        {
            try
            {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(adUrl));
                startActivityForResult(intent, 0);
                skipTimer.cancel();
            }
            catch (Exception e)
            {}
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, from server settings or the ad viewer and whatever its code, leads to the
        // default action.
        launchMainApp();
    }

    /**
     * Back is swallowed, so the splash closes only through navigation or the Cancel button of the
     * language dialog.
     */
    @Override
    public void onBackPressed()
    {}
}
