/*
 * Turns text into black-on-white bitmaps with ZXing: a CODE128 barcode with an optional caption
 * below it, or a QR code. Both encoders produce a BitMatrix, and toBitmap copies its set modules
 * onto a white ARGB bitmap of the requested size.
 */
package com.PelbeVan.print.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/**
 * 条形码（CODE128）与二维码图片
 */
public class BarcodeUtils {

    /**
     * width × height 的 CODE128 条码；displayCode 时在条码下方写出内容。
     */
    public static Bitmap createBarcode(Context context, String contents, int width, int height, boolean displayCode) {
        // A quarter of the height is kept for the caption when shown: height 100 gives a 25-pixel
        // strip and 75-pixel bars.
        int textHeight = displayCode ? height / 4 : 0;
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.CODE_128, width, height - textHeight);
        } catch (WriterException e) {
            // Contents CODE128 cannot encode surface as an unchecked IllegalArgumentException, so
            // callers need no checked-exception handling.
            throw new IllegalArgumentException(e);
        }
        Bitmap bitmap = toBitmap(matrix, width, height);
        if (displayCode) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            // Glyphs take 80% of the strip, 20 pixels for a 25-pixel strip.
            paint.setTextSize(textHeight * 0.8f);
            paint.setTextAlign(Paint.Align.CENTER);
            // The baseline sits a fifth of the strip above the bottom, at y=95 when height is 100,
            // so the text stays below the bars and centred.
            new Canvas(bitmap).drawText(contents, width / 2f, height - textHeight * 0.2f, paint);
        }
        return bitmap;
    }

    /**
     * size × size 的二维码（UTF-8）。
     */
    public static Bitmap encodeQrCode(String contents, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A margin of 1 keeps a narrow quiet zone around the QR code so it fills more of the
        // square.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, size, size, hints);
        return toBitmap(matrix, size, size);
    }

    private static Bitmap toBitmap(BitMatrix matrix, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Starts fully white so only the modules set in the matrix need painting.
        bitmap.eraseColor(Color.WHITE);
        // Both bounds are checked, so a matrix larger than the bitmap is clipped instead of
        // writing outside it.
        for (int y = 0; y < matrix.getHeight() && y < height; y++) {
            for (int x = 0; x < matrix.getWidth() && x < width; x++) {
                if (matrix.get(x, y)) bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        return bitmap;
    }
}
