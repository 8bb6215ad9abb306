/*
 * Reports whether location is available by checking the GPS and network providers.
 */
package com.PelbeVan.print.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * 定位服务
 */
public class LocationUtils {

    /** GPS 或网络定位是否已开启 */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider suffices, so turning only network location on returns true.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
