/*
 * Shows two product images, one for printers and one for thermal paper; tapping either hands a web
 * address from string resources to whatever app handles ACTION_VIEW.
 */
package com.PelbeVan.print.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.base.TitleBarActivity;

public class ShoppingCartActivity extends TitleBarActivity {

    private ImageView printerImage;

    private ImageView thermalPaperImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shpping_cart);
        setTitles("打印机及耗材","PRINTERS & SUPPLIES");
        initViews();
    }

    private void initViews() {
        printerImage = (ImageView) findViewById(R.id.shppingPrinter);
        // Both images share one listener, which tells them apart by view id.
        printerImage.setOnClickListener(clickListener);
        thermalPaperImage = (ImageView) findViewById(R.id.shppingThermalPaper);
        thermalPaperImage.setOnClickListener(clickListener);
    }

    /**
     * Declared as a field initializer, so it already exists when onCreate calls initViews and
     * attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.shppingPrinter:
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // If no installed app can open this URI, startActivity throws
                    // ActivityNotFoundException.
                    intent.setData(Uri.parse(getString(R.string.url_printers_supplies_1)));
                    startActivity(intent);
                    break;
                case  R.id.shppingThermalPaper:
                    Intent thermalPaperIntent = new Intent();
                    thermalPaperIntent.setAction(Intent.ACTION_VIEW);
                    // Same steps as the printer case, using the second supplies address.
                    thermalPaperIntent.setData(Uri.parse(getString(R.string.url_printers_supplies_2)));
                    startActivity(thermalPaperIntent);
                    break;

                default:
                    break;
            }
        }
    };

}
