// Stand-in for the Gprinter SDK's helper com.gprinter.command.GpUtils: grey conversion of bitmaps.
package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

public class GpUtils {
    /** Luminance of a pixel composited on white (0 black .. 255 white). */
    static int gray(int argb) {
        int a = Color.alpha(argb);
        int l = (299 * Color.red(argb) + 587 * Color.green(argb) + 114 * Color.blue(argb)) / 1000;
        return (l * a + 255 * (255 - a)) / 255;
    }

    /** A copy of the bitmap in shades of grey (alpha kept). */
    public static Bitmap toGrayscale(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int l = (299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000;
            pixels[i] = Color.argb(Color.alpha(p), l, l, l);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }
}
