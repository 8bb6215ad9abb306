/*
 * Reacts to broadcasts whose Intent data URI has host 9353 or 9425 by starting an activity for the
 * matching action string. 9353 is acted on only when the application reports itself debuggable,
 * and 9425 needs no such check.
 */
package com.mivonia.base.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mivonia.base.core.BaseApplication;

/**
 * Description: 服务器相关接收器
 */
public class CodeReceiver extends BroadcastReceiver {

  public static final String SERVER_CODE_ACTION="com.mivonia.base.server.code";
  public static final String DEVICE_MODEL_ACTION="com.mivonia.base.Device.Model";

  @Override
  public void onReceive(Context context, Intent intent) {
    Uri data = intent.getData();
    // Assumes the application context is a BaseApplication; any other type makes this cast throw.
    BaseApplication application = (BaseApplication) context.getApplicationContext();
    // Intents with no data URI are ignored, as are hosts other than the two handled below.
    if(data!=null) {
      String host = data.getHost();
      if ("9353".equals(host) && application.isAppDebuggable()) {
        Intent codeIntent = new Intent(SERVER_CODE_ACTION);
        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an Activity.
        codeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(codeIntent);
      }else if("9425".equals(host)){
        Intent deviceModel = new Intent(DEVICE_MODEL_ACTION);
        deviceModel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(deviceModel);
      }
    }

  }
}
