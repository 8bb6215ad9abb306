// Stand-in for the Bluetooth printer SDK's com.android.print.sdk.bluetooth.BluetoothPort: makes a PrinterInstance for
// a device address and connects it (in a background thread when called on the main thread).
package com.android.print.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.print.sdk.PrinterInstance;
import com.android.print.sdk.util.Utils;

public class BluetoothPort {
    public PrinterInstance btConnnect(Context context, String address, BluetoothAdapter adapter, Handler handler) {
        final PrinterInstance printer = new PrinterInstance(adapter.getRemoteDevice(address), handler);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    printer.openConnection();
                }
            }, "bt-printer-connect").start();
        } else {
            printer.openConnection();
        }
        return printer;
    }

    /** Connects to the address saved by Utils.saveBtConnInfo; null when Bluetooth is off or none is saved. */
    public PrinterInstance btAutoConn(Context context, BluetoothAdapter adapter, Handler handler) {
        String address = Utils.getBtConnInfo(context);
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(address)) return null;
        return btConnnect(context, address, adapter, handler);
    }
}
