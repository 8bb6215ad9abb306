/*
 * Shows the images of one SourceMaterial in a swipeable pager with a "page/total" title, and lets
 * the user act on the image currently on screen: copy its URL to the text editor, preview it,
 * print it, queue it, or upload it when it is local. The material, page index and local flag are
 * set through the constructor or setters, kept in the saved-instance bundle, and restored in
 * onCreate, so they are back before onCreateView runs initViews, which needs a non-null material.
 * Printing uses the bitmap the pager adapter stores on each image once that page has finished
 * loading. The upload flow runs from a type-choice dialog into openSelector, which starts the
 * selector screen.
 */
package com.PelbeVan.print.image;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.PelbeVan.print.R;
import com.PelbeVan.print.activity.PrinterLinkedListActivity;
import com.PelbeVan.print.activity.PrinterPreviewActivity;
import com.PelbeVan.print.activity.SelectorImageActivity;
import com.PelbeVan.print.activity.SettingsActivity;
import com.PelbeVan.print.base.BaseFragment;
import com.PelbeVan.print.bean.AppPrintBean;
import com.PelbeVan.print.bean.MyImages;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.bean.SourceMaterial;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.main.TextEditorFragment;
import com.PelbeVan.print.util.BitmapUtils;
import com.PelbeVan.print.util.PrintCommands;
import com.gprinter.command.EscCommand;
import com.mivonia.base.core.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that pages through the images of a source material.
 */
@SuppressLint("ValidFragment")
public class ImagePagerFragment extends BaseFragment {
    /**
     * Must be non-null by the time onCreateView runs, because initViews reads its image list at
     * once.
     */
    private SourceMaterial material; // The images in view pager
    private Context context;
    private ImageView backView; // back button
    private TextView titleView; // title view in page 1/N
    private Button copyButton; // copy button

    private ViewPager viewPager; // view pager to display image
    private ImagePagerAdapter adapter; // image pager adapter
    /**
     * Gates uploadImage and makes onDestroy finish the hosting activity.
     */
    private boolean isLocal; // whether come from local material
    private Button printButton; // print button, print single image
    private Button previewButton; // preview button
    private Button uploadButton;
    private Button insertButton;

    /**
     * Set by tapping an item in the upload dialog. It is not cleared when the dialog opens again,
     * so an earlier choice carries over.
     */
    private SourceMaterial selectedType; // the type of image
    /**
     * Kept in step with the pager by onPageSelected and applied again in onResume.
     */
    int currentPosition = 0; // current page number

    /** For the system, which re-creates the fragment by reflection; onCreate then restores its state. */
    public ImagePagerFragment() {
    }

    /**
     * When the system re-creates the fragment it uses the no-argument constructor, so these values
     * come back only through onSaveInstanceState.
     */
    public ImagePagerFragment(SourceMaterial material, int currentPosition) {
        this.material = material;
        this.currentPosition = currentPosition;
    }

    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public void setMaterial(SourceMaterial material) {
        this.material = material;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // On a fresh creation the bundle is null, and the values from the constructor or setters
        // stay in place.
        if (savedInstanceState != null) {
            material = (SourceMaterial) savedInstanceState.getSerializable("material");
            currentPosition = savedInstanceState.getInt("currentPosition");
            isLocal = savedInstanceState.getBoolean("isLocal");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as Serializable, so onCreate can cast it straight back to SourceMaterial.
        outState.putSerializable("material", material);
        outState.putInt("currentPosition", currentPosition);
        outState.putBoolean("isLocal", isLocal);
    }

    public void setSourceMaterial(SourceMaterial sourceMaterial) {
        this.material = sourceMaterial;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_image_pager, container, false);
        initViews();
        return rootView;
    }

