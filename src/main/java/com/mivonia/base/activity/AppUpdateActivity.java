/*
 * Shows release notes from the launching Intent. Tapping the update button either downloads the
 * package with FileDownloader or opens appURL in another app. The download reports through
 * activityHandler, which delivers progress, completion and error messages to onHandlerMessage;
 * completion passes the saved file to install(). The button stays disabled while a download runs
 * and is enabled again on completion or error.
 */
package com.mivonia.base.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivonia.base.R;
import com.mivonia.base.core.BaseActivity;
import com.mivonia.base.data.FileDownloader;

import java.io.File;

/**
 * 软件更新: 显示更新内容, 下载安装包(url)并打开安装; 没有 url 时用浏览器打开 appURL
 */
public class AppUpdateActivity extends BaseActivity {
    private ProgressBar progressBar;
    private Button updateButton;
    private String url;
    private String appURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_app_update);
        TextView contentView = (TextView) findViewById(R.id.content);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        updateButton = (Button) findViewById(R.id.update);
        url = getIntent().getStringExtra("url");
        appURL = getIntent().getStringExtra("appURL");
        String content = getIntent().getStringExtra("content");
        if (content != null) {
            // Html.fromHtml treats plain line breaks as spaces, so newlines become <br/> tags
            // before conversion.
            contentView.setText(Html.fromHtml(content.replace("\n", "<br/>")));
        }
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdate();
            }
        });
    }

    private void startUpdate() {
        // url takes priority; appURL is used only when url fails allNotBlank, and if both fail the
        // tap does nothing.
        if (allNotBlank(url)) {
            try {
                new FileDownloader(context, activityHandler, url).start();
                // These run only after start() returns, so a download that fails to start leaves
                // the button enabled and only shows the error text.
                updateButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                showLongToast(e.getMessage());
            }
        } else if (allNotBlank(appURL)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appURL)));
        }
    }

    @Override
    public void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case FileDownloader.MSG_PROGRESS:
            case FileDownloader.MSG_UPDATE:
                // arg1 is used as the progress value directly; completion sets it to 100.
                progressBar.setProgress(msg.arg1);
                break;
            case FileDownloader.MSG_COMPLETE:
                progressBar.setProgress(100);
                updateButton.setEnabled(true);
                // msg.obj is read through toString() as the downloaded file's path.
                install(new File(msg.obj.toString()));
                break;
            case FileDownloader.MSG_ERROR:
                updateButton.setEnabled(true);
                showLongToast(getString(R.string.download_failed));
                break;
            default:
                super.onHandlerMessage(msg);
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(context, getPackageName() + ".fileProvider", apk);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
