/*
 * Plain screen that shows the troubleshooting layout with a Chinese and an English title.
 */
package com.PelbeVan.print.activity;

import android.os.Bundle;

import com.PelbeVan.print.R;
import com.PelbeVan.print.base.TitleBarActivity;

public class TroubleshootingActivity extends TitleBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_troubleshooting);
        setTitles("疑难解答", "TROUBLESHOOTING");
    }
}
