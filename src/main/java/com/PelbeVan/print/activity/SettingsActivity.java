/*
 * Shows the printer settings fragment and, while the new-settings tip flag in PrintPreferences is
 * set, walks the user through a chain of two-choice dialogs: printer type, Bluetooth auto-connect,
 * order hint sound, then paper cutting. Each answer arrives in dialogPositiveClick or
 * dialogNeutralClick, keyed by a request code. The answer is committed to the default
 * SharedPreferences and the next dialog opens, except that choosing WIFI ends the chain at the
 * first step. The static getters let other code read those same preference keys without this
 * activity running. onDestroy clears the tip flag, so the wizard is offered only until the
 * activity is first destroyed.
 */
package com.PelbeVan.print.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.Devices;
import com.PelbeVan.print.bean.order.SystemConfigVo;
import com.PelbeVan.print.util.PrintPreferences;
import com.mivonia.base.core.BaseActivity;

public class SettingsActivity extends BaseActivity {

    public static final String TARGET_BLUETOOTH = "Bluetooth";

    /**
     * Keys in the default SharedPreferences; the static getters read them and the dialog callbacks
     * write them.
     */
    public static final String PRINT_TARGET_KEY = "print_target";

    public static final String CLOUD_PRINT_IMAGE_KEY = "cloud_print_image";

    public static final String BLUETOOTH_PRINTER_ORDER_KEY = "bluetooth_printer_order";

    public static final String BLUETOOTH_AUTO_CONNECT_KEY = "bluetooth_auto_connect";

    public static final String PLAY_ORDER_HINT_KEY = "play_order_hint";

    public static final String CHECK_UPDATE_KEY = "check_update";

    public static final String TEST_BINDING_PRINTER_KEY = "test_binding_printer";

    public static final String KEY_CUTTER_KEY = "key_cutter";

    public static final String KEY_CUTTER_LINE_KEY = "key_cutter_line";

    /**
     * Request codes passed to each dialog and switched on in the click callbacks to tell which
     * question was answered.
     */
    final int REQUEST_PRINTER_TYPE = 1;
    final int REQUEST_AUTO_CONNECT = 2;
    final int REQUEST_PLAY_HINT = 3;
    final int REQUEST_KEY_CUTTER = 4;
    private SharedPreferences prefs;

    private SettingsFragment settingsFragment;

    private PrintPreferences printerConfig;

    public static PrintTarget getPrintTarget(Context context) {
        return PrintTarget.loadFromPreferences(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static boolean isCloudPrintImage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(CLOUD_PRINT_IMAGE_KEY, false);
    }

    public static boolean isKeyCutter(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_CUTTER_KEY, false);
    }

    /**
     * 如果开启了自动切纸，需要再行数上进行增加预留行数
     */
    public static int getKeyCutterLine(Context context) {
        // The cut-line count is stored as a string, so it is parsed here; a missing key yields 0,
        // and a stored value that is not an integer makes parseInt throw NumberFormatException.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_CUTTER_LINE_KEY, "0"));
    }

    /**
     * Constant names double as the stored strings: "Bluetooth" equals TARGET_BLUETOOTH and "WIFI"
     * is the literal written by dialogNeutralClick.
     */
    public static enum PrintTarget {
        Bluetooth,
        WIFI;

        public static PrintTarget parseTarget(String target) {
            // valueOf matches the exact constant name, so any other stored text throws
            // IllegalArgumentException; null falls back to Bluetooth.
            return target == null ? Bluetooth : PrintTarget.valueOf(target);
        }

        public static PrintTarget loadFromPreferences(SharedPreferences preferences) {
            // A missing key returns TARGET_BLUETOOTH, so a fresh install resolves to Bluetooth.
            return parseTarget(preferences.getString(PRINT_TARGET_KEY, TARGET_BLUETOOTH));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // printerConfig and prefs must be assigned before checkPrinterType, because the dialog
        // callbacks it leads to write through them; the fragment is shown first so setKeyCutter
        // has a settingsFragment to query.
        printerConfig = new PrintPreferences(context);
        prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        showSettingsFragment();
        checkPrinterType();
    }

    private void showSettingsFragment() {
        // Each call builds a new fragment and replaces the content view, and the field is updated
        // to it so later calls to setKeyCutter reach the fragment on screen.
        settingsFragment = new SettingsFragment();
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, settingsFragment).commit();
    }

    private void checkPrinterType() {
        if (printerConfig.isNewSettingsTips()) {
            showOptionsAlert(REQUEST_PRINTER_TYPE,R.drawable.ic_alert,"提示", "您使用的打印机是?",
                    new int[]{R.string.print_bluetooth, R.string.print_wifi_or_gprs});
        }
    }

