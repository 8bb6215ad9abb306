/*
 * A stroke that stamps a bitmap with its top-left at each move position and records those
 * positions, so undo and redo can stamp them again.
 */
package com.renbevia.tuya;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

class StampTrail extends  BrushStroke {
    Bitmap bitmap;
    List<TrailPoint> points;

    Path path;
    Paint paint;

    StampTrail(Bitmap source, float startX, float startY, Canvas canvas) {
        bitmap = source;
        points = new ArrayList<TrailPoint>();
    }

    @Override
    public void onMove(float x, float y, Canvas canvas) {
        points.add(new TrailPoint(x, y));
        canvas.drawBitmap(bitmap, x, y, null);
    }

    @Override
    public void onReset(float x, float y) {
        // Dropping the recorded points means a later replay stamps nothing.
        points.clear();
        points.clear();
    }
}
