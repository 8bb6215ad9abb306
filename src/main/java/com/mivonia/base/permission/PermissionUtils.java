/*
 * Static helpers for runtime permissions that accept an Activity, a support-library Fragment or a
 * platform Fragment as an untyped host. Hosts are matched by instanceof in that order, and any
 * other object gets a neutral result: false from shouldShowRationale, null from toActivity.
 * getDeniedPermissions filters permissions down to those not granted, and isListEmpty treats a
 * null list like an empty one.
 */
package com.mivonia.base.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * Check if version is Marshmallow and above.
     */
	@SuppressWarnings("unused")
    public static boolean isAboveMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Handy method for getting a list of denied permissions for the given context
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static List<String> getDeniedPermissions(Activity context, String... permissions) {
        // Keeps the order given; a permission passed twice and not granted appears twice, and no
        // arguments yield an empty list.
        List<String> denied = new ArrayList<String>();
        for (String perm : permissions) {
            // Activity.checkSelfPermission is an API 23 method, so this must run only on
            // Marshmallow or later, which isAboveMarshmallow can check.
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                denied.add(perm);
            }
        }

        return denied;
    }

    @TargetApi(Build.VERSION_CODES.M)
	@SuppressWarnings("deprecation")
    public static boolean shouldShowRationale(Object context, String permission) {
        if (context instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
        }

        if (context instanceof Fragment) {
        	return ((Fragment)context).shouldShowRequestPermissionRationale(permission);
        }

        if (context instanceof android.app.Fragment) {
        	return ((android.app.Fragment) context).shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }

    /**
     * Resolves the host activity of an activity or fragment, or null.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Activity toActivity(Object context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }

        if (context instanceof Fragment) {
        	return ((Fragment) context).getActivity();
        }

        if (context instanceof android.app.Fragment) {
            return ((android.app.Fragment) context).getActivity();
        }

        return null;
    }

	public static boolean isListEmpty(List<?> permissions) {
		return (permissions == null || permissions.isEmpty());
	}

}
