package com.PelbeVan.print.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按打印机宽度处理图片
 */
public class BitmapUtils2 {
    /** 58mm 打印机一行的点数 */
    public static final int PRINTER_WIDTH = 384;

    /**
     * 宽于打印机时按比例缩到打印宽度，否则原样返回。
     */
    public static Bitmap fitToPrinterWidth(Bitmap bitmap) {
        if (bitmap.getWidth() <= PRINTER_WIDTH) {
            return bitmap;
        }
        int height = Math.max(1, bitmap.getHeight() * PRINTER_WIDTH / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, PRINTER_WIDTH, height, true);
    }

    /**
     * 解码图片文件，按 2 的幂缩小，但宽度不小于打印宽度。
     */
    public static Bitmap decodeScaledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= PRINTER_WIDTH) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
