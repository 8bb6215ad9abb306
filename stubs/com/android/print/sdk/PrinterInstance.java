// Stand-in for the Bluetooth printer SDK's com.android.print.sdk.PrinterInstance: one printer reached over an RFCOMM
// (SPP) BluetoothSocket; connection results go to the caller's Handler as what = 101 connected, 102 failed.
package com.android.print.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class PrinterInstance {
    public static boolean DEBUG = true;
    private static final String TAG = "PrinterInstance";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int CONNECTED = 101, CONNECT_FAILED = 102;

    private final BluetoothDevice device;
    private final Handler handler;
    private BluetoothSocket socket;
    private InputStream in;
    private OutputStream out;

    public PrinterInstance(BluetoothDevice device, Handler handler) {
        this.device = device;
        this.handler = handler;
    }

    /** Connects (blocking) and reports 101 or 102 to the handler. */
    public void openConnection() {
        try {
            BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            s.connect();
            synchronized (this) {
                socket = s;
                in = s.getInputStream();
                out = s.getOutputStream();
            }
            handler.obtainMessage(CONNECTED).sendToTarget();
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "connect to " + device.getAddress() + " failed: " + e);
            closeConnection();
            handler.obtainMessage(CONNECT_FAILED).sendToTarget();
        }
    }

    public synchronized boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    public synchronized void closeConnection() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.w(TAG, "close: " + e);
            }
        }
        socket = null;
        in = null;
        out = null;
    }

    /** ESC @: resets the printer's modes. */
    public int init() {
        return sendByteData(new byte[] {0x1B, 0x40});
    }

    /** Writes the bytes to the printer; the count written, or -1 when not connected or the write failed. */
    public int sendByteData(byte[] data) {
        OutputStream o;
        synchronized (this) {
            o = out;
        }
        if (o == null || data == null) return -1;
        try {
            o.write(data);
            o.flush();
            if (DEBUG) Log.d(TAG, "sent " + data.length + " bytes");
            return data.length;
        } catch (IOException e) {
            Log.w(TAG, "send failed: " + e);
            return -1;
        }
    }

    /** What the printer has sent back so far, or null when nothing is waiting (does not block). */
    public byte[] read() {
        InputStream i;
        synchronized (this) {
            i = in;
        }
        if (i == null) return null;
        try {
            int n = i.available();
            if (n <= 0) return null;
            byte[] buf = new byte[n];
            int r = i.read(buf, 0, n);
            if (r <= 0) return null;
            if (r < n) {
                byte[] part = new byte[r];
                System.arraycopy(buf, 0, part, 0, r);
                return part;
            }
            return buf;
        } catch (IOException e) {
            Log.w(TAG, "read failed: " + e);
            return null;
        }
    }
}
