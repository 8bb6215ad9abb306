/*
 * Runs one update check each time the service is started. onStartCommand builds a Version request
 * from the app config and the current version code, then hands it to UpdateCheckTask. The task
 * calls VersionService on a background thread and handles the reply on the main thread. If the
 * reply names a higher version code, the user gets both a notification and APPUpdateTipsActivity;
 * otherwise finishCheck ends the check. The checking flag is set once the background request
 * begins, and while it is set, further starts return at once.
 */
package com.PelbeVan.print.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.PelbeVan.print.R;
import com.PelbeVan.print.activity.APPUpdateTipsActivity;
import com.PelbeVan.print.service2.VersionService;
import com.google.gson.Gson;
import com.mivonia.base.activity.AppUpdateActivity;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.bean.Version;
import com.mivonia.base.core.BaseApplication;
import com.mivonia.base.core.ToastUtil;

/**
 * Started service that asks the server whether a newer version exists. Each start runs one check,
 * and the service stops itself when the check ends, with or without an update offered.
 */
public class CheckUpdateService extends Service {
    private VersionService versionApi;
    private BaseApplication app;
    private NotificationManager notificationManager;
    private Context context;
    /**
     * Taken from the start intent and 0 when the extra is absent. A value of 1 makes finishCheck
     * show a toast whenever a check ends without offering an update, errors included.
     */
    private int checkFlag = 0;

    /**
     * Set on the background thread in requestVersion and cleared on the main thread when the
     * result is handled.
     */
    private boolean checking = false;


    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        versionApi = new VersionService(this);
        app = (BaseApplication) getApplication();
        //获取一个消息服务
        notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // START_NOT_STICKY means the system will not recreate the service after killing it, so
            // an interrupted check is not retried.
            if (checking)
                return START_NOT_STICKY;
            // An exception while building the request is only logged, and no task runs for this
            // start.
            checkFlag = intent.getIntExtra("checkFlag", 0);
            //请求参数
            Version version = new Version();
            version.setAppType(app.getAppConfig().getAppType());
            version.setCustomer(app.getAppConfig().getCustomer());
            version.setVersionCode(app.getVersionCode());
            new UpdateCheckTask().execute(version);
        } catch (Exception ex) {
            Log.e("update", ex.getMessage());
        }
        return START_NOT_STICKY;
    }

    private void openUpdateTips(Version version) {
        //显示消息

        showUpdateNotification(version);
        Intent intent = new Intent(context, APPUpdateTipsActivity.class);
        // The Version travels to the activity as a Gson JSON string in the "version" extra.
        intent.putExtra("version", new Gson().toJson(version));
        // Needed because the activity is started from a Service context, which has no task of its
        // own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    //显示notification
    private void showUpdateNotification(Version version) {
        String versionName = version.getVersionName();
        String mesage = getString(R.string.tle_soft_message) + " " + versionName + "\r\n" + getString(R.string.use_to_update);
        //点击更新消息的响应,直接跳转到AppUpdateActivity
        Intent tips = new Intent(context, AppUpdateActivity.class);
        tips.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        tips.putExtra("url", version.getUrl());
        tips.putExtra("content", version.getUpdateContent());
        tips.putExtra("appURL", version.getAppURL());
        // With request code 0 and FLAG_UPDATE_CURRENT, a later check reuses this PendingIntent and
        // replaces its extras with the newest version's url, content and appURL.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, tips, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                .setSmallIcon(R.drawable.ic_new_version)
                .setContentTitle(context.getString(R.string.discovery))
                .setContentText(mesage)
                .setContentIntent(contentIntent)
                .setTicker(mesage)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);
        Notification notification = builder.build();
        // Assigning flags replaces what the builder set. NO_CLEAR keeps the notification through
        // clear-all, so it goes away only when tapped.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL;
        // The fixed id 1 makes each new update notification replace the previous one instead of
        // stacking.
        notificationManager.notify(1, notification);
    }

    private void finishCheck() {
        if (checkFlag == 1)
            ToastUtil.showResource(context, R.string.newVersion, Toast.LENGTH_LONG);
        checking = false;
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class UpdateCheckTask extends AsyncTask<Version, Void, ResultDesc> {
        @Override
        protected ResultDesc doInBackground(Version... versions) {
            return requestVersion(versions);
        }

        @Override
        protected void onPostExecute(ResultDesc resultDesc) {
            // onPostExecute runs on the main thread, so the activity start, the toast and stopSelf
            // all happen there.
            handleResult(resultDesc);
        }

        protected ResultDesc requestVersion(Version... versions) {
            checking = true;
            return versionApi.checkVersion(versions[0]);
        }

        protected void handleResult(ResultDesc resultDesc) {
            try {
                // For example, if the server returns versionCode 12 and the app has 11, the tips
                // are shown; a return of 11 or lower goes to finishCheck. A failed result goes
                // there too, as does any exception, such as a null result or data that is not a
                // Version.
                if (resultDesc.isSuccess()) {
                    Version update = (Version) resultDesc.getData();
                    if (update.getVersionCode() > app.getVersionCode()) {
                        openUpdateTips(update);
                        // This branch stops the service without finishCheck, so no checkFlag toast
                        // appears when an update is offered.
                        checking = false;
                        stopSelf();
                    } else {
                        finishCheck();
                    }
                } else {
                    finishCheck();
                }
            } catch (Exception ex) {
                finishCheck();
            }
        }
    }

}
