/*
 * Shows the manufacturer and model, joined by one space, in a TextView built in code, with no
 * layout resource and no interaction.
 */
package com.mivonia.base.activity;

import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.mivonia.base.core.BaseActivity;

/**
 * 设备型号: 拨号盘暗码 9425 (CodeReceiver) 打开, 显示手机厂商及型号
 */
public class DeviceModelActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView model = new TextView(context);
        model.setText(Build.MANUFACTURER + " " + Build.MODEL);
        setContentView(model);
    }
}
