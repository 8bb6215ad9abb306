/*
 * Image helpers for decoding, scaling and saving as JPEG. decodeSampledBitmap loads a file with an
 * integer sample size so the longer side ends up near MAX_SIZE. saveBitmapAsync shrinks a bitmap
 * so its longer side is at most MAX_SIZE, writes it on a new thread, and posts MSG_IMAGE_SAVED
 * with the path. decodeAndSave chains decoding, optional deletion of the source, and the async
 * save. saveBitmap writes synchronously at full quality under a timestamp name.
 */
package com.mivonia.base.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 关于图片的工具帮助类
 */
public class ImageUtils {

    /**
     * 保存的 JPEG 图片质量
     */
    public static final int JPEG_QUALITY = 85;

    /**
     * 图片最大像素
     */
    public static final int MAX_SIZE = 720;

    /**
     * Handler 图片保存成功的 message what
     */
    public static final int MSG_IMAGE_SAVED = -100;

    /**
     * 按比例缩放图片
     *
     * @param originalImage 原图
     * @param width 缩放后的宽度
     * @param height 缩放后的高度
     * @return 新的bitmap
     */
    public static Bitmap scaleBitmap(Bitmap originalImage, double width, double height) {
        int imgWidth  = originalImage.getWidth();
        int imgHeight = originalImage.getHeight();

        // calculate the scale
        float scaleWidth  = (float) width  / imgWidth;
        // Each axis is scaled on its own, so the aspect ratio holds only when the caller passes
        // matching sizes: 1440x960 to 720x480 gives 0.5 on both.
        float scaleHeight = (float) height / imgHeight;

        // create matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bitmap
        matrix.postScale(scaleWidth, scaleHeight);

        // recreate the new Bitmap
        return Bitmap.createBitmap(originalImage, 0, 0, imgWidth, imgHeight, matrix, true);
    }

    /**
     * 按比例缩小图片，保存成 JPEG 格式文件
     *
     * @param handler 异步回调的句柄
     * @param bitmap 要保存的 bitmap 对象
     * @param directory 要保存的文件目录
     * @param fileName 文件名，需带扩展名
     */
    public static void saveBitmapAsync(final Handler handler, final Bitmap bitmap,
            final String directory, final String fileName) {
        // Decoding, scaling and compressing run off the caller's thread; the Handler delivers the
        // result back.
        new Thread() {
            public void run() {
                Bitmap clone = null;
                FileOutputStream out = null;
                try {
                    float width = bitmap.getWidth();
                    float height = bitmap.getHeight();

                    clone = bitmap;

                    // 判断若保存成 JPEG 格式，则需要按比例缩放
                    if (width > MAX_SIZE || height > MAX_SIZE) {
                        double factor = 1.f;
                        // The factor comes from the longer side, so 1440x960 gives factor 2 and
                        // the result is 720x480.
                        if (width > height) {
                            factor = width / MAX_SIZE;
                        } else if (height > width) {
                            factor = height / MAX_SIZE;
                        }
                        clone = scaleBitmap(bitmap, width / factor, height / factor);
                    }
                    // end of [判断若保存成 JPEG 格式，则需要按比例缩放]

                    // 保存图片
                    File path = new File(directory);
                    if (!path.exists()) {
                        path.mkdirs();
                    }

                    // Writes into directory under fileName.
                    out = new FileOutputStream(new File(directory, fileName));
                    clone.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);

                    Message msg = Message.obtain();
                    msg.what = MSG_IMAGE_SAVED;
                    // The path is joined with no separator, so directory should end with one.
                    msg.obj  = directory + fileName;
                    handler.sendMessage(msg);
                    // end of [保存图片]

                } catch (FileNotFoundException e) {
                    // Only FileNotFoundException is caught; in that case no message is sent.
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException ignored) {
                    }
                    // Both the scaled copy and the original are recycled, so the caller must not
                    // use the passed bitmap after this.
                    if (clone != null) {
                        clone.recycle();
                        bitmap.recycle();
                    }
                }
            }
        }.start();
    }

    /**
     * 先压缩再保存的方法
     */
    public static void decodeAndSave(String filePath, boolean isDeleteOriginal, Handler handler, String absDstPath, String fileName) {
        // Decoding comes before the optional delete, since deleting first would leave nothing to
        // decode.
        Bitmap bitmap = decodeSampledBitmap(filePath);
        if (isDeleteOriginal) {
            new File(filePath).delete();
        }
        saveBitmapAsync(handler, bitmap, absDstPath, fileName);
    }

    public static Bitmap decodeSampledBitmap(String filePath) {

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only the image size and allocates no pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // Integer division: 3000x2000 gives ratios 4 and 2, so sampleSize is 4, about 750x500.
        // BitmapFactory may round this down to a power of two.
        int widthRatio = outWidth / MAX_SIZE;
        int heightRatio = outHeight / MAX_SIZE;

        int sampleSize = 1;

        // The single & still gives a boolean AND. Ties go to height, and when both ratios are 0
        // the sample size stays 1.
        if(heightRatio >= widthRatio & heightRatio >= 1) {
            sampleSize = heightRatio;
        }else if (widthRatio > heightRatio & widthRatio >= 1){
            sampleSize = widthRatio;
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static String saveBitmap(String absDstPath, Bitmap bitmap) {

        FileOutputStream fos = null;
        try {
            File path = new File(absDstPath);

            if (!path.exists()) {
                path.mkdirs();
            }

            // A millisecond timestamp makes up the file name.
            String fileName =  System.currentTimeMillis() + ".jpg";
            File file = new File(path, fileName);
            fos = new FileOutputStream(file);
            // Full quality 100 is used here, unlike JPEG_QUALITY in the async save.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            return absDstPath + File.separator + fileName;
        } catch (FileNotFoundException e) {
             // Wraps the checked exception so callers need not declare it.
             throw new RuntimeException(e);
        }  finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

}
