/*
 * Reads a JSON Version from the "version" extra and shows a dialog that the user cannot cancel,
 * naming the new version. Its only button opens AppUpdateActivity with the version's URL, app URL
 * and update notes. The static showing flag is raised once the extra is found, and the back key is
 * ignored.
 */
package com.PelbeVan.print.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.PelbeVan.print.R;
import com.google.gson.Gson;
import com.mivonia.base.activity.AppUpdateActivity;
import com.mivonia.base.bean.Version;
import com.mivonia.base.core.BaseActivity;

/**
 * apk更新提示对话框
 */
public class APPUpdateTipsActivity extends BaseActivity {

    /**
     * This flag is public and static, so it is shared across the process; this class only ever
     * sets it to true, after the extra check passes.
     */
    public static boolean showing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String versionString = this.getIntent().getStringExtra("version");

        // With no extra there is nothing to parse, so only a toast is shown and no dialog is
        // built.
        if (versionString == null) {
            showShortToast("缺少数据");
            return;
        }
        showing = true;

        final Version version = new Gson().fromJson(versionString, Version.class);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_new_version);
        builder.setTitle(R.string.discovery);
        String versionName = version.getVersionName();


        // Newlines become HTML break tags before the notes are passed on as "content"; for example
        // "a\nb" becomes "a<br/>b".
        final String content = version.getUpdateContent().replaceAll("\n", "<br/>");
        String message = getString(R.string.tle_soft_message)+" "+versionName
                +"\r\n"+getString(R.string.use_to_update);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

                Intent intent = new Intent(getBaseContext(), AppUpdateActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", version.getUrl());
                intent.putExtra("content", content);
                intent.putExtra("appURL", version.getAppURL());
                APPUpdateTipsActivity.this.startActivity(intent);
            }
        });
        // Both this and setCanceledOnTouchOutside(false) are needed, so neither the back key nor a
        // tap outside the dialog closes it.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * This is left empty so the back key does nothing while the prompt is up.
     */
    @Override
    public void onBackPressed() {
        //不响应返回键
    }
}
