/*
 * Receives JPush results for tag changes, tag checks and alias changes, and passes each to the
 * shared PushOperationHandler singleton before the base receiver's own handling runs.
 */
package com.example.jpushdemo;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public class MyJPushMessageReceiver extends JPushMessageReceiver {




	@Override
	public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {

		PushOperationHandler.getInstance().handleTagResult(context, jPushMessage);

		super.onTagOperatorResult(context, jPushMessage);
	}

	@Override
	public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
		// Tag-check results go to their own handler method, apart from results of adding, setting
		// or deleting tags.
		PushOperationHandler.getInstance().handleCheckTagResult(context, jPushMessage);
		super.onCheckTagOperatorResult(context, jPushMessage);
	}

	@Override
	public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
		PushOperationHandler.getInstance().handleAliasResult(context, jPushMessage);
		super.onAliasOperatorResult(context, jPushMessage);
	}
}
