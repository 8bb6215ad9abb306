package com.PelbeVan.print.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.adapter.PrintPreviewAdapter;
import com.PelbeVan.print.base.TitleBarActivity;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.util.PrintTaskManager;

import java.util.List;

/**
 * 打印预览: shows the entities handed over by setPreviewEntities (text as image, images, small tickets) and
 * prints them on request.
 */
public class PrinterPreviewActivity extends TitleBarActivity {
    private static List<PrintEntity> previewEntities;

    public static void setPreviewEntities(List<PrintEntity> entities) {
        previewEntities = entities;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_preview);
        setTitles("打印预览", "PRINT PREVIEW");
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new PrintPreviewAdapter(context, previewEntities));
        findViewById(R.id.printer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previewEntities == null || previewEntities.isEmpty() || !MainActivity.connectPrinter(context)) return;
                PrintTaskManager taskManager = new PrintTaskManager(context);
                taskManager.setPrintEntities(previewEntities);
                taskManager.startPrinting();
            }
        });
    }
}