    private void askAutoConnect() {
        showOptionsAlert(REQUEST_AUTO_CONNECT,R.drawable.ic_alert,"提示", "您是否希望蓝牙打印机自动连接?",
                new int[]{R.string.auto_conn, R.string.auto_conn_no});
    }


    private void askPlayHint() {
        showAlertWithLabels(REQUEST_PLAY_HINT,R.drawable.ic_alert,"是否播放订单提示音?",
                "如果您是配有蓝牙音箱功能且使用蓝牙音箱播放音乐，建议选择关闭订单提示音，如果开启会出现重复播报订单提示音的现象!", null,new String[]{"提示","不提示"});

    }

    private void askKeyCutter() {
        showAlertWithLabels(REQUEST_KEY_CUTTER,R.drawable.ic_alert,"是否自动切纸?",
                "如果您的打印机带切纸功能（BT58-GS系列），可以开启自动切纸或自动走纸，如不带切纸功能，可设定增加自动走纸行数，以避免撕纸不全的情况。", null,new String[]{"自动切纸","取消"});

    }


    @Override
    public void dialogPositiveClick(int requst) {
        switch (requst) {
            case REQUEST_PRINTER_TYPE:
                // Positive here means Bluetooth, so the wizard continues with the Bluetooth-only
                // auto-connect question.
                prefs.edit().putString(PRINT_TARGET_KEY,TARGET_BLUETOOTH).commit();
                askAutoConnect();
                break;
            case REQUEST_AUTO_CONNECT:
                prefs.edit().putBoolean(BLUETOOTH_AUTO_CONNECT_KEY,true).commit();
                askPlayHint();
                break;
            case REQUEST_PLAY_HINT:
                prefs.edit().putBoolean(PLAY_ORDER_HINT_KEY,true).commit();
                // The hint flag is saved twice: as a preference key and inside the Devices record
                // via savePlayOrderHint.
                savePlayOrderHint(context, true);
                askKeyCutter();
                break;

            case REQUEST_KEY_CUTTER:
                prefs.edit().putBoolean(KEY_CUTTER_KEY,true).commit();
                // setKeyCutter saves the choice through the fragment that loaded the system config;
                // re-creating the fragment then makes it show the new key cutter value.
                setKeyCutter(true);
                showSettingsFragment();
                break;
            default:
                break;
        }
    }

    @Override
    public void dialogNeutralClick(int requst) {
        switch (requst) {
            case REQUEST_PRINTER_TYPE:
                // Choosing WIFI opens no further dialog, so the auto-connect, hint and cutter
                // questions are skipped.
                prefs.edit().putString(PRINT_TARGET_KEY,"WIFI").commit();
                break;
            case REQUEST_AUTO_CONNECT:
                prefs.edit().putBoolean(BLUETOOTH_AUTO_CONNECT_KEY,false).commit();
                askPlayHint();
                break;
            case REQUEST_PLAY_HINT:
                prefs.edit().putBoolean(PLAY_ORDER_HINT_KEY,false).commit();
                savePlayOrderHint(context, false);
                askKeyCutter();
                break;

            case REQUEST_KEY_CUTTER:
                prefs.edit().putBoolean(KEY_CUTTER_KEY,false).commit();
                setKeyCutter(false);
                showSettingsFragment();
                break;
            default:
                break;
        }

    }

    private void setKeyCutter(boolean keyCutter){
        SystemConfigVo systemConfigVo = settingsFragment.getSystemConfig();
        // If the fragment has no system config loaded, nothing is saved there; only the preference
        // committed by the caller records the choice.
        if(systemConfigVo!=null){
            settingsFragment.saveSystemConfig(keyCutter,systemConfigVo.getAttrValue1());
            showSettingsFragment();
        }
    }

    /** The order push sound reads its switch from the printer record (Devices). */
    public static void savePlayOrderHint(Context context, boolean playOrderHint) {
        PrintPreferences printPrefs = new PrintPreferences(context);
        // Read-modify-write: the stored Devices record is loaded, its hint flag changed, and the
        // record written back.
        Devices devices = printPrefs.getPlayOrderHint();
        devices.setPlayOrderHint(playOrderHint);
        printPrefs.setPlayOrderHint(devices);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared on destroy rather than after the last dialog, so even a wizard the user leaves
        // unfinished is not offered again.
        printerConfig.setNewSettingsTips(false);
    }
}
