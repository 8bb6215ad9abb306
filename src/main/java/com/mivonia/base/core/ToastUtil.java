/*
 * Shows toasts through one shared Toast, so a new message replaces the text of the current one
 * instead of queuing another toast. The Context of the first call is the one the Toast is created
 * with; later calls only change its text and duration.
 */
package com.mivonia.base.core;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static final int SHORT = Toast.LENGTH_SHORT;
	public static final int LONG = Toast.LENGTH_LONG;

	/**
	 * Created on the first call and then reused for the life of the process.
	 */
	private static Toast toast;
	
	public static void show(Context context,String message,int length){
		if (toast != null) {
			toast.setText(message);
		}else {
			toast = Toast.makeText(context, message, length);
		}
		
		// Any length other than LENGTH_LONG is treated as LENGTH_SHORT.
		if (length == Toast.LENGTH_LONG) {
			toast.setDuration(Toast.LENGTH_LONG);
		}else {
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		
		// show is called only when the toast's view is not attached; while it is on screen, the
		// new text appears in place.
		if (toast.getView() == null || toast.getView().getParent() == null) {
			toast.show();
		}
	}
	
	/**
	 * Resolves the string resource with the given context before delegating to show.
	 */
	public static void showResource(Context context,int resId,int length){
		show(context, context.getResources().getString(resId), length);
	}
	
	public static void showShort(Context context,String message){
		show(context, message, ToastUtil.SHORT);
	}
	
	@Deprecated
	public static void showShortResource(Context context,int resId){
		showShort(context,context.getResources().getString(resId));
	}
	
	public static void showLong(Context context,String message){
		show(context, message, ToastUtil.LONG);
	}
	
	@Deprecated
	public static void showLongResource(Context context,int resId){
		showLong(context,context.getResources().getString(resId));
	}
}
