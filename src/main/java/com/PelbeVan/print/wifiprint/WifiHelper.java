/*
 * Wraps the system WifiManager to read the current SSID, build a network configuration, turn Wi-Fi
 * on and join a network, plus a static check of the active network type. connect() takes a
 * configuration such as the one createWifiConfig() returns and adds, enables and reconnects to it
 * in that order.
 */
package com.PelbeVan.print.wifiprint;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 手机WIFI: 当前连接的SSID, 连接指定的WIFI。
 */
public class WifiHelper {
    private final WifiManager wifiManager;

    public WifiHelper(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** 当前连接的SSID(系统给出的原样, 可能带引号), 没有时为 null */
    public String getSsid() {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null ? null : info.getSSID();
    }

    /**
     * @param type 1 无密码, 2 WEP, 3 WPA/WPA2
     */
    public WifiConfiguration createWifiConfig(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // Text values are wrapped in double quotes, the form WifiConfiguration expects, so an SSID
        // of Shop is stored as "Shop".
        config.SSID = "\"" + ssid + "\"";
        if (type == 1) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == 2) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }

    public boolean connect(WifiConfiguration config) {
        int networkId = wifiManager.addNetwork(config);
        // Short-circuits: a failed addNetwork (-1) skips the other steps, and reconnect runs only
        // after enableNetwork succeeds; the result is true only when all three succeed.
        return networkId != -1 && wifiManager.enableNetwork(networkId, true) && wifiManager.reconnect();
    }

    public boolean openWifi() {
        // Returns true at once if Wi-Fi is already on, otherwise the result of the enable request.
        return wifiManager.isWifiEnabled() || wifiManager.setWifiEnabled(true);
    }

    /** 当前网络不是WIFI(或没有网络) */
    public static boolean isNotWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null || info.getType() != ConnectivityManager.TYPE_WIFI;
    }
}
