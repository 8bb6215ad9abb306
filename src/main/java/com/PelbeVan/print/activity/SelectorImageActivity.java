/*
 * Picks or uploads one image, depending on the int the caller puts under EXTRA_START_TYPE, which
 * onCreate reads through startByType. Pick and preview modes open the base class's single-image
 * picker and act on the path it returns in onImagesSelected. Pick hands the path back as a result,
 * and preview opens StandardImageProgrammatic. Upload mode skips the picker and takes a type and a
 * path from extras. A worker thread then uploads a scaled copy, records it through PictureService
 * and posts codes 1 to 3 to the handler, which dismisses the progress dialog and shows a dialog
 * whose buttons close the screen.
 */
package com.PelbeVan.print.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.PictureVO;
import com.PelbeVan.print.bean.SourceMaterial;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.service2.PictureService;
import com.PelbeVan.print.util.BitmapUtils;
import com.PelbeVan.print.util.PrintPreferences;
import com.PelbeVan.print.image.StandardImageProgrammatic;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.core.ScanActivity;
import com.mivonia.base.data.HttpUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 此Activity用于选择图片，获取并上传指定类型照片
 */
public class SelectorImageActivity extends ScanActivity {
    /**
     * Callers pass these under EXTRA_START_TYPE.
     */
    public static final int TYPE_PICK = 1, TYPE_UPLOAD = 2, TYPE_PREVIEW = 3;
    public static final String EXTRA_START_TYPE = "START_TYPE";
    protected ProgressDialog progressDialog;
    /**
     * Set from the image_type extra in openFilePicker and read by the upload thread.
     */
    int imageType;

    /**
     * 启动Activity时指定启动类型
     */
    private int startType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageService = new PictureService(context);
        // The start type is read inside startByType, so startType is unset until this
        // call.
        startByType();
    }

    private PictureService imageService;

    @Override
    protected void onImagesSelected(ArrayList<String> imagePaths) {
        // A null list closes the screen; otherwise only the first path is used.
        if (imagePaths == null) {
            onBackPressed();
            return;
        }
        String imagePath = imagePaths.get(0);
        switch (startType) {
            case TYPE_PICK:
                Intent intent = new Intent();
                intent.putExtra("imagePath", imagePath);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case TYPE_PREVIEW:
                intent = new Intent(context, StandardImageProgrammatic.class);
                SourceMaterial material=new SourceMaterial();
                material.addImages("file://" + imagePath);
                intent.putExtra("imageData",material);
                intent.putExtra("isLocalView", true);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * 根据启动类型启动相应页面
     */
    private void startByType() {
        // An absent extra defaults to TYPE_PICK.
        startType = getIntent().getIntExtra(EXTRA_START_TYPE, TYPE_PICK);
        switch (startType) {
            case TYPE_PREVIEW:
            case TYPE_PICK:
                pickImages(MODE_SINGLE, 1, null);
                break;
            case TYPE_UPLOAD:
                // The dialog must exist before openFilePicker shows it and before onHandlerMessage
                // or the progress listener touch it; pick and preview modes never create it.
                progressDialog = createHorizontalProgressDialog(
                        context, null, "正在上传图片, 请稍后...");
                openFilePicker();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, cancellation included, closes the screen without passing the data to
        // the base class.
        if (Activity.RESULT_OK != resultCode) {
            onBackPressed();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onHandlerMessage(Message msg) {
        // progressDialog is non-null here only in upload mode, and it is that mode's thread that
        // sends codes 1 to 3.
        progressDialog.dismiss();
        switch (msg.what) {
            case 1:
                showOptionsAlert(1, R.drawable.ic_success,
                        "上传成功", "该图片已经上传,请等待管理员审核", R.string.define);
                break;
            case 2:
                showOptionsAlert(2, R.drawable.ic_alert, "提示",
                        "图片上传失败", R.string.define);
                break;
            case 3:
                showOptionsAlert(3, R.drawable.ic_alert, "提示",
                        "图片上传失败", R.string.define);
                break;
        }

    }

    @Override
    public void dialogPositiveClick(int id) {
        onBackPressed();
    }

    @Override
    public void dialogNeutralClick(int id) {
        onBackPressed();
    }

    private void openFilePicker() {
        Intent intent = getIntent();
        // -10 marks a missing image_type; a missing type or a null image_path ends in a toast and
        // finish.
        imageType = intent.getIntExtra("image_type", -10);
        String imagePath = intent.getStringExtra("image_path");
        if (imageType != -10 && imagePath != null) {
            if (imagePath.startsWith("file://")) {
                imagePath = imagePath.substring("file://".length());
            }
            progressDialog.show();
            final String path = imagePath;
            new Thread() {
                public void run() {
                    Bitmap bitmap = BitmapUtils.decodeScaledBitmap(path);
                    String fileThumbName = EditorContentHelper.saveBitmapToDefaultDir(bitmap);
                    // The scaled copy, not the original file, is uploaded, and progressListener
                    // feeds the percent into the dialog.
                    ResultDesc desc = imageService.uploadFile(fileThumbName, progressListener);
                    //结束后删除缩略图
                    new File(fileThumbName).delete();
                    if (desc.isSuccess()) {
                        PictureVO picture = new PictureVO();
                        // The upload result's data, as a string, becomes the stored image path,
                        // and the record is tied to the logged-in user from PrintPreferences.
                        picture.setImagePath(desc.getData().toString());
                        picture.setTypeId(imageType);
                        PrintPreferences prefs = new PrintPreferences(context);
                        User user = prefs.getLoginUserInfo();
                        picture.setUserId(user.getId());
                        picture.setUserName(user.getNickName());
                        ResultDesc saveResult = imageService.saveImageInfo(picture);
                        if (saveResult.isSuccess()) {
                            //保存成功，通知handler
                            activityHandler.sendEmptyMessage(1);
                        } else {
                            //保存失败，通知handler
                            activityHandler.sendEmptyMessage(2);
                        }
                    } else {
                        //上传失败，通知handler
                        activityHandler.sendEmptyMessage(3);
                    }
                }
            }.start();
            return;
        }
        showLongToast("图片类型或路径不正确");
        finish();

    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult itself.
        finish();
    }

    /**
     * Only onPercent is used; it drives the horizontal dialog created in startByType.
     */
    HttpUtils.ProgressListener progressListener = new HttpUtils.ProgressListener() {
        @Override
        public void onPercent(int percent) {
            progressDialog.setProgress(percent);
        }

        @Override
        public void onBytesWritten(long bytesWritten) {

        }
    };
}
