/*
 * Shows the circle's uploaded images in a grid and opens the shared image pager when one is
 * tapped. refreshData fetches the images on a worker thread and posts the ResultDesc to the
 * fragment's handler; dispatchMessage puts the list into the adapter or shows the error. Unlike
 * the cloud tab, nothing is cached outside the adapter, so a tap uses exactly the images now on
 * screen.
 */
package com.PelbeVan.print.image;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.adapter.ImageGridAdapter;
import com.PelbeVan.print.base.BaseFragment;
import com.PelbeVan.print.bean.MyImages;
import com.PelbeVan.print.bean.PictureRequestVo;
import com.PelbeVan.print.bean.SourceMaterial;
import com.PelbeVan.print.service2.PictureService;
import com.mivonia.base.bean.ResultDesc;

import java.util.ArrayList;
import java.util.List;

/**
 * The circle tab of the image materials: the images users uploaded to the circle (showQzImageList), with
 * their uploaders.
 */
public class MyImagesFragment extends BaseFragment {
    private TextView statusView;
    private ImageGridAdapter imageAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutResId(R.layout.fragment_my_images);
    }

    @Override
    public void initViews() {
        statusView = findView(R.id.status);
        GridView gridView = findView(R.id.gridView);
        imageAdapter = new ImageGridAdapter(appContext, new ArrayList<MyImages>());
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pager takes a SourceMaterial, so the current images are wrapped in one named
                // "圈子" before being handed over.
                SourceMaterial circle = new SourceMaterial("圈子", -1);
                circle.setImages(imageAdapter.getImages());
                CloudImageFragment.openPager(MyImagesFragment.this, circle, position);
            }
        });
        // Loads once when the views are first set up; a later refreshData reloads and replaces the
        // grid.
        refreshData();
    }

    @Override
    public void refreshData() {
        statusView.setText("正在加载...");
        final PictureService service = new PictureService(appContext);
        new Thread() {
            @Override
            public void run() {
                // An empty request object is sent, so any filtering or paging is left to the
                // service's defaults.
                handler.obtainMessage(0, service.listQzImages(new PictureRequestVo())).sendToTarget();
            }
        }.start();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void dispatchMessage(Message msg) {
        ResultDesc desc = (ResultDesc) msg.obj;
        // On failure the previous images stay in the grid and only the status line changes.
        if (!desc.isSuccess()) {
            statusView.setText(desc.getDesc());
            return;
        }
        List<MyImages> images = (List<MyImages>) desc.getData();
        imageAdapter.setImages(images);
        imageAdapter.notifyDataSetChanged();
        // Clears the loading text when images arrived, or shows an empty notice when the list is
        // empty.
        statusView.setText(images.isEmpty() ? "暂无图片" : "");
    }
}
