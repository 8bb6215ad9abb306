/*
 * Opens an authorization page in the inherited web view and titles it from the AUTHORIZATION
 * extra. For types 0 and 1 it asks BindingService for the page with the stored login user. On
 * success it loads the page, and on failure it shows the error and closes. Any other type stops
 * after the title is set.
 */
package com.PelbeVan.print.base;

import android.os.Bundle;

import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.service2.BaseService;
import com.PelbeVan.print.service2.BindingService;
import com.PelbeVan.print.util.PrintPreferences;
import com.mivonia.base.bean.ResultDesc;

/**
 * A takeaway platform's authorization page. AUTHORIZATION 0 (Meituan) and 1 (Eleme) ask the server for the page;
 * 2 (Baidu) comes with it in "url" from BindingBaiduActivity.
 */
public class WebViewActivity extends com.mivonia.base.activity.WebViewActivity {
    public static final String AUTHORIZATION = "AUTHORIZATION";
    private static final String[] TITLES = {"美团外卖授权", "饿了么外卖授权", "星选外卖授权"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 when the extra is absent, which sets no title and makes no request.
        int type = getIntent().getIntExtra(AUTHORIZATION, -1);
        // The range check keeps an unknown type from indexing past TITLES, so type 3 or higher
        // keeps the base title.
        if (type >= 0 && type < TITLES.length && titleBar != null) {
            titleBar.setTitle(TITLES[type]);
        }
        if (type != 0 && type != 1) {
            return;
        }
        BaseService.Callback<ResultDesc> callback = new BaseService.Callback<ResultDesc>() {
            @Override
            public void onSuccess(ResultDesc result) {
                dismissProgress();
                // The data's toString is loaded as the page address.
                webView.loadUrl(result.getData().toString());
            }

            @Override
            public void onFailure(ResultDesc result) {
                dismissProgress();
                showLongToast(result.getDesc());
                // Closing on failure means the user is not left on an empty page.
                finish();
            }
        };
        User user = new PrintPreferences(context).getLoginUserInfo();
        showProgress("正在获取授权页面, 请稍后...", true);
        // Type 0 calls requestMeituanAuth and type 1 calls fetchAuthUrl, and both report through
        // the same callback.
        if (type == 0) {
            new BindingService(context).requestMeituanAuth(user, callback);
        } else {
            new BindingService(context).fetchAuthUrl(user, callback);
        }
    }
}
