/*
 * Wraps BluetoothDevice's pairing calls: start a bond, supply a PIN, confirm pairing, and dismiss
 * the system pairing prompt through reflection. Each returns the platform's boolean result.
 */
package com.PelbeVan.print.util;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙自动配对
 */
public class BluetoothPairing {

    /** 开始配对 */
    public static boolean pairDevice(BluetoothDevice device) {
        return device.createBond();
    }

    /** 在配对请求中填入 PIN */
    public static boolean setPin(BluetoothDevice device, String pin) {
        // The PIN is encoded with the platform default charset.
        return device.setPin(pin.getBytes());
    }

    /** 确认配对 */
    public static boolean confirmPairing(BluetoothDevice device) {
        return device.setPairingConfirmation(true);
    }

    /** 关掉系统的配对输入框（隐藏接口 cancelPairingUserInput） */
    public static boolean cancelPairingInput(BluetoothDevice device) throws Exception {
        // Reflection failures, and exceptions from the invoked method, reach the caller through
        // the declared Exception.
        return (Boolean) BluetoothDevice.class.getMethod("cancelPairingUserInput").invoke(device);
    }
}
