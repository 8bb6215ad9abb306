package com.PelbeVan.print.activity;

import android.os.Bundle;

import com.PelbeVan.print.R;
import com.PelbeVan.print.base.TitleBarActivity;

// 公司介绍
public class CompanyIntroductionActivity extends TitleBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_introduction);
        setTitles("公司介绍", "COMPANY INTRODUCTION");
    }
}
