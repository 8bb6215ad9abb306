/*
 * Handles JPush broadcasts, acting on two notification events and only logging the other actions.
 * A received notification is stored as a MyMessage and announced, and for order messages it may
 * trigger automatic printing or cancellation handling. An opened notification launches the
 * matching screen. Both handlers parse the extras the same way: a "data" field inside them holds a
 * nested JSON with msgType and orderId. Automatic printing and cancellation both need the
 * "bluetooth_printer_order" preference (default true) and a printer connection from
 * MainActivity.connectPrinter.
 */
package com.PelbeVan.print.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.PelbeVan.print.activity.NotificationMessageListActivity;
import com.PelbeVan.print.activity.OrderDetailedActivity;
import com.PelbeVan.print.activity.PrinterSupportActivity;
import com.PelbeVan.print.base.Application;
import com.PelbeVan.print.bean.MyMessage;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.bean.order.JPushExtraOrderVo;
import com.PelbeVan.print.bean.order.QueryOrderVo;
import com.PelbeVan.print.dao.MessageDao;
import com.PelbeVan.print.service2.BaseService;
import com.PelbeVan.print.service2.OrderService;
import com.PelbeVan.print.util.PrintCommands;
import com.PelbeVan.print.util.PrintPreferences;
import com.PelbeVan.print.main.MainActivity;
import com.example.jpushdemo.JLog;
import com.mivonia.base.bean.ResultDesc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {

	/**
	 * Broadcast after each received notification has been stored in MessageDao.
	 */
	public static final String MESSAGE_ACTION = "com.PelbeVan.print.message";

	private static final String logTag = "JIGUANG-Example";

	@Override public void onReceive(Context context, Intent intent) {
		// Any exception thrown by a handler is caught and printed here, so it does not leave
		// onReceive.
		try {

			Bundle bundle = intent.getExtras();

			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
				JLog.log(logTag, "[MyReceiver] 接收Registration Id : " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
				//打印注册到的Registration Id

			} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

				JLog.log(logTag, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

				JLog.log(logTag, "[MyReceiver] 接收到推送下来的通知");
				int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
				JLog.log(logTag, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

				handleNotification(context, bundle);

			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {

				JLog.log(logTag, "[MyReceiver] 用户点击打开了通知");
				// 点击了Notification
				handleNotificationOpened(context, bundle);

			} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {

				JLog.log(logTag, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

			} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {

				boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
				JLog.logState(logTag, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
			} else {
				JLog.log(logTag, "[MyReceiver] Unhandled intent - " + intent.getAction());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void handleNotification(Context context, Bundle bundle) {
		// Title, alert text and raw extras are read as they are; extras is null when the push
		// carries none.
		String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		String message = bundle.getString(JPushInterface.EXTRA_ALERT);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Log.i(logTag, "title = " + title);
		Log.i(logTag, "message = " + message);
		Log.i(logTag, "extras = " + extras);

		PrintPreferences pp = new PrintPreferences(context);
		User user = pp.getLoginUserInfo();

		MyMessage myMessage = new MyMessage();
		myMessage.setTitle(title);
		myMessage.setContent(message);
		myMessage.setData(extras);

		// Starts as the 通知 type and is replaced only when the extras parse and contain an integer
		// msgType.
		int messageType = MyMessage.MessageType.通知.getType();
		if (extras != null) {
			try {
				JSONObject extraJson = new JSONObject(extras);
				// Expects extras shaped like {"data":"{\"msgType\":N,\"orderId\":\"...\"}"}. If
				// any step throws, the JSONException is caught and the message is stored with the
				// default type and the raw extras.
				JSONObject data = new JSONObject(extraJson.getString("data"));
				messageType = data.getInt("msgType");
				// After a successful parse, the stored data becomes the inner object instead of
				// the outer extras.
				myMessage.setData(data.toString());
				// New orders notify the Application and then start automatic printing;
				// cancellations notify it and run handleOrderCancel. Other types are only stored.
				if (messageType == MyMessage.MessageType.新订单.getType()) {
					((Application) context.getApplicationContext()).onNewOrder();
					printOrder(context, data.toString());

				} else if (messageType == MyMessage.MessageType.订单取消.getType()) {
					((Application) context.getApplicationContext()).onOrderCancelled();
					handleOrderCancel(context, data.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		myMessage.setMsgType(messageType);
		// With no logged-in user, the receiver ID is "0".
		if (user == null) {
			myMessage.setReceiveID("0");
		} else {
			myMessage.setReceiveID(user.getId() + "");
		}

		MessageDao dao = new MessageDao(context);
		dao.insertMessage(myMessage);

		// The message is inserted before MESSAGE_ACTION is sent, so anything reacting to that
		// action finds it already in the database.
		context.sendBroadcast(new Intent(MESSAGE_ACTION));
	}

	private void handleNotificationOpened(Context context, Bundle bundle) {
		String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		String alert = bundle.getString(JPushInterface.EXTRA_ALERT);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);

		// Both order types open OrderDetailedActivity for data.orderId. Any other type, or a push
		// without extras, opens the message list with the original bundle copied in. A parse
		// failure is caught and opens nothing.
		if (extras != null) {
			try {

				JSONObject extraJson = new JSONObject(extras);
				JSONObject data = new JSONObject(extraJson.getString("data"));
				int msgType = data.getInt("msgType");

				if (msgType == MyMessage.MessageType.新订单.getType()) {
					OrderDetailedActivity.start(context, data.getString("orderId"));

				} else if (msgType == MyMessage.MessageType.订单取消.getType()) {
					OrderDetailedActivity.start(context, data.getString("orderId"));

				} else {
					Intent i = new Intent(context, NotificationMessageListActivity.class);
					i.putExtras(bundle);
					// FLAG_ACTIVITY_NEW_TASK is required because a receiver's Context is not an
					// Activity.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Intent i = new Intent(context, NotificationMessageListActivity.class);
			i.putExtras(bundle);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}

	}

	private void printOrder(Context context, String extras) {
		try {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			// The gates run in order: the preference switch, then a printer connection, then
			// Bluetooth support. When Bluetooth is unsupported, PrinterSupportActivity is shown
			// instead of printing.
			boolean autoPrint = sharedPref.getBoolean("bluetooth_printer_order", true);
			if (!autoPrint) {
				return;
			}
			if (!MainActivity.connectPrinter(context.getApplicationContext())) {
				return;
			}

			PrintPreferences pp = new PrintPreferences(context);
			if (!pp.isBluetoothSupported()) {
				Intent intent = new Intent(context, PrinterSupportActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return;
			}

			OrderService orderService = new OrderService(context);
			JSONObject data = new JSONObject(extras);
			QueryOrderVo vo = new QueryOrderVo();
			vo.setOrderId(data.getString("orderId"));
			// This needs a logged-in user: if getLoginUserInfo returns null, the exception is
			// caught by the outer handler and nothing is printed.
			vo.setUserInfoId(pp.getLoginUserInfo().getId());

			// The server returns ready-made print bytes, which are written to the printer
			// unchanged; a failure produces no output.
			orderService.getPrintOrder(vo, new BaseService.Callback<byte[]>() {
				@Override public void onSuccess(byte[] data) {
					PrintCommands.sendBytes(data);
				}

				@Override public void onFailure(ResultDesc info) {

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static and public, so no receiver instance is needed. It applies the same preference and
	 * connection gates as printOrder before passing the inner JSON to
	 * JPushExtraOrderVo.cancelOrder.
	 */
	public static void handleOrderCancel(Context context, String jsonStr) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean autoPrint = sharedPref.getBoolean("bluetooth_printer_order", true);
		if (!autoPrint) {
			return;
		}
		if (!MainActivity.connectPrinter(context.getApplicationContext())) {
			return;
		}
		JPushExtraOrderVo.cancelOrder(context, jsonStr, true);
	}

}
