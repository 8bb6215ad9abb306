package com.PelbeVan.print.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.PelbeVan.print.R;
import com.mivonia.base.core.BaseActivity;

import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * Background running: the system settings that let order pushes reach the app while it is in the background.
 */
public class PushSettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_settings);
        x.view().inject(this);
    }

    @Event({R.id.notificationSettings, R.id.batterySettings, R.id.appSettings})
    private void viewClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.notificationSettings:
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                break;
            case R.id.batterySettings:
                intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                break;
            default:
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                break;
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showLongToast("请在系统设置中手动开启");
        }
    }
}
