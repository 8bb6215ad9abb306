/*
 * Lets the user pick one server URL from BaseService.serverHosts in a modal single-choice dialog
 * and saves the choice in PrintPreferences. The saved URL, or the first host when none is stored,
 * is checked at the start. Both buttons close the screen through onBackPressed.
 */
package com.PelbeVan.print.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.PelbeVan.print.R;
import com.PelbeVan.print.service2.BaseService;
import com.PelbeVan.print.util.PrintPreferences;
import com.mivonia.base.core.BaseActivity;

/**
 * 选择服务器链接
 */
public class ServerSelectActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] servers = BaseService.serverHosts;
        printPreferences = new PrintPreferences(context);
        String defaultServer = servers[0];
        String checked = printPreferences.getNewServerUrl(defaultServer);
        // If the stored URL is not in the list, the loop finds no match and the first host stays
        // checked.
        int checkedItem = 0;
        for (int i = 0; i < servers.length; i++) {
            //判断是否选择
            if (checked.equals(servers[i])) {
                checkedItem = i;
                break;
            }
        }
        // Starting with the checked value means that confirming without a tap saves the current
        // server again.
        selectedServer = servers[checkedItem];
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.chooseServer)
                .setSingleChoiceItems(servers, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A tap replaces the pre-checked server.
                        selectedServer = servers[which];
                    }
                }).setPositiveButton(R.string.define, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //保存
                        printPreferences.setNewServerUrl(selectedServer);
                        //保存成功
                        showShortToastRes(R.string.saveSuccess);
                        onBackPressed();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                })
                .setCancelable(false)
                .create();
        // Together with setCancelable(false), this leaves the two buttons as the only ways to
        // close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    PrintPreferences printPreferences;
    private String selectedServer;

}
