/*
 * Hosts the web page that performs an unbinding. It loads the URL and title from intent extras and
 * exposes JsCallback to page scripts under the name app. The page calls onSuccess to return
 * RESULT_OK and close, or onError to show its message and close. Links open inside the same
 * WebView, and an SSL error cancels the load.
 */
package com.PelbeVan.print.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.PelbeVan.print.R;
import com.PelbeVan.print.base.TitleBarActivity;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.service2.BindingService;
import com.PelbeVan.print.util.PrintPreferences;
import com.mivonia.base.core.Logger;

public class UnbindingWebViewActivity extends TitleBarActivity {
    private WebView webView;
    private ProgressBar progressBar;
    
    private User currentUser;
    private BindingService apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);

        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        // Starts the page at 25 percent scale.
        webView.setInitialScale(25);
        // Registered before any page loads so the script can reach window.app.
        webView.addJavascriptInterface(new JsCallback(), "app");
        
        // 允许访问文件系统
        settings.setAllowFileAccess(true);
        // 设置缓存
        settings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above, http subresources on an https page are blocked.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Logger.info("webview", consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });
        
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps navigation inside this WebView instead of handing the URL to another app.
                view.loadUrl(url);
                return true;
            }
            
            // 证书错误时不继续加载
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load instead of proceeding past the certificate error.
                handler.cancel();
            }
        });
        
        currentUser=new PrintPreferences(context).getLoginUserInfo();
        
        
        Intent intent = getIntent();
        String url=intent.getStringExtra("url");
        // The page loads only when allNotBlank accepts the url extra; otherwise the view stays
        // empty.
        if(allNotBlank(url)){
            webView.loadUrl(url);
        }
        
        String title=intent.getStringExtra("title");
        titleBar.setTitle(title);
        progressBar.setVisibility(View.GONE);

        apiClient = new BindingService(context);
    }
    
    // 页面脚本通过 window.app 调用
    public class JsCallback {
        
        @JavascriptInterface
        public void onError(String msg){
            showShortToast(msg);
            finish();
        }
        
        @JavascriptInterface
        public void onSuccess(){
            showShortToast("解绑成功");
            // RESULT_OK tells the starting activity that the unbinding succeeded.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
