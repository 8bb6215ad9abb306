/*
 * A stroke holding a bitmap and a matrix, which draws the bitmap transformed by that matrix.
 */
package com.renbevia.tuya;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

class ImageStamp extends BrushStroke {
    Matrix matrix;
    Bitmap bitmap;

    ImageStamp(Matrix m, Bitmap source) {
        matrix = m;
        bitmap = source;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
    }
}
