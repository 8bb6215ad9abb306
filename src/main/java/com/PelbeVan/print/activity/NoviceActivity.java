package com.PelbeVan.print.activity;

import android.os.Bundle;

import com.PelbeVan.print.R;
import com.PelbeVan.print.base.TitleBarActivity;

/**
 * 新手教程
 */
public class NoviceActivity extends TitleBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novice);
        setTitles("新手教程", "NOVICE TUTORIAL");
    }
}
