/*
 * Connects to a Bluetooth printer through the print SDK's BluetoothPort and keeps the resulting
 * PrinterInstance. The connection comes either from saved connection info in autoConnect or from a
 * device address in a result intent in connectWithIntent. A receiver for ACL disconnect broadcasts
 * is registered at construction. When the printer's own address drops, the receiver closes the
 * connection, unregisters itself and posts message 103. getPrinter registers the receiver again
 * once a connected printer is back.
 */
package com.PelbeVan.print.connection;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.PelbeVan.print.util.PrintPreferences;
import com.android.print.sdk.PrinterInstance;
import com.android.print.sdk.bluetooth.BluetoothPort;
import com.android.print.sdk.util.Utils;

public class BluetoothPrinterManager implements PrinterManager{
	/**
	 * Static, so one flag is shared by every instance; disconnect and getPrinter check it before
	 * unregistering or registering disconnectReceiver.
	 */
	public static boolean receiverRegistered;
	private Context context;
	private BluetoothAdapter btAdapter;
	private BluetoothDevice device;
	private PrinterInstance printer;// printer object
	private IntentFilter receiverFilter;// bluetooth disconnection broadcast filter
	private PrintPreferences printerPrefs;
	private Handler handler;
	/**
	 * Set by autoConnect from stored info or by connectWithIntent, and compared against the
	 * disconnected device's address in disconnectReceiver.
	 */
	private String address;
	public BluetoothPrinterManager(Context context, Handler handler){
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		this.context = context;
		this.handler = handler;
		printerPrefs = new PrintPreferences(this.context);
		// 蓝牙连接断开广播
		receiverFilter = new IntentFilter();
		receiverFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		// Registering here means disconnects are watched from construction on, before any printer
		// exists.
		this.context.registerReceiver(disconnectReceiver, receiverFilter);
		receiverRegistered = true;
	}
	/**
	 * Automatically connect to a bluetooth printer
	 */
	@Override
	public void autoConnect(Context context, Handler handler) {
		address = Utils.getBtConnInfo(context);
		printer = new BluetoothPort().btAutoConn(context, btAdapter, handler);
		// A null result from btAutoConn is reported to the caller's handler as message 104;
		// nothing is posted on success.
		if(printer==null){
			handler.obtainMessage(104).sendToTarget();
		}
	}
	
	/**
	 * Make connection with the selected device
	 */
	@Override
	public void connectWithIntent(Intent data) {
		// The address is kept so that setAutoReconnect can save it later and the disconnect
		// receiver knows the printer.
		address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
		printer = new BluetoothPort().btConnnect(context, address, btAdapter, handler);
	}

	/**
	 * 设置是否自动重新连接
	 */
	@Override
	public void setAutoReconnect(boolean autoReconnect) {
		if(autoReconnect){
			// With no address yet, enabling does nothing.
			if(address!=null){
				Utils.saveBtConnInfo(context, address);
				printerPrefs.setBluetoothDevice(address);
			}
		}else{
			// Disabling saves an empty address through Utils, while printerPrefs keeps whatever it
			// held.
			address="";
			Utils.saveBtConnInfo(context, address);
		}
	}
	@Override
	public void disconnect() {
		if (printer != null) {
			printer.closeConnection();
			printer = null;
		}
		// Guarded because Android throws IllegalArgumentException when unregistering a receiver
		// that is not registered.
		if (receiverRegistered) {
			context.unregisterReceiver(disconnectReceiver);
			receiverRegistered = false;
		}
	}
	
	@Override
	public PrinterInstance getPrinter() {

		// After a disconnect the receiver is gone, so a reconnected printer would otherwise drop
		// without message 103.
		if (printer != null && printer.isConnected() && !receiverRegistered) {
			context.registerReceiver(disconnectReceiver, receiverFilter);
			receiverRegistered = true;
		}

		return printer;
	}

	@Override
	public void setUsbManager(UsbManager usbManager) {
	}
	@Override
	public void openDeviceChooser() {
		// With Bluetooth off, the user is asked to enable it (request 102); otherwise the device
		// list opens (request 101).
		if (!btAdapter.isEnabled()) {
			Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			((Activity) context).startActivityForResult(i, 102);
		} else {
			Intent i = new Intent(context, DeviceListActivity.class);
			((Activity) context).startActivityForResult(i, 101);
		}
	}
	
	public BroadcastReceiver getDisconnectReceiver() {
		return disconnectReceiver;
	}

	/**
	 * 监听打印机断开连接
	 */
	public BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			BluetoothDevice disconnDevice = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// disconnect() unregisters this receiver itself before message 103 is posted. Only the
			// printer's own device counts; other devices may come and go.
			if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED) && disconnDevice != null
					&& disconnDevice.getAddress().equals(address)) {
				// 断开连接
				disconnect();
				handler.obtainMessage(103).sendToTarget();
			}
		}
	};
}
