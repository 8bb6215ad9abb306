/*
 * Shows five instruction images in a scrolling list, one full-width image per row.
 */
package com.PelbeVan.print.wifiprint;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.PelbeVan.print.R;
import com.mivonia.base.core.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OperatingInstructionsActivity extends BaseActivity {

    @ViewInject(R.id.listView)
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operating_instructions);
        x.view().inject(this);

        // The drawable ids are in display order; the adapter's position indexes this list, so
        // adding a drawable here adds a row.
        final List<Integer> imageIds = new ArrayList<>();
        imageIds.add(R.drawable.operating_1);
        imageIds.add(R.drawable.operating_2);
        imageIds.add(R.drawable.operating_3);
        imageIds.add(R.drawable.operating_4);
        imageIds.add(R.drawable.operating_5);
        // The ArrayAdapter supplies the row count, while getView replaces its text rows with
        // ImageViews, so the simple_list_item_1 layout is never inflated.
        ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, imageIds) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                ImageView imageView;
                // A recycled row is reused and only its image changes. New rows fill the width,
                // and CENTER_INSIDE keeps the image's aspect ratio.
                if (convertView == null) {
                    imageView = new ImageView(context);
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else {
                    imageView = (ImageView) convertView;
                }
                imageView.setImageResource(imageIds.get(position));
                return imageView;
            }
        };
        listView.setAdapter(adapter);
    }
}
