package com.PelbeVan.print.util;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 预览用的图片处理
 */
public class BitmapUtils {

    /**
     * 按打印效果预览：缩到打印宽度，再按中灰阈值转成黑白。
     */
    public static Bitmap convertForPreview(Bitmap source) {
        Bitmap bitmap = BitmapUtils2.fitToPrinterWidth(source);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i], a = Color.alpha(p);
            int l = (299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000;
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
            height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
