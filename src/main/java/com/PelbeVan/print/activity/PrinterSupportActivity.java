package com.PelbeVan.print.activity;

import android.os.Bundle;
import android.view.View;

import com.PelbeVan.print.R;
import com.mivonia.base.core.BaseActivity;

/**
 * Told when the connected Bluetooth printer can't print takeaway orders (PrintPreferences.isBluetoothSupported).
 */
public class PrinterSupportActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_support);
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
