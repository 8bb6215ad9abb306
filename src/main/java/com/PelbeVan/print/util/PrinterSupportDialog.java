/*
 * Shows a modal alert about order-printer support; back-press and outside touches are both
 * disabled, so only its buttons close it. Only the negative button has an effect: it clears the
 * order-printer-supported flag through PrintPreferences. The positive and neutral buttons just
 * close the dialog.
 */
package com.PelbeVan.print.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.PelbeVan.print.R;

public class PrinterSupportDialog {

    private Context context;
    private PrintPreferences preferences;

    public PrinterSupportDialog(Context context) {
        this.context = context;
        this.preferences = new PrintPreferences(context);
    }

    /**
     * Builds the dialog from the context passed in here, not the one kept by the constructor;
     * preferences still come from the constructor's context.
     */
    public void showPrinterSupportDialog(Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_alert)
                .setTitle("")
                .setMessage(context.getString(R.string.order_printer_suport))
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).setNeutralButton("", null)
                .setNegativeButton("", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        preferences.setOrderPrinterSupported(false);
                    }
                })
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
