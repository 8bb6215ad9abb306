package com.PelbeVan.print.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.util.FilePathResolver;
import com.mivonia.base.core.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renbevia.tuya.DoodleBoardActivity;

import java.io.File;
import java.util.List;

// 图片编辑
public class ImageEditorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor);
        initViews();
    }

    private void initViews() {
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(clickListener);
        titleImage = findViewById(R.id.titleImage);
        titleImage.setImageResource(R.drawable.title_image_editor);
        graffitiButton = findViewById(R.id.graffiti);
        graffitiButton.setOnClickListener(clickListener);
        tailoringButton = findViewById(R.id.tailoring);
        tailoringButton.setOnClickListener(clickListener);
        tailoringCleanButton = findViewById(R.id.tailoringClean);
        tailoringCleanButton.setOnClickListener(clickListener);
        saveButton = findViewById(R.id.save);
        saveButton.setOnClickListener(clickListener);
        imageView = findViewById(R.id.imageView);
        Intent intent = getIntent();
        imageUrl = intent.getStringExtra(IMAGE_URL_EXTRA);
        // Defaults to -1 when the caller sent no position; saveAndFinish echoes the position only
        // when it is 0 or more.
        listPosition = intent.getIntExtra(LIST_POSITION_EXTRA, -1);
        if (imageUrl == null) {
            // With no URL, the doodle board starts with a null image path.
            clickListener.onClick(graffitiButton);
            return;
        } else if (imageUrl.startsWith("file://")) {
            localPath = imageUrl.substring(7);
        } else if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
            // The path is that of the remote image's copy in the loader's disk cache.
            localPath = imageLoader.getDiskCache().get(imageUrl).toString();
        }
        // The original URL is displayed; loadImage only rewrites bare paths.
        loadImage(imageUrl);
    }

    private void loadImage(String imageUrl) {
        if (anyBlank(imageUrl)) {
            return;
        }
        if (imageUrl.startsWith("/")) {
            imageUrl = "file://" + imageUrl;
        }
        imageLoader.displayImage(imageUrl, imageView, displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }
        });
    }

    private void cropImage() {
        if (null == localPath && null == currentPath) {
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri originalUri;
        // A non-null editedBitmap means an earlier crop or doodle, so cropping continues from
        // currentPath. originalPath records the source so tailoringClean can revert to it.
        if (null != editedBitmap) {
            originalUri = FilePathResolver.getImageUriFromFile(context, new File(currentPath));
            originalPath = currentPath;
        } else {
            originalUri = FilePathResolver.getImageUriFromFile(context, new File(localPath));
            originalPath = localPath;
        }
        // The name comes from the current millis, e.g. 12345 gives "12345-crop" under
        // cropDirectory, so each crop writes a new file.
        String cropFileName = "" + System.currentTimeMillis() + "-crop";
        croppedPath = cropDirectory + cropFileName;
        File cropDirFile = new File(cropDirectory);
        if (!cropDirFile.exists()) {
            cropDirFile.mkdirs();
        }
        File croppedFile = new File(cropDirectory, cropFileName);
        Uri croppedUri;
        if (Build.VERSION.SDK_INT > 23) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            croppedUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", croppedFile);
        } else {
            croppedUri = Uri.fromFile(croppedFile);
        }
        intent.setDataAndType(originalUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("outputFormat", "PNG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, croppedUri);
        intent.putExtra("noFaceDetection", true);
        // Every activity able to handle the crop intent gets read and write access to the output
        // URI, so whichever one runs can write the result.
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, croppedUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(intent, cropRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The crop activity writes to the URI built from croppedPath, so the result is decoded
        // from that path. Only a crop sets isEdited, which is what tailoringClean checks.
        if (requestCode == cropRequestCode && resultCode == Activity.RESULT_OK) {
            editedBitmap = BitmapFactory.decodeFile(croppedPath);
            imageView.setImageBitmap(editedBitmap);
            currentPath = croppedPath;
            isEdited = true;
        } else if (requestCode == graffitiRequestCode && resultCode == Activity.RESULT_OK) {
            // The doodle board returns its output file path in the "imagePath" extra.
            String path = data.getStringExtra("imagePath");
            editedBitmap = BitmapFactory.decodeFile(path);
            imageView.setImageBitmap(editedBitmap);
            currentPath = path;
        }
    }

    private void saveAndFinish() {
        // With nothing edited and no current path, it returns without setting a result and the
        // screen stays open.
        if (null == editedBitmap && null == currentPath) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(IMAGE_URL_EXTRA, currentPath);
        if (listPosition >= 0) {
            intent.putExtra(LIST_POSITION_EXTRA, listPosition);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.graffiti:
                    Intent intent = new Intent(context, DoodleBoardActivity.class);
                    if (editedBitmap != null) {
                        intent.putExtra("imagePath", currentPath);
                    } else {
                        intent.putExtra("imagePath", localPath);
                    }
                    startActivityForResult(intent, graffitiRequestCode);
                    break;
                case R.id.tailoring:
                    cropImage();
                    break;
                case R.id.tailoringClean:
                    // Reverts only after a crop, back to the crop's source; that source may itself
                    // be an earlier doodle or crop.
                    if (isEdited) {
                        editedBitmap = null;
                        currentPath = originalPath;
                        loadImage(originalPath);
                        isEdited = false;
                    }
                    break;
                case R.id.save:
                    saveAndFinish();
                    break;
            }
        }
    };

    private TextView backButton;
    private TextView tailoringButton;
    private TextView tailoringCleanButton;
    private TextView graffitiButton;
    private TextView saveButton;
    private ImageView imageView;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_empty) // 设置图片在下载期间显示的图片
            .showImageForEmptyUri(R.drawable.ic_empty) // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.ic_error) // 设置图片加载/解码过程中错误时候显示的图片
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    private String imageUrl;
    private String localPath;
    private int listPosition;
    /**
     * Directory on external storage that holds the crop output files.
     */
    private String cropDirectory = Environment.getExternalStorageDirectory() + "/download/image/";
    private Bitmap editedBitmap;
    private String originalPath;
    private String croppedPath;
    private String currentPath;
    private boolean isEdited = false;
    private ImageView titleImage;
    private final int cropRequestCode = 1;
    private final int graffitiRequestCode = 2;
    /**
     * Extra keys shared with callers for both the incoming image URL and the returned result.
     */
    public static final String IMAGE_URL_EXTRA = "imageURL";
    public static final String LIST_POSITION_EXTRA = "listPosition";
}
