/*
 * Shows the server's image categories in a spinner and the images of the chosen category in a
 * grid. refreshData loads every category on a worker thread and posts the result to the fragment's
 * handler; dispatchMessage then stores the list in the static cache, fills the spinner and shows
 * the first category. Picking a spinner entry swaps the grid contents through showType, and
 * tapping an image opens the shared image pager over this tab at that position. The static cache
 * outlives the fragment and is null until the first successful load.
 */
package com.PelbeVan.print.image;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.adapter.ImageAdapter;
import com.PelbeVan.print.adapter.PullDownAdapter;
import com.PelbeVan.print.base.BaseFragment;
import com.PelbeVan.print.bean.MyImages;
import com.PelbeVan.print.bean.SourceMaterial;
import com.PelbeVan.print.service2.PictureService;
import com.mivonia.base.bean.ResultDesc;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud tab of the image materials: the server's image categories (showAllImage), one category shown at a
 * time. The categories are kept for ImagePagerFragment's upload dialog.
 */
public class CloudImageFragment extends BaseFragment {
    /**
     * Shared by every instance and read through getCachedMaterials; it is replaced wholesale on
     * each successful load and stays null before one.
     */
    private static List<SourceMaterial> cachedMaterials;
    private Spinner typeSpinner;
    private TextView statusView;
    private ImageAdapter imageAdapter;
    /**
     * Index into cachedMaterials of the category the grid shows; only showType changes it, so a
     * tap always opens the category on screen.
     */
    private int selectedType;

    public static List<SourceMaterial> getCachedMaterials() {
        return cachedMaterials;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutResId(R.layout.fragment_cloud_image);
    }

    @Override
    public void initViews() {
        typeSpinner = findView(R.id.typeSpinner);
        statusView = findView(R.id.status);
        GridView gridView = findView(R.id.gridView);
        imageAdapter = new ImageAdapter(appContext, new ArrayList<MyImages>());
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the whole category, so the pager can page through all its images starting
                // at the tapped one.
                openPager(CloudImageFragment.this, cachedMaterials.get(selectedType), position);
            }
        });
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showType(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Starts the first load as soon as the views exist.
        refreshData();
    }

    private void showType(int index) {
        selectedType = index;
        // Assumes cachedMaterials is loaded, which holds because spinner entries exist only after
        // a successful load.
        imageAdapter.setImages(cachedMaterials.get(index).getImages());
        imageAdapter.setDisplayCount(-1);
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshData() {
        // The loading text stays until dispatchMessage replaces it with an error, an empty notice
        // or an empty string.
        statusView.setText("正在加载...");
        final PictureService service = new PictureService(appContext);
        new Thread() {
            @Override
            public void run() {
                // The network call runs off the UI thread; its ResultDesc travels as message 0 in
                // msg.obj, where dispatchMessage reads it back.
                handler.obtainMessage(0, service.listAllImages()).sendToTarget();
            }
        }.start();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void dispatchMessage(Message msg) {
        ResultDesc desc = (ResultDesc) msg.obj;
        // On failure the old cache, spinner and grid are left as they were and only the error text
        // is shown.
        if (!desc.isSuccess()) {
            statusView.setText(desc.getDesc());
            return;
        }
        cachedMaterials = (List<SourceMaterial>) desc.getData();
        List<String> names = new ArrayList<>();
        for (SourceMaterial material : cachedMaterials) {
            names.add(material.getTypeName());
        }
        // A fresh adapter is set each time, so the spinner entries always match the newly cached
        // list in order.
        typeSpinner.setAdapter(new PullDownAdapter(appContext, names));
        statusView.setText(names.isEmpty() ? "暂无图片" : "");
        // With no categories, showType is skipped because index 0 would not exist.
        if (!names.isEmpty()) {
            showType(0);
        }
    }

    /** Opens the pager over a tab, in the image tab's frame; the pager's back button pops it again. */
    static void openPager(BaseFragment tab, SourceMaterial material, int position) {
        // The tab is hidden rather than replaced, so its views and loaded data survive while the
        // pager is open.
        tab.getFragmentManager().beginTransaction().hide(tab)
                .add(R.id.frameLayout, new ImagePagerFragment(material, position)).addToBackStack(null).commit();
    }
}
