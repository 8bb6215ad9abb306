/*
 * Requests Android runtime permissions through a builder. with() binds an activity; rationale(),
 * requestCode() and permissions() fill in the request; request() then reports an immediate grant,
 * shows a rationale dialog, or asks the system. The system's answer reaches the activity's own
 * onRequestPermissionsResult, which must pass it to the static onRequestPermissionsResult here, or
 * to its aliases handleResult and dispatchResult. That method splits the answer into granted and
 * denied lists for PermissionCallbacks. For permanently refused permissions,
 * checkDeniedPermissionsNeverAskAgain and its three aliases show a dialog that leads to the app's
 * settings page.
 */
package com.mivonia.base.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限申请 (EasyPermissions 风格)
 */
public class PermissionHelper {
    /** 从应用设置页返回时的请求码 */
    public static final int SETTINGS_REQ_CODE = 16061;

    /**
     * Callbacks are delivered only when the activity or receiver implements this interface;
     * otherwise the results are dropped without notice.
     */
    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    private final Activity activity;
    private String rationale;
    /**
     * Defaults to 0 when requestCode() is not called; the same code goes to the system and comes
     * back to the callbacks.
     */
    private int requestCode;
    /**
     * Must be set before request(); a null array fails as soon as request() checks or loops over
     * it.
     */
    private String[] permissions;

    /**
     * Private, so instances come only from with().
     */
    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    public PermissionHelper rationale(String rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionHelper requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionHelper permissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        // When everything is already granted, the system is not asked, and the callback gets every
        // requested permission with this request code.
        if (hasPermissions(activity, permissions)) {
            if (activity instanceof PermissionCallbacks) {
                ((PermissionCallbacks) activity).onPermissionsGranted(requestCode, new ArrayList<String>(Arrays.asList(permissions)));
            }
            return;
        }
        boolean showRationale = false;
        // The || short-circuits, so checking stops at the first permission that wants a rationale.
        for (String perm : permissions) {
            showRationale = showRationale || PermissionUtils.shouldShowRationale(activity, perm);
        }
        // Without rationale text, the system request goes out straight away even when a rationale
        // is wanted.
        if (showRationale && rationale != null) {
            new AlertDialog.Builder(activity).setMessage(rationale).setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, permissions, requestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining the rationale reports every requested permission as
                            // denied, without asking the system.
                            if (activity instanceof PermissionCallbacks) {
                                ((PermissionCallbacks) activity).onPermissionsDenied(requestCode, new ArrayList<String>(Arrays.asList(permissions)));
                            }
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * All must be granted; an empty list returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String perm : permissions) {
            if (!hasPermission(context, perm)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 把权限申请结果分发给实现了 {@link PermissionCallbacks} 的页面
     */
    public static void onRequestPermissionsResult(Object receiver, int requestCode, String[] permissions, int[] grantResults) {
        // Pairs names and results by index up to the shorter array, so [CAMERA, RECORD_AUDIO] with
        // [GRANTED, DENIED] gives granted [CAMERA] and denied [RECORD_AUDIO]. Empty arrays fire
        // neither callback, and the granted callback always comes before the denied one.
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (receiver instanceof PermissionCallbacks) {
            if (!granted.isEmpty()) {
                ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
            }
        }
    }

    /**
     * Same as onRequestPermissionsResult.
     */
    public static void handleResult(Object receiver, int requestCode, String[] permissions, int[] grantResults) {
        onRequestPermissionsResult(receiver, requestCode, permissions, grantResults);
    }

    /**
     * Same as onRequestPermissionsResult.
     */
    public static void dispatchResult(Object receiver, int requestCode, String[] permissions, int[] grantResults) {
        onRequestPermissionsResult(receiver, requestCode, permissions, grantResults);
    }

    /**
     * 若有权限被永久拒绝(不再询问)，弹出去设置页的对话框并返回 true
     */
    public static boolean checkDeniedPermissionsNeverAskAgain(Object receiver, String rationale, int positiveButton,
                                                              int negativeButton, DialogInterface.OnClickListener negativeListener,
                                                              List<String> deniedPerms) {
        // Returns false without any dialog when the receiver gives no activity or the list is
        // null.
        final Activity activity = PermissionUtils.toActivity(receiver);
        if (activity == null || deniedPerms == null) {
            return false;
        }
        for (String perm : deniedPerms) {
            // Only the first permission for which shouldShowRationale is false gets a dialog, and
            // the method then returns true at once; if every denied permission still allows a
            // rationale, it returns false.
            if (!PermissionUtils.shouldShowRationale(receiver, perm)) {
                new AlertDialog.Builder(activity).setMessage(rationale).setCancelable(false)
                        .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", activity.getPackageName(), null));
                                // Opens this app's details page in system settings; the return
                                // arrives in the activity's onActivityResult with
                                // SETTINGS_REQ_CODE.
                                activity.startActivityForResult(intent, SETTINGS_REQ_CODE);
                            }
                        })
                        .setNegativeButton(negativeButton, negativeListener).show();
                return true;
            }
        }
        return false;
    }

    /**
     * Alias of checkDeniedPermissionsNeverAskAgain, with the same arguments and result.
     */
    public static boolean showSettingsDialog(Object receiver, String rationale, int positiveButton, int negativeButton,
                                             DialogInterface.OnClickListener negativeListener, List<String> deniedPerms) {
        return checkDeniedPermissionsNeverAskAgain(receiver, rationale, positiveButton, negativeButton, negativeListener, deniedPerms);
    }

    /**
     * Alias of checkDeniedPermissionsNeverAskAgain, with the same arguments and result.
     */
    public static boolean checkNeverAskAgain(Object receiver, String rationale, int positiveButton, int negativeButton,
                                             DialogInterface.OnClickListener negativeListener, List<String> deniedPerms) {
        return checkDeniedPermissionsNeverAskAgain(receiver, rationale, positiveButton, negativeButton, negativeListener, deniedPerms);
    }

    /**
     * Alias of checkDeniedPermissionsNeverAskAgain, with the same arguments and result.
     */
    public static boolean handlePermanentlyDenied(Object receiver, String rationale, int positiveButton, int negativeButton,
                                                  DialogInterface.OnClickListener negativeListener, List<String> deniedPerms) {
        return checkDeniedPermissionsNeverAskAgain(receiver, rationale, positiveButton, negativeButton, negativeListener, deniedPerms);
    }
}
