/*
 * Runs the launch screen. It shows a cached launcher advertisement while refreshing it in the
 * background, then takes one of two paths based on a version code kept in shared preferences. The
 * first start of a new version stores that code, asks the launcher for a home-screen shortcut and
 * opens the configured first-launch action after three seconds. Any other start tries an automatic
 * login with the saved user, whose result comes back through the activity handler. The countdown
 * timer, the go button and the advertisement link all lead to checkAndLaunch, which opens
 * MainActivity for a logged-in user and the configured default action otherwise.
 */
package com.PelbeVan.print.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap.Config;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.AdvertisementVO;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.service2.PictureService;
import com.PelbeVan.print.service2.UserService;
import com.PelbeVan.print.util.PrintPreferences;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.service.CheckUpdateService;
import com.mivonia.base.activity.ServerActivity;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.core.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 启动界面
 */
public class StartActivity extends BaseActivity {
    /**
     * Counts taps on the version label. In a debuggable build, more than five taps make
     * checkAndLaunch open ServerActivity instead of entering the app.
     */
    private int clickCount = 0;
    private Button goButton;
    private SplashCountDownTimer countDownTimer;
    private UserService loginApi;
    private PrintPreferences userStore;
    private PrintPreferences advertStore;
    private PictureService advertisementApi;
    /**
     * The welcome-page drawable is shown while the advertisement loads, for an empty path and on
     * failure. Disk caching lets an image prefetched in the background be shown on a later launch.
     */
    private DisplayImageOptions displayOptions = new Builder().showImageOnLoading(R.drawable.app_welcome_page).showImageForEmptyUri(R.drawable.app_welcome_page).showImageOnFail(R.drawable.app_welcome_page).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Config.RGB_565).build();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageView adImage;
    private String adUrl;

    /**
     * Writes the remaining whole seconds onto the go button and starts the next screen from
     * onTick, so onFinish has nothing to do.
     */
    private class SplashCountDownTimer extends CountDownTimer {
        public SplashCountDownTimer(long millisInFuture) {
            super(millisInFuture, 1000);
        }

        public SplashCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The subtracted second offsets the extra second startCountdown adds: with 3000 ms
            // left the button reads 2, and with 2000 ms left it reads 1.
            goButton.setText(((millisUntilFinished - 1000) / 1000) + "");
            // Launching once two seconds or less remain makes the tick that shows 1 the last one.
            // For a 3000 ms splash the timer runs 4000 ms, so the next screen opens about two
            // seconds after the timer starts.
            if (millisUntilFinished <= 2000) {
                cancel();
                checkAndLaunch.run();
            }
        }

        @Override
        public void onFinish() {
        }
    }

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.go:
                    // The timer is cancelled before checkAndLaunch runs, so a later tick cannot
                    // launch the next screen a second time.
                    activityHandler.removeCallbacks(checkAndLaunch);
                    countDownTimer.cancel();
                    checkAndLaunch.run();
                    break;
                case R.id.versionCode:
                    clickCount++;
                    break;
                case R.id.imageView:
                    openAdvertUrl();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Marks the automatic-login result that the worker thread posts to onHandlerMessage.
     */
    private final int loginWhat = 10;
    /**
     * Set when autoLogin begins, so onHandlerMessage can subtract the login time from the splash
     * duration.
     */
    private long startTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        loginApi = new UserService(context);
        userStore = new PrintPreferences(context);
        userStore.setBluetoothSupportedRoot(false);

        // Views are bound first because loadAdvertisement shows the cached image in adImage at
        // once. loadAdvertisement also creates advertStore, which the new-version branch below
        // resets.
        bindViews();
        loadAdvertisement();

        TextView versionText = (TextView) findViewById(R.id.versionCode);
        versionText.setOnClickListener(clickListener);

        SharedPreferences pres = app.getPreferences();
        // A missing entry reads as 0, so a fresh install always takes the new-version branch.
        int oldVersion = pres.getInt("versionCode", 0);
        int newVersionCode = app.getVersionCode();
        String versionName = app.getVersionName();
        versionText.setText(versionName);

        // 跟新版本启动
        if (newVersionCode > oldVersion) {
            Editor editor = pres.edit();
            editor.putInt("versionCode", newVersionCode);
            profileStore.setFirstStart(true);
            editor.commit();
            // 首次启动该版本
            createShortcut();
            // No login or countdown runs on this path; only the delayed runnable leaves the
            // screen.
            launchDelayedIntent();
            // 重置广告
            advertStore.resetDefaults();
        } else {
            profileStore.setFirstStart(false);
            autoLogin();
        }
        startUpdateService();
    }

    private void bindViews() {
        adImage = (ImageView) findViewById(R.id.imageView);
        adImage.setOnClickListener(clickListener);
        goButton = (Button) findViewById(R.id.go);
        goButton.setOnClickListener(clickListener);
    }

    /**
     * Shows the advertisement saved by an earlier launch right away. A worker thread then fetches
     * the current one, saves it and preloads its image into the loader cache for the next launch;
     * this launch does not display it.
     */
    private void loadAdvertisement() {
        advertisementApi = new PictureService(context);
        advertStore = new PrintPreferences(context);
        AdvertisementVO advertisementVO = advertStore.getAdvertisementVO();
        if (advertisementVO != null) {
            imageLoader.displayImage(advertisementVO.getImagePath(), adImage, displayOptions);
            adUrl = advertisementVO.getUrl();
        }
        new Thread() {
            @Override
            public void run() {
                AdvertisementVO param = new AdvertisementVO();
                ResultDesc result = advertisementApi.getLauncherAd(param);
                if (result.isSuccess()) {
                    param = (AdvertisementVO) result.getData();
                    advertStore.setAdvertisementVO(param);
                    imageLoader.loadImage(param.getImagePath(), null);
                }
            }
        }.start();
    }

    private void startUpdateService() {
        startService(new Intent(this, CheckUpdateService.class));
    }

    private void launchDelayedIntent() {
        // After three seconds, opens the configured first-launch action, or the default action
        // when that is blank, and closes the splash screen.
        activityHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 配置的启动Action为空，则启动默认的
                String launchAction = app.getAppConfig().getFirstLaunchAction();
                if (BaseActivity.anyBlank(launchAction)) {
                    launchAction = app.getAppConfig().getDefaultAction();
                }
                Intent welcomeIntent = new Intent(launchAction);
                startActivity(welcomeIntent);
                finish();
            }
        }, 3000);
    }

    /**
     * With a saved user, logs in on a worker thread and hands the result to onHandlerMessage.
     * Without one, it shows the go button and either leaves at once (a duration of zero or less)
     * or counts down one second longer than the splash duration.
     */
    private void autoLogin() {
        final User user = userStore.getLoginUserInfo();
        startTime = System.currentTimeMillis();
        if (user != null) {
            showLongToast("正在自动登录...");
            new Thread() {
                public void run() {
                    ResultDesc result = loginApi.login(user);
                    Message msg = Message.obtain();
                    msg.obj = result;
                    msg.what = loginWhat;
                    activityHandler.sendMessage(msg);
                }
            }.start();
        } else {
            goButton.setVisibility(View.VISIBLE);
            int splashDuration = app.getAppConfig().getSplashDuration();
            if (splashDuration <= 0) {
                checkAndLaunch.run();
            } else {
                startCountdown(splashDuration + 1000);
            }
        }
    }

    @Override
    public void onHandlerMessage(Message msg) {
        int what = msg.what;
        if (what == loginWhat) {
            ResultDesc result = (ResultDesc) msg.obj;
            if (result.isSuccess()) {
                loggedIn = true;
                User loginedUser = (User) result.getData();
                advertStore.setLoginUserInfo(loginedUser);
                LoginActivity.bindPushAlias(loginedUser.getId() + "", context);
                long time = System.currentTimeMillis() - startTime;
                long adDuration = app.getAppConfig().getSplashDuration();
                // The splash is cut short when login took longer than the configured duration or
                // less than a second remains. Example: a 5000 ms duration and a 1500 ms login
                // leave 3500 ms, so a 4500 ms countdown starts and the go button can skip it.
                if (time > adDuration || adDuration - time < 1000) {
                    goToMain.run();
                } else {
                    showLongToast("");
                    goButton.setVisibility(View.VISIBLE);
                    adDuration = adDuration - time;
                    startCountdown(adDuration + 1000);
                }
            } else {
                showShortToast("自动登录失败");
                // loggedIn is still false here, so checkAndLaunch opens the default action.
                checkAndLaunch.run();
            }
        }
    }

    private void startCountdown(long millisInFuture) {
        countDownTimer = new SplashCountDownTimer(millisInFuture);
        countDownTimer.start();
    }

    private Runnable checkAndLaunch = new Runnable() {
        @Override
        public void run() {
            if (app.isAppDebuggable() && clickCount > 5) {
                Intent serverIntent = new Intent(context, ServerActivity.class);
                // Its result arrives in onActivityResult, which then enters the app.
                startActivityForResult(serverIntent, 0);
            } else {
                enterApp();
            }
        }
    };
    private boolean loggedIn = false;

    /**
     * Sends a logged-in user to MainActivity and anyone else to the configured default action,
     * finishing the splash screen either way.
     */
    private void enterApp() {
        if (loggedIn) {
            goToMain.run();
        } else {
            startActivity(new Intent(app.getAppConfig().getDefaultAction()));
            finish();
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        }
    }

    private Runnable goToMain = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        }
    };

    @SuppressWarnings("deprecation")
    private void createShortcut() {
        // Asks the launcher, through its install-shortcut broadcast, to add a home-screen icon.
        // The shortcut's intent targets this activity as a MAIN/LAUNCHER entry, so tapping it runs
        // the splash flow again.
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 不允许重复创建
        intent.putExtra("duplicate", false);
        String label = getActivityLabel();
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label == null ? getString(R.string.app_name) : label);
        // 指定图标来源
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.app_logo));
        // 设置启动的程序
        Intent launchIntent = new Intent(this, getClass());
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);

        sendBroadcast(intent);
    }

    /**
     * Reads the application label from the package manager for the shortcut name.
     */
    public String getActivityLabel() {
        PackageManager pm = null;
        ApplicationInfo ai = null;
        try {
            pm = this.getApplicationContext().getPackageManager();
            ai = pm.getApplicationInfo(this.getPackageName(), 0);
        } catch (NameNotFoundException e) {
            ai = null;
        }
        return (String) pm.getApplicationLabel(ai);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from either the server screen or the advertisement link continues into the
        // app.
        enterApp();
    }

    private void openAdvertUrl() {
        if (allNotBlank(adUrl)) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(adUrl);
                intent.setData(content_url);
                // Opened for a result so that coming back from the link reaches onActivityResult
                // and enters the app. The countdown is stopped so it does not switch screens while
                // the link is open.
                startActivityForResult(intent, 0);
                countDownTimer.cancel();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Back is ignored, so the splash screen is left only through its own launch paths.
     */
    @Override
    public void onBackPressed() {
    }
}
