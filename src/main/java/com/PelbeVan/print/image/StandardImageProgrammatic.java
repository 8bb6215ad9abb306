/*
 * Opens the image pager as the whole content of its own screen, built from the SourceMaterial in
 * the "imageData" extra and starting at the first image. The "isLocalView" flag is handed to the
 * pager before it is added.
 */
package com.PelbeVan.print.image;

import android.os.Bundle;

import com.PelbeVan.print.bean.SourceMaterial;
import com.mivonia.base.core.BaseActivity;

/**
 * Print settings for a local image: hosts ImagePagerFragment over the extra "imageData" (a SourceMaterial),
 * local when "isLocalView" is set (the pager then finishes this screen when it closes).
 */
public class StandardImageProgrammatic extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created screen gets its pager back from the fragment manager.
        if (savedInstanceState != null) return;
        // The pager always starts at position 0 of the passed material.
        ImagePagerFragment pager = new ImagePagerFragment((SourceMaterial) getIntent().getSerializableExtra("imageData"), 0);
        pager.setLocal(getIntent().getBooleanExtra("isLocalView", false));
        // Adding to the back stack lets a back press remove the pager.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, pager).addToBackStack(null).commit();
    }
}
