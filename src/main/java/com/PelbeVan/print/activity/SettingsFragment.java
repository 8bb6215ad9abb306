/*
 * Builds the settings screen from XML and wires each preference, with the cutter switch and cutter
 * line-feed count synced to a per-user config held on the server through UserService. onAttach
 * sets the context, services and logged-in user, which onCreate relies on because it finishes by
 * calling loadSystemConfig. Until that load succeeds, systemConfig stays null and saveSystemConfig
 * does nothing, so early changes are kept only on the device. A config status of 0 means the
 * cutter is on, and the line-count entry is shown only while the cutter switch is off.
 */
package com.PelbeVan.print.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;
import android.util.Log;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.bean.order.SystemConfigVo;
import com.PelbeVan.print.service2.BaseService;
import com.PelbeVan.print.service2.UserService;
import com.PelbeVan.print.util.PrintPreferences;
import com.PelbeVan.print.service.CheckUpdateService;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.core.ToastUtil;

public class SettingsFragment extends PreferenceFragment {

    private PrintPreferences userSession;
    private SwitchPreference cloudPrintPref;
    private Context context;
    private ListPreference printTargetPref;
    private SwitchPreference playOrderHintPref;
    private EditTextPreference cutterLinePref;
    private SwitchPreference cutterSwitchPref;

    private UserService configService;

    private User currentUser;
    private SystemConfigVo systemConfig;
    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fragment attachment precedes onCreate, so these fields are ready when onCreate triggers
        // the server load.
        this.context = activity;

