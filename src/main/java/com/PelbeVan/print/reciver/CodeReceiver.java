/*
 * Opens ServerSelectActivity when a broadcast's data URI has the host "8806" and the application
 * reports itself debuggable; any other broadcast is ignored. FLAG_ACTIVITY_NEW_TASK is required
 * because a receiver's Context is not an Activity.
 */
package com.PelbeVan.print.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.PelbeVan.print.activity.ServerSelectActivity;
import com.mivonia.base.core.BaseApplication;

public class CodeReceiver extends BroadcastReceiver
{
    @Override public void onReceive(Context context, Intent intent)
    {
        Uri uri = intent.getData();
        BaseApplication app = (BaseApplication) context.getApplicationContext();
        if (uri != null && "8806".equals(uri.getHost()) && app.isAppDebuggable())
        {
            Intent selectIntent = new Intent(context, ServerSelectActivity.class);
            selectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(selectIntent);
        }
    }
}
