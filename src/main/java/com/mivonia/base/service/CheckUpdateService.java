/*
 * Started service that asks the server whether a newer app version exists. onStartCommand builds a
 * Version from the app config and the current version code, then runs a CheckUpdateTask that makes
 * the request in the background and handles the result on the main thread. A newer version leads
 * to a notification plus a tips activity. Otherwise finishCheck may show a toast and then stops
 * the service. The checking flag makes new starts ignored while a request is in flight.
 */
package com.mivonia.base.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivonia.base.R;
import com.mivonia.base.activity.APPUpdateTipsActivity;
import com.mivonia.base.activity.AppUpdateActivity;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.bean.Version;
import com.mivonia.base.core.BaseApplication;
import com.mivonia.base.core.ToastUtil;
import com.mivonia.base.remote.VersionApi;

public class CheckUpdateService extends Service{

	private Context context;
	private BaseApplication appContext;

	private VersionApi apiClient;

	/**
	 * Set true by the background request and cleared when the result is handled; starts that
	 * arrive in between are dropped.
	 */
	private boolean checking = false;
	private NotificationManager notificationManager;

	/**
	 * A value of 1 makes finishCheck show the outcome as a toast; it is read from the "checkFlag"
	 * extra and defaults to 0.
	 */
	private int checkFlag = 0;

	@Override
	public void onCreate() {
		super.onCreate();

		this.context = this;
		this.apiClient = new VersionApi(context);
		this.appContext = (BaseApplication) getApplication();
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (checking == true) {
				return Service.START_NOT_STICKY;
			}

			// The intent is dereferenced here; any exception in this block is only logged, and no
			// check starts.
			checkFlag = intent.getIntExtra("checkFlag", 0);

			Version version = new Version();
			version.setAppType(appContext.getAppConfig().getAppType());
			version.setCustomer(appContext.getAppConfig().getCustomer());
			// The current version code goes to the server so that it can compare versions.
			version.setVersionCode(appContext.getVersionCode());

			// 检查更新
			new CheckUpdateTask().execute(version);
		} catch (Exception e) {
			Log.e("update", e.getMessage());
		}

		return Service.START_NOT_STICKY;
	}
	
	private void showUpdateTips(Version version){
		showUpdateNotification(version);
		
		Intent intent = new Intent(context, APPUpdateTipsActivity.class);
		// The Version travels as a Gson JSON string under the "version" extra.
		intent.putExtra("version", new Gson().toJson(version));
		// A Service context has no task of its own, so NEW_TASK is required to start an activity
		// from it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	private void showUpdateNotification(Version version) {
		final String newVersion = version.getVersionName();
		final String content = appContext.languageManager.translate("检测到新版本:") + " " + newVersion + "\r\n" + appContext.languageManager.translate("请更新");

		Intent intent = new Intent(context, AppUpdateActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("url", version.getUrl());
		intent.putExtra("appURL", version.getAppURL());
		intent.putExtra("content", version.getUpdateContent());
		intent.putExtra("version", new Gson().toJson(version));

		// FLAG_UPDATE_CURRENT makes a later notification's extras replace those of an earlier
		// pending intent with the same request code 0.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Bitmap bitmapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
		String CHANNEL_ONE_ID = "channel_id";
		// Notification channels exist only from Android O; on older versions the builder ignores
		// the channel id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// 创建通道
			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(notificationChannel);
		}
		Notification notification = new NotificationCompat.Builder(context, CHANNEL_ONE_ID)
			.setLargeIcon(bitmapicon)
			.setSmallIcon(R.drawable.ic_new_version)
			.setContentTitle(appContext.languageManager.translate("发现新版本"))
			.setContentText(content)
			.setContentIntent(pi)
			.setTicker(content)
	        .setWhen(System.currentTimeMillis())
			.setDefaults(Notification.DEFAULT_ALL)
			.setAutoCancel(true)
			.build();
		// Replaces the builder's flags, so the notification is removed when tapped but is not
		// removed by clear-all.
		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;
		// The fixed id 1 means a later update notification replaces the earlier one.
		notificationManager.notify(1, notification);		
	}
	
	private void finishCheck(String msg){
		if(checkFlag == 1) ToastUtil.show(context, msg, Toast.LENGTH_LONG);
		
		checking = false;
		// Only the no-update and failure paths reach stopSelf; showing update tips leaves the
		// service running.
		CheckUpdateService.this.stopSelf();
	}
	
	private class CheckUpdateTask extends AsyncTask<Version, Void, ResultDesc>{

		@Override
		protected ResultDesc doInBackground(Version... params) {
			return requestUpdate(params);
		}
		
		@Override
		protected void onPostExecute(ResultDesc result) {
			handleResult(result);
		}
		
		protected ResultDesc requestUpdate(Version... params){
			// Runs on the background thread, so the flag is raised only once the task has actually
			// started.
			checking = true;
			
			return apiClient.checkVersion(params[0], appContext.getAppConfig().getVersionCheckParam());
		}
		
		protected void handleResult(ResultDesc result){
			try{
				checking = false;
				if (result.isSuccess()) {
					final Version version = (Version) result.getData();
					// Only a strictly higher server version code counts as an update; an equal
					// code is reported as already the latest.
					if (version.getVersionCode() > appContext.getVersionCode()) {
						showUpdateTips(version);
					} else {
						finishCheck(appContext.languageManager.translate("已是最新版本"));
					}
				}else{
					finishCheck(appContext.languageManager.translate("查询失败"));
				}
			}catch(Exception e){
				// Any exception while handling the result, such as a null result or data that is
				// not a Version, is reported as a failed query.
				finishCheck(appContext.languageManager.translate("查询失败"));
				
				e.printStackTrace();
			}
		}
	}
}
