/*
 * Common contract for printer connections: open a chooser, connect from its result intent or
 * automatically, fetch the PrinterInstance, and disconnect; the Bluetooth implementation ignores
 * setUsbManager.
 */
package com.PelbeVan.print.connection;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.android.print.sdk.PrinterInstance;

public interface PrinterManager {
	public void disconnect();
	public PrinterInstance getPrinter();
	public void autoConnect(Context context, Handler handler);
	public void connectWithIntent(Intent data);
	public void setUsbManager(UsbManager usbManager);
	public void setAutoReconnect(boolean autoReconnect);
	public void openDeviceChooser();
}