    @Override
    public View findView(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void initViews() {
        backView = (ImageView) findView(R.id.back);
        backView.setOnClickListener(clickListener);
        viewPager = (ViewPager) findView(R.id.pager);
        titleView = (TextView) findView(R.id.title);
        // The title starts at 1 whatever currentPosition is. For example, with five images and
        // currentPosition 2, the setCurrentItem call below moves off page 0 and fires
        // onPageSelected(2), which sets "3/5". With currentPosition 0 nothing changes and "1/5" is
        // already right.
        titleView.setText((1) + "/" + material.getImages().size());
        adapter = new ImagePagerAdapter(context, material.getImages());
        viewPager.setAdapter(adapter);
        // The listener is added before setCurrentItem so the first jump also updates the title and
        // currentPosition.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int index, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int index) {
                titleView.setText((index + 1) + "/" + material.getImages().size());
                currentPosition = index;
            }
        });
        viewPager.setCurrentItem(currentPosition);

        copyButton = (Button) findView(R.id.copy);
        copyButton.setOnClickListener(clickListener);

        previewButton = (Button) findView(R.id.preview);
        previewButton.setOnClickListener(clickListener);
        printButton = (Button) findView(R.id.printer);
        printButton.setOnClickListener(clickListener);
        uploadButton = (Button) findView(R.id.uplpad);
        uploadButton.setOnClickListener(clickListener);
        insertButton = (Button) findView(R.id.insertList);
        insertButton.setOnClickListener(clickListener);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each action reads the pager's live item rather than currentPosition.
            switch (v.getId()) {
                case R.id.back:
                    getFragmentManager().popBackStack();
                    break;
                case R.id.copy:
                    // The URL is handed over through a static setter on TextEditorFragment, not
                    // through an Intent or a result.
                    TextEditorFragment.setImagePath(material.getImages().get(viewPager.getCurrentItem()).getUrl());
                    ToastUtil.show(context, "图片已经复制", Toast.LENGTH_LONG);
                    break;
                case R.id.preview:
                    Intent intent = new Intent(context, PrinterPreviewActivity.class);
                    List<PrintEntity> entities = new ArrayList<>();
                    PrintEntity entity = new PrintEntity();
                    // Type 1 marks an image entity. The preview, queue and print paths all use it.
                    entity.setPrintEntityType(1);
                    entity.setImagePath(material.getImages().get(viewPager.getCurrentItem()).getUrl());
                    entities.add(entity);
                    // The entity list goes to the preview screen through a static setter before
                    // the activity starts, not as an Intent extra.
                    PrinterPreviewActivity.setPreviewEntities(entities);
                    startActivity(intent);
                    break;
                case R.id.printer:
                    // Print the image
                    printImage();
                    break;
                case R.id.uplpad:
                    uploadImage();
                    break;
                case R.id.insertList:
                    PrintEntity queuedEntity = new PrintEntity();
                    queuedEntity.setPrintEntityType(1);
                    queuedEntity.setImagePath(material.getImages().get(viewPager.getCurrentItem()).getUrl());
                    // The queue screen opens only when enqueueEntity reports success.
                    if(PrinterLinkedListActivity.enqueueEntity(queuedEntity,context)){
                        Intent queueIntent = new Intent(context, PrinterLinkedListActivity.class);
                        startActivity(queueIntent);
                    }
                    break;
            }
        }
    };

    public void uploadImage() {
        if (!isLocal) {
            ToastUtil.show(context, "只能上传本地图片", Toast.LENGTH_SHORT);
            return;
        }

        // The first choice is a fixed entry with type -1. Cached cloud categories follow it when
        // there are any, so with an empty or null cache the dialog offers only that one entry.
        final List<SourceMaterial> types = new ArrayList<>();
        types.add(new SourceMaterial("圈子", -1));

        if (CloudImageFragment.getCachedMaterials() != null && CloudImageFragment.getCachedMaterials().size() > 0) {
            types.addAll(CloudImageFragment.getCachedMaterials());
        }
        String[] names = new String[types.size()];
        for (int i = 0; i < types.size(); i++) {
            names[i] = types.get(i).getTypeName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("请选择类型")
                .setSingleChoiceItems(names, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedType = types.get(which);
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is checked in openSelector, which rejects a null
                        // selectedType.
                        openSelector();
                    }
                })
                .setNeutralButton("取消", null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void openSelector() {
        if (selectedType == null) {
            ToastUtil.show(context, "图片类型未选择或路径不正确", Toast.LENGTH_SHORT);
            return;
        }
        // Takes the image from the pager's current item at the moment OK is pressed.
        MyImages image = material
                .getImages().get(viewPager.getCurrentItem());

        Intent intent = new Intent(context, SelectorImageActivity.class);
        // The selector screen gets upload mode, the chosen type code and the image URL as extras.
        intent.putExtra(SelectorImageActivity.EXTRA_START_TYPE, SelectorImageActivity.TYPE_UPLOAD);
        intent.putExtra("image_type", selectedType.getType());
        intent.putExtra("image_path", image.getUrl());
        this.startActivity(intent);
    }

    /**
     * Pager adapter that loads and shows each image of the material.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private List<MyImages> images;
        private LayoutInflater inflater;
        DisplayImageOptions displayOptions;
        private Context context;

        ImagePagerAdapter(Context context, List<MyImages> images) {
            this.context = context;
            this.images = images;
            inflater = LayoutInflater.from(context);
            // Both caches are off, so each page that is re-created loads and decodes its image
            // again. RGB_565 uses two bytes per pixel instead of four.
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.ic_empty)
                    .showImageOnFail(R.drawable.ic_error)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .build();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        /**
         * The adapter keeps no state of its own. The fragment restores the page index through
         * currentPosition.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            // The page layout is inflated without attaching it to the pager. It is added to the
            // pager further down, once the image load has been started.
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            final ProgressBar loadingBar = (ProgressBar) imageLayout.findViewById(R.id.loading);
            MyImages myImages = images.get(position);
            ImageLoader.getInstance().displayImage(myImages.getUrl(), imageView, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    loadingBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The view shows the bitmap after processBitmap, but the unprocessed
                    // loadedImage is what gets stored on the image, and printImage later sends
                    // that one.
                    imageView.setImageBitmap(BitmapUtils.processBitmap(loadedImage));
                    loadingBar.setVisibility(View.GONE);
                    images.get(position).setBitmap(loadedImage);
                }
            });

            // The page view itself is returned as the key object, which isViewFromObject compares
            // against and destroyItem removes.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        public List<MyImages> getImages() {
            return images;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A local-material pager also finishes its hosting activity when it is destroyed, not when
        // the activity is re-created.
        if (isLocal && !getActivity().isChangingConfigurations()) {
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the pager back to the saved page, for example after the fragment's view has been
        // rebuilt.
        viewPager.setCurrentItem(currentPosition); // Set the current Item plz.
    }

    private void printImage() {
        int index = viewPager.getCurrentItem();
        MyImages image = adapter.getImages().get(index);
        // When connectPrinter returns false, nothing is printed.
        if (MainActivity.connectPrinter(context)) {
            // The bitmap is null until this page's load has completed, so a tap before that does
            // nothing, with no message.
            if (image.getBitmap() == null) return;
            PrintEntity entity = new PrintEntity();
            entity.setPrintEntityType(1);
            entity.setImageBitmap(image.getBitmap());
            EscCommand esc = PrintCommands.buildPrintCommand(entity);
            // Four CR/LF pairs after the image, so the command ends with blank lines.
            esc.addText("\r\n\r\n\r\n\r\n");
            // Briefly disables the print button so repeated taps do not send the same job again.
            PrintCommands.disableViewTemporarily(new Handler(), printButton);
            // For the WIFI target, the ESC commands are wrapped with the current user's id and
            // submitted. The data type is 0 when the cloud-image setting is on and 1 otherwise.
            if (SettingsActivity.getPrintTarget(context) == SettingsActivity.PrintTarget.WIFI) {
                AppPrintBean app = new AppPrintBean();
                app.setUserInfoId(currentUser.getId());
                app.addData(AppPrintBean.escToData(esc));
                if (SettingsActivity.isCloudPrintImage(context)) {
                    app.setDataType(0);
                } else {
                    app.setDataType(1);
                }
                submitPrintData(app);
            } else {
                ToastUtil.show(context, "开始打印", Toast.LENGTH_LONG);
                PrintCommands.sendWithFeedLines(esc);
            }
        }
    }


}
