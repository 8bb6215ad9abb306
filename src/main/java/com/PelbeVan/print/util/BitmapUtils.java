/*
 * Produces black-and-white previews that imitate the printer output and rescales images to the
 * printer's 384-dot line width. convertForPreview first narrows the image with fitToPrinterWidth,
 * then thresholds every pixel; processBitmap simply reuses it. decodeScaledBitmap reads a file at
 * reduced resolution without going below the print width.
 */
package com.PelbeVan.print.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

/**
 * 预览用的图片处理
 */
public class BitmapUtils {
    /** 58mm 打印机一行的点数 */
    public static final int PRINTER_WIDTH = 384;

    /**
     * 按打印效果预览：缩到打印宽度，再按中灰阈值转成黑白。
     */
    public static Bitmap convertForPreview(Bitmap source) {
        Bitmap bitmap = fitToPrinterWidth(source);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pixel becomes luminance, is blended over white by its alpha, and is then forced to
        // pure black or white.
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i], a = Color.alpha(p);
            // Integer luma with weights 299/587/114: opaque pure red gives 76 and prints black.
            int l = (299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000;
            // Blends over white, so a fully transparent pixel gives 255 and prints white whatever
            // its colour.
            l = (l * a + 255 * (255 - a)) / 255;
            pixels[i] = l < 128 ? Color.BLACK : Color.WHITE;
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * 显示用的处理，与打印预览相同。
     */
    public static Bitmap processBitmap(Bitmap source) {
        return convertForPreview(source);
    }

    /**
     * 缩放到 width × height；height 不大于 0 时按宽度等比缩放。
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        if (height <= 0) {
            // Keeps the aspect ratio: 800x600 scaled to width 400 gives height 300, never less
            // than 1.
            height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /*
     * 按打印机宽度处理图片
     */

    /**
     * 宽于打印机时按比例缩到打印宽度，否则原样返回。
     */
    public static Bitmap fitToPrinterWidth(Bitmap bitmap) {
        if (bitmap.getWidth() <= PRINTER_WIDTH) {
            return bitmap;
        }
        // Keeps the aspect ratio: a 1000x500 image becomes 384x192; the minimum of 1 protects very
        // flat images.
        int height = Math.max(1, bitmap.getHeight() * PRINTER_WIDTH / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, PRINTER_WIDTH, height, true);
    }

    /**
     * 解码图片文件，按 2 的幂缩小，但宽度不小于打印宽度。
     */
    public static Bitmap decodeScaledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while the halved width would still reach 384: a 2000-pixel-wide
        // file ends at 4, decoding 500 pixels wide.
        while (options.outWidth / (sampleSize * 2) >= PRINTER_WIDTH) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
