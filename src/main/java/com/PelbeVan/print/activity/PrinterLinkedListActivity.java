package com.PelbeVan.print.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.PelbeVan.print.R;
import com.PelbeVan.print.adapter.PrintQueueAdapter;
import com.PelbeVan.print.base.TitleBarActivity;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.util.PrintPreferences;
import com.PelbeVan.print.util.PrintTaskManager;
import com.mivonia.base.core.ToastUtil;
import com.mivonia.view.swipemenulistview.SwipeMenu;
import com.mivonia.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 打印队列: the entities queued from the editor, barcode and image tabs (kept in PrintPreferences' printer
 * linked list), printed in order by PrintTaskManager. Swipe: paint (image editor) or delete.
 */
public class PrinterLinkedListActivity extends TitleBarActivity implements PrintTaskManager.PrintListener {
    private final int requestEditImage = 1;
    private PrintPreferences printPrefs;
    private List<PrintEntity> entities;
    private PrintQueueAdapter queueAdapter;

    public static boolean enqueueEntity(PrintEntity entity, Context context) {
        return enqueueEntities(Collections.singletonList(entity), context);
    }

    public static boolean enqueueEntities(List<PrintEntity> entities, Context context) {
        PrintPreferences prefs = new PrintPreferences(context);
        List<PrintEntity> queue = prefs.getPrinterLinkedList();
        if (queue == null) queue = new ArrayList<PrintEntity>();
        queue.addAll(entities);
        prefs.setPrinterLinkedList(queue);
        ToastUtil.show(context, "已加入打印队列", Toast.LENGTH_SHORT);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_linked_list);
        setTitles("打印队列", "PRINT QUEUE");
        printPrefs = new PrintPreferences(context);
        entities = printPrefs.getPrinterLinkedList();
        if (entities == null) entities = new ArrayList<PrintEntity>();
        SwipeMenuListView listView = (SwipeMenuListView) findViewById(R.id.listView);
        queueAdapter = new PrintQueueAdapter(context, entities, listView);
        listView.setAdapter(queueAdapter);
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                if (index == 0) {
                    Intent intent = new Intent(context, ImageEditorActivity.class);
                    intent.putExtra(ImageEditorActivity.IMAGE_URL_EXTRA, entities.get(position).getImagePath());
                    intent.putExtra(ImageEditorActivity.LIST_POSITION_EXTRA, position);
                    startActivityForResult(intent, requestEditImage);
                } else {
                    entities.remove(position);
                    saveQueue();
                }
            }
        });
        findViewById(R.id.printer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printQueue();
            }
        });
    }

    private void printQueue() {
        if (entities.isEmpty()) {
            ToastUtil.show(context, "打印队列为空", Toast.LENGTH_SHORT);
            return;
        }
        if (!MainActivity.connectPrinter(context)) return;
        PrintTaskManager taskManager = new PrintTaskManager(context);
        taskManager.setPrintEntities(entities);
        taskManager.setListener(this);
        taskManager.startPrinting();
    }

    private void saveQueue() {
        printPrefs.setPrinterLinkedList(entities);
        queueAdapter.notifyDataSetChanged();
    }

    /** The jobs up to currentIndex are printed; a resume goes on with the rest. */
    @Override
    public void onPaused(int currentIndex) {
        for (int i = 0; i <= currentIndex && !entities.isEmpty(); i++) entities.remove(0);
        saveQueue();
    }

    @Override
    public void onFinished() {
        entities.clear();
        saveQueue();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestEditImage && resultCode == RESULT_OK && data != null) {
            int position = data.getIntExtra(ImageEditorActivity.LIST_POSITION_EXTRA, -1);
            String path = data.getStringExtra(ImageEditorActivity.IMAGE_URL_EXTRA);
            if (position < 0 || position >= entities.size() || path == null) return;
            entities.get(position).setImagePath(path.contains("://") ? path : "file://" + path);
            entities.get(position).setImageBitmap(null);
            saveQueue();
        }
    }
}