        userSession = new PrintPreferences(context);
        configService = new UserService(context);
        currentUser = userSession.getLoginUserInfo();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings_preferences);

        PreferenceScreen checkUpdate = (PreferenceScreen) getPreferenceScreen().findPreference("check_update");
        checkUpdate.setSummary("当前版本: 2.1.13");
        checkUpdate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ToastUtil.showLong(getActivity(), "正在检查更新, 请稍后...");
                // The service is started with checkFlag 1; its meaning is defined by
                // CheckUpdateService.
                Intent intent = new Intent(getActivity(), CheckUpdateService.class);
                intent.putExtra("checkFlag", 1);
                getActivity().startService(intent);
                return true;
            }
        });

        printTargetPref = (ListPreference) getPreferenceScreen().findPreference("print_target");
        updatePrintTargetSummary(printTargetPref.getValue());
        printTargetPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                updatePrintTargetSummary(newValue.toString());
                return true;
            }
        });

        cloudPrintPref = (SwitchPreference) getPreferenceScreen().findPreference("cloud_print_image");
        cloudPrintPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Turning the switch on is refused here, so it stays off until the dialog's
                // confirm button sets it checked.
                if ((Boolean) newValue) {
                    showCloudPrintWarning();
                    return false;
                }
                return true;
            }
        });
        // The switch is forced off and then taken off the screen, so the cloud print option is not
        // visible here.
        cloudPrintPref.setChecked(false);

        getPreferenceScreen().removePreference(cloudPrintPref);

        playOrderHintPref = (SwitchPreference) getPreferenceScreen().findPreference("play_order_hint");
        playOrderHintPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SettingsActivity.savePlayOrderHint(context, (Boolean) newValue);
                return true;
            }
        });
        cutterLinePref = (EditTextPreference) getPreferenceScreen().findPreference("key_cutter_line");
        cutterLinePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // An empty entry is stored and shown as "0" so the summary and the saved config
                // never carry a blank line count; returning false then keeps the blank from
                // overwriting the stored "0".
                String cLine = newValue.toString();
                if (cLine.length() == 0) {
                    cLine = "0";
                    cutterLinePref.setText("0");
                }
                cutterLinePref.setSummary("打印结束继续走纸(" + cLine + ")行");
                // Saves together with the switch's current state, because only the line count
                // changed.
                saveSystemConfig(cutterSwitchPref.isChecked(), cLine);
                return newValue.toString().length() > 0;
            }
        });

        // Sets the initial summary from the stored text, showing "0" when it is blank, matching
        // the listener above.
        String cLine = cutterLinePref.getText().toString();
        if (cLine.length() == 0) {
            cLine = "0";
        }
        cutterLinePref.setSummary("打印结束继续走纸(" + cLine + ")行");

        cutterSwitchPref = (SwitchPreference) getPreferenceScreen().findPreference("key_cutter");
        cutterSwitchPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The listener runs before the new value is stored, so newValue is used here
                // instead of isChecked().
                Boolean enabled = (Boolean) newValue;
                if (enabled) {
                    getPreferenceScreen().removePreference(cutterLinePref);
                } else {
                    getPreferenceScreen().addPreference(cutterLinePref);
                }
                saveSystemConfig(enabled, cutterLinePref.getText().toString());
                return true;
            }
        });

        if (cutterSwitchPref.isEnabled()) {
            getPreferenceScreen().removePreference(cutterLinePref);
        }

        loadSystemConfig();
    }

    private void updatePrintTargetSummary(String newValue) {
        // The Bluetooth labels apply when the value is a suffix of "Bluetooth", such as
        // "Bluetooth" itself; any other value gets the WIFI/GPRS labels.
        if ("Bluetooth".endsWith(newValue)) {
            printTargetPref.setTitle("蓝牙打印机");
            printTargetPref.setSummary("文字、图片、小票通过蓝牙打印机打印");
        } else {
            printTargetPref.setTitle("WIFI或GPRS打印机");
            printTargetPref.setSummary("文字、图片、小票通过WIFI或GPRS打印机打印\nGPRS不支持图片打印");
        }
    }

    private void showCloudPrintWarning() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_alert)
                .setTitle("提示")
                .setMessage("启用此功能可能耗费大量流量\n是否确认开启?")
                .setPositiveButton("确认启用",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cloudPrintPref.setChecked(true);
                            }
                        })
                .setNegativeButton("取消", null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //获取当前登录用户的切刀和走纸的配置信息
    private void loadSystemConfig() {
        // Both callbacks dismiss the dialog, so it stays up only while the request is pending.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("加载中,请稍后...");
        progressDialog.show();

        SystemConfigVo param = new SystemConfigVo();
        param.setUserInfoId(currentUser.getId());
        configService.getDaoSwitch(param, new BaseService.Callback<SystemConfigVo>() {
            @Override
            public void onSuccess(SystemConfigVo vo) {
                Log.i("vo", vo.toString());
                progressDialog.dismiss();
                // Storing the response enables later saves, which update this same object and send
                // it back.
                systemConfig = vo;
                // Setting these values from code does not call the change listeners, so loading
                // does not trigger a save back to the server.
                cutterSwitchPref.setChecked(vo.getStatus() == 0);
                cutterLinePref.setText(vo.getAttrValue1());
                if (cutterSwitchPref.isChecked()) {
                    getPreferenceScreen().removePreference(cutterLinePref);
                } else {
                    getPreferenceScreen().addPreference(cutterLinePref);
                }
            }

            @Override
            public void onFailure(ResultDesc result) {
                ToastUtil.showShort(context, result.getDesc());
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Returns null until the server load has succeeded.
     */
    public SystemConfigVo getSystemConfig() {
        return systemConfig;
    }

    //保存当前用户的切刀和走纸的配置信息
    public void saveSystemConfig(boolean isEnabled, String cutterLine) {
        // Nothing is sent before the config has been loaded, since the request needs the loaded
        // object.
        if (systemConfig == null) {
            return;
        }
        // Each save replaces the shared dialog field, and only the callback of this request
        // dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("保存中,请稍后...");
        progressDialog.show();

        systemConfig.setUserInfoId(currentUser.getId());
        // Maps the switch back to the server encoding: enabled becomes 0, disabled becomes 1.
        systemConfig.setStatus(isEnabled ? 0 : 1);
        systemConfig.setAttrValue1(cutterLine);
        configService.saveSysConfig(systemConfig, new BaseService.Callback<ResultDesc>() {
            @Override
            public void onSuccess(ResultDesc result) {
                progressDialog.dismiss();
                ToastUtil.showShort(context, "保存成功");
            }

            @Override
            public void onFailure(ResultDesc result) {
                progressDialog.dismiss();
                ToastUtil.showLong(context, result.getDesc());
            }
        });
    }
}
