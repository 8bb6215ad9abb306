/*
 * Hosts a web page given by the "url" and "title" intent extras, with JavaScript, DOM storage,
 * zoom and file access turned on. Links load inside the same WebView, except alipays platform
 * links, which go to an installed app that can resolve them. Load errors swap the page for a
 * tappable message that reloads it, and SSL errors cancel the load. Page scripts reach native code
 * through JavascriptBridge, which toggles the progress bar and starts scanning, and
 * onContinuousScanResult sends scan results back by calling the page's jsScanResult.
 */
package com.mivonia.base.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivonia.base.R;
import com.mivonia.base.core.ScanActivity;

public class WebViewActivity extends ScanActivity
{
    protected WebView webView;
    protected ProgressBar progressBar;
    protected TextView errorMessage;
    protected final String webViewTag = "webView";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
        errorMessage = (TextView) findViewById(R.id.errorMessage);
        errorMessage.setOnClickListener(reloadListener);
        webView.getSettings();
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // With the wide viewport on, the page first shows at 25 percent scale, and the user can
        // zoom in with the built-in controls.
        webView.setInitialScale(25);
        webSettings.setAllowFileAccess(true); // 设置允许访问文件数据
        webSettings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // From API 21 on, HTTP content inside an HTTPS page is blocked; older versions keep
            // the WebView default.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Page scripts call these methods through the global name Activity, for example
        // Activity.showProgressBar().
        webView.addJavascriptInterface(new JavascriptBridge(), "Activity");
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // The bar is hidden only at 100; reloadListener and showProgressBar are what show
                // it again.
                if (newProgress == 100)
                {
                    progressBar.setVisibility(View.GONE);
                }
                Log.i(webViewTag, "onProgressChanged " + newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage msg)
            {
                Log.i(webViewTag, msg.message() + " js line: " + msg.lineNumber());
                // Returning true marks the console message as handled after it is logged.
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Only alipays platform URLs leave the WebView. All others are loaded in place,
                // and true is returned in both branches.
                if (url.startsWith("alipays://platformapi"))
                {
                    if (isAlipayInstalled(context))
                    {
                        Intent openAlipay = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(openAlipay);
                    }
                    else
                    {
                        showLongToast("请安装支付宝APP");
                    }
                    return true;
                }
                else
                {
                    view.loadUrl(url);
                }
                return true;
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // Any certificate error aborts the load, and no path here lets it proceed.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The WebView is only made invisible, so the failed page keeps its layout space
                // behind the error text.
                webView.setVisibility(View.INVISIBLE);
                errorMessage.setVisibility(View.VISIBLE);
            }
        });
        // ----- 初始化标题和内容 -----
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        if (allNotBlank(title))
        {
            actionBar.setTitle(title);
        }
        String url = intent.getStringExtra("url");
        if (allNotBlank(url))
        {
            webView.loadUrl(url);
        }
    }

    private View.OnClickListener reloadListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v == errorMessage)
            {
                // Reload shows the progress bar and WebView again and hides the error text, the
                // reverse of onReceivedError.
                webView.reload();
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                errorMessage.setVisibility(View.GONE);
            }
        }
    };

    public static boolean isAlipayInstalled(Context context)
    {
        Uri alipayUri = Uri.parse("alipays://platformapi/startApp");
        Intent alipay = new Intent(Intent.ACTION_VIEW, alipayUri);
        // resolveActivity returns null when no installed activity handles the URI, which gives
        // false.
        ComponentName component = alipay.resolveActivity(context.getPackageManager());
        return component != null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The action-bar home button behaves exactly like Back.
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onContinuousScanResult(String barCode, boolean success)
    {
        try
        {
            // 转义扫码内容, 避免破坏JS字符串
            String escapedCode = barCode == null ? null : barCode.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
            // success turns into the text 'true' or 'false'. A null barCode is joined as the text
            // null, which gives the quoted string 'null'.
            webView.loadUrl("javascript:jsScanResult('" + escapedCode + "', '" + success + "')");
        }
        catch (Exception e)
        {
            Log.i(webViewTag, "扫码回调错误 :" + e.getMessage());
        }
    }

    protected class JavascriptBridge
    {
        // 显示ProgressBar
        @JavascriptInterface
        public void showProgressBar()
        {
            // JavascriptInterface methods run off the UI thread, so changes to views go through
            // runOnUiThread.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        }

        // 关闭ProgressBar
        @JavascriptInterface
        public void dismissProgressBar()
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

        // 调用自定义扫码
        @JavascriptInterface
        public void nativeStartScan(int type)
        {
            // Type 0 calls startScanWithConnection(8), and every other value calls
            // startScanWithConnection(0).
            if (type == 0)
            {
                startScanWithConnection(8);
            }
            else
            {
                startScanWithConnection(0);
            }
        }
    }
}
