/*
 * Bound Android service that hands clients a LocalBinder, through which they register a
 * ResultCallback stored on the service. onCreate builds the binder, a VersionApi client and the
 * application reference.
 */
package com.mivonia.base.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.mivonia.base.bean.DeviceUser;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.core.BaseApplication;
import com.mivonia.base.remote.VersionApi;

public class CallbackService extends Service {

	private BaseApplication appContext;

	private VersionApi apiClient;

	private LocalBinder binder;
	
	private ResultCallback callback;

	/**
	 * 实现Service必须要重写的方法
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Returns the binder built in onCreate, so every bound client shares one LocalBinder.
		return binder;
	}

	/**
	 * Service被创建时调用
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		this.binder = new LocalBinder();
		this.apiClient = new VersionApi(this);
		this.appContext = (BaseApplication) this.getApplication();
	}

	public class LocalBinder extends Binder {

		public void setCallback(ResultCallback callback) {
			// Replaces any previously registered callback; only one callback is held at a time.
			CallbackService.this.callback = callback;
		}

		public void handleDeviceResult(ResultDesc result, DeviceUser tag) {

		}
	}
	
	public static interface ResultCallback {
		void onResult(ResultDesc result);
	}
}
