/*
 * Offers every configured server URL, each followed by its standby addresses, in a dialog that
 * can't be cancelled. OK saves the chosen URL through AppConfig and returns RESULT_OK; Cancel
 * returns RESULT_CANCELED without saving. The choice callback only records the pick in
 * selectedServer, so nothing is saved until OK.
 */
package com.mivonia.base.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.mivonia.base.R;
import com.mivonia.base.bean.Server;
import com.mivonia.base.core.AppConfig;
import com.mivonia.base.core.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择服务器: config.xml 中的服务器及备用地址, 选中的保存到 AppConfig
 */
public class ServerActivity extends BaseActivity {
    /**
     * Starts as the current server URL and changes on each tap; it is null when no URLs are
     * configured.
     */
    private String selectedServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AppConfig config = app.getAppConfig();
        final List<String> urls = new ArrayList<String>();
        if (config.getServers() != null) {
            for (Server server : config.getServers()) {
                urls.add(server.getUrl());
                if (server.getStandby() != null) {
                    urls.addAll(server.getStandby().getAddresses());
                }
            }
        }
        // With an empty list the current URL is ignored, so indexOf(null) gives -1 and no item
        // starts checked; a saved URL that is no longer in the list also gives -1.
        String current = urls.isEmpty() ? null : config.getServerUrl();
        selectedServer = current;
        int checkedItem = urls.indexOf(current);
        new AlertDialog.Builder(context)
                .setTitle(R.string.server_title)
                .setSingleChoiceItems(urls.toArray(new String[0]), checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedServer = urls.get(which);
                    }
                }).setPositiveButton(R.string.define, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null pick still finishes with RESULT_OK but saves nothing.
                        if (selectedServer != null) {
                            config.saveServerUrl(selectedServer);
                        }
                        setResult(RESULT_OK);
                        finish();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }).setCancelable(false).show();
    }
}
